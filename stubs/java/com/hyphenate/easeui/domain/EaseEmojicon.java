// Stand-in for the chat UI library's big expression (outside chat service); not the vendor's code.
package com.hyphenate.easeui.domain;

/**
 * A big expression picked in the chat input. The stand-in's input offers none, so no listener is
 * ever handed one.
 */
public class EaseEmojicon {
}
