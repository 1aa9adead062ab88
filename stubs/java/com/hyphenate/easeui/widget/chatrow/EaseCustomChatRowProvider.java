// Stand-in for the chat UI library's custom chat row provider (outside chat service); not the vendor's code.
package com.hyphenate.easeui.widget.chatrow;

/**
 * Supplies rows of its own for some messages. The app supplies none (its helper answers null),
 * so the stand-in's chat shows every message in its plain row.
 */
public interface EaseCustomChatRowProvider {
}
