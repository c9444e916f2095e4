/*
 * Holds one message or conversation row, filled from a server reply or from a row of the local
 * message table. Every field but unreadMsgNum is a string starting null; unreadMsgNum starts at 0,
 * which reads as no unread messages.
 */
package com.lanravio.models;

/** A private message, from the server or from the local message table. */
public class PrivateMessage {
	private String id;
	private String uid;
	private String name;
	private String content;
	private String date;
	private String avatar;
	/**
	 * Kept as received; no values of code are interpreted here.
	 */
	private String code;
	/** Id of the other side of the conversation. */
	private String msgId;
	/**
	 * An int rather than text, so counts can be added to directly.
	 */
	private int unreadMsgNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getUnreadMsgNum() {
		return unreadMsgNum;
	}

	public void setUnreadMsgNum(int unreadMsgNum) {
		this.unreadMsgNum = unreadMsgNum;
	}
}
