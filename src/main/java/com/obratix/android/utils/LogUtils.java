/*
 * Sends debug, info and warning log lines to android.util.Log, using one fixed tag whenever the
 * caller gives none.
 */
package com.obratix.android.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with the SDK's default tag.
 */
public final class LogUtils {
	private static final String TAG = "ObraTix";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void printExceptionStackTrace(Throwable throwable) {
		Log.w(TAG, throwable);
	}
}
