// Stand-in for the chat SDK's text message body (outside chat service); not the vendor's code.
package com.hyphenate.chat;

/** The text of a text message. */
public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
