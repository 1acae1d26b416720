/*
 * An empty marker interface, passed as the argument of ProgressCallable.call; it declares no
 * methods.
 */
package com.zy.student.util.asynctask;

public interface IProgressListener {
}
