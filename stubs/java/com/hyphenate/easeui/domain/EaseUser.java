// Stand-in for the chat UI library's user (outside chat service); not the vendor's code.
package com.hyphenate.easeui.domain;

/**
 * A chat user as the chat views show him: user name, nickname and avatar (a picture address, or
 * a drawable resource id written as a number).
 */
public class EaseUser {
    private final String username;
    private String nickname;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
