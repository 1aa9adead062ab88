/*
 * Logs into the chat service through EMOperationUtil and, once login succeeds, fetches the user's
 * groups and lists them as rows that open ChatActivity. If login fails, a "not logged in" panel
 * appears, and its retry button starts the login again. An EaseGroupListener registered with
 * EMClient refreshes the list when the user is removed, a group is dissolved or an invitation is
 * auto-accepted. onDestroy unregisters that listener.
 */
package com.example.neweducation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.neweducation.config.EMOperationUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.ui.EaseGroupListener;
import com.sy.mobile.control.MyDialog;

import java.util.List;

/**
 * 群聊天主页面，群聊列表
 */
public class GroupList extends BaseActivity implements EMOperationUtil.GetGroupList,EMOperationUtil.EmLoginRe{

	EMOperationUtil emOperationUtil;
	LinearLayout gr_lin;
	LinearLayout notlog;
	/**
	 * At most one listener is registered per activity; the null check in init prevents a second
	 * registration.
	 */
	protected GroupListener groupListener;

	@Override
	protected void setView() {
		this.setContentViewBase(R.layout.group_list);
		gr_lin=(LinearLayout)this.findViewByIdBase(R.id.gr_lin);
		notlog=(LinearLayout)this.findViewByIdBase(R.id.notlog);
		this.findViewByIdBase(R.id.ret).setOnClickListener(this);
	}

	@Override
	protected void init() {
		emOperationUtil=new EMOperationUtil(this);
		emOperationUtil.setGetGroupList(this);
		emOperationUtil.setEmLoginRe(this);
		// The login outcome comes back through onSuccess or onError, so the group list is
		// requested only after a successful login.
		emOperationUtil.loggedIn();
		title_bar.setRightText(this.getString(R.string.chat_group_crade));
		title_bar.setRightLayoutClickListener(this);
		// The create-group button is shown only when menuAuthKey is non-empty.
		if(this.menuAuthKey!=null&&this.menuAuthKey.length()>0){
			title_bar.setRightLayoutVisibility(View.VISIBLE);
		}else{
			title_bar.setRightLayoutVisibility(View.GONE);
		}
		if(groupListener ==null){
			groupListener =new GroupListener();
			EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
		}
	}
	
	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.right_layout:
			this.startActivity(new Intent(this,ChatGroupAdd.class));
			break;

		case R.id.ret:
			emOperationUtil.loggedIn();
			break;
		default:
			break;
		}
	}

	@Override
	public void getGroupListRe(List<EMGroup> grouplist) {
		AddItem(grouplist);
	}
	
	private void AddItem(List<EMGroup> group){
		// The list is rebuilt from scratch each time, so repeated refreshes don't duplicate rows.
		this.gr_lin.removeAllViews();
		for (int i = 0; i < group.size(); i++) {
			final EMGroup emGroup=group.get(i);
			View addview =LayoutInflater.from(this).inflate(R.layout.group_item, null);
			TextView tv_name=(TextView) addview.findViewById(R.id.name); 
			String groupName=emGroup.getGroupName();
			tv_name.setText(groupName);
			addview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent inte = new Intent(GroupList.this,ChatActivity.class);
					Bundle bundle = new Bundle();
					// The group id goes under "userId" with chatType 2, the same key GroupDetails
					// reads.
					bundle.putString("userId", emGroup.getGroupId());
					bundle.putInt("chatType", 2);
					inte.putExtras(bundle);
					GroupList.this.startActivity(inte);
				}
			});
			gr_lin.addView(addview);
		}
	}

	@Override
	public void onSuccess() {
		emOperationUtil.getGroupList();
		// A successful login hides the "not logged in" panel that onError shows.
		notlog.setVisibility(View.GONE);
	}

	@Override
	public void onError() {
		notlog.setVisibility(View.VISIBLE);
		MyDialog.showTextToast(this.getString(R.string.group_fail), this);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering stops the SDK from calling back into this activity after it is destroyed.
		if(groupListener!=null){
			EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
		}
		super.onDestroy();
	}
	
	class GroupListener extends EaseGroupListener {

		@Override
		public void onUserRemoved(String groupId, final String groupName) {
			// The work is moved to the UI thread because it shows a toast and rebuilds views.
			GroupList.this.runOnUiThread(new Runnable() {
				public void run() {
					MyDialog.showTextToast(String.format(GroupList.this.getString(R.string.chat_group_byOut_prompt),groupName), GroupList.this);
					emOperationUtil.getGroupList();
				}
			});
		}
		
		@Override
		public void onGroupDestroyed(String groupId, final String groupName) {
			GroupList.this.runOnUiThread(new Runnable() {
				public void run() {
					MyDialog.showTextToast(String.format(GroupList.this.getString(R.string.chat_group_byDissolution_prompt),groupName), GroupList.this);
					emOperationUtil.getGroupList();
				}
			});
		}
		@Override
		public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
			GroupList.this.runOnUiThread(new Runnable() {
				public void run() {
					emOperationUtil.getGroupList();
				}
			});
		}
	}
}
