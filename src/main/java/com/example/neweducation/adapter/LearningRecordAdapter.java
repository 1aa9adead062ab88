/*
 * Binds each study record to a learning_record_item row and passes long presses out through the
 * ViewLongClick callback held in a field. The field is read at press time, so setLongClick may be
 * called at any point; while it is unset, presses are consumed with no effect. The list belongs to
 * the caller and is held by reference, and the adapter never edits it.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;

import java.util.List;
import java.util.Map;

/**
 * One student's study records: date, teacher and text of each; a long press hands the record's
 * id to the {@link ViewLongClick}.
 */
public class LearningRecordAdapter extends MyBaseAdapter<Map<String, String>> {
	public interface ViewLongClick {
		void longClick(String id);
	}

	ViewLongClick longClick;

	public LearningRecordAdapter(Activity context, List<Map<String, String>> list) {
		mInf = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	public void setLongClick(ViewLongClick longClick) {
		this.longClick = longClick;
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
		// Made final so the long-press listener set below captures this row's map; each rebind
		// sets a fresh listener, so a recycled row reports the record it now shows.
		final Map<String, String> map = list.get(position);
		if (convertView == null) {
			convertView = mInf.inflate(R.layout.learning_record_item, null);
		}
		((TextView) convertView.findViewById(R.id.time)).setText(map.get("createTime"));
		((TextView) convertView.findViewById(R.id.name)).setText(map.get("teacherName"));
		((TextView) convertView.findViewById(R.id.content)).setText(map.get("content"));
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (longClick != null) longClick.longClick(map.get("id"));
				// Returning true consumes the press even when no callback is set, so no ordinary
				// click follows it.
				return true;
			}
		});
		return convertView;
	}
}
