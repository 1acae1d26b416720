/*
 * Fills each feedback lesson row with six texts that ClassroomFeedbackActivity has already put
 * into the row map under row_1 to row_6. The adapter formats nothing itself.
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.view.View;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**
 * 课堂反馈: 科目, 老师, 星期, 日期, 时间, 课时.
 */
public class ClassroomBeedbackAdapter extends MapRowAdapter {

	/**
	 * These keys are shared with the activity that writes them, so changing one here changes what
	 * it stores.
	 */
	public static String ItemKey_row1 = "row_1"; // 科目
	public static String ItemKey_row2 = "row_2"; // 老师
	public static String ItemKey_row3 = "row_3"; // 星期
	public static String ItemKey_row4 = "row_4"; // 日期
	public static String ItemKey_row5 = "row_5"; // 时间
	public static String ItemKey_row6 = "row_6"; // 课时

	public ClassroomBeedbackAdapter(Activity activity, List list) {
		super(activity, list, R.layout.classroom_feedback_listview_item);
	}

	protected void bind(View row, Map map) {
		// A missing key leaves its text view empty rather than showing null, through setText.
		setText(row, R.id.classroombeedback_textview_subject, map.get(ItemKey_row1));
		setText(row, R.id.classroombeedback_textview_teacher, map.get(ItemKey_row2));
		setText(row, R.id.classroombeedback_textview_week, map.get(ItemKey_row3));
		setText(row, R.id.classroombeedback_textview_year, map.get(ItemKey_row4));
		setText(row, R.id.classroombeedback_textview_time, map.get(ItemKey_row5));
		setText(row, R.id.classroombeedback_textview_keshi, map.get(ItemKey_row6));
	}
}
