/*
 * Declares the callback that receives the SpinnerEntity a user picks.
 */
package com.zy.student.adapter;

import com.zy.student.adapter.entity.SpinnerEntity;

public abstract class AbstractSpinerAdapter {

	public static interface IOnItemSelectListener {
		void onItemClick(SpinnerEntity entity);
	}
}
