/*
 * Logs at info level under one tag; String.valueOf lets a null message log as "null".
 */
package com.zy.student.util;

import android.util.Log;

/**
 * 日志
 */
public class L {
	private static final String TAG = "zystudent";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
