package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

/**
 * A student's dormitory passes: the building and the direction (passType "1" in, else out), and
 * the time.
 */
public class StuADDataAdapter extends MyBaseAdapter<Map<String, String>> {

	public StuADDataAdapter(Activity context, List<Map<String, String>> list) {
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) view = mInf.inflate(R.layout.myattend_item, null);
		Map<String, String> map = list.get(position);
		boolean in = MyData.equals(map.get("passType"), "1");
		((ImageView) view.findViewById(R.id.typeim)).setImageResource(in ? R.mipmap.class_in_ioc : R.mipmap.class_out_ioc);
		((TextView) view.findViewById(R.id.typetext)).setText(map.get("deviceName") + " "
				+ context.getString(in ? R.string.AD_pass_in : R.string.AD_pass_out));
		((TextView) view.findViewById(R.id.time)).setText(map.get("passTime"));
		return view;
	}
}
