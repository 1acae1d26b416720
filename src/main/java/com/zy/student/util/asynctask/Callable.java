/*
 * Same shape as java.util.concurrent.Callable, but a separate type belonging to this package.
 */
package com.zy.student.util.asynctask;

/** 在后台线程执行 */
public interface Callable<T> {
	T call() throws Exception;
}
