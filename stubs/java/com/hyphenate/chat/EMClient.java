// Stand-in for the chat SDK's client (outside chat service): a chat service held in memory in
// this process. Not the vendor's code.
//
// How the stand-in works (one service in this process; this app is its one device):
// - Session: ChatClient.getInstance().login(user, pwd, callback) signs any non-empty user name in
//   (the service keeps no passwords); signing in as another user switches the signed-in user.
//   EMClient.getInstance().getCurrentUser() / isConnected() / logout(true). Connection listeners
//   hear onConnected at sign-in; kickByOtherDevice() (a stand-in facility) acts out the same
//   account signing in elsewhere: onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE).
// - Messages: m = EMMessage.createSendMessage(type); m.setTo(user or group id); m.setChatType;
//   m.addBody(new EMTextMessageBody(text) or new EMCmdMessageBody(action)); m.setAttribute(k, v);
//   chatManager().sendMessage(m). It goes into the sender's conversation and a copy (same msgId)
//   into each receiver's; chatManager().getConversation(id) gives the signed-in user's (id = the
//   other user, or the group). Command messages go into no conversation. The copies wait for the
//   receivers: the EMMessageListeners (chatManager().addMessageListener) get them at once when
//   the receiver is the signed-in user, else when he next signs in (onMessageReceived /
//   onCmdMessageReceived, on the thread that sent or signed in).
// - Groups (EMGroup: owner, members, name, mute list, max size) are made and changed on the
//   service side, by the school server stand-in through ChatService (createGroup, renameGroup,
//   addMembers, removeMember, destroyGroup); the signed-in user reads them through groupManager(),
//   whose EMGroupChangeListeners hear of changes to his groups. Only the owner mutes and unmutes
//   (groupManager().muteGroupMembers / unMuteGroupMembers / fetchGroupMuteList); a muted member's
//   group messages fail (status FAIL) and reach nobody.
// - Service side (stand-in facility, not vendor API): ChatService.get().send(m) sends m from
//   m.getFrom(), whoever is signed in: e.g. the command messages the school server pushes (build
//   them with EMMessage.createReceiveMessage(EMMessage.Type.CMD), setFrom, setTo, addBody,
//   setAttribute("extInfo", json)). ChatService.get().reset() starts a fresh service; the school
//   server stand-in calls it when it starts, so each test begins with no groups, no messages and
//   nobody signed in. Listeners stay registered (the app registers its message listener once,
//   in GetTransmissionUtil).
package com.hyphenate.chat;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The session of this device with the in-memory chat service: who is signed in, and its managers. */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final List<EMConnectionListener> listeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    /** The signed-in user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    /** Ends the session; a deliberate sign-out tells no listener. */
    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        listeners.remove(listener);
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /**
     * Stand-in facility, not vendor API: lets the host (tests) act out the same account signing in
     * on another device. The session ends and every listener is told
     * onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE). Does nothing when nobody is signed in.
     */
    public void kickByOtherDevice() {
        if (currentUser == null) {
            return;
        }
        currentUser = null;
        for (EMConnectionListener listener : listeners) {
            listener.onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE);
        }
    }

    /**
     * Signs the user in (used by {@link ChatClient#login}), tells the listeners and hands over the
     * messages that waited for him.
     */
    void signIn(String user) {
        currentUser = user;
        for (EMConnectionListener listener : listeners) {
            listener.onConnected();
        }
        chatManager.handOver();
    }
}
