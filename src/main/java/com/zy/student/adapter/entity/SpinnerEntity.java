/*
 * Pairs an id with the value shown for it.
 */
package com.zy.student.adapter.entity;

public class SpinnerEntity {
	private String id;
	private String value;

	public SpinnerEntity(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getItemId() {
		return id;
	}

	public String getItemValue() {
		return value;
	}

	/**
	 * Array adapters show an item's toString, so the drop-down list displays the value.
	 */
	@Override
	public String toString() {
		return value;
	}
}
