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
 * 课堂反馈历史: 日期时间, 星期, 课时, 有无反馈.
 */
public class ClassroomBeedbackHistoryAdapter extends BaseAdapter {
	private final List<Map> list;
	private final Activity activity;

	public static String ItemKey_row1 = "row_1"; // 日期 时间
	public static String ItemKey_row2 = "row_2"; // 星期
	public static String ItemKey_row3 = "row_3"; // 课时
	public static String ItemKey_row4 = "row_4"; // 有反馈 "true"/"false"

	public ClassroomBeedbackHistoryAdapter(Activity activity, List list) {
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
			convertView = activity.getLayoutInflater().inflate(R.layout.classroom_beedback_histroy_listview_item, parent, false);
		}
		Map map = list.get(position);
		((TextView) convertView.findViewById(R.id.classroombeedback_item_time)).setText("" + map.get(ItemKey_row1));
		((TextView) convertView.findViewById(R.id.classroombeedback_item_week)).setText("" + map.get(ItemKey_row2));
		((TextView) convertView.findViewById(R.id.classroombeedback_item_keshi)).setText(map.get(ItemKey_row3) + "课时");
		((TextView) convertView.findViewById(R.id.classroombeedback_item_fankui)).setText(
				"true".equals(map.get(ItemKey_row4)) ? "有反馈" : "无反馈");
		return convertView;
	}
}
