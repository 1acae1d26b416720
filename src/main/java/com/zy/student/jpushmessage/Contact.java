/*
 * Plain bean for one chat contact: id, name, phone and photo URL, a read flag held as an int, and
 * the text and date string of the latest message with that contact.
 */
package com.zy.student.jpushmessage;

/**
 * 聊天联系人 (contacts表) 和他的最后一条消息.
 */
public class Contact {
	private String id;
	private String name;
	private String phone;
	private String photoUrl;
	private int isRead;
	/**
	 * Both the message and its date are plain strings, so the date keeps whatever text form the
	 * caller stores.
	 */
	private String lastMessage;
	private String lastMessageDate;
	private boolean starredFriends;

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getLastMessageDate() {
		return lastMessageDate;
	}

	public void setLastMessageDate(String lastMessageDate) {
		this.lastMessageDate = lastMessageDate;
	}

	public boolean isStarredFriends() {
		return starredFriends;
	}
}
