/*
 * Lists the notices of the teacher's first charged class and lets the teacher add or delete them.
 * init resolves gradeClassId from the stored user's extraInfo and loads the list with getData. The
 * list request is number 1 and delete is number 2, and getDataCallback switches on that number.
 * Adding goes through ClassCardNoticeAdd, and its non-null result reloads the list. Deleting first
 * asks for confirmation and reloads the list on success.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.View;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.ClassCardNoticeAdapter;
import com.example.neweducation.config.ChitChatSQL;
import com.sy.mobile.control.MyDialog;
import com.sy.moblie.json.JsonAnalytical;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班务通知-班级通知
 *
 */
public class ClassCardNotice extends BaseActivity {
	DragListView cainilv;
	ClassCardNoticeAdapter classCardNoticeAdapter;
	ChitChatSQL sql = new ChitChatSQL(this);
	JsonAnalytical jsonAnalytical = new JsonAnalytical();
	String gradeClassId;

	@Override
	protected void setView() {
		setContentViewBase(R.layout.class_card_notice);
		findViewByIdBase(R.id.lin_content).setOnClickListener(this);
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		// Pull-to-refresh reloads the whole list. Load-more only ends the loading state, because
		// getData sends no paging parameter.
		cainilv.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onRefresh() {
				cainilv.onLoad();
				getData();
			}

			@Override
			public void onLoadMore() {
				cainilv.onLoad();
			}
		}, "ClassCardNotice");
	}

	@Override
	protected void init() {
		Map<String, String> usermap = sql.userInformation();
		Map<String, Object> usermapextra = jsonAnalytical.JsonRe(usermap.get("extraInfo"));
		// A missing or empty chargeGradeClasses list ends the screen through out(); otherwise only
		// the first class entry is used.
		if(usermapextra.get("chargeGradeClasses") != null){
			List<Map<String, String>> extraInclie = (List<Map<String, String>>) usermapextra.get("chargeGradeClasses");
			if(extraInclie.size() > 0){
				gradeClassId = extraInclie.get(0).get("gradeClassId");
				getData();
			}else {
				out();
			}
		}else {
			out();
		}
		
		classCardNoticeAdapter = new ClassCardNoticeAdapter(this, new ArrayList<Map<String, String>>());
		cainilv.setAdapter(classCardNoticeAdapter);
		// The adapter reports the tapped notice's id, and deletion happens only after the choice
		// dialog is confirmed.
		classCardNoticeAdapter.setOnclick(new ClassCardNoticeAdapter.OnClickView() {
			@Override
			public void onClick(final String id) {
				MyDialog.createChoiceDialog(ClassCardNotice.this, getString(R.string.CC_de), null, null, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is closed before the delete request is sent, so it does not
						// stay open behind the loading dialog.
						MyDialog.closeDialog();
						getDataDelete(id);
					}
				});
			}
		});
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.lin_content://添加
			startActivityForResult(new Intent(this, ClassCardNoticeAdd.class).putExtra("gradeClassId", gradeClassId), 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ClassCardNoticeAdd returns an intent only after a successful save, so cancelling leaves
		// the list unchanged.
		if(data != null){
			getData();
		}
	}
	
	private void out(){
		MyDialog.showTextToast(getString(R.string.CA_not), this);
		finish();
	}
	
	private void getData(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("gradeClassId", gradeClassId);
		http.getData("noticeList", "/asch/ebrandNotice/noticeList.json", map, 1, MyDialog.createLoadingDialog(this), 1);
	}
	
	private void getDataDelete(String id){
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		http.getData("delete", "/asch/ebrandNotice/delete.json", map, 1, MyDialog.createLoadingDialog(this), 2);
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		switch (no) {
		case 1:
			// Request 1: the server's rows replace the adapter's contents.
			Map<String, Object> maplie = (Map<String, Object>) contMap.get("data");
			List<Map<String, String>> linlies = (List<Map<String, String>>) maplie.get("rows");
			classCardNoticeAdapter.assLie(linlies);
			break;
		case 2:
			// A successful delete reloads the full list rather than removing the row locally.
			if(contMap.get("boolCode").equals("0")){
				getData();
			}else {
				MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
			}
			break;
		default:
			break;
		}
		
	}
}
