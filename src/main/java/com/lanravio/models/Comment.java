/*
 * Carries one comment's fields as strings for display. Only avatar has a default, so every other
 * field is null until its setter runs. toString lists id, uid, nickname, content and creation time
 * for logging.
 */
package com.lanravio.models;

/** A comment on a post. */
public class Comment {
	private String id;
	/** Id of the post. */
	private String tid;
	private String uid;
	private String nickname;
	private String content;
	/**
	 * Starts as "" so a comment built without an avatar still returns a non-null string.
	 */
	private String avatar = "";
	/**
	 * Kept as the text received; nothing here parses it as a date.
	 */
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		return "Comment [id=" + id + ", uid=" + uid + ", nickname=" + nickname + ", content=" + content
				+ ", createTime=" + createTime + "]";
	}
}
