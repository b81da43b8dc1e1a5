package com.melrelio.pocketnet.app;

import android.util.Log;

/**
 * App-wide logging over android.util.Log. A null message is logged as "null".
 */
public class AppLog {

	private AppLog() {}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
