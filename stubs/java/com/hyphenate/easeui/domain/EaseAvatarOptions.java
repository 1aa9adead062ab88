// Stand-in for the chat UI library's avatar options (outside chat service); not the vendor's code.
package com.hyphenate.easeui.domain;

/** How the chat UI draws avatars. */
public class EaseAvatarOptions {
    private int avatarShape;

    public void setAvatarShape(int avatarShape) {
        this.avatarShape = avatarShape;
    }
}
