// Stand-in for the chat UI library's chat screen, as customised by the app's makers (outside chat
// service); not the vendor's code.
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.neweducation.R;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat with one user or in a group (arguments: "userId" = the user or group, "chatType" 1
 * single, 2 group): the title bar, the conversation's messages (ListView id ease_list, rows with
 * avatar ease_avatar, nickname ease_nick and text ease_bubble; a message with the attribute "not"
 * shows as a centred notice, a refused one in red) and the input. Typed text is sent to the chat service; messages of
 * this conversation arriving for the signed-in user show at once.
 */
public class EaseChatFragment extends Fragment {
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    /** The app's hooks into the chat. */
    public interface EaseChatFragmentHelper {
        /** Called before each message is sent, to add attributes. */
        void onSetMessageAttributes(EMMessage message);

        /**
         * The library's chat screen asks the helper for this provider to draw custom rows, but
         * this stub does not call it, so a provider returned here has no effect.
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();

        void onMessageBubbleLongClick(EMMessage message, View v);

        /** True when the click was handled. */
        boolean onMessageBubbleClick(EMMessage message);

        /**
         * This stub shows no extend menu and does not call this hook, unlike the library, which
         * passes each extend menu item click to it.
         */
        boolean onExtendMenuItemClick(int itemId, View view);

        /** The group chat's right title button was clicked. */
        void onEnterToChatDetails();

        void onAvatarLongClick(String username);

        void onAvatarClick(String username);
    }

    /** Told once the views are built, to style the title bar. */
    public interface EaseChatInit {
        void init();
    }

    /** Told of each message sent. */
    public interface EaseChatFragmentMessage {
        void onSendMessage(EMMessage message);
    }

    protected int chatType;
    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    protected EaseChatInputMenu inputMenu;
    protected EMConversation conversation;
    protected EaseChatFragmentHelper chatFragmentHelper;
    private EaseChatInit easeChatInit;
    private EaseChatFragmentMessage chatFragmentMessage;
    private ListView listView;
    private final Rows rows = new Rows();

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage m : messages) {
                String id = m.getChatType() == EMMessage.ChatType.GroupChat ? m.getTo() : m.getFrom();
                if (id.equals(toChatUsername) && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                        }
                    });
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        // Empty in this stub, so a withdrawn message stays on screen until the next refresh. The
        // library's chat screen refreshes its list on a recall, and also on read, delivery and
        // change.
        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    public void setChatFragmentHelper(EaseChatFragmentHelper helper) {
        this.chatFragmentHelper = helper;
    }

    public void setEaseChatInit(EaseChatInit init) {
        this.easeChatInit = init;
    }

    public void setChatFragmentMessage(EaseChatFragmentMessage message) {
        this.chatFragmentMessage = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleBar = new EaseTitleBar(getActivity());
        listView = new ListView(getActivity());
        listView.setDivider(null);
        LinearLayout root = EaseContactListFragment.titledList(titleBar, listView);
        inputMenu = new EaseChatInputMenu(getActivity());
        root.addView(inputMenu);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        chatType = args.getInt("chatType", CHATTYPE_SINGLE);
        toChatUsername = args.getString("userId");
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                chatType == CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
        titleBar.setTitle(chatType == CHATTYPE_GROUP && group != null ? group.getGroupName() : toChatUsername);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatType == CHATTYPE_GROUP && chatFragmentHelper != null) {
                    chatFragmentHelper.onEnterToChatDetails();
                }
            }
        });
        inputMenu.init(null);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // Returning false records nothing here, whereas in the library holding this button
                // records a voice message and sends it.
                return false;
            }

            // Empty in this stub, whereas the library sends the picked big expression as a
            // message.
            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
            }
        });
        listView.setAdapter(rows);
        refreshList();
        if (easeChatInit != null) {
            easeChatInit.init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refreshList();
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /** Closes the chat. */
    public void onBackPressed() {
        getActivity().finish();
    }

    /** Shows the conversation's messages as they are now, the last at the bottom. */
    protected void refreshList() {
        if (conversation == null || listView == null) {
            return;
        }
        rows.messages = conversation.getAllMessages();
        rows.notifyDataSetChanged();
        listView.setSelection(rows.getCount() - 1);
    }

    /** The user a row shows; by default from the app's profile provider, else just his name. */
    protected EaseUser getUserInfo(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = provider != null ? provider.getUser(username) : null;
        return user != null ? user : new EaseUser(username);
    }

    private void sendTextMessage(String content) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(toChatUsername);
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        if (message.status() == EMMessage.Status.SUCCESS && chatFragmentMessage != null) {
            chatFragmentMessage.onSendMessage(message);
        }
        refreshList();
    }

    private class Rows extends BaseAdapter {
        List<EMMessage> messages = new ArrayList<EMMessage>();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EMMessage m = messages.get(position);
            String text = m.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) m.getBody()).getMessage() : "[" + m.getType() + "]";
            LinearLayout row = new LinearLayout(getActivity());
            row.setPadding(16, 12, 16, 12);
            if (m.getStringAttribute("not", null) != null) {
                TextView notice = new TextView(getActivity());
                notice.setId(R.id.ease_bubble);
                notice.setText(text);
                notice.setTextColor(Color.GRAY);
                row.setGravity(Gravity.CENTER);
                row.addView(notice);
                return row;
            }
            final String from = m.getFrom();
            boolean mine = from != null && from.equals(EMClient.getInstance().getCurrentUser());
            EaseUser user = getUserInfo(from);
            ImageView avatar = new ImageView(getActivity());
            avatar.setId(R.id.ease_avatar);
            EaseContactListFragment.showAvatar(avatar, user);
            LinearLayout column = new LinearLayout(getActivity());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(mine ? Gravity.END : Gravity.START);
            TextView nick = new TextView(getActivity());
            nick.setId(R.id.ease_nick);
            nick.setText(user.getNickname() != null ? user.getNickname() : from);
            nick.setVisibility(chatType == CHATTYPE_GROUP && !mine ? View.VISIBLE : View.GONE);
            TextView bubble = new TextView(getActivity());
            bubble.setId(R.id.ease_bubble);
            bubble.setText(EaseSmileUtils.getSmiledText(getActivity(), text));
            bubble.setPadding(20, 12, 20, 12);
            bubble.setBackgroundColor(mine ? Color.parseColor("#A5ED7A") : Color.WHITE);
            if (m.status() == EMMessage.Status.FAIL) {
                bubble.setTextColor(Color.RED);
            }
            column.addView(nick);
            column.addView(bubble);
            row.setGravity(mine ? Gravity.END : Gravity.START);
            if (mine) {
                row.addView(column);
                row.addView(avatar, 80, 80);
            } else {
                row.addView(avatar, 80, 80);
                row.addView(column);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chatFragmentHelper != null) {
                            chatFragmentHelper.onAvatarClick(from);
                        }
                    }
                });
                avatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (chatFragmentHelper != null) {
                            chatFragmentHelper.onAvatarLongClick(from);
                        }
                        return true;
                    }
                });
            }
            bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentHelper != null) {
                        // The returned flag is ignored here. In the library, a false result lets
                        // the chat screen handle the click with its default action.
                        chatFragmentHelper.onMessageBubbleClick(m);
                    }
                }
            });
            bubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onMessageBubbleLongClick(m, v);
                    }
                    return true;
                }
            });
            return row;
        }
    }
}
