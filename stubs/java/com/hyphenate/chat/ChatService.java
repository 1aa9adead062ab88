// Stand-in facility, not vendor API: the service side of the in-memory chat (see EMClient).
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the chat service itself keeps: each user's conversations, the messages not yet handed to
 * the user's device, and the groups. The school server stand-in manages groups and pushes command
 * messages through it, as the real school server does through the chat service's server API.
 * Thread-safe; listeners are told outside its lock, on the calling thread.
 */
public final class ChatService {
    private static final ChatService INSTANCE = new ChatService();

    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    private final Map<String, List<EMMessage>> waiting = new HashMap<String, List<EMMessage>>();
    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    private long lastGroupId;

    private ChatService() {
        lastGroupId = 100000;
    }

    public static ChatService get() {
        return INSTANCE;
    }

    /**
     * Forgets every conversation, waiting message and group and ends the device's session: a new
     * service. The school server stand-in calls it when it starts, as its records and these belong
     * together.
     */
    public void reset() {
        synchronized (this) {
            conversations.clear();
            waiting.clear();
            groups.clear();
            lastGroupId = 100000;
        }
        EMClient.getInstance().logout(true);
    }

    /**
     * Sends message from message.getFrom() to its user or group: it goes into the sender's
     * conversation (command messages into none), a copy into each receiver's, and the copies wait
     * for the receivers' devices; a receiver signed in here gets his at once. A sender who is not
     * in the group or is muted there gets status FAIL and the message reaches nobody.
     */
    public void send(EMMessage message) {
        String from = message.getFrom();
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        List<String> receivers = new ArrayList<String>();
        synchronized (this) {
            if (group) {
                EMGroup g = groups.get(message.getTo());
                if (g == null || !g.has(from) || g.muteList().containsKey(from)) {
                    message.setStatus(EMMessage.Status.FAIL);
                } else {
                    receivers.addAll(g.everyone());
                    receivers.remove(from);
                }
            } else if (!message.getTo().equals(from)) {
                receivers.add(message.getTo());
            }
            boolean kept = message.getType() != EMMessage.Type.CMD;
            if (kept) {
                conversation(from, message.getTo(), true).appendMessage(message);
            }
            for (String r : receivers) {
                EMMessage copy = message.copy();
                if (kept) {
                    conversation(r, group ? message.getTo() : from, true).appendMessage(copy);
                }
                waitingFor(r).add(copy);
            }
        }
        EMClient.getInstance().chatManager().handOver();
    }

    /** Makes a group of owner and members (the owner left out of them); all of them are told. */
    public EMGroup createGroup(String owner, String name, List<String> members, int maxUserCount) {
        EMGroup g;
        synchronized (this) {
            g = new EMGroup(String.valueOf(++lastGroupId), name, owner, maxUserCount);
            for (String m : members) {
                g.add(m);
            }
            groups.put(g.getGroupId(), g);
        }
        invited(g, g.everyone(), owner);
        return g;
    }

    /** The group, or null when there is none with this id. */
    public synchronized EMGroup group(String groupId) {
        return groups.get(groupId);
    }

    public void renameGroup(String groupId, String name) {
        EMGroup g = group(groupId);
        if (g != null) {
            g.setGroupName(name);
        }
    }

    /** Adds the users not yet in the group; they are told. */
    public void addMembers(String groupId, List<String> users) {
        EMGroup g = group(groupId);
        if (g == null) {
            return;
        }
        List<String> added = new ArrayList<String>();
        for (String u : users) {
            if (!g.has(u)) {
                g.add(u);
                added.add(u);
            }
        }
        invited(g, added, g.getOwner());
    }

    /** Takes a member (not the owner) out of the group; he is told. */
    public void removeMember(String groupId, final String user) {
        final EMGroup g = group(groupId);
        if (g == null || g.getOwner().equals(user)) {
            return;
        }
        g.remove(user);
        List<String> told = new ArrayList<String>();
        told.add(user);
        tell(told, new Event() {
            @Override
            public void to(EMGroupChangeListener l) {
                l.onUserRemoved(g.getGroupId(), g.getGroupName());
            }
        });
    }

    /** Dissolves the group; everyone who was in it is told. */
    public void destroyGroup(String groupId) {
        final EMGroup g;
        synchronized (this) {
            g = groups.remove(groupId);
        }
        if (g != null) {
            tell(g.everyone(), new Event() {
                @Override
                public void to(EMGroupChangeListener l) {
                    l.onGroupDestroyed(g.getGroupId(), g.getGroupName());
                }
            });
        }
    }

    synchronized List<EMGroup> groupsOf(String user) {
        List<EMGroup> out = new ArrayList<EMGroup>();
        for (EMGroup g : groups.values()) {
            if (g.has(user)) {
                out.add(g);
            }
        }
        return out;
    }

    /** The user's conversation with this id; created when create is true, else null if none. */
    synchronized EMConversation conversation(String user, String id, boolean create) {
        Map<String, EMConversation> mine = conversations.get(user);
        if (mine == null) {
            if (!create) {
                return null;
            }
            mine = new LinkedHashMap<String, EMConversation>();
            conversations.put(user, mine);
        }
        EMConversation c = mine.get(id);
        if (c == null && create) {
            c = new EMConversation(id);
            mine.put(id, c);
        }
        return c;
    }

    synchronized Map<String, EMConversation> conversations(String user) {
        Map<String, EMConversation> mine = conversations.get(user);
        return mine == null ? new HashMap<String, EMConversation>() : new LinkedHashMap<String, EMConversation>(mine);
    }

    synchronized boolean deleteConversation(String user, String id) {
        Map<String, EMConversation> mine = conversations.get(user);
        return mine != null && mine.remove(id) != null;
    }

    /** The messages waiting for the user's device, which now has them. */
    synchronized List<EMMessage> takeWaiting(String user) {
        List<EMMessage> out = waiting.remove(user);
        return out == null ? new ArrayList<EMMessage>() : out;
    }

    private List<EMMessage> waitingFor(String user) {
        List<EMMessage> l = waiting.get(user);
        if (l == null) {
            l = new ArrayList<EMMessage>();
            waiting.put(user, l);
        }
        return l;
    }

    private void invited(final EMGroup g, List<String> users, final String inviter) {
        tell(users, new Event() {
            @Override
            public void to(EMGroupChangeListener l) {
                l.onAutoAcceptInvitationFromGroup(g.getGroupId(), inviter, null);
            }
        });
    }

    /** Tells the device's group listeners when its signed-in user is among users. */
    private void tell(Collection<String> users, Event event) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me != null && users.contains(me)) {
            for (EMGroupChangeListener l : EMClient.getInstance().groupManager().listeners()) {
                event.to(l);
            }
        }
    }

    private interface Event {
        void to(EMGroupChangeListener listener);
    }
}
