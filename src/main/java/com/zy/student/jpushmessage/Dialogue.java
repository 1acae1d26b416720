/*
 * One chat message. userId holds the sender: DialogueActivity lays a message out on the left when
 * userId equals the teacher's id, and stores the student's own messages with userId set to the
 * student and otherId to the teacher. isRead takes IS_READ or UN_READ.
 */
package com.zy.student.jpushmessage;

/**
 * 一条聊天记录 (dialogue_record表).
 */
public class Dialogue {
	/** dialogue_record.isRead: updateDialogue writes 1 for read */
	public static final int IS_READ = 1;
	/**
	 * UN_READ marks a message not yet marked read by updateDialogue.
	 */
	public static final int UN_READ = 0;

	private String id;
	private String userId;
	private String otherId;
	private String imageUrl;
	private String url;
	private String title;
	private String message;
	private String createDate;
	private String headPortrait;
	private int isRead;

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOtherId() {
		return otherId;
	}

	public void setOtherId(String otherId) {
		this.otherId = otherId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
