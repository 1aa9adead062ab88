package com.wxample.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sy.mobile.control.MyDialog;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: null-safe conversions of server values (which arrive as
 * strings), exact decimal arithmetic, input checks, dates, phone calls and picture viewing.
 */
public class MyData {

	/** The value as text; null gives "". */
	public static String mToString(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** The value as an int ("12", "12.7" and 12.7 give 12); null or unreadable gives 0. */
	public static int mToInt(Object o) {
		if (o instanceof Number) return ((Number) o).intValue();
		String s = mToString(o).trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/** The value as a double; null or unreadable gives 0. */
	public static double mToDouble(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		try {
			return Double.parseDouble(mToString(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Null-safe string comparison (two nulls are equal). */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** a / b rounded half-up to scale decimals; 0 when b is 0. */
	public static double div(double a, double b, int scale) {
		if (b == 0) return 0;
		return new BigDecimal(Double.toString(a))
				.divide(new BigDecimal(Double.toString(b)), scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** a * b without binary rounding error (0.58 * 100 gives 58). */
	public static double mul(double a, double b) {
		return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
	}

	/**
	 * True when every field holds non-blank text. Otherwise a toast names the first empty field
	 * (by its hint when it has one) and false is returned.
	 */
	public static boolean isNull(Context context, TextView... views) {
		for (TextView v : views) {
			if (v != null && v.getText().toString().trim().length() == 0) {
				CharSequence hint = v.getHint();
				MyDialog.showTextToast(TextUtils.isEmpty(hint) ? "请填写完整信息" : hint.toString(), context);
				return false;
			}
		}
		return true;
	}

	/** True for an 11-digit mainland mobile number; otherwise a toast and false. */
	public static boolean isMobileNum(String phone, Context context) {
		if (phone != null && phone.trim().matches("1[3-9]\\d{9}")) return true;
		MyDialog.showTextToast("请输入正确的手机号码", context);
		return false;
	}

	/** Milliseconds as "yyyy-MM-dd HH:mm:ss"; null gives "". */
	public static String zTimer(Long time) {
		if (time == null) return "";
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * A date-time text ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd") as
	 * milliseconds; 0 when it cannot be read.
	 */
	public static long getTimerLong2(String time) {
		for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			Date d = StrToDate(time, f);
			if (d != null) return d.getTime();
		}
		return 0;
	}

	/** "yyyy-MM-dd" text as a Date; null when it cannot be read. */
	public static Date StrToDate(String str) {
		return StrToDate(str, "yyyy-MM-dd");
	}

	/** Text in the given format as a Date; null when it cannot be read. */
	public static Date StrToDate(String str, String format) {
		if (str == null) return null;
		try {
			return new SimpleDateFormat(format, Locale.getDefault()).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** The weekday of a date ("星期一"...); "" for null. */
	public static String getWeekOfDate(Date date) {
		if (date == null) return "";
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String[] days = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		return days[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Rewrites time from format from to format to; the text unchanged when it cannot be read. */
	public static String timeFormatTransformation(String from, String to, String time) {
		Date d = StrToDate(time, from);
		return d == null ? mToString(time) : new SimpleDateFormat(to, Locale.getDefault()).format(d);
	}

	/**
	 * Inserts ins before each given index of the original text, e.g. ("12345678901", " ", 4, 8)
	 * gives "1234 5678 901". Indexes at or past the end are skipped; null gives "".
	 */
	public static String inserString(String str, String ins, int... at) {
		if (str == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			for (int a : at) {
				if (a == i && i > 0) sb.append(ins);
			}
			sb.append(str.charAt(i));
		}
		return sb.toString();
	}

	/** Whether an app with this package name is installed. */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Calls the number at once (call true, needs CALL_PHONE) or opens the dialler with it (call
	 * false). An empty number only shows a toast.
	 */
	public static void sendPhone(Activity activity, String phone, boolean call) {
		if (phone == null || phone.trim().length() == 0) {
			MyDialog.showTextToast("号码为空", activity);
			return;
		}
		Intent intent = new Intent(call ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
		try {
			activity.startActivity(intent);
		} catch (RuntimeException e) {
			// no phone app, or the permission was withdrawn
			MyDialog.showTextToast("无法拨打电话", activity);
		}
	}

	/**
	 * Shows a picture full screen; url may list several pictures separated by commas, index picks
	 * the one shown. A tap closes it.
	 */
	public static void showPic(String url, int index, Activity activity) {
		String[] urls = mToString(url).split(",");
		String one = urls[Math.max(0, Math.min(index, urls.length - 1))].trim();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView iv = new ImageView(activity);
		iv.setBackgroundColor(Color.BLACK);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(iv);
		Window w = dialog.getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) loader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
		loader.displayImage(one, iv);
		dialog.show();
	}

	/** Deletes the file at path; true when it was deleted. */
	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/**
	 * Gives view a height in the proportion w : h to its width, where the width is width pixels,
	 * or the screen width when width is null.
	 */
	public void setWProportion(double w, double h, View view, Integer width) {
		int wid = width != null ? width : view.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lp.height = (int) Math.round(wid * h / w);
		view.setLayoutParams(lp);
	}
}
