/*
 * Shows school-wide dormitory statistics for one day: getData requests schoolByAuth with the user
 * id, menuAuthKey and the chosen day, and getDataCallback hands the reply to showLine. showLine
 * builds a header with totals and in/out counts per sex, plus bars for each sex's share counted
 * in, then sets it and the dormitory list on ADSchoolAdapter. Picking a date on the wheel stores
 * it in timeString and repeats the request; tapping the header opens the grade or class view for
 * that day.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.example.neweducation.adapter.ADSchoolAdapter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.Wheel;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局
 */
public class ADSchool extends BaseActivity {
	TextView last_time, times;
	DragListView cainilv;
	Wheel wheel = new Wheel(this);

	ADSchoolAdapter adSchoolAdapter;

	@Override
	protected void setView() {
		setContentViewBase(R.layout.ad_school);
		times = (TextView) findViewByIdBase(R.id.times);
		times.setOnClickListener(this);
		last_time = (TextView) findViewByIdBase(R.id.last_time);
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		// Pull refresh is off; picking a date is the way to reload.
		cainilv.setPullRefreshEnable(false);
	}

	/**
	 * Empty until a date is picked; sent as queryDay as is.
	 */
	String timeString = "";

	@Override
	protected void init() {
		setTitle(getString(R.string.AD_school));
		getData(timeString);
		adSchoolAdapter = new ADSchoolAdapter(this,
				new ArrayList<Map<String, String>>());
		cainilv.setAdapter(adSchoolAdapter);

		wheel.setOnCheckTheReturnValue(new Wheel.OnCheckOcl() {

			@Override
			public void Check(String content) {
				timeString = content;
				getData(timeString);
			}
		});
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.times:
			// The picker writes into times and reports back through the Check callback set in
			// init.
			wheel.showTime(times, false);
			break;
		}
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		Map<String, Object> dataMap = (Map<String, Object>) contMap.get("data");
		showLine(dataMap);
	}

	private void getData(String day) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("menuAuthKey", menuAuthKey);
		map.put("queryDay", day);
		http.getData("schoolByAuth", "/asch/dormitory/schoolByAuth.json", map,
				1, MyDialog.createLoadingDialog(this), 1);
	}

	private void showLine(Map<String, Object> dataMap) {
		last_time.setText(getString(R.string.AD_statistics)
				+ dataMap.get("statisticTime"));
		View view = LayoutInflater.from(this).inflate(R.layout.ad_school_top,
				null);
		TextView sum = (TextView) view.findViewById(R.id.sum);

		TextView male_sum = (TextView) view.findViewById(R.id.male_sum);
		TextView male_within = (TextView) view.findViewById(R.id.male_within);
		TextView male_abroad = (TextView) view.findViewById(R.id.male_abroad);

		TextView female_sum = (TextView) view.findViewById(R.id.female_sum);
		TextView female_within = (TextView) view
				.findViewById(R.id.female_within);
		TextView female_abroad = (TextView) view
				.findViewById(R.id.female_abroad);

		ProgressBar male_pr = (ProgressBar) view.findViewById(R.id.male_pr);
		ProgressBar female_pr = (ProgressBar) view.findViewById(R.id.female_pr);

		sum.setText(dataMap.get("totalCounts") + "");
		male_sum.setText(String.format(getString(R.string.AD_male_sum),
				dataMap.get("maleCounts")));
		male_within.setText(String.format(getString(R.string.AD_within),
				dataMap.get("maleInCounts")));
		male_abroad.setText(String.format(getString(R.string.AD_abroad),
				dataMap.get("maleOutCounts")));
		female_sum.setText(String.format(getString(R.string.AD_female_sum),
				dataMap.get("femaleCounts")));
		female_within.setText(String.format(getString(R.string.AD_within),
				dataMap.get("femaleInCounts")));
		female_abroad.setText(String.format(getString(R.string.AD_abroad),
				dataMap.get("femaleOutCounts")));

		// Male share counted in as a percentage, e.g. 45 in of 60 gives 0.75 and progress 75.
		double ma = MyData.div(MyData.mToDouble(dataMap.get("maleInCounts")),
				MyData.mToDouble(dataMap.get("maleCounts")), 2);
		int male = MyData.mToInt(MyData.mul(ma, 100.0));
		male_pr.setProgress(male);

		double fe = MyData.div(
				MyData.mToDouble(dataMap.get("femaleInCounts")),
				MyData.mToDouble(dataMap.get("femaleCounts")), 2);
		int female = MyData.mToInt(MyData.mul(fe, 100.0));
		female_pr.setProgress(female);

		// The header's click opens AdClassOrGrade with type 2, the current day and this screen's
		// extras.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(ADSchool.this, AdClassOrGrade.class)
						.putExtra("timeString", timeString)
						.putExtra("type", 2).putExtras(getIntent().getExtras()));
			}
		});

		// The title text lives in the context view inside the header's top_title block.
		TextView seven = (TextView) view.findViewById(R.id.top_title)
				.findViewById(R.id.context);
		seven.setText(getString(R.string.AD_number));

		List<Map<String, String>> dormitoryInList = (List<Map<String, String>>) dataMap
				.get("dormitoryInList");
		// An empty map goes in at index 0 before the list reaches the adapter; the header is set
		// first, then assLie replaces the shown list and refreshes.
		dormitoryInList.add(0, new HashMap<String, String>());
		adSchoolAdapter.setTopView(view);
		adSchoolAdapter.assLie(dormitoryInList);
	}
}
