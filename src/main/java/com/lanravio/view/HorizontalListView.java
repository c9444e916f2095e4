/*
 * Builds one child per adapter item whenever the data changes, lays the children out side by side
 * and scrolls the whole row with scrollTo. The observer and setAdapter set mDataChanged, which
 * makes the next measure or layout rebuild the children. onLayout then works out mMaxScrollX, the
 * bound that drags and flings use. A GestureDetector handles the touches and starts the Scroller
 * for flings, and computeScroll plays each fling back frame by frame.
 */
package com.lanravio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays the adapter's items out in one row, left to right, and scrolls them sideways. Every item
 * view is created (the lists shown here are short). The list takes all touches itself: a tap
 * reports the item under it through OnItemClickListener, so click listeners on the item views
 * never fire.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * True when the child views no longer match the adapter; only fillChildren clears it.
	 */
	private boolean mDataChanged = false;
	/**
	 * How far the row can scroll, 0 when it fits; set in onLayout.
	 */
	private int mMaxScrollX = 0;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering keeps the previous adapter from triggering rebuilds.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mDataChanged = true;
		// Stops a running fling and starts the new data at the left edge.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Replaces all item views with new ones from the adapter.
	 */
	private void fillChildren() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// The convertView is always null, so item views are never reused; each rebuild creates
			// all of them anew.
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			// addViewInLayout, unlike addView, requests no new layout, which would loop here since
			// this runs inside measure or layout.
			addViewInLayout(child, -1, params, true);
		}
		mDataChanged = false;
	}

	/**
	 * Items take their own width; their height follows the list's height spec.
	 */
	private void measureChildren(int heightMeasureSpec) {
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed width, e.g. 120, is used exactly. WRAP_CONTENT and MATCH_PARENT are negative
			// and become UNSPECIFIED, so the item takes the width it asks for.
			int widthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
			child.measure(widthSpec, heightSpec);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		measureChildren(heightMeasureSpec);

		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			maxHeight = Math.max(maxHeight, getChildAt(i).getMeasuredHeight());
		}
		// The height is the tallest item plus padding, held to the parent's spec.
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		// The width follows the parent and never the items, so overflowing items make the row
		// wider than the view.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mDataChanged) {
			// Data can change after measuring, so a rebuild here measures to the height already
			// given.
			fillChildren();
			measureChildren(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// E.g. with padding 10 on each side and three items 120 wide, x ends at 370; adding 10
		// gives 380, so a 300 wide view can scroll 80.
		mMaxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
		// Pulls the scroll back when the content has shrunk below the current offset.
		if (getScrollX() > mMaxScrollX) {
			scrollTo(mMaxScrollX, 0);
		}
	}

	@Override
	public void computeScroll() {
		// True while a fling runs; postInvalidate asks for another frame, which calls this again.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is taken from the children, so item views never see one.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGesture.onTouchEvent(ev);
		return true;
	}

	private int clampScrollX(int x) {
		return Math.max(0, Math.min(x, mMaxScrollX));
	}

	private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A finger down stops a running fling. Returning true lets the detector report the
			// rest of the gesture.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A sideways drag keeps a vertical parent (a ScrollView) from taking the gesture.
			if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the previous x minus the current one, so a drag to the left is positive
			// and moves further into the row.
			scrollTo(clampScrollX(getScrollX() + Math.round(distanceX)), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward fling has negative velocity and must
			// raise scrollX. The scroller keeps the result between 0 and mMaxScrollX.
			mScroller.fling(getScrollX(), 0, Math.round(-velocityX), 0, 0, mMaxScrollX, 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Children keep their layout positions; scrolling moves the content by getScrollX.
			int x = Math.round(e.getX()) + getScrollX();
			int y = Math.round(e.getY()) + getScrollY();
			// E.g. with the layout above scrolled by 80, a tap at x 50 hits content x 130, the
			// left edge of the second item (130 to 250). A tap on padding hits nothing and returns
			// false.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}
