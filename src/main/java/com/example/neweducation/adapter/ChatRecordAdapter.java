/*
 * Binds each found message to a chatrecord_item row. The constructor keeps the caller's list by
 * reference, and getCount, getItem and getItemId all read it by index. getView looks up the three
 * row views and fills every one of them from the map on each bind, so a recycled row never keeps
 * text or an avatar from an earlier message.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

/**
 * Found chat messages: the sender's role avatar ("type"), name ("name") and the text ("content").
 */
public class ChatRecordAdapter extends MyBaseAdapter<Map<String, String>> {

	public ChatRecordAdapter(Activity context, List<Map<String, String>> list) {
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
		// The map is read before the row is inflated or reused, so both paths bind the same
		// message.
		Map<String, String> map = list.get(position);
		if (convertView == null) {
			// With a null parent, the root layout params of chatrecord_item are not applied. A
			// view passed back by the list is reused as it is.
			convertView = mInf.inflate(R.layout.chatrecord_item, null);
		}
		((ImageView) convertView.findViewById(R.id.head)).setImageResource(Data.getUserTypeHead(MyData.mToInt(map.get("type"))));
		((TextView) convertView.findViewById(R.id.name)).setText(MyData.mToString(map.get("name")));
		((TextView) convertView.findViewById(R.id.content)).setText(map.get("content"));
		return convertView;
	}
}
