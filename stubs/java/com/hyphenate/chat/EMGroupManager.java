// Stand-in for the chat SDK's group manager (outside chat service); not the vendor's code.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's view of the groups of the in-memory chat service ({@link ChatService});
 * groups are made and changed through the school server. Only the owner mutes, unmutes and reads
 * the mute list.
 */
public class EMGroupManager {
    private final EMClient client;
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** The vendor loads groups from the device database; here they are held in memory, so nothing is to load. */
    public void loadAllGroups() {
    }

    /** The groups the signed-in user belongs to, oldest first; fails when nobody is signed in. */
    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return ChatService.get().groupsOf(me());
    }

    /** The group when the signed-in user is in it, else null. */
    public EMGroup getGroup(String groupId) {
        EMGroup g = ChatService.get().group(groupId);
        String me = client.getCurrentUser();
        return g != null && me != null && g.has(me) ? g : null;
    }

    /** The group; fails when it does not exist (e.g. dissolved). */
    public EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException {
        me();
        EMGroup g = ChatService.get().group(groupId);
        if (g == null) {
            throw new HyphenateException("group " + groupId + " does not exist");
        }
        return g;
    }

    /** Mutes the members for duration ms from now. */
    public EMGroup muteGroupMembers(String groupId, List<String> members, long duration) throws HyphenateException {
        EMGroup g = owned(groupId);
        for (String m : members) {
            if (!g.getMembers().contains(m)) {
                throw new HyphenateException(m + " is no member of group " + groupId);
            }
            g.mute(m, System.currentTimeMillis() + duration);
        }
        return g;
    }

    public EMGroup unMuteGroupMembers(String groupId, List<String> members) throws HyphenateException {
        EMGroup g = owned(groupId);
        for (String m : members) {
            g.unmute(m);
        }
        return g;
    }

    /** One page (pageNum from 1) of the muted members, each with the end of his mute (ms). */
    public Map<String, Long> fetchGroupMuteList(String groupId, int pageNum, int pageSize) throws HyphenateException {
        List<Map.Entry<String, Long>> all = new ArrayList<Map.Entry<String, Long>>(owned(groupId).muteList().entrySet());
        Map<String, Long> page = new LinkedHashMap<String, Long>();
        for (int i = Math.max(0, (pageNum - 1) * pageSize); i < all.size() && page.size() < pageSize; i++) {
            page.put(all.get(i).getKey(), all.get(i).getValue());
        }
        return page;
    }

    /** The groups the signed-in user belongs to (none when nobody is signed in), oldest first. */
    public List<EMGroup> getAllGroups() {
        String me = client.getCurrentUser();
        return me == null ? new ArrayList<EMGroup>() : ChatService.get().groupsOf(me);
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    List<EMGroupChangeListener> listeners() {
        return listeners;
    }

    private String me() throws HyphenateException {
        String me = client.getCurrentUser();
        if (me == null) {
            throw new HyphenateException("not signed in to the chat service");
        }
        return me;
    }

    private EMGroup owned(String groupId) throws HyphenateException {
        EMGroup g = getGroupFromServer(groupId, false);
        if (!g.getOwner().equals(me())) {
            throw new HyphenateException("only the owner of group " + groupId + " may do this");
        }
        return g;
    }
}
