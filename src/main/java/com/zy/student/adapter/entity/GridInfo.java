/*
 * Plain holder for a grid entry's label, drawable resource id and target class-name string, filled
 * through constructors or setters; the two-argument constructor leaves activityUrl null.
 */
package com.zy.student.adapter.entity;

public class GridInfo {

	private String name;
	private int drawableId;
	private String activityUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public GridInfo(String name, int drawableId) {
		super();
		this.name = name;
		this.drawableId = drawableId;
	}

	/**
	 * Leaves every field at its default: null strings and drawable id 0.
	 */
	public GridInfo() {

	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}

	public GridInfo(String name, int drawableId, String activityUrl) {
		super();
		this.name = name;
		this.drawableId = drawableId;
		this.activityUrl = activityUrl;
	}

}
