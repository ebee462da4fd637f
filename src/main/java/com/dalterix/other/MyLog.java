package com.dalterix.other;

import android.util.Log;

/**
 * The app's one log call.
 */
public class MyLog {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
