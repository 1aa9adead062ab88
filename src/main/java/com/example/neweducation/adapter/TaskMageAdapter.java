/*
 * Binds each class map to a task_class_item row, and a tap starts TaskMage for that class. The
 * list is held by reference. The row's listener is replaced on each bind, so a recycled row opens
 * the class it now shows.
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
import com.example.neweducation.TaskMage;

import java.util.List;
import java.util.Map;

/**
 * The homework class picker: one row per class (gradeClassName); a tap opens that class's
 * homework (TaskMage with its gradeClassId).
 */
public class TaskMageAdapter extends MyBaseAdapter<Map<String, String>> {

	public TaskMageAdapter(Activity context, List<Map<String, String>> list) {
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
		if (convertView == null) {
			convertView = mInf.inflate(R.layout.task_class_item, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(map.get("gradeClassName"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id goes as the String extra "gradeClassId" and is null when the key is
				// missing. This picker activity stays open under TaskMage.
				context.startActivity(new Intent(context, TaskMage.class).putExtra("gradeClassId", map.get("gradeClassId")));
			}
		});
		return convertView;
	}
}
