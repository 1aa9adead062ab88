/*
 * Builds the whole bar in code. The constructor adds the left area, title, right area and bottom
 * divider as children of this RelativeLayout, and the setters only change those views afterwards.
 * The side areas are pinned to their edges at 48dp tall and centred vertically. The title is
 * centred over the whole bar and is single-line with an end ellipsis. Listeners are set on the
 * side areas themselves, so a tap anywhere in their padding counts.
 */
package com.sy.mobile.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.neweducation.R;

/**
 * A screen's title bar: a back area (id left_layout) with an arrow, a centred title (id
 * sy_title), a right area (id right_layout) holding an optional image, shown at its own size, and
 * text (id sy_right_text), and a divider along the bottom. White unless the layout gives a
 * background.
 */
public class TitleBar extends RelativeLayout {
	private final LinearLayout left;
	private final LinearLayout right;
	private final TextView title;
	private final TextView rightText;
	private final ImageView rightImage;
	private final View bottom;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super has already applied any background given in the layout, so white is only the
		// fallback.
		if (getBackground() == null) setBackgroundColor(Color.WHITE);
		// The minimum height matches the side areas' fixed 48dp.
		int h = dp(48);
		setMinimumHeight(h);

		left = new LinearLayout(context);
		left.setId(R.id.left_layout);
		left.setGravity(Gravity.CENTER_VERTICAL);
		left.setPadding(dp(14), 0, dp(14), 0);
		ImageView back = new ImageView(context);
		// The back arrow is drawn by Arrow rather than an image resource, with a 2dp stroke.
		back.setImageDrawable(new Arrow(Color.parseColor("#333333"), dp(2)));
		// This fixed 12x20dp box gives Arrow its bounds.
		left.addView(back, new LinearLayout.LayoutParams(dp(12), dp(20)));
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(left, lp);

		title = new TextView(context);
		title.setId(R.id.sy_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.parseColor("#333333"));
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		// The cap is in pixels. On a 1080px-wide screen the title may be at most 648px wide before
		// it ends in an ellipsis.
		title.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 3 / 5);
		lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(title, lp);

		right = new LinearLayout(context);
		right.setId(R.id.right_layout);
		right.setGravity(Gravity.CENTER_VERTICAL);
		right.setPadding(dp(14), 0, dp(14), 0);
		rightImage = new ImageView(context);
		// The image stays hidden until setRightImageResource gets a non-zero id, so the right area
		// starts as text only.
		rightImage.setVisibility(GONE);
		LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Puts 4dp between the image and the right text.
		ip.rightMargin = dp(4);
		right.addView(rightImage, ip);
		rightText = new TextView(context);
		rightText.setId(R.id.sy_right_text);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		rightText.setTextColor(Color.parseColor("#333333"));
		right.addView(rightText);
		lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(right, lp);

		bottom = new View(context);
		bottom.setBackgroundColor(Color.parseColor("#E0E0E0"));
		// The line height is 1 raw pixel, not 1dp, and the line spans the full width along the
		// bottom edge.
		lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		addView(bottom, lp);
	}

	public void setLeftLayoutClickListener(OnClickListener l) {
		left.setOnClickListener(l);
	}

	public void setLeftLayoutVisibility(int visibility) {
		left.setVisibility(visibility);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitleColor(int color) {
		title.setTextColor(color);
	}

	public void setRightLayoutClickListener(OnClickListener l) {
		right.setOnClickListener(l);
	}

	public void setRightLayoutVisibility(int visibility) {
		right.setVisibility(visibility);
	}

	/** The right area, e.g. as the anchor of a drop-down list. */
	public View getRightLayout() {
		return right;
	}

	public void setRightText(String text) {
		rightText.setText(text);
	}

	public String getRightTextString() {
		return rightText.getText().toString();
	}

	public void setRightTextColor(int color) {
		rightText.setTextColor(color);
	}

	/** Shows the image beside the right text; 0 hides it. */
	public void setRightImageResource(int resId) {
		// Clearing the drawable as well as hiding the view drops the old picture.
		if (resId == 0) {
			rightImage.setImageDrawable(null);
			rightImage.setVisibility(GONE);
		} else {
			rightImage.setImageResource(resId);
			rightImage.setVisibility(VISIBLE);
		}
	}

	public void setBottomViewVisibility(int visibility) {
		bottom.setVisibility(visibility);
	}

	private int dp(float v) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
	}

	/** A "&lt;" chevron filling its bounds. */
	private static class Arrow extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Arrow(int color, float stroke) {
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float s = paint.getStrokeWidth();
			Path p = new Path();
			// The path runs from the top-right to the left middle to the bottom-right, each point
			// inset by the stroke width so the round caps stay inside the bounds. For 24x40px
			// bounds and a 4px stroke, the points are (20,4), (4,20) and (20,36).
			p.moveTo(b.right - s, b.top + s);
			p.lineTo(b.left + s, b.exactCenterY());
			p.lineTo(b.right - s, b.bottom - s);
			canvas.drawPath(p, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Only the stroke is painted; the rest of the bounds stays see-through.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
