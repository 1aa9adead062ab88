/*
 * Teacher-side study records: first it fetches the classes this user may see for the menuAuthKey,
 * then the student records of one class at a time. The class-list response (tag 1) selects the
 * first class and calls getDataFindClass, whose response (tag 2) fills the list. gradeClassId
 * holds the selected class and is shared by refresh, the class popup and the add screen.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.LearningRecordListAdapter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//教师端 学习记录
public class LearningRecordList extends BaseActivity {

	DragListView cainilv;
	LearningRecordListAdapter learningRecordListAdapter;
	RelativeLayout top;
	TextView className;
	/**
	 * Stays empty until the class list arrives, so opening the add screen before then sends an
	 * empty id.
	 */
	String gradeClassId = "";
	/**
	 * Filled by the tag 1 response and used as the item source for the class-picker popup.
	 */
	List<Map<String, String>> classList = new ArrayList<Map<String, String>>();
	MyDialog mdClass = new MyDialog();

	@Override
	protected void setView() {
		setContentViewBase(R.layout.learning_record_list);
		top = (RelativeLayout) findViewByIdBase(R.id.top);
		className = (TextView) findViewByIdBase(R.id.className);
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		cainilv.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh reloads only the current class's records. The list has no paging, so
				// load-more just closes the loading indicator.
				getDataFindClass(gradeClassId);
				cainilv.onLoad();
			}

			@Override
			public void onLoadMore() {
				cainilv.onLoad();
			}
		}, "LearningRecordList");
		findViewByIdBase(R.id.more).setOnClickListener(this);
	}

	@Override
	protected void init() {
		learningRecordListAdapter = new LearningRecordListAdapter(this, new ArrayList<Map<String, String>>());
		cainilv.setAdapter(learningRecordListAdapter);
		mdClass.setName("gradeClassName");
		// Picking a class updates the label, the stored id and the record list together.
		mdClass.setOnPopupItemClickListener(new MyDialog.AdapterInterface() {
			@Override
			public void Click(Map<String, String> map, int no) {
				className.setText(map.get("gradeClassName"));
				gradeClassId = map.get("gradeClassId");
				getDataFindClass(map.get("gradeClassId"));
			}
		});
		title_bar.setRightImageResource(R.mipmap.picadd);
		title_bar.setRightLayoutClickListener(this);
		getData();
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		switch (no) {
		case 1:
			classList =  (List<Map<String, String>>) contMap.get("data");
			// With at least one class, the first is selected by default. With none, the empty
			// state is shown and the add button loses both its image and its listener.
			if (classList.size() > 0) {
				getDataFindClass(classList.get(0).get("gradeClassId"));
				className.setText(classList.get(0).get("gradeClassName"));
				gradeClassId = classList.get(0).get("gradeClassId");
			} else {
				setNullShow(View.VISIBLE);
				title_bar.setRightLayoutClickListener(null);
				title_bar.setRightImageResource(0);
			}
			break;
		case 2:
			// A class's records come as a flat list under data and always replace the adapter's
			// contents.
			learningRecordListAdapter
					.assLie((List<Map<String, String>>) contMap.get("data"));
			break;
		}
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.right_layout:
			startActivityForResult(
					new Intent(this, LearningAdd.class).putExtra("gradeClassId",
							gradeClassId), 2);
			break;
		case R.id.more:
			mdClass.createPopupWindow(this, classList, top, 1,
					0, MyDialog.POPWIN_DOMN);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (data != null) {
				// A returned result reloads the whole class list, and that selects the first class
				// again rather than the one being viewed.
				getData();
			}
		}
	}
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("menuAuthKey", menuAuthKey);
		http.getData("findClassListByAuth",
				"/asch/studyRecord/teacher/findClassListByAuth.json", map,
				1, MyDialog.createLoadingDialog(this),
				1);
	}

	private void getDataFindClass(String gradeClassId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("gradeClassId", gradeClassId);
		http.getData("findClassStudentRecords",
				"/asch/studyRecord/teacher/findClassStudentRecords.json", map,
				1, MyDialog.createLoadingDialog(this),
				2);
	}

}
