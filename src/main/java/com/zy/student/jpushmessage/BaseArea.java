/*
 * Plain bean for one area row: its id, its name, the id of its parent area and its level, each
 * read and written through a getter and setter.
 */
package com.zy.student.jpushmessage;

/**
 * 区域 (BASE_AREA表).
 */
public class BaseArea {
	private String id;
	private String name;
	private String parent_id;
	private int area_level;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public int getArea_level() {
		return area_level;
	}

	public void setArea_level(int area_level) {
		this.area_level = area_level;
	}
}
