/*
 * Splash screen that waits a few seconds and then sends the user to MainActivity or Login, first
 * logging in again in the background with any stored credentials. onResume starts a once-a-second
 * Timer and, when the local database holds a user, posts a login request. The response callback
 * does one of three things: it stores the refreshed user, clears the user and jumps to Login, or
 * opens a retry dialog. The timer thread and the request callback share isLogin and index. The
 * timer hands off to the Handler only once index has passed 2 and isLogin is true, so a pending
 * login keeps the splash open.
 */
package com.example.neweducation;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OpenPage extends BaseActivity {
	ChitChatSQL sql = new ChitChatSQL(this);
	/**
	 * Counts the timer's ticks and is never reset, so after a pause and resume the splash can
	 * leave on the first tick.
	 */
	int index;
	Timer timer;
	Map<String, String> conMap;
	HttpDream http = new HttpDream(Data.url, this);
	/**
	 * Starts true so that, with no stored user, the screen leaves after the delay; it is false
	 * while a login request is outstanding or after it was rejected.
	 */
	boolean isLogin = true;
	@Override
	protected void setView() {
		//初始化
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentViewBase(R.layout.open_page);
		
	}

	@Override
	protected void init() {
		setHideTitle();
		http.setOnTheReturnValue(new HttpDream.Cont() {
			@Override
			public void content(Object content, int no) {
				if(content != null){
					@SuppressWarnings("unchecked")
					Map<String, Object> contMap = (Map<String, Object>) content;
					// An empty response map is handled like a network failure and offers the retry
					// dialog.
					if(contMap.size() == 0){
						showDi();
					} else {
						if (contMap.get("statusCode").equals("-1")) {
							MyDialog.showTextToast(MyData.mToString(contMap
									.get("errorMsg")), OpenPage.this);
							// The stored credentials were rejected, so they are deleted and
							// isLogin is cleared; the timer then cannot hand off again before this
							// screen finishes.
							sql.userDelete();
							isLogin = false;
							startActivity(new Intent(OpenPage.this, Login.class));
							finish();
						} else if(contMap.get("statusCode").equals("0")){
							loginOperation(contMap);
						} else {
							showDi();
						}
					} } else {
						showDi();
					}
			}
		});
	}
	@Override
	protected void onClickBase(int id) {
		
	}
	private void starTime(){
		
		conMap = sql.userInformation();
		if(conMap.size() > 0){
			isLogin = false;
			getData();
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// The first tick comes after 1 s, then one every 1 s. With index starting at 0 and isLogin
		// true, ticks raise it to 1, 2 and 3, and the fourth tick, about 4 s in, sends the
		// message.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(index > 2 && isLogin){
					handler.sendEmptyMessage(0);
				} else {
					index ++;
				}
			}
		}, 1000, 1000);
	}
	/**
	 * Bound to the thread that created the activity, so the timer's background thread switches
	 * screens through here. It picks the target by re-reading the database, which loginOperation
	 * may have just filled.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			if(sql.userInformation().size() > 0){
				startActivity(new Intent(OpenPage.this, MainActivity.class));
			} else {
				startActivity(new Intent(OpenPage.this, Login.class));
			} 
			finish();
			return false;
		}
	});
	private void getData(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginName", conMap.get("loginName"));
		// The login request reuses the password kept in the passwordh column instead of asking the
		// user for it.
		map.put("password", conMap.get("passwordh"));
		map.put("deviceToken", "");
		http.addHead(1, "user-agent", "android");
		http.getData(null,null, "/asch/user/loginAuth.json", map, 1, null, 1);
	}
	private void showDi(){
		MyDialog.createChoiceDialog(OpenPage.this,
				getString(R.string.lg_net_anomaly), getString(R.string.lg_out),
				getString(R.string.lg_retry), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyDialog.closeDialog();
						startActivity(new Intent(OpenPage.this, Login.class));
						finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyDialog.closeDialog();
						getData();
					}
				});
		MyDialog.isRtu();
	}
	private void loginOperation(Map<String, Object> contMap){
		isLogin = true;
		@SuppressWarnings("unchecked")
		Map<String, Object> cont2Map = (Map<String, Object>) contMap.get("data");
		sql.userInsert(cont2Map, conMap.get("passwordh"));
		// Login record label, e.g. loginName t01 and userName Li give "t01(Li)".
		String ss = conMap.get("loginName") +"("+ cont2Map.get("userName") + ")";
		sql.loginInsert(ss, conMap.get("passwordh"));
		Data.uid = MyData.mToString(cont2Map.get("id"));
	}
	@Override
	public void onResume() {
		super.onResume();
		if(timer == null){
			starTime();
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
