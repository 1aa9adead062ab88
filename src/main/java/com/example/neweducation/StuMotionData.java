/*
 * Shows one student's step statistics for a chosen day: an animated count of today's steps, total
 * and average steps, and a line chart of recent steps. The student and day are chosen exactly as
 * in StuADData, and the request goes to the studentStep endpoint under the same "studentDetail"
 * tag. A day picked on the wheel replaces timeString and refetches. showLine spreads the
 * response's "data" map over the text views and the chart.
 */
package com.example.neweducation;

import android.view.View;
import android.widget.TextView;

import com.example.neweducation.config.LineChartUtil;
import com.example.neweducation.data.Data;
import com.github.mikephil.charting.charts.LineChart;
import com.sy.mobile.analytical.MyAnimation;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.Wheel;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StuMotionData extends BaseActivity {
	LineChart lineChart;
	LineChartUtil lineChartUtil;
	TextView step_number;
	TextView total_number;
	TextView sum;
	TextView avgte;
	TextView times;
	Wheel wheel = new Wheel(this);

	@Override
	protected void setView() {
		setContentViewBase(R.layout.stu_motion_data);
		step_number = (TextView) findViewByIdBase(R.id.step_number);
		total_number = (TextView) findViewByIdBase(R.id.total_number);
		lineChart = (LineChart) findViewByIdBase(R.id.lineChart);
		sum = (TextView) findViewByIdBase(R.id.sum);
		avgte = (TextView) findViewByIdBase(R.id.avg);
		times = (TextView) findViewByIdBase(R.id.times);
		times.setOnClickListener(this);
	}

	String timeString, studentId;

	@Override
	protected void init() {
		timeString = getIntent().getStringExtra("timeString");
		studentId = getIntent().getStringExtra("studentId");
		if (timeString != null && timeString.length() > 0) {
			times.setText(timeString);
		}
		// The chart helper is set up with a string resource before any data arrives, so the chart
		// has text to show while empty.
		lineChartUtil = new LineChartUtil(lineChart);
		lineChartUtil.init(getString(R.string.currency_not));

		// The "seven" block reuses a layout with a "context" text view, labelled here with the
		// seven-day-average string.
		View inflate = findViewByIdBase(R.id.seven);
		TextView num = (TextView) inflate.findViewById(R.id.context);
		num.setText(getString(R.string.MotionData_seven_avg));
		wheel.setOnCheckTheReturnValue(new Wheel.OnCheckOcl() {

			@Override
			public void Check(String content) {
				timeString = content;
				getData();
			}
		});
		getData();
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.times:
			wheel.showTime(times, false);
			break;
		}
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		showLine((Map<String, Object>) contMap.get("data"));
	}

	private void getData() {
		Map<String, String> map = new HashMap<>();
		if (choice_type == Data.CHOICE_TYPE_PARENT) {
			map.put("userId", Data.uid);
		} else {
			map.put("studentId", studentId);
		}
		map.put("queryDay", timeString);
		// Same request tag as StuADData, but a different path, so this screen gets step data.
		http.getData("studentDetail", "/asch/studentStep/studentDetail.json", map, 1,
				MyDialog.createLoadingDialog(StuMotionData.this), 1);
	}

	private void showLine(Map<String, Object> dataMap) {
		setTitle(dataMap.get("studentName") + getString(R.string.MotionData_data));
		// Despite its name, avg holds today's step count.
		int avg = MyData.mToInt(dataMap.get("todaySteps"));
		MyAnimation myAnimation = new MyAnimation(step_number);
		// Speed is a thirtieth of the target, using integer division: 3000 steps give 100, and
		// fewer than 30 steps give 0.
		myAnimation.setSpeed(avg / 30);
		myAnimation.animationSum(avg);
		sum.setText(MyData.mToString(dataMap.get("totalSteps")));
		avgte.setText(MyData.mToString(dataMap.get("avgSteps")));
		// recentSteps is passed as a raw list, drawn in the primary colour.
		lineChartUtil.setData((List) dataMap.get("recentSteps"),
				getResources().getColor(R.color.colorPrimary));
	}

}
