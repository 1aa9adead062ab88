/*
 * Chat screen that hosts a ChatFragment for the "userId" from the intent extras, where chatType 2
 * means a group chat and any other value means a one-to-one chat. onCreate adds the fragment and
 * wires its callbacks: a long-press menu for delete, copy and withdraw, title bar setup, and a
 * report to an offline push endpoint after each sent message. Withdraw sends a "cmdRevoke" command
 * message, replaces the local copy with a notice and refreshes through activityInstance.
 * onNewIntent keeps a single chat screen by restarting for a different user.
 */
package com.example.neweducation;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.example.neweducation.fragment.ChatFragment;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天类
 */
public class ChatActivity extends EaseBaseActivity {
    EaseTitleBar ease;
    String toChatUsername;
    ChatFragment chatFragment;
    /**
     * Set in onCreate and cleared in onDestroy unless a newer chat screen has taken it. withdraw uses
     * it to refresh the open chat.
     */
    public static ChatActivity activityInstance;
    /**
     * Defaults to 1 when the extra is absent, and only 2 is treated as a group elsewhere.
     */
    int chatType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        activityInstance = this;
        //get user id or group id
        toChatUsername = getIntent().getExtras().getString("userId");
        // getExtras() is read directly, so the screen needs an intent that carries a bundle.
        chatType = getIntent().getExtras().getInt("chatType", 1);
        chatFragment = new ChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        intent();
    }

    public void refreshChat() {
        chatFragment.refresh();
        chatFragment.reName();
    }

    private void intent() {
        chatFragment.setChatFragmentHelper(new EaseChatFragment.EaseChatFragmentHelper() {
            @Override
            public void onSetMessageAttributes(EMMessage message) {

            }

            @Override
            public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
                return null;
            }

            @Override
            public void onMessageBubbleLongClick(EMMessage message, View v) {
                // Stores the pressed message so the popup handler further down can act on it.
                ChatActivity.this.message = message;
                showDi(v);
            }

            @Override
            public boolean onMessageBubbleClick(EMMessage message) {
                return false;
            }

            @Override
            public boolean onExtendMenuItemClick(int itemId, View view) {
                return false;
            }

            @Override
            public void onEnterToChatDetails() {
                // Forwards all of this screen's extras, including userId and chatType, to
                // GroupDetails.
                Intent intent = new Intent(ChatActivity.this, GroupDetails.class);
                intent.putExtras(getIntent().getExtras());
                startActivity(intent);
            }

            @Override
            public void onAvatarLongClick(String username) {
                chatFragment.inputatuser(username);
            }

            @Override
            public void onAvatarClick(String username) {
                // The new intent carries only userId, so the opened chat has chatType 1 and is
                // one-to-one.
                Intent inte = new Intent(ChatActivity.this, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId", username);
                inte.putExtras(bundle);
                startActivity(inte);
            }
        });
        chatFragment.setEaseChatInit(new EaseChatFragment.EaseChatInit() {
            @Override
            public void init() {
                // ease is assigned only here, and onSendMessage reads its title for group chats,
                // so this init must run before a group message is sent.
                ease = chatFragment.getEaseTitleBar();
                ease.setLeftImageResource(R.mipmap.b_back);
                ease.setRightTextColor(getResources().getColor(R.color.typeface_deep_ash));
                ease.setBackgroundColor(Color.parseColor("#ffffff"));
                ease.setTitleColor(getResources().getColor(R.color.typeface_deep_ash));
                // Groups get an image on the right with no click listener set here. Other chats
                // get a text button that opens ChatRecord with the partner id.
                if (chatType == 2) {
                    ease.setRightImageResource(R.mipmap.qlioc);

                } else {
                    ease.setRightText(getString(R.string.chat_record));
                    ease.setRightLayoutClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(ChatActivity.this, ChatRecord.class).putExtra("id", toChatUsername));
                        }
                    });
                }
            }
        });
        md.setOnPopupItemClickListener(new MyDialog.AdapterInterface() {
            @Override
            public void Click(Map<String, String> map, int no) {
                // Copy and delete are matched by their display string and withdraw by id "3". Copy
                // casts the body to text, which holds because showDi offers copy only for TXT
                // messages.
                if (message == null) {
                    MyDialog.showTextToast(getString(R.string.chat_mess_not), ChatActivity.this);
                } else if (map.get("name").equals(getString(R.string.chat_copy))) {
                    EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(txtBody.getMessage());
                    MyDialog.showTextToast(getString(R.string.chat_copy_sc), ChatActivity.this);
                } else if (map.get("name").equals(getString(R.string.universal_delete))) {
                    // Deletes from the local conversation of toChatUsername, then refreshes the
                    // fragment.
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
                    conversation.removeMessage(message.getMsgId());
                    refreshChat();
                } else if (map.get("id").equals("3")) {
                    // First sends the revoke command to the peer or group, then rewrites the local
                    // copy.
                    sendH(message.getMsgId());
                    withdraw(message.getMsgId(), message.getChatType(), message.getFrom());
                }
            }
        });
        chatFragment.setChatFragmentMessage(new EaseChatFragment.EaseChatFragmentMessage() {
            @Override
            public void onSendMessage(EMMessage message) {
                String text = "";
                int mestype = 0;
                // Maps TXT to 1, IMAGE to 2 and VOICE to 3, and any other type to 0. Only text
                // messages send their text, and all others send "".
                EMMessage.Type type = message.getType();
                switch (type) {
                    case TXT:
                        mestype = 1;
                        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                        text = txtBody.getMessage();
                        break;
                    case IMAGE:
                        mestype = 2;
                        break;
                    case VOICE:
                        mestype = 3;
                        break;
                    default:
                        break;
                }
                // A group report sends the group id and the title bar text as its name. A
                // one-to-one report sends the message's recipient.
                if (chatType == 2) {
                    getDataG(Data.name, toChatUsername, ease.getTitle(), mestype, text);
                } else {
                    getData(Data.name, message.getTo(), mestype, text);
                }
            }
        });
    }

    /**
     * Both push reports use request tag 1 and pass no loading dialog.
     */
    private void getData(String senderName, String receiveUserId, int messageType, String text) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("senderName", senderName);
        map.put("receiveUserId", receiveUserId);
        map.put("messageType", messageType + "");
        map.put("text", text);
        http.getData(null, null, "aedu/chat/users/android/offline/push.json", map, 1, null, 1);
    }

    private void getDataG(String senderName, String easemobGroupId, String easemobGroupName, int messageType, String text) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("senderName", senderName);
        map.put("easemobGroupId", easemobGroupId);
        map.put("easemobGroupName", easemobGroupName);
        map.put("messageType", messageType + "");
        map.put("text", text);
        http.getData(null, null, "aedu/chat/chatgroups/android/offline/push.json", map, 1, null, 1);
    }

    /**
     * These fields are built when the activity object is constructed, before onCreate.
     */
    MyDialog md = new MyDialog();
    EMMessage message;
    HttpDream http = new HttpDream(Data.url, this);
    /**
     * In milliseconds: 300000 ms is five minutes, the window in which an own message can be
     * withdrawn.
     */
    int exitTime = 300000;
    Gson gson = new Gson();
    ChitChatSQL sql = new ChitChatSQL(this);

    /**
     * Looks up the local user's name for Data.uid and falls back to "" when no row is found.
     */
    private void sendH(String id) {
        Map<String, String> userMap = sql.userInfor(Data.uid);
        String name = "";
        if (userMap.size() > 0) {
            name = userMap.get("name");
        }
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        String action = "cmdRevoke";
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        cmdMsg.setTo(toChatUsername);
        // chatType 1 sends a Chat command and any other value sends a GroupChat command.
        if (chatType == 1) {
            cmdMsg.setChatType(EMMessage.ChatType.Chat);
        } else {
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        }
        cmdMsg.addBody(cmdBody);
        // extInfo is JSON holding the withdrawn msgId, the sender's nickname, and the group id for
        // groups or the own uid otherwise.
        Map<String, String> ex = new HashMap<String, String>();
        ex.put("msgId", id);
        ex.put("nickName", name);
        ex.put("id",chatType ==2?toChatUsername:Data.uid);
        String gss = gson.toJson(ex);
        cmdMsg.setAttribute("extInfo", gss);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        Log.i("extInfo", gss);
    }

    /**
     * Delete is always offered, copy only for text messages.
     */
    private void showDi(View view) {
        if (message == null) {
            MyDialog.showTextToast(getString(R.string.chat_notIn), this);
        } else {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", "1");
            map.put("name", getString(R.string.universal_delete));
            list.add(map);
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("id", "2");
            map1.put("name", getString(R.string.chat_copy));
            // Only a text message has text to copy.
            if (message.getType() == EMMessage.Type.TXT) {
                list.add(map1);
            }
            // Withdraw appears only for the user's own messages younger than exitTime. A message
            // sent 240000 ms ago qualifies because 240000 < 300000.
            if (message.getFrom().equals(Data.uid) && System.currentTimeMillis() - message.getMsgTime() < exitTime) {
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("id", "3");
                map2.put("name", getString(R.string.chat_withdraw));
                list.add(map2);
            }
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            // When the input method reports active, the screen height is halved, so 1920 pixels
            // becomes 960 before comparing with y.
            int hei = getResources().getDisplayMetrics().heightPixels;
            if (isKbTwo()) {
                hei = hei / 2;
            }
            // A MyData.div result above 0.7 opens the popup with POPWIN_TOP. Otherwise it opens
            // with POPWIN_DOMN.
            if (MyData.div(y, hei, 2) > 0.7) {
                md.createPopupWindow(this, list, view, 1, 80, md.POPWIN_TOP);
            } else {
                md.createPopupWindow(this, list, view, 1, 80, md.POPWIN_DOMN);
            }
            Log.i("weizhi", x + "x" + y + "y");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if no newer chat screen has replaced it.
        if (activityInstance == this) {
            activityInstance = null;
        }
        chatFragment = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        // toChatUsername.equals(username) compares the stored partner with the incoming one. A
        // different partner finishes this screen and starts the incoming intent as a new one.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling goes to the fragment rather than to the activity's default.
        chatFragment.onBackPressed();
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    private void withdraw(String id, EMMessage.ChatType type, String to) {
        Map<String, String> userMap = sql.userInfor(Data.uid);
        String name = "";
        if (userMap.size() > 0) {
            name = userMap.get("name");
        }
        // Works on the conversation of toChatUsername, removing the original message and inserting
        // a received text notice in its place.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        conversation.removeMessage(id);
        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        // The notice text is formatted with the local user's name, and its sender is set to the
        // original message's sender.
        EMTextMessageBody body = new EMTextMessageBody(String.format(getString(R.string.chat_withdraw_prompt), name));
        msg.addBody(body);
        msg.setFrom(to);
        msg.setTo(toChatUsername);
        msg.setChatType(type);
        // The notice is marked with the attribute "not" and timestamped with the current time.
        msg.setAttribute("not", "not");
        msg.setMsgTime(System.currentTimeMillis());
        conversation.insertMessage(msg);
        if (activityInstance != null) {
            activityInstance.refreshChat();
        }
    }
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard only when the input method is active and a focused view with a
        // window token exists.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private boolean isKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reports only whether the input method is active. showDi uses the result to decide
        // whether to halve the screen height.
        return imm.isActive();
    }
    protected static final int REQUEST_CODE_SELECT_AT_USER = 15;
}
