package com.example.neweducation;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.neweducation.config.ChitChatSQL;
import com.hyphenate.chat.ChatService;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.sy.mobile.control.Myviewf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat, chat groups and the address book, against the school server and chat service stand-ins.
 */
public class ChatTest extends AppTest {

	@Test
	public void teacherCreatesAGroupThatTheCreatorAndAMemberSee() throws Exception {
		MainActivity main = login("teacher", "123456");
		// The tile helper switches to the home-school page, taps the tile whose label matches, and
		// returns the screen that the tap started.
		GroupList list = tile(main, "群聊");
		// On the group list, right_layout starts the add-group screen, and next picks that screen
		// up.
		list.findViewById(R.id.right_layout).performClick();
		ChatGroupAdd add = next(list);
		ListView contacts = add.findViewById(R.id.cainilv);
		((EditText) add.findViewById(R.id.searchr)).setText("陈");
		// The search narrows the contact list to matching names, so this row is found in the
		// filtered list; clearing the search afterwards brings back the full list for the second
		// pick.
		shown(contacts, "陈静").performClick();
		((EditText) add.findViewById(R.id.searchr)).setText("");
		shown(contacts, "杨帆").performClick();
		// Both picks show up as chips in conLin, so the first selection survives the search being
		// changed and cleared.
		assertEquals(2, ((ViewGroup) add.findViewById(R.id.conLin)).getChildCount());
		// Saving without a group name shows the name hint toast and leaves the screen open.
		add.findViewById(R.id.right_layout).performClick();
		assertEquals(string(R.string.chat_group_name_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.group_name)).setText("备课组");
		add.findViewById(R.id.right_layout).performClick();
		// Creation does not finish within the click, so the test polls until the add screen closes
		// before it checks the toast.
		waitFor(add::isFinishing);
		assertEquals(string(R.string.chat_group_add_prompt), ShadowToast.getTextOfLatestToast());
		// The group list held from before the add screen now shows the new group without being
		// reopened.
		shown(list.findViewById(R.id.gr_lin), "备课组");
		// After a fresh login as another account, that account's group list must also show the
		// group.
		main = relogin(main, "headteacher2");
		shown(tile(main, "群聊").findViewById(R.id.gr_lin), "备课组");
	}

	@Test
	public void groupMessageShowsIsPushedAndReachesAMember() throws Exception {
		// Owner 4 is the account that the teacher login uses (user 4 is current after that login,
		// as the kick test shows), and 5 and 6 are the members.
		group("4", "备课组", "5", "6");
		MainActivity main = login("teacher", "123456");
		ChatActivity chat = openGroup(tile(main, "群聊"), "备课组");
		send(chat, "明天开会");
		shown(chat.findViewById(R.id.ease_list), "明天开会");
		// One offline push is recorded for each member other than the sender, so two pushes are
		// expected for members 5 and 6.
		waitFor(() -> server.records("offlinePushes").size() == 2);
		// The first push goes to member 5, with the group name as title, the sender's display
		// name, and the message text.
		Map<String, Object> push = server.records("offlinePushes").get(0);
		assertEquals(Arrays.asList("5", "备课组", "刘洋", "1", "明天开会"),
				Arrays.asList(push.get("userId"), push.get("title"), push.get("senderName"), push.get("messageType"), push.get("text")));
		main = relogin(main, "headteacher");
		shown(openGroup(tile(main, "群聊"), "备课组").findViewById(R.id.ease_list), "明天开会");
	}

	@Test
	public void ownerRenamesAddsMutesUnmutesAndKicks() throws Exception {
		// The group id is kept so that ChatService can be asked about the renamed title and the
		// member list later.
		String id = group("4", "备课组", "5", "6");
		GroupDetails details = details(openGroup(tile(login("teacher", "123456"), "群聊"), "备课组"));
		TextView title = details.findViewById(R.id.sy_title);
		// The count in the title includes the owner: one owner plus two members gives 3.
		waitFor(() -> title.getText().toString().equals("群聊信息(3)"));
		waitFor(() -> ((TextView) details.findViewById(R.id.name)).getText().toString().equals("刘洋"));
		ViewGroup members = details.findViewById(R.id.conList);
		shown(members, "杨帆");
		details.findViewById(R.id.modifyName).performClick();
		ModifiedGroup modified = next(details);
		// Confirming while the content field is still empty keeps the rename screen open.
		modified.findViewById(R.id.oncl).performClick();
		assertFalse(modified.isFinishing());
		((EditText) modified.findViewById(R.id.content)).setText("教研组");
		modified.findViewById(R.id.oncl).performClick();
		// Robolectric does not pass a finished child's result back on its own, so result forwards
		// it; only after that does the details screen show the new name.
		result(details, modified);
		assertEquals("教研组", ((TextView) details.findViewById(R.id.g_name)).getText().toString());
		// The rename must also reach the chat service, and it arrives after the screen updates, so
		// the test polls for it.
		waitFor(() -> ChatService.get().group(id).getGroupName().equals("教研组"));
		details.findViewById(R.id.right_layout).performClick();
		SelectContact select = next(details);
		// Confirming with no contact picked shows the select-contacts prompt and leaves the screen
		// open.
		select.findViewById(R.id.right_layout).performClick();
		assertEquals(string(R.string.mailList_select_contacts_prompt), ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
		shown(select.findViewById(R.id.cainilv), "赵磊").performClick();
		select.findViewById(R.id.right_layout).performClick();
		result(details, select);
		// Adding one contact raises the title count from 3 to 4.
		waitFor(() -> title.getText().toString().equals("群聊信息(4)"));
		// Tapping a member row on the owner's details screen opens a dialog menu, and the mute
		// entry in that menu mutes the member.
		shown(members, "陈静").performClick();
		pick(dialog(), "禁言");
		waitFor(() -> ShadowToast.showedToast(string(R.string.chat_group_banPrompt)));
		details.findViewById(R.id.gag).performClick();
		GroupExcuse excuse = next(details);
		// Each row in the mute list has a relieve button; tapping it unmutes that member, which
		// leaves the list's adapter empty.
		shown(excuse.findViewById(R.id.cainilv), "陈静").findViewById(R.id.relieve).performClick();
		waitFor(() -> ShadowToast.showedToast(string(R.string.chat_group_not_excusePrompt)));
		assertEquals(0, excuse.groupExcuseAdapter.getCount());
		shown(members, "杨帆").performClick();
		pick(dialog(), "移出群聊");
		waitFor(() -> title.getText().toString().equals("群聊信息(3)"));
		// getMembers leaves out the owner: member 6 was removed and 7 was added, so [5, 7] remain,
		// and the title shows 3 with the owner counted.
		assertEquals(Arrays.asList("5", "7"), ChatService.get().group(id).getMembers());
	}

	@Test
	public void aMemberLeavesAndTheOwnerDissolves() throws Exception {
		group("4", "备课组", "5", "6");
		MainActivity main = login("headteacher", "123456");
		// The member sees the leave label on the out button; after relogin the owner (user 4) sees
		// the dissolve label for the same group.
		leave(tile(main, "群聊"), string(R.string.chat_group_out));
		leave(tile(relogin(main, "teacher"), "群聊"), string(R.string.chat_group_dissolution));
	}

	/** Leaves or dissolves the group through its details, confirmed; it then leaves the list. */
	private static void leave(GroupList list, String button) throws Exception {
		GroupDetails details = details(openGroup(list, "备课组"));
		Button out = details.findViewById(R.id.outButton);
		// The out button's label is set only once the group is loaded, and it differs for owner
		// and member, so waiting for it also checks the role.
		waitFor(() -> out.getText().toString().equals(button));
		out.performClick();
		// The confirm dialog's right button carries out the leave or the dissolve.
		dialog().findViewById(R.id.sy_dialog_right).performClick();
		waitFor(details::isFinishing);
		ViewGroup rows = list.findViewById(R.id.gr_lin);
		// The seeded group is the only one in the list, so the list ends up with no rows.
		waitFor(() -> rows.getChildCount() == 0);
	}

	@Test
	public void memberListOpensAPrivateChat() throws Exception {
		// 99 is a chat account the school server does not know: its lookup fails and 8's still comes.
		group("4", "备课组", "5", "6", "7", "99", "8");
		GroupDetails details = details(openGroup(tile(login("headteacher", "123456"), "群聊"), "备课组"));
		// The more button on the details screen opens the full member list.
		details.findViewById(R.id.more).performClick();
		ContactListActivity contacts = next(details);
		ListView rows = contacts.findViewById(R.id.ease_list);
		for (String name : new String[]{"刘洋", "陈静", "杨帆", "赵磊"}) {
			shown(rows, name);
		}
		View zhou = shown(rows, "周敏");
		// The row's own click listener would not fire the ListView item-click callback, so the
		// test uses performItemClick with the row's position.
		rows.performItemClick(zhou, rows.getPositionForView(zhou), 0);
		ChatActivity chat = next(contacts);
		// The private chat targets chat account 8, and its title fills in with the looked-up name
		// afterwards.
		assertEquals("8", chat.getToChatUsername());
		waitFor(() -> ((TextView) chat.findViewById(R.id.ease_title)).getText().toString().equals("周敏"));
	}

	@Test
	public void aMemberWhoseGroupIsDissolvedMeanwhileOpensAnEmptyMemberList() throws Exception {
		String id = group("4", "备课组", "5", "6", "7", "8");
		GroupDetails details = details(openGroup(tile(login("headteacher", "123456"), "群聊"), "备课组"));
		// The more button becomes visible only after the group has loaded, so the group is
		// destroyed after the details screen has read it.
		waitFor(() -> details.findViewById(R.id.more).getVisibility() == View.VISIBLE);
		ChatService.get().destroyGroup(id);
		details.findViewById(R.id.more).performClick();
		ContactListActivity contacts = next(details);
		// The member list then opens with no rows and stays open instead of closing.
		assertEquals(0, ((ListView) contacts.findViewById(R.id.ease_list)).getCount());
		assertFalse(contacts.isFinishing());
	}

	@Test
	public void privateChatCopiesDeletesWithdrawsAndSearches() throws Exception {
		MainActivity main = login("teacher", "123456");
		// The chat helper builds the private chat directly rather than opening it through a
		// screen.
		ChatActivity chat = chat(main, "5");
		ListView list = chat.findViewById(R.id.ease_list);
		send(chat, "周五交教案");
		// The long-press menu's copy entry puts the message text on the system clipboard.
		pick(longPress(list, "周五交教案"), "复制");
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("周五交教案", clip.getText().toString());
		pick(longPress(list, "周五交教案"), "删除");
		// Deleting the only message empties the adapter; the delete is local, because the other
		// side still receives this message (see the end of this test).
		waitFor(() -> list.getAdapter().getCount() == 0);
		send(chat, "明天开会");
		// The withdraw notice at the next step shows the sender's name, and the test first waits
		// for the local store to hold user 4's record.
		waitFor(() -> new ChitChatSQL(chat).userInfor("4").size() > 0);
		pick(longPress(list, "明天开会"), "撤回");
		shown(list, "刘洋撤回了一条消息");
		// The withdrawn message is replaced by the notice row, not removed, so there is still only
		// one row.
		assertEquals(1, list.getAdapter().getCount());
		send(chat, "会议在三楼");
		// In a private chat, ease_right_layout opens the chat-record search screen.
		chat.findViewById(R.id.ease_right_layout).performClick();
		ChatRecord record = next(chat);
		((EditText) record.findViewById(R.id.searchr)).setText("三楼");
		// The search result row shows the message together with the sender's display name in its
		// name field.
		View found = shown(record.findViewById(R.id.cainilv), "会议在三楼");
		assertEquals("刘洋", ((TextView) found.findViewById(R.id.name)).getText().toString());
		((EditText) record.findViewById(R.id.searchr)).setText("");
		// Clearing the search field leaves the result adapter empty rather than listing every
		// message.
		assertEquals(0, record.cra.getCount());
		ListView other = chat(relogin(main, "headteacher"), "4").findViewById(R.id.ease_list);
		shown(other, "会议在三楼");
		shown(other, "刘洋撤回了一条消息");
		// The other side has three rows: the message deleted only on the sender's side, the
		// withdraw notice, and the last message.
		assertEquals(3, other.getAdapter().getCount());
	}

	@Test
	public void aPictureMessageOffersDeleteButNoCopy() throws Exception {
		// An incoming image message from 5 to 4 is seeded before login, so the chat loads it when
		// it opens.
		EMMessage picture = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
		picture.setFrom("5");
		picture.setTo("4");
		ChatService.get().send(picture);
		ListView list = chat(login("teacher", "123456"), "5").findViewById(R.id.ease_list);
		// The image row shows the text [IMAGE], and that is how shown finds its row.
		View menu = longPress(list, "[IMAGE]");
		ArrayList<View> copy = new ArrayList<>();
		menu.findViewsWithText(copy, string(R.string.chat_copy), View.FIND_VIEWS_WITH_TEXT);
		// The menu for an image has no copy entry, but it still has delete.
		assertTrue(copy.isEmpty());
		pick(menu, string(R.string.universal_delete));
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void addressBookListsFiltersCallsAndShowsAClassesParents() throws Exception {
		MailList mail = tile(login("teacher", "123456"), "通讯录");
		// The first child of mail_list is the ListView with the contact rows.
		ListView rows = (ListView) ((ViewGroup) mail.findViewById(R.id.mail_list)).getChildAt(0);
		// The letter header (top) is shown on a row that starts a letter section; the second row
		// checked does not start one, so its header is GONE.
		assertEquals("C", ((TextView) shown(rows, "陈静").findViewById(R.id.top)).getText().toString());
		assertEquals(View.GONE, shown(rows, "赵磊").findViewById(R.id.top).getVisibility());
		// getSections lists one letter for each letter group in the seed contacts, in alphabetical
		// order.
		assertEquals(Arrays.asList("C", "L", "W", "Y", "Z"), Arrays.asList((Object[]) mail.mailListAdapter.getSections()));
		((EditText) mail.findViewById(R.id.searchr)).setText("杨");
		// Typing a surname into the search field leaves two matching contacts.
		assertEquals(2, mail.mailListAdapter.getCount());
		// With CALL_PHONE granted, the dial button starts ACTION_CALL directly, and the test reads
		// that intent from the shadow.
		shadowOf(mail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		shown(rows, "杨帆").findViewById(R.id.phoneDial).performClick();
		Intent call = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000006", call.getDataString());
		// The parents entry in the list opens the class picker.
		shown(rows, string(R.string.mail_parents)).performClick();
		MailListSelectClass classes = next(mail);
		ListView classRows = classes.findViewById(R.id.cainilv);
		shown(classRows, "一年级(2)班");
		// The class list has a header view, so the ListView's adapter is a HeaderViewListAdapter;
		// the wrapped adapter counts only the two classes.
		assertEquals(2, ((HeaderViewListAdapter) classRows.getAdapter()).getWrappedAdapter().getCount());
		shown(classRows, "一年级(1)班").performClick();
		MailList parents = next(classes);
		ListView parentRows = (ListView) ((ViewGroup) parents.findViewById(R.id.mail_list)).getChildAt(0);
		shown(parentRows, "张建国(张小明爸爸)");
		assertEquals("一年级(1)班", ((TextView) parents.findViewById(R.id.sy_title)).getText().toString());
		// The parents list opened for the class holds four entries, and its title is the class
		// name.
		assertEquals(4, parents.mailListAdapter.getCount());
	}

	@Test
	public void loginElsewhereOffersLoggingInAgainOrLeaving() throws Exception {
		GroupList list = tile(login("teacher", "123456"), "群聊");
		EMClient.getInstance().kickByOtherDevice();
		assertEquals(string(R.string.lg_other), ((TextView) dialog().findViewById(R.id.sy_dialog_msg)).getText().toString());
		// The right button logs in again, so the same chat account (4) stays current.
		dialog().findViewById(R.id.sy_dialog_right).performClick();
		assertEquals("4", EMClient.getInstance().getCurrentUser());
		EMClient.getInstance().kickByOtherDevice();
		// The left button leaves: it opens the Login screen, clears the stored user information,
		// and disconnects the chat client.
		dialog().findViewById(R.id.sy_dialog_left).performClick();
		assertTrue(next(list) instanceof Login);
		assertEquals(0, new ChitChatSQL(list).userInformation().size());
		assertFalse(EMClient.getInstance().isConnected());
	}

	@Test
	public void aMemberGetsNoOwnerControlsAndWithdrawsOnlyHisOwnMessages() throws Exception {
		String id = group("4", "备课组", "5", "6");
		// A text message from owner 4 to the group is seeded, so the member later sees a message
		// that someone else sent.
		EMMessage hello = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		hello.setFrom("4");
		hello.setTo(id);
		hello.setChatType(EMMessage.ChatType.GroupChat);
		hello.addBody(new EMTextMessageBody("各位好"));
		ChatService.get().send(hello);
		ChatActivity chat = openGroup(tile(login("headteacher", "123456"), "群聊"), "备课组");
		View menu = longPress(chat.findViewById(R.id.ease_list), "各位好");
		ArrayList<View> withdraw = new ArrayList<>();
		menu.findViewsWithText(withdraw, string(R.string.chat_withdraw), View.FIND_VIEWS_WITH_TEXT);
		// The withdraw entry is missing from the menu of a message the member did not send.
		assertTrue(withdraw.isEmpty());
		pick(menu, string(R.string.chat_copy));
		GroupDetails details = details(chat);
		Button out = details.findViewById(R.id.outButton);
		waitFor(() -> out.getText().toString().equals(string(R.string.chat_group_out)));
		// Mute-list and rename controls are hidden for a plain member.
		assertEquals(View.GONE, details.findViewById(R.id.gag).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.modifyName).getVisibility());
		shown(details.findViewById(R.id.conList), "杨帆").performClick();
		// For a member, tapping another member's row opens a private chat with that member instead
		// of the owner's menu.
		assertEquals("6", ((ChatActivity) next(details)).getToChatUsername());
	}

	@Test
	public void ownersMenuFollowsTheMuteListAndMembersAlreadyInAreRefused() throws Exception {
		String id = group("4", "备课组", "5", "6");
		GroupList list = tile(login("teacher", "123456"), "群聊");
		// Member 5 is muted for 60000 ms before the details screen opens, so that member's menu
		// offers unmute instead of mute.
		EMClient.getInstance().groupManager().muteGroupMembers(id, Arrays.asList("5"), 60000);
		GroupDetails details = details(openGroup(list, "备课组"));
		TextView title = details.findViewById(R.id.sy_title);
		waitFor(() -> title.getText().toString().equals("群聊信息(3)"));
		shown(details.findViewById(R.id.conList), "陈静").performClick();
		pick(dialog(), string(R.string.chat_group_not_excuse));
		waitFor(() -> ShadowToast.showedToast(string(R.string.chat_group_not_excusePrompt)));
		// After unmute, the chat service's mute list for the group is empty.
		assertTrue(EMClient.getInstance().groupManager().fetchGroupMuteList(id, 1, 100).isEmpty());
		details.findViewById(R.id.right_layout).performClick();
		SelectContact select = next(details);
		shown(select.findViewById(R.id.cainilv), "杨帆").performClick();
		select.findViewById(R.id.right_layout).performClick();
		result(details, select);
		// Picking a contact who is already a member gets a refusal toast and does not change the
		// member count.
		waitFor(() -> ShadowToast.showedToast("所选成员已在群中"));
		assertEquals("群聊信息(3)", title.getText().toString());
	}

	/** Opens a tile of the home-school tab. */
	static <T extends Activity> T tile(MainActivity main, String name) throws Exception {
		Myviewf pager = main.findViewById(R.id.id_viewpager);
		// Page 1 of the pager holds the home-school tiles.
		pager.setCurrentItem(1);
		// The condition is true at once; the call only gives waitFor's turn to the freshly
		// selected page before it is searched.
		waitFor(() -> true);
		ArrayList<View> views = new ArrayList<>();
		// Of the views that show the label, the first match is used; its grandparent is taken as
		// the clickable tile.
		pager.getChildAt(1).findViewsWithText(views, name, View.FIND_VIEWS_WITH_TEXT);
		((View) views.get(0).getParent().getParent()).performClick();
		return next(main);
	}

	/** Logs out through the "me" tab and logs in as another seed account. */
	static MainActivity relogin(MainActivity main, String name) throws Exception {
		((Myviewf) main.findViewById(R.id.id_viewpager)).setCurrentItem(4);
		waitFor(() -> true);
		// out_login sits on page 4 of the pager, and tapping it starts a new screen.
		main.findViewById(R.id.out_login).performClick();
		// next consumes the screen that logout started, so a later next on this activity does not
		// return it.
		next(main);
		return login(name, "123456");
	}

	/** Waits until a child of the list (laid out on screen, scrolled through) shows text, and gives that child. */
	static View shown(ViewGroup list, String text) throws Exception {
		// Lambdas may only capture effectively final locals, so the found view and the scroll
		// position are held in one-element arrays.
		View[] found = new View[1];
		int[] row = {0};
		waitFor(() -> {
			// Only the rows that are currently laid out are searched, so rows off screen are not
			// seen until the list scrolls.
			for (int i = 0; i < list.getChildCount(); i++) {
				ArrayList<View> views = new ArrayList<>();
				list.getChildAt(i).findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
				if (!views.isEmpty()) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			// When nothing matches, the selection moves one row further on each poll, wrapping by
			// the count (with 7 rows: 0, 1, …, 6, 0, …) so that every row is laid out in turn;
			// other ViewGroups are only waited on.
			if (list instanceof ListView && ((ListView) list).getCount() > 0) {
				((ListView) list).setSelection(row[0]++ % ((ListView) list).getCount());
			}
			return false;
		});
		return found[0];
	}

	/** A self-built group made earlier through the school server. */
	static String group(String owner, String name, String... members) {
		return ChatService.get().createGroup(owner, name, Arrays.asList(members), 1000).getGroupId();
	}

	static ChatActivity openGroup(GroupList list, String name) throws Exception {
		shown(list.findViewById(R.id.gr_lin), name).performClick();
		return next(list);
	}

	static GroupDetails details(ChatActivity chat) throws Exception {
		chat.findViewById(R.id.ease_right_layout).performClick();
		return next(chat);
	}

	/** A private chat with the user, as a member list or an avatar opens it. */
	static ChatActivity chat(Activity from, String userId) {
		Intent intent = new Intent(from, ChatActivity.class).putExtra("userId", userId);
		// setup drives the activity through create, start and resume, so the chat has loaded by
		// the time it is returned.
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.ease_input)).setText(text);
		chat.findViewById(R.id.ease_send).performClick();
	}

	/** Long-presses the message and gives the drop-down list it opens. */
	static View longPress(ListView list, String text) throws Exception {
		shown(list, text).findViewById(R.id.ease_bubble).performLongClick();
		// The long-press menu is a popup window, so it is read from the shadow application's
		// latest popup, not from the list.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static View dialog() throws Exception {
		// The wait holds until a dialog exists and is showing; its decor view is returned so that
		// text searches cover the whole window.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static void pick(View menu, String text) {
		ArrayList<View> views = new ArrayList<>();
		menu.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		// If no view shows the text, get(0) throws, and the test fails there.
		views.get(0).performClick();
	}

	/** Hands the result the child screen set back to the screen that started it. */
	static void result(Activity parent, Activity child) {
		// The child's starting intent is passed as the request, so the parent's shadow can match
		// it to the startActivityForResult call and deliver the child's result code and data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
