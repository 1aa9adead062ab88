// Stand-in for the customer-service chat client (outside chat service); it signs in to the
// in-memory chat service of EMClient. Not the vendor's code.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

/** Signs users in to the in-memory chat service; the session it opens is {@link EMClient}'s. */
public class ChatClient {
    private static final int INVALID_USER_NAME = 101;
    private static final ChatClient INSTANCE = new ChatClient();

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    /**
     * Signs in any non-empty user name (the service keeps no passwords) and reports on the calling
     * thread before returning; callers hand the result on to their own Handler.
     */
    public void login(String user, String password, Callback callback) {
        if (user == null || user.length() == 0) {
            callback.onError(INVALID_USER_NAME, "user name is empty");
            return;
        }
        EMClient.getInstance().signIn(user);
        callback.onSuccess();
    }
}
