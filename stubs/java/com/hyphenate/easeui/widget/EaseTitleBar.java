// Stand-in for the chat UI library's title bar (outside chat service); not the vendor's code.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.neweducation.R;

/**
 * The chat screens' title bar: a left area (id ease_left_layout) with an image, the centred title
 * (id ease_title) and a right area (id ease_right_layout) with an image and a text (id
 * ease_right_text), each image shown at its own size once it is set.
 */
public class EaseTitleBar extends RelativeLayout {
    private final ImageView leftImage = new ImageView(getContext());
    private final ImageView rightImage = new ImageView(getContext());
    private final TextView title = new TextView(getContext());
    private final TextView rightText = new TextView(getContext());
    private final LinearLayout left = new LinearLayout(getContext());
    private final LinearLayout right = new LinearLayout(getContext());

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    /**
     * This stub hands attrs only to RelativeLayout, so a title, images or background set in layout
     * XML show nothing. The library's title bar reads those from its own styled attributes.
     */
    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int h = dp(48);
        left.setId(R.id.ease_left_layout);
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(dp(12), 0, dp(12), 0);
        left.addView(leftImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(left, lp);
        title.setId(R.id.ease_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(title, lp);
        right.setId(R.id.ease_right_layout);
        right.setGravity(Gravity.CENTER_VERTICAL);
        right.setPadding(dp(12), 0, dp(12), 0);
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ip.rightMargin = dp(4);
        right.addView(rightImage, ip);
        rightText.setId(R.id.ease_right_text);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        right.addView(rightText);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(right, lp);
        leftImage.setVisibility(GONE);
        rightImage.setVisibility(GONE);
        setMinimumHeight(h);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
        leftImage.setVisibility(VISIBLE);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setLeftLayoutClickListener(OnClickListener l) {
        left.setOnClickListener(l);
    }

    public void setRightLayoutClickListener(OnClickListener l) {
        right.setOnClickListener(l);
    }

    private int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
    }
}
