/*
 * Names one game item and its price, an int in credits that is 0 until set.
 */
package com.lanravio.models;

/** A game item and its price in credits. */
public class Props {
	private String name;
	private int price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
