/*
 * Gives a WheelView one centred text item for each number from minValue to maxValue, and tells
 * registered observers when maxValue changes.
 */
package com.zy.student.framework.widget.date;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The numbers from min to max as wheel items.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final Context context;
	private final DataSetObservable observable = new DataSetObservable();
	private final int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/** Changes the last number, as the days of a month do. */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		// Notifying makes an attached WheelView clamp its current item; for example, index 30 of 1
		// to 31 becomes 27 when the maximum drops to 28.
		observable.notifyChanged();
	}

	public int getValue(int index) {
		// Index 0 is minValue; for example, with 1 to 31, index 4 is 5.
		return minValue + index;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView text = (TextView) getEmptyItem(cachedView, parent);
		text.setText(String.valueOf(getValue(index)));
		return text;
	}

	public View getEmptyItem(View cachedView, ViewGroup parent) {
		// A cached TextView is reused and blanked. getEmptyItem alone gives the filler shown
		// beyond either end.
		TextView text = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		text.setText("");
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setTextColor(0xff333333);
		return text;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
