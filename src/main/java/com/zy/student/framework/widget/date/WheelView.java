/*
 * Draws five slots of its adapter's items with the current one in the third slot, and turns touch
 * moves into item steps. setViewAdapter attaches an observer that re-clamps the current item
 * whenever the adapter changes. setCurrentItem is the single place the index changes and the
 * changing listeners are told.
 */
package com.zy.student.framework.widget.date;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel that shows its adapter's items around the current one, the current one in the middle
 * between two lines. Dragging moves the current item one step for each item height; a tap on an
 * item reports a click. Empty items fill the places before the first and after the last item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int itemHeight;
	/**
	 * lastY is the last touch y. dragged is the pixel offset not yet turned into whole item steps,
	 * drawn as a shift of all slots.
	 */
	private float lastY, dragged;
	private boolean scrolling;
	private final Paint linePaint = new Paint();
	/** The item views drawn in the visible places, handed back to the adapter to reuse. */
	private final View[] itemViews = new View[VISIBLE_ITEMS];
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setCurrentItem(currentItem);
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each item is 40 density-independent pixels high, for example 80 px at density 2. This
		// value sets both the view height and the drag step.
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		linePaint.setColor(0xff8abc39);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		adapter.registerDataSetObserver(dataObserver);
		setCurrentItem(currentItem);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item (kept within the adapter's items) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// With no adapter or no items, count - 1 is -1 and the index becomes 0.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewAdapter == null) {
			return;
		}
		int half = VISIBLE_ITEMS / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			View cached = itemViews[i + half];
			// Slot i + half keeps its last view so the adapter can reuse it. Indexes before 0 or
			// past the end get empty items; for example, current item 0 fills the first two slots
			// with blanks.
			View item = index >= 0 && index < viewAdapter.getItemsCount() ? viewAdapter.getItem(index, cached, null)
					: viewAdapter.getEmptyItem(cached, null);
			itemViews[i + half] = item;
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, (i + half) * itemHeight + dragged);
			item.draw(canvas);
			canvas.restore();
		}
		// The two lines bound the middle slot, at 2 and 3 item heights from the top.
		canvas.drawLine(0, half * itemHeight, getWidth(), half * itemHeight, linePaint);
		canvas.drawLine(0, (half + 1) * itemHeight, getWidth(), (half + 1) * itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A move counts as a scroll only after passing a quarter item, for example 20 px at 80
			// px items, so small jitters stay taps.
			if (!scrolling && Math.abs(event.getY() - lastY) > itemHeight / 4) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				dragged += event.getY() - lastY;
				lastY = event.getY();
				// Each full item of drag moves one step, and moving down goes back an item:
				// dragging 90 px down at 80 px items gives one step back and leaves 10 px. Steps
				// past either end are clamped by setCurrentItem while dragged keeps shrinking.
				while (Math.abs(dragged) >= itemHeight) {
					int step = dragged > 0 ? -1 : 1;
					dragged += step * itemHeight;
					setCurrentItem(currentItem + step);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				// The leftover offset is dropped on release, so the wheel snaps to the current
				// item.
				dragged = 0;
				invalidate();
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The tapped slot is y / itemHeight rounded down, offset from the middle slot; for
				// example, y 130 at 80 px items is slot 1, which means current item minus 1. Taps
				// on blank slots are ignored.
				int index = currentItem + (int) Math.floor(event.getY() / itemHeight) - VISIBLE_ITEMS / 2;
				if (index >= 0 && index < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(this, index);
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
