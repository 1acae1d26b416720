/*
 * The clear icon is the right compound drawable; focus changes and text changes both recompute
 * whether it shows, and a touch released over it empties the text.
 */
package com.zy.student.libraryviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.zy.student.R;

/**
 * An EditText with a clear icon at its right end while it has focus and text; a tap on the icon
 * clears the text. setShakeAnimation() shakes it.
 */
public class ClearEditText extends EditText implements TextWatcher, EditText.OnFocusChangeListener {
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
		// form, draws with the bounds already on the drawable.
		mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon lies between width minus total right padding and width minus plain right
		// padding; with width 300, right padding 10 and total 50, an ACTION_UP at x between 250
		// and 290 clears.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event still gets EditText's normal handling after a clear.
		return super.onTouchEvent(event);
	}

	public void onFocusChange(android.view.View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	/**
	 * This also overrides TextView's own onTextChanged, which runs from the super constructor
	 * before mClearDrawable is assigned; the null check covers that call.
	 */
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (mClearDrawable != null) {
			setClearIconVisible(hasFocus() && s.length() > 0);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void afterTextChanged(Editable s) {
	}

	public void setShakeAnimation() {
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
	}
}
