// Stand-in for the chat SDK's group (outside chat service); not the vendor's code.
package com.hyphenate.chat;

/** A chat group kept by the in-memory chat service ({@link EMGroupManager}). */
public class EMGroup {
}
