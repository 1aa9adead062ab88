/*
 * Teacher form that posts a study record for one or more students. The student can be preset
 * through the "id" and "studentName" extras, which disables the picker, or chosen in SelectStu,
 * whose result replaces id and the label. Saving checks the content box and asks for confirmation;
 * getData then refuses when no student is set and otherwise posts. Success returns result 11 with
 * a "datac" extra and closes the screen.
 */
package com.example.neweducation;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.neweducation.data.Data;
import com.example.neweducation.entity.SelStu;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加学业记录，老师发布
 */
public class LearningAdd extends BaseActivity{

	EditText content;//内容编辑框
	TextView selectName;//已选人姓名
	/**
	 * Holds one id or, after a picker result, the joined string from SelStu.getIds, sent as
	 * studentIds.
	 */
	String id;//已选人ID
	String studentName;//已选人姓名
	String gradeClassId;

	@Override
	protected void setView() {
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.setContentViewBase(R.layout.learningadd);
		id=this.getIntent().getStringExtra("id");
		studentName=this.getIntent().getStringExtra("studentName");
		gradeClassId=this.getIntent().getStringExtra("gradeClassId");
		this.findViewByIdBase(R.id.seve).setOnClickListener(this);
		this.findViewByIdBase(R.id.selectClick).setOnClickListener(this);
		content=(EditText) this.findViewByIdBase(R.id.content);
		selectName=(TextView) this.findViewByIdBase(R.id.selectName);
	}

	@Override
	protected void init() {
		this.setTitle(this.getString(R.string.LR_title));
		// A preset student locks the selection, so the id can't be changed on this screen.
		if(id!=null&&id.length()>0){
			selectName.setText(studentName);
			this.findViewByIdBase(R.id.selectClick).setEnabled(false);
		}
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		// Only one request is ever made here, so the request number isn't checked.
		if(contMap.get("boolCode").equals("0")){
			MyDialog.showTextToast(this.getString(R.string.LR_success), this);
			this.setResult(11,new Intent().putExtra("datac", "datac"));
			this.finish();
		}else{
			MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
		}
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.selectClick:
			this.startActivityForResult 
			(new Intent(LearningAdd.this, SelectStu.class).putExtra("gradeClassId", gradeClassId), 1);//选择人员
			break;
		case R.id.seve:
			// The confirmation dialog opens only when MyData.isNull returns true for the content
			// box.
			if(MyData.isNull(this,new EditText[]{this.content})){
				MyDialog.createChoiceDialog(this,this.getString(R.string.LR_confirm),null,null,null,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is closed before the request so the loading dialog isn't
						// stacked on it.
						MyDialog.closeDialog();
						getData();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if(data!=null)
				showView((SelStu)data.getSerializableExtra("ser"));
			break;
		default:
			break;
		}
	}

	private void getData(){
		// The student check happens only after confirmation, so a missing student is reported at
		// that point.
		if(this.id==null||this.id.length()==0){
			MyDialog.showTextToast(this.getString(R.string.LR_choice_stu_please), this);
		}else{
			Map<String, String> map =new HashMap<String, String>();
			map.put("content", this.content.getText().toString());
			map.put("userId", Data.uid);
			map.put("studentIds", this.id);
			this.http.getData
			("studyRecord_add","/asch/studyRecord/teacher/add.json",map,1
					,MyDialog.createLoadingDialog(this),1);
		}
	}

	private void showView(SelStu selStu){
		// An empty or missing selection leaves the previous id and label untouched.
		if(selStu.getSelList()!=null&&selStu.getSelList().size()!=0){
			String con =String.format(this.getString(R.string.LR_choice_person), selStu.getNames(),selStu.getSelList().size()+"");
			int index =con.indexOf(LearningAdd.this.getString(R.string.LR_etc));
			SpannableString spannableString =new SpannableString(con);
			ForegroundColorSpan   colorSpan = new   ForegroundColorSpan(Color.parseColor("#52BB6D"));
			// Colours from index 3 up to where the LR_etc text begins, so the formatted string
			// must contain that text at or after position 3.
			spannableString.setSpan(colorSpan, 3, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
			selectName.setText(spannableString);
			id=selStu.getIds();
		}
	}

}
