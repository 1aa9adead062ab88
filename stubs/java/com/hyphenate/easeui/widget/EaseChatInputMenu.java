// Stand-in for the chat UI library's chat input (outside chat service); not the vendor's code.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.neweducation.R;
import com.hyphenate.easeui.domain.EaseEmojicon;

import java.util.List;

/**
 * The chat input: a text box (id ease_input) and a send button (id ease_send) that hands the
 * typed text, when there is any, to the listener and clears the box. It has no voice mode,
 * expression panel or extend menu.
 */
public class EaseChatInputMenu extends LinearLayout {
    private EditText editText;
    private ChatInputMenuListener listener;

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onBigExpressionClicked(EaseEmojicon emojicon);
    }

    public EaseChatInputMenu(Context context) {
        this(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the input; expressions are not offered, so the list given is not used. */
    public void init(List<EaseEmojicon> emojicons) {
        removeAllViews();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(getContext());
        editText.setId(R.id.ease_input);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setId(R.id.ease_send);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                if (content.length() > 0 && listener != null) {
                    listener.onSendMessage(content);
                    editText.setText("");
                }
            }
        });
        addView(send);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    /** There is no voice mode to hide. */
    public void hideButtonSetModeVoice() {
    }

    /** There is no extend menu to hide. */
    public void hideExtendMenuContainer() {
    }
}
