package com.example.neweducation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sy.mobile.control.SelectPicShow;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.example.neweducation.HomeworkTest.back;
import static com.example.neweducation.HomeworkTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class circle and the class albums, from the tiles of the campus tab, against the school
 * server stand-in.
 */
public class CircleTest extends AppTest {

	@Test
	public void teacherPublishesAPostWithAnEmojiAndAPicture() throws Exception {
		ClassCircle circle = tile("teacher", 2, "班级圈");
		ListView list = feed(circle, 5);
		circle.findViewById(R.id.right_layout).performClick();
		ClassCircleAdd add = next(circle);
		((EditText) add.findViewById(R.id.cent)).setText("春游合影🌸");
		pick(add, add.findViewById(R.id.gridView1), "trip.png");
		add.findViewById(R.id.right_layout).performClick();
		waitFor(add::isFinishing);
		back(circle, add);
		assertEquals("刘洋\n春游合影🌸\n刚刚\n删除\n", texts(row(list, 1)));
		assertEquals(1, pictures(row(list, 1)));
		WalletTest.pull(list, 0, 400);
		waitFor(() -> circle.cca.getCount() == 6 && texts(row(list, 1)).startsWith("刘洋\n春游合影🌸\n"));
		assertEquals(1, pictures(row(list, 1)));
	}

	/** The feed once it shows n posts (below its header row). */
	static ListView feed(ClassCircle circle, int n) throws Exception {
		ListView list = circle.findViewById(R.id.cainilv);
		waitFor(() -> circle.cca.getCount() == n + 1);
		return list;
	}

	/** Picks a picture from the gallery in the screen's picture grid. */
	static void pick(Activity screen, SelectPicShow grid, String name) throws Exception {
		grid.performItemClick(null, grid.getPicList().size(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File pic = new File(screen.getCacheDir(), name);
		Files.copy(Paths.get("src/main/res/mipmap/menu_album.png"), pic.toPath());
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
	}

	static int pictures(View post) {
		ViewGroup pics = post.findViewById(R.id.imalist);
		return pics.getVisibility() == View.VISIBLE ? ((ViewGroup) pics.getChildAt(0)).getChildCount() : 0;
	}
}
