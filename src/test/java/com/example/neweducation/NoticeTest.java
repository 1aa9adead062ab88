/*
 * Exercises class notices, class-board notices and the message list, logging in as teacher, head
 * teacher or parent and going through the home tab's tiles or its report row. publish runs the
 * whole release flow, text plus a picture returned as an activity result, and returns to the
 * teacher's list. boardNotice and wheel fill the board-notice form with dates set on the picker
 * dialog's year wheel. Results are checked both on screen and in the records the server keeps
 * (server.records) or in the local message database. tile, at, longPress and icon find tiles,
 * message rows and the read/unread icon, and make a list row accept a long press.
 */
package com.example.neweducation;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.neweducation.config.ChitChatSQL;
import com.sy.mobile.control.Myviewf;
import com.sy.mobile.control.SelectPicShow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Class notices, class-board notices and the message list, from the home tab's tiles and report
 * row, against the school server stand-in.
 */
public class NoticeTest extends AppTest {

	@Test
	public void teacherPublishesANoticeWithAPictureToAClass() throws Exception {
		ClassNotice list = publish(login("teacher", "123456"), "春游通知");
		// The teacher's list starts on his own notices only, so the one he just published is its
		// single row.
		ListView rows = rows(list, 1);
		assertEquals("春游通知", text(row(rows, 0), R.id.title));
		assertEquals("一年级(1)班", text(row(rows, 0), R.id.classname));
		assertEquals(string(R.string.CN_person) + "刘洋", text(row(rows, 0), R.id.release));
	}

	@Test
	public void releaseRefusesANoticeWithoutTitleWithoutTextAndPictureOrWithoutClass() throws Exception {
		// The release button checks fields in a fixed order, and each press reports only the first
		// missing one: title, then text or picture, then class.
		ClassNotice list = tap(login("teacher", "123456"), "班级通知");
		ClassNoticeRelease add = release(list);
		add.findViewById(R.id.sub).performClick();
		assertEquals(string(R.string.CN_title_hint), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.title)).setText("春游通知");
		add.findViewById(R.id.sub).performClick();
		assertEquals(string(R.string.CN_either), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.content)).setText("请带齐学习用品");
		add.findViewById(R.id.sub).performClick();
		assertEquals(string(R.string.CN_choice), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// The one stored notice is the existing one; none of the refused presses added a record.
		assertEquals(1, server.records("classNotices").size());
	}

	@Test
	public void parentReadsTheNoticeWithItsPictureAndItShowsAsRead() throws Exception {
		publish(login("teacher", "123456"), "春游通知");
		ClassNotice list = tap(login("parent", "123456"), "班级通知");
		// The fresh notice sorts first, above the older one, and both start with the unread icon.
		ListView rows = rows(list, 2);
		assertEquals(R.mipmap.no_not, icon(row(rows, 0)));
		row(rows, 0).performClick();
		ClassNoticeDetails details = next(list);
		waitFor(() -> text(details, R.id.title).equals("春游通知"));
		assertEquals("请带齐学习用品", text(details, R.id.content));
		assertEquals(string(R.string.CN_person) + "刘洋", text(details, R.id.release));
		// The image area's first child holds exactly the one uploaded picture.
		assertEquals(1, ((ViewGroup) ((ViewGroup) details.findViewById(R.id.imalist)).getChildAt(0)).getChildCount());
		details.onBackPressed();
		HomeworkTest.back(list, details);
		// The list only shows the read icon once the details screen is left and the list is back
		// in front; the older notice stays unread.
		waitFor(() -> icon(row(rows, 0)) == R.mipmap.no_yes);
		assertEquals(R.mipmap.no_not, icon(row(rows, 1)));
	}

	@Test
	public void teacherSeesWhoReadAndRemindsOneAndAllUnread() throws Exception {
		// The parent opens the older notice first, so the head teacher's read screen shows one
		// reader and three unread parents.
		ClassNotice parents = tap(login("parent", "123456"), "班级通知");
		row(rows(parents, 1), 0).performClick();
		ClassNoticeDetails details = next(parents);
		waitFor(() -> text(details, R.id.title).equals("周五下午家长会"));
		ClassNotice list = tap(login("headteacher", "123456"), "班级通知");
		row(rows(list, 1), 0).findViewById(R.id.situation).performClick();
		ClassNoticeRead read = next(list);
		ListView unread = rows(read, 3);
		assertEquals(string(R.string.CN_not) + "(3)", text(read, R.id.not));
		assertEquals(string(R.string.CN_read) + "(1)", text(read, R.id.yesbtn));
		assertEquals("李思雨妈妈", text(row(unread, 0), R.id.name));
		row(unread, 0).findViewById(R.id.remind).performClick();
		waitFor(() -> string(R.string.CN_remind).equals(ShadowToast.getTextOfLatestToast()));
		// A single reminder is stored for that parent's user id, 102.
		assertEquals("102", server.records("noticeReminds").get(0).get("userId"));
		// The toast is cleared so the next wait cannot be met by the first reminder's toast.
		ShadowToast.reset();
		read.findViewById(R.id.right_layout).performClick();
		waitFor(() -> string(R.string.CN_remind).equals(ShadowToast.getTextOfLatestToast()));
		// Reminding all adds one record per unread parent: 1 earlier + 3 = 4.
		assertEquals(4, server.records("noticeReminds").size());
		read.findViewById(R.id.yesbtn).performClick();
		ListView done = rows(read, 1);
		assertEquals("张小明爸爸", text(row(done, 0), R.id.name));
		// On the read tab the remind button is hidden, since those parents have already read the
		// notice.
		assertEquals(View.GONE, row(done, 0).findViewById(R.id.remind).getVisibility());
	}

	@Test
	public void teacherSwitchesOwnAndAllAndDeletesHisNotice() throws Exception {
		ClassNotice list = publish(login("teacher", "123456"), "春游通知");
		rows(list, 1);
		list.findViewById(R.id.right_layout).performClick();
		ListView all = rows(list, 2);
		// After the switch the right-hand label offers the way back to "own".
		assertEquals(string(R.string.CN_Own), list.title_bar.getRightTextString());
		assertEquals("周五下午家长会", text(row(all, 1), R.id.title));
		longPress(row(all, 1)); // 陈静's: not his to delete
		// Long-pressing a colleague's notice opens no delete dialog at all.
		assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		View mine = ChatTest.shown(all, "春游通知"); // a finger held on his row on screen, then lifted
		HomeworkTest.touch(mine, MotionEvent.ACTION_DOWN);
		// Holding for a full second on the looper passes Android's long-press timeout, so the
		// press counts as long before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		HomeworkTest.touch(mine, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(list).getNextStartedActivity()); // the details do not open too
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_right).performClick();
		// The count excludes header and footer views, so it waits for exactly one notice left.
		waitFor(() -> all.getAdapter().getCount() == 1 + all.getHeaderViewsCount() + all.getFooterViewsCount());
		assertEquals("周五下午家长会", text(row(all, 0), R.id.title));
		// The parent's list confirms the delete reached the server, not just the teacher's screen.
		ListView parents = rows(tap(login("parent", "123456"), "班级通知"), 1);
		assertEquals("周五下午家长会", text(row(parents, 0), R.id.title));
	}

	@Test
	public void headTeacherAddsAClassBoardNoticeAndDeletesIt() throws Exception {
		ClassCardNotice list = tap(login("headteacher", "123456"), "班牌公告");
		// An end year one past the start is a valid range.
		ClassCardNoticeAdd add = boardNotice(list, 1);
		add.findViewById(R.id.determine).performClick();
		waitFor(add::isFinishing);
		HomeworkTest.back(list, add);
		ListView rows = rows(list, 1);
		assertEquals("运动会", text(row(rows, 0), R.id.title));
		// The first four characters of the start text are its year; the end shown after " ~ " must
		// begin with that year plus one.
		assertTrue(text(row(rows, 0), R.id.time).contains(" ~ " + (Integer.parseInt(text(add, R.id.startimer).substring(0, 4)) + 1)));
		longPress(row(rows, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_right).performClick();
		rows(list, 0);
		// The long-press delete removed the only stored board notice.
		assertEquals(0, server.records("ebrandNotices").size());
	}

	@Test
	public void classBoardNoticeRefusesEmptyFieldsAndAnEndBeforeItsStart() throws Exception {
		ClassCardNotice list = tap(login("headteacher", "123456"), "班牌公告");
		list.findViewById(R.id.lin_content).performClick();
		ClassCardNoticeAdd add = next(list);
		add.findViewById(R.id.determine).performClick();
		// With no title, saving stops at the title hint first.
		assertEquals(string(R.string.CC_title_hint), ShadowToast.getTextOfLatestToast());
		// The first form is closed before boardNotice opens a fresh one from the list.
		add.finish();
		// An end year one before the start must be refused.
		add = boardNotice(list, -1);
		ShadowToast.reset();
		add.findViewById(R.id.determine).performClick();
		waitFor(() -> "结束时间须晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals(0, server.records("ebrandNotices").size());
	}

	@Test
	public void reportRowOpensTheMessagesPagedThatForwardOrOpenTheirPageAndDelete() throws Exception {
		MainActivity main = login("parent", "123456");
		// The report count lives on the first pager page; its row is the parent of the count text.
		View report = ((Myviewf) main.findViewById(R.id.id_viewpager)).getChildAt(0).findViewById(R.id.sum);
		waitFor(() -> ((TextView) report).getText().toString().equals("2" + string(R.string.main_notice)));
		((View) report.getParent()).performClick();
		NewsDetails news = next(main);
		// The first page shows ten messages; loading more brings in the eleventh.
		ListView rows = rows(news, 10);
		HomeworkTest.loadMore(rows);
		rows(news, 11);
		row(rows, at(rows, "陈静老师发布了新的班级通知")).performClick();
		Intent open = shadowOf(news).getNextStartedActivity();
		assertEquals(ClassNotice.class.getName(), open.getComponent().getClassName());
		// A class-notice message opens the class-notice list with choice_type 1.
		assertEquals(1, open.getIntExtra("choice_type", -1));
		row(rows, at(rows, "冬季作息")).performClick();
		String url = shadowOf(news).getNextStartedActivity().getStringExtra("url");
		// A message with a page passes its url on; reading that url must return the page's text.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("冬季作息调整为8:00到校"));
		row(rows, at(rows, "食堂消费")).findViewById(R.id.deletes).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_right).performClick();
		// After the confirmed delete, eleven messages drop back to ten.
		rows(news, 10);
		assertEquals(-1, at(rows, "食堂消费"));
		assertTrue(server.records("messages").stream().noneMatch(m -> m.get("id").equals("11")));
	}

	@Test
	public void publishedNoticeReachesTheParentAsABadgeThatAllReadClears() throws Exception {
		MainActivity teacher = login("teacher", "123456");
		// After publishing, the teacher logs out from the "me" tab (page 4), and the parent logs
		// in on the same device.
		publish(teacher, "春游通知");
		((Myviewf) teacher.findViewById(R.id.id_viewpager)).setCurrentItem(4);
		waitFor(() -> true);
		teacher.findViewById(R.id.out_login).performClick();
		Login login = next(teacher);
		typeLogin(login, "parent", "123456");
		MainActivity main = next(login);
		ChitChatSQL sql = new ChitChatSQL(teacher);
		// The published notice must reach the parent as one locally stored "news" message for user
		// 101.
		waitFor(() -> sql.messageInformationByBelongMeuKey("news", "101").size() == 1);
		// The badge is the second child of the first bottom-bar tab.
		TextView tab = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottombar)).getChildAt(0)).getChildAt(1);
		assertEquals("1", tab.getText().toString());
		assertEquals(View.VISIBLE, tab.getVisibility());
		assertEquals("1", text(tile(main, "消息通知"), R.id.sum));
		NewsDetails news = tap(main, "消息通知");
		ListView rows = rows(news, 10);
		assertEquals("刘洋老师发布了新的班级通知：春游通知", text(row(rows, 0), R.id.content));
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.typeioc).getVisibility());
		news.findViewById(R.id.right_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_right).performClick();
		// Marking all as read, confirmed in the dialog, hides the unread mark on the row at once.
		assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.typeioc).getVisibility());
		// A freshly built main screen must hide the tile's count, so the read state is kept beyond
		// the one screen.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, tile(main, "消息通知").findViewById(R.id.sum).getVisibility());
	}

	/** The teacher publishes title with text and a picture to the first class offered; back on his list. */
	private static ClassNotice publish(MainActivity main, String title) throws Exception {
		ClassNotice list = tap(main, "班级通知");
		ClassNoticeRelease add = release(list);
		((EditText) add.findViewById(R.id.title)).setText(title);
		((EditText) add.findViewById(R.id.content)).setText("请带齐学习用品");
		((SelectPicShow) add.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File pic = new File(add.getCacheDir(), "notice.png");
		// A copy of an app image in the cache becomes the picked file, handed back as a RESULT_OK
		// result to the pending request.
		Files.copy(Paths.get("src/main/res/mipmap/news1.png"), pic.toPath());
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(pic)));
		// Cleared so checks later in a test do not see the picker's start as a screen the app
		// opened.
		shadowOf(add).clearNextStartedActivities();
		// The first of the two offered classes is the target.
		row(rows(add, 2), 0).performClick();
		add.findViewById(R.id.sub).performClick();
		waitFor(add::isFinishing);
		HomeworkTest.back(list, add);
		return list;
	}

	private static ClassNoticeRelease release(ClassNotice list) throws Exception {
		// Storage and camera are granted before the release screen opens, so choosing a picture
		// meets no permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA);
		list.findViewById(R.id.release).performClick();
		ClassNoticeRelease add = next(list);
		// Waits until the two classes are offered.
		rows(add, 2);
		return add;
	}

	/** The add screen filled in: start now, end years after it (picked on the wheels). */
	private static ClassCardNoticeAdd boardNotice(ClassCardNotice list, int years) throws Exception {
		list.findViewById(R.id.lin_content).performClick();
		ClassCardNoticeAdd add = next(list);
		((EditText) add.findViewById(R.id.title)).setText("运动会");
		((EditText) add.findViewById(R.id.reason)).setText("周五举行秋季运动会");
		wheel(add, R.id.startimer, 0);
		wheel(add, R.id.endtimer, years);
		return add;
	}

	/** Opens the date wheels of field, turns the year by years and confirms. */
	private static void wheel(Activity screen, int field, int years) {
		screen.findViewById(field).performClick();
		ViewGroup box = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// The year wheel is the first child, two levels down, of the dialog content's first child.
		NumberPicker year = (NumberPicker) ((ViewGroup) ((ViewGroup) box.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// A negative years turns the year back, e.g. -1 gives an end a year before the start.
		year.setValue(year.getValue() + years);
		ArrayList<View> ok = new ArrayList<>();
		// The confirm button is found by its label "确定" rather than by id.
		box.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
	}

	/** The tile named name on the home tab. */
	private static View tile(MainActivity main, String name) {
		ArrayList<View> found = new ArrayList<>();
		((Myviewf) main.findViewById(R.id.id_viewpager)).getChildAt(0).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) if (v.getId() == R.id.name) return (View) v.getParent().getParent();
		throw new AssertionError("no tile " + name);
	}

	private static <T extends Activity> T tap(MainActivity main, String name) throws Exception {
		tile(main, name).performClick();
		return next(main);
	}

	/** The position of the message whose content holds text, or -1. */
	private static int at(ListView list, String text) {
		// The bound counts only data rows, leaving out header and footer views; the first match
		// wins.
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++)
			if (text(row(list, i), R.id.content).contains(text)) return i;
		return -1;
	}

	/** A long press on a list row (in a parent, as the list holds it). */
	private static void longPress(View row) {
		// addView throws IllegalStateException if the row already has a parent, so this only fits
		// views not yet placed in a layout.
		new FrameLayout(row.getContext()).addView(row);
		row.performLongClick();
	}

	private static int icon(View row) {
		// Gives the mipmap resource the icon was built from, so tests compare it with
		// R.mipmap.no_not or R.mipmap.no_yes.
		return shadowOf(((ImageView) row.findViewById(R.id.typeioc)).getDrawable()).getCreatedFromResId();
	}
}
