/*
 * Stand-in for the school's server: the account paths (login, device token, passwords, avatar,
 * user lookup) and the user's unread report messages.
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.example.neweducation.server.SchoolServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.example.neweducation.server.Store.m;
import static com.example.neweducation.server.Store.s;

final class UserPaths {
	private final Store st;

	UserPaths(SchoolServer server) {
		st = server.store;
		server.on("/asch/user/loginAuth.json", this::login);
		server.on("/asch/user/deviceToken.json", this::deviceToken);
		server.on("/asch/user/updatePwd.json", this::updatePwd);
		server.on("/asch/user/resetPwd.json", this::resetPwd);
		server.on("/asch/user/saveHeaderImage.json", this::saveHeaderImage);
		server.on("/asch/user/userInfo.json", this::userInfo);
		server.on("/asch/userCmdMessage/findReportList.json", this::reportList);
	}

	/** loginName (or the telephone) and password; keeps deviceToken; answers the user record. */
	private Object login(Request r) throws Fail {
		Map<String, Object> u = account(r.p("loginName").trim());
		if (u == null || !u.get("pwd").equals(r.p("password"))) throw new Fail("用户名或密码错误");
		u.put("deviceToken", r.p("deviceToken"));
		return view(u);
	}

	private Map<String, Object> account(String name) {
		if (name.isEmpty()) return null;
		Map<String, Object> u = st.first("users", "loginName", name);
		return u != null ? u : st.first("users", "telephone", name);
	}

	/** The record the app stores at login (ChitChatSQL.userInsert). */
	private Map<String, Object> view(Map<String, Object> u) {
		Map<String, Object> school = st.obj("school");
		Map<String, Object> student = st.byId("students", s(u.get("studentId")));
		Map<String, Object> extra = m();
		List<Object> phones = new ArrayList<>();
		String display = s(u.get("userName"));
		if (student != null) {
			Map<String, Object> c = st.byId("classes", s(student.get("classId")));
			Map<String, Object> charger = st.byId("users", s(c.get("chargerId")));
			extra.put("student", m("studentId", student.get("id"), "studentName", student.get("name"),
					"studentNo", student.get("no"), "gradeClassId", c.get("id"), "gradeClassName", c.get("name"),
					"chargerName", charger == null ? "" : charger.get("userName"),
					"chargerTelephone", charger == null ? "" : charger.get("telephone")));
			for (Map<String, Object> p : st.where("familyPhones", "studentId", s(student.get("id"))))
				phones.add(m("telephone", p.get("telephone"), "application", p.get("application")));
			display = student.get("name") + s(u.get("appellation"));
		} else {
			List<Object> grades = new ArrayList<>(), charge = new ArrayList<>(), teach = new ArrayList<>();
			for (Object g : (List<?>) u.getOrDefault("grades", List.of())) {
				Map<String, Object> grade = st.byId("grades", s(g));
				grades.add(m("gradeId", g, "gradeName", grade.get("name")));
			}
			for (Map<String, Object> c : st.where("classes", "chargerId", s(u.get("id")))) charge.add(classRef(c));
			for (Object id : (List<?>) u.getOrDefault("teach", List.of())) teach.add(classRef(st.byId("classes", s(id))));
			if (!grades.isEmpty()) extra.put("grades", grades);
			if (!charge.isEmpty()) extra.put("chargeGradeClasses", charge);
			if (!teach.isEmpty()) extra.put("teachGradeClasses", teach);
		}
		return m("id", u.get("id"), "loginName", u.get("loginName"), "userName", u.get("userName"),
				"telephone", u.get("telephone"), "password", "im" + u.get("id"),
				"userType_", st.obj("roles").get(u.get("userType")), "userType", u.get("userType"),
				"gender", u.get("gender"), "familyPhone", phones, "extraInfo", extra, "menuAuthInfo", menu(u),
				"appellation", u.get("appellation"), "headerImageUrl", u.get("headerImageUrl"),
				"expireDate", u.getOrDefault("expireDate", school.get("expireDate")),
				"schoolConfig", school.getOrDefault("config", m()), "displayName", display);
	}

	private static Map<String, Object> classRef(Map<String, Object> c) {
		return m("gradeClassId", c.get("id"), "gradeClassName", c.get("name"));
	}

	/** Tab groups {tab, menuName, children: sections {menuName, children: tiles {menuKey, menuName, menuAuthKey}}}. */
	private List<Object> menu(Map<String, Object> u) {
		List<String> keys = st.menuKeys(u);
		List<Object> tabs = new ArrayList<>();
		for (Object t : (List<?>) st.obj("menus").getOrDefault(u.get("menu"), List.of())) {
			Map<?, ?> tab = (Map<?, ?>) t;
			List<Object> sections = new ArrayList<>();
			for (Object sec : (List<?>) tab.get("children")) {
				List<Object> tiles = new ArrayList<>();
				for (Object k : (List<?>) ((Map<?, ?>) sec).get("children"))
					if (keys.contains(k)) tiles.add(m("menuKey", k, "menuName", st.obj("menuNames").getOrDefault(k, k),
							"menuAuthKey", "auth-" + u.get("id") + "-" + k));
				if (!tiles.isEmpty()) sections.add(m("menuName", ((Map<?, ?>) sec).get("menuName"), "children", tiles));
			}
			tabs.add(m("tab", tab.get("tab"), "menuName", tab.get("menuName"), "children", sections));
		}
		return tabs;
	}

	private Object deviceToken(Request r) throws Fail {
		st.user(r.need("userId")).put("deviceToken", r.p("deviceToken"));
		return "";
	}

	private Object updatePwd(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("userId"));
		if (!u.get("pwd").equals(r.p("oldPwd"))) throw new Fail("原密码错误");
		u.put("pwd", r.need("newPwd"));
		return "";
	}

	/** loginName (account or telephone) and newPwd arrive Base64-encoded. */
	private Object resetPwd(Request r) throws Fail {
		Map<String, Object> u = account(base64(r.need("loginName")));
		if (u == null) throw new Fail("该账号不存在");
		String pwd = base64(r.need("newPwd"));
		if (pwd.isEmpty()) throw new Fail("新密码不能为空");
		u.put("pwd", pwd);
		return "";
	}

	private static String base64(String v) throws Fail {
		try {
			// a '+' that arrived unescaped reads as a space
			return new String(Base64.getMimeDecoder().decode(v.trim().replace(' ', '+')), StandardCharsets.UTF_8).trim();
		} catch (IllegalArgumentException e) {
			throw new Fail("参数格式错误");
		}
	}

	private Object saveHeaderImage(Request r) throws Fail {
		st.user(r.need("userId")).put("headerImageUrl", r.p("headerImageUrl"));
		return "";
	}

	private Object userInfo(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("userId"));
		return m("userName", u.get("userName"), "userType", u.get("userType"), "headerImageUrl", u.get("headerImageUrl"));
	}

	/** The user's messages not yet read, newest first. */
	private Object reportList(Request r) throws Fail {
		String id = s(st.user(r.need("userId")).get("id"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> msg : st.where("messages", "userId", id))
			if (!"1".equals(msg.get("read")))
				out.add(m("id", msg.get("id"), "title", msg.get("title"), "content", msg.get("content"),
						"createTime", msg.get("date") + " " + msg.get("time"), "belongMenuKey", msg.get("belongMenuKey")));
		out.sort(Comparator.comparing((Map<String, Object> x) -> s(x.get("createTime"))).reversed());
		return out;
	}
}
