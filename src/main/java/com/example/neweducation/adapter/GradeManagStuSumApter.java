/*
 * Shows one row per subject with its name and score, and a colour swatch picked at random on every
 * bind. The analysis link opens WebViewStatistics on a URL formed from the base Data.url and the
 * row's analyzeUrl, with a fixed details title.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.example.neweducation.WebViewStatistics;
import com.example.neweducation.data.Data;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class GradeManagStuSumApter extends MyBaseAdapter<Map<String, String>> {

	public GradeManagStuSumApter(Activity context,
			List<Map<String, String>> list) {
		mInf = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One generator is shared by all rows of this adapter.
	 */
	Random random = new Random();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> map = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInf.inflate(R.layout.grademanagstusum_item, null);
			holder.colorss = (TextView) convertView.findViewById(R.id.colorss);
			holder.analysis = (TextView) convertView.findViewById(R.id.analysis);
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			holder.sum = (TextView) convertView.findViewById(R.id.sum);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// ORing in 0xff000000 makes alpha fully opaque, and nextInt(0x00ffffff) gives an RGB value
		// from 0 to 0xfffffe; because a new colour is drawn on each bind, a row's swatch changes
		// when it scrolls back into view or the list is refreshed.
		int ranColor = 0xff000000 | random.nextInt(0x00ffffff);
		holder.colorss.setBackgroundColor(ranColor);
		holder.subject.setText(map.get("subjectName"));
		holder.sum.setText(map.get("score"));
		holder.analysis.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is a plain string concatenation; if analyzeUrl is missing, Java appends
				// the text "null".
				context.startActivity(new Intent(context,
						WebViewStatistics.class)
						.putExtra("url",
								Data.url + map.get("analyzeUrl"))
						.putExtra(
								"title",
								context.getString(R.string.achievement_details)));
			}
		});
		return convertView;
	}

	class Holder {
		TextView colorss;
		TextView analysis;
		TextView subject;
		TextView sum;
	}
}
