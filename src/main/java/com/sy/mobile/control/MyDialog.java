package com.sy.mobile.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.neweducation.R;

import java.util.List;
import java.util.Map;

/**
 * Dialogs, toasts and drop-down lists built in code. The static choice dialogs are one at a time:
 * the latest one is what {@link #closeDialog()} and {@link #isRtu()} act on. A loading dialog is
 * separate and is closed by whoever it was handed to. An instance keeps one drop-down list.
 */
public class MyDialog {
	/** A picked row of a drop-down list and the number given when it was opened. */
	public interface AdapterInterface {
		void Click(Map<String, String> map, int no);
	}

	private static Dialog dialog;
	private static Toast toast;

	private String name = "name";
	private AdapterInterface popupListener;
	private PopupWindow popup;

	/** Shows msg as a short toast, replacing the previous one. */
	public static void showTextToast(String msg, Context context) {
		if (context == null) return;
		if (toast != null) toast.cancel();
		toast = Toast.makeText(context.getApplicationContext(), msg == null ? "" : msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/** Shows and returns a "loading" dialog; the back key cancels it, a touch outside does not. */
	public static Dialog createLoadingDialog(Context activity) {
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int p = dp(activity, 20);
		box.setPadding(p, p, p, p);
		box.setBackground(round(Color.parseColor("#CC000000"), dp(activity, 8)));
		box.addView(new ProgressBar(activity));
		TextView text = text(activity, "加载中...", 14, Color.WHITE);
		text.setPadding(0, dp(activity, 10), 0, 0);
		box.addView(text);
		Dialog d = bare(activity, box);
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(false);
		d.show();
		return d;
	}

	/** Closes the current choice dialog, if any. */
	public static void closeDialog() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) dialog.dismiss();
			} catch (RuntimeException ignored) {
				// its window is already gone
			}
			dialog = null;
		}
	}

	/**
	 * Shows msg with two buttons, left (default "取消") and right (default "确定"). A null listener
	 * just closes the dialog; a listener given closes it itself through {@link #closeDialog()}.
	 */
	public static void createChoiceDialog(Context context, String msg, String left, String right,
			View.OnClickListener leftClick, View.OnClickListener rightClick) {
		closeDialog();
		LinearLayout box = frame(context, msg);
		LinearLayout row = new LinearLayout(context);
		row.addView(button(context, R.id.sy_dialog_left, left == null ? "取消" : left, Color.parseColor("#666666"), leftClick),
				new LinearLayout.LayoutParams(0, dp(context, 48), 1));
		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#E0E0E0"));
		row.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		row.addView(button(context, R.id.sy_dialog_right, right == null ? "确定" : right, Color.parseColor("#1E88E5"), rightClick),
				new LinearLayout.LayoutParams(0, dp(context, 48), 1));
		box.addView(row);
		show(context, box);
	}

	/** Shows msg with a single button. */
	public static void createChoiceOneDialog(Context context, String msg, String button, View.OnClickListener click) {
		closeDialog();
		LinearLayout box = frame(context, msg);
		box.addView(button(context, R.id.sy_dialog_right, button == null ? "确定" : button, Color.parseColor("#1E88E5"), click),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));
		show(context, box);
	}

	/** Makes the current choice dialog stay until a button is pressed (no back key, no outside touch). */
	public static void isRtu() {
		if (dialog != null) dialog.setCancelable(false);
	}

	/** The map key whose value a drop-down row shows ("name" unless set). */
	public void setName(String name) {
		this.name = name;
	}

	public void setOnPopupItemClickListener(AdapterInterface listener) {
		this.popupListener = listener;
	}

	/**
	 * Drops down a list under anchor, one row per map showing its value under the key set by
	 * {@link #setName(String)}. A picked row closes the list and goes to the listener with no.
	 * An empty list shows nothing.
	 */
	public void createPopupWindow(Activity activity, List<Map<String, String>> list, View anchor, final int no) {
		createPopupWindow(activity, list, anchor, no, 0, POPWIN_DOMN);
	}

	/** Where {@link #createPopupWindow(Activity, List, View, int, int, int)} opens: below or above the anchor. */
	public static final int POPWIN_DOMN = 0;
	public static final int POPWIN_TOP = 1;

	/**
	 * The list of {@link #createPopupWindow(Activity, List, View, int)}, width dp wide (0: the
	 * anchor's width), opening below (POPWIN_DOMN) or above (POPWIN_TOP) the anchor.
	 */
	public void createPopupWindow(Activity activity, List<Map<String, String>> list, View anchor, final int no, int width,
			int direction) {
		if (popup != null && popup.isShowing()) popup.dismiss();
		if (list == null || list.isEmpty()) return;
		LinearLayout rows = rows(activity, list, no, new Runnable() {
			@Override
			public void run() {
				popup.dismiss();
			}
		});
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(rows);
		popup = new PopupWindow(scroll, width > 0 ? dp(activity, width) : anchor.getWidth() > 0 ? anchor.getWidth()
				: ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		if (direction == POPWIN_TOP) {
			scroll.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			popup.showAsDropDown(anchor, 0, -anchor.getHeight() - scroll.getMeasuredHeight());
		} else {
			popup.showAsDropDown(anchor);
		}
	}

	private boolean centerShow;

	/** Whether {@link #showListDialog} shows its dialog in the middle of the screen (else at the bottom). */
	public void setIsCenshow(boolean center) {
		this.centerShow = center;
	}

	/**
	 * Shows the list as a dialog, one row per map with its value under the key set by
	 * {@link #setName(String)}; a picked row closes it and goes to the listener with no.
	 */
	public void showListDialog(Context context, List<Map<String, String>> list, final int no) {
		final Dialog[] d = new Dialog[1];
		LinearLayout rows = rows(context, list, no, new Runnable() {
			@Override
			public void run() {
				d[0].dismiss();
			}
		});
		rows.setBackground(round(Color.WHITE, dp(context, 8)));
		d[0] = bare(context, rows);
		d[0].show();
		Window w = d[0].getWindow();
		if (w != null) {
			w.setGravity(centerShow ? Gravity.CENTER : Gravity.BOTTOM);
			w.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * One row per map showing its value under the key set by {@link #setName(String)}, lines
	 * between; a picked row runs close, then goes to the listener with no.
	 */
	private LinearLayout rows(Context context, List<Map<String, String>> list, final int no, final Runnable close) {
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		int p = dp(context, 12);
		for (int i = 0; i < list.size(); i++) {
			final Map<String, String> map = list.get(i);
			TextView row = text(context, map.get(name), 15, Color.parseColor("#333333"));
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(p, p, p, p);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close.run();
					if (popupListener != null) popupListener.Click(map, no);
				}
			});
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#E0E0E0"));
				rows.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			rows.addView(row);
		}
		return rows;
	}

	private static LinearLayout frame(Context context, String msg) {
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackground(round(Color.WHITE, dp(context, 8)));
		TextView text = text(context, msg, 16, Color.parseColor("#333333"));
		text.setId(R.id.sy_dialog_msg);
		text.setGravity(Gravity.CENTER);
		int p = dp(context, 24);
		text.setPadding(p, p, p, p);
		box.addView(text);
		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#E0E0E0"));
		box.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return box;
	}

	private static TextView button(Context context, int id, String label, int color, final View.OnClickListener click) {
		TextView b = text(context, label, 16, color);
		b.setId(id);
		b.setGravity(Gravity.CENTER);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (click != null) click.onClick(v);
				else closeDialog();
			}
		});
		return b;
	}

	private static void show(Context context, View content) {
		dialog = bare(context, content);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window w = dialog.getWindow();
		if (w != null) w.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static Dialog bare(Context context, View content) {
		Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(content);
		if (d.getWindow() != null) d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return d;
	}

	private static TextView text(Context context, String s, int sp, int color) {
		TextView t = new TextView(context);
		t.setText(s == null ? "" : s);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		t.setTextColor(color);
		return t;
	}

	private static GradientDrawable round(int color, int radius) {
		GradientDrawable g = new GradientDrawable();
		g.setColor(color);
		g.setCornerRadius(radius);
		return g;
	}

	/** Shows content in this instance's drop-down under anchor; a touch outside closes it. */
	public void createViewPopupWindow(Activity activity, View anchor, View content) {
		if (popup != null && popup.isShowing()) popup.dismiss();
		popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.showAsDropDown(anchor);
	}

	/**
	 * Shows view full screen as the current dialog (the back key closes it); its own buttons close
	 * it through {@link #closeDialog()}.
	 */
	public static void showCustom(Activity activity, View view) {
		closeDialog();
		dialog = bare(activity, view);
		dialog.show();
		Window w = dialog.getWindow();
		if (w != null) w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** Shows content in a popup to the left of anchor, level with it; a touch outside closes it. */
	public void createPopupWindow(Activity activity, View anchor, View content) {
		dismissPop();
		popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popup.showAsDropDown(anchor, -content.getMeasuredWidth(), -(anchor.getHeight() + content.getMeasuredHeight()) / 2);
	}

	/** Closes this instance's popup or drop-down list, if open. */
	public void dismissPop() {
		if (popup != null && popup.isShowing()) popup.dismiss();
	}

	static int dp(Context context, float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
}
