package com.lorlevo.app.util;

import android.util.Log;

import com.lorlevo.app.AppContext;

/** Debug output of the app, written to logcat while AppContext.DEBUG is on. */
public class LogUtil {

	private static final String TAG = "LogUtil";

	public static void print(String msg) {
		if (AppContext.DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void print(int value) {
		print(String.valueOf(value));
	}
}
