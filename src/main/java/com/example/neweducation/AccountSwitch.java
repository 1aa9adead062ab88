/*
 * Lists saved logins from ChitChatSQL as rows and returns a choice with result code 1: a tapped
 * row sends its login map wrapped in SeriaMap under returnData, while the title bar's right button
 * sends a data extra instead. Each row's delete button removes that login from the database and
 * its row from the screen.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.neweducation.config.ChitChatSQL;
import com.lin.mobile.entity.SeriaMap;

import java.util.List;
import java.util.Map;

public class AccountSwitch extends BaseActivity implements View.OnClickListener{
	LinearLayout conLin;
	ChitChatSQL sql = new ChitChatSQL(this);
	@Override
	protected void setView() {
		setContentViewBase(R.layout.accountswitch);
		conLin = (LinearLayout) findViewByIdBase(R.id.conLin);
	}

	@Override
	protected void init() {
		setTitle(getString(R.string.personal_switch));
		mygetView();
		title_bar.setRightLayoutClickListener(this);
		title_bar.setRightText(getString(R.string.personal_add));
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.right_layout:
			setResult(1, new Intent().putExtra("data", "data"));
			this.finish();
			break;
		}
	}
	
	private void mygetView()
	{
		List<Map<String, String>> LID = sql.loginInformation(null);
		for (int i = 0; i < LID.size(); i++) {
			// Final so each row's two listeners keep their own login map; its id value is both the
			// label and the delete key.
			final Map<String, String> map = LID.get(i);
			final View view = LayoutInflater.from(this).inflate(R.layout.user_item, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView shanc = (TextView) view.findViewById(R.id.shanc);
			name.setText(map.get("id"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					SeriaMap ser = new SeriaMap();
					ser.setMap(map);
					intent.putExtra("returnData", ser);
					setResult(1, intent);
					finish();
				}
			});
			shanc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sql.loginDelete(map.get("id"));
					conLin.removeView(view);
				}
			});
			conLin.addView(view);
		}
	}
}
