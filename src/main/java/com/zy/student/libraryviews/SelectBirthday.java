/*
 * A popup of year, month and day wheels, all starting on today; the year wheel spans the last ten
 * years up to this one. A change of year or month resets the day wheel's range to that month's
 * length. Submit hands the formatted date, with the TextView and flag from setTextview, to the
 * listener, and either button dismisses.
 */
package com.zy.student.libraryviews;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zy.student.R;
import com.zy.student.framework.widget.date.NumericWheelAdapter;
import com.zy.student.framework.widget.date.OnWheelChangedListener;
import com.zy.student.framework.widget.date.OnWheelClickedListener;
import com.zy.student.framework.widget.date.OnWheelScrollListener;
import com.zy.student.framework.widget.date.WheelView;

import java.util.Calendar;

/**
 * 日期选择: 年, 月, 日三个滚轮; 确定时把 yyyy-MM-dd 交给监听者.
 */
public class SelectBirthday extends PopupWindow implements View.OnClickListener, OnWheelChangedListener,
		OnWheelClickedListener, OnWheelScrollListener {
	/**
	 * The year wheel covers thisYear - 10 to thisYear, eleven items, so index 10 is the current
	 * year.
	 */
	private static final int YEARS_BACK = 10;
	private final WheelView year, month, day;
	private final NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter;
	private DateTimeSubmitListener listener;
	private TextView textView;
	private boolean autoQuery;

	public interface DateTimeSubmitListener {
		void onSubmitDate(String datetime, TextView tv, boolean autoQuery);
	}

	public SelectBirthday(Activity activity) {
		super(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.widget_date, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		Calendar today = Calendar.getInstance();
		int thisYear = today.get(Calendar.YEAR);
		yearAdapter = new NumericWheelAdapter(activity, thisYear - YEARS_BACK, thisYear);
		monthAdapter = new NumericWheelAdapter(activity, 1, 12);
		dayAdapter = new NumericWheelAdapter(activity, 1, today.getActualMaximum(Calendar.DAY_OF_MONTH));
		year = wheel(view, R.id.year, yearAdapter, YEARS_BACK);
		// Calendar.MONTH is zero-based, so it serves directly as the month wheel's index; index 0
		// is month 1.
		month = wheel(view, R.id.month, monthAdapter, today.get(Calendar.MONTH));
		// Day values start at 1, so the index is the day minus one.
		day = wheel(view, R.id.day, dayAdapter, today.get(Calendar.DAY_OF_MONTH) - 1);
		view.findViewById(R.id.submit).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
	}

	private WheelView wheel(View parent, int id, NumericWheelAdapter adapter, int current) {
		WheelView wheel = (WheelView) parent.findViewById(id);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(current);
		wheel.addChangingListener(this);
		wheel.addClickingListener(this);
		wheel.addScrollingListener(this);
		return wheel;
	}

	public void setDateTimeListener(DateTimeSubmitListener listener) {
		this.listener = listener;
	}

	/** The field that the chosen date goes to, and whether choosing it queries at once. */
	public void setTextview(TextView textView, boolean autoQuery) {
		this.textView = textView;
		this.autoQuery = autoQuery;
	}

	/** A new year or month keeps the day within the days of that month. */
	private void updateDays(WheelView wheel) {
		// A change on the day wheel itself leaves the range alone.
		if (wheel != day) {
			Calendar c = Calendar.getInstance();
			// Day 1 is set so the calendar stays on the chosen month; the month index is
			// zero-based like Calendar's, so index 1 in a leap year gives 29 days.
			c.set(yearAdapter.getValue(year.getCurrentItem()), month.getCurrentItem(), 1);
			dayAdapter.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}

	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		updateDays(wheel);
	}

	public void onItemClicked(WheelView wheel, int itemIndex) {
		wheel.setCurrentItem(itemIndex);
	}

	public void onScrollingStarted(WheelView wheel) {
	}

	/**
	 * Runs again when a scroll ends, as well as on each change.
	 */
	public void onScrollingFinished(WheelView wheel) {
		updateDays(wheel);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.submit && listener != null) {
			// %02d pads month and day, so day 7 becomes "07"; each value is what the adapter gives
			// for its wheel's current index.
			listener.onSubmitDate(String.format("%04d-%02d-%02d", yearAdapter.getValue(year.getCurrentItem()),
					monthAdapter.getValue(month.getCurrentItem()), dayAdapter.getValue(day.getCurrentItem())), textView, autoQuery);
		}
		// Runs for submit and cancel alike, and also when no listener is set.
		dismiss();
	}
}
