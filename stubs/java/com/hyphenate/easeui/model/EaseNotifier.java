// Stand-in for the chat UI library's new-message notifier (outside chat service); not the vendor's code.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/** Shows a new chat message in the status bar, one notification replacing the last. */
public class EaseNotifier {
    private static final int ID = 0x5e;
    private static final String CHANNEL = "chat";
    private final Context context;
    private final NotificationManager manager;

    public EaseNotifier(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "chat", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Posts the message: its sender as the title, its text (or its kind) as the content. */
    public void onNewMsg(EMMessage message) {
        String text = message.getBody() instanceof EMTextMessageBody
                ? ((EMTextMessageBody) message.getBody()).getMessage() : "[" + message.getType() + "]";
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        b.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(message.getFrom()).setContentText(text).setAutoCancel(true);
        manager.notify(ID, b.build());
    }

    /** Takes the notification away, e.g. when a chat screen comes up. */
    public void reset() {
        manager.cancel(ID);
    }
}
