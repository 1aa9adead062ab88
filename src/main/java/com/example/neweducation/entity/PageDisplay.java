/*
 * Holds the data for one display entry: an icon resource id (iocn), a badge count (redNumber), a
 * menu permission value, a message id, and either a target class (intent) or an endpoint path
 * (urlString). The two constructors fill different subsets of these fields, and every field can be
 * changed later through plain getters and setters that do no checks.
 */
package com.example.neweducation.entity;

public class PageDisplay {
    /**
     * 图标
     */
    int iocn;
    /**
     * 小红点
     */
    int redNumber;
    /**
     * 校园功能权限
     */
    int menuAuth;
    /**
     * 消息id
     */
    String messageId;

    /**
     * 转向页面
     */
    Class<?> intent;

    /**
     * 接口名
     */
    String urlString;

    public int getMenuAuth() {
        return menuAuth;
    }

    public void setMenuAuth(int menuAuth) {
        this.menuAuth = menuAuth;
    }

    public int getIocn() {
        return iocn;
    }

    public void setIocn(int iocn) {
        this.iocn = iocn;
    }

    public int getRedNumber() {
        return redNumber;
    }

    public void setRedNumber(int redNumber) {
        this.redNumber = redNumber;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Class<?> getIntent() {
        return intent;
    }

    public void setIntent(Class<?> intent) {
        this.intent = intent;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    /**
     * Sets intent and leaves urlString null; the raw Class parameter is stored into the Class<?>
     * field.
     */
    public PageDisplay(int iocn, int redNumber,int menuAuth,String messageId,Class intent) {
        this.iocn = iocn;
        this.redNumber = redNumber;
        this.menuAuth = menuAuth;
        this.messageId =messageId;
        this.intent = intent;
    }

    /**
     * Sets urlString and leaves intent null. redNumber is not a parameter here, so it stays at its
     * default 0 until setRedNumber is called.
     */
    public PageDisplay(int iocn,  int menuAuth,String messageId,String urlString) {
        this.iocn = iocn;
        this.redNumber = redNumber;
        this.menuAuth = menuAuth;
        this.messageId =messageId;
        this.urlString = urlString;
    }
}
