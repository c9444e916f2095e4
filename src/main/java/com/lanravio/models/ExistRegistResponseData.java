/*
 * Adds the account check's fields to the code, msg and data it inherits from ResponseData.
 */
package com.lanravio.models;

/** Reply of the "is this account registered" check. */
public class ExistRegistResponseData extends ResponseData {
	/**
	 * stat is kept as a raw int starting at 0; no values are interpreted here.
	 */
	private int stat;
	private String username;
	private String usertype;

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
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
}
