package com.fenmevik.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/** A time in seconds since 1970 as "yyyy-MM-dd HH:mm" in the phone's time zone. */
	public static String getDetailDataToString(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
	}
}
