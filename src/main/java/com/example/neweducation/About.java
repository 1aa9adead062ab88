/*
 * Shows the installed version name and, on the oncl_wx tap, copies a fixed account string to the
 * clipboard and offers to open a separate messaging app by its package and launcher activity.
 */
package com.example.neweducation;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.sy.mobile.control.MyDialog;

public class About extends BaseActivity {
	
	TextView versionName;
	
	@Override
	protected void setView() {
		setContentViewBase(R.layout.about);
		versionName = (TextView) findViewByIdBase(R.id.versionName);
		
		findViewByIdBase(R.id.oncl_wx).setOnClickListener(this);
	}

	@Override
	protected void init() {
		
		// If the package lookup fails the error is only printed and the version text stays unset;
		// the title is set either way.
		try {
			//获取包管理器
			PackageManager manager = getPackageManager();
			//获取包信息
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			//返回版本号
			String version = info.versionName;
			versionName.setText(getString(R.string.about_versionName) + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		setTitle(getString(R.string.about_title));
		
	}

	@Override
	protected void onClickBase(int id) {
			switch (id) {
			case R.id.oncl_wx:
				//得到剪切板管理器
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);		
				String str = "demo_account";
				cmb.setText(str.trim());	
				// The dialog's button runs the launch; the account text is already on the
				// clipboard by then.
				MyDialog.createChoiceOneDialog(this, getString(R.string.about_wx), getString(R.string.about_go),
						new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MyDialog.closeDialog();
						getWechatApi();
					}
				});
				break;

			default:
				break;
			}
	}
   //跳转到微信
	private void getWechatApi() {
		try {
		        Intent intent = new Intent(Intent.ACTION_MAIN); 
		                // An explicit component names the other app's launcher activity; NEW_TASK
		                // starts it in its own task, and if that app is missing startActivity
		                // throws ActivityNotFoundException, shown as a toast.
		                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");  
		                intent.addCategory(Intent.CATEGORY_LAUNCHER);  
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		                intent.setComponent(cmp);  
		        startActivity(intent);
		} catch (ActivityNotFoundException ex) {  
			MyDialog.showTextToast(getString(R.string.currency__not_wx), this);
		}		
	}
}
