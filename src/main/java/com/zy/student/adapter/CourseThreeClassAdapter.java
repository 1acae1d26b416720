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
 * 报读课程的课次: 讲次或课时, 日期和时间, 星期.
 */
public class CourseThreeClassAdapter extends BaseAdapter {
	private final List<Map> list;
	private final LayoutInflater mInflater;

	public static String ItemKey_row1 = "row_1";
	public static String ItemKey_row2 = "row_2";
	public static String ItemKey_row3 = "row_3";

	public CourseThreeClassAdapter(Context context, List list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public void refreshData() {
		notifyDataSetChanged();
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
			convertView = mInflater.inflate(R.layout.course_3_class_listview_item, parent, false);
		}
		Map map = list.get(position);
		((TextView) convertView.findViewById(R.id.courseclass_item_1)).setText("" + map.get(ItemKey_row1));
		((TextView) convertView.findViewById(R.id.courseclass_item_2)).setText("" + map.get(ItemKey_row2));
		((TextView) convertView.findViewById(R.id.courseclass_item_3)).setText("" + map.get(ItemKey_row3));
		return convertView;
	}
}
