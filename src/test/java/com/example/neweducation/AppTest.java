package com.example.neweducation;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.neweducation.config.EMCallbackUtil;
import com.example.neweducation.config.GetTransmissionUtil;
import com.example.neweducation.data.Data;
import com.example.neweducation.server.SchoolServer;
import com.sy.mobile.control.Myviewf;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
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
	public void startServer() throws Exception {
		server = SchoolServer.start();
		Data.url = server.url();
		freshProcess();
	}

	/**
	 * Each test is a new launch of the app: the process-wide chat message handling that the
	 * Application started is started anew for this test's Application and server.
	 */
	private static void freshProcess() throws Exception {
		Field instance = GetTransmissionUtil.class.getDeclaredField("instance");
		Field callback = GetTransmissionUtil.class.getDeclaredField("emCallbackUtil");
		instance.setAccessible(true);
		callback.setAccessible(true);
		Object old = instance.get(null);
		if (old != null && callback.get(old) != null) {
			((EMCallbackUtil) callback.get(old)).removeMessageListener();
		}
		instance.set(null, null);
		GetTransmissionUtil.getInstance().init(RuntimeEnvironment.getApplication());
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

	/** Logs the seed account in and taps the tile named name on the main screen's tab. */
	protected static <T extends Activity> T tile(String user, int tab, String name) throws Exception {
		return tile(login(user, "123456"), tab, name);
	}

	/** Taps the tile named name on the main screen's tab. */
	protected static <T extends Activity> T tile(MainActivity main, int tab, String name) throws Exception {
		Myviewf pager = main.findViewById(R.id.id_viewpager);
		pager.setCurrentItem(tab);
		waitFor(() -> true);
		ArrayList<View> found = new ArrayList<>();
		pager.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent().getParent()).performClick();
		return next(main);
	}

	/** The screen's list once it holds n rows (its pull header and footer not counted). */
	protected static ListView rows(Activity screen, int n) throws Exception {
		ListView list = screen.findViewById(R.id.cainilv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	/** The view the list's adapter makes for its row at position (headers not counted). */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	protected static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Turns the open date wheel to daysAgo days before today and confirms. */
	protected static void pick(int daysAgo) {
		LocalDate d = LocalDate.now().minusDays(daysAgo);
		View box = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ArrayList<View> wheels = new ArrayList<>(), ok = new ArrayList<>();
		box.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		collect((ViewGroup) box, wheels);
		((NumberPicker) wheels.get(0)).setValue(d.getYear());
		((NumberPicker) wheels.get(1)).setValue(d.getMonthValue());
		((NumberPicker) wheels.get(2)).setValue(d.getDayOfMonth());
		ok.get(0).performClick();
	}

	private static void collect(ViewGroup group, ArrayList<View> wheels) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof NumberPicker) wheels.add(v);
			else if (v instanceof ViewGroup) collect((ViewGroup) v, wheels);
		}
	}
}
