// Stand-in for the chat SDK's error codes (outside chat service); not the vendor's code.
package com.hyphenate;

/** Error codes the chat stand-in reports to {@link EMConnectionListener#onDisconnected(int)}. */
public class EMError {
    /** The account was removed from the chat service. */
    public static final int USER_REMOVED = 207;
    /** The same account signed in on another device, which ended this session. */
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
}
