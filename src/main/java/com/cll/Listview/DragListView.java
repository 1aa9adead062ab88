package com.cll.Listview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import java.util.Locale;

/**
 * A ListView that reloads when pulled down from its top and loads more from a footer row.
 * Pulling the first row down 60dp or more and letting go calls onRefresh (when pull refresh is
 * on, the default); the footer, shown once setPullLoadEnable(true), calls
 * onLoadMore when tapped or when the list is scrolled to its end. The screen calls onLoad() once
 * it has asked for the data: header and footer go back to rest, and a refresh's time is kept in
 * the app's preferences under the list's tag and shown in the header the next time.
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {
	private static final String PREFS = "DragListView";
	private static final float DRAG_RATE = 1.8f;

	/** The pulled part of the header row; its height is how far the list is pulled. */
	private final LinearLayout header;
	private final TextView headerText;
	private final TextView headerTime;
	private final TextView footer;
	private final int trigger;
	private DragListViewListener listener;
	private String tag = "";
	private boolean refreshEnable = true;
	private boolean loadEnable;
	private boolean refreshing;
	private boolean loading;
	private float lastY = -1;

	public DragListView(Context context) {
		this(context, null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		trigger = dp(60);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerText = text(context, 14);
		headerTime = text(context, 12);
		header.addView(headerText);
		header.addView(headerTime);
		// a list row is never less than its content: the row wraps the pulled part, which can be 0 high
		LinearLayout head = new LinearLayout(context);
		head.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(head, null, false);
		LinearLayout foot = new LinearLayout(context);
		footer = text(context, 14);
		footer.setPadding(0, dp(14), 0, dp(14));
		footer.setVisibility(GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		foot.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(foot, null, false);
		setOnScrollListener(this);
		onLoad();
	}

	/** Sets the listener; tag names the list's last refresh time among the app's lists. */
	public void setDragListViewListener(DragListViewListener listener, String tag) {
		this.listener = listener;
		this.tag = tag == null ? "" : tag;
		showTime();
	}

	public void setDragListViewListener(DragListViewListener listener, int tag) {
		setDragListViewListener(listener, String.valueOf(tag));
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		if (!enable) setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	/** Puts header and footer back to rest; after a refresh, keeps its time. */
	public void onLoad() {
		if (refreshing) {
			prefs().edit().putLong(tag, System.currentTimeMillis()).apply();
			showTime();
		}
		refreshing = false;
		loading = false;
		setHeaderHeight(0);
		headerText.setText("下拉刷新");
		footer.setText("加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshEnable && !refreshing) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int shown = header.getLayoutParams().height;
				if (getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
					setHeaderHeight(Math.max(0, shown + (int) (dy / DRAG_RATE)));
					headerText.setText(header.getLayoutParams().height >= trigger ? "松开刷新数据" : "下拉刷新");
					setSelection(0);
					return true;
				}
				break;
			default:
				lastY = -1;
				if (header.getLayoutParams().height >= trigger) {
					refreshing = true;
					setHeaderHeight(trigger);
					headerText.setText("正在刷新...");
					if (listener != null) listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) startLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		if (!loadEnable || loading || refreshing) return;
		loading = true;
		footer.setText("正在加载...");
		if (listener != null) listener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	private void showTime() {
		long at = prefs().getLong(tag, 0);
		headerTime.setText(at == 0 ? "" : "最近更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(at)));
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private TextView text(Context context, int sp) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(Color.parseColor("#999999"));
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		return t;
	}

	private int dp(float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
	}
}
