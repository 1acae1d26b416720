/*
 * Like Callable, except that call receives an IProgressListener and may throw any Exception.
 */
package com.zy.student.util.asynctask;

/** 在后台线程执行, 进度对话框显示期间 */
public interface ProgressCallable<T> {
	T call(IProgressListener pProgressListener) throws Exception;
}
