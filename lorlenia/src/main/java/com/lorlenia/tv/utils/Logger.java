/*
 * Static logging facade that writes to the Android log under one shared tag. Each message gets a
 * bracketed caller location and, optionally, a throwable's stack trace. Every level method
 * compares mPrintCtrl with its threshold before building the string, so a suppressed call costs
 * only that comparison. Debug calls also need IS_DEBUG. setLogLevel changes the single threshold
 * for all callers.
 */
package com.lorlenia.tv.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Logger {
	
	private static final String TAG = "LorleNiaTV";
	private static boolean IS_DEBUG = false;

	/**
	 * Priorities passed to Log.println; they equal android.util.Log's VERBOSE through ERROR
	 * values.
	 */
	private static final int VERBOSE = 2;
	private static final int DEBUG = 3;
	private static final int INFO = 4;
	private static final int WARN = 5;
	private static final int ERROR = 6;

	/**
	 * Thresholds run opposite to priorities: a level prints when mPrintCtrl is at least its
	 * threshold. Example: setLogLevel(4) lets i, w and e through but blocks v (needs 6) and d
	 * (needs 5).
	 */
	private static final int VERBOSE_LEVEL = 6;
	private static final int DEBUG_LEVEL = 5;
	private static final int INFO_LEVEL = 4;
	private static final int WARN_LEVEL = 3;
	private static final int ERROR_LEVEL = 2;

	/**
	 * Defaults to VERBOSE_LEVEL, so every level passes the check.
	 */
	private static int mPrintCtrl = VERBOSE_LEVEL;
	private static boolean mWriteSDCardCtrl = false;

	private Logger() {
	}

	public static final void setLogLevel(int level) {
		mPrintCtrl = level;
	}

	public static final void v(String location, String msg) {
		if (mPrintCtrl >= VERBOSE_LEVEL) {
			print(VERBOSE, TAG, buildLog(location, msg, null));
		}
	}

	public static final void v(String location, String msg, Throwable tr) {
		if (mPrintCtrl >= VERBOSE_LEVEL) {
			print(VERBOSE, TAG, buildLog(location, msg, tr));
		}
	}

	public static final void d(String location, String msg) {
		// Debug output needs both the IS_DEBUG switch and the level check.
		if (IS_DEBUG) {
			if (mPrintCtrl >= DEBUG_LEVEL) {
				print(DEBUG, TAG, buildLog(location, msg, null));
			}
		}
	}

	public static final void d(String location, String msg, Throwable tr) {
		if (IS_DEBUG) {
			if (mPrintCtrl >= DEBUG_LEVEL) {
				print(DEBUG, TAG, buildLog(location, msg, tr));
			}
		}
	}

	public static final void i(String location, String msg) {
		if (mPrintCtrl >= INFO_LEVEL) {
			print(INFO, TAG, buildLog(location, msg, null));
		}
	}

	public static final void i(String location, String msg, Throwable tr) {
		if (mPrintCtrl >= INFO_LEVEL) {
			print(INFO, TAG, buildLog(location, msg, tr));
		}
	}

	public static final void w(String location, String msg) {
		if (mPrintCtrl >= WARN_LEVEL) {
			print(WARN, TAG, buildLog(location, msg, null));
		}
	}

	public static final void w(String location, String msg, Throwable tr) {
		if (mPrintCtrl >= WARN_LEVEL) {
			print(WARN, TAG, buildLog(location, msg, tr));
		}
	}

	public static final void e(String location, String msg) {
		if (mPrintCtrl >= ERROR_LEVEL) {
			print(ERROR, TAG, buildLog(location, msg, null));
		}
	}

	public static final void e(String location, String msg, Throwable tr) {
		if (mPrintCtrl >= ERROR_LEVEL) {
			print(ERROR, TAG, buildLog(location, msg, tr));
		}
	}

	private static final void print(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
		if (mWriteSDCardCtrl) {
			writeToSdcard();
		}
	}

	private static final String buildLog(String location, String msg,
			Throwable t) {
		String kMsg = msg;
		if (t != null) {
			// The trace goes on a new line after msg, so ("Net", "fail", null) gives "[Net]fail"
			// and a throwable adds lines after it.
			kMsg = msg + '\n' + getStackTraceString(t);
		}

		StringBuffer sbBuff = new StringBuffer();
		sbBuff.append("[").append(location).append("]").append(kMsg);
		return sbBuff.toString();
	}

	private static final void writeToSdcard() {
	}

	public static String getStackTraceString(Throwable tr) {
		if (tr != null) {
			Throwable t = tr;
			// Walks the whole cause chain; an UnknownHostException anywhere in it makes the result
			// empty, so only msg is logged.
			while (t != null) {
				if (t instanceof UnknownHostException) {
					return "";
				}
				t = t.getCause();
			}
			StringWriter sw = new StringWriter();
			// Printing into a StringWriter returns the trace as text instead of sending it to
			// stderr.
			PrintWriter pw = new PrintWriter(sw, false);
			tr.printStackTrace(pw);
			pw.flush();
			return sw.toString();
		}
		return "";
	}

}
