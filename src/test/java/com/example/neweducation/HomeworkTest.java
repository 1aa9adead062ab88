/*
 * Tests homework publishing, editing, deleting, voice clips and the study-record screens, each
 * starting from a login and a tile on the fourth page of the main pager. Lists are read by drawing
 * every adapter row afresh and joining all its visible texts, one per line (rows, show, texts), so
 * each assertion compares a whole page of text. find and item locate a homework entry by its
 * content text. publish and back pass a finished child activity's result to its parent the way the
 * system would. Expected headers are built from the current date, so they match on any day the
 * test runs.
 */
package com.example.neweducation;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sy.mobile.control.Myviewf;
import com.sy.mobile.control.SelectPicShow;
import com.wxample.data.MyData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Homework and study records, from the tiles of the study tab, against the school server stand-in.
 */
public class HomeworkTest extends AppTest {
	/**
	 * ISO date of the test run, compared against list headers and record timestamps.
	 */
	static final String TODAY = LocalDate.now().toString();

	@Test
	public void teacherPublishesEditsAndDeletesHomework() throws Exception {
		TaskMage klass = classHomework();
		ListView list = klass.findViewById(R.id.cainilv);
		klass.findViewById(R.id.right_layout).performClick();
		TaskAdd add = next(klass);
		((EditText) add.findViewById(R.id.cent)).setText("数学：预习第五单元");
		SelectPicShow grid = add.findViewById(R.id.gridView1);
		// Position 0 of the picture grid opens a chooser; item 1 of it starts a picker for a
		// result.
		grid.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File pic = new File(add.getCacheDir(), "homework.png");
		// A real PNG is copied into the cache so the Uri handed back points at a readable image
		// file.
		Files.copy(Paths.get("src/main/res/mipmap/picadd.png"), pic.toPath());
		ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
		// Answering the picker with RESULT_OK and the file's Uri adds one picture to the grid.
		shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		assertEquals(1, grid.getPicList().size());
		publish(klass, add);
		// Under today's header the other teacher's homework is listed first, and the new entry is
		// numbered 1 under its own teacher.
		waitFor(() -> show(list).startsWith(day(0) + "\n陈静老师\n1.语文：背诵《静夜思》，明天抽查\n刘洋老师\n1.数学：预习第五单元\n"));
		assertEquals(1, pictures(find(list, "预习第五单元")));

		item(find(list, "预习第五单元")).findViewById(R.id.edioc).performClick();
		add = next(klass);
		assertEquals("数学：预习第五单元", ((EditText) add.findViewById(R.id.cent)).getText().toString());
		((EditText) add.findViewById(R.id.cent)).setText("数学：预习第六单元");
		publish(klass, add);
		waitFor(() -> show(list).contains("刘洋老师\n1.数学：预习第六单元\n"));
		// Editing only the text keeps the picture uploaded the first time.
		assertEquals(1, pictures(find(list, "预习第六单元")));

		item(find(list, "练习册第12页")).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_right).performClick();
		// The toast task_delete confirms the server accepted the deletion; the other homework of
		// that day stays listed.
		waitFor(() -> string(R.string.task_delete).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !show(list).contains("练习册第12页"));
		assertTrue(show(list).contains("语文：抄写第三课生字两遍"));
	}

	@Test
	public void voiceClipUploadsWithTheHomeworkAndPlaysFromTheList() throws Exception {
		// the phone: a serial number, the permissions granted, every clip 3 s long
		ShadowSystemProperties.override("ro.serialno", "R58M1234");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.RECORD_AUDIO,
				permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA);
		// Every clip reports 3000 ms, so the label reads 3" whatever time the test holds the
		// button.
		ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each player created later is collected, so the one started by the tap is the last in the
		// list.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		TaskMage klass = classHomework();
		klass.findViewById(R.id.right_layout).performClick();
		TaskAdd add = next(klass);
		assertEquals(View.VISIBLE, add.findViewById(R.id.voicegon).getVisibility());
		View hold = add.findViewById(R.id.voice_button);
		ViewGroup clips = add.findViewById(R.id.voice_lin);
		touch(hold, MotionEvent.ACTION_DOWN);
		// A press released at once is refused as too short and adds no clip.
		touch(hold, MotionEvent.ACTION_UP);
		assertEquals(string(R.string.task_too_short), ShadowToast.getTextOfLatestToast());
		assertEquals(0, clips.getChildCount());
		touch(hold, MotionEvent.ACTION_DOWN);
		// Advancing the main looper 2 s while the button is held lets the recording pass the
		// too-short check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Files.write(Paths.get(add.fileL + add.voicePath.get(0)), "clip".getBytes()); // what the microphone recorded
		touch(hold, MotionEvent.ACTION_UP);
		waitFor(() -> clips.getChildCount() == 1 && "3\"".equals(((TextView) clips.findViewById(R.id.time)).getText().toString()));
		((EditText) add.findViewById(R.id.cent)).setText("英语：跟读第二课");
		publish(klass, add);
		ListView list = klass.findViewById(R.id.cainilv);
		waitFor(() -> show(list).contains("1.英语：跟读第二课"));
		View voice = item(find(list, "跟读第二课")).findViewById(R.id.voice_lin);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		ShadowMediaPlayer player = players.get(players.size() - 1);
		// The clip's URL is read from the adapter's data under voiceUrl, and the player's source
		// must equal it.
		String url = voiceUrl(klass, "英语：跟读第二课", "voiceUrl");
		assertEquals(DataSource.toDataSource(url), player.getDataSource());
		assertEquals("clip", new String(new URL(url).openStream().readAllBytes()));
		// The END state means the player ran to its end and was released.
		waitFor(() -> player.getState() == ShadowMediaPlayer.State.END); // played to its end and let go

		// editing it keeps that clip and records a second one beside it
		item(find(list, "跟读第二课")).findViewById(R.id.edioc).performClick();
		TaskAdd edit = next(klass);
		ViewGroup kept = edit.findViewById(R.id.voice_lin);
		assertEquals(1, kept.getChildCount());
		touch(edit.findViewById(R.id.voice_button), MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// ov_ioc shows while a recording is in progress.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.ov_ioc).getVisibility());
		// Index 1 of voicePath is the second clip, next to the one kept from the saved homework.
		Files.write(Paths.get(edit.fileL + edit.voicePath.get(1)), "clip2".getBytes());
		touch(edit.findViewById(R.id.voice_button), MotionEvent.ACTION_UP);
		waitFor(() -> kept.getChildCount() == 2);
		publish(klass, edit);
		waitFor(() -> item(find(list, "跟读第二课")).findViewById(R.id.voice_lin2).getVisibility() == View.VISIBLE);
		// The first clip keeps its URL after the edit, and the new one is stored under voiceUrl2.
		assertEquals(url, voiceUrl(klass, "英语：跟读第二课", "voiceUrl"));
		assertEquals("clip2", new String(new URL(voiceUrl(klass, "英语：跟读第二课", "voiceUrl2")).openStream().readAllBytes()));
	}

	@Test
	public void parentSeesTheChildsHomeworkByDateAndLoadsOlderDays() throws Exception {
		TaskMage hw = tile(login("parent", "123456"), "家庭作业");
		ListView list = hw.findViewById(R.id.cainilv);
		waitFor(() -> show(list).contains("背诵《静夜思》"));
		String page = show(list);
		assertTrue(page.startsWith(day(0)));
		// The first page reaches back two days; the four-day-old entry only arrives with the next
		// page.
		assertTrue(page.contains(day(2)));
		assertFalse(page.contains("读课外书"));
		assertFalse(page.contains("完成课堂练习第二题")); // class 12's
		loadMore(list);
		waitFor(() -> show(list).endsWith(day(4) + "\n陈静老师\n1.语文：读课外书20分钟，写一句读后感\n"));
		// Loading more appends rows, so the first page stays as the unchanged start of the list.
		assertTrue(show(list).startsWith(page));
		loadMore(list);
		// A second load with nothing older left gives the no-more-data toast.
		waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void teacherAddsAStudyRecordForTwoStudentsAndDeletesOne() throws Exception {
		LearningRecordList classes = tile(login("teacher", "123456"), "学习记录");
		ListView list = classes.findViewById(R.id.cainilv);
		waitFor(() -> show(list).contains("张小明"));
		assertEquals("一年级(1)班", ((TextView) classes.findViewById(R.id.className)).getText().toString());
		// Each student row shows the name, the student number in brackets, the record count and
		// the latest record's date, or a no-records line.
		assertTrue(show(list).startsWith("张小明\n(20241101)\n共3条记录\n最近记录：" + LocalDate.now().minusDays(1) + "\n"));
		assertTrue(show(list).endsWith("陈欣怡\n(20241104)\n共0条记录\n暂无记录\n"));
		pickClass(classes, "一年级(2)班");
		waitFor(() -> show(list).startsWith("刘子轩"));
		classes.findViewById(R.id.right_layout).performClick();
		LearningAdd add = next(classes);
		add.findViewById(R.id.seve).performClick();
		// Checks run in order: missing content is refused first, before any confirmation dialog.
		assertEquals(string(R.string.LR_hint), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.content)).setText("实验课动手能力强");
		add.findViewById(R.id.seve).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_right).performClick();
		// With content filled in, the confirmed save is still refused until students are picked.
		assertEquals(string(R.string.LR_choice_stu_please), ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.selectClick).performClick();
		SelectStu pick = next(add);
		ListView students = pick.findViewById(R.id.cainilv);
		TextView all = pick.findViewById(R.id.sy_right_text);
		waitFor(() -> rows(students).size() == 4);
		((EditText) pick.findViewById(R.id.searchr)).setText("孙");
		// The search filters by name; clearing it brings back all four rows.
		assertEquals("孙宇航\n(20241203)\n", show(students));
		((EditText) pick.findViewById(R.id.searchr)).setText("");
		pick.findViewById(R.id.right_layout).performClick();
		// The title-bar button toggles select-all; two taps leave nobody selected, so only the two
		// clicked rows are picked.
		assertEquals(string(R.string.universal_cancel), all.getText().toString());
		pick.findViewById(R.id.right_layout).performClick();
		assertEquals(string(R.string.universal_all), all.getText().toString());
		rows(students).get(0).performClick();
		rows(students).get(2).performClick();
		pick.findViewById(R.id.determine).performClick();
		back(add, pick);
		// The label lists the first two names and then the count.
		assertEquals("已选：刘子轩、孙宇航等2人", ((TextView) add.findViewById(R.id.selectName)).getText().toString());
		add.findViewById(R.id.seve).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_right).performClick();
		waitFor(add::isFinishing);
		assertEquals(string(R.string.LR_success), ShadowToast.getTextOfLatestToast());
		back(classes, add);
		waitFor(() -> show(list).contains("张小明"));
		// Returning reloads the first class, so the second class has to be picked again to see the
		// new counts.
		pickClass(classes, "一年级(2)班");
		String added = "共1条记录\n最近记录：" + TODAY + "\n";
		// The two picked students now show one record dated today, and the student in between
		// still has none.
		waitFor(() -> show(list).startsWith("刘子轩\n(20241201)\n" + added + "赵雨涵\n(20241202)\n共0条记录\n暂无记录\n孙宇航\n(20241203)\n" + added));

		rows(list).get(0).performClick();
		LearningRecord records = next(classes);
		ListView own = records.findViewById(R.id.cainilv);
		assertEquals("刘子轩", ((TextView) records.findViewById(R.id.sy_title)).getText().toString());
		// The timestamp's time part depends on when the record was saved, so only its shape is
		// matched.
		waitFor(() -> show(own).matches(TODAY + " \\d\\d:\\d\\d:\\d\\d\n刘洋\n实验课动手能力强\n"));
		rows(own).get(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_right).performClick();
		// A long press followed by the dialog's confirm deletes the record for its author.
		waitFor(() -> rows(own).isEmpty());
	}

	@Test
	public void parentReadsTheChildsStudyRecordsNewestFirst() throws Exception {
		LearningRecord records = tile(login("parent", "123456"), "学习记录");
		ListView list = records.findViewById(R.id.cainilv);
		waitFor(() -> rows(list).size() == 3);
		// Newest first: the records from 1, 3 and 6 days ago in that order.
		assertEquals(LocalDate.now().minusDays(1) + " 17:05:00\n陈静\n作文能写完整的三句话\n"
				+ LocalDate.now().minusDays(3) + " 15:40:00\n刘洋\n口算速度提高，注意进位\n"
				+ LocalDate.now().minusDays(6) + " 16:20:00\n陈静\n课堂发言积极，朗读有进步\n", show(list));
	}

	@Test
	public void studyRecordsRefuseWhatTheUserMayNotDo() throws Exception {
		LearningRecord records = tile(login("parent", "123456"), "学习记录");
		ListView list = records.findViewById(R.id.cainilv);
		waitFor(() -> rows(list).size() == 3);
		rows(list).get(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_right).performClick();
		// A parent's delete is refused by the server, and the list keeps all three rows.
		waitFor(() -> "没有权限删除该记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, rows(list).size());
		login("teacher", "123456");
		records = Robolectric.buildActivity(LearningRecord.class,
				new Intent().putExtra("stuId", "1009").putExtra("stuName", "吴俊杰")).setup().get();
		waitFor(() -> "没有该学生的权限".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void homeworkNeedsContentAndAClassOfTheTeacher() throws Exception {
		TaskMage klass = classHomework();
		klass.findViewById(R.id.right_layout).performClick();
		TaskAdd add = next(klass);
		add.findViewById(R.id.right_layout).performClick();
		waitFor(() -> "作业内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// After an empty-content refusal the form stays open for correction.
		assertFalse(add.isFinishing());
		// Class 21 does not belong to the logged-in teacher, so publishing there is refused even
		// with content.
		add = Robolectric.buildActivity(TaskAdd.class, new Intent().putExtra("gradeClassId", "21")).setup().get();
		((EditText) add.findViewById(R.id.cent)).setText("数学：练习");
		add.findViewById(R.id.right_layout).performClick();
		waitFor(() -> "没有该班级的权限".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}

	/** The date header of the day that many days ago, e.g. "2025-03-14-星期五". */
	static String day(int ago) {
		String date = LocalDate.now().minusDays(ago).toString();
		return date + "-" + MyData.getWeekOfDate(MyData.StrToDate(date));
	}

	/** The teacher's homework of class 11, through the tile and the class picker. */
	static TaskMage classHomework() throws Exception {
		TaskMage picker = tile(login("teacher", "123456"), "作业管理");
		ListView classes = picker.findViewById(R.id.cainilv);
		waitFor(() -> show(classes).equals("一年级(1)班\n一年级(2)班\n"));
		rows(classes).get(0).performClick();
		TaskMage klass = next(picker);
		// The class's list is ready once today's header comes first.
		waitFor(() -> show(klass.findViewById(R.id.cainilv)).startsWith(TODAY));
		return klass;
	}

	/** Opens the tile named text on the study tab. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tile(MainActivity main, String text) throws Exception {
		Myviewf pager = main.findViewById(R.id.id_viewpager);
		// Index 3 is the fourth page, where the study tiles sit.
		pager.setCurrentItem(3);
		waitFor(() -> true);
		ArrayList<View> found = new ArrayList<>();
		pager.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent().getParent()).performClick();
		return (T) next(main);
	}

	static void pickClass(LearningRecordList screen, String name) {
		screen.findViewById(R.id.more).performClick();
		// The popup's first child holds the class rows.
		ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		// Unlike findViewsWithText, the match here is on the exact text; if no row matches,
		// nothing is clicked.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i) instanceof TextView && ((TextView) rows.getChildAt(i)).getText().toString().equals(name))
				rows.getChildAt(i).performClick();
	}

	/** Publishes on TaskAdd and hands its result back to the list. */
	static void publish(TaskMage list, TaskAdd add) throws Exception {
		add.findViewById(R.id.right_layout).performClick();
		// TaskAdd finishes only after the server accepts, so waiting on it also waits for the
		// upload.
		waitFor(add::isFinishing);
		back(list, add);
	}

	/** Hands the result of child back to the parent that started it. */
	static void back(Activity parent, Activity child) {
		// child.getIntent() is the intent the parent started it with, which lets the shadow match
		// the result to that request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The list's rows (headers and footers left out), each drawn afresh by its adapter. */
	static List<View> rows(ListView list) {
		List<View> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// Starting at the header count and stopping before the footers keeps only data rows; a
		// null convertView builds each view anew, so these are copies that still carry their click
		// listeners.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) out.add(a.getView(i, null, list));
		return out;
	}

	/** The texts the list's rows show, one a line. */
	static String show(ListView list) {
		StringBuilder b = new StringBuilder();
		for (View row : rows(list)) b.append(texts(row));
		return b.toString();
	}

	static String texts(View v) {
		// GONE or INVISIBLE subtrees add nothing, so hidden placeholders do not show up in page
		// text.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Empty texts are dropped; every other text ends with a newline, including EditText
		// content.
		if (v instanceof TextView) return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		// Children are visited depth-first in order, so texts come out in layout order.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The first text view of the list's rows containing text. */
	static View find(ListView list, String text) {
		ArrayList<View> found = new ArrayList<>();
		for (View row : rows(list)) row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Matches case-insensitive substrings and throws if nothing matches.
		return found.get(0);
	}

	/** The homework item holding the text view of its content. */
	static View item(View content) {
		return (View) content.getParent().getParent();
	}

	/**
	 * Counts the thumbnails in the first child of imalist, or 0 when the picture strip is hidden.
	 */
	static int pictures(View content) {
		ViewGroup pics = item(content).findViewById(R.id.imalist);
		return pics.getVisibility() == View.VISIBLE ? ((ViewGroup) pics.getChildAt(0)).getChildCount() : 0;
	}

	@SuppressWarnings("unchecked")
	static String voiceUrl(TaskMage screen, String content, String key) {
		// Walks the adapter's data directly: each item is a map whose homeworkList holds entry
		// maps, and the first entry whose content equals content exactly gives the value under
		// key.
		for (int i = 0; i < screen.tmta.getCount(); i++)
			for (Object h : (List<Object>) ((Map<String, Object>) screen.tmta.getItem(i)).getOrDefault("homeworkList", List.of()))
				if (content.equals(((Map<?, ?>) h).get("content"))) return (String) ((Map<?, ?>) h).get(key);
		// Returned when no entry matches.
		return null;
	}

	static void loadMore(ListView list) {
		// The last adapter position is the footer, and its first child is the load-more control.
		ListAdapter a = list.getAdapter();
		((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	static void touch(View v, int action) {
		// Time and coordinates are all 0, so only the action matters to the handler.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}
}
