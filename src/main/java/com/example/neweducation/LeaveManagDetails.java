/*
 * Loads one leave request by id and renders its basic info, status icon, audit result and
 * leave/return-school records, hiding any section the server omits. The server's buttonInfo
 * decides which actions appear in the title-bar popup: call teacher, call parent, modify or
 * delete. Modify opens LeaveAdd with the stored basicInfoMap; delete posts to the server, and on
 * success both paths finish with result 100 carrying the list index received from the caller, plus
 * the edited data for a modify. The caller uses that index, and whether orderinfo is present, to
 * update or drop its row.
 */
package com.example.neweducation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.neweducation.data.Data;
import com.lin.mobile.entity.SeriaMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveManagDetails extends BaseActivity {
	LinearLayout audit,outSchool,retSchool,conLin,exLin,timeLin;
	TextView stuName,startimer,endtimer,reason,sub,people,sub_time,type,
	auditInfoName,conclusion,explain,auditInfo_time,not_p,out_school_time,ret_school_time;
	ImageView ynioc,out_image,ret_image;

	/**
	 * Serves both the action popup and the delete confirmation dialog.
	 */
	MyDialog md=new MyDialog();
	String id;
	/**
	 * Popup entries built by showRight; each map has an id the popup listener matches on, a name
	 * label and, for phone entries, the number under data. Stays empty if the server sends no
	 * buttonInfo.
	 */
	List<Map<String, String>> rightList=new ArrayList<Map<String,String>>();
	/**
	 * Row position in the caller's list, echoed back in every result so the caller knows which row
	 * to change.
	 */
	int index;
	/**
	 * basicInfo of the last loaded detail, handed to LeaveAdd as the data to edit.
	 */
	Map<String, String> basicInfoMap=new HashMap<String, String>();
    /**
     * startType of the loaded leave; showAudit reads it to pick the opinion label, so it must be
     * set before showAudit runs.
     */
    String subSt;
	@Override
	protected void setView() {
		setContentViewBase(R.layout.lm_details);
		stuName= (TextView) findViewByIdBase(R.id.stuName);
		startimer= (TextView) findViewByIdBase(R.id.startimer);
		endtimer= (TextView) findViewByIdBase(R.id.endtimer);
		reason=(TextView) findViewByIdBase(R.id.reason);	
		sub=(TextView) findViewByIdBase(R.id.sub);
		people=(TextView) findViewByIdBase(R.id.people);
		sub_time=(TextView) findViewByIdBase(R.id.sub_time);
		ynioc=(ImageView) findViewByIdBase(R.id.ynioc);		
		type=(TextView) findViewByIdBase(R.id.type);	
		auditInfoName=(TextView) findViewByIdBase(R.id.auditInfoName);	
		conclusion=(TextView) findViewByIdBase(R.id.conclusion);	
		explain=(TextView) findViewByIdBase(R.id.explain);		
		auditInfo_time=(TextView) findViewByIdBase(R.id.auditInfo_time);
		not_p=(TextView) findViewByIdBase(R.id.not_p);
		conLin=(LinearLayout) findViewByIdBase(R.id.conLin);
		exLin=(LinearLayout) findViewByIdBase(R.id.exLin);
		timeLin=(LinearLayout) findViewByIdBase(R.id.timeLin);
		audit=(LinearLayout) findViewByIdBase(R.id.audit);
		outSchool=(LinearLayout) findViewByIdBase(R.id.outSchool);
		out_school_time=(TextView) findViewByIdBase(R.id.out_school_time);
		out_image=(ImageView) findViewByIdBase(R.id.out_image);
		retSchool=(LinearLayout) findViewByIdBase(R.id.retSchool);
		ret_school_time=(TextView) findViewByIdBase(R.id.ret_school_time);
		ret_image=(ImageView) findViewByIdBase(R.id.ret_image);
	}

	@Override
	protected void init() {
		setTitle(getString(R.string.leave_details));
		id=this.getIntent().getStringExtra("id");
		// Defaults to 0 when the caller supplies no index.
		index=this.getIntent().getIntExtra("index", 0);
		title_bar.setRightImageResource(R.mipmap.more);
		title_bar.setRightLayoutClickListener(this);
		md.setOnPopupItemClickListener(new MyDialog.AdapterInterface() {
			
			@Override
			public void Click(Map<String, String> map, int no) {
				// Both phone entries dial the number stored under data in the chosen popup item.
				if (map.get("id").equals("teacherTelephone")) {
					MyData.sendPhone(LeaveManagDetails.this, map.get("data"), true);
				}else if(map.get("id").equals("parentTelephone")){
					MyData.sendPhone(LeaveManagDetails.this, map.get("data"), true);
				}else if(map.get("id").equals("modifyLeaveBtn")){
					Intent intent=new Intent(LeaveManagDetails.this, LeaveAdd.class);
					SeriaMap ser=new SeriaMap();
					ser.setMap(basicInfoMap);
					intent.putExtra("orderinfo", ser);
					// Request code 1; a returned orderinfo is forwarded to the caller in
					// onActivityResult.
					startActivityForResult(intent, 1);
				}else if(map.get("id").equals("deleteLeaveBtn")){
					md.createChoiceDialog(LeaveManagDetails.this, getString(R.string.leave_delete), null, null, null,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									md.closeDialog();
									getDataDelete();
								}
							});
				}
				
			}
		});
		getData();
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		switch (no) {
		case 1:
			showView((Map<String, Object>)contMap.get("data"));
			break;
		case 2:
			// Delete succeeded: only the index is returned, with no orderinfo, which the list
			// screen treats as a removal.
			if (contMap.get("boolCode").equals("0")) {
				this.setResult(100, new Intent().putExtra("index", index));
				finish();
			}else {
				MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), LeaveManagDetails.this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.right_layout:
			// Shows whatever entries the last showRight built; before the details arrive the list
			// is empty.
			md.createPopupWindow(this, rightList, title_bar.getRightLayout(), 0, 100, MyDialog.POPWIN_DOMN);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null) {
			Bundle bundle=data.getExtras();
			if (bundle!=null) {
			    // Only a returned orderinfo counts as an edit; it is rewrapped in a new SeriaMap
			    // with the index and this screen closes, so the list sees the change without
			    // reloading.
			    SeriaMap serializableMap= (SeriaMap) data.getExtras().get("orderinfo");
			    if (serializableMap!=null) {
					Intent intent=new Intent();
					SeriaMap tmpmap=new SeriaMap();
					tmpmap.setMap(serializableMap.getMap());
					intent.putExtra("orderinfo", tmpmap);
					intent.putExtra("index", index);
					this.setResult(100, intent);
					finish();
				}
			}
		}
	}

	private void getData(){
		Map<String, String> map=new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("id", id);
		// viewType sends choice_type as a string; the reply comes back as code 1.
		map.put("viewType", choice_type+"");
		http.getData("leaveDetail", "/asch/studentLeave/leaveDetail.json", map, 1, MyDialog.createLoadingDialog(this), 1);
		
	}
	private void getDataDelete(){
		Map<String, String> map=new HashMap<String, String>();
		map.put("id", id);
		// Same tag as the detail load but a different endpoint; the reply arrives as code 2.
		http.getData("leaveDetail", "/asch/studentLeave/delete.json", map, 1, MyDialog.createLoadingDialog(this),2);
		
	}
	private  void showView(Map<String, Object> dataMap) {
		Map<String, String> basicInfo=(Map<String, String>) dataMap.get("basicInfo");
		// Kept so the modify action passes exactly what was displayed to LeaveAdd.
		basicInfoMap=basicInfo;
		stuName.setText(basicInfo.get("studentName")+"("+basicInfo.get("studentNo")+")");
		startimer.setText(basicInfo.get("beginTime"));
		endtimer.setText(basicInfo.get("endTime"));
		reason.setText(basicInfo.get("leaveReason"));
		sub.setText(basicInfo.get("createUserName"));
		//leaveType 0交请假
		type.setText(MyData.equals(basicInfo.get("leaveType"), "0")?getString(R.string.leave_yes):getString(R.string.leave_no));
		//startType 0 老师请假
		if(MyData.equals(basicInfo.get("startType"), "0")){
			people.setBackgroundResource(R.drawable.button_bu);
			people.setText(getString(R.string.leave_teacher));
		}else{
			people.setBackgroundResource(R.drawable.button_gr);
			people.setText(getString(R.string.leave_parent));
		}
		// Stored here, before showAudit is called further down, because showAudit compares it.
		subSt=basicInfo.get("startType");
		sub_time.setText(basicInfo.get("createTime"));
		// Each known state code picks a status icon; any other value leaves the icon as it was.
		if (basicInfo.get("state").equals("1")) {
			ynioc.setImageResource(R.mipmap.layes);
		}else if (basicInfo.get("state").equals("2")) {
			ynioc.setImageResource(R.mipmap.lano);
		}else if (basicInfo.get("state").equals("0")) {
			ynioc.setImageResource(R.mipmap.lalog);
		}else if (basicInfo.get("state").equals("3")) {
			ynioc.setImageResource(R.mipmap.laout);
		}else if (basicInfo.get("state").equals("4")) {
			ynioc.setImageResource(R.mipmap.ygx);
		}
		// Optional sections: when a key is missing its block is hidden, and a missing buttonInfo
		// leaves the popup list unchanged.
		if (dataMap.get("buttonInfo")!=null) {
			Map<String, String> buttonInfo=(Map<String, String>) dataMap.get("buttonInfo");
			showRight(buttonInfo);
		}
		if(dataMap.get("auditInfo")!=null){
			audit.setVisibility(View.VISIBLE);
			Map<String, String> auditInfo=(Map<String, String>) dataMap.get("auditInfo");
			showAudit(auditInfo);
		}else {
			audit.setVisibility(View.GONE);
		}
		if(dataMap.get("leaveSchoolInfo")!=null){
			outSchool.setVisibility(View.VISIBLE);
			Map<String, String> leaveSchoolInfo=(Map<String, String>) dataMap.get("leaveSchoolInfo");
			showOut(leaveSchoolInfo);
		}else {
			outSchool.setVisibility(View.GONE);
		}
		if(dataMap.get("comebackInfo")!=null){
			retSchool.setVisibility(View.VISIBLE);
			Map<String, String> comebackInfo=(Map<String, String>) dataMap.get("comebackInfo");
			showRet(comebackInfo);
		}else {
			retSchool.setVisibility(View.GONE);
		}
	}
	private void showRight(Map<String, String> buttonInfo){
		// A fresh list on each call, so repeated loads never duplicate entries; items are added in
		// the fixed order teacher, parent, modify, delete, each only when its flag is "1".
		rightList=new ArrayList<Map<String,String>>();
		//contactTeacherBtn：联系老师按钮，0不显示 1显示
		if (MyData.equals(buttonInfo.get("contactTeacherBtn"), "1")) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("id", "teacherTelephone");
			map.put("data", buttonInfo.get("teacherTelephone"));
			map.put("name", getString(R.string.leave_contact_teacher));
			rightList.add(map);
		}
		//contactParentBtn：联系家长按钮，0不显示 1显示
		if (MyData.equals(buttonInfo.get("contactParentBtn"), "1")) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("id", "parentTelephone");
			map.put("data", buttonInfo.get("parentTelephone"));
			map.put("name", getString(R.string.leave_contact_parents));
			rightList.add(map);
		}
		//modifyLeaveBtn
		if (MyData.equals(buttonInfo.get("modifyLeaveBtn"), "1")) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("id", "modifyLeaveBtn");
			map.put("name", getString(R.string.universal_modify));
			rightList.add(map);
		}
		//deleteLeaveBtn
		if (MyData.equals(buttonInfo.get("deleteLeaveBtn"), "1")) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("id", "deleteLeaveBtn");
			map.put("name", getString(R.string.universal_delete));
			rightList.add(map);
		}
	}
	/**
	 * When showAudit is "1" the conclusion, explanation and time rows show and the not-yet-audited
	 * notice hides; any other value does the reverse.
	 */
	private void showAudit(Map<String, String> auditInfo){
		if (MyData.equals(auditInfo.get("showAudit"), "1")) {//1显示
			conLin.setVisibility(View.VISIBLE);
			exLin.setVisibility(View.VISIBLE);
			timeLin.setVisibility(View.VISIBLE);
			not_p.setVisibility(View.GONE);
			// startType "1" labels the opinion as the teacher's, any other value as the parents'.
			if (subSt.equals("1")) {
				auditInfoName.setText(getString(R.string.leave_opinion_teacher));
			}else {
				auditInfoName.setText(getString(R.string.leave_opinion_parents));
			}
			// Example: auditResult "1" colours the conclusion with colorPrimary and hides the
			// explanation row; any other value colours it light red and keeps chkReason visible.
			if (MyData.equals(auditInfo.get("auditResult"), "1")) {
				conclusion.setTextColor(getResources().getColor(R.color.colorPrimary));
				exLin.setVisibility(View.GONE);
			}else {
				conclusion.setTextColor(getResources().getColor(R.color.light_red));
			}
			conclusion.setText(auditInfo.get("auditResult_"));
			explain.setText(auditInfo.get("chkReason"));
			auditInfo_time.setText(auditInfo.get("auditTime"));			
		}else {
			not_p.setVisibility(View.VISIBLE);
			conLin.setVisibility(View.GONE);
			exLin.setVisibility(View.GONE);
			timeLin.setVisibility(View.GONE);
		}
	}
	private void showOut(final Map<String, String> leaveSchoolInfo){
		out_school_time.setText(leaveSchoolInfo.get("leaveTime"));
		// An empty path shows the placeholder image; otherwise the path is appended to Data.url
		// and loaded by ImageLoader. The tap handler below is attached in both cases.
		if (leaveSchoolInfo.get("leaveImage").length()>0) {
			ImageLoader.getInstance().displayImage(Data.url+leaveSchoolInfo.get("leaveImage"), out_image);
		}else {
			out_image.setImageResource(R.mipmap.no_time);
		}
		out_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyData.showPic(Data.url+leaveSchoolInfo.get("leaveImage"), 0, LeaveManagDetails.this);
			}
		});
	}
	private void showRet(final Map<String, String> comebackInfo){
		ret_school_time.setText(comebackInfo.get("comebackTime"));
		// Same rule as showOut, applied to the return-school photo and time.
		if (comebackInfo.get("comebackImage").length()>0) {
			ImageLoader.getInstance().displayImage(Data.url+comebackInfo.get("comebackImage"), ret_image);
		}else {
			ret_image.setImageResource(R.mipmap.no_time);
		}
		ret_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyData.showPic(Data.url+comebackInfo.get("comebackImage"), 0, LeaveManagDetails.this);
			}
		});
		
	}
	

}
