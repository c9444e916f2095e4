/*
 * Holds one piece of text with its position range and measures it with a shared Paint. Widths
 * therefore follow the paint's current size and typeface, and they are computed on each call
 * rather than stored.
 */
package com.lanravio.view.textview;

import android.graphics.Paint;

/**
 * A run of text drawn as one piece by CTextView: a single character, or a word of letters. Its
 * width is measured with the view's paint.
 */
public class Element {
	private Paint paint;
	private String text = "";
	private int startPos;
	private int endPos;

	public Element(Paint paint) {
		this.paint = paint;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	/** The drawn width of the current text. */
	public float getWidth() {
		// Measured on every call, so a change to the shared paint shows up without updating the
		// element.
		return paint.measureText(text);
	}

	public float measureChar(char c) {
		return paint.measureText(String.valueOf(c));
	}
}
