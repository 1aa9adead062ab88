// Stand-in for the chat SDK's message listener (outside chat service); not the vendor's code.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Told of the messages that reach the signed-in user: at once while he is signed in on this
 * device, else when he next signs in. The stand-in sends no read or delivery receipts, recalls or
 * changes, so only the first two are ever called.
 */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageRead(List<EMMessage> messages);

    void onMessageDelivered(List<EMMessage> messages);

    void onMessageRecalled(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
