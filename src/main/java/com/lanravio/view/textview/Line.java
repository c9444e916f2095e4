/*
 * Collects the elements of one line and the width they use against a fixed maximum. The class only
 * stores width and canAdd, so callers must update both themselves.
 */
package com.lanravio.view.textview;

import java.util.ArrayList;

/**
 * One drawn line of CTextView: its elements, the width they take and the width available.
 */
public class Line {
	/**
	 * getElements returns this list itself, so callers add to it in place.
	 */
	private ArrayList<Element> elements = new ArrayList<Element>();
	/**
	 * Running total that callers keep through setWidth; nothing here sums the elements.
	 */
	private float width = 0;
	private float maxWidth;
	/** Set to false once an element did not fit, so the next character starts a new line. */
	private boolean canAdd = true;

	public Line(float maxWidth) {
		this.maxWidth = maxWidth;
	}

	public boolean isCanAdd() {
		return canAdd;
	}

	public void setCanAdd(boolean canAdd) {
		this.canAdd = canAdd;
	}

	public ArrayList<Element> getElements() {
		return elements;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getMaxWidth() {
		return maxWidth;
	}
}
