/*
 * Shows one student's study records as a paged list that the user can refresh, extend, add to and
 * delete from. init decides which student to show, wires the adapter and the long-click delete,
 * then calls getData. Responses come back through getDataCallback: tag 1 carries a page of records
 * and tag 2 a deletion result. The shared page field decides whether the rows in a response
 * replace the list or are appended to it.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.View;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.LearningRecordAdapter;
import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.sy.moblie.json.JsonAnalytical;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//学习记录详情
public class LearningRecord extends BaseActivity {

	DragListView cainilv;
	LearningRecordAdapter lra;
	int page = 1;
	JsonAnalytical jsona = new JsonAnalytical();
	String stuId;
	String studentName;
	ChitChatSQL sql=new ChitChatSQL(this);
	
	@Override
	protected void setView() {
		setContentViewBase(R.layout.listview_not);
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		cainilv.setPullLoadEnable(true);
		cainilv.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				getData();
				cainilv.onLoad();
			}

			@Override
			public void onLoadMore() {
				cainilv.onLoad();
				// Incremented before the request, so after pages 1 and 2 are shown the next pull
				// asks for page 3 and appends its rows.
				page++;
				getData();
			}
		}, "LearningRecord");
	}

	@Override
	protected void init() {
		stuId = getIntent().getStringExtra("stuId");
		studentName = getIntent().getStringExtra("stuName");
		if (studentName != null&&studentName.length()>0) {
			setTitle(studentName);
		}
		lra = new LearningRecordAdapter(this, new ArrayList<Map<String, String>>());
		cainilv.setAdapter(lra);
		// For parents the student comes from the locally stored user record, whose extraInfo JSON
		// holds a "student" object. This runs after setTitle, so the title keeps the name from the
		// intent.
		if (choice_type == Data.CHOICE_TYPE_PARENT) {
			Map<String,String> user=sql.userInformation();
			if (user.size()>0) {
				Map<String,Object> mp=jsona.JsonRe(user.get("extraInfo"));
				Map<String, String> stuUser =(Map<String, String>) mp.get("student");
				stuId = stuUser.get("studentId");
				studentName = stuUser.get("studentName");
			}

		} else {
			title_bar.setRightImageResource(R.mipmap.picadd);
			title_bar.setRightLayoutClickListener(this);
		}
		lra.setLongClick(new LearningRecordAdapter.ViewLongClick() {
			@Override
			public void longClick(final String id) {
				// A record is deleted only after the user confirms; the adapter's long-click
				// supplies the record id.
				MyDialog.createChoiceDialog(LearningRecord.this,
						getString(R.string.LR_confirm_delete), null, null,
						null, new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								MyDialog.closeDialog();
								getDelete(id);
							}
						});
			}
		});
		getData();
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		switch (no) {
		case 1:
			// Rows arrive under data.rows. Page 1 replaces the adapter's list, and any later page
			// is added after the rows already shown.
			List<Map<String, String>> rowsMap =  (List<Map<String, String>>) ((Map) contMap.get("data")).get("rows");
			if (page == 1) {
				lra.assLie(rowsMap);
			} else {
				lra.addLie(rowsMap);
			}
			break;
		case 2:
			// boolCode "0" means success, so the list reloads from page 1 without the deleted
			// record. Any other code shows the server's errorMsg in a toast.
			if (contMap.get("boolCode").equals("0")) {
				page = 1;
				getData();
			} else {
				MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
			}
			break;
		}
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.right_layout:
			// Request code 2 is matched in onActivityResult, and the student id is sent under the
			// key "id".
			startActivityForResult(
					new Intent(this, LearningAdd.class).putExtra("id", stuId)
							.putExtra("studentName", studentName), 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// Only a non-null result Intent reloads the list from page 1; closing LearningAdd
			// without setting a result leaves the list as it is.
			if (data != null) {
				page = 1;
				getData();
			}
			break;
		}
	}

	// 表面数据
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("userId", Data.uid);
		map.put("studentId", stuId);
		http.getData("findStudentRecordList",
				"/asch/studyRecord/findStudentRecordList.json", map,
				1, MyDialog.createLoadingDialog(this),
				1);
	}

	private void getDelete(String studyRecordId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("studyRecordId", studyRecordId);
		http.getData("studentDelete",
				"/asch/studyRecord/teacher/delete.json", map,
				1, MyDialog.createLoadingDialog(this),
				2);
	}

}
