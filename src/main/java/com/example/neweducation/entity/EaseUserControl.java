package com.example.neweducation.entity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * A user lookup queued by EaseUserUtil: the user id and the views (may be null) to fill once the
 * server has answered.
 */
public class EaseUserControl {
	private final String id;
	private final TextView name;
	private final ImageView head;

	public EaseUserControl(String id, TextView name, ImageView head) {
		this.id = id;
		this.name = name;
		this.head = head;
	}

	public String getId() {
		return id;
	}

	public TextView getName() {
		return name;
	}

	public ImageView getHead() {
		return head;
	}
}
