/*
 * Form for creating or editing a student leave request. An "orderinfo" SeriaMap in the intent
 * means editing that record; otherwise a new request is set up differently for parents and
 * teachers. For parents, findStudentAndCharger fetches the student and head teacher (tag 4), and
 * cancelling that load closes the screen. Submit either updates the record being edited (tag 2) or
 * adds a new one (tag 1). Both responses go back to the caller under "orderinfo" with result code
 * 100, and then the screen closes.
 */
package com.example.neweducation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.neweducation.data.Data;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.Wheel;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveAdd extends BaseActivity {

	TextView startimer;
	TextView endtimer;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	Wheel wheel = new Wheel(this);
	EditText reason;
	TextView checkstu;
	RadioButton radio0;
	RadioButton radio2;
 	RadioGroup radioGroup1;
	/**
	 * Set by the student picker, or for parents by the tag 4 lookup; sent as studentId when a
	 * request is added.
	 */
	String stuid;
	String teacherId;//班主任ID
	TextView headmaster;
	TextView type_mo;
	TextView no_name;
	ImageView prompt;
	LinearLayout headmasterLin;
	/**
	 * Record being edited; it stays empty for a new request. Its size is what init and submit
	 * check to choose between edit and add.
	 */
	Map<String, String> map = new HashMap<String, String>();
	MyDialog md=new MyDialog();
	@Override
	protected void setView() {
		setContentViewBase(R.layout.leaveadd);
		checkstu = (TextView) findViewByIdBase(R.id.checkstu);
		startimer = (TextView) findViewByIdBase(R.id.startimer);
		endtimer = (TextView) findViewByIdBase(R.id.endtimer);
		reason = (EditText) findViewByIdBase(R.id.reason);
		radio0 = (RadioButton) findViewByIdBase(R.id.radio0);
		radio2 = (RadioButton) findViewByIdBase(R.id.radio2);
		radioGroup1 = (RadioGroup) findViewByIdBase(R.id.radioGroup1);
		headmasterLin = (LinearLayout) findViewByIdBase(R.id.headmasterLin);
		headmaster = (TextView) findViewByIdBase(R.id.headmaster);
		no_name=(TextView) findViewByIdBase(R.id.no_name);
		prompt=(ImageView) findViewByIdBase(R.id.prompt);
		type_mo = (TextView) findViewByIdBase(R.id.type_mo);
		findViewByIdBase(R.id.submit).setOnClickListener(this);

		findViewByIdBase(R.id.prompt).setOnClickListener(this);
		checkstu.setOnClickListener(this);

		startimer.setOnClickListener(this);
		endtimer.setOnClickListener(this);
		
	}

	@Override
	protected void init() {
		title_bar.setTitle(getString(R.string.leave_add));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			SeriaMap serializableMap = (SeriaMap) bundle.get("orderinfo");
			if (serializableMap != null) {
				map = serializableMap.getMap();
			}
		}
		if (map.size() > 0) {
			getView();
		} else {
			getViewStuOrTeacher();
		}
		// Only a cancelled tag 4 load finishes the activity, because a parent's form has no
		// student or head teacher without it.
		http.setCancelReturn(new HttpDream.Cancel() {
			@Override
			public void cancelReturn(int no) {
				if (no == 4) {
					finish();
				}
			}
		});
	}
	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		// Every response is read as a string map under data; for tags 1 and 2 that map becomes the
		// result sent back to the caller.
		Map<String, String> retMap =(Map<String, String>) contMap.get("data");
		switch (no) {
		case 1:
		case 2:
			Intent resultIntent = new Intent();
			if(no==1||no==2){
				SeriaMap tmpmap = new SeriaMap();
				Bundle bundle = new Bundle();
				tmpmap.setMap(retMap);
				bundle.putSerializable("orderinfo", tmpmap);
				resultIntent.putExtras(bundle);
			}
			setResult(100, resultIntent);
			finish();
			break;
		case 4:
			showView(retMap);
			break;
		}
	}
	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.startimer:
			wheel.showTime(startimer, true);
			break;
		case R.id.endtimer:
			wheel.showTime(endtimer, true);
			break;
		case R.id.checkstu:
			Intent intent = new Intent(this, SelectStuent.class);
			// Request code 1 is matched in onActivityResult, which reads the chosen student's id,
			// number and name.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("menuAuthKey",menuAuthKey);
			startActivityForResult(intent, 1);
			break;
		case R.id.prompt:
			showPr();
			break;
		case R.id.submit:
			{
				// The form is sent only when both MyData.isNull checks pass, covering the reason,
				// the student and both times.
				if (!MyData.isNull(this, new EditText[] { reason })
						|| !MyData.isNull(this, new TextView[] { checkstu,
								startimer, endtimer })) {
					return;
				}
				if (map.size() > 0) {
					getDatapdateTime();
				} else {
					getData();
				}
			}
		}
	}
	private void getData() {
		// This local map shadows the edit-record field, which is why getDatapdateTime reaches the
		// field through this.map.
		Map<String, String> map = new HashMap<String, String>();
		map.put("studentId", stuid);
		map.put("beginTime", startimer.getText().toString());
		map.put("endTime", endtimer.getText().toString());
		map.put("leaveReason", reason.getText().toString());
		map.put("userId", Data.uid);
		// Teachers send notice "1" when radio0 is checked, and radio0 starts checked for them.
		// Parents must check one option or they get a toast and no request is sent. They also send
		// startType "1", the head teacher id and leaveType ("1" for radio0, "0" for radio2).
		if (choice_type == Data.CHOICE_TYPE_TEACHER) {
			map.put("notice", radio0.isChecked() ? "1" : "0");
		} else {
			if (!radio0.isChecked()&&!radio2.isChecked()) {
				MyDialog.showTextToast(getString(R.string.leave_whether_pr), this);
				return;
			}
			map.put("startType", "1");
			map.put("chargeTeacherId", teacherId);
			map.put("leaveType", radio0.isChecked() ? "1" : "0");
		}
		http.getData("leaveadd", "/asch/studentLeave/add.json", map, 1,
				MyDialog.createLoadingDialog(this), 1);
	}
	private void findStudentAndCharger() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Data.uid);
		http.getData("findStudentAndCharger",
				"/asch/studentLeave/findStudentAndCharger.json", map,
				1, MyDialog.createLoadingDialog(this),
				4);
	}
	private void getDatapdateTime() {
		Map<String, String> map = new HashMap<String, String>();
		// Only the id, the times and the reason are sent; in edit mode the student picker is
		// disabled.
		map.put("id",this.map.get("id"));
		map.put("beginTime", startimer.getText().toString());
		map.put("endTime", endtimer.getText().toString());
		map.put("leaveReason", reason.getText().toString());
		http.getData("updateTime", "/asch/studentLeave/updateTime.json", map,
				1, MyDialog.createLoadingDialog(this),
				2);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					stuid=bundle.getString("id");
					checkstu.setText(bundle.getString("studentNo") + "   "
							+ bundle.getString("studentName"));
				}
			}
			break;
		}
	}
	private void getView() {
		// Hiding the head teacher row and the radio group leaves only the times and the reason
		// editable, which are the fields getDatapdateTime sends.
		checkstu.setEnabled(false);
		headmasterLin.setVisibility(View.GONE);
		radioGroup1.setVisibility(View.GONE);
		setTitle(getString(R.string.leave_modify));
		checkstu.setText(map.get("studentNo") + "   "
				+ map.get("studentName"));

		startimer.setText(map.get("beginTime"));
		endtimer.setText(map.get("endTime"));
		reason.setText(map.get("leaveReason"));

	}
	private void getViewStuOrTeacher(){
		// The parent's student picker is disabled because the student comes from
		// findStudentAndCharger, which showView then applies.
		if(choice_type==Data.CHOICE_TYPE_PARENT){
			radio0.setText(getString(R.string.leave_no));
			radio2.setText(getString(R.string.leave_yes));
			type_mo.setVisibility(View.GONE);
			no_name.setText(getString(R.string.leave_whether));
			headmasterLin.setVisibility(View.VISIBLE);
			checkstu.setEnabled(false);
			prompt.setVisibility(View.VISIBLE);
			findStudentAndCharger();
		}else{
			radio0.setChecked(true);
			type_mo.setVisibility(View.VISIBLE);
			headmasterLin.setVisibility(View.GONE);
		}
		
	}
	private void showView(Map<String, String> retMap) {
		// teacherId is sent later as chargeTeacherId.
		teacherId=retMap.get("chargeTeacherId");
		headmaster.setText(retMap.get("chargeTeacherName"));
		stuid=retMap.get("studentId");
		checkstu.setText(retMap.get("studentName"));
	}

	private void showPr() {
		// The layout is inflated with no parent and anchored on the no_name label.
		View view=LayoutInflater.from(this).inflate(R.layout.leave_item, null);
		md.createViewPopupWindow(this, no_name,view);
	}
}
