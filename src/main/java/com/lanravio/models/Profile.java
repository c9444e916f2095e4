/*
 * Holds a user's profile as the server returns it, together with the code and msg of ResponseData,
 * so a registration reply can be read straight into a Profile. Fields are strings as received.
 * avatar and the two location codes start as "" and the star list starts empty, while the rest
 * start null, so a profile without location or avatar still answers with non-null values for
 * those.
 */
package com.lanravio.models;

import java.util.ArrayList;
import java.util.List;

/** A user's public profile; also the reply of a registration. */
public class Profile extends ResponseData {
	private String uid;
	private String username;
	private String usertype;
	private String seckey;
	private String nickname;
	private String mood;
	private String gender;
	private String birthday;
	/**
	 * Starts as "" so a profile without an avatar still returns a non-null string.
	 */
	private String avatar = "";
	private String provice;
	private String city;
	/**
	 * Both codes start as "" so a profile with no location still returns non-null codes.
	 */
	private String provice_code = "";
	private String city_code = "";
	private String regtime;
	/**
	 * A total kept as text; not parsed here.
	 */
	private String bbs_topic_total;
	/**
	 * Kept as text; no values are interpreted here.
	 */
	private String is_black;
	/**
	 * Starts empty; setStarlist keeps the list it is given instead of copying it.
	 */
	private List<ProfileStar> starlist = new ArrayList<ProfileStar>();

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

	public String getSeckey() {
		return seckey;
	}

	public void setSeckey(String seckey) {
		this.seckey = seckey;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getProvice_code() {
		return provice_code;
	}

	public void setProvice_code(String provice_code) {
		this.provice_code = provice_code;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}

	public String getBbs_topic_total() {
		return bbs_topic_total;
	}

	public void setBbs_topic_total(String bbs_topic_total) {
		this.bbs_topic_total = bbs_topic_total;
	}

	public String getIs_black() {
		return is_black;
	}

	public void setIs_black(String is_black) {
		this.is_black = is_black;
	}

	public List<ProfileStar> getStarlist() {
		return starlist;
	}

	public void setStarlist(List<ProfileStar> starlist) {
		// Passing null here makes getStarlist return null afterwards.
		this.starlist = starlist;
	}
}
