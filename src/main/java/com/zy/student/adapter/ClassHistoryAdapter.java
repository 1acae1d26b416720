package com.zy.student.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

/**
 * 课时消耗历史: 每行年级, 科目, 课时; 第一列为"count"的一行是合计.
 */
public class ClassHistoryAdapter extends BaseAdapter {
	private final List<Map> list;
	private final Activity activity;

	public static String ItemKey_row1 = "row_1"; // 年级
	public static String ItemKey_row2 = "row_2"; // 科目
	public static String ItemKey_row3 = "row_3"; // 课时

	public ClassHistoryAdapter(Activity activity, List<Map> list) {
		this.activity = activity;
		this.list = list;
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

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return "count".equals(list.get(position).get(ItemKey_row1)) ? 1 : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Map map = list.get(position);
		if (getItemViewType(position) == 1) {
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.class_histroy_listview_item_bottomcount, parent, false);
			}
			((TextView) convertView.findViewById(R.id.classhistroy_bottomcount)).setText("合计: " + map.get(ItemKey_row3) + "课时");
			return convertView;
		}
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.class_histroy_listview_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.classhistroy_grade)).setText("" + map.get(ItemKey_row1));
		((TextView) convertView.findViewById(R.id.classhistroy_subject)).setText("" + map.get(ItemKey_row2));
		((TextView) convertView.findViewById(R.id.classhistroy_TimeTotal)).setText("" + map.get(ItemKey_row3));
		return convertView;
	}
}
