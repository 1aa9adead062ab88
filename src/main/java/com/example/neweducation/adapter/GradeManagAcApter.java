/*
 * Shows one row per grade with its name, a class count and an expandable panel of buttons, one per
 * class, built from the grade's classList. Expanded state is kept per position in iskai. Tapping
 * the toggle area flips that flag and redraws the list, and getView then reads the flag to set the
 * panel's visibility, the label and the arrow icon. Class buttons open GradeManagSum at class
 * level, and the see link opens it at grade level.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.GradeManagSum;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.AutoLinefeedLayout;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GradeManagAcApter extends MyBaseAdapter<Map<String, Object>> {

	public GradeManagAcApter(Activity context, List<Map<String, Object>> list) {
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

	/**
	 * Flags are keyed by adapter position, and a missing key means collapsed; because they follow
	 * positions rather than records, changing the list leaves each flag at its old index.
	 */
	Map<Integer, Boolean> iskai = new HashMap<Integer, Boolean>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInf.inflate(R.layout.grademanagac_item, null);

			holder.see = (TextView) convertView.findViewById(R.id.see);
			holder.approvalp = (AutoLinefeedLayout) convertView
					.findViewById(R.id.approvalp);
			holder.linoncli = (LinearLayout) convertView
					.findViewById(R.id.linoncli);
			holder.stus = (TextView) convertView.findViewById(R.id.stus);
			holder.stusioc = (TextView) convertView.findViewById(R.id.stusioc);
			holder.gradename = (TextView) convertView
					.findViewById(R.id.gradename);
			holder.sum = (TextView) convertView.findViewById(R.id.sum);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.gradename.setText(MyData.mToString(map.get("gradeName")));
		// classCounts is passed to String.format as whatever object the map holds, so the string's
		// format specifier has to accept that type.
		holder.sum.setText(String.format(
				context.getString(R.string.achievement_class_sum),
				map.get("classCounts")));
		// A recycled row still holds the buttons of the grade it showed before; without this
		// clear, each bind would add more buttons to the old ones.
		holder.approvalp.removeAllViews();
		// The local list hides the adapter's list field, and the cast is unchecked; a null
		// classList leaves the panel empty.
		@SuppressWarnings("unchecked")
		List<Map<String, String>> list = (List<Map<String, String>>) map
				.get("classList");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				final Map<String, String> conMap = list.get(i);
				// Buttons are inflated anew on every bind, and each one captures its own conMap
				// for the click.
				View view = mInf.inflate(R.layout.gradetext, null);
				Button name = (Button) view.findViewById(R.id.name);
				name.setText(conMap.get("gradeClassName"));
				name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,
								GradeManagSum.class)
								.putExtra("type", Data.Achievement.ACHIEVEMENT_CLASS)
								.putExtra("gradeClassId",
										conMap.get("gradeClassId"))
								.putExtra("title",
										conMap.get("gradeClassName")));
					}
				});
				holder.approvalp.addView(view);
			}

		}
		// The null check is needed because get returns null for a position that was never toggled,
		// and unboxing that null would throw a NullPointerException.
		if (iskai.get(position) != null && iskai.get(position)) {
			holder.approvalp.setVisibility(View.VISIBLE);
			holder.stus.setText(context.getString(R.string.achievement_collect));
			holder.stusioc.setBackgroundResource(R.mipmap.jttop);
		} else {
			holder.approvalp.setVisibility(View.GONE);
			holder.stus.setText(context.getString(R.string.achievement_open));
			holder.stusioc.setBackgroundResource(R.mipmap.jtdown);
		}

		holder.linoncli.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, the first tap on position 2 finds no entry and stores true, which
				// expands it; the second tap finds true and stores false.
				if (iskai.get(position) != null && iskai.get(position)) {
					iskai.put(position, false);
				} else {
					iskai.put(position, true);
				}
				// Redraws every visible row so that this row's getView applies the new flag.
				notifyDataSetChanged();
			}
		});
		holder.see.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The grade type opens the summary for the whole grade, not for one class.
				context.startActivity(new Intent(context, GradeManagSum.class)
						.putExtra("type", Data.Achievement.ACHIEVEMENT_GRADE)
						.putExtra("gradeId", MyData.mToString(map.get("gradeId")))
						.putExtra("title", MyData.mToString(map.get("gradeName"))));
			}
		});
		return convertView;
	}

	/**
	 * Cached child views of one grade row, stored as the row's tag.
	 */
	class Holder {
		/** 颜色背景图片 */
		ImageView colorbj;
		/** 查看本年级汇总 */
		TextView see;
		/** 班级统计信息 */
		AutoLinefeedLayout approvalp;
		/** 收起查看 */
		LinearLayout linoncli;
		/** 收起查看文本 */
		TextView stus;
		/** 收起查看图标 */
		TextView stusioc;
		/** 年级名称 */
		TextView gradename;
		/** 班级数量统计 */
		TextView sum;
		/** 学生数量统计 */
		TextView stusum;

	}

	class contentHolder {
		Button name;
	}

}
