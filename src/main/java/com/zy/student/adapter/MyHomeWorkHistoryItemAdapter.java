/*
 * Binds a list of maps to history rows that show five text fields read under the keys row_1 to
 * row_5. The adapter holds the caller's list by reference. getData returns that list, insertData
 * appends a map and redraws, and refreshData redraws after outside edits. getView inflates the row
 * layout once per new view, caches the five text views in a ViewHolder tag, and fills each one
 * from its key, writing a single space when the stored value was an empty string.
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

public class MyHomeWorkHistoryItemAdapter extends BaseAdapter{

	private List<Map> list;
	private Activity activity;
	private LayoutInflater mInflater;

	/**
	 * These keys are public so that the code building the row maps uses the same strings getView
	 * reads.
	 */
	public static String ItemKey_row1 = "row_1";// 科目
	public static String ItemKey_row2 = "row_2";// 老师
	public static String ItemKey_row3 = "row_3";// 学校
	public static String ItemKey_row4 = "row_4";// 总课时
	public static String ItemKey_row5 = "row_5";// 剩余课时

	public MyHomeWorkHistoryItemAdapter(Activity activity, List<Map> list) {
		this.activity = activity;
		this.list = list;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * This is the same list object the adapter renders, so callers can change it and then call
	 * refreshData.
	 */
	public List<Map> getData() {
		return this.list;
	}

	/**
	 * Appending at index size() puts the map last, and notifyDataSetChanged makes the list view
	 * call getCount and getView again.
	 */
	public void insertData(Map map) {
		list.add(list.size(), map);
		notifyDataSetChanged();
	}

	public void refreshData() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The holder is stored as the view's tag so recycled rows skip the five findViewById
		// lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.myhomework_listview_history_item, null);
			viewHolder.myhomework_history_textview_subject = (TextView) convertView.findViewById(R.id.myhomework_history_textview_subject);
			viewHolder.myhomework_history_textview_teacher = (TextView) convertView.findViewById(R.id.myhomework_history_textview_teacher);
			viewHolder.myhomework_history_textview_school = (TextView) convertView.findViewById(R.id.myhomework_history_textview_school);
			viewHolder.myhomework_history_textview_totalLecureNum = (TextView) convertView.findViewById(R.id.myhomework_history_textview_totalLecureNum);
			viewHolder.myhomework_history_textview_leftLectureNum = (TextView) convertView.findViewById(R.id.myhomework_history_textview_leftLectureNum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map entity = list.get(position);
		String name_row1 = getItemKey_row1(entity);
		String name_row2 = getItemKey_row2(entity);
		String name_row3 = getItemKey_row3(entity);
		String name_row4 = getItemKey_row4(entity);
		String name_row5 = getItemKey_row5(entity);

		// Every field is set on every call, including the blank case, because a recycled view
		// would otherwise keep the previous row's text.
		if (name_row1 != null) {
			viewHolder.myhomework_history_textview_subject.setText(name_row1);
		} else {
			viewHolder.myhomework_history_textview_subject.setText(" ");
		}
		if (name_row2 != null) {
			viewHolder.myhomework_history_textview_teacher.setText(name_row2);
		} else {
			viewHolder.myhomework_history_textview_teacher.setText(" ");
		}
		if (name_row3 != null) {
			viewHolder.myhomework_history_textview_school.setText(name_row3);
		} else {
			viewHolder.myhomework_history_textview_school.setText(" ");
		}
		if (name_row4 != null) {
			viewHolder.myhomework_history_textview_totalLecureNum.setText(name_row4);
		} else {
			viewHolder.myhomework_history_textview_totalLecureNum.setText(" ");
		}
		if (name_row5 != null) {
			viewHolder.myhomework_history_textview_leftLectureNum.setText(name_row5);
		} else {
			viewHolder.myhomework_history_textview_leftLectureNum.setText(" ");
		}
		
		return convertView;
	}

	/**
	 * Returns null only for an exact empty string. Any other value is converted with toString, so
	 * each row map is expected to contain all five keys with non-null values.
	 */
	private String getItemKey_row1(Map item) {
		if (!"".equals(item.get(ItemKey_row1))) {
			return item.get(ItemKey_row1).toString();
		}
		return null;
	}

	private String getItemKey_row2(Map item) {
		if (!"".equals(item.get(ItemKey_row2))) {
			return item.get(ItemKey_row2).toString();
		}
		return null;
	}

	private String getItemKey_row3(Map item) {
		if (!"".equals(item.get(ItemKey_row3))) {
			return item.get(ItemKey_row3).toString();
		}
		return null;
	}

	private String getItemKey_row4(Map item) {
		if (!"".equals(item.get(ItemKey_row4))) {
			return item.get(ItemKey_row4).toString();
		}
		return null;
	}

	private String getItemKey_row5(Map item) {
		if (!"".equals(item.get(ItemKey_row5))) {
			return item.get(ItemKey_row5).toString();
		}
		return null;
	}

	/**
	 * Holds the five text views that are found once when a row is inflated.
	 */
	public class ViewHolder {
		TextView myhomework_history_textview_subject;
		TextView myhomework_history_textview_teacher;
		TextView myhomework_history_textview_school;
		TextView myhomework_history_textview_totalLecureNum;
		TextView myhomework_history_textview_leftLectureNum;
	}

}
