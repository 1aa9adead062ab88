/*
 * Stand-in for the school's server: self-built chat groups (made and changed in the chat service
 * stand-in, com.hyphenate.chat.ChatService, as the real server does through the chat service's
 * server API), the teachers' and class parents' address books, and the offline pushes of chat
 * messages (recorded in the table "offlinePushes"; no push service runs here).
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.example.neweducation.server.SchoolServer.Request;
import com.hyphenate.chat.ChatService;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.example.neweducation.server.Store.m;
import static com.example.neweducation.server.Store.s;

final class ChatPaths {
	/** Self-built groups can be renamed and dissolved: the app knows them by this size. */
	private static final int SELF_BUILT_SIZE = 1000;
	private final Store st;
	private final ChatService chat = ChatService.get();

	ChatPaths(SchoolServer server) {
		st = server.store;
		chat.reset();
		server.on("/asch/chatGroup/addSelfBuildGroup.json", this::addGroup);
		server.on("/asch/chatGroup/updateChatGroupName.json", this::rename);
		server.on("/asch/chatGroup/addGroupMembers.json", this::addMembers);
		server.on("/asch/chatGroup/deleteGroupMember.json", this::deleteMember);
		server.on("/asch/chatGroup/deleteChatGroup.json", this::deleteGroup);
		server.on("/asch/user/findTeachersContact.json", this::teachers);
		server.on("/asch/user/parentsContacts/findGradeClassListByAuth.json", this::classes);
		server.on("/asch/user/parentsContacts/findClassParents.json", this::parents);
		server.on("/aedu/chat/users/android/offline/push.json", r -> push(r, List.of(r.need("receiveUserId"))));
		server.on("/aedu/chat/chatgroups/android/offline/push.json", r -> push(r, members(group(r))));
	}

	private Object addGroup(Request r) throws Fail {
		String owner = s(st.user(r.need("createUserId")).get("id"));
		String name = r.need("groupName");
		List<String> members = users(r.need("membersUserIds"));
		members.remove(owner);
		if (members.isEmpty()) throw new Fail("请选择群成员");
		return m("easemobGroupId", chat.createGroup(owner, name, members, SELF_BUILT_SIZE).getGroupId());
	}

	private Object rename(Request r) throws Fail {
		EMGroup g = owned(r);
		chat.renameGroup(g.getGroupId(), r.need("groupName"));
		return "";
	}

	private Object addMembers(Request r) throws Fail {
		EMGroup g = group(r);
		List<String> users = users(r.need("membersUserIds"));
		users.removeAll(members(g));
		if (users.isEmpty()) throw new Fail("所选成员已在群中");
		chat.addMembers(g.getGroupId(), users);
		return "";
	}

	/** The owner removes a member, or a member (not the owner) leaves. */
	private Object deleteMember(Request r) throws Fail {
		EMGroup g = group(r);
		String user = r.need("userId"), member = r.need("memberUserId");
		if (!g.getMembers().contains(member)) throw new Fail(member.equals(g.getOwner()) ? "群主不能退出群聊，请解散群聊" : "该用户不在群中");
		if (!user.equals(member) && !user.equals(g.getOwner())) throw new Fail("只有群主可以移除成员");
		chat.removeMember(g.getGroupId(), member);
		return "";
	}

	private Object deleteGroup(Request r) throws Fail {
		chat.destroyGroup(owned(r).getGroupId());
		return "";
	}

	private EMGroup group(Request r) throws Fail {
		EMGroup g = chat.group(r.need("easemobGroupId"));
		if (g == null) throw new Fail("群聊不存在");
		return g;
	}

	private EMGroup owned(Request r) throws Fail {
		EMGroup g = group(r);
		if (!g.getOwner().equals(r.need("userId"))) throw new Fail("只有群主可以操作");
		return g;
	}

	/** The ids of a comma list, each a known user, without repeats. */
	private List<String> users(String ids) throws Fail {
		Set<String> out = new LinkedHashSet<>();
		for (String id : ids.split(",")) if (!id.trim().isEmpty()) out.add(s(st.user(id.trim()).get("id")));
		return new ArrayList<>(out);
	}

	private static List<String> members(EMGroup g) {
		List<String> all = new ArrayList<>(g.getMembers());
		all.add(0, g.getOwner());
		return all;
	}

	/** Records one push per receiver who is not the sender (his name is all the app sends of him). */
	private Object push(Request r, List<String> to) throws Fail {
		for (String id : to) {
			Map<String, Object> user = st.user(id);
			if (user.get("userName").equals(r.p("senderName"))) continue;
			st.table("offlinePushes").add(m("userId", user.get("id"), "deviceToken", s(user.get("deviceToken")),
					"title", r.p("easemobGroupName").isEmpty() ? r.need("senderName") : r.p("easemobGroupName"),
					"senderName", r.need("senderName"), "messageType", r.need("messageType"), "text", r.p("text")));
		}
		return "";
	}

	/** A teacher's colleagues, or the teachers of a parent's child's class. */
	private Object teachers(Request r) throws Fail {
		Map<String, Object> me = st.user(r.need("userId"));
		Map<String, Object> child = st.byId("students", s(me.get("studentId")));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> u : st.table("users")) {
			if (u == me || "parent".equals(u.get("menu"))) continue;
			if (child == null || teaches(u, s(child.get("classId")))) out.add(contact(u, null));
		}
		return out;
	}

	private boolean teaches(Map<String, Object> u, String classId) {
		return ((List<?>) u.getOrDefault("teach", List.of())).contains(classId) || u.get("id").equals(st.byId("classes", classId).get("chargerId"));
	}

	/** The classes whose parents the menu's owner may see: all for heads, a grade leader's grades, a teacher's classes, a parent's child's class. */
	private Object classes(Request r) throws Fail {
		Map<String, Object> u = st.authUser(r.p("menuAuthKey"));
		if (!u.get("id").equals(r.need("userId"))) throw new Fail("没有访问权限");
		Map<String, Object> child = st.byId("students", s(u.get("studentId")));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : st.table("classes")) {
			String id = s(c.get("id"));
			boolean mine = child != null ? id.equals(child.get("classId"))
					: "1".equals(u.get("userType")) || "2".equals(u.get("userType"))
					|| ((List<?>) u.getOrDefault("grades", List.of())).contains(c.get("gradeId")) || teaches(u, id);
			if (mine) out.add(m("gradeClassId", id, "gradeClassName", c.get("name")));
		}
		return out;
	}

	private Object parents(Request r) throws Fail {
		String classId = r.need("gradeClassId");
		if (st.byId("classes", classId) == null) throw new Fail("班级不存在");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> child : st.where("students", "classId", classId)) {
			Map<String, Object> p = st.byId("users", s(child.get("parentId")));
			if (p != null) out.add(contact(p, child.get("name") + s(p.get("appellation"))));
		}
		return out;
	}

	private static Map<String, Object> contact(Map<String, Object> u, String appellation) {
		Map<String, Object> c = m("id", u.get("id"), "userName", u.get("userName"), "telephone", u.get("telephone"),
				"headerImageUrl", u.get("headerImageUrl"), "userType", u.get("userType"));
		if (appellation != null) c.put("appellation", appellation);
		return c;
	}
}
