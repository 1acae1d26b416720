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
 * 一对一报读历史: 年级, 报读日期, 课时.
 */
public class OneToOneHistoryAdapter extends BaseAdapter {
	private final List<Map> list;
	private final Activity activity;

	public static String ItemKey_row1 = "row_1"; // 年级
	public static String ItemKey_row2 = "row_2"; // 报读日期
	public static String ItemKey_row3 = "row_3"; // 课时

	public OneToOneHistoryAdapter(Activity activity, List list) {
		this.activity = activity;
		this.list = list;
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
			convertView = activity.getLayoutInflater().inflate(R.layout.one_to_one_histroy_listview_item, parent, false);
		}
		Map map = list.get(position);
		((TextView) convertView.findViewById(R.id.onetoonehistroy_grade)).setText("" + map.get(ItemKey_row1));
		((TextView) convertView.findViewById(R.id.onetoonehistroy_time)).setText("" + map.get(ItemKey_row2));
		((TextView) convertView.findViewById(R.id.onetoonehistroy_count)).setText(map.get(ItemKey_row3) + "课时");
		return convertView;
	}
}
