/*
 * Holds one user's unread counts by category, along with an id and uid as strings. Each counter is
 * an int starting at 0, so a Remind built without data reads as nothing unread.
 */
package com.lanravio.models;

/** Unread counters of the user: say-bar favourites and own posts, gifts, chats and system messages. */
public class Remind {
	private String id;
	private String uid;
	private int bbs_fav;
	private int bbs_mine;
	/**
	 * gift, chat and sysmsg are independent counters; nothing here sums them into a total.
	 */
	private int gift;
	private int chat;
	private int sysmsg;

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

	public int getBbs_fav() {
		return bbs_fav;
	}

	public void setBbs_fav(int bbs_fav) {
		this.bbs_fav = bbs_fav;
	}

	public int getBbs_mine() {
		return bbs_mine;
	}

	public void setBbs_mine(int bbs_mine) {
		this.bbs_mine = bbs_mine;
	}

	public int getGift() {
		return gift;
	}

	public void setGift(int gift) {
		this.gift = gift;
	}

	public int getChat() {
		return chat;
	}

	public void setChat(int chat) {
		this.chat = chat;
	}

	public int getSysmsg() {
		return sysmsg;
	}

	public void setSysmsg(int sysmsg) {
		this.sysmsg = sysmsg;
	}
}
