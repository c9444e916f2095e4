/*
 * Holds the reply to a rob attempt: whether it worked, its log id, the first-rob flag and the new
 * credit total.
 */
package com.lanravio.models;

/** Outcome of robbing a gift. */
public class RobResult {
	/**
	 * false until set, so an unfilled result reads as failed.
	 */
	private boolean status;
	private String logid;
	/** 1 when this was the user's first rob. */
	private int firstRob;
	/**
	 * Kept as text and only written here; it is not parsed.
	 */
	private String totalCredits;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getLogid() {
		return logid;
	}

	public void setLogid(String logid) {
		this.logid = logid;
	}

	public int getFirstRob() {
		return firstRob;
	}

	public void setFirstRob(int firstRob) {
		this.firstRob = firstRob;
	}

	public void setTotalCredits(String totalCredits) {
		this.totalCredits = totalCredits;
	}
}
