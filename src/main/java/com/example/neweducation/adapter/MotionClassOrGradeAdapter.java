/*
 * Shows step-count rows for grades or classes: a row whose map has gradeId is treated as a grade,
 * otherwise as a class. The field sel marks the one expanded row. Tapping the arrow toggles sel,
 * calls notifyDataSetChanged to rebind, and then calls showTop to scroll the DragListView given
 * through setCainilv to that row. An expanded row draws recentAvgSteps through the shared
 * LineChartUtil and builds one motion_king_item view per entry of topStudents. Tapping the row
 * itself calls gradeClick or classClick on the ADOnClick set through setOnClick, which has to be
 * set before any row is tapped.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.example.g.MyBaseAdapter;
import com.example.neweducation.MotionData;
import com.example.neweducation.R;
import com.example.neweducation.config.LineChartUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

public class MotionClassOrGradeAdapter extends MyBaseAdapter<Map<String, Object>> {
	public MotionClassOrGradeAdapter(Activity context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		mInf = LayoutInflater.from(context);
		lineChartUtil = new LineChartUtil();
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
	 * One LineChartUtil serves all rows. setLineChart points it at the current row's chart, so it
	 * must come before init and setData.
	 */
	LineChartUtil lineChartUtil;
	/**
	 * Position of the expanded row, or -1 when none is open, so at most one row is open at a time.
	 */
	int sel = -1;
	DragListView cainilv;

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final Map<String, Object> map = list.get(position);
		Holder ho;
		if (convertView == null) {
			ho = new Holder();
			convertView = mInf.inflate(R.layout.mt_clgr_item, null);
			ho.step_number = (TextView) convertView.findViewById(R.id.step_number);
			ho.name = (TextView) convertView.findViewById(R.id.name);
			ho.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			ho.lineChart = (LineChart) convertView.findViewById(R.id.lineChart);
			ho.lin_content = (LinearLayout) convertView.findViewById(R.id.lin_content);
			ho.con_lin = (LinearLayout) convertView.findViewById(R.id.con_lin);
			ho.p_sum = (TextView) convertView.findViewById(R.id.p_sum);
			ho.see = (TextView) convertView.findViewById(R.id.see);
			convertView.setTag(ho);
		} else {
			ho = (Holder) convertView.getTag();
		}
		ho.name.setText(MyData.mToString(map.get("gradeName")));
		String num = String.format(context.getString(R.string.MotionData_capita_item), map.get("todayAvgStep"));
		SpannableString msp = new SpannableString(num);
		// Colors the formatted text from its fourth character up to but not including its last
		// character. The formatted text needs at least four characters, or start passes end and
		// setSpan throws.
		msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_red)), 3, num.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ho.step_number.setText(msp);
		String num2 = String.format(context.getString(R.string.MotionData_total), map.get("studentCounts"));
		SpannableString msp2 = new SpannableString(num2);
		msp2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)), 3, num2.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ho.p_sum.setText(msp2);

		final LineChart lineChart = ho.lineChart;
		final LinearLayout testNv = ho.lin_content;
		if (sel == position) {
			ho.con_lin.setVisibility(View.VISIBLE);
			ho.arrow.setImageResource(R.mipmap.arrow_b);
			lineChartUtil.setLineChart(lineChart);
			lineChartUtil.init(context.getString(R.string.currency_not));
			lineChartUtil.setData((List) map.get("recentAvgSteps"), context.getResources().getColor(R.color.colorPrimary));
			testNv.removeAllViews();
			// topStudents is read as a list of string maps. Old entries are removed first
			// so a repeated bind does not duplicate them.
			List<Map<String, String>> topStudents = (List<Map<String, String>>) map.get("topStudents");
			for (int i = 0; i < topStudents.size(); i++) {
				Map<String, String> daMap = topStudents.get(i);
				View view = LayoutInflater.from(context).inflate(R.layout.motion_king_item, null);
				ImageView h_ioc = (ImageView) view.findViewById(R.id.h_ioc);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView step_number = (TextView) view.findViewById(R.id.step_number);
				int r = MyData.mToInt(daMap.get("rank"));
				// Rank r selects iocs[r - 1], so rank 1 uses iocs[0], and a rank of zero or less
				// also falls back to iocs[0].
				h_ioc.setImageResource(MotionData.iocs[(r > 0 ? (r - 1) : 0)]);
				name.setText(daMap.get("studentName"));
				step_number.setText(daMap.get("stepCount"));
				testNv.addView(view);
			}
		} else {
			ho.arrow.setImageResource(R.mipmap.right_tick);
			ho.con_lin.setVisibility(View.GONE);
		}
		// The same gradeId test picks the label here and the ADOnClick method called when the row
		// is tapped.
		if (map.get("gradeId") != null) {
			ho.name.setText(MyData.mToString(map.get("gradeName")));
			ho.see.setText(context.getString(R.string.MotionData_See_class));
		} else {
			ho.name.setText(MyData.mToString(map.get("gradeClassName")));
			ho.see.setText(context.getString(R.string.MotionData_See_d));
		}
		// Only the arrow toggles expansion. notifyDataSetChanged then rebinds from sel, and the
		// expanded row's chart and top-student views are filled on every bind of it.
		ho.arrow.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// Tapping the open row's arrow closes it (sel becomes -1), while tapping any other
				// arrow opens that row and closes the previous one. showTop runs in both cases.
				if (sel == position) {
					sel = -1;
					showTop(position);
				} else {
					sel = position;
					showTop(position);
				}
				notifyDataSetChanged();
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map.get("gradeId") != null) {
					adOnClick.gradeClick(MyData.mToString(map.get("gradeId")), MyData.mToString(map.get("gradeName")));
				} else {
					adOnClick.classClick(MyData.mToString(map.get("gradeClassId")), MyData.mToString(map.get("gradeClassName")));
				}
			}
		});
		return convertView;
	}

	/**
	 * A background thread waits 300 ms, then posts to the UI thread to focus, scroll and select
	 * the row, so the scroll comes after the rebind started by notifyDataSetChanged. Adding
	 * getHeaderViewsCount turns the adapter position into the list's own index: position 2 with
	 * one header becomes 3.
	 */
	private void showTop(final int po) {
		new Thread() {
			public void run() {
				SystemClock.sleep(300);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cainilv.requestFocusFromTouch();
						cainilv.smoothScrollToPosition(cainilv.getHeaderViewsCount() + po);
						cainilv.setSelection(cainilv.getHeaderViewsCount() + po);
					}
				});
			};
		}.start();
	}

	class Holder {
		TextView step_number, name, p_sum, see;
		ImageView arrow;
		LineChart lineChart;
		LinearLayout lin_content, con_lin;
	}

	public void setCainilv(DragListView cainilv) {
		this.cainilv = cainilv;
	}

	/**
	 * After the base hook runs, sel is reset so no row stays expanded.
	 */
	@Override
	protected void assLieComplete() {
		super.assLieComplete();
		sel = -1;
	}

	public interface ADOnClick {
		public void gradeClick(String id, String name);

		public void classClick(String id, String name);
	}

	ADOnClick adOnClick;

	public void setOnClick(ADOnClick adOnClick) {
		this.adOnClick = adOnClick;
	}

}
