/*
 * Creates a chat group from a typed name and the contacts picked in an embedded
 * SelectContactsFragment. Tapping the title bar's completion text checks the input, then getData
 * posts the group to the server. getDataCallback either shows a success toast and closes the
 * screen or shows the server's errorMsg.
 */
package com.example.neweducation;

import android.view.WindowManager;
import android.widget.EditText;

import com.example.neweducation.data.Data;
import com.example.neweducation.fragment.SelectContactsFragment;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建群聊
 * 
 *
 */
public class ChatGroupAdd extends BaseActivity {
	EditText group_name;
	SelectContactsFragment selectContactsFragment;
	@Override
	protected void setView() {
		setContentViewBase(R.layout.chat_group_add);
		group_name = (EditText) findViewById(R.id.group_name);
	}

	@Override
	protected void init() {
		// Keeps the keyboard hidden when the screen opens, and resizes the layout when it does
		// open rather than letting it cover the content.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setTitle(getString(R.string.chat_group_crade));
		title_bar.setRightText(getString(R.string.universal_complete));
		title_bar.setRightLayoutClickListener(this);
		
		// onClickBase reads the selection from this fragment, so it is placed into chat_group_cont
		// here, before the completion button can be pressed.
		selectContactsFragment = new SelectContactsFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.chat_group_cont, selectContactsFragment).commit();
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.right_layout://完成
			// The request is sent only when MyData.isNull returns true for group_name and
			// getSelectIds returns a non-empty string; an empty selection does nothing and shows
			// no message.
			if(MyData.isNull(this, new EditText[]{group_name})){
				String ids = selectContactsFragment.getSelectIds();
				if(ids.length() > 0){
					getData(ids);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		// A boolCode of "0" counts as success; any other value keeps the screen open with the
		// server's message.
		if(contMap.get("boolCode").equals("0")){
			MyDialog.showTextToast(getString(R.string.chat_group_add_prompt), this);
			finish();
		} else {
			MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
		}
	}


	private void getData(String ids){
		Map<String, String> map = new HashMap<String, String>();
		// The group is created on behalf of the logged-in Data.uid, with member ids sent exactly
		// as the fragment returns them.
		map.put("createUserId", Data.uid);
		map.put("groupName", group_name.getText().toString());
		map.put("membersUserIds", ids);
		http.getData("addSelfBuildGroup", "/asch/chatGroup/addSelfBuildGroup.json", map, 1, MyDialog.createLoadingDialog(this), 1);
	}

}
