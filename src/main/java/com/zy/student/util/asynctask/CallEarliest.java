/*
 * A one-method hook whose single call returns nothing and may throw any Exception.
 */
package com.zy.student.util.asynctask;

/** 后台任务开始前, 在UI线程执行 */
public interface CallEarliest<T> {
	void onCallEarliest() throws Exception;
}
