/*
 * Shows attendance for one of two audiences. A parent, or a teacher opening a given parent
 * (parentId extra), sees one student's gate-pass records. Anyone else sees school, grade or class
 * statistics chosen by statisticLevel, which comes from the intent or, when that is 0, from a
 * findLevelByAuth request. The same rule in init and getData picks the adapter and the request,
 * and each request's number routes its response to one case in getDataCallback that feeds the
 * matching adapter. The date wheel calls getData again with the chosen day; calling a parent waits
 * for the CALL_PHONE permission before granted dials phone.
 */
package com.example.neweducation;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.AttendanceAdapter;
import com.example.neweducation.adapter.AttendancePTAdapter;
import com.example.neweducation.adapter.AttendancePrincipalAdapter;
import com.example.neweducation.adapter.AttendanceTeacherAdapter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.Wheel;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Attendance extends BaseActivity{
	DragListView cainilv;
	Wheel wh=new Wheel(this);
	AttendanceAdapter ada;
	AttendancePrincipalAdapter adpa;
	AttendancePTAdapter apta;
	AttendanceTeacherAdapter ata;
	TextView timers,zui,name;
	MyDialog mydi=new MyDialog();
	LinearLayout timercheck;
	String id, phone, sname, studentId;//id - 家长id
	/**
	 * 1 is school, 2 is grade and 3 is class, matching the cases in initAdapter and getData; 0
	 * means not yet known.
	 */
	int statisticLevel;

	@Override
	protected void setView() {
		setContentViewBase(R.layout.ecard_attendance);
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		// Refresh reloads with an empty date and puts the default text back on the date label.
		cainilv.setDragListViewListener(new DragListViewListener() {			
			@Override
			public void onRefresh() {
				getData("");
				timers.setText(getString(R.string.attendance_time));
				cainilv.onLoad();
			}
			@Override
			public void onLoadMore() {
				cainilv.onLoad();
			}
		}, 13);
		name = (TextView) findViewByIdBase(R.id.name);
		timers = (TextView) findViewByIdBase(R.id.timers);
		timercheck = (LinearLayout) findViewByIdBase(R.id.timercheck);
		zui = (TextView) findViewByIdBase(R.id.zui);
		findViewByIdBase(R.id.timercheck).setOnClickListener(this);
	}

	@Override
	protected void init() {
		setTitle(getString(R.string.attendance_school));
		id = getIntent().getStringExtra("parentId");
		phone = getIntent().getStringExtra("parentTelephone");
		sname = getIntent().getStringExtra("studentName");
		studentId = getIntent().getStringExtra("studentId");
		// The message-or-call menu appears only when a teacher opens a specific parent's record.
		if(choice_type == Data.CHOICE_TYPE_TEACHER && id != null){
			title_bar.setRightText(getString(R.string.attendance_no));
			title_bar.setRightLayoutClickListener(this);
		}
		// getData repeats this condition; both must change together, or the adapter built here
		// won't match the request sent. Example: a teacher with no parentId and statisticLevel 2
		// gets apta and gradeByAuth, answered in case 2.
		if(choice_type != Data.CHOICE_TYPE_PARENT && id == null){
			statisticLevel = getIntent().getIntExtra("statisticLevel", 0);
			// A known level builds the adapter and loads at once; otherwise the level arrives in
			// case 5, which does the same two steps.
			if(statisticLevel != 0){
				initAdapter();
				getData("");
			}else{
				findLevelByAuth(menuAuthKey);
			}
		}else{
			initParAdapter();
			getData("");
		}
		wh.setMaxCurrentTime();
		wh.setOnCheckTheReturnValue(new Wheel.OnCheckOcl() {	
			@Override
			public void Check(String content) {
				getData(content);
			}
		});
		mydi.setOnPopupItemClickListener(new MyDialog.AdapterInterface() {
			
			@Override
			public void Click(Map<String, String> map, int no) {
				// Item "1" opens a chat with the parent's id. Any other item asks for CALL_PHONE,
				// and the call itself happens in granted.
				if(map.get("id").equals("1")){
					Intent inte=new Intent(Attendance.this, ChatActivity.class);
					Bundle bundle=new Bundle();	   
					bundle.putString("userId", id);
					inte.putExtras(bundle); 
					startActivity(inte);
				}else{
					requestRuntimePermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
				}			
			}
		});
		http.setCancelReturn(new HttpDream.Cancel() {
			@Override
			public void cancelReturn(int no) {
				// If the level lookup (request 5) is cancelled, the screen closes, since no
				// adapter has been built yet.
				if(no == 5){
					finish();
				}
			}
		});
		
	}

	@Override
	public void granted(int no) {
		super.granted(no);
		// phone holds either the parentTelephone extra or, at grade level, the number last tapped
		// in apta.
		MyData.sendPhone(this, phone, true);
	}
	
	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		switch (no) {
		case 1:
			List<Map<String , String>> tsstList = new ArrayList<Map<String,String>>();
			// At school level "data" is a single map, so it is wrapped in a one-item list for
			// adpa.
			tsstList.add((Map<String, String>) contMap.get("data"));
			adpa.assLie(tsstList);
			break;
		case 2:
			tsstList = new ArrayList<Map<String , String>>();
			Map<String , Object> temap = (Map<String, Object>) contMap.get("data");
			List<Map<String , Object>> tsstList2 = (List<Map<String, Object>>) temap.get("infos");
			zui.setText(getString(R.string.attendance_update)+temap.get("statisticTime"));
			findViewByIdBase(R.id.iii).setVisibility(View.VISIBLE);
			// Grade and class responses share one shape: an "infos" list plus "statisticTime"; the
			// date label's current text is passed along with the rows.
			apta.assLie(tsstList2,timers.getText().toString());
			break;
		case 3:
			tsstList = new ArrayList<Map<String , String>>();
			Map<String , Object> classtemap = (Map<String, Object>) contMap.get("data");
			List<Map<String , Object>> tsstList3 = (List<Map<String, Object>>) classtemap.get("infos");
			zui.setText(getString(R.string.attendance_update)+classtemap.get("statisticTime"));
			findViewByIdBase(R.id.iii).setVisibility(View.VISIBLE);
			ata.assLie(tsstList3,timers.getText().toString());
			break;
		case 4:
			tsstList = new ArrayList<Map<String , String>>();
			Map<String , Object> stumap = (Map<String, Object>) contMap.get("data");
			List<Map<String , String>> tsstList4 = (List<Map<String, String>>) stumap.get("passList");
			// Concatenating with "" turns a missing studentName into the text "null" instead of
			// throwing.
			name.setText(""+stumap.get("studentName"));
			ada.assLie(tsstList4);
			break;
		case 5:
			// The server-sent level replaces the 0 from the intent, then the same build-and-load
			// steps as in init follow.
			statisticLevel = MyData.mToInt(((Map<String, Object>)contMap.get("data")).get("statisticLevel"));
			initAdapter();
			getData("");
			break;
		}
	}
	
	@Override
	public void getDataCallbackNot(int no) {
		super.getDataCallbackNot(no);
		// The empty-state view is shown only for failed grade or class requests.
		if(no == 2 || no ==3){
			setNullShow(View.VISIBLE);
		}
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.right_layout:
			showpop();
			break;
		case R.id.timercheck:
			wh.showTime(timers,false);
			break;
			
		}
		
	}
	
	private void initParAdapter(){
		ada=new AttendanceAdapter(this, new ArrayList<Map<String,String>>());
		cainilv.setAdapter(ada);
	}
	
	private void initAdapter(){
		// Any level other than 1–3, including a 0 sent by the server, shows a toast and closes the
		// screen.
		switch (statisticLevel) {
		case 1:
			name.setText(getString(R.string.attendance_all));
			adpa = new AttendancePrincipalAdapter(this, new ArrayList<Map<String,String>>(), menuAuthKey);
			cainilv.setAdapter(adpa);
			break;
		case 2:
			apta = new AttendancePTAdapter(this, new ArrayList<Map<String,Object>>(), "");
			apta.setOnClick(new AttendancePTAdapter.OnClickPhone(){
				@Override
				public void onClick(String phone) {
					Attendance.this.phone = phone;
					requestRuntimePermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
				}
				
			});
			cainilv.setAdapter(apta);
			break;
		case 3:
			ata = new AttendanceTeacherAdapter(this, new ArrayList(),"");
			cainilv.setAdapter(ata);
			break;
		default:
			MyDialog.showTextToast(getString(R.string.attendance_not), this);
			finish();
			break;
		}
	}
	
	//出勤率数据
	private void getData(String date){
		// Outside levels 1–3 this branch sends no request at all.
		if(choice_type != Data.CHOICE_TYPE_PARENT && id == null){
			switch (statisticLevel) {
			case 1:
				getDataSchool(date);
				break;
			case 2:
				getDataMonitor(date);
				break;
			case 3:
				getDataClass(date);
				break;
			default:
				break;
			}
		}else if(id != null){
			// A teacher viewing a parent sends the parent's id as userId and the signed-in uid as
			// realUserId; a parent sends its own uid and an empty realUserId.
			getDataStudent(id,date,Data.uid);
		}else{
			getDataStudent(Data.uid,date,"");
		}
	}
	
	private void findLevelByAuth(String menuAuthKey){
		Map<String,String> map=new HashMap<String, String>();
		map.put("menuAuthKey",menuAuthKey);
		http.getData("findLevelByAuth", "/asch/schoolMonitor/teacher/findLevelByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 5);
	}
	
	//1校领导 请求数据
	private void getDataSchool(String date){
		Map<String,String> map=new HashMap<String, String>();
		map.put("queryDay", date);
		map.put("userId", Data.uid);
		map.put("menuAuthKey", menuAuthKey);
		http.getData("schoolByAuth", "/asch/schoolMonitor/schoolByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 1);
	}

	//2年级 请求数据
	private void getDataMonitor(String date){
		Map<String,String> map=new HashMap<String, String>();
		map.put("queryDay", date);
		map.put("userId", Data.uid);
		map.put("menuAuthKey", menuAuthKey);
		http.getData("gradeByAuth", "/asch/schoolMonitor/gradeByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 2);
	}
	//3班级请求数据
	private void getDataClass(String date){
		Map<String,String> map=new HashMap<String, String>();
		map.put("userId",Data.uid);
		map.put("menuAuthKey", menuAuthKey);
		map.put("queryDay", date);
		http.getData("classByAuth", "/asch/schoolMonitor/classByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 3);
	}
	//学生家长数据
	private void getDataStudent(String uid, String date, String realUserId){
		Map<String,String> map=new HashMap<String, String>();
		map.put("userId",uid);
		map.put("realUserId", realUserId);
		map.put("studentId", studentId);
		map.put("menuAuthKey", menuAuthKey);
		map.put("queryDay", date);
		map.put("queryDay", date);
		http.getData("findByAuth", "/asch/schoolGate/parent/findByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 4);
	}
	
	private void showpop(){
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "1");
		map.put("name", getString(R.string.attendance_send_msm));
		list.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("id", "2");
		map1.put("name", getString(R.string.attendance_send_phone));
		list.add(map1);
		// The popup is anchored under the title bar's right-hand area, where the menu text was set
		// in init.
		mydi.createPopupWindow(this, list, title_bar.getRightLayout(), 1, 100, MyDialog.POPWIN_DOMN);
	}
	
}
