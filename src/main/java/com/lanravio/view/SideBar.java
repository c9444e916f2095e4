/*
 * Draws a fixed column of 27 index letters and maps a touch's y to one of them by splitting the
 * height into equal cells. The list it moves is set with setListView.
 */
package com.lanravio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter index beside a list: '#', then 'A' to 'Z', top to bottom. Touching a letter moves
 * the list to the position its SectionIndexer adapter gives for that letter; -1 means no row and
 * leaves the list where it is.
 */
public class SideBar extends View {

	/**
	 * Filled once by the static block: index 0 is '#', and 1 to 26 are 'A' to 'Z'.
	 */
	private static final char[] INDEX = new char[27];

	static {
		INDEX[0] = '#';
		for (int i = 1; i < INDEX.length; i++) {
			INDEX[i] = (char) ('A' + i - 1);
		}
	}

	private ListView mListView;
	private final Paint mPaint;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Up and cancel events are consumed without moving the list.
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
			return true;
		}
		float cellHeight = getHeight() / (float) INDEX.length;
		// E.g. a bar 540 high has cells 20 high, and y 45 gives cell 2, 'B'. The clamp keeps drags
		// above or below the bar on '#' or 'Z'.
		int index = (int) (event.getY() / cellHeight);
		index = Math.max(0, Math.min(index, INDEX.length - 1));
		if (mListView == null) {
			return true;
		}
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof SectionIndexer) {
			// The char widens to an int, so the section passed is the letter's char code ('B' is
			// 66), not the cell index.
			int position = ((SectionIndexer) adapter).getPositionForSection(INDEX[index]);
			if (position >= 0) {
				mListView.setSelection(position);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellHeight = getHeight() / (float) INDEX.length;
		// The letters fill most of a cell, up to the width of the bar.
		mPaint.setTextSize(Math.min(cellHeight * 0.8f, getWidth()));
		// With CENTER alignment, x is the middle of each letter.
		float x = getWidth() / 2f;
		for (int i = 0; i < INDEX.length; i++) {
			// Baseline near the bottom of the cell, so each letter sits inside its own cell.
			float y = cellHeight * (i + 1) - cellHeight * 0.15f;
			canvas.drawText(String.valueOf(INDEX[i]), x, y, mPaint);
		}
	}
}
