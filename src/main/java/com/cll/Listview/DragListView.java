package com.cll.Listview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView that refreshes when pulled down at its top (a header grows with the pull and shows
 * when the list named by the listener's tag was last refreshed) and loads more when pulled up at
 * its end or when its footer is tapped (only with {@link #setPullLoadEnable(boolean)} true).
 * Pull to refresh is on, load more off, until set.
 */
public class DragListView extends ListView {
	private static final String PREFS = "DragListView";
	private final TextView header;
	private final TextView footer;
	private final int trigger;
	private DragListViewListener listener;
	private String tag = "";
	private boolean refreshEnable = true;
	private boolean loadEnable;
	private boolean refreshing;
	private boolean loading;
	private float lastY = -1;
	private float downY;

	public DragListView(Context context) {
		this(context, null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		trigger = dp(60);
		header = label(context);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		LinearLayout foot = new LinearLayout(context);
		footer = label(context);
		footer.setVisibility(GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
		foot.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		addFooterView(foot, null, false);
	}

	/** The listener, and the name under which this list's last refresh time is kept. */
	public void setDragListViewListener(DragListViewListener listener, String tag) {
		this.listener = listener;
		this.tag = tag == null ? "" : tag;
	}

	public void setDragListViewListener(DragListViewListener listener, int tag) {
		setDragListViewListener(listener, String.valueOf(tag));
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		if (!enable) setPull(0);
	}

	/** Shows or hides the "load more" footer and turns pulling up on or off. */
	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
		footer.setText("点击加载更多");
	}

	/** Ends a refresh or a load: the header closes, the footer reads "load more" again. */
	public void onLoad() {
		if (refreshing) {
			prefs().edit().putLong(tag, System.currentTimeMillis()).apply();
		}
		refreshing = false;
		loading = false;
		setPull(0);
		footer.setText("点击加载更多");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a row that takes the touch keeps it from onTouchEvent, but not from here
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) lastY = downY = ev.getRawY();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int pulled = header.getLayoutParams().height;
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (pulled > 0 || dy > 0)) {
				setPull(pulled + (int) (dy / 2));
				header.setText(header.getLayoutParams().height >= trigger ? "松开刷新" : "下拉刷新" + lastTime());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (refreshEnable && !refreshing && header.getLayoutParams().height >= trigger) {
				refreshing = true;
				setPull(trigger);
				header.setText("正在刷新...");
				if (listener != null) listener.onRefresh();
			} else if (!refreshing) {
				setPull(0);
			}
			if (downY - ev.getRawY() > trigger && getLastVisiblePosition() >= getCount() - 1) startLoad();
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoad() {
		if (!loadEnable || loading || refreshing) return;
		loading = true;
		footer.setText("正在加载...");
		if (listener != null) listener.onLoadMore();
	}

	private void setPull(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = Math.max(0, Math.min(height, trigger * 2));
		header.setLayoutParams(lp);
	}

	private String lastTime() {
		long t = prefs().getLong(tag, 0);
		return t == 0 ? "" : "\n上次更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(t));
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private TextView label(Context context) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		t.setTextColor(Color.parseColor("#999999"));
		return t;
	}

	private int dp(float v) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
	}
}
