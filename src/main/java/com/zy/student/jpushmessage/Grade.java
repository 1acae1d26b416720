/*
 * Plain bean for one grade: an id and the grade's name.
 */
package com.zy.student.jpushmessage;

/**
 * 年级 (grade表).
 */
public class Grade {
	private String id;
	private String gradeName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
}
