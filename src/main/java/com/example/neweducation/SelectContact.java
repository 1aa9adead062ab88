/*
 * Contact picker screen that hosts SelectContactsFragment in select_frame and returns its
 * selection when the right side of the title bar is tapped.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.WindowManager;

import com.example.neweducation.fragment.SelectContactsFragment;
import com.sy.mobile.control.MyDialog;

public class SelectContact extends BaseActivity {
	
	SelectContactsFragment selectContactsFragment;
	@Override
	protected void setView() {
		// 初始化
		setContentViewBase(R.layout.select_contact);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		title_bar.setRightText(getString(R.string.universal_complete));
		title_bar.setRightLayoutClickListener(this);
	}

	@Override
	protected void init() {
		// 初始化
		setTitle(getString(R.string.mailList_select_contacts));
		selectContactsFragment = new SelectContactsFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.select_frame, selectContactsFragment).commit();
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.right_layout:
			// 确定选好的联系人
			getData();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The fragment's id string is returned under "ids" with result code 1; a null or empty
	 * selection keeps the screen open and shows a prompt.
	 */
	private void getData(){
		String ids = selectContactsFragment.getSelectIds();
		if(ids != null && ids.length() > 0){
			Intent intent = new Intent();
			intent.putExtra("ids", ids);
			setResult(1, intent);
			finish();
		} else {
			MyDialog.showTextToast(getString(R.string.mailList_select_contacts_prompt),this);
		}
	}

	
}
