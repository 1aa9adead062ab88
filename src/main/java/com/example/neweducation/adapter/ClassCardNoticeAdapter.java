/*
 * Fills a class_card_notice_item row for each notice and passes long presses out through the
 * OnClickView callback. The listener field is read when the press happens, so setOnclick may come
 * before or after rows are bound, and nothing is sent while it is null. The adapter itself removes
 * nothing from the list; the callback's owner has to change it and notify.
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
 * Class-board notices (rows id, title, content, timeStart, timeEnd); a long press hands the
 * notice's id to the listener, which asks to delete it.
 */
public class ClassCardNoticeAdapter extends MyBaseAdapter<Map<String, String>> {
	OnClickView onClickView;

	public ClassCardNoticeAdapter(Activity context, List<Map<String, String>> list) {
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
			convertView = mInf.inflate(R.layout.class_card_notice_item, null);
		}
		// Made final so the long-press listener below captures this row's map; rebinding a
		// recycled row replaces that listener.
		final Map<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(map.get("title"));
		((TextView) convertView.findViewById(R.id.content)).setText(map.get("content"));
		((TextView) convertView.findViewById(R.id.time)).setText(map.get("timeStart") + " ~ " + map.get("timeEnd"));
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onClickView != null) onClickView.onClick(map.get("id"));
				// Returning true consumes the press, so no click follows the long press.
				return true;
			}
		});
		return convertView;
	}

	public void setOnclick(OnClickView onClickView) {
		this.onClickView = onClickView;
	}

	/**
	 * Receives the value stored under "id" exactly as it is, which is null when the key is absent.
	 */
	public interface OnClickView {
		void onClick(String id);
	}
}
