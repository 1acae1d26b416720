/*
 * Small helpers: the app's version name, two input checks and a thumbnail scaler.
 */
package com.zy.student.util;

import android.content.Context;
import android.graphics.Bitmap;

public class AppUtil {
	/** 列表缩略图的宽度 */
	private static final int THUMB_WIDTH = 120;

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 11位手机号码 */
	public static boolean isPhoneNumberNO(String mobiles) {
		// A 1, a digit from 3 to 9, then nine more digits: eleven digits in all.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/** 只由字母和数字组成 */
	public static boolean isNumberAndLetter(String str) {
		// ASCII letters and digits only; the + rejects the empty string.
		return str != null && str.matches("^[A-Za-z0-9]+$");
	}

	public static Bitmap compBitMap(Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() <= THUMB_WIDTH) {
			return bitmap;
		}
		// Keeps the aspect ratio at 120 wide: 480 by 360 gives 90; Math.max keeps a very wide
		// image at least 1 high.
		int height = bitmap.getHeight() * THUMB_WIDTH / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, Math.max(1, height), true);
	}
}
