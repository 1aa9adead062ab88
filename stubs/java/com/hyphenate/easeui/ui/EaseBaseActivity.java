// Stand-in for the chat UI library's base screen (outside chat service); not the vendor's code.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

import com.hyphenate.easeui.EaseUI;

/** A chat screen: while it is in the foreground, new messages need no notification. */
public class EaseBaseActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        EaseUI.getInstance().pushActivity(this);
        if (EaseUI.getInstance().getNotifier() != null) {
            EaseUI.getInstance().getNotifier().reset();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EaseUI.getInstance().popActivity(this);
    }
}
