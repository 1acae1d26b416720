/*
 * Fills each cell of the day strip with its two prepared texts, the date under row_1 and the
 * weekday under row_2, as given by the caller.
 */
package com.zy.student.adapter;

import android.content.Context;
import android.view.View;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**
 * 课表日视图顶部的日期条: 每一格是 "M.d" 和星期.
 */
public class CourseTwoDayAdapter extends MapRowAdapter {

	/** "M.d" */
	public static String ItemKey_row1 = "row_1";
	/** 周一..周日 */
	public static String ItemKey_row2 = "row_2";

	public CourseTwoDayAdapter(Context context, List<Map> list) {
		super(context, list, R.layout.coursetwoday_grid_item);
	}

	protected void bind(View row, Map map) {
		setText(row, R.id.coursetwoday_title, map.get(ItemKey_row1));
		setText(row, R.id.coursetwoday_title2, map.get(ItemKey_row2));
	}
}
