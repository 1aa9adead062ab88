package com.sy.mobile.control;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker in a dialog: wheels for year, month and day, and hour and minute when asked. It
 * starts at the date the TextView shows, else now. "确定" writes the pick into the TextView as
 * yyyy-MM-dd (yyyy-MM-dd HH:mm with the time) and hands the same text to the listener; a day past
 * the month's end is its last day. It is made as a field of its activity, so nothing here touches
 * the activity before showTime.
 */
public class Wheel {
	/** Hears the text of a confirmed pick. */
	public interface OnCheckOcl {
		void Check(String content);
	}

	private final Activity activity;
	private OnCheckOcl listener;
	private boolean maxCurrent;

	public Wheel(Activity activity) {
		this.activity = activity;
	}

	public void setOnCheckTheReturnValue(OnCheckOcl listener) {
		this.listener = listener;
	}

	/** No time later than now can be picked (a later pick becomes now). */
	public void setMaxCurrentTime() {
		maxCurrent = true;
	}

	public void showTime(final TextView view, boolean withTime) {
		final SimpleDateFormat format = new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA);
		final Calendar now = Calendar.getInstance(), at = Calendar.getInstance();
		try {
			at.setTime(format.parse(view.getText().toString()));
		} catch (ParseException ignored) {
			// not a date yet: start at now
		}
		if (maxCurrent && at.after(now)) at.setTime(now.getTime());
		int year = now.get(Calendar.YEAR);
		final NumberPicker y = wheel(Math.min(year - 10, at.get(Calendar.YEAR)), maxCurrent ? year : Math.max(year + 10, at.get(Calendar.YEAR)), at.get(Calendar.YEAR));
		final NumberPicker mo = wheel(1, 12, at.get(Calendar.MONTH) + 1);
		final NumberPicker d = wheel(1, 31, at.get(Calendar.DAY_OF_MONTH));
		final NumberPicker h = wheel(0, 23, at.get(Calendar.HOUR_OF_DAY)), mi = wheel(0, 59, at.get(Calendar.MINUTE));
		LinearLayout wheels = new LinearLayout(activity);
		wheels.setGravity(Gravity.CENTER);
		NumberPicker[] shown = withTime ? new NumberPicker[]{y, mo, d, h, mi} : new NumberPicker[]{y, mo, d};
		String[] units = {"年", "月", "日", "时", "分"};
		for (int i = 0; i < shown.length; i++) {
			wheels.addView(shown[i]);
			wheels.addView(label(units[i], 14, Color.DKGRAY));
		}
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		box.addView(wheels);
		LinearLayout buttons = new LinearLayout(activity);
		TextView cancel = label("取消", 16, Color.GRAY), ok = label("确定", 16, Color.parseColor("#1E88E5"));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, MyDialog.dp(activity, 48), 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, MyDialog.dp(activity, 48), 1));
		box.addView(buttons);
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(box);
		Window w = dialog.getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			w.setGravity(Gravity.BOTTOM);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar pick = Calendar.getInstance();
				pick.clear();
				pick.set(y.getValue(), mo.getValue() - 1, Math.min(d.getValue(), days(y.getValue(), mo.getValue())), h.getValue(), mi.getValue());
				if (maxCurrent && pick.after(now)) pick.setTime(now.getTime());
				String text = format.format(pick.getTime());
				view.setText(text);
				dialog.dismiss();
				if (listener != null) listener.Check(text);
			}
		});
		dialog.show();
	}

	private NumberPicker wheel(int min, int max, int value) {
		NumberPicker p = new NumberPicker(activity);
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setValue(value);
		return p;
	}

	private TextView label(String text, int sp, int color) {
		TextView t = new TextView(activity);
		t.setText(text);
		t.setTextSize(sp);
		t.setTextColor(color);
		t.setGravity(Gravity.CENTER);
		return t;
	}

	private static int days(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
