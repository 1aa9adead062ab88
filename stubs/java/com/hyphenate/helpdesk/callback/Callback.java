// Stand-in for the customer-service chat client's callback (outside chat service); not the vendor's code.
package com.hyphenate.helpdesk.callback;

/** Result of an asynchronous call to the chat stand-in. */
public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
