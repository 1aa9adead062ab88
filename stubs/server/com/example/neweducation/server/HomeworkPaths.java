/*
 * Stand-in for the school's server: homework (grouped by day, paged by a lastDay cursor), study
 * records, and the students of a class.
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.example.neweducation.server.SchoolServer.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.example.neweducation.server.Store.m;
import static com.example.neweducation.server.Store.s;

final class HomeworkPaths {
	/** Days of homework in one page. */
	private static final int DAYS = 3;
	/** Study records in one page. */
	private static final int ROWS = 10;
	private static final String[] VOICES = {"voiceUrl", "voiceUrl2", "voiceUrl3"};
	private final Store st;

	HomeworkPaths(SchoolServer server) {
		st = server.store;
		server.on("/asch/homework/findGradeClassesByAuth.json", r -> m("rows", classRefs(authUser(r))));
		server.on("/asch/homework/teacher/gradeClassList2.json", r -> homeworks(s(klass(r.need("gradeClassId")).get("id")), r.p("lastDay")));
		server.on("/asch/homework/studentListByAuth.json", r -> homeworks(s(child(authUser(r)).get("classId")), r.p("lastDay")));
		server.on("/asch/homework/add.json", this::add);
		server.on("/asch/homework/update.json", r -> fill(homework(r.need("id")), r));
		server.on("/asch/homework/delete.json", r -> {
			st.table("homework").remove(homework(r.need("homeworkId")));
			return m(); // TaskMage reads data as a map
		});
		server.on("/asch/studyRecord/teacher/findClassListByAuth.json", r -> classRefs(authUser(r)));
		server.on("/asch/studyRecord/teacher/findClassStudentRecords.json", this::classRecords);
		server.on("/asch/studyRecord/findStudentRecordList.json", this::recordList);
		server.on("/asch/studyRecord/teacher/add.json", this::addRecords);
		server.on("/asch/studyRecord/teacher/delete.json", this::deleteRecord);
		server.on("/asch/organize/studentList.json", this::students);
	}

	/** The owner of menuAuthKey, who must be the userId sent. */
	private Map<String, Object> authUser(Request r) throws Fail {
		Map<String, Object> u = st.authUser(r.need("menuAuthKey"));
		if (!s(u.get("id")).equals(r.p("userId"))) throw new Fail("没有访问权限");
		return u;
	}

	/**
	 * The classes a staff member works with: every class for the principal and the director, the
	 * grades' classes for a grade leader, else the classes taught or led; none for a parent.
	 */
	private List<Map<String, Object>> classes(Map<String, Object> u) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : st.table("classes")) {
			boolean mine = switch (s(u.get("userType"))) {
				case "1", "2" -> true;
				case "3" -> ((List<?>) u.getOrDefault("grades", List.of())).contains(c.get("gradeId"));
				case "6" -> false;
				default -> ((List<?>) u.getOrDefault("teach", List.of())).contains(c.get("id")) || s(u.get("id")).equals(c.get("chargerId"));
			};
			if (mine) out.add(c);
		}
		return out;
	}

	private boolean mayTeach(Map<String, Object> u, Object classId) {
		return classes(u).stream().anyMatch(c -> c.get("id").equals(classId));
	}

	private List<Object> classRefs(Map<String, Object> u) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : classes(u)) out.add(m("gradeClassId", c.get("id"), "gradeClassName", c.get("name")));
		return out;
	}

	private Map<String, Object> klass(String id) throws Fail {
		Map<String, Object> c = st.byId("classes", id);
		if (c == null) throw new Fail("班级不存在");
		return c;
	}

	private Map<String, Object> child(Map<String, Object> parent) throws Fail {
		Map<String, Object> c = st.byId("students", s(parent.get("studentId")));
		if (c == null) throw new Fail("没有关联的学生");
		return c;
	}

	private Map<String, Object> homework(String id) throws Fail {
		Map<String, Object> h = st.byId("homework", id);
		if (h == null) throw new Fail("作业不存在");
		return h;
	}

	/**
	 * A class's homework on the DAYS latest dates before lastDay (from the newest when empty):
	 * {homeworks: {date: [{teacherName, teacherId, homeworkList}]}, lastDay: the oldest date sent}.
	 */
	private Object homeworks(String classId, String lastDay) {
		Map<String, Map<String, List<Object>>> days = new TreeMap<>(Comparator.reverseOrder());
		for (Map<String, Object> h : st.where("homework", "classId", classId)) {
			if (!lastDay.isEmpty() && s(h.get("date")).compareTo(lastDay) >= 0) continue;
			Map<String, Object> view = m("id", h.get("id"), "content", h.get("content"), "pictures", h.getOrDefault("pictures", List.of()));
			for (String v : VOICES) view.put(v, h.get(v));
			days.computeIfAbsent(s(h.get("date")), d -> new LinkedHashMap<>())
					.computeIfAbsent(s(h.get("teacherId")), t -> new ArrayList<>()).add(view);
		}
		Map<String, Object> page = new LinkedHashMap<>();
		String last = "";
		for (Map.Entry<String, Map<String, List<Object>>> day : days.entrySet()) {
			if (page.size() == DAYS) break;
			List<Object> teachers = new ArrayList<>();
			for (Map.Entry<String, List<Object>> t : day.getValue().entrySet()) {
				Map<String, Object> teacher = st.byId("users", t.getKey());
				teachers.add(m("teacherName", teacher == null ? "" : teacher.get("userName"), "teacherId", t.getKey(), "homeworkList", t.getValue()));
			}
			page.put(day.getKey(), teachers);
			last = day.getKey();
		}
		return m("homeworks", page, "lastDay", last);
	}

	/** Today's homework of a class the teacher works with. */
	private Object add(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("userId"));
		String classId = s(klass(r.need("gradeClassId")).get("id"));
		if (!mayTeach(u, classId)) throw new Fail("没有该班级的权限");
		Map<String, Object> h = m("id", st.nextId(), "classId", classId, "teacherId", u.get("id"), "date", LocalDate.now().toString());
		fill(h, r);
		st.table("homework").add(h);
		return "";
	}

	/** Sets text, pictures (JSON [{originUrl}]) and clips from the request; one of them must be given. */
	private Object fill(Map<String, Object> h, Request r) throws Fail {
		List<Object> pictures = new ArrayList<>();
		try {
			if (!r.p("pictures").isBlank())
				for (JsonElement e : JsonParser.parseString(r.p("pictures")).getAsJsonArray())
					pictures.add(m("originUrl", e.getAsJsonObject().get("originUrl").getAsString()));
		} catch (RuntimeException e) {
			throw new Fail("图片参数格式错误");
		}
		String content = r.p("content").trim();
		boolean any = !content.isEmpty() || !pictures.isEmpty();
		for (String v : VOICES) any |= !r.p(v).isBlank();
		if (!any) throw new Fail("作业内容不能为空");
		h.put("content", content);
		h.put("pictures", pictures);
		for (String v : VOICES) h.put(v, r.p(v).trim());
		return "";
	}

	private static String when(Map<String, Object> rec) {
		return rec.get("date") + " " + rec.get("time");
	}

	/** The newest first (the same second: the later id first). */
	private static final Comparator<Map<String, Object>> NEWEST = Comparator.comparing(HomeworkPaths::when)
			.thenComparing(rec -> Long.parseLong(s(rec.get("id")))).reversed();

	/** Each student of the class with the number of study records and the date of the latest. */
	private Object classRecords(Request r) throws Fail {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> stu : st.where("students", "classId", s(klass(r.need("gradeClassId")).get("id")))) {
			List<Map<String, Object>> recs = st.where("studyRecords", "studentId", s(stu.get("id")));
			recs.sort(NEWEST);
			out.add(m("studentId", stu.get("id"), "studentName", stu.get("name"), "studentNo", stu.get("no"),
					"recordCounts", recs.size(), "lastRecord", recs.isEmpty() ? "" : recs.get(0).get("date")));
		}
		return out;
	}

	/** The student, whom the user must teach or be the parent of. */
	private Map<String, Object> student(Map<String, Object> u, String studentId) throws Fail {
		Map<String, Object> stu = st.byId("students", studentId);
		if (stu == null) throw new Fail("学生不存在");
		if (!stu.get("id").equals(u.get("studentId")) && !mayTeach(u, stu.get("classId"))) throw new Fail("没有该学生的权限");
		return stu;
	}

	/** A student's study records, newest first, ROWS a page. */
	private Object recordList(Request r) throws Fail {
		Map<String, Object> stu = student(st.user(r.need("userId")), r.need("studentId"));
		List<Map<String, Object>> recs = st.where("studyRecords", "studentId", s(stu.get("id")));
		recs.sort(NEWEST);
		int page;
		try {
			page = Math.max(1, Integer.parseInt(r.p("page").trim()));
		} catch (NumberFormatException e) {
			page = 1;
		}
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> rec : recs.subList(Math.min(recs.size(), (page - 1) * ROWS), Math.min(recs.size(), page * ROWS))) {
			Map<String, Object> teacher = st.byId("users", s(rec.get("teacherId")));
			rows.add(m("id", rec.get("id"), "content", rec.get("content"), "createTime", when(rec),
					"teacherName", teacher == null ? "" : teacher.get("userName")));
		}
		return m("rows", rows, "total", recs.size());
	}

	/** The same record for each student of studentIds (comma-separated), by a teacher of theirs. */
	private Object addRecords(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("userId"));
		String content = r.p("content").trim();
		if (content.isEmpty()) throw new Fail("记录内容不能为空");
		List<Map<String, Object>> students = new ArrayList<>();
		for (String id : r.need("studentIds").split(",")) {
			Map<String, Object> stu = st.byId("students", id.trim());
			if (stu == null) throw new Fail("学生不存在");
			if (!mayTeach(u, stu.get("classId"))) throw new Fail("没有该学生的权限");
			if (!students.contains(stu)) students.add(stu);
		}
		String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		for (Map<String, Object> stu : students)
			st.table("studyRecords").add(m("id", st.nextId(), "studentId", stu.get("id"), "teacherId", u.get("id"),
					"date", LocalDate.now().toString(), "time", time, "content", content));
		return "";
	}

	private Object deleteRecord(Request r) throws Fail {
		Map<String, Object> u = st.user(r.need("userId"));
		Map<String, Object> rec = st.byId("studyRecords", r.need("studyRecordId"));
		if (rec == null) throw new Fail("记录不存在");
		if (!mayTeach(u, st.byId("students", s(rec.get("studentId"))).get("classId"))) throw new Fail("没有权限删除该记录");
		st.table("studyRecords").remove(rec);
		return "";
	}

	private Object students(Request r) throws Fail {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> stu : st.where("students", "classId", s(klass(r.need("gradeClassId")).get("id"))))
			rows.add(m("id", stu.get("id"), "studentName", stu.get("name"), "studentNo", stu.get("no")));
		return m("rows", rows);
	}
}
