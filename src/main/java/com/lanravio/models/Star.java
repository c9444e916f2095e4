/*
 * Holds one star's ranking, fan count and glow-stick counters, plus creator fields filled only for
 * the profile page. The counters are ints starting at 0, and the string fields start null, except
 * avatar, which starts as "". toString lists every field except the two avatars, for logs.
 */
package com.lanravio.models;

/** A star (fan group) with its glow-stick counters and, on the profile page, its creator. */
public class Star {
	private String uid;
	private String nickname;
	/**
	 * Starts as "" so a star without an avatar still returns a non-null string.
	 */
	private String avatar = "";
	/**
	 * Starts at 0 until set.
	 */
	private int rank;
	private int fanNum;
	/** 0 when not lit today, 1 or more when lit. */
	private int lightMe;
	/**
	 * lightTotal, lightWan and lightLost are separate counters; nothing here derives one from
	 * another.
	 */
	private int lightTotal;
	private int lightWan;
	private int lightLost;
	/** 1 when the user is a member of the fan group. */
	private int isFans;
	/**
	 * An int, while uid is a String, so one side needs converting before the two are compared.
	 */
	private int createUid;
	private String createrName;
	/**
	 * Unlike avatar it has no "" default, so it stays null when the reply carries no creator.
	 */
	private String createrAvatar;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getFanNum() {
		return fanNum;
	}

	public void setFanNum(int fanNum) {
		this.fanNum = fanNum;
	}

	public int getLightMe() {
		return lightMe;
	}

	public void setLightMe(int lightMe) {
		this.lightMe = lightMe;
	}

	public int getLightTotal() {
		return lightTotal;
	}

	public void setLightTotal(int lightTotal) {
		this.lightTotal = lightTotal;
	}

	public int getLightWan() {
		return lightWan;
	}

	public void setLightWan(int lightWan) {
		this.lightWan = lightWan;
	}

	public int getLightLost() {
		return lightLost;
	}

	public void setLightLost(int lightLost) {
		this.lightLost = lightLost;
	}

	public int getIsFans() {
		return isFans;
	}

	public void setIsFans(int isFans) {
		this.isFans = isFans;
	}

	public int getCreateUid() {
		return createUid;
	}

	public void setCreateUid(int createUid) {
		this.createUid = createUid;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getCreaterAvatar() {
		return createrAvatar;
	}

	public void setCreaterAvatar(String createrAvatar) {
		this.createrAvatar = createrAvatar;
	}

	@Override
	public String toString() {
		return "Star [uid=" + uid + ", nickname=" + nickname + ", rank=" + rank + ", fanNum=" + fanNum
				+ ", lightMe=" + lightMe + ", lightTotal=" + lightTotal + ", lightWan=" + lightWan
				+ ", lightLost=" + lightLost + ", isFans=" + isFans + ", createUid=" + createUid
				+ ", createrName=" + createrName + "]";
	}
}
