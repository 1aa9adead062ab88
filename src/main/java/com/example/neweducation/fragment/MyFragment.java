/*
 * Shows the signed-in user's profile page and routes its buttons to other screens. initData builds
 * a local database helper and reads the stored user map, which showView then puts into the name,
 * account and avatar views. Account switching and the personal centre open with request codes 1
 * and 2, and onActivityResult handles what they return. outLogin performs every sign-out: it
 * leaves the chat server, blanks the device token on the server, deletes the stored user and opens
 * Login, optionally with another account's data.
 */
package com.example.neweducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.neweducation.About;
import com.example.neweducation.AccountSwitch;
import com.example.neweducation.Login;
import com.example.neweducation.ModifyPassword;
import com.example.neweducation.PersonalCenter;
import com.example.neweducation.R;
import com.example.neweducation.WebViewStatistics;
import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.config.ViewJumpUtil;
import com.example.neweducation.data.Data;
import com.example.neweducation.data.Jurisdiction;
import com.example.neweducation.entity.PageDisplay;
import com.hyphenate.chat.EMClient;
import com.lin.mobile.entity.SeriaMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.NewCircleImageView;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFragment extends BaseFragment implements View.OnClickListener{
	
	TextView name,account;
	NewCircleImageView head;
	ViewJumpUtil viewJumpUtil;
	Map<String,PageDisplay> iocMap;
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	ChitChatSQL sql;
	Map<String,String> userMap;
	Jurisdiction jurisd;
	
	@Override
	protected void initView(View view) {
		view.findViewById(R.id.out_login).setOnClickListener(this);
		view.findViewById(R.id.personal).setOnClickListener(this);
		name = (TextView) view.findViewById(R.id.name);
		account = (TextView) view.findViewById(R.id.account);
		head = (NewCircleImageView) view.findViewById(R.id.head);
		view.findViewById(R.id.about).setOnClickListener(this);
		view.findViewById(R.id.problem).setOnClickListener(this);
		view.findViewById(R.id.modify).setOnClickListener(this);
		view.findViewById(R.id.account_switch).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.my_fragment;
	}
	
	private boolean mHasLoadedOnce = false;
	
	/**
	 * Must run after initData, since showView reads userMap, which is only set by init and would
	 * be null otherwise.
	 */
	@Override public void fetchData(){
		showView();
	}

	@Override
	protected void initData() {
		init();
	}

	private void init() {
		sql = new ChitChatSQL(getActivity());
		userMap = sql.userInformation();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and whether data came back choose the branch; the result code is
		// not read.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// A plain "data" extra means the switch screen asked for an ordinary sign-out,
				// with no account to hand on.
				if (data.getStringExtra("data")!=null) {
					outLogin(null);
				}else {
					SeriaMap ser = (SeriaMap) data.getSerializableExtra("returnData");
					Map<String,String> map = ser.getMap();
					// The chosen account's id, passed through Data.removeKIN, is compared with the
					// current login name, so switching to the account already in use gives a toast
					// instead of a sign-out.
					if (Data.removeKIN(map.get("id")).equals(userMap.get("loginName"))) {
						MyDialog.showTextToast(getString(R.string.personal_not), getActivity());
					}else {
						outLogin(map);
					}
				}
				
			}
			break;
		case 2:
			if (data != null) {
				// The personal centre returns a relative image path, which is prefixed with the
				// server base URL.
				ImageLoader.getInstance().displayImage(Data.url+data.getStringExtra("data"),
						head);
	        }
			break;
		}
	}

	private void showView() {
		// An empty map, meaning no stored user, leaves the views untouched.
		if (userMap.size()>0) {
			name.setText(userMap.get("displayName"));
			account.setText(getString(R.string.personal_loginName)+userMap.get("loginName"));
			// A non-empty headerImageUrl loads the remote image; otherwise the avatar is a
			// built-in picture chosen by the numeric userType.
			if (userMap.get("headerImageUrl")!=null&&userMap.get("headerImageUrl").length()>0) {
				ImageLoader.getInstance().displayImage(Data.url+userMap.get("headerImageUrl"),
						head);
			}else {
				head.setImageResource(Data.getUserTypeHead(MyData.mToInt(userMap.get("userType"))));
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about:
			startActivity(new Intent(getActivity(),About.class));
			break;
		case R.id.out_login:
			outLogin(null);
			break;
		case R.id.personal:
			startActivityForResult(new Intent(getActivity(), PersonalCenter.class),2);
			break;
		case R.id.account_switch:
			startActivityForResult(new Intent(getActivity(), AccountSwitch.class),1);
			break;
		case R.id.problem:
			startActivity(new Intent(getActivity(), WebViewStatistics.class).putExtra("url", Data.url+Data.FAQ).putExtra("title",getString(R.string.personal_faq)));
			break;
		case R.id.modify:
			startActivity(new Intent(getActivity(),ModifyPassword.class));
			break;
		}
	}

	/**
	 * LoginData is the account to switch to, or null for a plain sign-out; when present it reaches
	 * Login wrapped in a SeriaMap under the key "orderinfo".
	 */
	private void outLogin(Map<String, String> LoginData) {
		if (EMClient.getInstance().isConnected()) {
			EMClient.getInstance().logout(true);
		}
		Map<String,String> map = new HashMap<String, String>();
		// Sends an empty device token for the current user id to the server.
		map.put("userId",Data.uid);
		map.put("deviceToken","");
		http.getData(null, null, "/asch/user/deviceToken.json", map, 1,null,1);
		sql.userDelete();
		if (LoginData!=null) {
			SeriaMap seria =new SeriaMap();
			seria.setMap(LoginData);
	        Bundle bundle =new Bundle();
	        bundle.putSerializable("orderinfo", seria);
			startActivity(new Intent(getActivity(),Login.class).putExtras(bundle));
		}else {
			startActivity(new Intent(getActivity(), Login.class));
		}
		// Finishing the host activity stops Back from returning to the signed-out screen.
		getActivity().finish();
	}
}
