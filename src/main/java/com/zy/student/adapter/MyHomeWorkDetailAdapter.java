/*
 * Binds a list of maps to homework rows that show a name from row_1 and a status from row_2,
 * colouring the status and showing an icon according to its value. getData exposes the same list,
 * insertData appends to it, and both insertData and refreshData ask the view to redraw. getView
 * inflates or recycles a row and reads both keys through helpers that turn an empty string into
 * null.
 */
package com.zy.student.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.student.R;

import java.util.List;
import java.util.Map;

public class MyHomeWorkDetailAdapter extends BaseAdapter {

	private List<Map> list;
	private Activity activity;
	private LayoutInflater mInflater;

	public static String ItemKey_row1 = "row_1";
	public static String ItemKey_row2 = "row_2";// 状态

	public MyHomeWorkDetailAdapter(Activity activity, List<Map> list) {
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
	 * Returns the live list, not a copy, so edits made through it appear after refreshData.
	 */
	public List<Map> getData() {
		return this.list;
	}

	public void insertData(Map map) {
		// Adding at index size() appends, so the new map becomes the last row.
		list.add(list.size(), map);
		notifyDataSetChanged();
	}

	public void refreshData() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.myhomework_detail_item, null);
			viewHolder.myhomework_detai_jinag = (TextView) convertView.findViewById(R.id.myhomework_detai_jinag);
			viewHolder.myhomework_detai_statue = (TextView) convertView.findViewById(R.id.myhomework_detai_statue);
			viewHolder.myhomework_detai_image = (ImageView) convertView.findViewById(R.id.myhomework_detai_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map entity = list.get(position);
		String name_row1 = getItemKey_row1(entity);
		String name_row2 = getItemKey_row2(entity);

		if (name_row1 != null) {
			viewHolder.myhomework_detai_jinag.setText(name_row1);
		} else {
			// An empty value is shown as a single space rather than an empty string.
			viewHolder.myhomework_detai_jinag.setText(" ");
		}
		if (name_row2 != null) {
			viewHolder.myhomework_detai_statue.setText(name_row2);
		} else {
			viewHolder.myhomework_detai_statue.setText(" ");
		}
		// Trimmed so that a status with surrounding spaces still matches. A null status becomes ""
		// and falls through to the last branch.
		String status_row2 = name_row2 != null ? name_row2.trim() : "";
		// The three known statuses keep the icon visible, with "未完成" in #ef4400, "待批改" in #9987dd
		// and "已完成" in #333333. Any other text uses #333333 and hides the icon with INVISIBLE,
		// which keeps its space in the layout. Every branch sets both colour and visibility
		// because a recycled row keeps the previous row's settings.
		if("未完成".equals(status_row2)){
			viewHolder.myhomework_detai_statue.setTextColor(Color.parseColor("#ef4400"));
			viewHolder.myhomework_detai_image.setVisibility(View.VISIBLE);
		}else if("待批改".equals(status_row2)){
			viewHolder.myhomework_detai_statue.setTextColor(Color.parseColor("#9987dd"));
			viewHolder.myhomework_detai_image.setVisibility(View.VISIBLE);
		}else if("已完成".equals(status_row2)){
			viewHolder.myhomework_detai_statue.setTextColor(Color.parseColor("#333333"));
			viewHolder.myhomework_detai_image.setVisibility(View.VISIBLE);
		}else{
			viewHolder.myhomework_detai_statue.setTextColor(Color.parseColor("#333333"));
			viewHolder.myhomework_detai_image.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Only an exact empty string gives null. Other values go through toString, so the key is
	 * expected to be present with a non-null value.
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

	public class ViewHolder {
		TextView myhomework_detai_jinag;
		TextView myhomework_detai_statue;
		ImageView myhomework_detai_image;
	}

}
