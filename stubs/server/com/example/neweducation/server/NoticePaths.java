/*
 * Stand-in for the school's server: class notices (sent by staff to classes, read by the parents of
 * those classes, with read records and reminders), class-board notices and the messages the server
 * makes for a user. Each message is pushed to the user's device as a command message through the
 * chat service stand-in (com.hyphenate.chat.ChatService), as the real server does through the chat
 * service's server API.
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.example.neweducation.server.SchoolServer.Raw;
import com.example.neweducation.server.SchoolServer.Request;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.hyphenate.chat.ChatService;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.example.neweducation.server.Store.m;
import static com.example.neweducation.server.Store.s;

final class NoticePaths {
	/** Rows in one page. */
	private static final int PAGE = 10;
	/** The message menu that holds all of a user's messages; any other menu key holds those about that screen. */
	private static final String NEWS = "news";
	/** The command action of a class-notice message, and the screen its message opens. */
	private static final String CMD = "cmdClassNotice", SCREEN = "classNoticeParent";
	/** Newest first; a seed time later today than now counts as the day's start; of one time, the later record first. */
	private static final Comparator<Map<String, Object>> NEWEST = Comparator
			.comparing((Map<String, Object> x) -> when(x).compareTo(now()) > 0 ? x.get("date") + " 00:00:00" : when(x))
			.thenComparing(x -> Long.parseLong(s(x.get("id")))).reversed();
	private static final DateTimeFormatter WHEEL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private final Store st;

	NoticePaths(SchoolServer server) {
		st = server.store;
		server.on("/asch/classNotice/teacher/history.json", this::history);
		server.on("/asch/classNotice/parent/list.json", this::parentList);
		server.on("/asch/classNotice/delete.json", this::delete);
		server.on("/asch/classNotice/findGradeClassesByAuth.json", this::classRefs);
		server.on("/asch/classNotice/publish.json", this::publish);
		server.on("/asch/classNotice/info.json", this::info);
		server.on("/asch/classNotice/readInfo.json", this::readInfo);
		server.on("/asch/classNotice/remindUser.json", this::remindUser);
		server.on("/asch/classNotice/remindUnreadUser.json", this::remindUnread);
		server.on("/asch/ebrandNotice/noticeList.json", this::boardList);
		server.on("/asch/ebrandNotice/addOrEdit.json", this::boardSave);
		server.on("/asch/ebrandNotice/delete.json", this::boardDelete);
		server.on("/asch/userCmdMessage/list.json", this::messages);
		server.on("/asch/userCmdMessage/delete.json", this::deleteMessage);
		server.on("/asch/userCmdMessage/page.html", this::messagePage);
	}

	/** A staff member's own notices (showAll "0") or all those sent to the classes he may address. */
	private Object history(Request r) throws Fail {
		Map<String, Object> u = st.authUser(r.need("menuAuthKey"));
		String id = s(u.get("id"));
		if (!id.equals(r.need("userId"))) throw new Fail("没有访问权限");
		List<Object> mine = ids(classes(u));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> n : st.table("classNotices"))
			if (id.equals(n.get("createUserId")) || "1".equals(r.p("showAll")) && ((List<?>) n.get("classIds")).stream().anyMatch(mine::contains))
				out.add(n);
		return rows(out, id, r);
	}

	/** The notices sent to the class of the parent's child, with his read state. */
	private Object parentList(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("userId"));
		Map<String, Object> child = st.byId("students", s(u.get("studentId")));
		if (child == null) throw new Fail("没有关联的学生");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> n : st.table("classNotices")) if (((List<?>) n.get("classIds")).contains(child.get("classId"))) out.add(n);
		return rows(out, s(u.get("id")), r);
	}

	private Object rows(List<Map<String, Object>> notices, String userId, Request r) throws Fail {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> n : page(notices, r))
			rows.add(m("id", n.get("id"), "title", n.get("title"), "createTime", when(n), "createUserName", creator(n),
					"gradeClassName", classNames(n), "hasRead", readAt(n, userId) == null ? "0" : "1",
					"canEdit", userId.equals(n.get("createUserId")) ? "1" : "0"));
		return m("rows", rows);
	}

	/** Only the author deletes a notice; its read records go with it. */
	private Object delete(Request r) throws Fail {
		Map<String, Object> n = notice(r);
		if (!r.need("userId").equals(n.get("createUserId"))) throw new Fail("只能删除自己发布的通知");
		st.table("classNotices").remove(n);
		st.table("noticeReads").removeIf(x -> n.get("id").equals(x.get("noticeId")));
		return m();
	}

	private Object classRefs(Request r) throws Fail {
		Map<String, Object> u = st.authUser(r.need("menuAuthKey"));
		if (!s(u.get("id")).equals(r.need("userId"))) throw new Fail("没有访问权限");
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> c : classes(u)) rows.add(m("gradeClassId", c.get("id"), "gradeClassName", c.get("name")));
		return m("rows", rows);
	}

	/**
	 * Stores the notice for the classes in gradeClassId (comma-separated, each one the sender may
	 * address) and makes a message for every parent of those classes.
	 */
	private Object publish(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("userId"));
		String title = r.need("title"), content = r.p("content").trim();
		List<Object> pictures = pictures(r.p("pictures"));
		if (content.isEmpty() && pictures.isEmpty()) throw new Fail("请填写通知内容或添加图片");
		List<Object> allowed = ids(classes(u)), classIds = new ArrayList<>();
		for (String id : r.p("gradeClassId").split(","))
			if (!id.isBlank() && !classIds.contains(id.trim())) classIds.add(id.trim());
		if (classIds.isEmpty()) throw new Fail("请选择接收班级");
		if (!allowed.containsAll(classIds)) throw new Fail("没有向该班级发布通知的权限");
		Map<String, Object> n = stamp(m("id", st.nextId(), "title", title, "content", content, "pictures", pictures, "classIds", classIds,
				"createUserId", u.get("id")));
		st.table("classNotices").add(n);
		for (String parent : recipients(n)) message(parent, "班级通知", u.get("userName") + "老师发布了新的班级通知：" + title, n);
		return "";
	}

	/** [{originUrl, thumbUrl}] of pictures uploaded here, from the upload reply the app sends on. */
	private List<Object> pictures(String json) throws Fail {
		List<Object> out = new ArrayList<>();
		if (json.isBlank()) return out;
		try {
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
				String origin = e.getAsJsonObject().get("originUrl").getAsString();
				if (!st.files.containsKey(origin.replaceFirst("^/files/", ""))) throw new Fail("图片不存在");
				JsonElement thumb = e.getAsJsonObject().get("thumbUrl");
				out.add(m("originUrl", origin, "thumbUrl", thumb == null ? origin : thumb.getAsString()));
			}
		} catch (RuntimeException e) {
			throw new Fail("图片参数有误");
		}
		return out;
	}

	/** A recipient reads the notice: it and its messages count as read for him from now on. */
	private Object info(Request r) throws Fail {
		Map<String, Object> n = notice(r);
		String user = s(st.user(r.need("userId")).get("id"));
		if (!recipients(n).contains(user) && !user.equals(n.get("createUserId"))) throw new Fail("没有查看该通知的权限");
		if (readAt(n, user) == null && !user.equals(n.get("createUserId")))
			st.table("noticeReads").add(m("noticeId", n.get("id"), "userId", user, "time", now()));
		for (Map<String, Object> msg : st.where("messages", "userId", user)) if (n.get("id").equals(msg.get("noticeId"))) msg.put("read", "1");
		return detail(n);
	}

	/** The notice with each recipient's read state and time. */
	private Object readInfo(Request r) throws Fail {
		Map<String, Object> n = notice(r);
		Map<String, Object> out = detail(n);
		List<Object> infos = new ArrayList<>();
		for (String user : recipients(n)) {
			Map<String, Object> p = st.byId("users", user), child = st.byId("students", s(p.get("studentId")));
			Map<String, Object> read = readAt(n, user);
			infos.add(m("userId", user, "userName", s(child.get("name")) + s(p.get("appellation")), "hasRead", read == null ? "0" : "1",
					"readTime", read == null ? "" : read.get("time")));
		}
		out.put("userReadInfos", infos);
		return out;
	}

	private Object remindUser(Request r) throws Fail {
		Map<String, Object> n = notice(r);
		String user = r.need("userId");
		if (!recipients(n).contains(user)) throw new Fail("该用户不是通知的接收人");
		if (readAt(n, user) != null) throw new Fail("该用户已阅读");
		remind(n, List.of(user));
		return "";
	}

	private Object remindUnread(Request r) throws Fail {
		Map<String, Object> n = notice(r);
		List<String> unread = recipients(n);
		unread.removeIf(user -> readAt(n, user) != null);
		if (unread.isEmpty()) throw new Fail("所有接收人都已阅读");
		remind(n, unread);
		return "";
	}

	/** Records the reminder (table noticeReminds) and sends each one a message. */
	private void remind(Map<String, Object> n, List<String> users) {
		for (String user : users) {
			st.table("noticeReminds").add(m("noticeId", n.get("id"), "userId", user, "time", now()));
			message(user, "通知提醒", "请及时阅读班级通知：" + n.get("title"), n);
		}
	}

	private Map<String, Object> notice(Request r) throws Fail {
		Map<String, Object> n = st.byId("classNotices", r.need("classNoticeId"));
		if (n == null) throw new Fail("通知不存在");
		return n;
	}

	private Map<String, Object> detail(Map<String, Object> n) {
		return m("id", n.get("id"), "title", n.get("title"), "content", n.get("content"), "createTime", when(n),
				"createUserName", creator(n), "gradeClassName", classNames(n), "pictures", n.get("pictures"));
	}

	/** The parents of the students in the notice's classes. */
	private List<String> recipients(Map<String, Object> n) {
		List<String> out = new ArrayList<>();
		for (Object c : (List<?>) n.get("classIds"))
			for (Map<String, Object> child : st.where("students", "classId", s(c))) out.add(s(child.get("parentId")));
		return out;
	}

	private Map<String, Object> readAt(Map<String, Object> n, String user) {
		for (Map<String, Object> x : st.where("noticeReads", "noticeId", s(n.get("id")))) if (user.equals(x.get("userId"))) return x;
		return null;
	}

	/** The classes a staff member may send notices to: those he sees, and those he teaches. */
	private List<Map<String, Object>> classes(Map<String, Object> u) {
		List<Map<String, Object>> out = st.visibleClasses(u);
		for (Object id : (List<?>) u.getOrDefault("teach", List.of())) {
			Map<String, Object> c = st.byId("classes", s(id));
			if (c != null && !out.contains(c)) out.add(c);
		}
		return out;
	}

	private static List<Object> ids(List<Map<String, Object>> classes) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : classes) out.add(c.get("id"));
		return out;
	}

	private String classNames(Map<String, Object> n) {
		List<String> names = new ArrayList<>();
		for (Object c : (List<?>) n.get("classIds")) names.add(s(st.byId("classes", s(c)).get("name")));
		return String.join(",", names);
	}

	private String creator(Map<String, Object> n) {
		Map<String, Object> u = st.byId("users", s(n.get("createUserId")));
		return u == null ? "" : s(u.get("userName"));
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** The record with today's date and the time now. */
	private static Map<String, Object> stamp(Map<String, Object> x) {
		String now = now();
		x.put("date", now.substring(0, 10));
		x.put("time", now.substring(11));
		return x;
	}

	private static String when(Map<String, Object> x) {
		return x.get("date") + " " + x.get("time");
	}

	/** Page r.p("page") (from 1) of rows, newest first. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Request r) throws Fail {
		int page;
		try {
			page = r.p("page").isBlank() ? 1 : Integer.parseInt(r.p("page").trim());
		} catch (NumberFormatException e) {
			throw new Fail("页码有误");
		}
		if (page < 1) throw new Fail("页码有误");
		List<Map<String, Object>> sorted = new ArrayList<>(rows);
		sorted.sort(NEWEST);
		return sorted.subList(Math.min(sorted.size(), (page - 1) * PAGE), Math.min(sorted.size(), page * PAGE));
	}

	/** A message for user about notice n, pushed to his device as the command message CMD. */
	private void message(String user, String title, String content, Map<String, Object> n) {
		String id = st.nextId();
		st.table("messages").add(stamp(m("id", id, "userId", user, "title", title, "content", content, "belongMenuKey", SCREEN, "read", "0",
				"noticeId", n.get("id"), "pictureType", "1", "detail", List.of(m("key", "班级", "value", classNames(n)), m("key", "发布人", "value", creator(n))))));
		EMMessage cmd = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		cmd.setFrom("admin");
		cmd.setTo(user);
		cmd.setChatType(EMMessage.ChatType.Chat);
		cmd.addBody(new EMCmdMessageBody(CMD));
		cmd.setAttribute("extInfo", new Gson().toJson(Map.of(user, List.of(Map.of("belongMenuKey", NEWS, "content", content, "id", id)))));
		ChatService.get().send(cmd);
	}

	/** The user's messages in menuKey, newest first; one about no screen opens its own web page. */
	private Object messages(Request r) throws Fail {
		String user = s(st.user(r.need("userId")).get("id")), menu = r.need("menuKey");
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> msg : st.where("messages", "userId", user))
			if (NEWS.equals(menu) || menu.equals(msg.get("belongMenuKey"))) mine.add(msg);
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> msg : page(mine, r)) {
			String screen = s(msg.get("belongMenuKey")), picture = s(msg.get("pictureType"));
			rows.add(m("id", msg.get("id"), "title", msg.get("title"), "content", msg.get("content"), "createTime", when(msg),
					"showPicture", picture.isEmpty() ? "0" : "1", "pictureType", picture, "forwardType", screen.isEmpty() ? "2" : "1",
					"forwardMenuKey", screen, "forwardUrl", screen.isEmpty() ? "/asch/userCmdMessage/page.html?messageId=" + msg.get("id") : "",
					"detail", msg.getOrDefault("detail", List.of())));
		}
		return m("rows", rows);
	}

	private Object deleteMessage(Request r) throws Fail {
		st.table("messages").remove(messageOf(r));
		return m();
	}

	private Map<String, Object> messageOf(Request r) throws Fail {
		Map<String, Object> msg = st.byId("messages", r.need("messageId"));
		if (msg == null) throw new Fail("消息不存在");
		return msg;
	}

	private Object messagePage(Request r) throws Fail {
		Map<String, Object> msg = messageOf(r);
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + FilePaths.html(msg.get("title")) + "</title></head><body><h2>"
				+ FilePaths.html(msg.get("title")) + "</h2><p>" + when(msg) + "</p><p>" + FilePaths.html(msg.get("content")) + "</p></body></html>";
		return new Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** A class's board notices, newest first. */
	private Object boardList(Request r) throws Fail {
		List<Map<String, Object>> rows = new ArrayList<>(st.where("ebrandNotices", "gradeClassId", klass(r)));
		rows.sort(NEWEST);
		return m("rows", rows);
	}

	/** Adds a board notice, or changes the one with id; its end must come after its start. */
	private Object boardSave(Request r) throws Fail {
		String klass = klass(r), title = r.need("title"), content = r.need("content"), start = r.need("timeStart"), end = r.need("timeEnd");
		try {
			if (!LocalDateTime.parse(end, WHEEL).isAfter(LocalDateTime.parse(start, WHEEL))) throw new Fail("结束时间须晚于开始时间");
		} catch (DateTimeParseException e) {
			throw new Fail("时间格式有误");
		}
		Map<String, Object> b = r.p("id").isBlank() ? null : st.byId("ebrandNotices", r.p("id"));
		if (b == null) {
			if (!r.p("id").isBlank()) throw new Fail("公告不存在");
			b = stamp(m("id", st.nextId()));
			st.table("ebrandNotices").add(b);
		}
		b.putAll(m("gradeClassId", klass, "noticeType", r.p("noticeType").isBlank() ? "1" : r.p("noticeType"), "title", title,
				"content", content, "timeStart", start, "timeEnd", end));
		return "";
	}

	private Object boardDelete(Request r) throws Fail {
		if (!st.table("ebrandNotices").remove(st.byId("ebrandNotices", r.need("id")))) throw new Fail("公告不存在");
		return "";
	}

	private String klass(Request r) throws Fail {
		String id = r.need("gradeClassId");
		if (st.byId("classes", id) == null) throw new Fail("班级不存在");
		return id;
	}
}
