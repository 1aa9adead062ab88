/*
 * Shows one student's dormitory pass records for a chosen day. The request identifies the student
 * by Data.uid when the user is a parent and by the "studentId" extra otherwise, and it sends
 * timeString as queryDay. Picking a day on the wheel replaces timeString and reloads. The response
 * sets the title to the student's name and fills the list from "passList".
 */
package com.example.neweducation;

import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.StuADDataAdapter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.Wheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StuADData extends BaseActivity {
	DragListView cainilv;

	@Override

	protected void setView() {
		setContentViewBase(R.layout.motion_details);
		times = (TextView) findViewByIdBase(R.id.times);
		times.setOnClickListener(this);
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		cainilv.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				// The request is sent before the loading state ends, the reverse of the order in
				// SelectStu.
				getData();
				cainilv.onLoad();
			}

			@Override
			public void onLoadMore() {
				cainilv.onLoad();
			}
		}, 10);
	}

	StuADDataAdapter stuADDataAdapter;
	String timeString, studentId;
	TextView times;
	/**
	 * Built at field initialisation with this activity; its listener is attached in init.
	 */
	Wheel wheel = new Wheel(this);

	@Override
	protected void init() {
		// Defaults to the day passed in; without the extra the first request sends a null
		// queryDay.
		timeString = getIntent().getStringExtra("timeString");
		studentId = getIntent().getStringExtra("studentId");
		if (timeString != null && timeString.length() > 0) {
			times.setText(timeString);
		}
		stuADDataAdapter = new StuADDataAdapter(this, new ArrayList<>());
		cainilv.setAdapter(stuADDataAdapter);

		// Each chosen day replaces timeString, so later refreshes use that day.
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
		// choice_type is inherited; only the parent role sends the user id in place of a student
		// id.
		if (choice_type == Data.CHOICE_TYPE_PARENT) {
			map.put("userId", Data.uid);
		} else {
			map.put("studentId", studentId);
		}
		map.put("queryDay", timeString);
		http.getData("studentDetail", "/asch/dormitory/studentDetail.json", map, 1,
				MyDialog.createLoadingDialog(StuADData.this), 1);
	}

	private void showLine(Map<String, Object> dataMap) {
		// Concatenation with "" yields "null" as the title when studentName is missing.
		setTitle(dataMap.get("studentName") + "");
		stuADDataAdapter.assLie((List) dataMap.get("passList"));
	}

}
