/*
 * Base screen for the app's activities, which hosts a subclass layout under a shared title bar.
 * onCreate inflates base_main, reads the intent extras, then calls setView, init and initHttp in
 * that order, and registers the screen with Data until onDestroy. Each reply on the shared
 * HttpDream goes to getDataCallback when its statusCode is "0", and otherwise to
 * getDataCallbackNot after a toast. requestRuntimePermissions keeps a request tag so that granted
 * or denied later gets the same number. While the screen is resumed, a connection listener watches
 * for a login from another device and offers to log out or log in again.
 */
package com.example.neweducation;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.config.EMOperationUtil;
import com.example.neweducation.data.Data;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.TitleBar;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {

	LinearLayout container;
	MyConnectionListener mycon;
	View mainView;
	TitleBar title_bar;
	LinearLayout main_back;// 最外的背景
	LinearLayout notim;// 内容为空是显示
	String menuAuthKey;
	String titleString;
	String menuKey;
	/**
	 * Built when the activity object is constructed, so it uses whatever Data.url holds at that
	 * moment.
	 */
	HttpDream http = new HttpDream(Data.url, this);
	int choice_type;
	/**
	 * Starts empty and is replaced only when the "viewData" extra carries a SeriaMap.
	 */
	List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
	/**
	 * Tag from the last requestRuntimePermissions call, handed back to granted or denied once the
	 * user answers.
	 */
	int no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_main);
		title_bar = findViewById(R.id.title_bar);
		container = findViewById(R.id.container);
		main_back = findViewById(R.id.main_back);
		notim = findViewById(R.id.notim);

		// Translucent status and navigation bars need KITKAT (API 19) or later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		title_bar.setLeftLayoutClickListener(this);
		title_bar.setTitleColor(getResources().getColor(R.color.typeface_deep_ash));
		title_bar.setRightTextColor(getResources().getColor(R.color.typeface_deep_ash));

		menuAuthKey = getIntent().getStringExtra("menuAuthKey");
		titleString = getIntent().getStringExtra("title");
		menuKey = getIntent().getStringExtra("menuKey");
		choice_type = getIntent().getIntExtra("choice_type", 0);
		SeriaMap conMap = (SeriaMap) getIntent().getSerializableExtra("viewData");
		if (conMap != null) {
			children = conMap.getListMapobj();
		}
		if (titleString != null) {
			setTitle(titleString);
		}
		// setView runs first so that subclass views exist before init uses them, and the HTTP
		// callback is attached after both have run.
		setView();
		init();
		initHttp();
		Data.addActivity(this);
	}
	public void setTransparentTop(){
		// "#00000000" has alpha 0, so the outer background and the title bar become fully
		// transparent.
		main_back.setBackgroundColor(Color.parseColor("#00000000"));
		title_bar.setBackgroundColor(Color.parseColor("#00000000"));

	}
	/**
	 * Hides both the bar and its bottom view, while setShowTitle only makes the bar visible again
	 * and leaves the bottom view hidden.
	 */
	public void setHideTitle(){
		title_bar.setVisibility(View.GONE);
		title_bar.setBottomViewVisibility(View.GONE);

	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setShowTitle(){
		title_bar.setVisibility(View.VISIBLE);

	}

	protected void setTitle(String title) {
		title_bar.setTitle(title);
	}

	protected void setContentViewBase(int Rid) {
		// The view is inflated without a parent, so it gets explicit MATCH_PARENT params to fill
		// the LinearLayout container. This must be called before findViewByIdBase, which reads
		// mainView.
		mainView = LayoutInflater.from(BaseActivity.this).inflate(Rid, null);
		LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(linear);
		container.addView(mainView);
	}

	/**
	 * Unchecked cast, so asking for the wrong view type fails with ClassCastException where the
	 * result is assigned.
	 */
	protected <T extends View> T findViewByIdBase(int Rid) {
		return (T) mainView.findViewById(Rid);
	}

	protected abstract void init();

	protected abstract void onClickBase(int id);

	protected abstract void setView();

	@Override
	public void onClick(View v) {
		// The title bar's left layout runs onBack when a subclass has set it and otherwise
		// finishes the screen. Every other clicked id goes to onClickBase.
		if (v.getId() == R.id.left_layout) {
			if (onBack != null) {
				onBack.onBack();
			} else {
				finish();
			}
		} else {
			onClickBase(v.getId());
		}
	}

	OnBack onBack;

	public interface OnBack {
		public void onBack();
	}

	protected void requestRuntimePermissions(String[] permissions,int no) {
		this.no=no;
		// Below M (API 23) permissions are granted at install, so granted runs at once. On M and
		// above only the permissions not yet held are requested, with request code 1, and granted
		// runs at once if none are missing.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionList = new ArrayList<>();
			for (String permission : permissions) {
				int sd= ContextCompat.checkSelfPermission(BaseActivity.this, permission);
				if (sd!= PackageManager.PERMISSION_GRANTED) {
					permissionList.add(permission);
				}
			}
			if (!permissionList.isEmpty()) {
				ActivityCompat.requestPermissions(BaseActivity.this, permissionList.toArray(new String[permissionList.size()]), 1);
			}else{
				granted(no);
			}
		}else{
			granted(no);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0) {
			List<String> deniedList = new ArrayList<>();
			for (int i = 0; i < grantResults.length; i++) {
				int grantResult = grantResults[i];
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					String permission = permissions[i];
					deniedList.add(permission);
				}
			}
			if (deniedList.isEmpty()) {
				granted(no);
			} else {
				MyDialog.showTextToast(getString(R.string.currency_permissions), BaseActivity.this);
				denied(deniedList,no);
			}
		}
	}
	/**
	 * Empty hooks for subclasses to override.
	 */
	public void granted(int no) {
	}

	public void denied(List<String> deniedList,int no) {
	}
	private void initHttp(){
		http.setOnTheReturnValue(new HttpDream.Cont() {
			@Override
			public void content(Object content, int no) {
				if (content != null) {
					Map<String, Object> contMap = (Map<String, Object>) content;
					// The status is compared with the string "0", so a reply whose statusCode is
					// the number 0 takes the error branch.
					if (contMap.get("statusCode").equals("0")) {
						getDataCallback(contMap, no);
					} else {
						MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), BaseActivity.this);
						getDataCallbackNot(no);
					}
				} else {
					// A null reply shows the failure toast and calls neither data hook.
					MyDialog.showTextToast(getString(R.string.currency_getData_fail), BaseActivity.this);
				}
			}
		});
	}

	public void getDataCallback(Map<String, Object> contMap, int no) {
	}

	public void getDataCallbackNot(int no) {
	}

	protected void setNullShow(int viewType) {
		notim.setVisibility(viewType);
	}


	@Override
	protected void onDestroy() {
		// Drops the inflated view and removes the screen from Data before the framework teardown.
		mainView = null;
		Data.removeActivity(this);
		super.onDestroy();
	}
	private void userLogin_another() {
		// Closes any open dialog before showing the two-choice dialog.
		MyDialog.closeDialog();
		MyDialog.createChoiceDialog(BaseActivity.this, getString(R.string.lg_other),getString(R.string.lg_cancel),getString(R.string.lg_again),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialog.closeDialog();
				// The first listener deletes the stored user, logs out of EMClient if it is
				// connected, opens Login and calls Data.exitActi.
				new ChitChatSQL(BaseActivity.this).userDelete();
				if (EMClient.getInstance().isConnected()) {
					EMClient.getInstance().logout(true);
				}
				startActivity(new Intent(BaseActivity.this, Login.class));
				Data.exitActi();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second listener posts an empty deviceToken for Data.uid with request tag 11,
				// then calls EMOperationUtil.loggedIn.
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("userId", Data.uid);
				map2.put("deviceToken", "");
				http.addHead(1, "user-agent", "android");
				http.setIp(Data.url);
				http.getData(null, null, "/asch/user/deviceToken.json", map2, 1, null, 11);
				new EMOperationUtil(BaseActivity.this).loggedIn();
				MyDialog.closeDialog();

			}
		});
		MyDialog.isRtu();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The connection listener is registered in onResume and removed in onPause.
		mycon = new MyConnectionListener();
		// A new listener is made on each resume, and onPause removes that same instance.
		EMClient.getInstance().addConnectionListener(mycon);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMClient.getInstance().removeConnectionListener(mycon);
	}
	/**
	 * onDisconnected switches to the UI thread because its login branch shows a dialog.
	 * USER_REMOVED and any other error code cause nothing.
	 */
	class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
		}
		@Override
		public void onDisconnected(final int error) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (error == EMError.USER_REMOVED) {
						// 账户已被移除，不做处理
					} else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
						// 账户在其他地方登录
						userLogin_another();
					}
				}
			});
		}
	}
}
