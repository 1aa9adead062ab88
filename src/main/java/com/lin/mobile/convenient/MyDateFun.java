package com.lin.mobile.convenient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date helpers. */
public class MyDateFun {

	/** time read with pattern (e.g. "yyyy-MM-dd HH:mm") as milliseconds; 0 when it cannot be read. */
	public static long getTimerLongs(String time, String pattern) {
		if (time == null) return 0;
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
