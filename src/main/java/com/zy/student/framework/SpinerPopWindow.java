/*
 * Shows a drop-down list of SpinnerEntity items in a popup. refreshData replaces the items and
 * scrolls to one; a tap closes the popup and passes the tapped entity to the listener set by
 * setItemListener.
 */
package com.zy.student.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zy.student.R;
import com.zy.student.adapter.AbstractSpinerAdapter;
import com.zy.student.adapter.entity.SpinnerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of SpinnerEntity values; a tap hands the entity to the listener and closes it.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	/**
	 * This is the ArrayAdapter's backing list. refreshData edits it in place, so the adapter sees
	 * the new items after notifyDataSetChanged.
	 */
	private final List<SpinnerEntity> items = new ArrayList<SpinnerEntity>();
	private final ArrayAdapter<SpinnerEntity> mAdapter;
	private final ListView mListView;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives key events such as back while open.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mListView = (ListView) view.findViewById(R.id.spiner_window_listview);
		mAdapter = new ArrayAdapter<SpinnerEntity>(context, R.layout.spiner_item_layout, R.id.spiner_item_textView, items);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<SpinnerEntity> list, int selIndex) {
		items.clear();
		items.addAll(list);
		mAdapter.notifyDataSetChanged();
		// selIndex scrolls the list to that item but does not mark it chosen or call the listener.
		mListView.setSelection(selIndex);
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The popup closes before the listener runs, and it closes even when no listener is set.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(items.get(pos));
		}
	}
}
