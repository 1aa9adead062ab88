/*
 * Tests leave requests from both sides: parents and teachers file them, head teachers refuse or
 * grant them, teachers confirm returns, and the details screen offers edit, delete and call. Each
 * test logs in through tile, reads LeaveManag's list through the inherited rows and row helpers,
 * and follows child screens with next. It then hands results back with back so the parent list
 * refreshes. A row's state is read from the drawable resource of its state image (icon). The
 * server's own refusals are checked by rebuilding activities directly with extras.
 */
package com.example.neweducation;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.Myviewf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Map;

import static com.example.neweducation.HomeworkTest.back;
import static com.example.neweducation.HomeworkTest.loadMore;
import static com.example.neweducation.HomeworkTest.texts;
import static com.example.neweducation.WalletTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Student leave, from the teacher's and the parent's tiles of the study tab, against the school
 * server stand-in.
 */
public class LeaveTest extends AppTest {
	/**
	 * Both dates are taken once, when the class loads, and typed into the time wheels in
	 * yyyy-MM-dd form.
	 */
	static final String TOMORROW = LocalDate.now().plusDays(1).toString(), TODAY = LocalDate.now().toString();

	@Test
	public void parentFilesLeaveForTheChild() throws Exception {
		LeaveManag history = tile("parent", 3, "请假");
		rows(history, 4);
		// The title-bar button is labelled leave_i_want for a parent.
		assertEquals(string(R.string.leave_i_want), text(history, R.id.sy_right_text));
		history.findViewById(R.id.right_layout).performClick();
		LeaveAdd add = next(history);
		// The form fills in the child and the head teacher by itself; the waitFor covers their
		// arrival.
		waitFor(() -> text(add, R.id.headmaster).equals("陈静"));
		assertEquals("张小明", text(add, R.id.checkstu));
		// Each empty field is refused in turn: reason, then start, then end, then the radio
		// choice.
		submit(add, R.string.leave_reason_hint);
		((EditText) add.findViewById(R.id.reason)).setText("去医院拔牙");
		submit(add, R.string.leave_start_hint);
		pick(add, R.id.startimer, TOMORROW + " 08:30");
		submit(add, R.string.leave_end_hint);
		pick(add, R.id.endtimer, TOMORROW + " 11:00");
		submit(add, R.string.leave_whether_pr);
		((RadioButton) add.findViewById(R.id.radio2)).setChecked(true);
		add.findViewById(R.id.submit).performClick();
		waitFor(add::isFinishing);
		back(history, add);
		String row = "张小明（20241101）\n家长\n离校请假\n" + TOMORROW + " 08:30\n至\n" + TOMORROW + " 11:00\n" + week(TOMORROW) + "\n";
		assertEquals(row, texts(row(rows(history, 5), 0)));
		// A fresh LeaveManag built from the same intent reloads from the server, which shows the
		// request was stored rather than only drawn.
		ListView again = rows(Robolectric.buildActivity(LeaveManag.class, history.getIntent()).setup().get(), 5);
		assertEquals(row, texts(row(again, 0)));
		// A request a parent files stays pending, shown by the stay icon.
		assertEquals(R.mipmap.stay, icon(row(again, 0)));
	}

	@Test
	public void headTeacherRefusesOneRequestAndGrantsAnother() throws Exception {
		LeaveManag list = tile("headteacher", 3, "请假管理");
		rows(list, 9);
		row(list, 0).findViewById(R.id.sno).performClick();
		Dialog refuse = ShadowDialog.getLatestDialog();
		refuse.findViewById(R.id.yesbtn).performClick();
		assertEquals(string(R.string.leave_refuse_hint), ShadowToast.getTextOfLatestToast());
		// A refusal without a reason shows a hint and keeps the dialog open.
		assertTrue(refuse.isShowing());
		((EditText) refuse.findViewById(R.id.reason)).setText("发烧请回家休息");
		refuse.findViewById(R.id.yesbtn).performClick();
		waitFor(() -> icon(row(list, 0)) == R.mipmap.disagree);
		// Once a request is decided, its agree and refuse buttons are hidden.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.agreelinear).getVisibility());
		row(list, 1).findViewById(R.id.syes).performClick();
		confirm(string(R.string.leave_confirm_agree));
		waitFor(() -> icon(row(list, 1)) == R.mipmap.aagree);

		ListView parents = rows(tile("parent", 3, "请假"), 4);
		// The parent's list reflects both decisions made by the head teacher.
		assertEquals(R.mipmap.disagree, icon(row(parents, 0)));
		assertEquals(R.mipmap.aagree, icon(row(parents, 1)));
	}

	@Test
	public void teacherFilesLeaveForAPickedStudentAndTellsTheParent() throws Exception {
		LeaveManag list = tile("teacher", 3, "请假管理");
		rows(list, 10);
		list.findViewById(R.id.right_layout).performClick();
		LeaveAdd add = next(list);
		assertTrue(((RadioButton) add.findViewById(R.id.radio0)).isChecked());
		add.findViewById(R.id.checkstu).performClick();
		SelectStuent pick = next(add);
		ViewGroup classes = pick.findViewById(R.id.classlie);
		GridView students = pick.findViewById(R.id.gridView1);
		waitFor(() -> classes.getChildCount() == 2);
		assertEquals("小学2024级1班\n小学2024级2班\n", texts(classes));
		// The grid first shows the four students of the first class.
		assertEquals(4, students.getAdapter().getCount());
		classes.getChildAt(1).findViewById(R.id.cenReply).performClick();
		// Tapping the second class header loads that class's students into the same grid.
		assertEquals("刘子轩\n20241201\n", texts(students.getAdapter().getView(0, null, students)));
		((EditText) pick.findViewById(R.id.search)).setText("孙");
		assertEquals(1, students.getAdapter().getCount());
		students.getAdapter().getView(0, null, students).performClick();
		back(add, pick);
		// The picked student shows as the number, three spaces, then the name.
		assertEquals("20241203   孙宇航", text(add, R.id.checkstu));
		pick(add, R.id.startimer, TOMORROW + " 13:00");
		pick(add, R.id.endtimer, TOMORROW + " 17:00");
		((EditText) add.findViewById(R.id.reason)).setText("参加市数学竞赛");
		add.findViewById(R.id.submit).performClick();
		waitFor(add::isFinishing);
		back(list, add);
		View row = row(rows(list, 11), 0);
		assertTrue(texts(row).startsWith("孙宇航（20241203）\n老师\n离校请假\n" + TOMORROW + " 13:00\n"));
		// A request a teacher files is granted at once.
		assertEquals(R.mipmap.aagree, icon(row));

		Myviewf tabs = login("13800000007", "123456").findViewById(R.id.id_viewpager);
		// The student's parent account sees a count starting at 1 on the first tab.
		waitFor(() -> text(tabs.getChildAt(0), R.id.sum).startsWith("1"));
	}

	@Test
	public void detailsShowTheRequestAndLetItsAuthorEditDeleteAndCall() throws Exception {
		LeaveManag history = tile("parent", 3, "请假");
		ListView list = rows(history, 4);
		LeaveManagDetails details = open(history, 2);
		waitFor(() -> text(details, R.id.stuName).equals("张小明(20241101)"));
		String day = LocalDate.now().minusDays(4).toString();
		assertEquals(day + " 15:00", text(details, R.id.startimer));
		assertEquals("去医院复查", text(details, R.id.reason));
		assertEquals("已同意", text(details, R.id.conclusion));
		assertEquals(day + " 17:30", text(details, R.id.ret_school_time));
		details.findViewById(R.id.out_image).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		menu(details, string(R.string.leave_contact_teacher));
		Intent call = shadowOf(details).getNextStartedActivity();
		// The contact menu places a direct call to the teacher's number.
		assertEquals(Intent.ACTION_CALL + " tel:13900000005", call.getAction() + " " + call.getData());

		LeaveManagDetails waiting = open(history, 1);
		waitFor(() -> text(waiting, R.id.reason).equals("咳嗽去医院"));
		menu(waiting, string(R.string.universal_modify));
		LeaveAdd edit = next(waiting);
		assertEquals(string(R.string.leave_modify), text(edit, R.id.sy_title));
		((EditText) edit.findViewById(R.id.reason)).setText("咳嗽去医院复诊");
		pick(edit, R.id.endtimer, TODAY + " 15:00");
		edit.findViewById(R.id.submit).performClick();
		waitFor(edit::isFinishing);
		back(waiting, edit);
		// The result is passed back twice, edit to details and details to history, so the history
		// row updates.
		back(history, waiting);
		assertEquals(TODAY + " 15:00", text(row(list, 1), R.id.timeNameEnd));

		LeaveManagDetails delete = open(history, 0);
		waitFor(() -> text(delete, R.id.reason).equals("发烧，在宿舍休息"));
		menu(delete, string(R.string.universal_delete));
		confirm(string(R.string.leave_delete));
		waitFor(delete::isFinishing);
		back(history, delete);
		LeaveManag again = Robolectric.buildActivity(LeaveManag.class, history.getIntent()).setup().get();
		// After the delete the list holds three rows, and the edited request comes first.
		rows(again, 3);
		LeaveManagDetails edited = open(again, 0);
		waitFor(() -> text(edited, R.id.reason).equals("咳嗽去医院复诊"));
		assertEquals(TODAY + " 15:00", text(edited, R.id.endtimer));
	}

	@Test
	public void teacherConfirmsAReturnAndLoadsOlderRequests() throws Exception {
		LeaveManag list = tile("teacher", 3, "请假管理");
		ListView rows = rows(list, 10);
		loadMore(rows);
		// The first page holds 10 requests; loading more brings it to 14.
		rows(list, 14);
		assertTrue(texts(row(rows, 13)).startsWith("张小明（20241101）\n家长\n"));
		loadMore(rows);
		waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.mipmap.outschool, icon(row(rows, 3)));
		row(rows, 3).findViewById(R.id.confirm).performClick();
		confirm(string(R.string.leave_ys));
		waitFor(() -> icon(row(rows, 3)) == R.mipmap.backschool);
		// Once the return is confirmed, the confirm button is hidden.
		assertEquals(View.GONE, row(rows, 3).findViewById(R.id.confirm).getVisibility());

		// That student's parent account also sees the return confirmed.
		ListView parents = rows(tile("13800000003", 3, "请假"), 2);
		assertEquals(R.mipmap.backschool, icon(row(parents, 0)));
	}

	@Test
	public void theServerRefusesBadTimesDecidedRequestsAndOtherChildren() throws Exception {
		LeaveManag first = tile("headteacher", 3, "请假管理");
		// A second copy of the list, built before the approval, still offers the agree button.
		LeaveManag stale = Robolectric.buildActivity(LeaveManag.class, first.getIntent()).setup().get();
		rows(first, 9);
		rows(stale, 9);
		row(first, 1).findViewById(R.id.syes).performClick();
		confirm(string(R.string.leave_confirm_agree));
		waitFor(() -> icon(row(first, 1)) == R.mipmap.aagree);
		row(stale, 1).findViewById(R.id.syes).performClick();
		confirm(string(R.string.leave_confirm_agree));
		// The server refuses the second approval because the request is already decided.
		waitFor(() -> "该请假已审批".equals(ShadowToast.getTextOfLatestToast()));

		login("parent", "123456");
		// An end time before the start is refused, and the form stays open.
		LeaveAdd edit = edit("14", TODAY + " 13:00", TODAY + " 12:00");
		waitFor(() -> "结束时间必须晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!edit.isFinishing());
		edit("9", TODAY + " 13:00", TODAY + " 14:00");
		waitFor(() -> "该请假已审批，不能修改".equals(ShadowToast.getTextOfLatestToast()));
		// Opening another family's request with choice_type 1 is refused by the server.
		Robolectric.buildActivity(LeaveManagDetails.class, new Intent().putExtra("id", "2").putExtra("choice_type", 1)).setup();
		waitFor(() -> "没有查看权限".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Submits LeaveAdd, which refuses with the hint of the field left empty. */
	static void submit(LeaveAdd add, int hint) {
		add.findViewById(R.id.submit).performClick();
		assertEquals(string(hint), ShadowToast.getTextOfLatestToast());
	}

	/** Taps the time field, turns its wheels to time (yyyy-MM-dd HH:mm) and confirms. */
	static void pick(LeaveAdd add, int field, String time) {
		add.findViewById(field).performClick();
		// The time dialog's content view is searched for wheels and the confirm button.
		View box = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ArrayList<View> wheels = new ArrayList<>(), ok = new ArrayList<>();
		wheels(box, wheels);
		// Splitting on dash, space and colon gives year, month, day, hour and minute; "08:30"
		// becomes 8 and 30 after parseInt.
		String[] v = time.split("[- :]");
		// Values go to the wheels in tree order, so the dialog must lay its five wheels out in
		// that same order.
		for (int i = 0; i < v.length; i++) ((NumberPicker) wheels.get(i)).setValue(Integer.parseInt(v[i]));
		box.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
	}

	static void wheels(View v, ArrayList<View> out) {
		// A depth-first pre-order walk, so wheels are collected left to right as laid out.
		if (v instanceof NumberPicker) out.add(v);
		else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
	}

	static String week(String date) {
		// Monday has ordinal 0 and maps to 一, Sunday has ordinal 6 and maps to 日; a Wednesday
		// gives 周三.
		return "周" + "一二三四五六日".charAt(LocalDate.parse(date).getDayOfWeek().ordinal());
	}

	static int icon(View row) {
		// The resource id that the state drawable was created from identifies the request's state.
		return shadowOf(((ImageView) row.findViewById(R.id.state)).getDrawable()).getCreatedFromResId();
	}

	static View row(LeaveManag list, int position) {
		return row((ListView) list.findViewById(R.id.cainilv), position);
	}

	static LeaveManagDetails open(LeaveManag history, int position) throws Exception {
		row(history, position).performClick();
		return next(history);
	}

	/** Picks the entry named name from the details' "more" menu. */
	static void menu(LeaveManagDetails details, String name) {
		details.findViewById(R.id.right_layout).performClick();
		ArrayList<View> found = new ArrayList<>();
		shadowOf(details.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** LeaveAdd editing request id with the times given, submitted. */
	static LeaveAdd edit(String id, String begin, String end) {
		// The map mimics a list entry so that LeaveAdd opens in edit mode for request id, with
		// only the times varied.
		SeriaMap info = new SeriaMap();
		info.setMap(Map.of("id", id, "studentNo", "20241101", "studentName", "张小明", "beginTime", begin, "endTime", end, "leaveReason", "看病"));
		LeaveAdd edit = Robolectric.buildActivity(LeaveAdd.class, new Intent().putExtra("orderinfo", info)).setup().get();
		edit.findViewById(R.id.submit).performClick();
		// The activity is returned so the caller can check that it stayed open after a refusal.
		return edit;
	}
}
