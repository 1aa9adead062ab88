package com.example.neweducation;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.neweducation.data.Data;
import com.example.neweducation.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the school server stand-in on loopback. Replies come from real worker
 * threads, so waitFor runs the main looper until the screen has what the test waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected SchoolServer server;

	@Before
	public void startServer() {
		server = SchoolServer.start();
		Data.url = server.url();
	}

	@After
	public void stopServer() {
		Data.exitActi();
		server.stop();
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Waits until the activity starts another one, then brings that one up as the phone would.
	 */
	public static <T extends Activity> T next(final Activity from) throws Exception {
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		Class<T> cls = (Class<T>) Class.forName(intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent[0]).setup().get();
	}

	/**
	 * Types the account into Login and presses the login button.
	 */
	public static void typeLogin(Login login, String name, String password) {
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_pass)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	public static MainActivity login(String name, String password) throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		typeLogin(login, name, password);
		return next(login);
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
