/*
 * Holds one winner's identity, contact details and claim time as strings, all null until set.
 */
package com.lanravio.models;

/** A winner of a gift. */
public class LuckUser {
	private String id;
	private String uid;
	/**
	 * name, mobile and address are stored as given; empty or null values pass through unchecked.
	 */
	private String name;
	private String avatar;
	private String mobile;
	private String address;
	/**
	 * Kept as received text; nothing here parses it.
	 */
	private String getTime;
	private String giftId;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}
}
