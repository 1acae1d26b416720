/*
 * Bean for the current user: an id with getter and setter, and a picture path with a setter.
 */
package com.zy.student.jpushmessage;

/**
 * 当前用户.
 */
public class UserInfo {
	private String userId;
	private String pricturePath;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPricturePath(String pricturePath) {
		this.pricturePath = pricturePath;
	}
}
