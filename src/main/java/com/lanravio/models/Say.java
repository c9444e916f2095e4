/*
 * Holds one post as shown in a list: author, text, one image path and counters, all as strings.
 * SayDetail extends it with pictures and comments, so list and detail screens share these fields.
 * Only avatar defaults to "", so a count missing from the reply stays null rather than "0".
 */
package com.lanravio.models;

/** A post in a star's say bar, as shown in the post lists. */
public class Say {
	private String id;
	/** The star's id ("star_id"). */
	private String statId;
	/**
	 * Kept as received; no category values are interpreted here.
	 */
	private String category;
	private String uid;
	private String nickname;
	private String content;
	/**
	 * One path only; the full set of pictures lives in SayDetail.
	 */
	private String imagepath;
	private String avatar = "";
	/**
	 * Counts are text; parse them before comparing or adding, because "10" sorts before "9" as a
	 * string.
	 */
	private String commentCount;
	private String shareCount;
	private String hotCount;
	/**
	 * Creation and update times are stored as received text and not parsed here.
	 */
	private String createTime;
	private String updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatId() {
		return statId;
	}

	public void setStatId(String statId) {
		this.statId = statId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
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

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getShareCount() {
		return shareCount;
	}

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}

	public void setHotCount(String hotCount) {
		this.hotCount = hotCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
