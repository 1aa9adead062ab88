package com.sy.mobile.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs at the bottom of a screen, one per title: icon above text, with a red number
 * badge in the corner. The selected tab shows its selected icon and the selected text colour.
 */
public class BottomBar extends LinearLayout {
	public interface ViewOnclick {
		void viewOnclick(int page);
	}

	private int selColor = Color.parseColor("#1E88E5");
	private int color = Color.parseColor("#999999");
	private int[] selIcons, icons;
	private ImageView[] iocs = new ImageView[0];
	private TextView[] texts = new TextView[0];
	private TextView[] badges = new TextView[0];
	private ViewOnclick viewOnclick;

	public BottomBar(Context context) {
		this(context, null);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** Text colours of the selected and the other tabs. */
	public void setTextColor(int selected, int normal) {
		selColor = selected;
		color = normal;
	}

	/** Builds one tab per title (icons[i] normally, selIcons[i] when selected) and selects the first. */
	public void init(Activity activity, int[] selIcons, int[] icons, String[] titles) {
		removeAllViews();
		this.selIcons = selIcons;
		this.icons = icons;
		int n = titles.length;
		iocs = new ImageView[n];
		texts = new TextView[n];
		badges = new TextView[n];
		for (int i = 0; i < n; i++) {
			final int page = i;
			LinearLayout item = new LinearLayout(activity);
			item.setOrientation(VERTICAL);
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, dp(5), 0, dp(4));
			iocs[i] = new ImageView(activity);
			item.addView(iocs[i], new LayoutParams(dp(24), dp(24)));
			texts[i] = new TextView(activity);
			texts[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			texts[i].setText(titles[i]);
			texts[i].setGravity(Gravity.CENTER);
			item.addView(texts[i]);

			badges[i] = new TextView(activity);
			badges[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			badges[i].setTextColor(Color.WHITE);
			badges[i].setGravity(Gravity.CENTER);
			badges[i].setMinWidth(dp(16));
			badges[i].setPadding(dp(4), 0, dp(4), 0);
			GradientDrawable red = new GradientDrawable();
			red.setColor(Color.RED);
			red.setCornerRadius(dp(8));
			badges[i].setBackground(red);
			badges[i].setVisibility(GONE);

			FrameLayout cell = new FrameLayout(activity);
			cell.addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			FrameLayout.LayoutParams bp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16),
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			bp.leftMargin = dp(18);
			bp.topMargin = dp(2);
			cell.addView(badges[i], bp);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shouButton(page);
					if (viewOnclick != null) viewOnclick.viewOnclick(page);
				}
			});
			addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		shouButton(0);
	}

	/** Called with the tab's index when a tab is tapped. */
	public void setViewOnclick(ViewOnclick viewOnclick) {
		this.viewOnclick = viewOnclick;
	}

	/** Marks tab page as the selected one (no callback). */
	public void shouButton(int page) {
		for (int i = 0; i < iocs.length; i++) {
			boolean sel = i == page;
			int[] set = sel ? selIcons : icons;
			if (set != null && i < set.length) iocs[i].setImageResource(set[i]);
			texts[i].setTextColor(sel ? selColor : color);
			iocs[i].setSelected(sel);
			texts[i].setSelected(sel);
		}
	}

	/** Shows number on tab page's badge ("99+" above 99); 0 or less hides the badge. */
	public void setRedNumber(int page, int number) {
		if (page < 0 || page >= badges.length) return;
		badges[page].setText(number > 99 ? "99+" : String.valueOf(number));
		badges[page].setVisibility(number > 0 ? VISIBLE : GONE);
	}

	private int dp(float v) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
	}
}
