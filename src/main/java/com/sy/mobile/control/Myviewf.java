package com.sy.mobile.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the main screen's tabs: a plain ViewPager, swiping allowed.
 */
public class Myviewf extends ViewPager {
	public Myviewf(Context context) {
		super(context);
	}

	public Myviewf(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
