/*
 * Registers one chat SDK message listener when constructed and relays incoming ordinary and
 * command message lists to a single MessageListener set through setTransfer. Each SDK callback is
 * wrapped in an android Message, with what 2 for ordinary messages and 1 for command messages, and
 * posted to a Handler. The listener therefore runs on the thread whose Looper created this object.
 * Lists that arrive while no listener is set are dropped, and removeMessageListener unregisters
 * from the SDK.
 */
package com.example.neweducation.config;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 此类用于全局判断是否有对应的消息推送  并转发给设置的监听者
 */

public class EMCallbackUtil {
    /**
     * Bound to the Looper of the constructing thread, so this object must be built on a thread
     * that has one, such as the main thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(messageListener != null){
                // what 1 marks command messages. Any other value, which here is only 2, goes to
                // onMessageReceived.
                if (message.what == 1){
                    messageListener.onCmdMessageReceived((List<EMMessage>) message.obj);
                }else {
                    messageListener.onMessageReceived((List<EMMessage>) message.obj);
                }
            }
            return false;
        }
    });
    MessageListener messageListener;
    EMMessageListener msgListener;
    public EMCallbackUtil(){
        EMMessageListener();
    }
    /*环信用信息监听
         **/
    private void EMMessageListener() {
        try {
            // 创建一个消息监听
            msgListener = new EMMessageListener() {
                @Override
                public void onMessageReceived(final List<EMMessage> emMessageList) {
                    Log.i("xiaoxi", "onMessageReceived");
                    Message message = new Message();
                    message.what = 2;
                    message.obj = emMessageList;
                    handler.sendMessage(message);
                }

                @Override
                public void onCmdMessageReceived(List<EMMessage> emMessageList) {
                    Log.i("xiaoxi", "onCmdMessageReceived");
                    Message message = new Message();
                    message.what = 1;
                    message.obj = emMessageList;
                    handler.sendMessage(message);
                }

                // Read, delivery, recall and change events are ignored.
                @Override
                public void onMessageRead(List<EMMessage> emMessageList) {

                }

                @Override
                public void onMessageDelivered(List<EMMessage> emMessageList) {

                }

                @Override
                public void onMessageRecalled(List<EMMessage> emMessageList) {

                }

                @Override
                public void onMessageChanged(EMMessage emMessage, Object o) {

                }
            };
            //注册消息监听
            if (EMClient.getInstance() != null){
                EMClient.getInstance().chatManager().addMessageListener(msgListener);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除消息监听器。
     */
    public void removeMessageListener() {
        // Call this when the owner is finished. Otherwise the registered listener keeps receiving
        // messages and keeps a reference to this object.
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }
    public interface MessageListener{
        public void onMessageReceived(List<EMMessage> emMessageList);
        public void onCmdMessageReceived(List<EMMessage> emMessageList);
    }
    /**
     * Only one listener is kept. A later call replaces it, and passing null stops forwarding.
     */
    public void setTransfer(MessageListener messageListener){
        this.messageListener = messageListener;
    }
}
