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
 * 课堂反馈: 科目, 老师, 星期, 日期, 时间, 课时和提示.
 */
public class ClassroomBeedbackAdapter extends BaseAdapter {
	private final List<Map> list;
	private final Activity activity;

	public static String ItemKey_row1 = "row_1"; // 科目
	public static String ItemKey_row2 = "row_2"; // 老师
	public static String ItemKey_row3 = "row_3"; // 星期
	public static String ItemKey_row4 = "row_4"; // 日期
	public static String ItemKey_row5 = "row_5"; // 时间
	public static String ItemKey_row6 = "row_6"; // 课时

	private static final int[] VIEWS = { R.id.classroombeedback_textview_subject, R.id.classroombeedback_textview_teacher,
			R.id.classroombeedback_textview_week, R.id.classroombeedback_textview_year, R.id.classroombeedback_textview_time,
			R.id.classroombeedback_textview_keshi };
	private static final String[] KEYS = { ItemKey_row1, ItemKey_row2, ItemKey_row3, ItemKey_row4, ItemKey_row5, ItemKey_row6 };

	public ClassroomBeedbackAdapter(Activity activity, List list) {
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
			convertView = activity.getLayoutInflater().inflate(R.layout.classroom_feedback_listview_item, parent, false);
		}
		Map map = list.get(position);
		for (int i = 0; i < VIEWS.length; i++) {
			((TextView) convertView.findViewById(VIEWS[i])).setText("" + map.get(KEYS[i]));
		}
		return convertView;
	}
}
