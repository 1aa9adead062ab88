package com.sy.mobile.analytical;

import android.content.Context;

/**
 * Screen measures: dp to pixels at the screen's density.
 */
public class ScreenTools {
	private static ScreenTools tools;
	private final float density;

	private ScreenTools(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	/** The one instance, made from the first context given (the density is the same for all). */
	public static ScreenTools instance(Context context) {
		if (tools == null) tools = new ScreenTools(context.getApplicationContext());
		return tools;
	}

	public int dip2px(float dp) {
		return (int) (dp * density + 0.5f);
	}
}
