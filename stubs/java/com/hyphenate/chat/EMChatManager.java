// Stand-in for the chat SDK's chat manager (outside chat service); not the vendor's code.
package com.hyphenate.chat;

/** Conversations and messages of the in-memory chat service. */
public class EMChatManager {
    EMChatManager() {
    }

    /** The vendor loads conversations from the device database; here they are held in memory, so nothing is to load. */
    public void loadAllConversations() {
    }
}
