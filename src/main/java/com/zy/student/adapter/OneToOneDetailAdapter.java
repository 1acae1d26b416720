/*
 * Shows one attendance row per lesson: date and weekday joined in one text, hours with 课时, and the
 * attendance text.
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.view.View;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**
 * 一对一上课记录: 日期时间和星期, 课时, 出勤或未到.
 */
public class OneToOneDetailAdapter extends MapRowAdapter {

	public static String ItemKey_row1 = "row_1"; // 日期 时间
	public static String ItemKey_row2 = "row_2"; // 星期
	public static String ItemKey_row3 = "row_3"; // 课时
	public static String ItemKey_row5 = "row_5"; // 出勤/未到

	public OneToOneDetailAdapter(Activity activity, List<Map> list) {
		super(activity, list, R.layout.one_to_one_detail_listview_item);
	}

	protected void bind(View row, Map map) {
		// Two spaces separate the date and weekday. Both are joined before setText, so a missing
		// key shows as null.
		setText(row, R.id.textView_zhou, map.get(ItemKey_row1) + "  " + map.get(ItemKey_row2));
		setText(row, R.id.textView_iszengsong, map.get(ItemKey_row3) + "课时");
		setText(row, R.id.textView_kaoqin, map.get(ItemKey_row5));
	}
}
