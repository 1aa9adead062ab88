/*
 * Stand-in for the school's server: exam results and their analysis pages. Every figure (totals,
 * max, average, ranks, score bands) is computed from the seed's "exams": per grade, a title, a
 * date, the subjects (key: name, in score order) and each student's scores, fullScore each.
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.example.neweducation.server.SchoolServer.Raw;
import com.example.neweducation.server.SchoolServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.example.neweducation.server.FilePaths.html;
import static com.example.neweducation.server.Store.m;
import static com.example.neweducation.server.Store.s;

final class ExamPaths {
	/** The subject key of the sum of all subjects, listed first. */
	private static final String TOTAL = "total";
	/** Lower bounds of the score bands, as shares of the full score, best first. */
	private static final double[] BANDS = {0.9, 0.8, 0.7, 0.6, 0};
	private final Store st;

	ExamPaths(SchoolServer server) {
		st = server.store;
		String t = "/asch/studentExam2/teacher/";
		server.on(t + "findLevelByAuth.json", r -> m("statisticLevel", level(st.authUser(r.need("menuAuthKey")))));
		server.on(t + "findGradesByAuth.json", this::grades);
		server.on(t + "findGradeClassesByAuth.json", this::classes);
		server.on(t + "findGradeExamTitles.json", r -> titles(s(row("grades", r.need("gradeId")).get("id")), null));
		server.on(t + "findGradeClassExamTitles.json", r -> titles(s(row("classes", r.need("gradeClassId")).get("gradeId")), null));
		server.on(t + "findStudentExamTitles.json", r -> {
			Map<String, Object> stu = row("students", r.need("studentId"));
			return titles(gradeOf(stu), s(stu.get("id")));
		});
		server.on(t + "gradeExam/findSubjectAndDetails.json", r -> gradeDetails(r, true));
		server.on(t + "gradeExam/findDetails.json", r -> gradeDetails(r, false));
		server.on(t + "gradeClassExam/findSubjectAndDetails.json", r -> classDetails(r, true));
		server.on(t + "gradeClassExam/findDetails.json", r -> classDetails(r, false));
		server.on(t + "studentExam/findDetails.json", this::studentDetails);
		server.on("/asch/studentExam2/analyze.html", this::analyze);
	}

	/** "1": grades with their classes (school and grade heads), "2": a list of classes, "0": none. */
	private String level(Map<String, Object> u) {
		if (st.visibleClasses(u).isEmpty()) return "0";
		return Set.of("1", "2", "3").contains(s(u.get("userType"))) ? "1" : "2";
	}

	private List<Map<String, Object>> allowed(Request r) throws Fail {
		return st.allowedClasses(r.need("menuAuthKey"), r.need("userId"), "没有查看成绩的权限");
	}

	private Object grades(Request r) throws Fail {
		List<Map<String, Object>> classes = allowed(r);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> g : st.table("grades")) {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> c : classes)
				if (g.get("id").equals(c.get("gradeId"))) list.add(m("gradeClassName", c.get("name"), "gradeClassId", c.get("id")));
			if (!list.isEmpty())
				out.add(m("gradeName", g.get("name"), "classCounts", list.size(), "gradeId", g.get("id"), "classList", list));
		}
		return out;
	}

	private Object classes(Request r) throws Fail {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : allowed(r)) out.add(m("gradeClassName", c.get("name"), "gradeClassId", c.get("id")));
		return out;
	}

	private Map<String, Object> row(String table, String id) throws Fail {
		Map<String, Object> row = st.byId(table, id);
		if (row == null) throw new Fail("记录不存在：" + id);
		return row;
	}

	private String gradeOf(Map<String, Object> student) {
		return s(st.byId("classes", s(student.get("classId"))).get("gradeId"));
	}

	/** The grade's exams, newest first; with a studentId only those with the student's scores. */
	private List<Map<String, Object>> exams(String gradeId, String studentId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> e : st.where("exams", "gradeId", gradeId))
			if (studentId == null || scores(e).containsKey(studentId)) out.add(e);
		out.sort(Comparator.comparing((Map<String, Object> e) -> s(e.get("date"))).reversed());
		return out;
	}

	private List<Object> titles(String gradeId, String studentId) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> e : exams(gradeId, studentId)) out.add(m("studentExamTitle", e.get("title")));
		return out;
	}

	private Map<String, Object> exam(String gradeId, String title) throws Fail {
		for (Map<String, Object> e : exams(gradeId, null)) if (e.get("title").equals(title)) return e;
		throw new Fail("没有这次考试：" + title);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<Object>> scores(Map<String, Object> exam) {
		return (Map<String, List<Object>>) exam.get("scores");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> subjects(Map<String, Object> exam) {
		return (Map<String, Object>) exam.get("subjects");
	}

	/** The subject key asked for ("" is the total), or a "-1" reply for one the exam lacks. */
	private static String subject(Map<String, Object> exam, String key) throws Fail {
		if (key.isEmpty()) return TOTAL;
		if (!key.equals(TOTAL) && !subjects(exam).containsKey(key)) throw new Fail("没有这个科目：" + key);
		return key;
	}

	private static String subjectName(Map<String, Object> exam, String key) {
		return key.equals(TOTAL) ? "总分" : s(subjects(exam).get(key));
	}

	private static double fullScore(Map<String, Object> exam, String key) {
		return Double.parseDouble(s(exam.get("fullScore"))) * (key.equals(TOTAL) ? subjects(exam).size() : 1);
	}

	/** The student's score in the subject (the total: all summed), null when they have none. */
	private static Double score(Map<String, Object> exam, String studentId, String key) {
		List<Object> row = scores(exam).get(studentId);
		if (row == null) return null;
		List<String> keys = new ArrayList<>(subjects(exam).keySet());
		double sum = 0;
		for (int i = 0; i < keys.size(); i++) if (key.equals(TOTAL) || keys.get(i).equals(key)) sum += Double.parseDouble(s(row.get(i)));
		return sum;
	}

	/** The scores of a class's students who sat the exam, by student id. */
	private Map<String, Double> classScores(Map<String, Object> exam, Object classId, String key) {
		Map<String, Double> out = new LinkedHashMap<>();
		for (Map<String, Object> stu : st.where("students", "classId", s(classId))) {
			Double v = score(exam, s(stu.get("id")), key);
			if (v != null) out.put(s(stu.get("id")), v);
		}
		return out;
	}

	/** The average of each class of the exam's grade that sat it, by class id. */
	private Map<String, Double> classAverages(Map<String, Object> exam, String key) {
		Map<String, Double> out = new LinkedHashMap<>();
		for (Map<String, Object> c : st.where("classes", "gradeId", s(exam.get("gradeId")))) {
			Map<String, Double> sc = classScores(exam, c.get("id"), key);
			if (!sc.isEmpty()) out.put(s(c.get("id")), avg(sc.values()));
		}
		return out;
	}

	private static Double max(Collection<Double> v) {
		return v.stream().max(Double::compare).orElse(null);
	}

	private static Double avg(Collection<Double> v) {
		return v.isEmpty() ? null : v.stream().mapToDouble(Double::doubleValue).average().getAsDouble();
	}

	/** Each value's rank, highest first; equal values share a rank (1, 2, 2, 4). */
	private static <K> Map<K, Integer> ranks(Map<K, Double> values) {
		Map<K, Integer> out = new LinkedHashMap<>();
		for (Map.Entry<K, Double> e : values.entrySet()) {
			int rank = 1;
			for (double v : values.values()) if (v > e.getValue()) rank++;
			out.put(e.getKey(), rank);
		}
		return out;
	}

	/** The score bands, best first: range ("90-100") and the percent of the scores in it. */
	private static List<Object> sections(Collection<Double> scores, double full) {
		List<Object> out = new ArrayList<>();
		double upper = Double.MAX_VALUE;
		String top = number(full);
		for (double share : BANDS) {
			double lower = Math.ceil(full * share);
			int n = 0;
			for (double v : scores) if (v >= lower && v < upper) n++;
			out.add(m("range", number(lower) + "-" + top, "ratio", scores.isEmpty() ? 0.0 : n * 100.0 / scores.size()));
			top = number(lower - 1);
			upper = lower;
		}
		return out;
	}

	private static String number(double v) {
		return s(SchoolServer.strings(v));
	}

	private List<Object> subjectList(Map<String, Object> exam) {
		List<Object> out = new ArrayList<>(List.of(m("subjectName", subjectName(exam, TOTAL), "subjectKey", TOTAL)));
		subjects(exam).forEach((k, v) -> out.add(m("subjectName", v, "subjectKey", k)));
		return out;
	}

	/** A grade's results: each class's max and average ranked, with max, average and bands of all. */
	private Object gradeDetails(Request r, boolean withSubjects) throws Fail {
		Map<String, Object> grade = row("grades", r.need("gradeId"));
		Map<String, Object> exam = exam(s(grade.get("id")), r.need("studentExamTitle"));
		String key = subject(exam, withSubjects ? r.p("subjectKey") : r.need("subjectKey"));
		Map<String, Double> averages = classAverages(exam, key), all = new LinkedHashMap<>();
		Map<String, Integer> ranks = ranks(averages);
		List<Map<String, Object>> rankList = new ArrayList<>();
		for (String classId : averages.keySet()) {
			Map<String, Double> sc = classScores(exam, classId, key);
			all.putAll(sc);
			rankList.add(m("gradeClassName", st.byId("classes", classId).get("name"), "maxScore", max(sc.values()),
					"avgScore", averages.get(classId), "rank", ranks.get(classId), "gradeClassId", classId));
		}
		rankList.sort(Comparator.comparing(x -> (Integer) x.get("rank")));
		Map<String, Object> detail = m("classRankList", rankList, "scoreSectionList", sections(all.values(), fullScore(exam, key)),
				"subjectName", subjectName(exam, key), "totalMaxScore", max(all.values()), "totalAvgScore", avg(all.values()));
		return withSubjects ? m("subjectList", subjectList(exam), "gradeExamDetail", detail) : m("gradeExamDetail", detail);
	}

	/** A class's results: its students ranked, max, average, bands and the class's rank in its grade. */
	private Object classDetails(Request r, boolean withSubjects) throws Fail {
		Map<String, Object> c = row("classes", r.need("gradeClassId"));
		Map<String, Object> exam = exam(s(c.get("gradeId")), r.need("studentExamTitle"));
		String key = subject(exam, withSubjects ? r.p("subjectKey") : r.need("subjectKey"));
		Map<String, Double> sc = classScores(exam, c.get("id"), key);
		Map<String, Integer> ranks = ranks(sc);
		List<Map<String, Object>> rankList = new ArrayList<>();
		for (String id : sc.keySet())
			rankList.add(m("studentName", st.byId("students", id).get("name"), "score", sc.get(id), "rank", ranks.get(id), "studentId", id));
		rankList.sort(Comparator.comparing(x -> (Integer) x.get("rank")));
		Map<String, Object> detail = m("studentRankList", rankList, "scoreSectionList", sections(sc.values(), fullScore(exam, key)),
				"subjectName", subjectName(exam, key), "maxScore", max(sc.values()), "avgScore", avg(sc.values()),
				"classRank", ranks(classAverages(exam, key)).get(s(c.get("id"))));
		return withSubjects ? m("subjectList", subjectList(exam), "gradeClassExamDetail", detail) : m("gradeClassExamDetail", detail);
	}

	/** A student's scores per subject and total, with the class's max and average total. */
	private Object studentDetails(Request r) throws Fail {
		Map<String, Object> stu = row("students", r.need("studentId"));
		Map<String, Object> exam = exam(gradeOf(stu), r.need("studentExamTitle"));
		String id = s(stu.get("id"));
		if (score(exam, id, TOTAL) == null) throw new Fail("没有该学生这次考试的成绩");
		List<Object> rows = new ArrayList<>();
		for (String key : subjects(exam).keySet())
			rows.add(m("subjectName", subjectName(exam, key), "score", score(exam, id, key), "analyzeUrl", analyzeUrl(exam, id, key)));
		Collection<Double> totals = classScores(exam, stu.get("classId"), TOTAL).values();
		return m("studentExamDetail", rows, "totalScore", score(exam, id, TOTAL), "maxScore", max(totals),
				"avgScore", avg(totals), "totalAnalyzeUrl", analyzeUrl(exam, id, TOTAL));
	}

	private static String analyzeUrl(Map<String, Object> exam, String studentId, String key) {
		return "asch/studentExam2/analyze.html?examId=" + exam.get("id") + "&studentId=" + studentId + "&subjectKey=" + key;
	}

	/** The page of one student's score in one subject (or the total) against the class and grade. */
	private Object analyze(Request r) throws Fail {
		Map<String, Object> exam = row("exams", r.need("examId")), stu = row("students", r.need("studentId"));
		String key = subject(exam, r.need("subjectKey")), id = s(stu.get("id"));
		Double mine = score(exam, id, key);
		if (mine == null) throw new Fail("没有该学生这次考试的成绩");
		Map<String, Double> cls = classScores(exam, stu.get("classId"), key), grade = new LinkedHashMap<>();
		for (Map<String, Object> c : st.where("classes", "gradeId", s(exam.get("gradeId")))) grade.putAll(classScores(exam, c.get("id"), key));
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>成绩分析</title></head><body><h2>")
				.append(html(stu.get("name"))).append(" · ").append(html(exam.get("title"))).append(" · ")
				.append(html(subjectName(exam, key))).append("</h2><table>");
		Object[][] lines = {{"得分", number(mine) + " / " + number(fullScore(exam, key))},
				{"班级排名", ranks(cls).get(id) + " / " + cls.size()}, {"年级排名", ranks(grade).get(id) + " / " + grade.size()},
				{"班级平均", number(avg(cls.values()))}, {"班级最高", number(max(cls.values()))},
				{"年级平均", number(avg(grade.values()))}, {"年级最高", number(max(grade.values()))}};
		for (Object[] line : lines) b.append("<tr><th>").append(line[0]).append("</th><td>").append(line[1]).append("</td></tr>");
		return new Raw("text/html;charset=UTF-8", b.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}
}
