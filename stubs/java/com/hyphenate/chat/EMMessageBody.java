// Stand-in for the chat SDK's message body (outside chat service); not the vendor's code.
package com.hyphenate.chat;

/** The content of an {@link EMMessage}: text or a command. */
public abstract class EMMessageBody {
}
