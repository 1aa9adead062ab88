/*
 * Wraps a Hyphenate group chat for one group id: it loads the group to learn its owner, mutes and
 * unmutes members, fetches the mute list, and offers the owner a per-member action dialog. Each
 * SDK call runs on a new thread and posts its result to one of two Handlers. Those Handlers run on
 * the thread that built this object, so it must be constructed on a thread with a Looper. The
 * handlers keep owner and excuseMap current and report through GetGroupInfo, while kicking is
 * handed to GetGroupOperation. A do-not-disturb check for a message id, built on the local SQL
 * helper, is also offered.
 */
package com.example.neweducation.config;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.neweducation.ChatActivity;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.sy.mobile.control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaseGroupFunction {
    Context context;
    ChitChatSQL sql;
    public String toChatUsername;
    /**
     * Maps each member name to the mute value last seen for it; showChoiceDio treats a missing or
     * zero entry as not muted. The mute, unmute and fetch results update it, and setExcuseMap can
     * replace it outright.
     */
    Map<String,Long> excuseMap=new HashMap<>();
    public String owner;
    GetGroupInfo getGroupInfo;
    GetGroupOperation getGroupOperation;
    /**
     * Null until getGroupInfo finds a cached or server copy; showChoiceDio dereferences it, so the
     * owner's action dialog needs the group loaded first.
     */
    EMGroup group;
    MyDialog md;

    public  EaseGroupFunction(Context context,String toChatUsername){
        this.toChatUsername=toChatUsername;
        this.context=context;
        sql=new ChitChatSQL(context);
        md=new MyDialog();
        init();
    }

    private void init(){
        // Dispatches on the "id" that each entry built by showChoiceDio carries: 1 opens a chat, 2
        // mutes, 3 unmutes, and 4 passes the name to the GetGroupOperation listener, doing nothing
        // when none is set.
        md.setOnPopupItemClickListener(new MyDialog.AdapterInterface() {
            @Override
            public void Click(Map<String, String> map, int no) {
                if(map.get("id").equals("1")){ //跳转聊天
                    jumpChat(map.get("userName"));
                }else if(map.get("id").equals("3")){//取消禁言
                    unMuteGroup(map.get("userName"));
                }else if(map.get("id").equals("2")){//禁言
                    muteGroupMembers(map.get("userName"));
                }else if(map.get("id").equals("4")){//踢人
                    if(getGroupOperation!=null){
                        getGroupOperation.kicking(map.get("userName"));
                    }
                }
            }
        });
    }

    /**
     * 获取群详细
     * */
    public void getGroupInfo(){
        // The locally cached group, if there is one, is published first so the owner is available
        // at once. The server copy then replaces it and posts again, so getGroupComplete can fire
        // twice. If the server call fails, only the cached result stands.
        group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
        if(group!=null){
            handler.sendEmptyMessage(0);
        }
        new Thread(){
            @Override
            public void run() {
                try {
                    group=EMClient.getInstance().groupManager().getGroupFromServer(toChatUsername,true);
                    handler.sendEmptyMessage(0);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 群详情获取操作接口
     * */
    public static interface GetGroupInfo{
        public void getGroupComplete();
        /**
         * Receives the whole current excuseMap and the code of the operation that changed it:
         * mute, un or fetch.
         */
        public void getGroupExcuseComplete(Map<String,Long> excuseMap,int no);
    }

    /**
     * 群成员被点击监听
     * */
    public static interface GetGroupOperation{
        public void kicking(String userName);//踢人
    }

    /**
     * 设置群成员被点击监听
     * */
    public void setGetGroupOperation(GetGroupOperation getGroupOperation) {
        this.getGroupOperation = getGroupOperation;
    }

    /**
     * 设置群详情获取接口
     * */
    public void setGetGroupInfo(GetGroupInfo getGroupInfo) {
        this.getGroupInfo = getGroupInfo;
    }

    public EMGroup getGroup(){
        return group;
    }

    /* 获取群主 */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the constructing thread's looper; group is non-null here because a message
            // is only sent right after group has been assigned.
            owner=group.getOwner(); //群主
            if(getGroupInfo!=null){
                getGroupInfo.getGroupComplete();
            }
            return false;
        }
    });

    public String getOwner(){
        return  owner;
    }

    /**
     * Message codes for handlerGag; every failure posts 0 instead, which only closes the loading
     * dialog.
     */
    public final static int mute=1;
    public final static int un=2;
    public final static int fetch=3;
    /**
     * Loading dialog of the latest mute, unmute or fetch, dismissed when handlerGag receives any
     * message.
     */
    Dialog dialog;
    private void muteGroupMembers(String menb){
        List<String> liste=new ArrayList<>();
        liste.add(menb);
        dialog=MyDialog.createLoadingDialog(context);
        new Thread(){
            @Override
            public void run() {
                try {
                    // The same literal value is put into excuseMap below, so a freshly muted
                    // member maps to a nonzero value and the dialog then offers Unmute.
                    EMClient.getInstance().groupManager().muteGroupMembers(toChatUsername,liste,1039228928L);
                    Map<String,Long> muted=new HashMap<>();
                    muted.put(menb,1039228928L);
                    Message message=new Message();
                    message.what=mute;
                    message.obj=muted;
                    handlerGag.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    handlerGag.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    public void unMuteGroup(final String menb){
        final List<String> liste=new ArrayList<>();
        liste.add(menb);
        dialog=MyDialog.createLoadingDialog(context);
        new Thread(){
            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().unMuteGroupMembers(toChatUsername,liste);
                    Message message=new Message();
                    message.what=un;
                    // The name travels in obj so the handler can remove exactly that member from
                    // excuseMap.
                    message.obj=menb;
                    handlerGag.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    handlerGag.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * 获取群禁言列表
     */
    public void fetchGroupMuteList(){
        dialog=MyDialog.createLoadingDialog(context);
        new Thread(){
            @Override
            public void run() {
                try {
                    // Only page 1 with up to 100 entries is requested, and the handler replaces
                    // excuseMap with this result instead of merging it.
                    Map<String,Long> muteList= EMClient.getInstance().groupManager().fetchGroupMuteList(toChatUsername,1,100);
                    Message message=new Message();
                    message.what=fetch;
                    message.obj=muteList;
                    handlerGag.sendMessage(message);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    handlerGag.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    Handler handlerGag=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(dialog!=null){
                dialog.dismiss();
            }
            switch (msg.what){
                case 0:
                    break;
                case mute:
                    MyDialog.showTextToast(context.getString(R.string.chat_group_banPrompt),context);
                    // Merges the single-entry map built in muteGroupMembers into the existing
                    // entries.
                    excuseMap.putAll((Map<String,Long>)msg.obj);
                    if(getGroupInfo!=null){
                        getGroupInfo.getGroupExcuseComplete(excuseMap,msg.what);
                    }
                    break;
                case un:
                    MyDialog.showTextToast(context.getString(R.string.chat_group_not_excusePrompt),context);
                    excuseMap.remove((String)msg.obj);
                    if(getGroupInfo!=null){
                        getGroupInfo.getGroupExcuseComplete(excuseMap,msg.what);
                    }
                    break;
                case fetch:
                        excuseMap=(Map<String,Long>)msg.obj;
                        if(getGroupInfo!=null){
                            getGroupInfo.getGroupExcuseComplete(excuseMap,msg.what);
                        }
                    break;
            }
            return false;
        }
    });

    public void setExcuseMap(Map<String, Long> excuseMap) {
        this.excuseMap = excuseMap;
    }

    public Map<String, Long> getExcuseMap() {
        return excuseMap;
    }

    /**
     * 是否是免打扰消息
     */
    public boolean IsFromInterruption(String mesId){
        // Stays empty if no loaded message has this id, in which case the do-not-disturb query
        // runs with an empty group id.
        String grId="";
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        for (EMConversation conversation : conversations.values()) {
            for (EMMessage emMessage : conversation.getAllMessages()) {
                if(mesId.equals(emMessage.getMsgId())){
                    grId=conversation.conversationId();
                    // The break leaves only the inner loop, so later conversations are still
                    // scanned and a later match would overwrite grId.
                    break;
                }
            }
        }
        // Row of the logged-in user; with no row there is no user id to query, and the message
        // counts as not silenced.
        Map<String,String> map=sql.userInformation();
        if(map.size()>0){
            // Any stored do-not-disturb row for this conversation and user makes the answer true.
            Map<String,String> notDisturb=sql.notDisturbInformation(grId,map.get("id"));
            if(notDisturb.size()>0){
                return true;
            }
        }
        return false;
    }

    /**
     * Clicking yourself does nothing. The action dialog opens only when the current user is the
     * owner; while owner is still null, every click falls through to jumpChat.
     */
    public void onClickListJudgment( String userName){
        if(!userName.equals(Data.uid)){
            if(Data.uid.equals(owner)){
                showChoiceDio(userName);
            }else{
                jumpChat(userName);
            }
        }

    }

    /*
    * 展示选择框
    * */
    private void showChoiceDio(String userName){
        List<Map<String,String>> list=new ArrayList<>();
        Map<String,String> map;
        map=new HashMap<>();
        map.put("name",context.getString(R.string.chat_group_chat));
        map.put("userName",userName);
        map.put("id","1");
        list.add(map);
        // A stored zero counts the same as no entry and offers Mute; any other value offers
        // Unmute.
        if(excuseMap.get(userName)==null||excuseMap.get(userName)==0){//没有禁言时
            map=new HashMap<>();
            map.put("name",context.getString(R.string.chat_group_excuse));
            map.put("userName",userName);
            map.put("id","2");
            list.add(map);
        }else{
            map=new HashMap<>();
            map.put("name",context.getString(R.string.chat_group_not_excuse));
            map.put("userName",userName);
            map.put("id","3");
            list.add(map);
        }
        // The kick option is added only when the group's max user count is exactly 1000.
        if(group.getMaxUserCount()==1000){
            map=new HashMap<>();
            map.put("name",context.getString(R.string.chat_group_kicking));
            map.put("userName",userName);
            map.put("id","4");
            list.add(map);
        }
        md.setIsCenshow(true);
        md.showListDialog(context,list,1);
    }

    /**
     * 跳转聊天
     * */
    public void jumpChat(String userName){
        Intent inte=new Intent(context, ChatActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("userId",userName);
        inte.putExtras(bundle);
        context.startActivity(inte);
    }

    /*
    * 退出和解散群
    * */
    public void deleteChat(){
        // On confirmation the dialog is closed, and the local conversation for toChatUsername is
        // deleted along with its stored messages before a toast is shown.
        MyDialog.createChoiceDialog(context, context.getString(R.string.chat_group_DissolutionIs), null, null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyDialog.closeDialog();
                        EMClient.getInstance().chatManager().deleteConversation(toChatUsername,true);
                        MyDialog.showTextToast(context.getString(R.string.chat_group_DissolutionLog),context);
                    }
                }
        );
    }
}
