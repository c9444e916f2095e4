/*
 * Holds one star's id, name and image path as shown on a profile, all strings null until set.
 */
package com.lanravio.models;

/** A star shown on a user's profile. */
public class ProfileStar {
	private String starid;
	private String name;
	private String imagepath;

	public String getStarid() {
		return starid;
	}

	public void setStarid(String starid) {
		this.starid = starid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}
}
