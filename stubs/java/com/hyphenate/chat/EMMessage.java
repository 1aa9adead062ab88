// Stand-in for the chat SDK's message (outside chat service); not the vendor's code.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A message of the in-memory chat service. The sender's copy and each receiver's copy are
 * separate objects sharing one msgId, so a receiver can find (e.g. withdraw) the message the
 * sender means.
 */
public class EMMessage {
    public enum Type {
        TXT, IMAGE, VOICE, CMD
    }

    public enum ChatType {
        Chat, GroupChat
    }

    /** FAIL: the service refused the message (sender signed out, not in the group, or muted). */
    public enum Status {
        SUCCESS, FAIL
    }

    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    private final String msgId;
    private final Type type;
    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private EMMessageBody body;
    private final Map<String, String> attributes = new HashMap<String, String>();
    private long msgTime = System.currentTimeMillis();
    private volatile Status status = Status.SUCCESS;

    private EMMessage(String msgId, Type type) {
        this.msgId = msgId;
        this.type = type;
    }

    /** A message from the signed-in user; set its receiver, chat type and body, then send it. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(String.valueOf(SEQ.incrementAndGet()), type);
        m.from = EMClient.getInstance().getCurrentUser();
        return m;
    }

    /** A message as received, e.g. a notice put into a conversation by the app itself. */
    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(String.valueOf(SEQ.incrementAndGet()), type);
    }

    /** The receiver's copy: the same id, parties, body, attributes and time. */
    EMMessage copy() {
        EMMessage m = new EMMessage(msgId, type);
        m.from = from;
        m.to = to;
        m.chatType = chatType;
        m.body = body;
        m.attributes.putAll(attributes);
        m.msgTime = msgTime;
        return m;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /** The receiving user, or the group for a group message. */
    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /** The attribute's value, or def when the message has none of that name. */
    public String getStringAttribute(String name, String def) {
        String v = attributes.get(name);
        return v != null ? v : def;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Status status() {
        return status;
    }

    void setStatus(Status status) {
        this.status = status;
    }
}
