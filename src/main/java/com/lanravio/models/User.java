package com.lanravio.models;

/** The signed-in account; an empty User (all fields "") means nobody is logged in. */
public class User {
	private String uid = "";
	private String usertype = "";
	private String username = "";
	private String password = "";
	private String nickname = "";
	private String gender = "";
	private String avatar = "";
	private String cu = "";
	private String cs = "";

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	/** Goes to the log, so the password and the session cookies are left out. */
	@Override
	public String toString() {
		return "User [uid=" + uid + ", username=" + username + ", usertype=" + usertype + ", nickname="
				+ nickname + ", gender=" + gender + ", avatar=" + avatar + "]";
	}
}
