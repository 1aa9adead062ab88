/*
 * A form for posting a class notice with a title, content, and start and end times for the class
 * in gradeClassId. Tapping a time field opens the Wheel picker for that field. determine validates
 * the form and calls getData, and a successful save returns result 1 with a data extra, so
 * ClassCardNotice reloads its list.
 */
package com.example.neweducation;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.Wheel;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加班务通知-班级通知
 * 
 *
 */
public class ClassCardNoticeAdd extends BaseActivity {
	/**
	 *	班级id
	 */
	String gradeClassId;
	EditText titleEd, reason;
	TextView startimer, endtimer;
	/**
	 * Shared picker; showTime writes the chosen time into whichever TextView is passed in.
	 */
	Wheel wheel = new Wheel(this);
	
	@Override
	protected void setView() {
		setContentViewBase(R.layout.class_card_notice_add); 
		findViewByIdBase(R.id.determine).setOnClickListener(this);
		titleEd = (EditText) findViewByIdBase(R.id.title);
		reason = (EditText) findViewByIdBase(R.id.reason);
		startimer = (TextView) findViewByIdBase(R.id.startimer);
		endtimer = (TextView) findViewByIdBase(R.id.endtimer);
		startimer.setOnClickListener(this);
		endtimer.setOnClickListener(this);
	}

	@Override
	protected void init() {
		gradeClassId = getIntent().getStringExtra("gradeClassId");
		setTitle(getString(R.string.CC_add));
	}
	
	private void getData(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("gradeClassId", gradeClassId);
		map.put("noticeType", "1");//1为班级通知
		map.put("title", titleEd.getText().toString());
		map.put("content", reason.getText().toString());
		// Times are sent as the text shown in the two fields. The code does not check that the end
		// time comes after the start time.
		map.put("timeStart", startimer.getText().toString());
		map.put("timeEnd", endtimer.getText().toString());
		
		http.getData("addOrEdit", "/asch/ebrandNotice/addOrEdit.json", map, 1, MyDialog.createLoadingDialog(this), 1);
		
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		if(contMap.get("boolCode").equals("0")){
			// A non-null result intent is what makes ClassCardNotice's data != null check reload
			// the list.
			setResult(1, new Intent().putExtra("data", "data"));
			finish();
		}else {
			MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
		}
	}
	

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.determine://确认
			// Two checks run in order: first both text fields, then both time fields. The request
			// is sent only when both checks return true.
			if(MyData.isNull(this, new EditText[]{titleEd, reason})){
				if(MyData.isNull(this, startimer, endtimer)){
					getData();
				}
			}
			break;
		case R.id.startimer://开始时间
			wheel.showTime(startimer, true);
			break;
		case R.id.endtimer://结束时间
			wheel.showTime(endtimer, true);
			break;
		default:
			break;
		}
	}
}
