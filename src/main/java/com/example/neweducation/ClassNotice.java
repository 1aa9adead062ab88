/*
 * Lists class notices page by page, for teachers or parents. choice_type picks the source:
 * teachers get a history request that can show only their own notices or all of them, and can
 * publish and delete. Parents get their own list, with the publish and filter buttons hidden.
 * getShow routes every reload to the right request, and page decides whether a reply replaces the
 * list or extends it. A successful delete or a result from the publish page resets the list to
 * page 1.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.ClasssNoticeAdapter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//首页班级通知
public class ClassNotice extends BaseActivity{
	DragListView cainilv;
	ClasssNoticeAdapter cna;
	int page=1;
	LinearLayout release;
	@Override
	protected void setView() {
		setContentViewBase(R.layout.classnotice);
		release=(LinearLayout) findViewByIdBase(R.id.release);
		//发布点击监听
		findViewByIdBase(R.id.release).setOnClickListener(this);
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		cainilv.setPullLoadEnable(true);
		//拉动刷新 加载更多
		cainilv.setDragListViewListener(new DragListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull-down restarts at page 1 and pull-up asks for the next page; onLoad is
				// called right after the request is sent, not when its reply arrives.
				page=1;
				getShow();
				cainilv.onLoad();
			}
			
			@Override
			public void onLoadMore() {
				page++;
				getShow();
				cainilv.onLoad();
			}
		}, "ClassNotice");
	}

	@Override
	protected void init() {
		setTitle(getString(R.string.CN_title));
		title_bar.setRightText(getString(R.string.CN_all));
		title_bar.setRightLayoutClickListener(this);
		//适配器
		cna = new ClasssNoticeAdapter(this, new ArrayList<Map<String,Object>>(),choice_type);
		//添加适配器
		cainilv.setAdapter(cna);
		if (choice_type == Data.CHOICE_TYPE_TEACHER) {
            //教师端显示发布
			release.setVisibility(View.VISIBLE);
			//加载数据
			getData();
		}else {
            //家长端隐藏发布
			release.setVisibility(View.GONE);
			title_bar.setRightLayoutVisibility(View.GONE);
			getstuData();
		}
		// Long-pressing a notice asks for confirmation; confirming closes the dialog and sends the
		// delete for that notice id.
		cna.setOnLongClick(new ClasssNoticeAdapter.OnLongClick() {
			
			@Override
			public void onLongClick(final String id) {
				MyDialog.createChoiceDialog(ClassNotice.this, getString(R.string.CN_delete), null, null,null, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MyDialog.closeDialog();
						getDeleteData(id);
					}
				});
			}
		});
	}
	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		Map<String, Object> dataMap = (Map<String, Object>) contMap.get("data");
		switch (no) {
		case 1:
			// Replies to list request 1 replace the list when page is 1 and are appended on later
			// pages.
			if (page ==1) {
				//刷新
				cna.assLie((List<Map<String, Object>>) dataMap.get("rows"));
			}else {
				//添加
				cna.addLie((List<Map<String, Object>>) dataMap.get("rows"));
			}
			break;
		case 2:
			// Request 2 is the delete; boolCode "0" marks success, after which the list reloads
			// from page 1 so the removed notice disappears.
			if (contMap.get("boolCode").equals("0")) {
				page=1;
				getShow();
			}else{
				MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
			}
			break;
		}
	}
	
	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.release://发布点击
			startActivityForResult(new Intent(this, ClassNoticeRelease.class).putExtra("menuAuthKey", menuAuthKey), 1);
			break;
		case R.id.right_layout:
			// The right-hand label is the filter state that getData reads: each tap switches it
			// between the two texts and reloads from page 1.
			if (title_bar.getRightTextString().equals(getString(R.string.CN_Own))) {
				title_bar.setRightText(getString(R.string.CN_all));
				page=1;
				getShow();
			}else{
				title_bar.setRightText(getString(R.string.CN_Own));
				page=1;
				getShow();
			}
			break;

		}
	}
	
	private void getData(){
		Map<String, String> map =new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("menuAuthKey", menuAuthKey);
		// showAll is "1" when the label shows the own-notices text and "0" otherwise; the label
		// starts with the all-notices text, so the first request sends "0" and one tap changes it
		// to "1".
		map.put("showAll", title_bar.getRightTextString().equals(getString(R.string.CN_Own))?"1":"0");
		map.put("page",page+"");//页数
		http.getData("teacher_history", "/asch/classNotice/teacher/history.json", map, 1, MyDialog.createLoadingDialog(this),1);
	}
	private void getstuData(){
		Map<String, String> map =new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("page",page+"");//页数
		http.getData("parent_list", "/asch/classNotice/parent/list.json", map, 1, MyDialog.createLoadingDialog(this),1);
	}
	private void getDeleteData(String id){
		Map<String, String> map =new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("classNoticeId", id);//班级通知id
		http.getData("parent_delete", "/asch/classNotice/delete.json", map, 1, MyDialog.createLoadingDialog(this),2);
	}
	
	private void getShow() {
		if (choice_type == Data.CHOICE_TYPE_TEACHER) {
			getData();
		} else {
			getstuData();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with data, such as from the publish page started with request code 1, reloads
		// page 1.
		if(data!=null){
				page=1;
				getShow();
		}
	}
	
}
