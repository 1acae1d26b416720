package com.zy.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**
 * 课表日视图顶部的日期条: 每一格是 "M.d" 和星期.
 */
public class CourseTwoDayAdapter extends BaseAdapter {
	private final List<Map> list;
	private final LayoutInflater mInflater;

	/** "M.d" */
	public static String ItemKey_row1 = "row_1";
	/** 周一..周日 */
	public static String ItemKey_row2 = "row_2";

	public CourseTwoDayAdapter(Context context, List<Map> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.coursetwoday_grid_item, parent, false);
		}
		Map map = list.get(position);
		((TextView) convertView.findViewById(R.id.coursetwoday_title)).setText("" + map.get(ItemKey_row1));
		((TextView) convertView.findViewById(R.id.coursetwoday_title2)).setText("" + map.get(ItemKey_row2));
		return convertView;
	}
}
