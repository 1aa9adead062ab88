/*
 * Stand-in for the school's server: the class circle (posts with pictures, likes and comments,
 * seen by the users of the publisher's classes, newest first, paged by a beforeTime cursor) and the
 * class albums. The command messages that tell other users of a like or a comment are sent by the
 * app itself through the chat service (ClassCircle.sendH), so this server sends none.
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.example.neweducation.server.SchoolServer.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.example.neweducation.server.Store.m;
import static com.example.neweducation.server.Store.s;

final class CirclePaths {
	/** Posts in one page of the feed. */
	private static final int ROWS = 5;
	private static final String TALKS = "friendsTalks", COMMENTS = "talkComments", FAVOURS = "talkFavours", ALBUMS = "albums";
	private final Store st;

	CirclePaths(SchoolServer server) {
		st = server.store;
		server.on("/asch/friendsTalk/findOperateAuth.json", this::operateAuth);
		server.on("/asch/friendsTalk/list.json", this::list);
		server.on("/asch/friendsTalk/details.json", r -> view(talk(r.need("friendsTalkId"))));
		server.on("/asch/friendsTalk/publish.json", this::publish);
		server.on("/asch/friendsTalk/delete.json", this::delete);
		server.on("/asch/friendsTalk/comment.json", this::comment);
		server.on("/asch/friendsTalk/deleteComment.json", this::deleteComment);
		server.on("/asch/friendsTalk/favour.json", this::favour);
		server.on("/asch/friendsTalk/deleteFavour.json", this::deleteFavour);
		server.on("/asch/ebrandPic/picList.json", r -> albums(s(klass(r.need("gradeClassId")).get("id"))));
		server.on("/asch/ebrandPic/getPicListByUserId.json", this::childAlbums);
		server.on("/asch/ebrandPic/addOrEdit.json", this::addAlbum);
		server.on("/asch/ebrandPic/increasePic.json", this::increasePic);
	}

	/**
	 * The classes whose circle a user shares: all for the principal and the director, a grade
	 * leader's grades, the classes a teacher teaches or heads, a parent's child's class.
	 */
	private List<Object> classesOf(Map<String, Object> u) {
		List<Object> out = new ArrayList<>();
		Map<String, Object> child = st.byId("students", s(u.get("studentId")));
		for (Map<String, Object> c : st.table("classes")) {
			boolean mine = child != null ? c.get("id").equals(child.get("classId"))
					: "1".equals(u.get("userType")) || "2".equals(u.get("userType"))
					|| ((List<?>) u.getOrDefault("grades", List.of())).contains(c.get("gradeId"))
					|| ((List<?>) u.getOrDefault("teach", List.of())).contains(c.get("id")) || u.get("id").equals(c.get("chargerId"));
			if (mine) out.add(c.get("id"));
		}
		return out;
	}

	/** Staff with a class may post; parents only read, like and comment. */
	private boolean mayPost(Map<String, Object> u) {
		return !"6".equals(u.get("userType")) && !classesOf(u).isEmpty();
	}

	private boolean sees(Map<String, Object> u, Map<String, Object> talk) throws Fail {
		return !Collections.disjoint(classesOf(u), classesOf(st.user(s(talk.get("publishUserId")))));
	}

	private Object operateAuth(Request r) throws Fail {
		Map<String, Object> u = st.authUser(r.need("menuAuthKey"));
		if (!u.get("id").equals(r.p("userId"))) throw new Fail("没有访问权限");
		return m("addFriendsTalk", mayPost(u) ? "1" : "0");
	}

	/** The posts the user sees older than beforeTime (ms; all when empty), ROWS (or counts) of them. */
	private Object list(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("userId"));
		long before, rows;
		try {
			before = r.p("beforeTime").isBlank() ? Long.MAX_VALUE : Long.parseLong(r.p("beforeTime").trim());
			rows = r.p("counts").isBlank() ? ROWS : Math.max(1, Integer.parseInt(r.p("counts").trim()));
		} catch (NumberFormatException e) {
			throw new Fail("参数格式错误");
		}
		List<Map<String, Object>> talks = new ArrayList<>();
		for (Map<String, Object> t : st.table(TALKS)) if (at(t) < before && sees(u, t)) talks.add(t);
		talks.sort(Comparator.comparingLong(CirclePaths::at).reversed());
		List<Object> page = new ArrayList<>();
		for (Map<String, Object> t : talks.subList(0, (int) Math.min(rows, talks.size()))) page.add(view(t));
		return m("rows", page, "beforeTime", page.isEmpty() ? "" : at(talks.get(page.size() - 1)));
	}

	/** A record's time in ms: "at" when written here, else its seed date and time. */
	private static long at(Map<String, Object> rec) {
		Object at = rec.get("at");
		if (at == null) {
			at = LocalDateTime.parse(rec.get("date") + "T" + rec.get("time")).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			rec.put("at", at);
		}
		return Long.parseLong(s(at));
	}

	/** How long ago: minutes within the hour, hours within the day, else calendar days. */
	private static String ago(Map<String, Object> rec) {
		long min = (System.currentTimeMillis() - at(rec)) / 60000;
		LocalDate day = Instant.ofEpochMilli(at(rec)).atZone(ZoneId.systemDefault()).toLocalDate();
		long days = ChronoUnit.DAYS.between(day, LocalDate.now());
		if (min < 1) return "刚刚";
		if (min < 60) return min + "分钟前";
		return days == 0 ? min / 60 + "小时前" : days + "天前";
	}

	private String name(Object userId) {
		Map<String, Object> u = st.byId("users", s(userId));
		return u == null ? "" : s(u.get("userName"));
	}

	/** A post as the feed shows it, with its pictures, likes and comments (oldest first). */
	private Map<String, Object> view(Map<String, Object> t) {
		Map<String, Object> u = st.byId("users", s(t.get("publishUserId")));
		List<Object> favours = new ArrayList<>(), comments = new ArrayList<>();
		for (Map<String, Object> f : st.where(FAVOURS, "talkId", s(t.get("id"))))
			favours.add(m("id", f.get("id"), "favourUserId", f.get("favourUserId"), "favourUserName", name(f.get("favourUserId"))));
		List<Map<String, Object>> cs = st.where(COMMENTS, "talkId", s(t.get("id")));
		cs.sort(Comparator.comparingLong(CirclePaths::at));
		for (Map<String, Object> c : cs) comments.add(comment(c));
		return m("id", t.get("id"), "publishUserId", t.get("publishUserId"), "publishUserName", u.get("userName"),
				"publishUserType", u.get("userType"), "publishUserTypeName", st.obj("roles").get(u.get("userType")),
				"content", t.get("content"), "hasGoneTime", ago(t), "pictures", t.getOrDefault("pictures", List.of()),
				"userFavours", favours, "userComments", comments);
	}

	private Map<String, Object> comment(Map<String, Object> c) {
		return m("id", c.get("id"), "friendsTalkId", c.get("talkId"), "commentUserId", c.get("commentUserId"),
				"commentUserName", name(c.get("commentUserId")), "replyUserId", c.get("replyUserId"),
				"replyUserName", name(c.get("replyUserId")), "comment", c.get("comment"), "commentTime", ago(c));
	}

	private Map<String, Object> talk(String id) throws Fail {
		Map<String, Object> t = st.byId(TALKS, id);
		if (t == null) throw new Fail("该动态已删除");
		return t;
	}

	/** content (emoji as aliases) and pictures (JSON [{originUrl, thumbUrl}]); one of them must be given. */
	private Object publish(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("publishUserId"));
		if (!mayPost(u)) throw new Fail("没有发布权限");
		List<Object> pictures = new ArrayList<>();
		try {
			if (!r.p("pictures").isBlank())
				for (JsonElement e : JsonParser.parseString(r.p("pictures")).getAsJsonArray())
					pictures.add(m("originUrl", e.getAsJsonObject().get("originUrl").getAsString(),
							"thumbUrl", e.getAsJsonObject().has("thumbUrl") ? e.getAsJsonObject().get("thumbUrl").getAsString() : ""));
		} catch (RuntimeException e) {
			throw new Fail("图片参数格式错误");
		}
		String content = r.p("content").trim();
		if (content.isEmpty() && pictures.isEmpty()) throw new Fail("内容不能为空");
		Map<String, Object> t = m("id", st.nextId(), "publishUserId", u.get("id"), "content", content, "pictures", pictures,
				"at", System.currentTimeMillis());
		st.table(TALKS).add(t);
		return view(t);
	}

	private Object delete(Request r) throws Fail {
		Map<String, Object> t = talk(r.need("friendsTalkId"));
		st.table(TALKS).remove(t);
		st.table(COMMENTS).removeAll(st.where(COMMENTS, "talkId", s(t.get("id"))));
		st.table(FAVOURS).removeAll(st.where(FAVOURS, "talkId", s(t.get("id"))));
		return "";
	}

	/** A comment, or a reply when replyUserId is given, by a user who sees the post: the stored comment. */
	private Object comment(Request r) throws Fail {
		Map<String, Object> t = talk(r.need("friendsTalkId"));
		Map<String, Object> u = st.user(r.need("commentUserId"));
		if (!sees(u, t)) throw new Fail("没有访问权限");
		String text = r.need("comment"), reply = r.p("replyUserId").trim();
		if (!reply.isEmpty()) st.user(reply);
		Map<String, Object> c = m("id", st.nextId(), "talkId", t.get("id"), "commentUserId", u.get("id"), "replyUserId", reply,
				"comment", text, "at", System.currentTimeMillis());
		st.table(COMMENTS).add(c);
		return comment(c);
	}

	private Object deleteComment(Request r) throws Fail {
		Map<String, Object> c = st.byId(COMMENTS, r.need("friendsTalkCommentId"));
		if (c == null) throw new Fail("评论不存在");
		st.table(COMMENTS).remove(c);
		return "";
	}

	private Map<String, Object> favourOf(Map<String, Object> t, String userId) {
		for (Map<String, Object> f : st.where(FAVOURS, "talkId", s(t.get("id")))) if (f.get("favourUserId").equals(userId)) return f;
		return null;
	}

	private Object favour(Request r) throws Fail {
		Map<String, Object> t = talk(r.need("friendsTalkId"));
		Map<String, Object> u = st.user(r.need("favourUserId"));
		if (!sees(u, t)) throw new Fail("没有访问权限");
		if (favourOf(t, s(u.get("id"))) != null) throw new Fail("已经赞过了");
		st.table(FAVOURS).add(m("id", st.nextId(), "talkId", t.get("id"), "favourUserId", u.get("id")));
		return "";
	}

	private Object deleteFavour(Request r) throws Fail {
		Map<String, Object> f = favourOf(talk(r.need("friendsTalkId")), r.need("userId"));
		if (f == null) throw new Fail("还没有赞过");
		st.table(FAVOURS).remove(f);
		return "";
	}

	private Map<String, Object> klass(String id) throws Fail {
		Map<String, Object> c = st.byId("classes", id);
		if (c == null) throw new Fail("班级不存在");
		return c;
	}

	/** A class's albums, the newest first: {rows: [{id, title, headPic (the first photo), bodyPicList}]}. */
	private Object albums(String classId) {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> a : st.where(ALBUMS, "classId", classId)) {
			List<?> pics = (List<?>) a.get("pictures");
			rows.add(0, m("id", a.get("id"), "title", a.get("title"), "headPic", pics.isEmpty() ? "" : pics.get(0), "bodyPicList", pics));
		}
		return m("rows", rows);
	}

	private Object childAlbums(Request r) throws Fail {
		Map<String, Object> child = st.byId("students", s(st.user(r.need("userId")).get("studentId")));
		if (child == null) throw new Fail("没有关联的学生");
		return albums(s(child.get("classId")));
	}

	/** The paths of bodyPic (comma-separated). */
	private static List<Object> paths(String bodyPic) {
		List<Object> out = new ArrayList<>();
		for (String p : bodyPic.split(",")) if (!p.isBlank()) out.add(p.trim());
		return out;
	}

	private Object addAlbum(Request r) throws Fail {
		Map<String, Object> c = klass(r.need("gradeClassId"));
		String title = r.p("title").trim();
		if (title.isEmpty()) throw new Fail("相册标题不能为空");
		st.table(ALBUMS).add(m("id", st.nextId(), "classId", c.get("id"), "title", title, "pictures", paths(r.p("bodyPic"))));
		return "";
	}

	@SuppressWarnings("unchecked")
	private Object increasePic(Request r) throws Fail {
		Map<String, Object> a = st.byId(ALBUMS, r.need("id"));
		if (a == null) throw new Fail("相册不存在");
		List<Object> add = paths(r.p("bodyPic"));
		if (add.isEmpty()) throw new Fail("请选择照片");
		((List<Object>) a.get("pictures")).addAll(add);
		return "";
	}
}
