package com.cll.Listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A ListView that refreshes when pulled down past its header and loads more through its footer
 * ("加载更多": a tap, or scrolling to the end). The owner hears onRefresh / onLoadMore and calls
 * {@link #onLoad()} when it has asked for the data. The key given with the listener names the list;
 * its last refresh time shows in the header. The header counts in getHeaderViewsCount().
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {
	private static final Map<String, Long> refreshed = new HashMap<>();
	private DragListViewListener listener;
	private String key = "";
	private boolean pullRefresh = true, pullLoad, refreshing, loading;
	private LinearLayout header;
	private TextView headerText, footerText;
	private float lastY = -1;

	public DragListView(Context context) {
		this(context, null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		header.addView(headerText);
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setHeader(0);
		addHeaderView(header, null, false);
		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setVisibility(GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	/** key names the list (an int key as its digits). */
	public void setDragListViewListener(DragListViewListener listener, String key) {
		this.listener = listener;
		this.key = String.valueOf(key);
	}

	public void setDragListViewListener(DragListViewListener listener, int key) {
		setDragListViewListener(listener, String.valueOf(key));
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable) setHeader(0);
	}

	/** Shows the footer that loads more (off at first). */
	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerText.setText("加载更多");
		footerText.setVisibility(enable ? VISIBLE : GONE);
	}

	/** Ends the refresh or load in progress and notes the time. */
	public void onLoad() {
		refreshing = false;
		loading = false;
		refreshed.put(key, System.currentTimeMillis());
		setHeader(0);
		footerText.setText("加载更多");
	}

	private void loadMore() {
		if (!pullLoad || loading || refreshing || listener == null) return;
		loading = true;
		footerText.setText("正在加载...");
		listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int shown = header.getLayoutParams().height;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
					setHeader(Math.max(0, shown + (int) (dy / 2)));
					Long at = refreshed.get(key);
					headerText.setText((header.getLayoutParams().height >= dp(60) ? "松开刷新" : "下拉刷新")
							+ (at == null ? "" : "  上次更新 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(at))));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				if (shown >= dp(60) && pullRefresh && !refreshing && listener != null) {
					refreshing = true;
					setHeader(dp(60));
					headerText.setText("正在刷新...");
					listener.onRefresh();
				} else if (!refreshing && shown > 0) {
					setHeader(0);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		if (state == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) loadMore();
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}

	private void setHeader(int height) {
		header.getLayoutParams().height = height;
		// a list measures a header of height 0 as wrap content: at rest it holds no text line
		headerText.setVisibility(height > 0 ? VISIBLE : GONE);
		header.requestLayout();
	}

	private int dp(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
	}
}
