/*
 * Lists a class's students by step count. An empty map marks the slot for a header view given
 * through setTopView, and each other map becomes a motion_king_item row. Rows at positions 1 to 3
 * get MotionData.iocs badges and orange step text, while the rest get a gender icon and grey text.
 * Row taps pass studentId to the OnClickView set through setOnclick.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.MotionData;
import com.example.neweducation.R;

import java.util.List;
import java.util.Map;

/***
 * 
 * 班级运动详情 
 * 
 *
 */
public class MotionDataClassDetailsAdapter extends MyBaseAdapter<Map<String, String>> {

	View topView;

	public MotionDataClassDetailsAdapter(Activity context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		mInf = LayoutInflater.from(context);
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

	/**
	 * An empty map is type 0, the shared header, and anything else is a student row. Two view
	 * types keep the header out of the row recycling pool.
	 */
	@Override
	public int getItemViewType(int position) {
		return list.get(position).size() > 0 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final Map<String, String> map = list.get(position);
		Holder ho = null;
		if (convertView == null) {
			if (getItemViewType(position) == 0) {
				convertView = topView;
			} else {
				ho = new Holder();
				convertView = mInf.inflate(R.layout.motion_king_item, null);
				ho.h_ioc = (ImageView) convertView.findViewById(R.id.h_ioc);
				ho.name = (TextView) convertView.findViewById(R.id.name);
				ho.step_number = (TextView) convertView.findViewById(R.id.step_number);
				convertView.setTag(ho);
			}
		} else {
			if (getItemViewType(position) == 0) {
				// The header is always the single topView, so it is returned unchanged and never
				// bound.
				convertView = topView;
			} else {
				ho = (Holder) convertView.getTag();
			}
		}
		if (getItemViewType(position) == 1) {
			ho.name.setText(map.get("studentName"));
			ho.step_number.setText(map.get("stepCount"));
			// Example: position 2 uses MotionData.iocs[1]. Positions 0 and 4 onward use a gender
			// icon instead, where studentGender "0" selects male_ioc and any other value selects
			// female_ioc.
			if (position == 0 || position >= 4) {
				if (map.get("studentGender").equals("0")) {
					ho.h_ioc.setImageResource(R.mipmap.male_ioc);
				} else {
					ho.h_ioc.setImageResource(R.mipmap.female_ioc);
				}
				ho.step_number.setTextColor(context.getResources().getColor(R.color.typeface_deep_ash));
			} else {
				ho.h_ioc.setImageResource(MotionData.iocs[(position - 1)]);
				ho.step_number.setTextColor(context.getResources().getColor(R.color.orange));
			}
			// Only student rows get a listener here. The listener is set on every bind so that it
			// carries the current map's studentId.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onClickView != null) {
						onClickView.onClick(map.get("studentId"));
					}
				}
			});
		}
		return convertView;
	}

	public void setTopView(View topView) {
		this.topView = topView;
	}

	public interface OnClickView {
		void onClick(String studid);
	}

	OnClickView onClickView;

	public void setOnclick(OnClickView onClickView) {
		this.onClickView = onClickView;
	}

	class Holder {
		TextView name, step_number;
		ImageView h_ioc;
	}

}
