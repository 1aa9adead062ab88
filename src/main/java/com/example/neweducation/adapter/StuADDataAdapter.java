package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.neweducation.R;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

/**
 * A student's dormitory passes: the rows of a gate pass log (time), with the building and the
 * direction (passType "1" in, else out) in place of the gate's kind.
 */
public class StuADDataAdapter extends AttendanceAdapter {

	public StuADDataAdapter(Activity context, List<Map<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<String, String> map = list.get(position);
		boolean in = MyData.equals(map.get("passType"), "1");
		((ImageView) view.findViewById(R.id.typeim)).setImageResource(in ? R.mipmap.class_in_ioc : R.mipmap.class_out_ioc);
		((TextView) view.findViewById(R.id.typetext)).setText(map.get("deviceName") + " "
				+ context.getString(in ? R.string.AD_pass_in : R.string.AD_pass_out));
		return view;
	}
}
