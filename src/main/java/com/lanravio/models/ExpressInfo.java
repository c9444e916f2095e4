/*
 * Holds the mailing details of one won gift. logid and getTime start null; the three contact
 * fields start as "".
 */
package com.lanravio.models;

/** Where a won gift is mailed; empty address, phone or name means it has not been claimed. */
public class ExpressInfo {
	private String logid;
	private String getTime;
	/**
	 * The "" defaults make a fresh ExpressInfo, such as the one GiftInfo creates, read as
	 * unclaimed.
	 */
	private String address = "";
	private String phone = "";
	private String name = "";

	public String getLogid() {
		return logid;
	}

	public void setLogid(String logid) {
		this.logid = logid;
	}

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
