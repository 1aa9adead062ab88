// Stand-in for the chat SDK's checked exception (outside chat service); not the vendor's code.
package com.hyphenate.exceptions;

/** Thrown by the chat stand-in when a call cannot be served, e.g. nobody is signed in. */
public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
