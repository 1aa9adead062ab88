// Stand-in for the chat UI library's entry point (outside chat service); not the vendor's code.
package com.hyphenate.easeui;

import com.hyphenate.easeui.domain.EaseAvatarOptions;

/** Settings shared by the chat UI classes. */
public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();
    private EaseAvatarOptions avatarOptions;

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public void setAvatarOptions(EaseAvatarOptions avatarOptions) {
        this.avatarOptions = avatarOptions;
    }
}
