/*
 * Lists classes by gradeClassName in grademanagselectclass_item rows. Tapping a row makes the
 * adapter itself start the MailList activity from its stored context, passing type
 * Data.MAIL_STUDENT, the row's gradeClassId, and its gradeClassName as the title.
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
import com.example.neweducation.MailList;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;

import java.util.List;
import java.util.Map;

/**
 * 
 * 选择班级进入通讯录
 * 
 *
 */
public class MailListSelectApter extends MyBaseAdapter<Map<String, String>> {

	public MailListSelectApter(Activity context, List<Map<String, String>> list) {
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
		final Map<String, String> map = list.get(position);
		Holder ho;
		if (convertView == null) {
			ho = new Holder();
			convertView = mInf.inflate(R.layout.grademanagselectclass_item, null);
			ho.gradeClassName = (TextView) convertView.findViewById(R.id.gradeClassName);
			convertView.setTag(ho);
		} else {
			ho = (Holder) convertView.getTag();
		}

		ho.gradeClassName.setText(map.get("gradeClassName"));

		// The listener is set on every bind so a recycled row opens the class it now shows, not
		// the class it was first built for.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,MailList.class).putExtra("type", Data.MAIL_STUDENT).putExtra("gradeClassId", map.get("gradeClassId")).putExtra("title", map.get("gradeClassName")));
			}
		});
		return convertView;
	}

	/**
	 * Caches the single label so recycled rows skip findViewById.
	 */
	class Holder {
		TextView gradeClassName;
	}

}
