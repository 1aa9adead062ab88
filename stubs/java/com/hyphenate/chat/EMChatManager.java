// Stand-in for the chat SDK's chat manager (outside chat service); not the vendor's code.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The signed-in user's conversations and messages in the in-memory chat service. */
public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager() {
    }

    /** The vendor loads conversations from the device database; here they are held in memory, so nothing is to load. */
    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The signed-in user's conversation with this user or group, or null when there is none. */
    public EMConversation getConversation(String id) {
        return getConversation(id, null, false);
    }

    /** As {@link #getConversation(String)}, making an empty one when create is true. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean create) {
        String me = EMClient.getInstance().getCurrentUser();
        return me == null ? null : ChatService.get().conversation(me, id, create);
    }

    /** The signed-in user's conversations by id. */
    public Map<String, EMConversation> getAllConversations() {
        return ChatService.get().conversations(EMClient.getInstance().getCurrentUser());
    }

    /** Deletes the signed-in user's conversation and its messages; false when there was none. */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        String me = EMClient.getInstance().getCurrentUser();
        return me != null && ChatService.get().deleteConversation(me, id);
    }

    /** Sends the message from the signed-in user (see {@link ChatService#send}); FAIL when nobody is signed in. */
    public void sendMessage(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            message.setStatus(EMMessage.Status.FAIL);
            return;
        }
        message.setFrom(me);
        ChatService.get().send(message);
    }

    /** Hands the messages waiting for the signed-in user to the listeners. */
    void handOver() {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            return;
        }
        List<EMMessage> messages = new ArrayList<EMMessage>(), commands = new ArrayList<EMMessage>();
        for (EMMessage m : ChatService.get().takeWaiting(me)) {
            (m.getType() == EMMessage.Type.CMD ? commands : messages).add(m);
        }
        for (EMMessageListener l : listeners) {
            if (!messages.isEmpty()) {
                l.onMessageReceived(messages);
            }
            if (!commands.isEmpty()) {
                l.onCmdMessageReceived(commands);
            }
        }
    }
}
