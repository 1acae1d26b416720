/*
 * Shortens a yyyy-MM-dd HH:mm:ss string for display by comparing its leading characters with
 * today's date and year.
 */
package com.zy.student.jpushmessage;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息时间的显示: 今天的只显示时分, 今年的显示月日, 更早的显示年月日.
 */
public class GetTimeUtil {

	/** @param time yyyy-MM-dd HH:mm:ss */
	public static String getTime(String time) {
		// Shorter text cannot hold HH:mm at positions 11 to 16, so it shows nothing.
		if (time == null || time.length() < 16) {
			return "";
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (time.startsWith(today)) {
			return time.substring(11, 16);
		}
		return time.startsWith(today.substring(0, 4)) ? time.substring(5, 10) : time.substring(0, 10);
	}
}
