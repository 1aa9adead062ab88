/*
 * Drives the account screens end to end through Robolectric: each test builds or logs into an
 * activity, fills fields with type, presses buttons with click, and follows started intents with
 * next or feeds results back with returnTo. Replies that come back from the server off the main
 * thread are awaited with waitFor or toast(), while checks the screen makes at once are read
 * straight from ShadowToast. The click, returnTo and pickFromGallery helpers clear the toast
 * record first, so every toast assertion sees only what the last action caused. Tests that log in
 * share the accounts "teacher" and "parent" with password "123456", and some change stored data
 * such as the password or the avatar.
 */
package com.example.neweducation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.Myviewf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account: forgotten and changed passwords, profile and avatar, switching accounts, About,
 * the FAQ page and the resource library, against the school server stand-in.
 */
public class AccountTest extends AppTest {

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
		// Built here and not taken from forget(), so the same Login screen can sign in after the
		// reset screen is destroyed.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		ActivityController<ForgetPassword> c = forget(login);
		ForgetPassword f = c.get();
		TextView code = f.findViewById(R.id.codecheck);
		type(f, R.id.phones, "13900000004");
		click(code);
		// The button is disabled once the code has been sent, so this waits for the server's
		// answer.
		waitFor(() -> !code.isEnabled());
		// Right after sending, the countdown shows two digits starting with 5 (50 to 59 seconds
		// left) followed by the string resource.
		assertTrue(code.getText().toString().matches("5\\d" + string(R.string.password_time_send)));
		// The code typed is the one issued to this number, read back through SMSSDK.lastCode.
		type(f, R.id.yzm, SMSSDK.lastCode("13900000004"));
		type(f, R.id.newpass, "654321");
		type(f, R.id.qrnewpass, "654321");
		click(f.findViewById(R.id.loss));
		waitFor(f::isFinishing);
		assertEquals(string(R.string.password_reset_sc), ShadowToast.getTextOfLatestToast());
		c.destroy();
		// The old password "123456" no longer works after this test's reset, so the new one
		// "654321" is used.
		typeLogin(login, "teacher", "654321");
		assertTrue(next(login) instanceof MainActivity);
	}

	@Test
	public void forgottenPasswordRefusesABadNumberAWrongCodeTwoPasswordsAndAnUnknownPhone() throws Exception {
		ActivityController<ForgetPassword> c = forget(Robolectric.buildActivity(Login.class).setup().get());
		ForgetPassword f = c.get();
		// Ten digits, one short of the eleven that MyData.isMobileNum requires ("1[3-9]" plus nine
		// digits), so no code may be issued.
		type(f, R.id.phones, "1390000004");
		click(f.findViewById(R.id.codecheck));
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(f.findViewById(R.id.codecheck).isEnabled());
		assertNull(SMSSDK.lastCode("1390000004"));
		type(f, R.id.phones, "13700000000");
		click(f.findViewById(R.id.codecheck));
		String issued = SMSSDK.lastCode("13700000000");
		// Appending "1" makes the code wrong while keeping the issued one for the next step.
		type(f, R.id.yzm, issued + "1");
		type(f, R.id.newpass, "654321");
		type(f, R.id.qrnewpass, "654321");
		click(f.findViewById(R.id.loss));
		// toast() waits, because the code is checked by the server, whereas the mismatch below is
		// reported at once.
		assertEquals(string(R.string.password_code_error), toast());
		type(f, R.id.yzm, issued);
		type(f, R.id.qrnewpass, "654320");
		click(f.findViewById(R.id.loss));
		assertEquals(string(R.string.password_two), ShadowToast.getTextOfLatestToast());
		type(f, R.id.qrnewpass, "654321");
		click(f.findViewById(R.id.loss));
		// A valid code for 13700000000 still fails, because that phone belongs to no account, so
		// the screen stays open.
		assertEquals("该账号不存在", toast());
		assertFalse(f.isFinishing());
		c.destroy();
	}

	@Test
	public void changedPasswordLogsOutAndOnlyTheNewOneWorks() throws Exception {
		MainActivity main = login("teacher", "123456");
		ModifyPassword m = fromMe(main, R.id.modify);
		assertEquals(string(R.string.password_modify_title), title(m));
		passwords(m, "123456", "abcdef", "abcdef");
		// Changing the password ends the session: both screens finish, the stored user row is
		// cleared and Login is started.
		Login login = next(m);
		assertEquals(string(R.string.password_modify), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing() && m.isFinishing());
		assertEquals(0, new ChitChatSQL(m).userInformation().size());
		ShadowToast.reset();
		typeLogin(login, "teacher", "123456");
		// The old password must now be refused by the server, hence toast() waits for its reply.
		assertEquals("用户名或密码错误", toast());
		typeLogin(login, "teacher", "abcdef");
		assertTrue(next(login) instanceof MainActivity);
	}

	@Test
	public void changePasswordRefusesEmptyFieldsAMismatchAndAWrongOldPassword() throws Exception {
		ModifyPassword m = fromMe(login("teacher", "123456"), R.id.modify);
		// An empty old-password field is caught locally; the toast text is the field's hint, as
		// MyData.isNull shows it.
		passwords(m, "", "abcdef", "abcdef");
		assertEquals(string(R.string.password_old_hint), ShadowToast.getTextOfLatestToast());
		passwords(m, "123456", "abcdef", "abcdeg");
		assertEquals(string(R.string.password_two), ShadowToast.getTextOfLatestToast());
		// Only a well-formed request with a wrong old password reaches the server, so this is the
		// one case answered asynchronously.
		passwords(m, "wrong", "abcdef", "abcdef");
		assertEquals("原密码错误", toast());
		assertFalse(m.isFinishing());
		// No screen was started and the stored login is untouched after all three refusals.
		assertNull(shadowOf(m).getNextStartedActivity());
		assertEquals("teacher", new ChitChatSQL(m).userInformation().get("loginName"));
	}

	@Test
	public void teacherPicksAnAvatarThatIsSavedAndShownOnTheMeTab() throws Exception {
		MainActivity main = me(login("teacher", "123456"));
		ImageView meHead = main.findViewById(R.id.head);
		Drawable meBefore = meHead.getDrawable();
		PersonalCenter p = fromMe(main, R.id.personal);
		assertEquals("刘洋", text(p, R.id.name));
		assertEquals(string(R.string.personal_loginName) + "teacher", text(p, R.id.account));
		ViewGroup sections = p.findViewById(R.id.conLin);
		// A teacher gets a single section, the class information, with one row per class; only the
		// class they head carries the teacher suffix.
		assertEquals(1, sections.getChildCount());
		assertEquals(string(R.string.personal_class_info), text(sections.getChildAt(0), R.id.context));
		ViewGroup rows = sections.getChildAt(0).findViewById(R.id.con_lin);
		assertEquals("一年级(1)班" + string(R.string.personal_teacher), text(rows.getChildAt(0), R.id.name) + text(rows.getChildAt(0), R.id.type));
		assertEquals("一年级(2)班", text(rows.getChildAt(1), R.id.name));

		ImageView head = p.findViewById(R.id.head);
		Drawable before = head.getDrawable();
		// Before the upload the head shows the default teacher picture from the mipmap resource.
		assertEquals(R.mipmap.head_t, shadowOf(before).getCreatedFromResId());
		pickFromGallery(p, picture(p));
		ChitChatSQL sql = new ChitChatSQL(p);
		// The stored URL changes to a server path under "/files/" only once the upload reply has
		// been saved.
		waitFor(() -> sql.userInformation().get("headerImageUrl").startsWith("/files/"));
		waitFor(() -> head.getDrawable() != before);
		String url = sql.userInformation().get("headerImageUrl");
		p.onBackPressed();
		// Going back hands the new URL to the me tab in the result's "data" extra.
		assertEquals(url, shadowOf(p).getResultIntent().getStringExtra("data"));
		returnTo(main, p);
		waitFor(() -> meHead.getDrawable() != meBefore);
		// Logging in again reads the profile anew, so the same URL proves the server kept the
		// avatar.
		assertEquals(url, new ChitChatSQL(login("teacher", "123456")).userInformation().get("headerImageUrl"));
	}

	@Test
	public void parentProfileShowsTheChildAndCallsTheHeadTeacher() throws Exception {
		PersonalCenter p = fromMe(login("parent", "123456"), R.id.personal);
		assertEquals("张小明爸爸", text(p, R.id.name));
		ViewGroup rows = ((ViewGroup) p.findViewById(R.id.conLin)).getChildAt(0).findViewById(R.id.con_lin);
		// For a parent the rows describe the child: row 1 gives the class and row 3 the head
		// teacher.
		assertEquals(string(R.string.personal_student_class) + "一年级(1)班", text(rows.getChildAt(1), R.id.name));
		assertEquals(string(R.string.personal_student_headmaster) + "陈静", text(rows.getChildAt(3), R.id.name));
		// With CALL_PHONE granted, tapping row 4 places the call directly (ACTION_CALL) rather
		// than opening the dialler.
		shadowOf(p.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		rows.getChildAt(4).performClick();
		Intent call = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000005", call.getDataString());
	}

	@Test
	public void avatarThatCannotBeReadIsNotUploaded() throws Exception {
		PersonalCenter p = fromMe(login("teacher", "123456"), R.id.personal);
		// gone.png is never written, so the picked file: URI points at nothing and no upload may
		// start.
		pickFromGallery(p, new File(p.getCacheDir(), "gone.png"));
		assertEquals(string(R.string.universal_image_not), toast());
		// The avatar URL stays "" because nothing was sent.
		assertEquals("", new ChitChatSQL(p).userInformation().get("headerImageUrl"));
	}

	@Test
	public void switchAccountListsPickDeletesAndAdds() throws Exception {
		login("teacher", "123456");
		MainActivity main = login("parent", "123456");
		AccountSwitch a = fromMe(main, R.id.account_switch);
		ViewGroup rows = a.findViewById(R.id.conLin);
		// Both logins are remembered, listed in the order they were made.
		assertEquals(2, rows.getChildCount());
		assertEquals("teacher(刘洋)", text(rows.getChildAt(0), R.id.name));
		assertEquals("parent(张建国)", text(rows.getChildAt(1), R.id.name));
		// Row 1 is the parent, who is already signed in, so choosing it only shows a toast and the
		// main screen stays.
		rows.getChildAt(1).performClick();
		returnTo(main, a);
		assertEquals(string(R.string.personal_not), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		a = fromMe(main, R.id.account_switch);
		rows = a.findViewById(R.id.conLin);
		// The delete control inside the row removes the account from both the list and the stored
		// logins.
		rows.getChildAt(1).findViewById(R.id.shanc).performClick();
		assertEquals(1, rows.getChildCount());
		assertEquals(1, new ChitChatSQL(a).loginInformation(null).size());
		// After the deletion only the teacher is left at row 0; choosing it closes the main
		// screen.
		rows.getChildAt(0).performClick();
		returnTo(main, a);
		assertTrue(main.isFinishing());
		// Two screens are started in turn before the new main screen is reached.
		main = next(next(main));
		assertEquals("teacher", new ChitChatSQL(main).userInformation().get("loginName"));

		a = fromMe(main, R.id.account_switch);
		// The title bar's right control adds an account: it opens a blank Login and clears the
		// stored user.
		click(a.findViewById(R.id.right_layout));
		returnTo(main, a);
		Login login = next(main);
		assertEquals("", text(login, R.id.login_name));
		assertEquals(0, new ChitChatSQL(login).userInformation().size());
	}

	@Test
	public void aboutShowsTheVersionAndCopiesTheWeChatAccount() throws Exception {
		About a = fromMe(login("teacher", "123456"), R.id.about);
		assertEquals(string(R.string.about_title), title(a));
		assertEquals(string(R.string.about_versionName) + "1.0", text(a, R.id.versionName));
		// Robolectric now refuses to start activities that nothing resolves, so launching the chat
		// app fails as on a phone without it.
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.oncl_wx).performClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The account is copied to the clipboard before the dialog asks whether to open the app.
		assertEquals("demo_account", clip.getText().toString());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.about_wx), ((TextView) d.findViewById(R.id.sy_dialog_msg)).getText().toString());
		click(d.findViewById(R.id.sy_dialog_right));
		assertEquals(string(R.string.currency__not_wx), ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
	}

	@Test
	public void faqOpensTheServersPageFromLoginAndFromTheMeTab() throws Exception {
		assertFaq(faqFromLogin());
		assertFaq(fromMe(login("teacher", "123456"), R.id.problem));
	}

	@Test
	public void faqBackKeyGoesBackOnePage() throws Exception {
		WebViewStatistics w = faqFromLogin();
		WebView web = w.findViewById(R.id.webView1);
		// the page and two of its in-page anchors, which stay in this web view
		for (String entry : new String[]{"", "#q1", "#q2"}) shadowOf(web).pushEntryToHistory(Data.url + Data.FAQ + entry);
		// one press of Back: the key's down and up, as the focused web view hands them to its listener
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A single Back steps back once through the web view's history; the screen stays open
		// because earlier pages remain.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(w.isFinishing());
	}

	@Test
	public void faqLinkToAnOutsideSiteOpensInTheBrowser() throws Exception {
		WebViewStatistics w = faqFromLogin();
		WebView web = w.findViewById(R.id.webView1);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/news.html");
		Intent open = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://example.org/news.html", open.getDataString());
		// No component means an implicit view intent, handed to whatever browser the system picks.
		assertNull(open.getComponent());
		// Links under the server's own address open in another instance of this screen instead.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Data.url + "asch/FAQ/more.html");
		assertEquals(WebViewStatistics.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resourceLibraryTileOpensItsPage() throws Exception {
		MainActivity main = login("teacher", "123456");
		Myviewf pager = main.findViewById(R.id.id_viewpager);
		pager.setCurrentItem(3);
		waitFor(() -> true);
		ArrayList<View> tiles = new ArrayList<>();
		pager.getChildAt(3).findViewsWithText(tiles, "资源库", View.FIND_VIEWS_WITH_TEXT);
		((View) tiles.get(0).getParent().getParent()).performClick();
		ResourceLibrary r = next(main);
		assertEquals(View.GONE, r.findViewById(R.id.title_bar).getVisibility());
		ArrayList<View> page = new ArrayList<>();
		r.findViewById(R.id.container).findViewsWithText(page, string(R.string.resource_library), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, page.size());
		r.findViewById(R.id.left_image).performClick();
		assertTrue(r.isFinishing());
	}

	private static void assertFaq(WebViewStatistics w) throws Exception {
		assertEquals(string(R.string.personal_faq), title(w));
		String url = shadowOf((WebView) w.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(Data.url + Data.FAQ, url);
		// The URL is fetched directly to confirm that the server really serves the FAQ page there.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>忘记密码怎么办？</h3>"));
		}
	}

	private static WebViewStatistics faqFromLogin() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.problem).performClick();
		return next(login);
	}

	private static ActivityController<ForgetPassword> forget(Login login) {
		login.findViewById(R.id.forget).performClick();
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPassword.class.getName(), i.getComponent().getClassName());
		// The activity is built from the intent Login started, so it sees the same extras.
		return Robolectric.buildActivity(ForgetPassword.class, i).setup();
	}

	private static void passwords(ModifyPassword m, String old, String fresh, String again) {
		type(m, R.id.password, old);
		type(m, R.id.newpassword, fresh);
		type(m, R.id.qrpassword, again);
		click(m.findViewById(R.id.loss));
	}

	/** Hands the screen's result back to the "me" tab that opened it for a result. */
	private static void returnTo(MainActivity main, Activity from) {
		// Clears toasts first, so that the assertions after it see only toasts from handling the
		// result.
		ShadowToast.reset();
		assertTrue(from.isFinishing());
		// The started intent is passed so Robolectric can match the request code the me tab used.
		shadowOf(main).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The user allows camera and storage, chooses the gallery and picks the file. */
	private static void pickFromGallery(PersonalCenter p, File file) {
		// Both permissions are granted, so the chooser opens without a permission prompt.
		shadowOf(p.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		p.findViewById(R.id.personal).performClick();
		// Item 1 of the chooser is the gallery; item 0 would start the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ShadowToast.reset();
		// The picked file comes back as a file: URI, as a gallery app could return it.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static File picture(Activity a) throws Exception {
		// A real 40 by 30 PNG, so the avatar decodes and differs from the default picture.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 0xFF8800);
		File f = new File(a.getCacheDir(), "me.png");
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Opens the screen behind a row of the "me" tab. */
	private static <T extends Activity> T fromMe(MainActivity main, int row) throws Exception {
		// The rows live on the me page, so the pager is moved there before clicking.
		me(main).findViewById(row).performClick();
		return next(main);
	}

	private static MainActivity me(MainActivity main) throws Exception {
		((Myviewf) main.findViewById(R.id.id_viewpager)).setCurrentItem(4);
		waitFor(() -> true);
		return main;
	}

	private static String title(Activity a) {
		return text(a, R.id.sy_title);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(View v) {
		// Resetting first means toast() waits for a toast this click produced, not an older one.
		ShadowToast.reset();
		v.performClick();
	}

	private static String toast() throws Exception {
		// Waits for any toast, since server-checked results arrive after the click returns.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
