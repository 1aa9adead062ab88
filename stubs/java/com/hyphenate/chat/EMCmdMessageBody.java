// Stand-in for the chat SDK's command message body (outside chat service); not the vendor's code.
package com.hyphenate.chat;

/**
 * A command message's action, e.g. "cmdRevoke". Command messages reach the receivers' message
 * listeners (onCmdMessageReceived) and are kept in no conversation.
 */
public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
