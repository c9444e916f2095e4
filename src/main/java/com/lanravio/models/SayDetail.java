/*
 * Extends Say with the favourite state, a mood and the post's pictures and comments; both lists
 * start empty.
 */
package com.lanravio.models;

import java.util.ArrayList;
import java.util.List;

/** A post with its pictures and the first page of its comments. */
public class SayDetail extends Say {
	/**
	 * Kept as text; it is not turned into a boolean here.
	 */
	private String is_favorite;
	/** No reply carries a mood; it stays "". */
	private String mood = "";
	private ArrayList<String> pics = new ArrayList<String>();
	/**
	 * setComments replaces this list by reference, while pics has no setter, so its list is always
	 * the one created here.
	 */
	private List<Comment> comments = new ArrayList<Comment>();

	public String getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}

	public String getMood() {
		return mood;
	}

	/** Filled in place by the parser. */
	public ArrayList<String> getPics() {
		return pics;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
}
