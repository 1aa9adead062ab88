/*
 * Binds each spending map to a consumption_item row. The values are Objects, so they go through
 * MyData.mToString before being shown. Count, item and id follow the list index, and the list is
 * the caller's, held by reference from the constructor.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

/**
 * One day's card spending, one row per item: where (place), when (spendTime) and how much
 * (spendMoney).
 */
public class ConsumptionAdapter extends MyBaseAdapter<Map<String, Object>> {

	public ConsumptionAdapter(Activity context, List<Map<String, Object>> list) {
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
		// Inflated against parent without attaching, so the row keeps its own layout params; a
		// recycled view is reused and all three texts are overwritten.
		if (convertView == null) convertView = mInf.inflate(R.layout.consumption_item, parent, false);
		Map<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.place)).setText(MyData.mToString(map.get("place")));
		((TextView) convertView.findViewById(R.id.spend_time)).setText(MyData.mToString(map.get("spendTime")));
		((TextView) convertView.findViewById(R.id.spend_money)).setText(
				"-" + MyData.mToString(map.get("spendMoney")) + context.getString(R.string.currency_element));
		return convertView;
	}
}
