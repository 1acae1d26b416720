/*
 * Lists grade, subject and hour rows, and draws the row whose first value is count as a total line
 * in its own layout.
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.view.View;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**
 * 课时消耗历史: 每行年级, 科目, 课时; 第一列为"count"的一行是合计.
 */
public class ClassHistoryAdapter extends MapRowAdapter {

	public static String ItemKey_row1 = "row_1"; // 年级
	public static String ItemKey_row2 = "row_2"; // 科目
	public static String ItemKey_row3 = "row_3"; // 课时

	public ClassHistoryAdapter(Activity activity, List<Map> list) {
		super(activity, list, R.layout.class_histroy_listview_item);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 marks the total row, so the list recycles total rows only into total rows and the
		// two layouts never mix.
		return "count".equals(list.get(position).get(ItemKey_row1)) ? 1 : 0;
	}

	@Override
	protected int layoutOf(int position) {
		return getItemViewType(position) == 1 ? R.layout.class_histroy_listview_item_bottomcount : super.layoutOf(position);
	}

	protected void bind(View row, Map map) {
		// The total row uses only row_3; for example, 12 shows as 合计: 12课时.
		if ("count".equals(map.get(ItemKey_row1))) {
			setText(row, R.id.classhistroy_bottomcount, "合计: " + map.get(ItemKey_row3) + "课时");
		} else {
			setText(row, R.id.classhistroy_grade, map.get(ItemKey_row1));
			setText(row, R.id.classhistroy_subject, map.get(ItemKey_row2));
			setText(row, R.id.classhistroy_TimeTotal, map.get(ItemKey_row3));
		}
	}
}
