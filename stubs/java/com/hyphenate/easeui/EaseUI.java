// Stand-in for the chat UI library's entry point (outside chat service); not the vendor's code.
package com.hyphenate.easeui;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Settings shared by the chat UI classes, the chat screens in the foreground and the notifier. */
public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();
    private EaseAvatarOptions avatarOptions;
    private EaseUserProfileProvider userProvider;
    private final List<Activity> foreground = new CopyOnWriteArrayList<Activity>();
    private EaseNotifier notifier;

    /** Gives a chat user's nickname and avatar to the chat views. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    /** Called by the Application: the notifier posts with its context. */
    public void init(Context appContext) {
        notifier = new EaseNotifier(appContext.getApplicationContext());
        foreground.clear();
    }

    public void setAvatarOptions(EaseAvatarOptions avatarOptions) {
        this.avatarOptions = avatarOptions;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        this.userProvider = provider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    /** Whether a chat screen (EaseBaseActivity) is in the foreground. */
    public boolean hasForegroundActivies() {
        return !foreground.isEmpty();
    }

    public void pushActivity(Activity activity) {
        if (!foreground.contains(activity)) {
            foreground.add(activity);
        }
    }

    public void popActivity(Activity activity) {
        foreground.remove(activity);
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }
}
