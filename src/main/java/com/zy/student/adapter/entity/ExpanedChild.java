/*
 * Holds the fixed text of one help answer for the expandable list.
 */
package com.zy.student.adapter.entity;

/**
 * 帮助页的一个回答.
 */
public class ExpanedChild {
	private String text;

	public ExpanedChild(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
