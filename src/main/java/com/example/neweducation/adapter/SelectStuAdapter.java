/*
 * Binds each student map to a selectstu_item row and turns a tap into this activity's result. The
 * click sets RESULT_OK with the three extras and finishes the activity, so one tap closes the
 * screen. The caller sees the extras only if it started the activity for a result.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;

import java.util.List;
import java.util.Map;

/**
 * The students of the class chosen in SelectStuent. A tap picks the student: the screen closes
 * with "id", "studentNo" and "studentName", as LeaveAdd reads them.
 */
public class SelectStuAdapter extends MyBaseAdapter<Map<String, String>> {

	public SelectStuAdapter(Activity context, List<Map<String, String>> list) {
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
		if (convertView == null) {
			convertView = mInf.inflate(R.layout.selectstu_item, parent, false);
		}
		// Made final so the click listener captures this row's map; the values are copied out of
		// it only when the row is tapped.
		final Map<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(map.get("studentName"));
		((TextView) convertView.findViewById(R.id.number)).setText(map.get("studentNo"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Each extra is stored as a String and is null when its key is missing from the
				// map.
				data.putExtra("id", map.get("id"));
				data.putExtra("studentNo", map.get("studentNo"));
				data.putExtra("studentName", map.get("studentName"));
				// The result is set before finish, so it goes back to the caller when the activity
				// closes.
				context.setResult(Activity.RESULT_OK, data);
				context.finish();
			}
		});
		return convertView;
	}
}
