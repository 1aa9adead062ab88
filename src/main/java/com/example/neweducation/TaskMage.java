/*
 * Lists homework in one of three modes picked by choice_type: parents see student homework,
 * teachers with a gradeClassId see that class's homework plus an add button, and all others see a
 * class list. Every request reports to getDataCallback with a request number: 1 class list, 2
 * class homework, 3 student homework, 4 delete. Paging uses the server's "lastDay" kept in time:
 * refresh clears it, load-more sends it, and a non-empty value at callback time means the new rows
 * are appended. Adding, editing and deleting all reload from the first page.
 */
package com.example.neweducation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.TaskMageAdapter;
import com.example.neweducation.adapter.TaskMageThecAdapter;
import com.example.neweducation.data.Data;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskMage extends BaseActivity implements View.OnClickListener {
	DragListView cainilv;
	TaskMageAdapter tma;
	TaskMageThecAdapter tmta;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	List<Map<String, Object>> listobj = new ArrayList<Map<String, Object>>();
	String gradeClassId = "";
	/**
	 * Paging cursor: empty means the first page, otherwise the last "lastDay" the server returned.
	 */
	String time = "";

	@Override
	protected void setView() {
		setContentViewBase(R.layout.listview_not);
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		cainilv.setPullLoadEnable(true);
		cainilv.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onRefresh() {
				// Cleared before the request so the callback replaces the list rather than
				// appending to it.
				time = "";
				getDatas("");
				cainilv.onLoad();
			}

			@Override
			public void onLoadMore() {
				getDatas(time);
				cainilv.onLoad();
			}
		}, 14);
	}

	@Override
	protected void init() {
		gradeClassId = getIntent().getStringExtra("gradeClassId");
		typeShow();
		// tmta exists only in the parent and teacher modes, so class-list rows never open the
		// editor or offer deletion.
		if (tmta != null) {
			tmta.setTaskColi(new TaskMageThecAdapter.TaskColi() {
				@Override
				public void onColick(Map<String, Object> homeMap) {
					// The homework map is wrapped in a SeriaMap under "orderinfo", which puts
					// TaskAdd in edit mode.
					SeriaMap tmpmap = new SeriaMap();
					Bundle bundle = new Bundle();
					tmpmap.setMapObj(homeMap);
					bundle.putSerializable("orderinfo", tmpmap);
					Intent intent = new Intent(TaskMage.this, TaskAdd.class);
					intent.putExtra("gradeClassId", gradeClassId);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}

				@Override
				public void onDelete(String id) {
					showDelete(id);
				}

			});
		}
		getDatas("");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		// Every response is expected to carry a "data" map; the delete branch reads its status
		// from the top-level map instead.
		Map<String, Object> dataMap = (Map<String, Object>) contMap.get("data");
		switch (no) {
		case 1: {
			List<Map<String, String>> conList = (List<Map<String, String>>) dataMap.get("rows");
			if (conList != null && conList.size() > 0) {
				tma.assLie(conList);
			} else {
				setNullShow(View.VISIBLE);
			}
			break;
		}
		case 2:
		case 3:
			// A load-more starts with time set from the previous page, so its rows are added; a
			// refresh or first load starts empty and replaces the list.
			if (time.length() > 0) {
				tmta.addLie((Map<String, Object>) dataMap.get("homeworks"));
			} else {
				tmta.assLie((Map<String, Object>) dataMap.get("homeworks"));
			}
			// An empty "lastDay" keeps the previous cursor, so a further load-more asks for the
			// same page again.
			if (MyData.mToString(dataMap.get("lastDay")).length() > 0) {
				time = MyData.mToString(dataMap.get("lastDay"));
			}
			break;
		case 4:
			if(contMap.get("boolCode").equals("0")){
				MyDialog.showTextToast(getString(R.string.task_delete), this);
				time = "";
				getDatas("");
			}else{
				MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
			}
			
			break;
		}
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		// Only the teacher mode registers this activity as the title bar's right-side click
		// listener, so adding is reachable from that mode alone.
		case R.id.right_layout:
			Intent intent = new Intent(this, TaskAdd.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("gradeClassId", gradeClassId);
			startActivityForResult(intent, 1);
			break;
		}
	}

	private void getDatas(String conString) {
		// Same mode test as typeShow, so each request's callback number matches the adapter
		// created there.
		if (choice_type == Data.CHOICE_TYPE_PARENT) {
			getDataStu(conString);
		} else if (choice_type == Data.CHOICE_TYPE_TEACHER && gradeClassId != null) {
			getDataClass(conString);
		} else {
			getData();
		}
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("menuAuthKey", menuAuthKey);
		http.getData("findGradeClassesByAuth", "/asch/homework/findGradeClassesByAuth.json", map, 1,
				MyDialog.createLoadingDialog(this), 1);
	}

	private void getDataDelete(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("homeworkId", id);
		http.getData("delete", "/asch/homework/delete.json", map, 1, MyDialog.createLoadingDialog(this), 4);
	}

	private void getDataClass(String date) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("gradeClassId", gradeClassId);
		map.put("lastDay", date);
		http.getData("gradeClassList2", "/asch/homework/teacher/gradeClassList2.json", map, 1,
				MyDialog.createLoadingDialog(this), 2);
	}

	private void getDataStu(String date) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("lastDay", date);
		map.put("menuAuthKey", menuAuthKey);
		http.getData("studentListByAuth", "/asch/homework/studentListByAuth.json", map, 1,
				MyDialog.createLoadingDialog(this), 3);
	}

	private void showDelete(final String id) {
		MyDialog.createChoiceDialog(this, getString(R.string.task_de), null, null, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialog.closeDialog();
				getDataDelete(id);
			}
		});
	}

	private void typeShow() {
		if (choice_type == Data.CHOICE_TYPE_PARENT) {
			tmta = new TaskMageThecAdapter(this, listobj);
			cainilv.setAdapter(tmta);
		} else if (choice_type == Data.CHOICE_TYPE_TEACHER && gradeClassId != null) {
			tmta = new TaskMageThecAdapter(this, listobj);
			cainilv.setAdapter(tmta);
			setTitle(getString(R.string.task_send));
			title_bar.setRightText(getString(R.string.task_add));
			title_bar.setRightLayoutClickListener(this);
		} else {
			setTitle(getString(R.string.mail_sel_class));
			tma = new TaskMageAdapter(this, list);
			cainilv.setAdapter(tma);
		}
	}
	@Override
	protected void onStop() {
		if(tmta!=null){
			tmta.stopP();
		}
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// TaskAdd returns a non-null Intent only after a successful post, so backing out of it
		// leads to no reload.
		case 1:
			if (data != null) {
				time = "";
				getDatas("");
			}
			break;
		}
	}
}
