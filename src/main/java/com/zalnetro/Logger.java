/*
 * Static wrappers over android.util.Log that all go through tag(), so each call logs under the
 * caller's tag or the fixed app tag; log and debug both write at debug level.
 */
package com.zalnetro;

import android.util.Log;

/**
 * The project's log, over android.util.Log. A null tag logs under the app's own tag.
 */
public final class Logger {
	private static final String TAG = "zalnetro";

	private static String tag(String tag) {
		return tag == null ? TAG : tag;
	}

	public static void log(String tag, String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag(tag), String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag(tag), String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void error(Throwable e) {
		// Always logs under the app tag, with the throwable's string form as the message and its
		// stack trace attached.
		Log.e(TAG, String.valueOf(e), e);
	}
}
