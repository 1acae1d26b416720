/*
 * Reads and writes strings in the app's default shared preferences.
 */
package com.zy.student.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// commit writes synchronously, so the caller waits until the value is stored.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
