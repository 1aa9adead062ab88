/*
 * Shows a per-date statistics list at either grade level or class level, chosen by the "type"
 * extra. Type 2 requests grades, and any other value requests classes filtered by gradeId. init
 * reads the extras, builds the adapter and wires the date wheel, then groundOrClass sends the
 * first request; getDataCallback fills the status line and the adapter from the response's "data"
 * map. Tapping a grade restarts this same activity with type 3 and that grade's id, and tapping a
 * class opens AdClassDetails. timeString is shared state: the wheel updates it, and every later
 * request and jump reads it.
 */
package com.example.neweducation;

import android.content.Intent;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.ADClassOrGradeAdapter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.Wheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdClassOrGrade extends BaseActivity{
	DragListView cainilv;
	ADClassOrGradeAdapter adClassOrGradeAdapter;
	TextView times, last_time;
	Wheel wheel = new Wheel(this);
	/**
	 * Defaults to 2 when the extra is missing; any other value takes the class branch in
	 * groundOrClass.
	 */
	int type; //2年级  3班级
	String gradeId; //年级id
	/**
	 * Date last chosen. It stays null until the intent or the wheel sets it, and groundOrClass
	 * then sends an empty queryDay.
	 */
	String timeString;
	@Override
	protected void setView() {
		setContentViewBase(R.layout.ad_school);
		last_time = (TextView) findViewByIdBase(R.id.last_time);
		times = (TextView) findViewByIdBase(R.id.times);
		times.setOnClickListener(this);
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		// Pull-to-refresh resends the request for the current date; load-more only ends the
		// loading state, because no paged request is made.
		cainilv.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onRefresh() {
				// onLoad runs right after the request is sent, without waiting for
				// getDataCallback.
				groundOrClass(timeString);
				cainilv.onLoad();
			}
			
			@Override
			public void onLoadMore() {
				cainilv.onLoad();
			}
		}, 9);

		
	}

	@Override
	protected void init() {
		gradeId = getIntent().getStringExtra("gradeId");
		timeString = getIntent().getStringExtra("timeString");
		type = getIntent().getIntExtra("type", 2);
		// Only a non-empty date replaces the label; otherwise times keeps its layout text.
		if(timeString!=null&&timeString.length()>0)times.setText(timeString);
		adClassOrGradeAdapter = new ADClassOrGradeAdapter(this, new ArrayList<Map<String, String>>());
		adClassOrGradeAdapter.setCainilv(cainilv);
		cainilv.setAdapter(adClassOrGradeAdapter);
		adClassOrGradeAdapter.setOnClick(new ADClassOrGradeAdapter.ADOnClick() {
			@Override
			public void gradeClick(String gradeId, String gradeName) {
				jumpActivity(gradeId, gradeName);
				
			}

			@Override
			public void classClick(String classId, String className) {
				jumpActivityClassD(classId, className);

			}
		});
		wheel.setOnCheckTheReturnValue(new Wheel.OnCheckOcl() {	
			@Override
			public void Check(String content) {
				// Store the pick before requesting so that later refreshes and drill-down jumps
				// use the same date.
				timeString = content;
				groundOrClass(content);
			}
		});
		groundOrClass(timeString);
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.times:
			wheel.showTime(times, false);
			break;

		default:
			break;
		}		
	}
	
	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		Map<String, Object> dataMap = (Map<String, Object>)contMap.get("data");
		last_time.setText(getString(R.string.AD_statistics) + dataMap.get("statisticTime"));
		// Grade and class responses both arrive here under request number 1, and no is not
		// checked, so both need "statisticTime" and "infos" inside "data".
		adClassOrGradeAdapter.assLie((List<Map<String, String>>) dataMap.get("infos"));
	}
	
	//2年级
	private void getDataGrade(String date){
		Map<String,String> map=new HashMap<String, String>();
		map.put("userId",Data.uid);
		map.put("menuAuthKey", menuAuthKey);
		map.put("queryDay", date);
		// The last argument is the number handed back as no in getDataCallback.
		http.getData("gradeByAuth", "/asch/dormitory/gradeByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 1);
	}

	//3班级
	private void getDataClass(String date, String gradeId){
		Map<String,String> map=new HashMap<String, String>();
		map.put("userId",Data.uid);
		map.put("menuAuthKey", menuAuthKey);
		map.put("queryDay", date);
		map.put("gradeId", gradeId);
		http.getData("classByAuth", "/asch/dormitory/classByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 1);
	}

	/**
	 * Null date and gradeId become empty strings, so the request maps never hold null. Only the
	 * grade branch sets a title here.
	 */
	private void groundOrClass(String date){
		if (date == null) {
			date = "";
		}
		if (gradeId == null) {
			gradeId = "";
		}
		if (type == 2){
			setTitle(getString(R.string.AD_grade));
			getDataGrade(date);
		}else{
			getDataClass(date, gradeId);
		}
	}
	
	private void jumpActivity(String gradeId, String gradeName){
		Intent intent = new Intent();
		intent.setClass(this, AdClassOrGrade.class);
		// Every current extra is copied first, then timeString, type, gradeId and title are
		// overwritten, so the new level keeps the rest of this screen's extras.
		intent.putExtras(getIntent().getExtras());
		intent.putExtra("timeString", timeString);
		intent.putExtra("type", 3);
		intent.putExtra("gradeId", gradeId);
		intent.putExtra("title", gradeName);
		startActivity(intent);
	}
	
	private void jumpActivityClassD(String classId, String className){
		// The detail screen gets the class id under "gradeClassId", plus the current date.
		Intent intent = new Intent(this, AdClassDetails.class);
		intent.putExtra("gradeClassId", classId);
		intent.putExtra("timeString", timeString);
		intent.putExtra("title", className);
		startActivity(intent);
	}
	
}
