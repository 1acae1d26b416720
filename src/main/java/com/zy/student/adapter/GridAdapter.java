/*
 * Shows each GridInfo as an icon and a name in a grid cell, inflating a cell only when no recycled
 * one is given.
 */
package com.zy.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.adapter.entity.GridInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页功能入口: 图标和名称
 */
public class GridAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * Starts empty, so the grid shows no cells until setList is called.
	 */
	private List<GridInfo> list = new ArrayList<GridInfo>();

	public GridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setList(List<GridInfo> list) {
		// The given list is kept, not copied, and notifyDataSetChanged redraws the grid from it.
		// Later changes to that list need another setList.
		this.list = list;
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
			convertView = mInflater.inflate(R.layout.main_grid_item, parent, false);
		}
		GridInfo info = list.get(position);
		((ImageView) convertView.findViewById(R.id.ac_main_itemImage)).setImageResource(info.getDrawableId());
		((TextView) convertView.findViewById(R.id.ac_main_itemText)).setText(info.getName());
		return convertView;
	}
}
