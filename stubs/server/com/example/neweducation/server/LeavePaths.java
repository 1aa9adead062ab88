/*
 * Stand-in for the school's server: student leave (requests by parents and teachers, the head
 * teacher's approval, the gate's records of leaving and coming back, the return confirmed by a
 * teacher) and the classes with their students that a teacher picks from.
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.example.neweducation.server.SchoolServer.Request;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.example.neweducation.server.Store.m;
import static com.example.neweducation.server.Store.s;

/**
 * A leave: studentId, createUserId, startType ("0" a teacher's, "1" a parent's), leaveType ("0"
 * leaving the school, "1" staying in), chargeTeacherId (the class's head teacher, who decides a
 * parent's request; a teacher's is granted at once), beginTime, endTime, leaveReason, createTime,
 * state (0 waiting, 1 granted, 2 refused, 3 out of school, 4 back), chkReason, auditTime,
 * leaveTime/leaveImage and comebackTime/comebackImage.
 */
final class LeavePaths {
	/** Requests in one page of a history. */
	private static final int ROWS = 10;
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	/** The newest first: ids grow as requests are made. */
	private static final Comparator<Map<String, Object>> NEWEST = Comparator.comparing((Map<String, Object> l) -> Long.parseLong(s(l.get("id")))).reversed();
	private final Store st;

	LeavePaths(SchoolServer server) {
		st = server.store;
		for (Map<String, Object> l : st.table("leaves")) seeded(l);
		server.on("/asch/organize/findGradeClassStudentsByAuth.json", this::classStudents);
		server.on("/asch/studentLeave/findStudentAndCharger.json", this::studentAndCharger);
		server.on("/asch/studentLeave/add.json", this::add);
		server.on("/asch/studentLeave/updateTime.json", this::update);
		server.on("/asch/studentLeave/teacher/listHistory2.json", this::history);
		server.on("/asch/studentLeave/parent/listHistory2.json", this::history);
		server.on("/asch/studentLeave/chk.json", this::chk);
		server.on("/asch/studentLeave/student/confirmComeback.json", this::comeback);
		server.on("/asch/studentLeave/leaveDetail.json", this::detail);
		server.on("/asch/studentLeave/delete.json", this::delete);
	}

	/**
	 * Completes a seed record: its times from the date made and begin/days/end, who started it,
	 * the head teacher's decision, and the gate's photos of the way out and back.
	 */
	private void seeded(Map<String, Object> l) {
		LocalDate day = LocalDate.parse(s(l.get("date")));
		Map<String, Object> creator = st.byId("users", s(l.get("createUserId")));
		l.put("startType", "6".equals(creator.get("userType")) ? "1" : "0");
		l.put("chargeTeacherId", klass(student(l)).get("chargerId"));
		l.put("createTime", day.minusDays(1) + " 20:30");
		l.put("beginTime", day + " " + l.remove("begin"));
		l.put("endTime", day.plusDays(Long.parseLong(s(l.remove("days")))) + " " + l.remove("end"));
		if (!state(l, "0")) l.put("auditTime", day.minusDays(1) + " 21:00");
		if (state(l, "34")) {
			l.put("leaveTime", l.get("beginTime"));
			l.put("leaveImage", photo("gate" + l.get("id") + "out.png", 0x8E24AA));
		}
		if (state(l, "4")) {
			l.put("comebackTime", l.get("endTime"));
			l.put("comebackImage", photo("gate" + l.get("id") + "back.png", 0x1E88E5));
		}
	}

	/** Keeps a plain picture as the gate camera's photo; its path below the server's root. */
	private String photo(String name, int rgb) {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		st.files.put(name, out.toByteArray());
		st.fileTypes.put(name, "image/png");
		return "files/" + name;
	}

	private Map<String, Object> student(Map<String, Object> l) {
		return st.byId("students", s(l.get("studentId")));
	}

	private Map<String, Object> klass(Map<String, Object> student) {
		return st.byId("classes", s(student.get("classId")));
	}

	/** The classes of a staff member: those Store.visibleClasses gives and those taught. */
	private List<Map<String, Object>> classes(Map<String, Object> u) {
		List<Map<String, Object>> out = st.visibleClasses(u);
		for (Object id : (List<?>) u.getOrDefault("teach", List.of())) {
			Map<String, Object> c = st.byId("classes", s(id));
			if (!out.contains(c)) out.add(c);
		}
		return out;
	}

	private static boolean isParent(Map<String, Object> u) {
		return "6".equals(u.get("userType"));
	}

	/** A parent sees the child's requests, staff those of their classes. */
	private boolean sees(Map<String, Object> u, Map<String, Object> l) {
		return isParent(u) ? s(u.get("studentId")).equals(l.get("studentId")) : classes(u).contains(klass(student(l)));
	}

	private Map<String, Object> leave(String id) throws Fail {
		Map<String, Object> l = st.byId("leaves", id);
		if (l == null) throw new Fail("请假记录不存在");
		return l;
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/** Whether the state is one of the digits given. */
	private static boolean state(Map<String, Object> l, String states) {
		return s(l.get("state")).matches("[" + states + "]");
	}

	/** The request as a row of u's history, with the buttons u may press. */
	private Map<String, Object> row(Map<String, Object> l, Map<String, Object> u) {
		Map<String, Object> stu = student(l);
		LocalDateTime b = LocalDateTime.parse(s(l.get("beginTime")), MINUTE), e = LocalDateTime.parse(s(l.get("endTime")), MINUTE);
		String week = WEEK[b.getDayOfWeek().ordinal()] + (b.toLocalDate().equals(e.toLocalDate()) ? "" : "至" + WEEK[e.getDayOfWeek().ordinal()]);
		return m("id", l.get("id"), "studentId", stu.get("id"), "studentName", stu.get("name"), "studentNo", stu.get("no"),
				"beginTime", l.get("beginTime"), "endTime", l.get("endTime"), "leaveType", l.get("leaveType"),
				"startType", l.get("startType"), "chsWeekTime", week, "state", l.get("state"),
				"showAuditBtn", flag(state(l, "0") && u.get("id").equals(l.get("chargeTeacherId")) && "1".equals(l.get("startType"))),
				"showComebackBtn", flag(!isParent(u) && state(l, "13")));
	}

	/** Every class of the owner of menuAuthKey (who must be userId) with its students. */
	private Object classStudents(Request r) throws Fail {
		Map<String, Object> u = st.authUser(r.need("menuAuthKey"));
		if (!s(u.get("id")).equals(r.p("userId"))) throw new Fail("没有访问权限");
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> c : classes(u)) {
			List<Object> students = new ArrayList<>();
			for (Map<String, Object> stu : st.where("students", "classId", s(c.get("id"))))
				students.add(m("id", stu.get("id"), "studentName", stu.get("name"), "studentNo", stu.get("no")));
			rows.add(m("gradeClassId", c.get("id"), "gradeLevel", st.obj("school").get("level"),
					"gradeYear", st.byId("grades", s(c.get("gradeId"))).get("year"),
					"classNo", s(c.get("name")).replaceAll("\\D", ""), "students", students));
		}
		return m("rows", rows);
	}

	private Map<String, Object> child(Map<String, Object> parent) throws Fail {
		Map<String, Object> stu = st.byId("students", s(parent.get("studentId")));
		if (stu == null) throw new Fail("没有关联的学生");
		return stu;
	}

	/** The parent's child and the child's head teacher. */
	private Object studentAndCharger(Request r) throws Fail {
		Map<String, Object> stu = child(st.user(r.need("userId")));
		Map<String, Object> charger = st.byId("users", s(klass(stu).get("chargerId")));
		return m("chargeTeacherId", charger.get("id"), "chargeTeacherName", charger.get("userName"),
				"studentId", stu.get("id"), "studentName", stu.get("name"));
	}

	/**
	 * A parent's request for the child (startType 1, leaveType, chargeTeacherId: the child's head
	 * teacher, who is told), or a teacher's for a student of their classes, granted at once; with
	 * notice "1" the parent is told.
	 */
	private Object add(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("userId"));
		Map<String, Object> stu = st.byId("students", r.need("studentId"));
		if (stu == null) throw new Fail("学生不存在");
		boolean parent = "1".equals(r.p("startType"));
		if (parent ? !stu.get("id").equals(u.get("studentId")) : !classes(u).contains(klass(stu))) throw new Fail("没有该学生的权限");
		String charger = s(klass(stu).get("chargerId"));
		if (parent && !charger.equals(r.p("chargeTeacherId"))) throw new Fail("审批老师不是该学生的班主任");
		if (parent && !r.p("leaveType").matches("[01]")) throw new Fail("请选择请假类型");
		Map<String, Object> l = m("id", st.nextId(), "studentId", stu.get("id"), "createUserId", u.get("id"),
				"startType", flag(parent), "leaveType", parent ? r.p("leaveType") : "0", "chargeTeacherId", charger,
				"createTime", LocalDateTime.now().format(MINUTE), "state", parent ? "0" : "1");
		times(l, r);
		st.table("leaves").add(l);
		if (parent) tell(charger, "请假申请", stu.get("name") + "家长提交了请假申请", "leave");
		else if ("1".equals(r.p("notice")))
			tell(s(stu.get("parentId")), "请假通知", u.get("userName") + "老师为" + stu.get("name") + "请假：" + l.get("beginTime") + "至" + l.get("endTime"), "leaveParent");
		return row(l, u);
	}

	/** Sets beginTime, endTime (later than the beginning) and leaveReason from the request. */
	private static void times(Map<String, Object> l, Request r) throws Fail {
		String b = r.need("beginTime"), e = r.need("endTime");
		try {
			if (!LocalDateTime.parse(e, MINUTE).isAfter(LocalDateTime.parse(b, MINUTE))) throw new Fail("结束时间必须晚于开始时间");
		} catch (DateTimeParseException x) {
			throw new Fail("时间格式错误");
		}
		l.put("beginTime", b);
		l.put("endTime", e);
		l.put("leaveReason", r.need("leaveReason"));
	}

	private void tell(String userId, String title, String content, String menuKey) {
		LocalDateTime now = LocalDateTime.now();
		st.table("messages").add(m("id", st.nextId(), "userId", userId, "title", title, "content", content,
				"date", now.toLocalDate().toString(), "time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
				"belongMenuKey", menuKey, "read", "0"));
	}

	/** A request waiting, or a teacher's granted one, may still change. */
	private static boolean editable(Map<String, Object> l) {
		return state(l, "0") || state(l, "1") && "0".equals(l.get("startType"));
	}

	/** New times and reason; answers the row as its author sees it. */
	private Object update(Request r) throws Fail {
		Map<String, Object> l = leave(r.need("id"));
		if (!editable(l)) throw new Fail("该请假已审批，不能修改");
		times(l, r);
		return row(l, st.byId("users", s(l.get("createUserId"))));
	}

	/** u's history (a parent's: the child's), newest first, ROWS a page. */
	private Object history(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("userId"));
		if (isParent(u)) child(u);
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> l : st.table("leaves")) if (sees(u, l)) mine.add(l);
		mine.sort(NEWEST);
		int page = Math.max(1, r.p("page").matches("\\d+") ? Integer.parseInt(r.p("page")) : 1);
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> l : mine.subList(Math.min(mine.size(), (page - 1) * ROWS), Math.min(mine.size(), page * ROWS))) rows.add(row(l, u));
		return m("rows", rows, "total", mine.size());
	}

	/** The head teacher's decision on a waiting request: state 1 grants, 2 refuses (with a reason). */
	private Object chk(Request r) throws Fail {
		Map<String, Object> l = leave(r.need("id"));
		if (!state(l, "0")) throw new Fail("该请假已审批");
		String state = r.need("state");
		if (!state.matches("[12]")) throw new Fail("审批结果不正确");
		if (state.equals("2") && r.p("chkReason").isBlank()) throw new Fail("请填写拒绝理由");
		l.put("state", state);
		l.put("chkReason", r.p("chkReason").trim());
		l.put("auditTime", LocalDateTime.now().format(MINUTE));
		return "";
	}

	/** A teacher confirms that a student on granted leave, or out of school, is back. */
	private Object comeback(Request r) throws Fail {
		Map<String, Object> l = leave(r.need("id"));
		if (!state(l, "13")) throw new Fail("该请假不能确认归校");
		l.put("state", "4");
		l.put("comebackTime", LocalDateTime.now().format(MINUTE));
		return "";
	}

	/** One request as u sees it: basicInfo, buttonInfo, and auditInfo, leaveSchoolInfo, comebackInfo when there are. */
	private Object detail(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("userId")), l = leave(r.need("id"));
		if (!sees(u, l)) throw new Fail("没有查看权限");
		Map<String, Object> creator = st.byId("users", s(l.get("createUserId"))), stu = student(l);
		Map<String, Object> basic = row(l, u);
		basic.put("leaveReason", l.get("leaveReason"));
		basic.put("createTime", l.get("createTime"));
		basic.put("createUserName", isParent(creator) ? stu.get("name") + s(creator.get("appellation")) : creator.get("userName"));
		boolean own = u == creator;
		Map<String, Object> parent = st.byId("users", s(stu.get("parentId")));
		Map<String, Object> data = m("basicInfo", basic, "buttonInfo", m("contactTeacherBtn", flag(isParent(u)),
				"teacherTelephone", st.byId("users", s(l.get("chargeTeacherId"))).get("telephone"),
				"contactParentBtn", flag(!isParent(u) && parent != null), "parentTelephone", parent == null ? "" : parent.get("telephone"),
				"modifyLeaveBtn", flag(own && editable(l)), "deleteLeaveBtn", flag(own && state(l, "012"))));
		if ("1".equals(l.get("startType")))
			data.put("auditInfo", m("showAudit", flag(!state(l, "0")), "auditResult", state(l, "2") ? "2" : "1",
					"auditResult_", state(l, "2") ? "已拒绝" : "已同意", "chkReason", l.get("chkReason"), "auditTime", l.get("auditTime")));
		if (l.get("leaveTime") != null) data.put("leaveSchoolInfo", m("leaveTime", l.get("leaveTime"), "leaveImage", l.get("leaveImage")));
		if (l.get("comebackTime") != null) data.put("comebackInfo", m("comebackTime", l.get("comebackTime"), "comebackImage", l.get("comebackImage")));
		return data;
	}

	/** A request not yet under way (the student has not left) is taken back. */
	private Object delete(Request r) throws Fail {
		Map<String, Object> l = leave(r.need("id"));
		if (!state(l, "012")) throw new Fail("学生已离校，不能删除");
		st.table("leaves").remove(l);
		return "";
	}
}
