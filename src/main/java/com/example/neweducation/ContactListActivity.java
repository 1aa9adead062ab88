/*
 * Shows the members of a chat group in an EaseContactListFragment and handles member actions; the
 * group id arrives in the "userId" extra. EaseGroupFunction loads the group, and on completion the
 * members, owner and admins each get a placeholder EaseUser in EaseUsermap. EaseUserUtil then
 * fills in profiles, and the fragment is refreshed when a profile comes from the network. Tapping
 * a member either returns that username to the caller, when a "type" extra is present, or is
 * passed to the group function. A kick is sent to the server and, on success, sets isDe and
 * reloads the group. Leaving by back or the title bar's left button returns the mute map and isDe
 * with result code 1.
 */
package com.example.neweducation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.example.neweducation.config.EaseGroupFunction;
import com.example.neweducation.config.EaseUserUtil;
import com.example.neweducation.data.Data;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseContactListFragment;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends EaseBaseActivity {
    private EaseContactListFragment chatFragment;
    /**
     * toChatUsername holds the group id; a non-empty type switches the list into picker mode.
     */
    String toChatUsername, type;
    //用户列表
    Map<String, EaseUser> EaseUsermap = new HashMap<String, EaseUser>();
    //获取环信用户的工具类
    EaseUserUtil easeUserUtil = new EaseUserUtil(this);
    //群聊方法
    EaseGroupFunction easeGroupFunction;

    /**
     * This screen's own HTTP client, because it does not extend BaseActivity; its reply handler is
     * set in intent().
     */
    HttpDream http = new HttpDream(Data.url, this);

    /**
     * Set to true once a member removal succeeds, and returned to the caller as "isd".
     */
    boolean isDe = false;

    EaseTitleBar ease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_chat);
        //chat groupId or username
        toChatUsername = getIntent().getExtras().getString("userId");
        type = getIntent().getStringExtra("type");
        chatFragment = new EaseContactListFragment();
        // The fragment receives the same extras as its arguments.
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        intent();

    }

    /**
     * 初始化群信息及各回调
     */
    private void intent() {
        easeGroupFunction = new EaseGroupFunction(this, toChatUsername);
        // Loads the group and its mute list; the results come back through the callbacks
        // registered below.
        easeGroupFunction.getGroupInfo();
        easeGroupFunction.fetchGroupMuteList();

        easeGroupFunction.setGetGroupInfo(new EaseGroupFunction.GetGroupInfo() {
            @Override
            public void getGroupComplete() {
                // A fresh map on each load means members removed since the last load disappear
                // from the list.
                EaseUsermap = new HashMap<String, EaseUser>();
                List<String> list = easeGroupFunction.getGroup().getMembers();
                // The owner and admins are appended to the list from getMembers; map keys collapse
                // any id that appears twice.
                list.add(easeGroupFunction.getGroup().getOwner());//添加群主id
                list.addAll(easeGroupFunction.getGroup().getAdminList());//添加管理员id
                for (int i = 0; i < list.size(); i++) {
                    EaseUsermap.put(list.get(i), new EaseUser(list.get(i)));
                    // Profiles are requested for every id; the answers arrive in the EaseUserUtil
                    // callback below.
                    easeUserUtil.getUser(list.get(i), null, null);
                }
                chatFragment.setContactsMap(EaseUsermap);
                chatFragment.refresh();
            }

            @Override
            public void getGroupExcuseComplete(Map<String, Long> excuseMap, int type) {

            }
        });

        easeGroupFunction.setGetGroupOperation(new EaseGroupFunction.GetGroupOperation() {
            @Override
            public void kicking(String id) {
                // A kick chosen inside the group function is sent to the server as a member
                // removal.
                deleteGroupMember(id);
            }
        });


        chatFragment.setContactListItemClickListener(new EaseContactListFragment.EaseContactListItemClickListener() {
            @Override
            public void onListItemClicked(EaseUser user) {
                // In picker mode, tapping your own name does nothing, and any other member's
                // username is returned with RESULT_OK.
                if (type != null && type.length() > 0) {
                    if (!EMClient.getInstance().getCurrentUser().equals(user.getUsername())) {
                        setResult(RESULT_OK, new Intent().putExtra("username", user.getUsername()));
                        finish();
                    }
                } else {
                    easeGroupFunction.onClickListJudgment(user.getUsername());
                }
            }
        });

        chatFragment.setEaseContactInit(new EaseContactListFragment.EaseContactInen() {
            @Override
            public void init() {
                // The title bar belongs to the fragment, so it can only be styled once the
                // fragment reports init.
                ease = chatFragment.getEaseTitleBar();
                ease.setLeftImageResource(R.mipmap.b_back);
                ease.setBackgroundColor(Color.parseColor("#ffffff"));
                ease.setTitleColor(getResources().getColor(R.color.typeface_deep_ash));
                ease.setRightImageResource(R.mipmap.qlioc);
                ease.setTitle(getString(R.string.chat_group_member));
                ease.setRightText(getString(R.string.chat_record));
                ease.setLeftLayoutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        outOn();
                    }
                });
                ease.setRightLayoutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The right button opens the chat record for this group id.
                        startActivity(new Intent(ContactListActivity.this, ChatRecord.class).putExtra("id", toChatUsername));
                    }
                });

            }
        });


        easeUserUtil.setGetUserCallback(new EaseUserUtil.GetUserCallback() {
            @Override
            public void getUser(String ids, EaseUser user) {
                // A profile from getUser only updates the map; the list redraws on the next
                // refresh.
                EaseUsermap.put(ids, user);
            }

            @Override
            public void getUserNetWork(String ids, EaseUser user) {
                EaseUsermap.put(ids, user);
                // A profile fetched from the network also pushes the map to the fragment and
                // redraws it.
                chatFragment.setContactsMap(EaseUsermap);
                chatFragment.refresh();
            }

            @Override
            public void complete() {

            }

        });
        http.setOnTheReturnValue(new HttpDream.Cont() {
            @Override
            public void content(Object content, int no) {
                // A null reply, a non-zero statusCode, or a boolCode other than "0" each shows a
                // toast instead of acting.
                if (content != null) {
                    Map<String, Object> conMap = (Map<String, Object>) content;
                    if (MyData.mToString(conMap.get("statusCode")).equals("0")) {
                        switch (no) {
                            case 1:
                                // A removal succeeded, so the group is reloaded and
                                // getGroupComplete rebuilds the member map.
                                if (conMap.get("boolCode").equals("0")) {
                                    isDe = true;
                                    easeGroupFunction.getGroupInfo();
                                } else {
                                    MyDialog.showTextToast(MyData.mToString(conMap.get("errorMsg")), ContactListActivity.this);
                                }
                                break;
                        }
                    } else {
                        MyDialog.showTextToast(MyData.mToString(conMap.get("errorMsg")), ContactListActivity.this);
                    }
                } else {
                    MyDialog.showTextToast("获取信息失败", ContactListActivity.this);
                }
            }
        });

    }

    /**
     * 删除群成员
     *
     * @param deleteId
     */
    private void deleteGroupMember(String deleteId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", Data.uid);//操作人id
        map.put("easemobGroupId", toChatUsername);//群组id
        map.put("memberUserId", deleteId);//群成员id
        // The reply is handled as case 1 in the HTTP callback.
        http.getData("deleteGroupMember", "/asch/chatGroup/deleteGroupMember.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 点击notification bar进入聊天页面，保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        // A new intent for the same group is passed on normally; one for a different group closes
        // this screen and opens a new one, so only one such screen stays open.
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through outOn so the caller still receives the mute map and isDe.
        outOn();
    }

    private void outOn() {
        Intent intent = new Intent();
        SeriaMap ser = new SeriaMap();
        // The mute map is wrapped in a SeriaMap so it can travel as the "ser" extra.
        ser.setMapLong(easeGroupFunction.getExcuseMap());
        intent.putExtra("ser", ser);
        intent.putExtra("isd", isDe);
        setResult(1, intent);
        finish();
    }

    public String getToChatUsername() {
        return toChatUsername;
    }
}
