/*
 * Shows one tappable row per class by its name. A tap opens GradeManagSum at class level, with the
 * class id and with the class name as the title.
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
import com.example.neweducation.GradeManagSum;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;

import java.util.List;
import java.util.Map;

public class GradeManagSelectClassApter extends MyBaseAdapter<Map<String, String>> {

	public GradeManagSelectClassApter(Activity context,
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so that the click listener sends this position's class id and name.
		final Map<String, String> map = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInf.inflate(R.layout.grademanagselectclass_item,
					null);
			holder.gradeClassName = (TextView) convertView
					.findViewById(R.id.gradeClassName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.gradeClassName.setText(map.get("gradeClassName"));
		// The listener is replaced on each bind, so a recycled row always opens the class it
		// currently shows.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, GradeManagSum.class)
						.putExtra("type", Data.Achievement.ACHIEVEMENT_CLASS)
						.putExtra("gradeClassId", map.get("gradeClassId"))
						.putExtra("title", map.get("gradeClassName")));
			}
		});
		return convertView;
	}

	class Holder {
		TextView gradeClassName;
	}
}
