/*
 * Receives one T and returns nothing; unlike its siblings, it declares no checked exception.
 */
package com.zy.student.util.asynctask;

/** 在UI线程接收结果; 后台任务出错时为null */
public interface Callback<T> {
	void onCallback(T pCallbackValue);
}
