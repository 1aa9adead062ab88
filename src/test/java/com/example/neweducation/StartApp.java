/*
 * Runs the app once under Robolectric from its first screen and reports where it ends up. Each
 * screen comes from next, and a login is tried only when the first screen is Login and a user is
 * set. The result is then printed as the visible texts and also drawn into a PNG. print walks the
 * decor view depth first and only goes into parts that are shown.
 */
package com.example.neweducation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the host's part and no more. Starts the school server
 * stand-in, launches OpenPage, lets its timer run, logs in when -Duser and -Dpassword are given,
 * prints the screen reached with its texts and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("School server stand-in at " + server.url());
		// The fully set-up OpenPage goes to next, and what next returns is taken as the screen
		// reached from it.
		Activity screen = next(Robolectric.buildActivity(OpenPage.class).setup().get());
		String user = System.getProperty("user");
		// Without -Duser, or when the first screen is not Login, no login is tried and the first
		// screen is reported.
		if (user != null && screen instanceof Login) {
			final Activity login = screen;
			typeLogin((Login) login, user, System.getProperty("password", ""));
			// A login ends in one of two ways: it starts another activity or it shows a toast.
			// Waiting on either lets a refused login stop the wait too.
			waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
			// The screen only moves on if an activity was started. After a refused login the Login
			// screen is reported together with its toast.
			if (shadowOf(login).peekNextStartedActivity() != null) {
				screen = next(login);
			}
		}
		// The condition already holds, so this call is made only for the run of queued work that
		// waitFor does before it returns.
		waitFor(() -> true);
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		print(root);
		// The decor view has not been laid out, so it is measured and placed at 720 by 1280 before
		// drawing. Without that it has no size and the picture would be blank.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}

	private static void print(View view) {
		// A hidden view, or one with no part on screen, is skipped along with all its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Only non-empty texts are printed, each with the same two-space indent whatever its
		// depth.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
