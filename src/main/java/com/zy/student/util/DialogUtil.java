/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.zy.student.util;

import android.content.Context;

public class DialogUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
