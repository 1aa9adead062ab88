/*
 * Searches the locally stored history of one chat conversation for text messages that contain a
 * query. init takes the conversation id from the "id" extra and installs the adapter. Each edit of
 * searchr runs searchrList, which walks every message in the conversation, looks up the sender's
 * name and type through ChitChatSQL, and replaces the adapter's rows with the matches. searchrList
 * needs cra, so it can only work after init has run.
 */
package com.example.neweducation;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cll.Listview.DragListView;
import com.example.neweducation.adapter.ChatRecordAdapter;
import com.example.neweducation.config.ChitChatSQL;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天记录
 *
 */
public class ChatRecord extends BaseActivity implements View.OnClickListener {
	EditText searchr;
	DragListView cainilv;
	ChatRecordAdapter cra;
	String id;
	ChitChatSQL sql = new ChitChatSQL(this);

	@Override
	protected void setView() {
		setContentViewBase(R.layout.chatrecord);
		searchr = (EditText) findViewByIdBase(R.id.searchr);
		searchr.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				searchrList(s.toString());
			}
		});

		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		// Pull-to-refresh is off; the list changes only through searchrList.
		cainilv.setPullRefreshEnable(false);
	}

	/**
	 * 根据内容查找
	 * @param star
	 */
	private void searchrList(String star) {
		// A new list is built on every call, so each keystroke replaces the previous results
		// rather than adding to them.
		List<Map<String, String>> linlie = new ArrayList<>();
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(id);
		List<EMMessage> list = conversation.getAllMessages();
		for(int i = 0; i < list.size(); i++){
			EMMessage em = list.get(i);
			// The sender lookup runs for every message, including ones the filter below then
			// drops.
			Map<String, String> usermarp = sql.userInfor(em.getFrom());
			Map<String, String> temap = new HashMap<>();
			EMMessage.Type type = em.getType();
			// Messages of any type other than TXT are skipped.
			if (type == EMMessage.Type.TXT) {
				//文字
				EMTextMessageBody txtBody = (EMTextMessageBody) em.getBody();
				// An empty query matches nothing, so clearing the search box empties the list.
				if(star.length() > 0){
					// String.contains is case-sensitive; for example "Hi" does not match "hi
					// there".
					if(txtBody.getMessage().contains(star)){
						temap.put("content", txtBody.getMessage());
						temap.put("name", usermarp.get("name"));
						temap.put("type", usermarp.get("type"));
						linlie.add(temap);
					}
				}
			}
		}
		cra.assLie(linlie);
	}

	@Override
	protected void init() {
		id = getIntent().getStringExtra("id");
		setTitle(getString(R.string.chat_record_c));
		cra = new ChatRecordAdapter(this, new ArrayList<Map<String, String>>());
		cainilv.setAdapter(cra);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.retu:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onClickBase(int id) {}
}
