package com.sy.mobile.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wxample.data.MyData;

import java.util.List;

/**
 * Shows pictures by URL in rows of three squares; a lone picture is shown larger unless
 * {@link #setNotSingle()} was called. A tap opens the tapped picture full screen. Hidden when
 * there is none.
 */
public class ImageListLay extends LinearLayout {
	private static final int COLUMNS = 3;
	private boolean single = true;

	public ImageListLay(Context context) {
		this(context, null);
	}

	public ImageListLay(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** A lone picture gets a grid cell like the others. */
	public void setNotSingle() {
		single = false;
	}

	public void inten(final List<String> urls, final Activity activity) {
		removeAllViews();
		setVisibility(urls == null || urls.isEmpty() ? GONE : VISIBLE);
		if (urls == null) return;
		final String all = TextUtils.join(",", urls);
		int cell = dp(single && urls.size() == 1 ? 180 : 90), gap = dp(4);
		LinearLayout row = null;
		for (int i = 0; i < urls.size(); i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				addView(row);
			}
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setBackgroundColor(0xFFE0E0E0);
			LayoutParams lp = new LayoutParams(cell, cell);
			lp.setMargins(0, gap, gap, 0);
			row.addView(iv, lp);
			ImageLoader.getInstance().displayImage(urls.get(i), iv);
			final int index = i;
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyData.showPic(all, index, activity);
				}
			});
		}
	}

	private int dp(float v) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
	}
}
