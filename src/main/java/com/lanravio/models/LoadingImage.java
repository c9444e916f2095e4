/*
 * Pairs the splash picture's path with a version string; both are kept as received, and nothing
 * here compares versions.
 */
package com.lanravio.models;

/** The splash picture offered by the server and its version. */
public class LoadingImage {
	private String version;
	private String imgpath;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
}
