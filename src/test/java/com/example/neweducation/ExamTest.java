/*
 * Drives the exam-result screens through Robolectric. Each test logs in with a role through the
 * inherited tile helper and follows the activities each screen starts with next. It then checks
 * the texts that the rows, header fields and pie legend show. Switching subject or exam goes
 * through a popup list tapped by pick. The test then waits for a known maximum to appear, because
 * the new figures arrive after the tap. shown and slices join several view texts or legend labels
 * into one space-separated string, so a single assertEquals covers several fields.
 */
package com.example.neweducation;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exam results: the staff tile routes by the user's level to grades or classes, then a grade's or
 * a class's summary, a student's scores and the analysis page; the parent tile shows the child's.
 */
public class ExamTest extends AppTest {

	@Test
	public void principalSeesAGradeSummaryAndSwitchesSubjectAndExam() throws Exception {
		// The tile opens GradeManagAdministration, which routes by role (see the teacher case
		// below); for a principal it starts the grade list, and next picks that up.
		GradeManagAchievement grades = next(tile("principal", 2, "成绩管理"));
		ListView list = rows(grades, 2);
		// Two fields are joined so that one assertion checks both the grade name and its class
		// count.
		assertEquals("一年级 共2个班级", text(row(list, 0), R.id.gradename) + " " + text(row(list, 0), R.id.sum));
		// Tapping this area expands the row; the search that follows finds the second class's
		// label exactly once among its buttons.
		row(list, 0).findViewById(R.id.linoncli).performClick();
		ArrayList<View> buttons = new ArrayList<>();
		row(list, 0).findViewsWithText(buttons, "一年级(2)班", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, buttons.size());
		row(list, 0).findViewById(R.id.see).performClick();
		GradeManagSum sum = next(grades);
		// Row 0 is the grade-wide summary with the pie; the two rows after it are the classes,
		// ordered by rank.
		ListView ranks = rows(sum, 3);
		View top = row(ranks, 0);
		assertEquals("期中考试 (总分)", shown(sum, R.id.tiid, R.id.subject));
		// The grade average is the mean of all eight totals: with class averages 237 and 236.5
		// over four students each, (4·237 + 4·236.5) / 8 = 236.75.
		assertEquals("266 236.75", shown(top, R.id.maxsum, R.id.agesum));
		PieChart pie = top.findViewById(R.id.spread_pie_chart);
		assertEquals("总分", pie.getCenterText().toString());
		// Bands are 30 points wide and listed from the top down; an empty band still gets a slice
		// at 0%, and 4 of 8 students in a band give 50%.
		assertEquals("270-300分 0% 240-269分 50% 210-239分 50%", slices(pie, 3));
		// The class row rounds its average to 237, and the higher average (237 against 236.5)
		// takes rank 1.
		assertEquals("一年级(2)班 266 237 1", shown(row(ranks, 1), R.id.classname, R.id.sum, R.id.agesum, R.id.ranking));
		// Only the grade-wide row hides its rank; in a class summary the same row shows the
		// class's place in the grade.
		assertEquals(View.GONE, top.findViewById(R.id.rankingLin).getVisibility());

		sum.findViewById(R.id.more).performClick();
		pick("数学");
		waitFor(() -> text(top, R.id.maxsum).equals("100"));
		// Averages keep two decimals on the grade-wide row, as in 80.63.
		assertEquals("(数学) 80.63", text(sum, R.id.subject) + " " + text(top, R.id.agesum));
		// Ranking is redone per subject, so in this subject the first class moves to rank 1.
		assertEquals("一年级(1)班 100 85 1", shown(row(ranks, 1), R.id.classname, R.id.sum, R.id.agesum, R.id.ranking));
		// Two of the eight students in each band give 25%; only the first two slices are checked.
		assertEquals("90-100分 25% 80-89分 25%", slices(pie, 2));

		sum.findViewById(R.id.ksmore).performClick();
		pick("第一次月考");
		waitFor(() -> text(top, R.id.maxsum).equals("270"));
		// Changing the exam brings the subject back to the total even though a single subject was
		// picked before.
		assertEquals("第一次月考 (总分) 244.38", shown(sum, R.id.tiid, R.id.subject) + " " + text(top, R.id.agesum));
	}

	@Test
	public void fromAGradeAClassThenAStudentAndTheAnalysisPage() throws Exception {
		GradeManagAchievement grades = next(tile("director", 2, "成绩管理"));
		ListView list = rows(grades, 2);
		row(list, 0).findViewById(R.id.see).performClick();
		GradeManagSum gradeSum = next(grades);
		ListView classes = rows(gradeSum, 3);
		// Row 2 is the second-ranked class, the one averaging 236.5, so the class summary below
		// shows 2 as its grade rank.
		row(classes, 2).performClick();
		GradeManagSum classSum = next(gradeSum);
		// One class-wide row plus four student rows.
		ListView students = rows(classSum, 5);
		assertEquals("期中考试 (总分)", shown(classSum, R.id.tiid, R.id.subject));
		assertEquals("249 236.5 2", shown(row(students, 0), R.id.maxsum, R.id.agesum, R.id.ranking));
		assertEquals("张小明 249 1", shown(row(students, 1), R.id.stuname, R.id.sum, R.id.ranking));
		assertEquals("王浩然 247 2", shown(row(students, 2), R.id.stuname, R.id.sum, R.id.ranking));
		// Row 3 is skipped; row 4 checks that the last of four students gets rank 4.
		assertEquals("李思雨 215 4", shown(row(students, 4), R.id.stuname, R.id.sum, R.id.ranking));

		row(students, 2).performClick();
		// The exam title reaches the student page as the extra studentExamTitle.
		GradeManagStuSum stu = next(classSum);
		assertEquals("期中考试", stu.getIntent().getStringExtra("studentExamTitle"));
		ListView subjects = rows(stu, 3);
		// The student's total stands beside the class maximum and class average taken from the
		// class summary.
		assertEquals("王浩然 期中考试 247 249 236.5", shown(stu, R.id.stuName, R.id.tiid, R.id.sum, R.id.maxnumber, R.id.agenumber));
		assertEquals("数学 86", shown(row(subjects, 1), R.id.subject, R.id.sum));
		stu.findViewById(R.id.analysis).performClick();
		WebViewStatistics web = next(stu);
		String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals("成绩分析", text(web, R.id.sy_title));
		// The page is fetched from the URL that the WebView last loaded, so the check reads the
		// served HTML rather than rendered content.
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The ranks are the student's place among 4 classmates and among all 8 students of the
		// grade.
		assertTrue(page, page.contains("王浩然 · 期中考试 · 总分") && page.contains("247 / 300")
				&& page.contains("<th>班级排名</th><td>2 / 4</td>") && page.contains("<th>年级排名</th><td>3 / 8</td>"));
	}

	@Test
	public void headTeacherGetsTheClassListAndATeacherWithoutPermissionIsTurnedAway() throws Exception {
		GradeManagSum sum = ownClass("headteacher");
		ListView students = rows(sum, 5);
		assertEquals("一年级(1)班 249", text(sum, R.id.sy_title) + " " + text(row(students, 0), R.id.maxsum));
		row(students, 1).performClick();
		// Only the started intent is inspected; the student page is never launched here.
		assertEquals("期中考试", shadowOf(sum).getNextStartedActivity().getStringExtra("studentExamTitle"));

		GradeManagAdministration admin = tile("teacher", 2, "成绩管理");
		// Without permission the routing screen finishes itself, shows achievement_not and starts
		// nothing.
		waitFor(admin::isFinishing);
		assertEquals(string(R.string.achievement_not), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(admin).getNextStartedActivity());
	}

	@Test
	public void parentSwitchesBetweenTheChildsTwoExams() throws Exception {
		// A parent's tile on page 3 opens the child's score page directly, with no grade or class
		// list in between.
		GradeManagStuSum stu = tile("parent", 3, "成绩查询");
		ListView subjects = rows(stu, 3);
		assertEquals("张小明 期中考试 249 249 236.5", shown(stu, R.id.stuName, R.id.tiid, R.id.sum, R.id.maxnumber, R.id.agenumber));
		stu.findViewById(R.id.ksmore).performClick();
		pick("第一次月考");
		// A total of 199 marks the moment the new exam's data is bound; the class maximum and
		// average change with it.
		waitFor(() -> text(stu, R.id.sum).equals("199"));
		assertEquals("第一次月考 269 235", shown(stu, R.id.tiid, R.id.maxnumber, R.id.agenumber));
		assertEquals("语文 75", shown(row(subjects, 0), R.id.subject, R.id.sum));
	}

	@Test
	public void gradeLeaderSeesOnlyTheirGrade() throws Exception {
		GradeManagAchievement grades = next(tile("gradeleader", 2, "成绩管理"));
		// A grade leader's list holds exactly one grade.
		ListView list = rows(grades, 1);
		assertEquals("一年级", text(row(list, 0), R.id.gradename));
	}

	@Test
	public void equalScoresShareARankAndABandHoldsItsLowerBound() throws Exception {
		GradeManagSum sum = ownClass("headteacher2");
		ListView students = rows(sum, 5);
		View top = row(students, 0);
		sum.findViewById(R.id.ksmore).performClick();
		pick("第一次月考");
		waitFor(() -> text(top, R.id.maxsum).equals("270"));
		// Switching exam with the total already selected leaves the subject label on the total.
		assertEquals("(总分)", text(sum, R.id.subject));
		sum.findViewById(R.id.more).performClick();
		pick("英语");
		waitFor(() -> text(top, R.id.maxsum).equals("90"));
		// Tied scores share rank 1, and the next score gets rank 3, not 2.
		assertEquals("赵雨涵 90 1", shown(row(students, 1), R.id.stuname, R.id.sum, R.id.ranking));
		assertEquals("孙宇航 90 1", shown(row(students, 2), R.id.stuname, R.id.sum, R.id.ranking));
		assertEquals("周梓萱 74 3", shown(row(students, 3), R.id.stuname, R.id.sum, R.id.ranking));
		assertEquals("81 2", shown(top, R.id.agesum, R.id.ranking));
		// An average of 81 over four scores (324) leaves 70 for the fourth after 90, 90 and 74, so
		// the top band holds the two 90s and 70-79 holds 74 and 70; both 90 and 70 fall in the
		// band they open.
		assertEquals("90-100分 50% 80-89分 0% 70-79分 50%", slices(top.findViewById(R.id.spread_pie_chart), 3));
		sum.findViewById(R.id.ksmore).performClick();
		pick("期中考试");
		waitFor(() -> text(top, R.id.maxsum).equals("266"));
		// A downward pull of 400 on the list triggers a refresh, which shows a dialog while it
		// loads.
		WalletTest.pull(students, 0, 400);
		Dialog titles = ShadowDialog.getLatestDialog();
		// Waits until a dialog other than the one latest at this point has appeared and closed,
		// which marks the end of the refresh.
		waitFor(() -> ShadowDialog.getLatestDialog() != titles && !ShadowDialog.getLatestDialog().isShowing());
		// The refresh keeps the current exam and the total subject picked by the exam switch.
		assertEquals("(总分) 266", text(sum, R.id.subject) + " " + text(top, R.id.maxsum));
	}

	/** A head teacher's list of classes (one class), then that class's summary. */
	private static GradeManagSum ownClass(String headTeacher) throws Exception {
		// A head teacher's tile leads to a class picker holding a single class.
		GradeManagSelectClass select = next(tile(headTeacher, 2, "成绩管理"));
		row(rows(select, 1), 0).performClick();
		return next(select);
	}

	/** Taps the row of the open drop-down list that shows text. */
	private static void pick(String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches case-insensitive substrings, so text must not appear inside
		// another entry of the popup; the first match is tapped.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The texts of the views, space-separated. */
	private static String shown(Object in, int... ids) {
		StringBuilder b = new StringBuilder();
		// The separator goes only before the second and later texts; text accepts either an
		// activity or a view here.
		for (int id : ids) b.append(b.length() > 0 ? " " : "").append(text(in, id));
		return b.toString();
	}

	/** The legend labels of the pie's first n slices, space-separated. */
	private static String slices(PieChart pie, int n) {
		// The pie holds one data set; fewer than n entries would make getEntryForIndex fail.
		PieDataSet set = pie.getData().getDataSet();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(i > 0 ? " " : "").append(set.getEntryForIndex(i).getLabel());
		return b.toString();
	}
}
