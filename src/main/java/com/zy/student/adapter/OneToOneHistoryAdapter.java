/*
 * Shows each enrolment as grade, enrolment date and hours, with 课时 appended to the hours; for
 * example, 40 shows as 40课时.
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.view.View;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**
 * 一对一报读历史: 年级, 报读日期, 课时.
 */
public class OneToOneHistoryAdapter extends MapRowAdapter {

	public static String ItemKey_row1 = "row_1"; // 年级
	public static String ItemKey_row2 = "row_2"; // 报读日期
	public static String ItemKey_row3 = "row_3"; // 课时

	public OneToOneHistoryAdapter(Activity activity, List list) {
		super(activity, list, R.layout.one_to_one_histroy_listview_item);
	}

	protected void bind(View row, Map map) {
		setText(row, R.id.onetoonehistroy_grade, map.get(ItemKey_row1));
		setText(row, R.id.onetoonehistroy_time, map.get(ItemKey_row2));
		// Only this column is concatenated, so only it shows null for a missing value; the others
		// show blank.
		setText(row, R.id.onetoonehistroy_count, map.get(ItemKey_row3) + "课时");
	}
}
