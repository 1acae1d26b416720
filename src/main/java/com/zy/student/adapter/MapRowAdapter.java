/*
 * Shared base of the map-row list adapters. getView inflates a row from layoutOf only when no
 * recycled view is given, then calls the subclass's bind to fill its text views from the row map.
 */
package com.zy.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * A list adapter over a list of row maps that its screen keeps filling: each row is inflated from
 * a layout and filled by bind.
 */
public abstract class MapRowAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied, so the owning screen adds rows to its own list and then calls
	 * refreshData.
	 */
	protected final List<Map> list;
	private final LayoutInflater mInflater;
	private final int layout;

	protected MapRowAdapter(Context context, List list, int layout) {
		this.list = list;
		this.layout = layout;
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

	/** The layout of the row at the position. */
	protected int layoutOf(int position) {
		return layout;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// layoutOf is read only when a row is first inflated. A subclass that returns several
			// layouts must also report view types, so that recycled rows match their layout.
			convertView = mInflater.inflate(layoutOf(position), parent, false);
		}
		bind(convertView, list.get(position));
		return convertView;
	}

	protected abstract void bind(View row, Map map);

	/** Shows the value as the text of the row's view; no value shows nothing. */
	protected static void setText(View row, int id, Object value) {
		((TextView) row.findViewById(id)).setText(value == null ? "" : value.toString());
	}
}
