/*
 * Holds an interface call's success flag, false until set, and a message.
 */
package com.zy.student.adapter.entity;

/**
 * 接口结果.
 */
public class Result {
	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
