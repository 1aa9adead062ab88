/*
 * Runs one chat group's settings screen: it shows the owner, up to three members and the group
 * name, keeps a per-user do-not-disturb switch, and sends member, rename, leave and dissolve
 * requests to the server. setView reads the group id from the "userId" extra and binds the views.
 * init then builds an EaseGroupFunction for that id; its GetGroupInfo callback redraws the header
 * and member strip, and its kicking callback posts a member removal. Child screens return through
 * onActivityResult under request codes 1 to 3. Each server request passes a number as its last
 * argument (1 dissolve, 2 members changed, 3 own removal, 4 rename), and getDataCallback switches
 * on those same numbers.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.config.EaseGroupFunction;
import com.example.neweducation.config.EaseUserUtil;
import com.example.neweducation.data.Data;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊天详情页面
 */
public class GroupDetails extends BaseActivity {

	RelativeLayout gag;
	RelativeLayout modifyName;
	EaseGroupFunction easeGroupFunction;
	TextView  name ;
	TextView  g_name ;
	ImageView  head ;
	LinearLayout conList;
	TextView  more ;
	/**
	 * Both helpers are built while the activity object is constructed, before setView runs, and
	 * each is given this activity.
	 */
	EaseUserUtil easeUserUtil =new EaseUserUtil(this);
	ChitChatSQL sql =new ChitChatSQL(this);
	ImageView switchs;
	/**
	 * Group id taken from the "userId" extra; it is sent as easemobGroupId in every request and is
	 * also the key for the do-not-disturb rows.
	 */
	String toChatUsername;
	Button outButton;

	@Override
	protected void setView() {
		this.setContentViewBase(R.layout.group_details);
		// The launching intent must carry extras with a "userId" string; the same extras bundle is
		// later forwarded unchanged to ContactListActivity.
		toChatUsername=getIntent().getExtras().getString("userId");
		name= (TextView) this.findViewByIdBase(R.id.name);
		g_name= (TextView) this.findViewByIdBase(R.id.g_name);
		head=(ImageView) this.findViewByIdBase(R.id.head);
		conList=(LinearLayout) this.findViewByIdBase(R.id.conList);
		gag= (RelativeLayout) this.findViewByIdBase(R.id.gag);
		modifyName= (RelativeLayout) this.findViewByIdBase(R.id.modifyName);
		more= (TextView) this.findViewByIdBase(R.id.more);
		outButton= (Button) this.findViewByIdBase(R.id.outButton);
		switchs=(ImageView) this.findViewByIdBase(R.id.switchs);
        this.findViewByIdBase(R.id.deleteChat).setOnClickListener(this);
        this.findViewByIdBase(R.id.switchs).setOnClickListener(this);
        this.findViewByIdBase(R.id.more).setOnClickListener(this);
        this.findViewByIdBase(R.id.group_main).setOnClickListener(this);
        this.findViewByIdBase(R.id.gag).setOnClickListener(this);
        this.findViewByIdBase(R.id.modifyName).setOnClickListener(this);
        this.findViewByIdBase(R.id.outButton).setOnClickListener(this);
	}

	@Override
	protected void init() {
		// The title shows "1" as a placeholder count until getGroupComplete rewrites it with the
		// real member count.
		this.setTitle(String.format(this.getString(R.string.chat_group_details),"1"));
		easeGroupFunction=new EaseGroupFunction(this,toChatUsername);
		easeGroupFunction.getGroupInfo();
		easeGroupFunction.fetchGroupMuteList();
		// The listener is attached after getGroupInfo and fetchGroupMuteList have been started;
		// getGroupComplete then reads the loaded group for the count, owner and member list.
		easeGroupFunction.setGetGroupInfo(new EaseGroupFunction.GetGroupInfo() {
			@Override
			public void getGroupExcuseComplete(Map<String, Long> excuseMap,int type) {}
			@Override
			public void getGroupComplete() {
				
				GroupDetails.this.setTitle(String.format(GroupDetails.this.getString(R.string.chat_group_details),easeGroupFunction.getGroup().getMemberCount()+""));
				showView(easeGroupFunction.getOwner(), easeGroupFunction.getGroup().getMembers());
			}
		});
		// When the helper reports a kicked member, the removal goes to the server through
		// deleteGroupMember, which picks request 2 or 3.
		easeGroupFunction.setGetGroupOperation(new EaseGroupFunction.GetGroupOperation() {
			@Override
			public void kicking(String deleteID) {
			    GroupDetails.this.deleteGroupMember(deleteID);
			}
		});
		showSwitch();
		// The name is read from the helper's group right after construction, so the helper must
		// already hold a group object at this point.
		g_name.setText(easeGroupFunction.getGroup().getGroupName());
		title_bar.setRightImageResource(R.mipmap.picadd);
		title_bar.setRightLayoutClickListener(this);
		
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		switch (no) {
		case 1:
			// A "boolCode" of "0" means success; for request 1 (dissolve) the screen closes, and
			// otherwise the server's errorMsg is toasted.
			if(contMap.get("boolCode").equals("0")){
				this.finish();
			}else{
				MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
			}
			break;
		case 2:
		// Requests 2 and 3 share their error handling; on success, 2 reloads the group so the
		// member strip redraws, and 3 closes the screen because the user has left.
		case 3:
			if(contMap.get("boolCode").equals("0")){
				if(no==2){
					easeGroupFunction.getGroupInfo();
				}else{
					this.finish();
				}
			}else{
				MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
			}
			break;
		case 4:
			// A failed rename reverts the name shown through getDataCallbackNot and then toasts
			// the error; a successful rename needs no further step because the new name is already
			// on screen.
			if(!contMap.get("boolCode").equals("0")){
				getDataCallbackNot(no);
				MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
			}
		default:
			break;
		}
	}

	@Override
	public void getDataCallbackNot(int no) {
		// A refused rename puts the group's confirmed name back.
		if(no==4){
			g_name.setText(easeGroupFunction.getGroup().getGroupName());
		}
	}
	
	@Override
	protected void onClickBase(int id) {
	   switch (id) {
		// The mute screen and the member list both use request code 1, so both results go through
		// the single branch that reads "ser" and "isd".
		case R.id.gag:
			this.startActivityForResult
			(new Intent(this,GroupExcuse.class).putExtra("toChatUsername", toChatUsername), 1);
			break;
		case R.id.right_layout:
			this.startActivityForResult
			(new Intent(this,SelectContact.class), 2);
			break;
		case R.id.more:
			Intent inte =new Intent(this,ContactListActivity.class);
			inte.putExtras(this.getIntent().getExtras());
			this.startActivityForResult
			(inte, 1);
			break;
		case R.id.group_main:
			// Tapping the owner row takes the same path as tapping a member row, with the owner id
			// passed in.
			easeGroupFunction.onClickListJudgment(easeGroupFunction.getOwner());
			break;
		case R.id.modifyName:
			this.startActivityForResult
			(new Intent(this,ModifiedGroup.class), 3);
			break;
		case R.id.switchs:
			switchNotDisturb();
			break;
		case R.id.deleteChat:
			easeGroupFunction.deleteChat();
			break;
		case R.id.outButton:
			outButtonClick();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as a child screen left with no result, is ignored.
		if(data!=null) {
			switch (requestCode) {
			case 1:
				SeriaMap ser =(SeriaMap) data.getSerializableExtra("ser");
				// The helper's mute map is replaced with the one returned by the child screen;
				// "isd" set to true also triggers a full group reload.
				easeGroupFunction.setExcuseMap(ser.getMapLong());
				if(data.getBooleanExtra("isd", false)){
					easeGroupFunction.getGroupInfo();
				}
				break;
			case 2:
				// The selected ids string is passed on unchanged as membersUserIds.
				addGroupMembers(data.getStringExtra("ids"));
				break;
			case 3:
				// The new name is shown before the server confirms the rename; a refusal puts the old one back.
				g_name.setText(data.getStringExtra("data"));
				getDataUpdate(data.getStringExtra("data"));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 删除群聊天网络请求
	 */
	private void getData(){
		// Dissolve request, number 1; on success getDataCallback closes the screen.
		Map<String, String> map =new HashMap<String,String>();
		map.put("userId", Data.uid);
		map.put("easemobGroupId", toChatUsername);
		this.http.getData
		("deleteChatGroup","/asch/chatGroup/deleteChatGroup.json",map,1
				, MyDialog.createLoadingDialog(this),1);
	}
	
	/**
	 * 修改群名称，网络请求
	 */
	private void getDataUpdate(String groupName){
		Map<String, String> map =new HashMap<String,String>();
		map.put("userId", Data.uid);
		map.put("easemobGroupId", toChatUsername);
		map.put("groupName", groupName);
		this.http.getData
		("updateChatGroupName","/asch/chatGroup/updateChatGroupName.json",map,1
				, MyDialog.createLoadingDialog(this),4);
	}
	
	/**
	 * 删除群组成员
	 * @param deleteId
	 */
	private void deleteGroupMember(String deleteId){
		Map<String, String> map =new HashMap<String,String>();
		map.put("userId", Data.uid);
		map.put("easemobGroupId", toChatUsername);
		map.put("memberUserId", deleteId);
		this.http.getData
		("deleteGroupMember","/asch/chatGroup/deleteGroupMember.json",map,1
				, MyDialog.createLoadingDialog(this),Data.uid.equals(deleteId)?3:2);
	}
	/**
	 * 添加群聊
	 * @param ids 添加人ID
	 */
	private void addGroupMembers(String ids){
		// Unlike the other requests, this map carries no userId.
		Map<String, String> map =new HashMap<String,String>();
		map.put("easemobGroupId", toChatUsername);
		map.put("membersUserIds",ids);
		this.http.getData
		("addGroupMembers","/asch/chatGroup/addGroupMembers.json",map,1
				, MyDialog.createLoadingDialog(this),2);
	}
	
	private void showView(String owner,List<String> memBers){

		easeUserUtil.getUser(owner, head, name);
		conList.removeAllViews();
		// Shows at most three members: 5 members give 3 rows and show "more"; 2 members give 2
		// rows and hide it.
		for (int i = 0; i < (memBers.size()<=3?memBers.size():3); i++) {
			View view =LayoutInflater.from(this).inflate(R.layout.group_item, null);
			TextView name= (TextView) view.findViewById(R.id.name);
			ImageView head= (ImageView) view.findViewById(R.id.head);
			easeUserUtil.getUser(memBers.get(i), head, name);
			// A final copy of the id lets the click listener capture it.
			final String tet =memBers.get(i); 
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					easeGroupFunction.onClickListJudgment(tet);
				}
			});
			conList.addView(view);
		}
		// Only the owner sees the mute and rename rows, and the owner's button reads dissolve
		// instead of leave.
		if(Data.uid.equals(owner)){
			gag.setVisibility(View.VISIBLE);
			modifyName.setVisibility(View.VISIBLE);
			outButton.setText(this.getString(R.string.chat_group_dissolution));
		}else{
			outButton.setText(this.getString(R.string.chat_group_out));
			gag.setVisibility(View.GONE);
			modifyName.setVisibility(View.GONE);
		}
		
		// This check runs after the owner branch, so for a group whose max user count isn't 1000
		// it hides rename and the exit button even for the owner.
		if(easeGroupFunction.getGroup().getMaxUserCount()!=1000){
			modifyName.setVisibility(View.GONE);
			outButton.setVisibility(View.GONE);
		}
		
		if(memBers.size()>3){
			more.setVisibility(View.VISIBLE);
		}else{
			more.setVisibility(View.GONE);
		}
	}

	/**
	 * 群聊天开关显示
	 */
	private void showSwitch(){
		// The switch shows as open when a do-not-disturb row exists for this group and user.
		if(sql.notDisturbInformation(toChatUsername, Data.uid).size()>0){
			switchs.setImageResource(R.mipmap.open);
		}else{
			switchs.setImageResource(R.mipmap.colse);
		}
	}
	
	/**
	 * 群聊天开关操作
	 */
	private void switchNotDisturb(){
		// Toggles by running the same lookup as showSwitch, then deleting or inserting the row,
		// and sets the icon to match the new state.
		if(sql.notDisturbInformation(toChatUsername, Data.uid).size()>0){
			sql.notDisturbDelete(toChatUsername, Data.uid);
			switchs.setImageResource(R.mipmap.colse);
		}else{
			sql.notDisturbInsert(toChatUsername, Data.uid);
			switchs.setImageResource(R.mipmap.open);
		}
	}
	
	private void outButtonClick(){
		// After confirmation, the owner dissolves the group (request 1), and anyone else removes
		// themselves (request 3).
		if(Data.uid.equals(easeGroupFunction.getOwner())){
			MyDialog.createChoiceDialog(this,this.getString(R.string.chat_group_dissolution_prompt),null,null,null,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getData();
				}
			});
		}else{
			MyDialog.createChoiceDialog(this,this.getString(R.string.chat_group_out_prompt),null,null,null,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteGroupMember(Data.uid);
				}
			});
		}
	}
}
