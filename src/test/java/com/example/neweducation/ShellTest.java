/*
 * Covers the app shell against the school server: the splash routing by stored user, login success
 * and refusal, re-login of a stored user, a reply with an unexpected status code, the account
 * drop-down, the main tabs and a menu tile's intent, the "me" tab's logout and leaving with back.
 * Several tests log in first with login(...), so the local user table and Data.uid are filled
 * before the screen under test is built. The status-code test starts its own local HttpServer and
 * points Data.url at it, stopping it in finally even when a check fails.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.sun.net.httpserver.HttpServer;
import com.sy.mobile.control.Myviewf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shell: splash, login, the main tabs and the "me" tab, against the school server stand-in.
 */
public class ShellTest extends AppTest {

	@Test
	public void splashWithoutStoredUserOpensLogin() throws Exception {
		OpenPage open = Robolectric.buildActivity(OpenPage.class).setup().get();
		assertTrue(next(open) instanceof Login);
	}

	@Test
	public void teacherAndParentLogInToTheMainScreen() throws Exception {
		MainActivity main = login("teacher", "123456");
		// A successful login stores the user row locally and also sets the static Data.uid.
		assertEquals("4", new ChitChatSQL(main).userInformation().get("id"));
		assertEquals("4", Data.uid);
		main = login("parent", "123456");
		Map<String, String> user = new ChitChatSQL(main).userInformation();
		assertEquals("parent", user.get("loginName"));
		// The parent account is stored with user type "6".
		assertEquals("6", user.get("userType"));
	}

	@Test
	public void wrongOrEmptyPasswordStaysOnLogin() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		typeLogin(login, "teacher", "wrong");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// A wrong password is refused by the server with this exact message.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		typeLogin(login, "teacher", "");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// An empty password gives a different toast, so it is refused before any server check.
		assertTrue(!ShadowToast.getTextOfLatestToast().equals("用户名或密码错误"));
		assertNull(shadowOf(login).getNextStartedActivity());
		// Neither attempt opens a screen or leaves a stored user.
		assertEquals(0, new ChitChatSQL(login).userInformation().size());
	}

	@Test
	public void splashLogsTheStoredUserInAgainUntilThePasswordIsRefused() throws Exception {
		MainActivity main = login("parent", "123456");
		assertTrue(next(Robolectric.buildActivity(OpenPage.class).setup().get()) instanceof MainActivity);
		// Changing the stored password makes the splash's automatic login fail.
		new ChitChatSQL(main).updateUser("passwordh", "changed");
		OpenPage open = Robolectric.buildActivity(OpenPage.class).setup().get();
		assertTrue(next(open) instanceof Login);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// On that refusal the splash goes to Login, shows the server's message and removes the
		// stored user.
		assertEquals(0, new ChitChatSQL(main).userInformation().size());
	}

	@Test
	public void splashOffersLoginOrRetryWhenTheLoginReplyHasAnotherCode() throws Exception {
		login("parent", "123456");
		// Port 0 lets the system pick a free port, read back by getAddress().getPort().
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			// Every path gets status code "2", which is neither success nor a login refusal.
			byte[] reply = "{\"statusCode\":\"2\",\"errorMsg\":\"系统维护中\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		other.start();
		Data.url = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
		try {
			OpenPage open = Robolectric.buildActivity(OpenPage.class).setup().get();
			// The dialog's left button chooses going to the login screen over retrying.
			ChatTest.dialog().findViewById(R.id.sy_dialog_left).performClick();
			assertTrue(next(open) instanceof Login);
		} finally {
			other.stop(0);
		}
	}

	@Test
	public void dropDownFillsAnAccountUsedBefore() throws Exception {
		login("teacher", "123456");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.down).performClick();
		ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(login.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		// The first drop-down row shows the earlier account as login name plus real name.
		assertEquals("teacher(刘洋)", ((TextView) rows.getChildAt(0)).getText().toString());
		rows.getChildAt(0).performClick();
		assertEquals("teacher", ((EditText) login.findViewById(R.id.login_name)).getText().toString());
		// Picking a row fills both the name and the stored password.
		assertEquals("123456", ((EditText) login.findViewById(R.id.login_pass)).getText().toString());
	}

	@Test
	public void tabsShowTheRolesMenusAndTheUnreadReports() throws Exception {
		MainActivity main = login("parent", "123456");
		Myviewf pager = main.findViewById(R.id.id_viewpager);
		TextView title = main.findViewById(R.id.sy_title);
		((ViewGroup) main.findViewById(R.id.bottombar)).getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		// Each page sets the shared title bar text.
		assertEquals(string(R.string.main_school), title.getText().toString());
		pager.setCurrentItem(3);
		waitFor(() -> true);
		assertEquals(string(R.string.main_study), title.getText().toString());
		ArrayList<View> tiles = new ArrayList<>();
		pager.getChildAt(3).findViewsWithText(tiles, "资源库", View.FIND_VIEWS_WITH_TEXT);
		((View) tiles.get(0).getParent().getParent()).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ResourceLibrary.class.getName(), intent.getComponent().getClassName());
		// The auth key is built from the user id 101 and the menu key.
		assertEquals("auth-101-resourceLibrary", intent.getStringExtra("menuAuthKey"));
		assertEquals("资源库", intent.getStringExtra("title"));
		assertEquals(Data.CHOICE_TYPE_CURRENCY, intent.getIntExtra("choice_type", -1));
		assertEquals("resourceLibrary", intent.getStringExtra("menuKey"));
		TextView reports = pager.getChildAt(0).findViewById(R.id.sum);
		// The report count on the first page shows the parent's two unread messages.
		waitFor(() -> reports.getText().toString().startsWith("2"));
	}

	@Test
	public void meTabShowsTheUserAndLogsOut() throws Exception {
		MainActivity main = login("teacher", "123456");
		((Myviewf) main.findViewById(R.id.id_viewpager)).setCurrentItem(4);
		waitFor(() -> true);
		TextView name = main.findViewById(R.id.name);
		assertEquals("刘洋", name.getText().toString());
		assertEquals(string(R.string.personal_loginName) + "teacher", ((TextView) main.findViewById(R.id.account)).getText().toString());
		// The teacher's head image is the teacher mipmap.
		assertEquals(R.mipmap.head_t, shadowOf(((ImageView) main.findViewById(R.id.head)).getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.out_login).performClick();
		assertTrue(next(main) instanceof Login);
		assertEquals(0, new ChitChatSQL(main).userInformation().size());
	}

	@Test
	public void backTwiceWithinASecondLeavesTheApp() throws Exception {
		MainActivity main = login("teacher", "123456");
		// The first back press keeps the app open; only a second press right after it finishes the
		// screen.
		main.onBackPressed();
		assertTrue(!main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
