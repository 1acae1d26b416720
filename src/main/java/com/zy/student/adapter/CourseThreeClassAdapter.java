/*
 * Shows the three prepared texts of each class row, row_1 to row_3, in the three columns of the
 * item layout, with blanks for missing keys.
 */
package com.zy.student.adapter;

import android.content.Context;
import android.view.View;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**
 * 报读课程的课次: 讲次或课时, 日期和时间, 星期.
 */
public class CourseThreeClassAdapter extends MapRowAdapter {

	public static String ItemKey_row1 = "row_1";
	public static String ItemKey_row2 = "row_2";
	public static String ItemKey_row3 = "row_3";

	/**
	 * Accepts any Context, unlike the Activity-only adapters, since the base needs only a
	 * LayoutInflater.
	 */
	public CourseThreeClassAdapter(Context context, List list) {
		super(context, list, R.layout.course_3_class_listview_item);
	}

	protected void bind(View row, Map map) {
		setText(row, R.id.courseclass_item_1, map.get(ItemKey_row1));
		setText(row, R.id.courseclass_item_2, map.get(ItemKey_row2));
		setText(row, R.id.courseclass_item_3, map.get(ItemKey_row3));
	}
}
