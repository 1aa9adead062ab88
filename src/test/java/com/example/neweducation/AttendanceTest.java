/*
 * Drives each attendance screen end to end through the shared AppTest helpers: log a seed account
 * in, tap a tile on tab 2, then follow each started activity with next and read the views that the
 * server's replies fill. Since replies arrive on worker threads, every read of a loaded list or
 * title goes through rows or waitFor rather than being checked at once. Small private helpers join
 * several TextViews of a row into one space-separated string, so one assertEquals checks a whole
 * row. Day pickers are driven by pick, and the expected dates are built from TODAY and YESTERDAY.
 */
package com.example.neweducation;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gate attendance (school, grades with their classes, a class, a student's passes, the parent's
 * child) and dormitory attendance (school, grades, classes, a class's boys and girls, a student),
 * from the tiles, on the seed's passes: today 1003 entered and left again and 1004 did not come;
 * in the dormitories 1005 and 1013 (boys) and 1002 (a girl) came back at noon.
 */
public class AttendanceTest extends AppTest {
	/**
	 * Computed once when the class loads, in LocalDate's yyyy-MM-dd form, the same prefix the
	 * screens put before a pass's time.
	 */
	private static final String TODAY = LocalDate.now().toString(), YESTERDAY = LocalDate.now().minusDays(1).toString();

	@Test
	public void principalSeesTheSchoolWithThePieThenTheGradesOfAnotherDay() throws Exception {
		// Logs in as the principal with the shared password, switches the main pager to tab index
		// 2 and taps the gate statistics tile.
		Attendance school = tile("principal", 2, "考勤统计");
		View row = row(rows(school, 1), 0);
		assertEquals("全校学生 在校14人 离校2人 " + TODAY + " 10:05:12", text(school, R.id.name) + " " + text(row, R.id.schoolin)
				+ " " + text(row, R.id.schoolto) + " " + text(row, R.id.timer));
		// The pie's centre text is the total, 14 + 2 = 16; the slices are 14/16 = 87.5% in school
		// and 2/16 = 12.5% out.
		assertEquals("16\n全校学生 87.5%:14 12.5%:2", pie(row.findViewById(R.id.spread_pie_chart_male)));

		row.findViewById(R.id.details).performClick();
		Attendance grades = next(school);
		ListView list = rows(grades, 2);
		assertEquals("一年级 6人 2人", grade(row(list, 0)));
		assertEquals("二年级 8人 0人", grade(row(list, 1)));
		// Picking one day back reloads the same two grade rows, so the test waits on the changed
		// text rather than on a row count.
		grades.findViewById(R.id.timercheck).performClick();
		pick(1);
		waitFor(() -> grade(row(list, 0)).equals("一年级 0人 8人"));
		assertEquals(YESTERDAY + " 更新时间：" + YESTERDAY + " 16:58:24", text(grades, R.id.timers) + " " + text(grades, R.id.zui));
		View first = row(list, 0);
		// Expanding the grade row fills its content with class entries; tapping the first opens a
		// screen that must carry the picked day forward.
		first.findViewById(R.id.timcheck).performClick();
		((ViewGroup) first.findViewById(R.id.content)).getChildAt(0).performClick();
		assertEquals(YESTERDAY, text(next(grades), R.id.showtimer));
	}

	@Test
	public void gradeLeaderOpensAGradesClassesAndContactsAHeadTeacher() throws Exception {
		Attendance grades = tile("gradeleader", 2, "考勤统计");
		View row = row(rows(grades, 1), 0);
		row.findViewById(R.id.timcheck).performClick();
		ViewGroup classes = row.findViewById(R.id.content);
		assertEquals(View.VISIBLE, classes.getVisibility());
		View second = classes.getChildAt(1);
		assertEquals("一年级(2)班 4人 0人", text(second, R.id.classname) + " " + text(second, R.id.schoolin) + " " + text(second, R.id.schoolto));

		second.findViewById(R.id.lx).performClick();
		// The dialog's left button opens a screen for the head teacher, identified by the userId
		// extra.
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_left).performClick();
		assertEquals("6", next(grades).getIntent().getStringExtra("userId"));
		// The permission is granted only now, before the right button's phone call is tried.
		shadowOf(grades.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		second.findViewById(R.id.lx).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_right).performClick();
		// next already took the earlier started intent, so this reads only the call started by the
		// right button.
		assertEquals("tel:13900000006", shadowOf(grades).getNextStartedActivity().getDataString());
	}

	@Test
	public void headTeacherSeesWhoIsInFindsAStudentAndContactsTheParent() throws Exception {
		Attendance classes = tile("headteacher", 2, "考勤统计");
		View row = row(rows(classes, 1), 0);
		assertEquals("一年级(1)班 2人 2人", text(row, R.id.classname) + " " + text(row, R.id.schoolin) + " " + text(row, R.id.schoolby));
		row.performClick();
		ClassName cls = next(classes);
		// The class title is set when the server's reply lands, so the test waits for it before
		// reading the counts.
		waitFor(() -> text(cls, R.id.sy_title).equals("一年级(1)班"));
		assertEquals("在校2人 离校2人", text(cls, R.id.people) + " " + text(cls, R.id.peopleto));
		GridView grid = cls.findViewById(R.id.gridView1);
		// Positions 0 and 2 give one pupil in school and one greyed as out.
		assertEquals("张小明 王浩然 out", status(grid, 0) + " " + status(grid, 2));

		cls.findViewById(R.id.right_layout).performClick();
		AttendSearch search = next(cls);
		((EditText) search.findViewById(R.id.searchr)).setText("浩");
		ListView found = rows(search, 1);
		row(found, 0).performClick();
		Attendance log = next(search);
		ListView passes = rows(log, 2);
		// Passes are listed in time order: the entry at 07:32 before the exit at 10:05.
		assertEquals("王浩然 进校 " + TODAY + " 07:32:54", text(log, R.id.name) + " " + pass(row(passes, 0)));
		assertEquals("离校 " + TODAY + " 10:05:12", pass(row(passes, 1)));

		assertEquals("联系家长", log.title_bar.getRightTextString());
		// Row 0 of the drop-down opens a screen for the parent's userId; row 2 places the call
		// once CALL_PHONE is granted.
		popup(log, 0);
		assertEquals("103", next(log).getIntent().getStringExtra("userId"));
		shadowOf(log.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		popup(log, 2);
		Intent call = shadowOf(log).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13800000003", call.getAction() + " " + call.getDataString());
	}

	@Test
	public void parentSeesTheChildsGatePassesOfAChosenDay() throws Exception {
		Attendance log = tile("parent", 2, "出入校记录");
		assertEquals("进校 " + TODAY + " 07:25:09", pass(row(rows(log, 1), 0)));
		assertEquals("张小明", text(log, R.id.name));
		log.findViewById(R.id.timercheck).performClick();
		pick(1);
		// The reply for the picked day replaces today's single pass with yesterday's two.
		ListView passes = rows(log, 2);
		assertEquals("进校 " + YESTERDAY + " 07:16:04", pass(row(passes, 0)));
		assertEquals("离校 " + YESTERDAY + " 16:56:34", pass(row(passes, 1)));
	}

	@Test
	public void dormitoryFromTheSchoolDownToAStudentsPasses() throws Exception {
		// The dormitory tile opens a routing screen that starts the level's own screen at once, so
		// next follows it.
		ADSchool school = next(tile("principal", 2, "宿舍考勤"));
		ListView list = rows(school, 3);
		View top = row(list, 0);
		assertEquals("8 男生4人 在寝2人 离寝2人 女生4人 在寝1人 离寝3人", text(top, R.id.sum) + " " + text(top, R.id.male_sum) + " "
				+ text(top, R.id.male_within) + " " + text(top, R.id.male_abroad) + " " + text(top, R.id.female_sum) + " "
				+ text(top, R.id.female_within) + " " + text(top, R.id.female_abroad));
		// Progress is the share back in a dormitory: boys 2 of 4 = 50, girls 1 of 4 = 25.
		assertEquals(50 + " " + 25, ((ProgressBar) top.findViewById(R.id.male_pr)).getProgress() + " "
				+ ((ProgressBar) top.findViewById(R.id.female_pr)).getProgress());
		assertEquals("男生宿舍 2人 女生宿舍 1人", text(row(list, 1), R.id.floor) + " " + text(row(list, 1), R.id.people) + " "
				+ text(row(list, 2), R.id.floor) + " " + text(row(list, 2), R.id.people));

		top.performClick();
		AdClassOrGrade grades = next(school);
		list = rows(grades, 2);
		assertEquals("年级宿舍考勤 一年级 2人 2人", text(grades, R.id.sy_title) + " " + counts(row(list, 0)));
		assertEquals("二年级 1人 3人", counts(row(list, 1)));
		row(list, 0).performClick();
		AdClassOrGrade classes = next(grades);
		list = rows(classes, 2);
		View first = row(list, 0);
		assertEquals("一年级 一年级(1)班 1人 1人", text(classes, R.id.sy_title) + " " + counts(first));
		// The open control expands the row and draws one pie per sex, whose centre text is the
		// sex's head count.
		first.findViewById(R.id.open).performClick();
		assertEquals("1人\n男生总人数 在寝0人:0 离寝1人:1", pie(first.findViewById(R.id.spread_pie_chart_male)));
		assertEquals("1人\n女生总人数 在寝1人:1 离寝0人:0", pie(first.findViewById(R.id.spread_pie_chart_female)));
		// A freshly made view for the same row is still expanded, so the open state outlives the
		// view that was tapped.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.content).getVisibility());

		first.performClick();
		AdClassDetails detail = next(classes);
		waitFor(() -> text(detail, R.id.all_sum).equals("住校生2人"));
		assertEquals("在寝0人 离寝1人 在寝1人 离寝0人", text(detail, R.id.male_within) + " " + text(detail, R.id.male_abroad) + " "
				+ text(detail, R.id.female_within) + " " + text(detail, R.id.female_abroad));
		TabLayout tabs = detail.findViewById(R.id.tabs);
		assertEquals("男生 女生", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
		assertEquals("张小明(20241101) 离寝 男生宿舍 " + TODAY + " 06:42:41", student(detail));
		tabs.getTabAt(1).select();
		// Selecting the girls' tab binds a different fragment's list, so the test waits until its
		// first row shows a girl.
		waitFor(() -> student(detail).startsWith("李思雨"));
		assertEquals("李思雨(20241102) 在寝 女生宿舍 " + TODAY + " 12:10:31", student(detail));

		shown(detail).itemView.performClick();
		StuADData stu = next(detail);
		ListView passes = rows(stu, 2);
		assertEquals("李思雨 女生宿舍 出寝 " + TODAY + " 06:47:27", text(stu, R.id.sy_title) + " " + pass(row(passes, 0)));
		assertEquals("女生宿舍 进寝 " + TODAY + " 12:10:31", pass(row(passes, 1)));
	}

	@Test
	public void dormitoryRoutesByLevel() throws Exception {
		// Each level lands on its own screen: the grade leader on grades, the head teacher on
		// classes.
		AdClassOrGrade grades = next(tile("gradeleader", 2, "宿舍考勤"));
		assertEquals("年级宿舍考勤 一年级 2人 2人", text(grades, R.id.sy_title) + " " + counts(row(rows(grades, 1), 0)));
		AdClassOrGrade classes = next(tile("headteacher", 2, "宿舍考勤"));
		assertEquals("一年级(1)班 1人 1人", counts(row(rows(classes, 1), 0)));

		ADAdministration admin = tile("teacher", 2, "宿舍考勤");
		// A plain teacher's routing screen finishes itself with a toast and starts nothing.
		waitFor(admin::isFinishing);
		assertEquals(string(R.string.AD_not), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(admin).getNextStartedActivity());
	}

	@Test
	public void parentSeesTheChildsDormitoryPassesOfAChosenDay() throws Exception {
		StuADData stu = tile("parent", 2, "宿舍记录");
		String today = pass(row(rows(stu, 1), 0));
		assertEquals("张小明 男生宿舍 出寝 " + TODAY + " 06:42:41", text(stu, R.id.sy_title) + " " + today);
		stu.findViewById(R.id.times).performClick();
		pick(1);
		ListView passes = rows(stu, 2);
		assertEquals("男生宿舍 进寝 " + YESTERDAY + " 20:48:03", pass(row(passes, 1)));
	}

	/** The gate statistics turn a teacher without classes away; a day student has no dormitory record. */
	@Test
	public void aTeacherWithoutClassesIsTurnedAwayADayStudentHasNoDormitoryRecord() throws Exception {
		Attendance none = tile("teacher", 2, "考勤统计");
		waitFor(none::isFinishing);
		assertEquals(string(R.string.attendance_not), ShadowToast.getTextOfLatestToast());

		// Logs in by phone number as the day pupil's parent; the dormitory screen keeps its
		// default title and only toasts.
		StuADData stu = tile("13800000003", 2, "宿舍记录");
		waitFor(() -> "王浩然不是住校生".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("宿舍记录", text(stu, R.id.sy_title));
	}

	/** A class's boarders on a day without passes: all out, no last pass. */
	@Test
	public void aDayWithoutDormitoryPassesShowsEveryBoarderOut() throws Exception {
		AdClassDetails detail = headTeachersClass();
		detail.findViewById(R.id.times).performClick();
		// Five days back the seed has no passes, so the boy counts as out and his row shows no
		// last pass.
		pick(5);
		waitFor(() -> text(detail, R.id.male_abroad).equals("离寝1人") && text(detail, R.id.female_within).equals("在寝0人"));
		assertEquals("张小明(20241101) 离寝 当日无通行记录", student(detail));
	}

	/** A day picked on the class's screen goes on to the student's pass log. */
	@Test
	public void aDayPickedOnAClassReachesTheStudentsPasses() throws Exception {
		AdClassDetails detail = headTeachersClass();
		detail.findViewById(R.id.times).performClick();
		pick(1);
		waitFor(() -> student(detail).contains(YESTERDAY));
		shown(detail).itemView.performClick();
		StuADData stu = next(detail);
		// Row 1 is the evening entry of yesterday, which shows the day picked on the class screen
		// was passed on.
		assertEquals("男生宿舍 进寝 " + YESTERDAY + " 20:48:03", pass(row(rows(stu, 2), 1)));
	}

	/** The head teacher's class on the dormitory screens, loaded. */
	private static AdClassDetails headTeachersClass() throws Exception {
		// Walks the head teacher's route down to the class detail and returns only after its
		// boarder total has loaded.
		AdClassOrGrade classes = next(tile("headteacher", 2, "宿舍考勤"));
		row(rows(classes, 1), 0).performClick();
		AdClassDetails detail = next(classes);
		waitFor(() -> text(detail, R.id.all_sum).equals("住校生2人"));
		return detail;
	}

	/**
	 * Builds the centre text followed by each slice as label:value, with values cast to whole
	 * numbers.
	 */
	private static String pie(PieChart chart) {
		PieDataSet set = chart.getData().getDataSet();
		StringBuilder b = new StringBuilder(chart.getCenterText());
		for (int i = 0; i < set.getEntryCount(); i++)
			b.append(" ").append(set.getEntryForIndex(i).getLabel()).append(":").append((int) set.getEntryForIndex(i).getY());
		return b.toString();
	}

	private static String grade(View row) {
		return text(row, R.id.grade) + " " + text(row, R.id.people) + " " + text(row, R.id.peopleto);
	}

	private static String counts(View row) {
		return text(row, R.id.name) + " " + text(row, R.id.the_card) + " " + text(row, R.id.not_card);
	}

	private static String pass(View row) {
		return text(row, R.id.typetext) + " " + text(row, R.id.time);
	}

	/** A student of the class grid: the name, and "out" when greyed (not in school). */
	private static String status(GridView grid, int position) {
		// getView with no view to reuse builds a fresh row, so the grid need not be laid out.
		TextView name = grid.getAdapter().getView(position, null, grid).findViewById(R.id.name);
		// A name drawn in this fixed grey marks a pupil not in school.
		return name.getText() + (name.getCurrentTextColor() == 0xFF878989 ? " out" : "");
	}

	/** The first student row of the shown tab of the class's dormitory detail. */
	private static RecyclerView.ViewHolder shown(AdClassDetails detail) throws Exception {
		// Rows can only be laid out once the pager has a width, and the first holder exists only
		// after the adapter has bound it.
		ViewGroup pager = detail.findViewById(R.id.viewpager);
		int tab = ((TabLayout) detail.findViewById(R.id.tabs)).getSelectedTabPosition();
		// mFragments is indexed like the tabs, so the selected tab's position picks the fragment
		// whose list is shown.
		RecyclerView list = detail.mFragments.get(tab).getView().findViewById(R.id.recycler_view);
		waitFor(() -> pager.getWidth() > 0 && list.findViewHolderForAdapterPosition(0) != null);
		return list.findViewHolderForAdapterPosition(0);
	}

	private static String student(AdClassDetails detail) throws Exception {
		View row = shown(detail).itemView;
		return text(row, R.id.name) + " " + text(row, R.id.type) + " " + text(row, R.id.dynamic);
	}

	/** Opens the title bar's drop-down of the student's passes and picks its row at index. */
	private static void popup(Attendance log, int index) {
		log.findViewById(R.id.right_layout).performClick();
		// The popup's content view holds its row views inside its first child.
		ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(log.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		rows.getChildAt(index).performClick();
	}
}
