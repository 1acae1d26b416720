/*
 * Shows one history row per lesson: date and time, weekday, hours with 课时 appended, and a feedback
 * label.
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.view.View;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**
 * 课堂反馈历史: 日期时间, 星期, 课时, 有无反馈.
 */
public class ClassroomBeedbackHistoryAdapter extends MapRowAdapter {

	public static String ItemKey_row1 = "row_1"; // 日期 时间
	public static String ItemKey_row2 = "row_2"; // 星期
	public static String ItemKey_row3 = "row_3"; // 课时
	public static String ItemKey_row4 = "row_4"; // 有反馈 "true"/"false"

	public ClassroomBeedbackHistoryAdapter(Activity activity, List list) {
		super(activity, list, R.layout.classroom_beedback_histroy_listview_item);
	}

	protected void bind(View row, Map map) {
		setText(row, R.id.classroombeedback_item_time, map.get(ItemKey_row1));
		setText(row, R.id.classroombeedback_item_week, map.get(ItemKey_row2));
		// The suffix is joined before setText, so a missing hour shows as null课时 rather than
		// empty.
		setText(row, R.id.classroombeedback_item_keshi, map.get(ItemKey_row3) + "课时");
		// Only the exact string true gives 有反馈; a Boolean true or any other value gives 无反馈.
		setText(row, R.id.classroombeedback_item_fankui, "true".equals(map.get(ItemKey_row4)) ? "有反馈" : "无反馈");
	}
}
