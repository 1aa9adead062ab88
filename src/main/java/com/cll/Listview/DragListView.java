package com.cll.Listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A ListView that refreshes when pulled down from its top: a header grows with the pull and, let
 * go far enough, asks the listener for a refresh until {@link #onLoad()} ends it. The header shows
 * when the list of the same tag was last refreshed.
 */
public class DragListView extends ListView {
	private static final Map<String, Long> LAST = new HashMap<String, Long>();
	private final TextView header;
	private DragListViewListener listener;
	private String tag = "";
	private boolean refreshEnabled = true;
	private boolean refreshing;
	private float downY = -1;

	public DragListView(Context context) {
		this(context, null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
	}

	/** listener gets the requests; tag names the list whose last refresh time is shown. */
	public void setDragListViewListener(DragListViewListener listener, int tag) {
		this.listener = listener;
		this.tag = String.valueOf(tag);
	}

	/** Whether pulling down refreshes (on by default). */
	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		if (!enable) {
			setHeader(0, "");
		}
	}

	/** Ends a refresh or load: the header closes and the time is noted. */
	public void onLoad() {
		if (refreshing) {
			LAST.put(tag, System.currentTimeMillis());
		}
		refreshing = false;
		setHeader(0, "");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshEnabled && !refreshing) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					int pull = downY < 0 || getFirstVisiblePosition() > 0 ? 0 : (int) ((ev.getY() - downY) / 2);
					if (pull > 0) {
						setHeader(pull, pull > threshold() ? "松开刷新" : "下拉刷新" + last());
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					downY = -1;
					if (header.getLayoutParams().height > threshold() && listener != null) {
						refreshing = true;
						setHeader(threshold(), "正在刷新...");
						listener.onRefresh();
					} else {
						setHeader(0, "");
					}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private int threshold() {
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	private String last() {
		Long t = LAST.get(tag);
		return t == null ? "" : "\n上次更新 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(t));
	}

	private void setHeader(int height, String text) {
		header.getLayoutParams().height = height;
		header.setText(text);
		header.requestLayout();
	}
}
