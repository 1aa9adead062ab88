/*
 * Shows a paged, pull-to-refresh list of leave requests and lets the user approve, reject, open or
 * confirm the return of each one. Paging state lives in page: refresh resets it to 1, load-more
 * increments it, and getData posts it to a parent or teacher list endpoint chosen by choice_type.
 * Each request carries a code that getDataCallback switches on: 1 fills the adapter, while 2
 * (approve/reject) and 3 (confirm return) reload page 1 on success. Child screens for adding or
 * viewing a leave hand their changes back through onActivityResult, which patches the adapter in
 * place instead of reloading.
 */
package com.example.neweducation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.LeaveManagAdapter;
import com.example.neweducation.data.Data;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveManag extends BaseActivity implements View.OnClickListener {
	DragListView cainilv;
	LeaveManagAdapter lma;
	List<Map<String, String>> list=new ArrayList<Map<String,String>>();
	/**
	 * 1-based page number sent to the server; getDataCallback replaces the list on page 1 and
	 * appends on any other page, so it must be reset before a fresh load.
	 */
	int page=1;
	/**
	 * md hosts the approve, reject and confirm-return dialogs; mydi only carries the popup click
	 * listener set in init.
	 */
	MyDialog md=new MyDialog();
	MyDialog mydi=new MyDialog();
	String userid,phone;

	@Override
	protected void setView() {
		setContentViewBase(R.layout.listview_not);
		cainilv= (DragListView) findViewByIdBase(R.id.cainilv);
		cainilv.setPullLoadEnable(true);
		cainilv.setDragListViewListener(new DragListViewListener() {
			
			@Override
			public void onRefresh() {
				// Reset before fetching so the response replaces the rows rather than appending to
				// them.
				page=1;
				getData();
				cainilv.onLoad();
			}
			
			@Override
			public void onLoadMore() {
				// Advanced before fetching, so the callback sees a page above 1 and appends.
				page++;
				getData();
				cainilv.onLoad();
				
			}
		}, "LeaveManag");
	}

	@Override
	protected void init() {
		lma=new LeaveManagAdapter(this, list,choice_type);
		cainilv.setAdapter(lma);
		lma.setOnclockButton(new LeaveManagAdapter.Clock() {
			
			@Override
			public void onClockYse(final String id) {
				// Approval needs a confirming tap; only then is state 1 sent with an empty reason.
				md.createChoiceDialog(LeaveManag.this, getString(R.string.leave_confirm_agree),null, getString(R.string.leave_agree), null, new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						md.closeDialog();
						getChkData(id, "1", "");
					}
				});
				
			}
			
			@Override
			public void onClockNo(String id) {
				showDi(id);
				
			}

			@Override
			public void onContact(String id,int position) {
				Intent intent=new Intent(LeaveManag.this, LeaveManagDetails.class);
				intent.putExtra("id", id);
				intent.putExtra("choice_type", choice_type);
				intent.putExtra("index", position);
				// Request code 2: the details screen returns the row index plus either edited data
				// or nothing, which onActivityResult turns into a modify or a remove.
				startActivityForResult(intent, 2);
			}

			@Override
			public void onConfirmComeback(final String id) {
				md.createChoiceDialog(LeaveManag.this, getString(R.string.leave_ys), null, null, null,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								md.closeDialog();
								getConfirmComeback(id);
							}
						});
			}
		});
		mydi.setOnPopupItemClickListener(new MyDialog.AdapterInterface() {
			
			@Override
			public void Click(Map<String, String> map, int no) {
				// Only the popup entry whose id is "1" opens a chat, passing userid as userId.
				if (map.get("id").equals("1")) {
					Intent inte=new Intent(LeaveManag.this, ChatActivity.class);
					Bundle bundle=new Bundle();	
					bundle.putString("userId", userid);
					inte.putExtras(bundle);
					startActivity(inte);
				}
				
			}
		});
		title_bar.setRightLayoutClickListener(this);
		// Parents get a text action in the title bar, other roles an add icon; both are handled by
		// onClickBase.
		if (choice_type==Data.CHOICE_TYPE_PARENT) {
			title_bar.setRightText(getString(R.string.leave_i_want));
		}else {
			title_bar.setRightImageResource(R.mipmap.picadd);
		}
		getData();
		
		
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		switch (no) {
		case 1:
			List<Map<String, String>> leaveList= (List<Map<String, String>>) ((Map<String, Object>)contMap.get("data")).get("rows");
			// Example: a refresh sets page=1, so assLie swaps the whole list; a second load-more
			// with page=3 makes addLie append those rows.
			if (page==1) {
				lma.assLie(leaveList);
			}else {
				lma.addLie(leaveList);
			}
			break;
		case 2:
		case 3:
			// boolCode "0" marks success; the list is then refetched from page 1 so the changed
			// row shows its new state, otherwise the server's errorMsg is toasted.
			if (contMap.get("boolCode").equals("0")) {
				page=1;
				getData();
			}else {
				MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), LeaveManag.this);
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
			Intent intent=new Intent(LeaveManag.this, LeaveAdd.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("choice_type", choice_type);
						
			intent.putExtra("menuAuthKey", menuAuthKey);
			// Request code 1: a new leave comes back in orderinfo and is inserted at the top of
			// the list.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}
	private void getData(){
		Map<String, String> map=new HashMap<String, String>();
		map.put("userId", Data.uid);
		map.put("page", page+"");
		
		
		if (choice_type==Data.CHOICE_TYPE_PARENT) {
			// The trailing 1 is the code getDataCallback receives for list results.
			http.getData("leave", "/asch/studentLeave/parent/listHistory2.json", map, 1, MyDialog.createLoadingDialog(this), 1);
		}else {
			http.getData("leave", "/asch/studentLeave/teacher/listHistory2.json", map, 1, MyDialog.createLoadingDialog(this), 1);
		}
		
	}
	private void getChkData(String id,String st,String rea){
		Map<String, String> map=new HashMap<String, String>();
		map.put("id", id);
		// State "1" approves with the reason left empty, "2" rejects with the typed reason; the
		// reply arrives as code 2.
		map.put("state", st);
		map.put("chkReason", rea);
		http.getData("chk", "/asch/studentLeave/chk.json", map, 1, MyDialog.createLoadingDialog(this), 2);
		
	}
	private void getConfirmComeback(String id){
		Map<String, String> map=new HashMap<String, String>();
		map.put("id", id);
		http.getData("confirmComeback", "/asch/studentLeave/student/confirmComeback.json", map, 1, MyDialog.createLoadingDialog(this), 3);
		
	}
	private void showDi(final String id){
		View view=LayoutInflater.from(this).inflate(R.layout.edshowdi, null);
		final EditText reason=(EditText) view.findViewById(R.id.reason);

		view.findViewById(R.id.hei).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				md.closeDialog();
			}
		});
		view.findViewById(R.id.nobtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				md.closeDialog();
			}
		});
		view.findViewById(R.id.yesbtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes and the rejection is sent only when MyData.isNull accepts the
				// reason field; otherwise the dialog stays open.
				if (MyData.isNull(LeaveManag.this, new EditText[]{reason})) {
					md.closeDialog();	
					getChkData(id, "2", reason.getText().toString());
				}
			}
		});
		
		
		md.showCustom(this, view);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			 Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; the presence of extras alone decides what changes.
		if (data!=null) {
			 Bundle bundle=data.getExtras();
			 if (bundle!=null) {
				 SeriaMap serializableMap= (SeriaMap) data.getExtras().get("orderinfo");
				 switch (requestCode) {
				case 1:
					lma.addMap(serializableMap.getMap(), 0);
					break;
                 case 2:
                	 // A null orderinfo from the details screen means the leave was deleted, so
                	 // the row at index is removed; otherwise that row is replaced with the edited
                	 // data.
                	 if (serializableMap!=null) {
                		 lma.modifyMap(serializableMap.getMap(), bundle.getInt("index"));
					}else {
						lma.revem(bundle.getInt("index"));
					}
                	 break;
				default:
					break;
				}
	
			}
					
		}
	}


}
