package com.example.neweducation.fragment;

import android.os.Bundle;

import com.example.neweducation.config.EaseUserUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseTitleBar;

/**
 * The chat of ChatActivity. Names and avatars come from EaseUserUtil, which looks unknown users up
 * on the server and then has ChatActivity refresh the chat; the title is the group's name or the
 * other user's.
 */
public class ChatFragment extends EaseChatFragment {
	EaseUserUtil easeUserUtil;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		easeUserUtil = new EaseUserUtil(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		reName();
	}

	@Override
	protected EaseUser getUserInfo(String username) {
		return easeUserUtil.getUser(username);
	}

	public void refresh() {
		refreshList();
	}

	/** Shows the current name of the group or of the other user in the title. */
	public void reName() {
		if (chatType == CHATTYPE_GROUP) {
			EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
			if (group != null) {
				titleBar.setTitle(group.getGroupName());
			}
		} else {
			titleBar.setTitle(name(toChatUsername));
		}
	}

	/** Mentions a group member: "@name " goes into the input. */
	public void inputatuser(String username) {
		if (chatType == CHATTYPE_GROUP && !username.equals(EMClient.getInstance().getCurrentUser())) {
			inputMenu.getEditText().append("@" + name(username) + " ");
		}
	}

	public EaseTitleBar getEaseTitleBar() {
		return titleBar;
	}

	private String name(String username) {
		String nick = getUserInfo(username).getNickname();
		return nick != null ? nick : username;
	}
}
