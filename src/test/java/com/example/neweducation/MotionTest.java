/*
 * Drives the sports-data screens from each role's home tile and checks step counts, chart ends and
 * the top ranking against expected figures. Each test follows next(...) from screen to screen, so
 * every check depends on the clicks made before it. Counters count up to their value, so shows
 * must see the final number before anything else is read. day and ends both reduce chart points to
 * month-day labels counted back from today, so the expectations hold whichever day the suite runs.
 */
package com.example.neweducation;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sports data: the staff tile routes by level to the school, the grades or the classes; then a
 * class's ranking and a student's steps. The parent tile shows the child's steps.
 */
public class MotionTest extends AppTest {

	@Test
	public void principalSeesTheSchoolDayThenPicksAnotherDay() throws Exception {
		// A principal's tile opens the whole-school screen; the first shows call waits for the
		// count-up to settle before the title, chart and ranking are read.
		MotionData school = next(tile("principal", 2, "运动数据"));
		shows(school, R.id.step_number, "8034");
		assertEquals("运动数据 共计：16人", text(school, R.id.sy_title) + " " + text(school, R.id.total_number));
		// The chart covers seven days, from six days back to the chosen day, here today.
		assertEquals(day(6) + ":7208 " + day(0) + ":8034", ends(school.findViewById(R.id.lineChart)));
		LinearLayout top = school.findViewById(R.id.ranking_Lin);
		assertEquals("林诗涵 11983", text(top.getChildAt(0), R.id.name) + " " + text(top.getChildAt(0), R.id.step_number));

		// The date picker's pick(2) moves the chosen day two days back, so the chart window shifts
		// to run from eight days back to two.
		school.findViewById(R.id.times).performClick();
		pick(2);
		shows(school, R.id.step_number, "8054");
		assertEquals(LocalDate.now().minusDays(2).toString(), text(school, R.id.times));
		assertEquals(day(8) + ":8113 " + day(2) + ":8054", ends(school.findViewById(R.id.lineChart)));
		// top is not looked up again: the same container is refilled with the ranking for the new
		// day.
		assertEquals("赵雨涵 11873", text(top.getChildAt(0), R.id.name) + " " + text(top.getChildAt(0), R.id.step_number));
	}

	@Test
	public void gradesThenClassesThenAClassRankingThenAStudent() throws Exception {
		MotionData school = next(tile("director", 2, "运动数据"));
		shows(school, R.id.step_number, "8034");
		// A director also lands on the school screen and reaches the grade list only through
		// look_grade.
		school.findViewById(R.id.look_grade).performClick();
		MotionData_ClassOrGrade grades = next(school);
		ListView list = rows(grades, 2);
		assertEquals("年级运动数据 一年级 人均：8283步 共计：8人", text(grades, R.id.sy_title) + " " + text(row(list, 0), R.id.name)
				+ " " + text(row(list, 0), R.id.step_number) + " " + text(row(list, 0), R.id.p_sum));
		assertEquals("二年级 人均：7786步", text(row(list, 1), R.id.name) + " " + text(row(list, 1), R.id.step_number));
		View first = row(list, 0);
		// The arrow expands a row, and that state must survive view recycling: the adapter is then
		// asked for data position 0 while reusing row 1's view, and the expanded chart and student
		// list must still show on it.
		first.findViewById(R.id.arrow).performClick();
		View shown = list.getAdapter().getView(list.getHeaderViewsCount(), row(list, 1), list); // scrolled back onto another row's view
		assertEquals(View.VISIBLE, shown.findViewById(R.id.con_lin).getVisibility());
		assertEquals(day(6) + ":6818 " + day(0) + ":8283", ends(shown.findViewById(R.id.lineChart)));
		assertEquals("刘子轩", text(((ViewGroup) shown.findViewById(R.id.lin_content)).getChildAt(0), R.id.name));

		// A tap on the row itself, not its arrow, drills down into that grade's classes.
		first.performClick();
		MotionData_ClassOrGrade classes = next(grades);
		list = rows(classes, 2);
		assertEquals("一年级 一年级(2)班 人均：8366步", text(classes, R.id.sy_title) + " " + text(row(list, 1), R.id.name)
				+ " " + text(row(list, 1), R.id.step_number));
		row(list, 0).performClick();
		MotionDataClassDetails detail = next(classes);
		// Five rows: a summary row with the class total (共计：4人) followed by the four students.
		list = rows(detail, 5);
		shows(row(list, 0), R.id.step_number, "8200");
		assertEquals("一年级(1)班 共计：4人", text(detail, R.id.sy_title) + " " + text(row(list, 0), R.id.total_number));
		assertEquals("张小明 10219", text(row(list, 1), R.id.name) + " " + text(row(list, 1), R.id.step_number));
		assertEquals("王浩然 5012", text(row(list, 4), R.id.name) + " " + text(row(list, 4), R.id.step_number));

		row(list, 4).performClick();
		StuMotionData stu = next(detail);
		shows(stu, R.id.step_number, "5012");
		// The average is the seven-day sum divided by seven and rounded: 61437 / 7 = 8776.7, shown
		// as 8777.
		assertEquals("王浩然的运动数据 61437 8777", text(stu, R.id.sy_title) + " " + text(stu, R.id.sum) + " " + text(stu, R.id.avg));
	}

	@Test
	public void gradeLeaderAndHeadTeacherGoStraightToTheirListsATeacherIsTurnedAway() throws Exception {
		// Grade leaders and head teachers skip the school screen and land on their own single-row
		// list.
		MotionData_ClassOrGrade grades = next(tile("gradeleader", 2, "运动数据"));
		assertEquals("一年级", text(row(rows(grades, 1), 0), R.id.name));
		MotionData_ClassOrGrade classes = next(tile("headteacher", 2, "运动数据"));
		assertEquals("一年级(1)班 查看详情", text(row(rows(classes, 1), 0), R.id.name) + " " + text(row(rows(classes, 1), 0), R.id.see));

		// A plain teacher's tile screen closes itself with a refusal toast and opens nothing.
		MDAdministration admin = tile("teacher", 2, "运动数据");
		waitFor(admin::isFinishing);
		assertEquals(string(R.string.MotionData_not), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(admin).getNextStartedActivity());
	}

	@Test
	public void parentSeesTheChildsStepsForAChosenDay() throws Exception {
		StuMotionData stu = tile("parent", 2, "运动数据");
		shows(stu, R.id.step_number, "10219");
		// Same rounding as the class path: 40791 / 7 = 5827.3, shown as 5827.
		assertEquals("张小明的运动数据 40791 5827", text(stu, R.id.sy_title) + " " + text(stu, R.id.sum) + " " + text(stu, R.id.avg));
		stu.findViewById(R.id.times).performClick();
		pick(2);
		shows(stu, R.id.step_number, "4801");
		// ends gives "first last"; [1] keeps the chosen day's point. After the pick, 42182 / 7 =
		// 6026 exactly.
		assertEquals("42182 6026 " + day(2) + ":4801", text(stu, R.id.sum) + " " + text(stu, R.id.avg) + " "
				+ ends(stu.findViewById(R.id.lineChart)).split(" ")[1]);
	}

	@Test
	public void aDayBeyondTheRecordsShowsNoStepsAndNoRanking() throws Exception {
		MotionData school = next(tile("principal", 2, "运动数据"));
		shows(school, R.id.step_number, "8034");
		school.findViewById(R.id.times).performClick();
		// Twelve days back is outside the records, so the count, both chart ends and the ranking
		// all come out empty.
		pick(12);
		shows(school, R.id.step_number, "0");
		assertEquals(day(18) + ":0 " + day(12) + ":0", ends(school.findViewById(R.id.lineChart)));
		assertEquals(0, ((ViewGroup) school.findViewById(R.id.ranking_Lin)).getChildCount());
	}

	/** Waits, letting the count-up run, until the view shows text. */
	private static void shows(Object in, int id, String text) throws Exception {
		waitFor(() -> {
			// Each poll advances the main looper 100 ms so the count-up animation steps forward,
			// then compares the text.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return text(in, id).equals(text);
		});
	}

	private static String day(int daysAgo) {
		// %1$tm and %1$td both read the one date as a two-digit month and a two-digit day, e.g. 5
		// March becomes "03-05", the form the chart's x labels take.
		return String.format("%1$tm-%1$td", LocalDate.now().minusDays(daysAgo));
	}

	/** The chart's first and last points as "x label:steps". */
	private static String ends(LineChart chart) {
		// Only the first data set is read; y is cut to int because step counts are whole numbers.
		ILineDataSet set = chart.getData().getDataSets().get(0);
		Entry a = set.getEntryForIndex(0), b = set.getEntryForIndex(set.getEntryCount() - 1);
		return chart.getXAxis().getFormattedLabel(a.getX()) + ":" + (int) a.getY() + " "
				+ chart.getXAxis().getFormattedLabel(b.getX()) + ":" + (int) b.getY();
	}
}
