package com.fenmevik.utils;

import android.content.Context;

import java.util.Locale;

public class ConfigUtils {
	/**
	 * A title as shown in one line of a list: line breaks and tabs become spaces, full-width
	 * brackets 【】 become [], and the ends are trimmed; null becomes "".
	 */
	public static String stringFilter(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("[\\r\\n\\t]+", " ").replace('【', '[').replace('】', ']').trim();
	}

	/** A play time in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String getFormatTime(Context context, long ms) {
		long seconds = ms / 1000;
		long hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
