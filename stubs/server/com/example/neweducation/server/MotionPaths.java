/*
 * Stand-in for the school's server: students' steps. Every figure (averages, counts, ranks, the
 * 7-day series) is computed from the seed's "steps": per student id the daily counts, index 0 =
 * today. A day outside a student's record counts 0 steps.
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.example.neweducation.server.SchoolServer.Request;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.example.neweducation.server.Store.m;
import static com.example.neweducation.server.Store.s;

final class MotionPaths {
	private final Store st;

	MotionPaths(SchoolServer server) {
		st = server.store;
		String p = "/asch/studentStep/";
		server.on(p + "teacher/findLevelByAuth.json", r -> m("statisticLevel", level(st.authUser(r.need("menuAuthKey")))));
		server.on(p + "schoolByAuth.json", this::school);
		server.on(p + "gradeByAuth.json", this::grades);
		server.on(p + "classByAuth.json", this::classes);
		server.on(p + "classDetail.json", this::classDetail);
		server.on(p + "studentDetail.json", this::studentDetail);
	}

	/** "1": the school (principal, director), "2": grades (grade leader), "3": classes, "0": none. */
	private String level(Map<String, Object> u) {
		return st.level(u);
	}

	private List<Map<String, Object>> allowed(Request r) throws Fail {
		return st.allowedClasses(r.need("menuAuthKey"), r.need("userId"), "没有查看运动数据的权限");
	}

	/** Days before today of queryDay ("" is today), or a "-1" reply for a wrong date. */
	private static int day(Request r) throws Fail {
		try {
			return r.p("queryDay").isEmpty() ? 0 : (int) ChronoUnit.DAYS.between(LocalDate.parse(r.p("queryDay")), LocalDate.now());
		} catch (DateTimeParseException e) {
			throw new Fail("日期格式错误：" + r.p("queryDay"));
		}
	}

	private int steps(Map<String, Object> student, int day) {
		List<?> counts = (List<?>) st.obj("steps").get(s(student.get("id")));
		return counts == null || day < 0 || day >= counts.size() ? 0 : Integer.parseInt(s(counts.get(day)));
	}

	private List<Map<String, Object>> students(List<Map<String, Object>> classes) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : classes) out.addAll(st.where("students", "classId", s(c.get("id"))));
		return out;
	}

	private long avg(List<Map<String, Object>> students, int day) {
		long sum = 0;
		for (Map<String, Object> stu : students) sum += steps(stu, day);
		return students.isEmpty() ? 0 : Math.round((double) sum / students.size());
	}

	/** The seven days up to the day, oldest first: {day (MM-dd), step (the average)}. */
	private List<Object> week(List<Map<String, Object>> students, int day) {
		List<Object> out = new ArrayList<>();
		for (int i = day + 6; i >= day; i--)
			out.add(m("day", LocalDate.now().minusDays(i).format(DateTimeFormatter.ofPattern("MM-dd")), "step", avg(students, i)));
		return out;
	}

	/** The students by the day's steps, most first, with their ranks (equal counts share one). */
	private List<Map<String, Object>> ranking(List<Map<String, Object>> students, int day) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> stu : students)
			out.add(m("studentId", stu.get("id"), "studentName", stu.get("name"), "stepCount", steps(stu, day), "studentGender", stu.get("gender")));
		out.sort(Comparator.comparing(x -> -(Integer) x.get("stepCount")));
		for (Map<String, Object> x : out) {
			int rank = 1;
			for (Map<String, Object> y : out) if ((Integer) y.get("stepCount") > (Integer) x.get("stepCount")) rank++;
			x.put("rank", rank);
		}
		return out;
	}

	/** The figures of a group of students for the day: average, count, 7-day series, top three. */
	private Map<String, Object> figures(Map<String, Object> into, List<Map<String, Object>> students, int day) {
		List<Map<String, Object>> top = new ArrayList<>();
		for (Map<String, Object> x : ranking(students, day)) if (top.size() < 3 && (Integer) x.get("stepCount") > 0) top.add(x);
		into.putAll(m("todayAvgStep", avg(students, day), "studentCounts", students.size(), "recentAvgSteps", week(students, day), "topStudents", top));
		return into;
	}

	private Object school(Request r) throws Fail {
		allowed(r);
		if (!level(st.authUser(r.p("menuAuthKey"))).equals("1")) throw new Fail("没有查看全校运动数据的权限");
		return figures(m(), students(st.table("classes")), day(r));
	}

	private Object grades(Request r) throws Fail {
		List<Map<String, Object>> classes = allowed(r);
		int day = day(r);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> g : st.table("grades")) {
			List<Map<String, Object>> in = new ArrayList<>();
			for (Map<String, Object> c : classes) if (g.get("id").equals(c.get("gradeId"))) in.add(c);
			if (!in.isEmpty()) out.add(figures(m("gradeId", g.get("id"), "gradeName", g.get("name")), students(in), day));
		}
		return out;
	}

	private Object classes(Request r) throws Fail {
		List<Map<String, Object>> classes = allowed(r);
		int day = day(r);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : classes)
			if (r.p("gradeId").isEmpty() || r.p("gradeId").equals(c.get("gradeId")))
				out.add(figures(m("gradeClassId", c.get("id"), "gradeClassName", c.get("name")), students(List.of(c)), day));
		return out;
	}

	private Object classDetail(Request r) throws Fail {
		Map<String, Object> c = st.byId("classes", r.need("gradeClassId"));
		if (c == null) throw new Fail("班级不存在");
		List<Map<String, Object>> students = students(List.of(c));
		int day = day(r);
		return m("todayAvgStep", avg(students, day), "studentCounts", students.size(), "studentList", ranking(students, day));
	}

	/** A student's steps: by studentId, or the child of the parent userId. */
	private Object studentDetail(Request r) throws Fail {
		String id = r.p("studentId").isEmpty() ? s(st.user(r.need("userId")).get("studentId")) : r.p("studentId");
		Map<String, Object> stu = st.byId("students", id);
		if (stu == null) throw new Fail("没有该学生");
		int day = day(r);
		List<Object> week = week(List.of(stu), day);
		long total = 0;
		for (Object d : week) total += (Long) ((Map<?, ?>) d).get("step");
		return m("studentName", stu.get("name"), "todaySteps", steps(stu, day), "totalSteps", total,
				"avgSteps", Math.round(total / 7.0), "recentSteps", week);
	}
}
