package com.sy.mobile.analytical;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Counts a TextView up from 0 to a sum, by the speed every frame (about 20 ms). A new count on the
 * same TextView stops the one running there.
 */
public class MyAnimation {
	private static final Map<TextView, MyAnimation> running = new WeakHashMap<>();
	private final TextView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int speed = 1;

	public MyAnimation(TextView view) {
		this.view = view;
	}

	/** The amount added each frame; below 1 counts by 1. */
	public void setSpeed(int speed) {
		this.speed = Math.max(1, speed);
	}

	public void animationSum(final int sum) {
		running.put(view, this);
		handler.post(new Runnable() {
			int shown;

			@Override
			public void run() {
				if (running.get(view) != MyAnimation.this) return;
				shown = Math.min(sum, shown + speed);
				view.setText(String.valueOf(shown));
				if (shown < sum) handler.postDelayed(this, 20);
				else running.remove(view);
			}
		});
	}
}
