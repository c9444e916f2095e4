/*
 * Extends ResponseData with the fields a successful login returns: account identity, profile
 * texts, a seckey and the cookie values cu and cs. Every field is a string as received, and only
 * avatar defaults to "", so every other field stays null when the reply leaves it out.
 */
package com.lanravio.models;

/** Reply of a login: the account fields and session cookies copied into the User. */
public class LoginResponseData extends ResponseData {
	/**
	 * Kept verbatim; this class neither reads nor combines cu and cs.
	 */
	private String cu;
	private String cs;
	private String uid;
	private String username;
	private String usertype;
	private String nickname;
	private String gender;
	/**
	 * Starts as "" so a login without an avatar still gives a non-null string.
	 */
	private String avatar = "";
	private String seckey;
	private String mood;
	private String provice;
	private String city;
	/**
	 * Kept as text; not parsed or checked here.
	 */
	private String birthday;

	public String getCu() {
		return cu;
	}

	public void setCu(String cu) {
		this.cu = cu;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSeckey() {
		return seckey;
	}

	public void setSeckey(String seckey) {
		this.seckey = seckey;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
