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
 * 一对一上课记录: 日期时间和星期, 课时, 出勤或未到.
 */
public class OneToOneDetailAdapter extends BaseAdapter {
	private final List<Map> list;
	private final Activity activity;

	public static String ItemKey_row1 = "row_1"; // 日期 时间
	public static String ItemKey_row2 = "row_2"; // 星期
	public static String ItemKey_row3 = "row_3"; // 课时
	public static String ItemKey_row4 = "row_4";
	public static String ItemKey_row5 = "row_5"; // 出勤/未到

	public OneToOneDetailAdapter(Activity activity, List<Map> list) {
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
			convertView = activity.getLayoutInflater().inflate(R.layout.one_to_one_detail_listview_item, parent, false);
		}
		Map map = list.get(position);
		((TextView) convertView.findViewById(R.id.textView_zhou)).setText(map.get(ItemKey_row1) + "  " + map.get(ItemKey_row2));
		((TextView) convertView.findViewById(R.id.textView_iszengsong)).setText(map.get(ItemKey_row3) + "课时");
		((TextView) convertView.findViewById(R.id.textView_kaoqin)).setText("" + map.get(ItemKey_row5));
		return convertView;
	}
}
