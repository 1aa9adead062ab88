package com.sy.mobile.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in their measured sizes, starting a new line when the next
 * one does not fit in the width; a line is as tall as its tallest child. Children's margins are
 * not read.
 */
public class AutoLinefeedLayout extends ViewGroup {
	/** The widest line (with padding) found by the last place(). */
	private int widest;

	public AutoLinefeedLayout(Context context) {
		super(context);
	}

	public AutoLinefeedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLinefeedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		boolean unbound = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int height = place(unbound ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec), false);
		setMeasuredDimension(resolveSize(widest, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l, true);
	}

	/**
	 * Walks the children in lines within width; lays them out when layout is true. Answers the
	 * height of all lines.
	 */
	private int place(int width, boolean layout) {
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, right = width - getPaddingRight();
		widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			if (layout) child.layout(x, y, x + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
			widest = Math.max(widest, x + getPaddingRight());
		}
		return y + lineHeight - getPaddingTop();
	}
}
