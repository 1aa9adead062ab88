// Stand-in for the chat SDK's connection listener (outside chat service); not the vendor's code.
package com.hyphenate;

/** Told when the local chat service connects the signed-in user or loses that connection. */
public interface EMConnectionListener {
    void onConnected();

    /** @param error why the connection ended, an {@link EMError} code */
    void onDisconnected(int error);
}
