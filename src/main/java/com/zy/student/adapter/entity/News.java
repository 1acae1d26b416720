/*
 * Holds one announcement as plain text fields (title, source, date, url and id), each with a
 * getter and setter and each null until set. The date is kept as text and never parsed here.
 */
package com.zy.student.adapter.entity;

/**
 * 一条公告: 标题, 摘要, 日期, 图片路径, id.
 */
public class News {
	private String title;
	private String source;
	private String date;
	private String url;
	private String id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
