/*
 * Adds a loudness value to a User; decibel is a long that is 0 until set.
 */
package com.lanravio.models;

/** A fan on a star's scream ranking, with the loudness they reached. */
public class ScreamFan extends User {
	private long decibel;

	public void setDecibel(long decibel) {
		this.decibel = decibel;
	}
}
