// Stand-in for the chat SDK's group change listener (outside chat service); not the vendor's code.
package com.hyphenate;

/** Told when a group of the signed-in user changes; may be called on any thread. */
public interface EMGroupChangeListener {
    /** The user was removed from the group. */
    void onUserRemoved(String groupId, String groupName);

    /** The group was dissolved. */
    void onGroupDestroyed(String groupId, String groupName);

    /** The user was put into the group (groups here take no consent). */
    void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage);
}
