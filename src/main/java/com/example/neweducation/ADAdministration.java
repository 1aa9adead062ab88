/*
 * Asks the server for the user's statistics level under menuAuthKey, then opens the matching
 * statistics screen, or closes with a toast when the level is "0".
 */
package com.example.neweducation;

import android.content.Intent;

import com.sy.mobile.control.MyDialog;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.Map;

/**
 * 三大管理层
 */
public class ADAdministration extends BaseActivity {

	@Override
	protected void setView() {

	}

	@Override
	protected void init() {
		http.setCancelReturn(new HttpDream.Cancel() {
			@Override
			public void cancelReturn(int no) {
				// Cancelling request 1, the level lookup, leaves nothing to show, so the screen
				// closes.
				if (no == 1)
					finish();
			}
		});

		getData();
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		Map<String, Object> dataMap = (Map<String, Object>) contMap.get("data");
		String statisticLevel = (String) dataMap.get("statisticLevel");
		jump(statisticLevel);
	}

	@Override
	protected void onClickBase(int id) {

	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("menuAuthKey", menuAuthKey);
		http.getData("findLevelByAuth",
				"/asch/dormitory/teacher/findLevelByAuth.json", map, 1,
				MyDialog.createLoadingDialog(this), 1);
	}

	private void jump(String statisticLevel) {
		if(MyData.equals(statisticLevel , "0")){
			MyDialog.showTextToast(getString(R.string.AD_not), this);
			this.finish();
		}else {
			Intent intent = new Intent();
			// Level "1" opens the school-wide view; any other level opens the class or grade view
			// with the level as an int type.
			if (MyData.equals(statisticLevel, "1")) {
				intent.setClass(this, ADSchool.class);
			}  else {
				intent.setClass(this, AdClassOrGrade.class);
				intent.putExtra("type", MyData.mToInt(statisticLevel));
			}
			// Forwards this screen's extras; finishing afterwards keeps this screen off the back
			// stack.
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
			finish();
		}
	}
}
