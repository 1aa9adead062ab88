// Stand-in for the chat SDK's group manager (outside chat service); not the vendor's code.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Groups of the in-memory chat service, kept per user name; none at first. */
public class EMGroupManager {
    private final EMClient client;
    private final Map<String, List<EMGroup>> joined = new HashMap<String, List<EMGroup>>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** The vendor loads groups from the device database; here they are held in memory, so nothing is to load. */
    public void loadAllGroups() {
    }

    /** The groups the signed-in user belongs to; fails when nobody is signed in. */
    public synchronized List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        String user = client.getCurrentUser();
        if (user == null) {
            throw new HyphenateException("not signed in to the chat service");
        }
        List<EMGroup> groups = joined.get(user);
        return groups == null ? new ArrayList<EMGroup>() : new ArrayList<EMGroup>(groups);
    }
}
