/*
 * Feeds a ListView from a list of Map rows, each drawn as a text label plus a check box. getView
 * reads the "row_1" entry as the label and the "flag" entry for the check state, reusing recycled
 * rows through a holder stored in the view tag. insertData and refreshData change the shared
 * backing list in place and then call notifyDataSetChanged so the list redraws.
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

public class WeakSubjectAdapter extends BaseAdapter {
	public static String ItemKey_row1 = "row_1";
	public static String ItemKey_row2 = "key";
	public static String ItemKey_row3 = "flag";

	private Activity activity;
	private List<Map> list;

	/** 视图容器 */
	private LayoutInflater mInflater;

	public WeakSubjectAdapter(Activity activity, List<Map> list) {
		this.activity = activity;
		this.list = list;
		this.mInflater = (LayoutInflater) activity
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
	 * Returns the live backing list, not a copy; changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public List<Map> getData() {
		return list;
	}

	/**
	 * 插入数据
	 * 
	 * @param data
	 */
	public void insertData(Map data) {
		list.add(list.size(), data);
		notifyDataSetChanged();
	}

	/**
	 * 刷新数据
	 * 
	 * @param datas
	 */
	public void refreshData(List<Map> datas) {
		// If datas is this adapter's own list, for example the one from getData, clear empties it
		// first and addAll then adds nothing.
		list.clear();
		list.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WeakSubjectHolden viewHolder;

		// A recycled row already carries its holder in the tag, so both views are looked up only
		// once, when the row is first inflated.
		if (convertView != null) {
			viewHolder = (WeakSubjectHolden) convertView.getTag();
		} else {
			viewHolder = new WeakSubjectHolden();
			convertView = mInflater.inflate(R.layout.weak_subject_listview_item,
					null);
			viewHolder.listview_item_weak_subject = (TextView) convertView.findViewById(R.id.listview_item_weak_subject);
			viewHolder.checkBox_isSelect = (CheckBox) convertView.findViewById(R.id.checkBox_isSelect);
			convertView.setTag(viewHolder);

		}

		Map entity = list.get(position);
		String tree_row1 = getItemKey_row1(entity);
		
		// Only the String "true" checks the box; a Boolean.TRUE value or no value leaves it
		// unchecked, also on a recycled row.
		viewHolder.checkBox_isSelect.setChecked("true".equals(entity.get(ItemKey_row3)));
		
		if (tree_row1 != null) {// 有标题时，则显示标题
			viewHolder.listview_item_weak_subject.setText(tree_row1);
		} else { // 否则，不显示
			viewHolder.listview_item_weak_subject.setText(" ");
		}
		return convertView;
	}

	/**
	 * 取标题文字，没有时返回null
	 * 
	 * @param item
	 * @return
	 */
	private String getItemKey_row1(Map item) {
		String result = null;
		// Null and the empty string both give null, which getView shows as a single space; any
		// other value goes through toString, so 42 becomes "42".
		if (item.get(ItemKey_row1) != null && !"".equals(item.get(ItemKey_row1))) { // 如果不为空，则取数据
			result = item.get(ItemKey_row1).toString();
		}
		return result;
	}

	public class WeakSubjectHolden {
		public TextView listview_item_weak_subject;
		public CheckBox checkBox_isSelect;
	}

}
