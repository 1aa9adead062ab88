// Stand-in for the chat UI library's group listener (outside chat service); not the vendor's code.
package com.hyphenate.easeui.ui;

import com.hyphenate.EMGroupChangeListener;

/** A group change listener that ignores every change it does not override. */
public abstract class EaseGroupListener implements EMGroupChangeListener {
    @Override
    public void onUserRemoved(String groupId, String groupName) {
    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
    }

    @Override
    public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
    }
}
