/*
 * Holds the fixed text of one help question, shown as a group heading.
 */
package com.zy.student.adapter.entity;

/**
 * 帮助页的一个问题.
 */
public class ExpanedGroup {
	private String text;

	public ExpanedGroup(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
