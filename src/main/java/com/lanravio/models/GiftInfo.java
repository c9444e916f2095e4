/*
 * Holds one gift's description, counters, state and winners. Numeric fields come in as strings,
 * and the string setters parse them with Integer.parseInt or Long.parseLong, so a null or
 * non-numeric value throws NumberFormatException while the gift is being filled rather than later
 * on screen. The picture list, winner list and ExpressInfo are created with the object, so their
 * getters return null only if a setter is given null.
 */
package com.lanravio.models;

import java.util.ArrayList;

/** A gift to rob with credits; the server sends its numbers as strings, the screens use them as numbers. */
public class GiftInfo {
	private String id;
	private String title;
	private String desc;
	private String giftCoverPic;
	/**
	 * total stays a string and is never parsed here, unlike remainCount.
	 */
	private String total;
	/**
	 * Has two setters: the int one for values already numeric, the string one for server text,
	 * where "12" becomes 12.
	 */
	private int remainCount;
	private int creditsTotal;
	private int creditsConsume;
	/** 1 open, 0 not started yet, -1 ended. */
	private int flag;
	/** Seconds until the gift opens. */
	private long countDownTime;
	private String startTime;
	private String endTime;
	private String createTime;
	/**
	 * Starts empty and is handed out by reference, so pictures are added to this very list.
	 */
	private ArrayList<String> giftPics = new ArrayList<String>();
	private ArrayList<LuckUser> luckUsers = new ArrayList<LuckUser>();
	/**
	 * Starts with "" contact fields, so a gift whose reply has no express data reads as unclaimed.
	 */
	private ExpressInfo expressInfo = new ExpressInfo();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGiftCoverPic() {
		return giftCoverPic;
	}

	public void setGiftCoverPic(String giftCoverPic) {
		this.giftCoverPic = giftCoverPic;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public void setRemainCount(String remainCount) {
		// Throws NumberFormatException for null, "", or text such as "12.0".
		this.remainCount = Integer.parseInt(remainCount);
	}

	public int getCreditsTotal() {
		return creditsTotal;
	}

	public void setCreditsTotal(String creditsTotal) {
		// Parsed the same way; a value past Integer.MAX_VALUE also throws.
		this.creditsTotal = Integer.parseInt(creditsTotal);
	}

	public int getCreditsConsume() {
		return creditsConsume;
	}

	public void setCreditsConsume(String creditsConsume) {
		this.creditsConsume = Integer.parseInt(creditsConsume);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public long getCountDownTime() {
		return countDownTime;
	}

	public void setCountDownTime(String countDownTime) {
		// Parsed as a long number of seconds: "3600" means the gift opens in an hour.
		this.countDownTime = Long.parseLong(countDownTime);
	}

	/**
	 * Start and end times are kept as received text and are not parsed here.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/** Filled in place by the parser. */
	public ArrayList<String> getGiftPics() {
		return giftPics;
	}

	public ArrayList<LuckUser> getLuckUsers() {
		return luckUsers;
	}

	public void setLuckUsers(ArrayList<LuckUser> luckUsers) {
		this.luckUsers = luckUsers;
	}

	public ExpressInfo getExpressInfo() {
		return expressInfo;
	}

	public void setExpressInfo(ExpressInfo expressInfo) {
		this.expressInfo = expressInfo;
	}

	@Override
	public String toString() {
		// Shows the counters and state for logs, leaving out the texts, times and lists.
		return "GiftInfo [id=" + id + ", title=" + title + ", total=" + total + ", remainCount=" + remainCount
				+ ", creditsTotal=" + creditsTotal + ", creditsConsume=" + creditsConsume + ", flag=" + flag
				+ ", countDownTime=" + countDownTime + "]";
	}
}
