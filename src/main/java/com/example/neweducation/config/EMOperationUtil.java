/*
 * Runs chat SDK operations: it logs in with the account stored in ChitChatSQL and fetches the
 * user's joined groups from the server. Results arrive on SDK or worker threads and are posted to
 * the Handler tos. tos then calls the EmLoginRe or GetGroupList callback on the thread that built
 * this object. what 1 means login succeeded, 2 means login or group fetch failed, and 3 carries
 * the group list. Set the callbacks before calling loggedIn or getGroupList, because a result that
 * arrives with no callback set skips the callback.
 */
package com.example.neweducation.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.helpdesk.callback.Callback;

import java.util.List;
import java.util.Map;

/**
 * 用于单独对环信的操作  例如登录、获取已加入的群聊等操作
 */

public class EMOperationUtil {
    Context context;
    EmLoginRe emLoginRe;
    ChitChatSQL sql;
    Handler tos = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 1:
                    if (emLoginRe != null){
                        emLoginRe.onSuccess();
                    }
                    // After a successful login the SDK is asked to load all groups and
                    // conversations, even when no EmLoginRe is set.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    break;
                case 2:
                    // Failed group fetches also post what 2, so a getGroupList failure reaches
                    // emLoginRe.onError rather than GetGroupList.
                    if (emLoginRe != null){
                        emLoginRe.onError();
                    }
                    break;
                case 3:
                    if(getGroupList != null){
                        getGroupList.getGroupListRe((List<EMGroup>) message.obj);
                    }
                    break;
            }
            return false;
        }
    });

    public EMOperationUtil(Context context){
        this.context = context;
        sql = new ChitChatSQL(context);
    }

    /**
     * 登录操作
     */

    public void loggedIn(){
        // Logs in only when the client is not already connected.
        if (!EMClient.getInstance().isConnected()){
            // Credentials come from the stored account row, using its id and password columns. An
            // empty account table reports failure through what 2.
            Map<String,String> userInformationMap = sql.userInformation();
            if(userInformationMap.size() > 0){
                ChatClient.getInstance().login(userInformationMap.get("id"), userInformationMap.get("password"), new Callback() {
                    @Override
                    public void onSuccess() {
                        tos.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(int i, String s) {
                        tos.sendEmptyMessage(2);
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }else {
                tos.sendEmptyMessage(2);
            }
        }else {
            // Already connected: the success callback runs at once on the caller's thread, and
            // groups and conversations are not reloaded.
            if (emLoginRe != null){
                emLoginRe.onSuccess();
            }
        }

    }
    public interface EmLoginRe{
        public void onSuccess();
        public void onError();
    }

    public void setEmLoginRe(EmLoginRe emLoginRe){
        this.emLoginRe = emLoginRe;
    }

    /**
     * 获取用户加入的群聊     tos中msg.what的值表示结果
     * 1   登录成功
     * 2   登录失败，或获取群聊失败
     * 3   获取到结果   emGroups为加入的群聊结果
     */
    GetGroupList getGroupList;
    public void getGroupList(){
        // The server call blocks, so each call starts a new thread, and results return through
        // tos.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // A HyphenateException here becomes what 2. The returned list is logged and
                    // forwarded but not kept by this class.
                    List<EMGroup> emGroups = EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    Log.i("Education",  "Suc Size:"+emGroups.size());
                    Message message = new Message();
                    message.obj = emGroups;
                    message.what = 3;
                    tos.sendMessage(message);
                } catch (HyphenateException e) {
                    Log.i("Education", e.toString());
                    tos.sendEmptyMessage(2);
                }
            }
        }.start();
    }
    public interface GetGroupList{
        public void getGroupListRe(List<EMGroup> emGroups);
    }

    /**
     * One receiver is kept, and it is called only with a successful list.
     */
    public void setGetGroupList(GetGroupList getGroupList){
        this.getGroupList = getGroupList;
    }
}
