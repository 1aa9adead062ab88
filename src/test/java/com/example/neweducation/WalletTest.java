/*
 * Tests the campus card and family-number screens, logged in as the test parent. Each test reaches
 * its screen through tile, or builds Recharge directly. It waits with waitFor for the server's
 * answer to fill the lists, then checks texts, toasts and dialogs. The helpers assume
 * Robolectric's latest toast and latest dialog belong to the step just taken. They also assume a
 * screen opened for a result gets that result back only through result.
 */
package com.example.neweducation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sy.mobile.control.Myviewf;
import com.tool.pay.PayDemoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parent's campus card (balance, spending, top-up, loss) and family numbers, from the tiles of
 * the 家校 tab, against the school server stand-in.
 */
public class WalletTest extends AppTest {

	/** Clicks the tile named name on the 家校 tab and brings up the screen it opens. */
	static <T extends Activity> T tile(MainActivity main, String name) throws Exception {
		// Page 1 of the view pager is the 家校 tab. It is selected and allowed to settle before its
		// tiles are searched.
		Myviewf pager = main.findViewById(R.id.id_viewpager);
		pager.setCurrentItem(1);
		waitFor(() -> true);
		ArrayList<View> tiles = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches any text containing name. The first match's grandparent is
		// clicked, as that is the tile's clickable frame. If nothing matches, get(0) throws.
		pager.getChildAt(1).findViewsWithText(tiles, name, View.FIND_VIEWS_WITH_TEXT);
		((View) tiles.get(0).getParent().getParent()).performClick();
		return next(main);
	}

	static void toast(int id) throws Exception {
		// Waits until the latest toast reads exactly the string resource id.
		waitFor(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Presses the right button of the choice dialog showing msg. */
	static void confirm(String msg) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Checks that the message is the expected one before the right button is pressed.
		assertEquals(msg, ((TextView) d.findViewById(R.id.sy_dialog_msg)).getText().toString());
		d.findViewById(R.id.sy_dialog_right).performClick();
	}

	/** Hands the result of child, started by from for a result with request, back to from. */
	static void result(Activity from, Intent request, Activity child) throws Exception {
		// Waits for child to finish so its result is final. receiveResult then hands that result
		// to from's onActivityResult, which Robolectric does not do by itself here.
		waitFor(child::isFinishing);
		shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void balanceShowsTheCardFiltersTheDaysAndOpensADay() throws Exception {
		// The first load shows 7 records. The asserts below pin the card's total of 200.00 and the
		// remaining 113.48.
		Balance b = tile(login("parent", "123456"), "消费记录");
		waitFor(() -> b.ba.getItemCount() == 7);
		assertEquals("200.00元", b.pei.getText().toString());
		assertEquals("113.48元", b.re.getText().toString());
		b.arrow.performClick();
		assertEquals(View.VISIBLE, b.screen_view.getVisibility());
		// The second time filter widens the list to 30 records. Situation options 2 and 1 then
		// narrow it to 20 and 10.
		b.timesView.getChildAt(1).performClick();
		waitFor(() -> b.ba.getItemCount() == 30);
		b.situationView.getChildAt(2).performClick();
		waitFor(() -> b.ba.getItemCount() == 20);
		b.situationView.getChildAt(1).performClick();
		waitFor(() -> b.ba.getItemCount() == 10 && b.cainilv.getChildCount() > 0);
		// Choosing a situation also closes the filter panel that the arrow opened.
		assertEquals(View.GONE, b.screen_view.getVisibility());
		// The first row's 23.30 is what Consumption later shows as its header, without the 元 unit,
		// over 3 detail lines.
		assertEquals("23.30元", text(b.cainilv.getChildAt(0), R.id.pri));
		b.cainilv.getChildAt(0).performClick();
		Consumption c = next(b);
		waitFor(() -> c.cta.getCount() == 3);
		assertEquals("23.30", c.name.getText().toString());
		assertEquals("食堂早餐", ((Map<?, ?>) c.cta.getItem(0)).get("place"));
	}

	@Test
	public void topUpNeedsAnAmountAndAModeAndUnpaidLeavesTheBalance() throws Exception {
		MainActivity main = login("parent", "123456");
		Balance b = tile(main, "消费记录");
		waitFor(() -> b.ba.getItemCount() > 0);
		assertEquals(View.VISIBLE, b.recharge.getVisibility());
		b.recharge.performClick();
		Recharge r = next(b);
		// ls starts hidden.
		assertEquals(View.GONE, r.ls.getVisibility());
		// Each press of pay fails at the next missing step: first the amount, then the payment
		// mode, and finally the payment itself.
		r.findViewById(R.id.pay).performClick();
		toast(R.string.balance_money_chi);
		// The grid cell is built straight from the adapter with no convert view and clicked,
		// instead of being found in a laid-out grid.
		r.pra.getView(2, null, r.gridView1).performClick();
		r.findViewById(R.id.pay).performClick();
		toast(R.string.balance_method);
		r.zfb.setChecked(true);
		r.findViewById(R.id.pay).performClick();
		// PayDemoActivity.testPaid is false here, so the payment reports unpaid. Recharge stays
		// open and the balance read again is still 113.48.
		toast(R.string.balance_fail);
		assertFalse(r.isFinishing());
		Balance again = tile(main, "消费记录");
		waitFor(() -> again.re.getText().toString().equals("113.48元"));
	}

	@Test
	public void paidTopUpSucceedsAndCreditsTheCardOnce() throws Exception {
		MainActivity main = login("parent", "123456");
		Recharge r = Robolectric.buildActivity(Recharge.class).setup().get();
		r.pra.getView(0, null, r.gridView1).performClick();
		r.zfb.setChecked(true);
		// This static flag makes the payment report paid. It is cleared in finally so that a
		// failed wait cannot leave later tests paying.
		PayDemoActivity.testPaid = true;
		try {
			r.findViewById(R.id.pay).performClick();
			toast(R.string.balance_success);
		} finally {
			PayDemoActivity.testPaid = false;
		}
		assertTrue(r.isFinishing());
		// A successful top-up finishes Recharge with result code 111.
		assertEquals(111, shadowOf(r).getResultCode());
		Balance b = tile(main, "消费记录");
		// The first amount cell (index 0) credits 30: 113.48 + 30 = 143.48. A balance of exactly
		// that shows the card was credited once.
		waitFor(() -> b.re.getText().toString().equals("143.48元"));
	}

	@Test
	public void weChatNeedsItsAppAndAnswersUnpaid() throws Exception {
		login("parent", "123456");
		Recharge r = Robolectric.buildActivity(Recharge.class).setup().get();
		r.pra.getView(1, null, r.gridView1).performClick();
		r.wx.setChecked(true);
		r.findViewById(R.id.pay).performClick();
		// No package named com.tencent.mm is installed yet, so the WeChat mode is refused with
		// this toast before any payment is tried.
		waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Registers a package with that name in Robolectric's package manager so the next press
		// gets past the check and reaches the unpaid answer.
		shadowOf(r.getPackageManager()).installPackage(wx);
		r.findViewById(R.id.pay).performClick();
		toast(R.string.balance_fail);
		assertFalse(r.isFinishing());
	}

	@Test
	public void lostCardIsReportedAfterConfirmingAndOnlyACardInUse() throws Exception {
		TheLoss t = tile(login("parent", "123456"), "一卡通挂失");
		waitFor(() -> t.tla.getCount() == 2);
		// Of the two cards, row 0 is in use and row 1 is void.
		View used = t.tla.getView(0, null, t.cainilv), voided = t.tla.getView(1, null, t.cainilv);
		assertEquals("张小明(20241101)", text(used, R.id.name));
		assertEquals("E100 1000 1", text(used, R.id.carno));
		Dialog before = ShadowDialog.getLatestDialog();
		voided.performClick();
		// Clicking the void card opens no dialog: the latest dialog is the same one as before the
		// click.
		assertSame(before, ShadowDialog.getLatestDialog());
		used.performClick();
		confirm(string(R.string.theLoss_confirm));
		toast(R.string.theLoss_success);
		// Once the loss is reported, the card's status becomes "-1" and its row gets the the_loss
		// background.
		waitFor(() -> "-1".equals(t.tla.list.get(0).get("status")));
		View lost = t.tla.getView(0, null, t.cainilv);
		assertEquals(R.mipmap.the_loss, shadowOf(lost.findViewById(R.id.linear).getBackground()).getCreatedFromResId());
	}

	@Test
	public void familyNumbersAreAddedEditedAndDeletedWithinTheRules() throws Exception {
		FamilyAffection f = tile(login("parent", "123456"), "亲情号码");
		waitFor(() -> f.cent.getChildCount() == 2);
		f.findViewById(R.id.right_layout).performClick();
		// The request is read before next takes the screen, so that result can later send
		// FamilyAdd's answer back with the same intent.
		Intent request = shadowOf(f).peekNextStartedActivity();
		FamilyAdd add = next(f);
		// Sending with empty fields is refused with the phone hint and no dialog. The short number
		// "136" passes the confirm dialog and is then refused with the format toast.
		add.send.performClick();
		toast(R.string.family_phone_hint);
		add.appellation.setText("奶奶");
		add.cent.setText("136");
		add.send.performClick();
		confirm(String.format(string(R.string.family_confirm), "136"));
		waitFor(() -> "号码格式有误".equals(ShadowToast.getTextOfLatestToast()));
		add.cent.setText("13600000001");
		add.send.performClick();
		confirm(String.format(string(R.string.family_confirm), "13600000001"));
		result(f, request, add);
		// The new number is added as the third row, and its label gets a trailing colon.
		waitFor(() -> f.cent.getChildCount() == 3);
		View added = f.cent.getChildAt(2);
		assertEquals("奶奶:", text(added, R.id.appellation));
		assertEquals("13600000001", text(added, R.id.phone));
		f.findViewById(R.id.right_layout).performClick();
		// With three numbers a fourth add is refused. The added number can be neither modified nor
		// deleted, and the null check shows no screen was started.
		toast(R.string.family_max);
		added.findViewById(R.id.modify).performClick();
		toast(R.string.family_modify_not);
		added.performLongClick();
		confirm(string(R.string.family_delete));
		toast(R.string.family_delete_not);
		assertNull(shadowOf(f).peekNextStartedActivity());

		f.cent.getChildAt(0).findViewById(R.id.modify).performClick();
		request = shadowOf(f).peekNextStartedActivity();
		FamilyAdd edit = next(f);
		// Editing opens FamilyAdd filled in with the row's current number.
		assertEquals("13800000001", edit.cent.getText().toString());
		edit.cent.setText("13800000009");
		edit.send.performClick();
		confirm(String.format(string(R.string.family_confirm), "13800000009"));
		result(f, request, edit);
		waitFor(() -> text(f.cent.getChildAt(0), R.id.phone).equals("13800000009"));
		f.cent.getChildAt(1).performLongClick();
		confirm(string(R.string.family_delete));
		// Deleting row 1 leaves two rows, and the number added earlier moves up to index 1.
		waitFor(() -> f.cent.getChildCount() == 2);
		assertEquals("13600000001", text(f.cent.getChildAt(1), R.id.phone));
	}

	@Test
	public void callRecordPagesAndRefreshes() throws Exception {
		FamilyAffection f = tile(login("parent", "123456"), "亲情号码");
		waitFor(() -> f.cent.getChildCount() == 2);
		f.cent.getChildAt(0).findViewById(R.id.record).performClick();
		CallRecord c = next(f);
		// The first page holds 10 calls. Only the time part of the first call time is checked.
		waitFor(() -> c.cra.getCount() == 10);
		View first = c.cra.getView(0, null, c.cainilv);
		assertTrue(text(first, R.id.callTime).endsWith(" 18:42:18"));
		assertEquals(string(R.string.family_time_long) + "2分34秒", text(first, R.id.callDuration));
		ArrayList<View> more = new ArrayList<>();
		// The load-more footer is the adapter's last position, so it is built from the adapter and
		// searched for its button.
		View footer = c.cainilv.getAdapter().getView(c.cainilv.getCount() - 1, null, c.cainilv);
		footer.findViewsWithText(more, "加载更多", View.FIND_VIEWS_WITH_TEXT);
		more.get(0).performClick();
		// A second page adds 2 calls, making 12. A third load only gives the no-more-data toast
		// and the count stays at 12.
		waitFor(() -> c.cra.getCount() == 12);
		more.get(0).performClick();
		waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, c.cra.getCount());
		// Pulling down refreshes the list back to the first page of 10.
		pull(c.cainilv, 0, 400);
		waitFor(() -> c.cra.getCount() == 10);
		c.cainilv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		c.cainilv.layout(0, 0, 720, 1280);
		// Refreshing is over only once the header has gone back to zero height, so the list is
		// laid out to read that height.
		assertEquals(0, c.cainilv.getChildAt(0).getHeight()); // the refresh header at rest
	}

	/** Drags a finger down the view from y0 to y1 and lifts it. */
	static void pull(View v, float y0, float y1) {
		// Every event uses t as both down time and event time, and x stays at 10.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
		// Moves go in 40 px steps, so a pull from 0 to 400 sends 11 moves (0, 40, …, 400) before
		// the lift.
		for (float y = y0; y <= y1; y += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y1, 0));
	}
}
