/*
 * Stand-in for the school's server: school gate attendance (/asch/schoolMonitor/...,
 * /asch/schoolGate/...) and dormitory attendance (/asch/dormitory/...). Every count is computed
 * from the seed's pass records of the queried day ("gatePasses", "dormPasses": studentId, date,
 * time, passType "1" in / "0" out, deviceName): a student is in (the school, the dormitory) when
 * the last pass of that day went in, else out. Dormitory figures count boarders only.
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.example.neweducation.server.SchoolServer.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.example.neweducation.server.Store.m;
import static com.example.neweducation.server.Store.s;

final class AttendancePaths {
	private static final String GATE = "gatePasses", DORM = "dormPasses";
	private final Store st;

	AttendancePaths(SchoolServer server) {
		st = server.store;
		String g = "/asch/schoolMonitor/", d = "/asch/dormitory/";
		server.on(g + "teacher/findLevelByAuth.json", r -> m("statisticLevel", st.level(st.authUser(r.need("menuAuthKey")))));
		server.on(d + "teacher/findLevelByAuth.json", r -> m("statisticLevel", st.level(st.authUser(r.need("menuAuthKey")))));
		server.on(g + "schoolByAuth.json", this::gateSchool);
		server.on(g + "gradeByAuth.json", this::gateGrades);
		server.on(g + "classByAuth.json", this::gateClasses);
		server.on(g + "gradeClassDetail.json", this::gateClass);
		server.on("/asch/schoolGate/parent/findByAuth.json", this::gateLog);
		server.on(d + "schoolByAuth.json", this::dormSchool);
		server.on(d + "gradeByAuth.json", r -> dormGroups(r, false));
		server.on(d + "classByAuth.json", r -> dormGroups(r, true));
		server.on(d + "classDetail.json", this::dormClass);
		server.on(d + "studentDetail.json", this::dormLog);
	}

	/** queryDay as yyyy-MM-dd ("" is today), or a "-1" reply for a wrong date. */
	private static String date(Request r) throws Fail {
		try {
			return r.p("queryDay").isEmpty() ? LocalDate.now().toString() : LocalDate.parse(r.p("queryDay")).toString();
		} catch (DateTimeParseException e) {
			throw new Fail("日期格式错误：" + r.p("queryDay"));
		}
	}

	/** The classes the user of menuAuthKey may see, when that user is userId; else a "-1" reply. */
	private List<Map<String, Object>> scope(Request r, boolean school) throws Fail {
		Map<String, Object> u = st.authUser(r.need("menuAuthKey"));
		String level = st.level(u);
		if (!s(u.get("id")).equals(r.need("userId")) || level.equals("0") || school && !level.equals("1"))
			throw new Fail("没有查看该统计的权限");
		return st.visibleClasses(u);
	}

	private Map<String, Object> classOf(String id) throws Fail {
		Map<String, Object> c = st.byId("classes", id);
		if (c == null) throw new Fail("班级不存在");
		return c;
	}

	/** The students of the classes; boarders only when boarders is true. */
	private List<Map<String, Object>> students(List<Map<String, Object>> classes, boolean boarders) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : classes)
			for (Map<String, Object> stu : st.where("students", "classId", s(c.get("id"))))
				if (!boarders || "1".equals(stu.get("boarder"))) out.add(stu);
		return out;
	}

	/** A student's passes of the day in time order. */
	private List<Map<String, Object>> passes(String table, Map<String, Object> stu, String date) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> p : st.where(table, "studentId", s(stu.get("id")))) if (date.equals(p.get("date"))) out.add(p);
		out.sort(Comparator.comparing(p -> s(p.get("time"))));
		return out;
	}

	private Map<String, Object> last(String table, Map<String, Object> stu, String date) {
		List<Map<String, Object>> l = passes(table, stu, date);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	private boolean in(String table, Map<String, Object> stu, String date) {
		Map<String, Object> p = last(table, stu, date);
		return p != null && "1".equals(p.get("passType"));
	}

	private int countIn(String table, List<Map<String, Object>> students, String date) {
		int n = 0;
		for (Map<String, Object> stu : students) if (in(table, stu, date)) n++;
		return n;
	}

	/** When the figures were taken: the day and the time of its last pass counted. */
	private String statisticTime(String table, List<Map<String, Object>> students, String date) {
		String time = "";
		for (Map<String, Object> stu : students) {
			Map<String, Object> p = last(table, stu, date);
			if (p != null && s(p.get("time")).compareTo(time) > 0) time = s(p.get("time"));
		}
		return (date + " " + time).trim();
	}

	private List<Map<String, Object>> pass(List<Map<String, Object>> passes) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> p : passes)
			out.add(m("passType", p.get("passType"), "passTime", p.get("date") + " " + p.get("time"), "deviceName", p.get("deviceName")));
		return out;
	}

	private Map<String, Object> inOut(List<Map<String, Object>> students, String date) {
		int in = countIn(GATE, students, date);
		return m("in", in, "out", students.size() - in);
	}

	private static String percent(int part, int whole) {
		return whole == 0 ? "0%" : BigDecimal.valueOf(part * 100L).divide(BigDecimal.valueOf(whole), 2, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString() + "%";
	}

	private Object gateSchool(Request r) throws Fail {
		List<Map<String, Object>> students = students(scope(r, true), false);
		String date = date(r);
		int in = countIn(GATE, students, date), total = students.size();
		return m("in", in, "out", total - in, "total", total, "inRatio", percent(in, total), "outRatio", percent(total - in, total),
				"statisticTime", statisticTime(GATE, students, date));
	}

	private Object gateGrades(Request r) throws Fail {
		List<Map<String, Object>> classes = scope(r, false);
		String date = date(r);
		List<Object> infos = new ArrayList<>();
		for (Map<String, Object> g : st.table("grades")) {
			List<Map<String, Object>> mine = new ArrayList<>();
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> c : classes) {
				if (!g.get("id").equals(c.get("gradeId"))) continue;
				mine.add(c);
				Map<String, Object> charger = st.byId("users", s(c.get("chargerId")));
				rows.add(m("gradeClassId", c.get("id"), "gradeClassName", c.get("name"), "inOutCounts", inOut(students(List.of(c), false), date),
						"gradeClassChargerId", c.get("chargerId"), "gradeClassChargerTelephone", charger == null ? "" : charger.get("telephone")));
			}
			if (!mine.isEmpty())
				infos.add(m("gradeId", g.get("id"), "gradeName", g.get("name"), "inOutCounts", inOut(students(mine, false), date), "gradeClasses", rows));
		}
		return m("statisticTime", statisticTime(GATE, students(classes, false), date), "infos", infos);
	}

	private Object gateClasses(Request r) throws Fail {
		List<Map<String, Object>> classes = scope(r, false);
		String date = date(r);
		List<Object> infos = new ArrayList<>();
		for (Map<String, Object> c : classes)
			infos.add(m("gradeClassId", c.get("id"), "gradeClassName", c.get("name"), "inOutCounts", inOut(students(List.of(c), false), date)));
		return m("statisticTime", statisticTime(GATE, students(classes, false), date), "infos", infos);
	}

	/** A class's students of the day, studentStatus "1" in school, "0" out. */
	private Object gateClass(Request r) throws Fail {
		Map<String, Object> c = classOf(r.need("gradeClassId"));
		String date = date(r);
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> stu : students(List.of(c), false)) {
			Map<String, Object> parent = st.byId("users", s(stu.get("parentId")));
			rows.add(m("studentId", stu.get("id"), "studentName", stu.get("name"), "studentGender", stu.get("gender"),
					"studentStatus", in(GATE, stu, date) ? "1" : "0", "parentId", stu.get("parentId"),
					"parentTelephone", parent == null ? "" : parent.get("telephone")));
		}
		return m("gradeClassName", c.get("name"), "inOutCounts", inOut(students(List.of(c), false), date), "students", rows);
	}

	/**
	 * A student's gate passes of the day: for the parent userId (menuAuthKey theirs) their child, or
	 * for the staff realUserId a student of a class they may see, whose parent is userId.
	 */
	private Object gateLog(Request r) throws Fail {
		Map<String, Object> stu;
		if (r.p("realUserId").isEmpty()) {
			Map<String, Object> parent = st.user(r.need("userId"));
			if (!st.authUser(r.need("menuAuthKey")).equals(parent)) throw new Fail("没有访问权限");
			stu = st.byId("students", s(parent.get("studentId")));
			if (stu == null || !r.p("studentId").isEmpty() && !r.p("studentId").equals(stu.get("id"))) throw new Fail("只能查看自己孩子的记录");
		} else {
			stu = st.byId("students", r.need("studentId"));
			if (stu == null || !r.need("userId").equals(stu.get("parentId"))) throw new Fail("没有该学生");
			if (!st.visibleClasses(st.user(r.p("realUserId"))).contains(st.byId("classes", s(stu.get("classId")))))
				throw new Fail("没有查看该学生记录的权限");
		}
		return m("studentName", stu.get("name"), "passList", pass(passes(GATE, stu, date(r))));
	}

	/** Boarders' counts by gender: maleCounts, maleInCounts, maleOutCounts and the same for female. */
	private Map<String, Object> dorm(Map<String, Object> into, List<Map<String, Object>> boarders, String date) {
		for (String[] g : new String[][]{{"0", "male"}, {"1", "female"}}) {
			List<Map<String, Object>> of = new ArrayList<>();
			for (Map<String, Object> stu : boarders) if (g[0].equals(stu.get("gender"))) of.add(stu);
			int in = countIn(DORM, of, date);
			into.putAll(m(g[1] + "Counts", of.size(), g[1] + "InCounts", in, g[1] + "OutCounts", of.size() - in));
		}
		return into;
	}

	/** The school's boarders, and per building those whose last pass of the day went in there. */
	private Object dormSchool(Request r) throws Fail {
		List<Map<String, Object>> boarders = students(scope(r, true), true);
		String date = date(r);
		Set<String> buildings = new LinkedHashSet<>();
		for (Map<String, Object> p : st.table(DORM)) buildings.add(s(p.get("deviceName")));
		List<Object> list = new ArrayList<>();
		for (String b : buildings) {
			int n = 0;
			for (Map<String, Object> stu : boarders) if (in(DORM, stu, date) && b.equals(last(DORM, stu, date).get("deviceName"))) n++;
			list.add(m("deviceName", b, "inCounts", n));
		}
		Map<String, Object> out = dorm(m("statisticTime", statisticTime(DORM, boarders, date), "totalCounts", boarders.size()), boarders, date);
		out.put("dormitoryInList", list);
		return out;
	}

	/** The grades (or, for classes, the classes of gradeId, all when it is "") with their boarders' counts. */
	private Object dormGroups(Request r, boolean classes) throws Fail {
		List<Map<String, Object>> mine = scope(r, false);
		String date = date(r);
		List<Object> infos = new ArrayList<>();
		if (classes) {
			for (Map<String, Object> c : mine)
				if (r.p("gradeId").isEmpty() || r.p("gradeId").equals(c.get("gradeId")))
					infos.add(dorm(m("gradeClassId", c.get("id"), "gradeClassName", c.get("name")), students(List.of(c), true), date));
		} else {
			for (Map<String, Object> g : st.table("grades")) {
				List<Map<String, Object>> of = new ArrayList<>();
				for (Map<String, Object> c : mine) if (g.get("id").equals(c.get("gradeId"))) of.add(c);
				if (!of.isEmpty()) infos.add(dorm(m("gradeId", g.get("id"), "gradeName", g.get("name")), students(of, true), date));
			}
		}
		return m("statisticTime", statisticTime(DORM, students(mine, true), date), "infos", infos);
	}

	/** A class's boarders of the day, boys and girls apart, each with the last pass of the day. */
	private Object dormClass(Request r) throws Fail {
		List<Map<String, Object>> boarders = students(List.of(classOf(r.need("gradeClassId"))), true);
		String date = date(r);
		List<Object> male = new ArrayList<>(), female = new ArrayList<>();
		for (Map<String, Object> stu : boarders) {
			Map<String, Object> p = last(DORM, stu, date);
			Map<String, Object> row = m("studentId", stu.get("id"), "studentName", stu.get("name"), "studentNo", stu.get("no"),
					"isIn", in(DORM, stu, date) ? "1" : "0", "hasRecord", p == null ? "0" : "1");
			if (p != null) row.putAll(pass(List.of(p)).get(0));
			("0".equals(stu.get("gender")) ? male : female).add(row);
		}
		Map<String, Object> out = dorm(m("totalCounts", boarders.size()), boarders, date);
		out.put("maleList", male);
		out.put("femaleList", female);
		return out;
	}

	/** A boarder's dormitory passes of the day: studentId, or the child of the parent userId. */
	private Object dormLog(Request r) throws Fail {
		String id = r.p("studentId").isEmpty() ? s(st.user(r.need("userId")).get("studentId")) : r.p("studentId");
		Map<String, Object> stu = st.byId("students", id);
		if (stu == null) throw new Fail("没有该学生");
		if (!"1".equals(stu.get("boarder"))) throw new Fail(stu.get("name") + "不是住校生");
		return m("studentName", stu.get("name"), "passList", pass(passes(DORM, stu, date(r))));
	}
}
