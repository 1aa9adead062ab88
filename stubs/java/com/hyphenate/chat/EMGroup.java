// Stand-in for the chat SDK's group (outside chat service); not the vendor's code.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A chat group kept by the in-memory chat service ({@link ChatService}): its owner, members (the
 * owner not among them), name, largest size and mute list. The object is the service's own, so it
 * always shows the group as it is now.
 */
public class EMGroup {
    private final String groupId;
    private final String owner;
    private final int maxUserCount;
    private final List<String> members = new ArrayList<String>();
    /** Muted member -> end of the mute (ms). */
    private final Map<String, Long> muted = new LinkedHashMap<String, Long>();
    private String groupName;

    EMGroup(String groupId, String groupName, String owner, int maxUserCount) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
        this.maxUserCount = maxUserCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public synchronized String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    /** A copy of the members, the owner not included. */
    public synchronized List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    /** Groups made through the school server have no admins. */
    public List<String> getAdminList() {
        return new ArrayList<String>();
    }

    /** Members and owner. */
    public synchronized int getMemberCount() {
        return members.size() + 1;
    }

    public int getMaxUserCount() {
        return maxUserCount;
    }

    synchronized void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    synchronized boolean has(String user) {
        return owner.equals(user) || members.contains(user);
    }

    /** Owner and members. */
    synchronized List<String> everyone() {
        List<String> all = new ArrayList<String>();
        all.add(owner);
        all.addAll(members);
        return all;
    }

    synchronized void add(String user) {
        if (!has(user)) {
            members.add(user);
        }
    }

    synchronized void remove(String user) {
        members.remove(user);
        muted.remove(user);
    }

    synchronized void mute(String user, long until) {
        muted.put(user, until);
    }

    synchronized void unmute(String user) {
        muted.remove(user);
    }

    /** The mutes not yet over: member -> end (ms). */
    synchronized Map<String, Long> muteList() {
        long now = System.currentTimeMillis();
        Map<String, Long> out = new LinkedHashMap<String, Long>();
        for (Map.Entry<String, Long> e : muted.entrySet()) {
            if (e.getValue() > now) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }
}
