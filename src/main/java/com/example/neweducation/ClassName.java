/*
 * Shows one class's attendance for a given day: the class name, the in and out counts and a grid
 * of students. init reads the class id, date and status value from the launching intent, sets up
 * the grid adapter and sends one detail request, and getDataCallback fills the views from the
 * reply. The search button passes the adapter's current student list to AttendSearch. Any result
 * that comes back with data sends the same request again.
 */
package com.example.neweducation;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.example.neweducation.adapter.AttendanceCalssDsAdapter;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassName extends BaseActivity {
	GridView gridView1;
	AttendanceCalssDsAdapter adcad;
	TextView people,peopleto,showtimer;
	List<Map<String, String>> list =new ArrayList<Map<String, String>>();
	String id="";
	String timer = "";//日期
	String dormi;//状态值
	@Override
	protected void setView() {
		setContentViewBase(R.layout.classname);
		gridView1 = (GridView) findViewByIdBase(R.id.gridView1);
		people = (TextView) findViewByIdBase(R.id.people);
		peopleto = (TextView) findViewByIdBase(R.id.peopleto);
		showtimer = (TextView) findViewByIdBase(R.id.showtimer);
		// timer is still empty here; init reads it from the intent and uses these views, so it
		// must run after setView, and it sets the label again.
		showtimer.setText(timer);
	}

	@Override
	protected void init() {
		id =getIntent().getStringExtra("gradeClassId");//班级id
		timer =getIntent().getStringExtra("timer");//日期
		showtimer.setText(timer);
		dormi =getIntent().getStringExtra("dormi");//状态值
		adcad = new AttendanceCalssDsAdapter(this, list,dormi);
		gridView1.setAdapter(adcad);
		// Cancelling request number 1, the detail load, closes the page.
		http.setCancelReturn(new HttpDream.Cancel() {
			@Override
			public void cancelReturn(int no) {
				if (no==1) {
					finish();
				}
			}
		});
		title_bar.setRightLayoutClickListener(this);
		title_bar.setRightText(getString(R.string.universal_search));
		getData();
	}
	
	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		// Only request 1 is sent, so no is not checked; inOutCounts holds the in and out strings
		// formatted into the two labels, and students replaces the grid's list.
		Map<String, Object> dataMap = (Map<String, Object>) contMap.get("data");
		setTitle(MyData.mToString(dataMap.get("gradeClassName")));
		Map<String, String> classNum = (Map<String, String>) dataMap.get("inOutCounts");
		people.setText(String.format(getString(R.string.attendance_in),classNum.get("in")));
		peopleto.setText(String.format(getString(R.string.attendance_out),classNum.get("out")));
		List<Map<String, String>> listStu = (List<Map<String, String>>) dataMap.get("students");
		adcad.assLie(listStu);
	}

	
	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.right_layout:
			Intent intent =new Intent(this,AttendSearch.class);
			SeriaMap seria =new SeriaMap();
			// The adapter's current list is wrapped in a SeriaMap so it can travel as an intent
			// extra.
			seria.setListMap(adcad.getList());
			intent.putExtra("data", seria);
			startActivity(intent);
			break;
		}
	}
	boolean isshua=false;
	private void getData(){
		Map<String, String> map =new HashMap<String, String>();
		map.put("gradeClassId", id);
		map.put("queryDay", timer);
		http.getData("gradeClassDetail", "/asch/schoolMonitor/gradeClassDetail.json", map, 1, MyDialog.createLoadingDialog(this), 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//有返回数据时重新加载
		if(data!=null){
			
				isshua=true;
				getData();
		}
	}
	
}
