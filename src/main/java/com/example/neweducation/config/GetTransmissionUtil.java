/*
 * Process-wide singleton that receives Hyphenate messages through EMCallbackUtil once init has
 * run. Command messages are routed by action: activity, comment and favour actions go to the
 * circle table, a revoke replaces the revoked message with a notice, and every other action is
 * stored in the message table. Ordinary messages raise a notification only while no activity is in
 * the foreground and the message's conversation is not silenced. init also installs the EaseUI
 * profile provider that resolves nicknames and avatars through EaseUserUtil.
 */
package com.example.neweducation.config;

import android.content.Context;
import android.util.Log;

import com.example.neweducation.ChatActivity;
import com.example.neweducation.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.sy.moblie.json.JsonAnalytical;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

//功能：透传消息获取工具
public class GetTransmissionUtil implements EMCallbackUtil.MessageListener {
    Context context;
    private static GetTransmissionUtil instance = null;
    private boolean sdkInited = false;

    EMCallbackUtil emCallbackUtil;
    EaseUserUtil easeUserUtil;
    EaseGroupFunction easeGroupFunction;
    ChitChatSQL sql;
    private GetTransmissionUtil() {
    }

    public synchronized static GetTransmissionUtil getInstance() {
        if(instance == null){
            instance = new GetTransmissionUtil();
        }

        return instance;
    }

    /**
     * Runs once; later calls are ignored, even with another context. It builds EaseGroupFunction,
     * whose handlers bind to the calling thread's looper, so it must be called on a thread that
     * has one.
     */
    public synchronized void init(Context cont){
        if(!sdkInited){
            context=cont;
            emCallbackUtil = new EMCallbackUtil();
            emCallbackUtil.setTransfer(this);
            sql=new ChitChatSQL(context);
            // The group id is left empty because only IsFromInterruption is used here, and that
            // method does not read it.
            easeGroupFunction=new EaseGroupFunction(context,"");
            sdkInited=true;
            easeUserUtil=new EaseUserUtil(context);
            getUser();
        }
    }

    // 加入对应的处理方法，或者直接在这边处理
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        for (int i=0;i<messages.size();i++){
            EMMessage mee=messages.get(i);
            // Every message delivered to this callback is cast to a command body.
            EMCmdMessageBody body = (EMCmdMessageBody) mee.getBody();
            String ac=body.action();
            String extInfo = mee.getStringAttribute("extInfo", null);
            Log.i("xiaoxi",ac+"："+extInfo);
            if(ac.equals("cmdActivityAdded")||ac.equals("cmdCommentAdd")||ac.equals("cmdFavourAdd")){//插入动态
                sql.circleInsert(ac,extInfo);
            }else if(ac.equals("cmdRevoke")){//撤回
                withdraw(extInfo,mee.getChatType(),mee.getFrom(),mee.getMsgTime());
            }else {
                // Stored with the local receive time rather than the message's own time.
                sql.messageInsert(ac,System.currentTimeMillis(),extInfo);
            }
        }
    }

    // 加入对应的处理方法，或者直接在这边处理
    JsonAnalytical js=new JsonAnalytical();
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for(EMMessage message:messages){
            // For each message, the do-not-disturb check scans every loaded conversation.
            if(!EaseUI.getInstance().hasForegroundActivies()&&!easeGroupFunction.IsFromInterruption(message.getMsgId())){
                EaseUI.getInstance().getNotifier().onNewMsg(message);
            }
        }
    }

    /**
     * 撤回
     * */
    private void withdraw(String ext,EMMessage.ChatType type,String from,long mesTime){
        // ext must be JSON carrying id (conversation), msgId and nickName. The from parameter holds
        // the command sender.
        Map<String,Object> map=js.JsonRe(ext);
        EMConversation conversation= EMClient.getInstance().chatManager().getConversation(MyData.mToString(map.get("id"))); // 获取对应会话
        if(conversation!=null){
            String msgId=MyData.mToString(map.get("msgId"));
            EMMessage original=conversation.getMessage(msgId,false);
            // Nothing changes unless the target message exists locally and the revoke came from
            // that message's own sender.
            if(original==null||from==null||!from.equals(original.getFrom())){
                return;
            }
            conversation.removeMessage(msgId);
            // The notice is a received text message holding the nickname from ext, stamped with
            // the revoke command's time and flagged with the "not" attribute.
            EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            EMTextMessageBody body = new EMTextMessageBody(String.format(context.getString(R.string.chat_withdraw_prompt),MyData.mToString(map.get("nickName"))));
            msg.addBody(body);
            msg.setFrom(from);
            msg.setTo(MyData.mToString(map.get("id")));
            msg.setChatType(type);
            msg.setAttribute("not","not");
            msg.setMsgTime(mesTime);
            conversation.insertMessage(msg);
            if(ChatActivity.activityInstance!=null){
                ChatActivity.activityInstance.refreshChat();
            }
        }

    }

    /**
     * 获取用户详细信息
     * */
    private void getUser(){
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                EaseUser user=new EaseUser(username);
                // The "client1" account gets a fixed customer-service nickname and avatar. Any
                // other name goes through EaseUserUtil, which on a cache miss returns a user with
                // only its id and queues a fetch.
                if(username.equals("client1")){
                    user.setNickname(context.getString(R.string.group_customer));
                    user.setAvatar(MyData.mToString(R.mipmap.online_customer));
                }else{
                    user=easeUserUtil.getUser(username);
                }
                return user;
            }
        });
    }




}
