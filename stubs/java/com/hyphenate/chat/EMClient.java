// Stand-in for the chat SDK's client (outside chat service): a chat service held in memory in
// this process. Not the vendor's code.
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

    String getCurrentUser() {
        return currentUser;
    }

    /** Signs the user in (used by {@link ChatClient#login}) and tells the listeners. */
    void signIn(String user) {
        currentUser = user;
        for (EMConnectionListener listener : listeners) {
            listener.onConnected();
        }
    }
}
