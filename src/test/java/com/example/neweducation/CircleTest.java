package com.example.neweducation;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.neweducation.data.Data;
import com.sy.mobile.control.SelectPicShow;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.URL;
import java.util.Map;

import static com.example.neweducation.HomeworkTest.back;
import static com.example.neweducation.HomeworkTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class circle and the class albums, from the tiles of the campus tab, against the school
 * server stand-in.
 */
public class CircleTest extends AppTest {
	/** The phone lets the app use the camera and the pictures (the add screens ask for both). */
	@Before
	public void grant() {
		// The permissions are granted before each test, so the add screens go straight to the
		// picture chooser without asking first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA);
	}

	@Test
	public void teacherPublishesAPostWithAnEmojiAndAPicture() throws Exception {
		ClassCircle circle = tile("teacher", 2, "班级圈");
		ListView list = feed(circle, 5);
		circle.findViewById(R.id.right_layout).performClick();
		ClassCircleAdd add = next(circle);
		((EditText) add.findViewById(R.id.cent)).setText("春游合影🌸");
		// pick answers the grid's picture request with a file named trip.png copied from an app
		// image.
		pick(add, add.findViewById(R.id.gridView1), "trip.png");
		add.findViewById(R.id.right_layout).performClick();
		waitFor(add::isFinishing);
		// back hands the add screen's result to the circle, and after that the new post sits at
		// row 1, just under the header.
		back(circle, add);
		assertEquals("刘洋\n春游合影🌸\n刚刚\n删除\n", texts(row(list, 1)));
		assertEquals(1, pictures(row(list, 1)));
		WalletTest.pull(list, 0, 400);
		// A refresh reloads only the first page, so the count returns to header plus five posts,
		// with the new post on top.
		waitFor(() -> circle.cca.getCount() == 6 && texts(row(list, 1)).startsWith("刘洋\n春游合影🌸\n"));
		assertEquals(1, pictures(row(list, 1)));
	}

	@Test
	public void parentLikesUnlikesCommentsAndRepliesToTheTeacher() throws Exception {
		ClassCircle circle = tile("parent", 2, "班级圈");
		ListView list = feed(circle, 5);
		// A parent has no publish button in the title bar.
		assertEquals(View.GONE, circle.findViewById(R.id.right_layout).getVisibility());
		View other = row(list, 2), more = other.findViewById(R.id.sendcheck);
		// The row is measured and laid out at an exact 720 px width, so child positions are real
		// and can be compared.
		other.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		other.layout(0, 0, 720, other.getMeasuredHeight());
		// The ▼ control's right edge equals its parent's width, so nothing follows it on the row.
		assertEquals(((View) more.getParent()).getWidth(), more.getRight()); // ▼ at the end, 删除 hidden
		String post = "刘洋\n数学竞赛获奖名单已公布，祝贺同学们\n2天前\n", teacher = "刘洋 : 大家继续加油\n";
		assertEquals(post + teacher, texts(row(list, 2)));
		// popup checks the entry's label before tapping it, so the like and unlike steps also
		// check that the label has switched.
		popup(list, 2, R.id.zan, "赞");
		waitFor(() -> texts(row(list, 2)).equals(post + "♡ \n张建国\n" + teacher));
		popup(list, 2, R.id.zan, "取消");
		waitFor(() -> texts(row(list, 2)).equals(post + teacher));
		popup(list, 2, R.id.comment, "评论");
		say(circle, "写得好👍");
		String mine = "张建国 : 写得好👍\n";
		waitFor(() -> texts(row(list, 2)).equals(post + teacher + mine));
		((ViewGroup) row(list, 2).findViewById(R.id.commentlie)).getChildAt(0).performClick();
		// Tapping someone else's comment sets the comment field's hint to reply to that author,
		// and the next comment is sent as a reply.
		assertEquals("回复刘洋", circle.cont.getHint().toString());
		say(circle, "谢谢老师");
		String all = post + teacher + mine + "张建国回复刘洋 : 谢谢老师\n";
		waitFor(() -> texts(row(list, 2)).equals(all));
		// The comment bar is hidden again once the reply has been sent.
		assertEquals(View.GONE, circle.bottomLin.getVisibility());
		WalletTest.pull(list, 0, 400);
		waitFor(() -> texts(row(list, 2)).equals(all)); // as the server stored them
	}

	@Test
	public void teacherSeesTheNewMessagesAndOpensThePost() throws Exception {
		MainActivity main = login("parent", "123456");
		ClassCircle circle = tile(main, 2, "班级圈");
		ListView list = feed(circle, 5);
		popup(list, 2, R.id.zan, "赞");
		popup(list, 2, R.id.comment, "评论");
		say(circle, "辛苦了");
		waitFor(() -> texts(row(list, 2)).contains("张建国 : 辛苦了"));
		MainActivity teacher = ChatTest.relogin(main, "teacher");
		circle = tile(teacher, 2, "班级圈");
		// Posts older than the first page only load on demand, so the feed is extended to six
		// posts before the badge is read.
		HomeworkTest.loadMore(feed(circle, 5));
		feed(circle, 7);
		// The parent's like and comment count as two new messages.
		assertEquals("2条新消息", circle.news_tips.getText().toString());
		circle.news_tips.performClick();
		ClassCircleHistory history = next(circle);
		ListView news = rows(history, 2);
		View comment = row(news, 1);
		assertEquals("张建国\n辛苦了\n刚刚\n", texts(comment));
		// In the messages list, row 0 is the like (shown as a heart) and row 1 is the comment.
		assertEquals("张建国\n❤\n", texts(row(news, 0)));
		// Passing the comment's view as convertView for the like's position checks that a reused
		// row is rebound without keeping the comment text.
		assertEquals("张建国\n❤\n", texts(news.getAdapter().getView(news.getHeaderViewsCount(), comment, news))); // the comment's row reused
		Instrumentation phone = InstrumentationRegistry.getInstrumentation();
		// Stopping and starting the circle acts as a return from the messages screen; after that
		// the badge is gone and the feed is back to its first page.
		phone.callActivityOnStop(circle);
		phone.callActivityOnStart(circle); // back from the messages: the badge is gone, the feed starts over
		feed(circle, 5);
		assertEquals(View.GONE, circle.news_tips.getVisibility());
		row(news, 1).performClick();
		ClassCircle one = next(history);
		// Tapping a message opens a ClassCircle in detail mode that holds the one post, with no
		// header row, so feed waits for a count of 1.
		assertEquals("动态详情", text(one, R.id.sy_title));
		assertEquals("刘洋\n数学竞赛获奖名单已公布，祝贺同学们\n2天前\n删除\n♡ \n张建国\n刘洋 : 大家继续加油\n张建国 : 辛苦了\n",
				texts(row(feed(one, 0), 0)));
		ClassCircle again = tile(teacher, 2, "班级圈");
		feed(again, 5);
		// A fresh circle screen also shows no badge, so the read state is kept apart from the
		// screen that was restarted.
		assertEquals(View.GONE, again.news_tips.getVisibility());
	}

	@Test
	public void teacherDeletesOwnCommentAndPostAndTheParentNoLongerSeesThem() throws Exception {
		MainActivity main = login("teacher", "123456");
		ClassCircle circle = tile(main, 2, "班级圈");
		ListView list = feed(circle, 5);
		((ViewGroup) row(list, 2).findViewById(R.id.commentlie)).getChildAt(0).performClick();
		// Tapping one's own comment asks for confirmation, and confirm taps the dialog's right
		// button.
		confirm();
		waitFor(() -> texts(row(list, 2)).equals("刘洋\n数学竞赛获奖名单已公布，祝贺同学们\n2天前\n删除\n"));
		assertEquals("口算练习大家完成得很好", text(row(list, 5), R.id.centen));
		row(list, 5).findViewById(R.id.dele).performClick();
		confirm();
		// After the post is deleted, four posts from the first page stay loaded, plus the header.
		waitFor(() -> circle.cca.getCount() == 5);
		ClassCircle parents = tile(ChatTest.relogin(main, "parent"), 2, "班级圈");
		ListView seen = feed(parents, 5);
		assertEquals("刘洋\n数学竞赛获奖名单已公布，祝贺同学们\n2天前\n", texts(row(seen, 2)));
		assertEquals("家长会通知：周五下午三点", text(row(seen, 4), R.id.centen));
		// With one post gone, the parent's first page reaches one post further back, to the post
		// that used to sit on the second page.
		assertEquals("欢迎新同学加入一年级(1)班", text(row(seen, 5), R.id.centen));
	}

	@Test
	public void feedLoadsOlderPagesAndRefreshes() throws Exception {
		ClassCircle circle = tile("parent", 2, "班级圈");
		ListView list = feed(circle, 5);
		HomeworkTest.loadMore(list);
		// One load-more adds the sixth and last post, which makes seven items with the header.
		waitFor(() -> circle.cca.getCount() == 7);
		String[] shown = new String[6];
		for (int i = 0; i < 6; i++) shown[i] = text(row(list, i + 1), R.id.centen);
		assertArrayEquals(new String[]{"明天春游，请同学们穿运动鞋，带好水杯☀", "数学竞赛获奖名单已公布，祝贺同学们",
				"本周升旗仪式，同学们精神饱满", "口算练习大家完成得很好", "家长会通知：周五下午三点", "欢迎新同学加入一年级(1)班"}, shown);
		HomeworkTest.loadMore(list);
		// A further load-more finds no data, shows a toast, and keeps the count as it was.
		waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, circle.cca.getCount());
		WalletTest.pull(list, 0, 400);
		// A refresh brings the feed back to its first page of five posts.
		feed(circle, 5);
	}

	@Test
	public void headTeacherMakesAnAlbumAndAddsAPhotoAndTheParentOpensIt() throws Exception {
		MainActivity main = login("headteacher", "123456");
		ClassAlbum albums = tile(main, 2, "班级相册");
		// For the head teacher, cell 0 is the create-album entry, so two items means that entry
		// plus one existing album.
		waitFor(() -> albums.classAlbumAdapter.getCount() == 2);
		cell(albums, 0).performClick();
		ClassAlbumAdd add = next(albums);
		SelectPicShow grid = add.findViewById(R.id.gridView1);
		pick(add, grid, "a.png");
		pick(add, grid, "b.png");
		add.findViewById(R.id.determine).performClick();
		// Confirming without a title shows the title prompt and keeps the screen open.
		assertEquals("请输入相册标题", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.title)).setText("春游");
		add.findViewById(R.id.determine).performClick();
		waitFor(add::isFinishing);
		assertEquals("相册创建成功", ShadowToast.getTextOfLatestToast());
		back(albums, add);
		waitFor(() -> albums.classAlbumAdapter.getCount() == 3);
		assertEquals("春游\n2张\n", texts(cell(albums, 1)));
		// The cover path the server returns serves exactly the bytes of the picked image, which
		// the test copied from menu_album.png.
		String cover = (String) ((Map<?, ?>) albums.classAlbumAdapter.getItem(1)).get("headPic");
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/mipmap/menu_album.png")),
				new URL(Data.url + cover).openStream().readAllBytes());
		cell(albums, 1).performClick();
		ClassAlbumDetails details = next(albums);
		assertEquals("春游", text(details, R.id.sy_title));
		assertEquals(2, details.classAlbumDetailsAdapter.getCount());
		// lin_content on the album page opens the add screen in add-photo mode, where the name
		// field is hidden.
		details.findViewById(R.id.lin_content).performClick();
		ClassAlbumAdd more = next(details);
		assertEquals(View.GONE, more.findViewById(R.id.lin_name).getVisibility());
		more.findViewById(R.id.determine).performClick();
		// In add-photo mode, confirming with no picture picked is refused with a toast.
		assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
		pick(more, more.findViewById(R.id.gridView1), "c.png");
		more.findViewById(R.id.determine).performClick();
		waitFor(more::isFinishing);
		assertEquals("照片添加成功", ShadowToast.getTextOfLatestToast());
		back(details, more);
		assertEquals(3, details.classAlbumDetailsAdapter.getCount());
		// The album list refreshes the photo count only after the details screen's result has been
		// handed back.
		details.onBackPressed();
		back(albums, details);
		waitFor(() -> texts(cell(albums, 1)).equals("春游\n3张\n"));

		ClassAlbum mine = tile(ChatTest.relogin(main, "parent"), 2, "班级相册");
		waitFor(() -> mine.classAlbumAdapter.getCount() == 2);
		// A parent's list has no create entry, so the two albums are at cells 0 and 1.
		assertEquals("春游\n3张\n运动会\n0张\n", texts(cell(mine, 0)) + texts(cell(mine, 1)));
		cell(mine, 0).performClick();
		ClassAlbumDetails seen = next(mine);
		assertEquals(3, seen.classAlbumDetailsAdapter.getCount());
		// A parent gets no add-photo entry on the album page.
		assertEquals(View.GONE, seen.findViewById(R.id.lin_content).getVisibility());
	}

	@Test
	public void circleRefusesEmptyPostsParentPostsAndCommentsOnDeletedPosts() throws Exception {
		ClassCircle circle = tile("teacher", 2, "班级圈");
		feed(circle, 5);
		circle.findViewById(R.id.right_layout).performClick();
		ClassCircleAdd add = next(circle);
		add.findViewById(R.id.right_layout).performClick();
		waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		ClassCircle parent = tile(login("parent", "123456"), 2, "班级圈");
		ListView list = feed(parent, 5);
		new URL(Data.url + "asch/friendsTalk/delete.json?friendsTalkId=2").openStream().close(); // the teacher deletes it meanwhile
		popup(list, 2, R.id.comment, "评论");
		say(parent, "好");
		waitFor(() -> "该动态已删除".equals(ShadowToast.getTextOfLatestToast()));
		// The add screen is built directly while the parent is logged in, which gets past the
		// hidden publish button, and the server then refuses the post.
		add = Robolectric.buildActivity(ClassCircleAdd.class).setup().get();
		((EditText) add.findViewById(R.id.cent)).setText("我也来发一条");
		add.findViewById(R.id.right_layout).performClick();
		waitFor(() -> "没有发布权限".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}

	@Test
	public void classAlbumNeedsAClassInChargeAndTheStudentAlbumAChild() throws Exception {
		login("teacher", "123456");
		ClassAlbum klass = Robolectric.buildActivity(ClassAlbum.class, new Intent().putExtra("choice_type", 0)).setup().get();
		// With choice_type 0, the teacher has no class in charge, so the screen shows a toast and
		// finishes during setup.
		assertEquals("您没有负责的班级", ShadowToast.getTextOfLatestToast());
		assertTrue(klass.isFinishing());
		ClassAlbum child = Robolectric.buildActivity(ClassAlbum.class, new Intent().putExtra("choice_type", 1)).setup().get();
		// With choice_type 1, the missing linked student is reported only after loading, and the
		// screen stays open with an empty adapter.
		waitFor(() -> "没有关联的学生".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, child.classAlbumAdapter.getCount());
	}

	/** The feed once it shows n posts (below its header row). */
	static ListView feed(ClassCircle circle, int n) throws Exception {
		ListView list = circle.findViewById(R.id.cainilv);
		// The adapter also counts the header row, so n posts mean n + 1 items.
		waitFor(() -> circle.cca.getCount() == n + 1);
		return list;
	}

	/** Opens the like/comment popup of the post at position and taps its item, which reads label. */
	static void popup(ListView list, int position, int item, String label) {
		// sendcheck (the ▼) opens the like/comment popup, which is read as the latest popup
		// window.
		row(list, position).findViewById(R.id.sendcheck).performClick();
		View tap = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
		assertEquals(label, ((TextView) tap).getText().toString());
		tap.performClick();
	}

	/** Types text into the comment bar and sends it. */
	static void say(ClassCircle circle, String text) {
		// The comment bar must already be open, from the comment entry or a tap on a comment,
		// before text is typed.
		assertEquals(View.VISIBLE, circle.bottomLin.getVisibility());
		circle.cont.setText(text);
		circle.findViewById(R.id.ease_send).performClick();
	}

	static View cell(ClassAlbum albums, int position) {
		// getView with a null convertView builds a new cell each time, independent of what the
		// grid has laid out on screen.
		return albums.classAlbumAdapter.getView(position, null, albums.gridView);
	}

	/** Presses the confirm button of the delete dialog. */
	static void confirm() {
		assertEquals("确定要删除吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_msg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.sy_dialog_right).performClick();
	}

	/** Picks a picture from the gallery in the screen's picture grid. */
	static void pick(Activity screen, SelectPicShow grid, String name) throws Exception {
		// Clicking the position equal to the current picture count hits the add tile that follows
		// the pictures already picked.
		grid.performItemClick(null, grid.getPicList().size(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File pic = new File(screen.getCacheDir(), name);
		// Files.copy throws if the target exists, so each pick within one screen needs its own
		// file name.
		Files.copy(Paths.get("src/main/res/mipmap/menu_album.png"), pic.toPath());
		// The intent that the chooser started is answered with RESULT_OK and the file's URI, the
		// way a gallery would return it.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
	}

	static int pictures(View post) {
		ViewGroup pics = post.findViewById(R.id.imalist);
		// A hidden picture area counts as 0; otherwise the pictures are the children of its first
		// child.
		return pics.getVisibility() == View.VISIBLE ? ((ViewGroup) pics.getChildAt(0)).getChildCount() : 0;
	}
}
