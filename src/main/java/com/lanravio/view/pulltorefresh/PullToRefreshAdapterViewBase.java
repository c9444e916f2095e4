/*
 * Adds to the pull-to-refresh base what an AbsListView needs. setAdapter passes the adapter
 * straight to the inner view, and setEmptyView moves a view into the wrapper frame and registers
 * it with the list. The two readiness checks tell the base's touch handling whether a pull may
 * start in each direction. The base calls them when a move passes the touch slop, so each call
 * reads the current layout. When the inner view implements EmptyViewMethodAccessor, its own
 * setEmptyView calls back here, and setEmptyViewInternal reaches the platform method without
 * looping.
 */
package com.lanravio.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * The pull-to-refresh wrapper for list and grid views: adapter, empty view, and the checks for
 * the first and last rows.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	/**
	 * The empty view now in the wrapper frame, kept so the next call can take it out; null when
	 * there is none.
	 */
	private View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/**
	 * Puts the view into the frame over the refreshable view; the adapter view shows it while its
	 * adapter is empty. A null removes the current one.
	 */
	public final void setEmptyView(View newEmptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (mEmptyView != null) {
			wrapper.removeView(mEmptyView);
		}
		if (newEmptyView != null) {
			// A view can have only one parent, and addView throws for a child that still has one,
			// so the view is first detached from any earlier parent.
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			wrapper.addView(newEmptyView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		T refreshableView = getRefreshableView();
		// The list and grid subclasses override setEmptyView to call this method, so calling it on
		// them would recurse; setEmptyViewInternal reaches the platform implementation instead.
		if (refreshableView instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(newEmptyView);
		} else {
			refreshableView.setEmptyView(newEmptyView);
		}
		mEmptyView = newEmptyView;
	}

	/**
	 * An empty or not yet laid out view counts as being at its start.
	 */
	@Override
	protected boolean isReadyForPullStart() {
		T view = getRefreshableView();
		if (view.getChildCount() == 0) {
			return true;
		}
		// At position 0 the first child may still be scrolled partly above the padding, and only a
		// top at or below the top padding means no further upward scroll. Example: with top
		// padding 8, a child top of 8 is ready and a child top of -3 is not.
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	/**
	 * An empty or not yet laid out view counts as being at its end.
	 */
	@Override
	protected boolean isReadyForPullEnd() {
		T view = getRefreshableView();
		int childCount = view.getChildCount();
		if (childCount == 0) {
			return true;
		}
		// Needs both the last adapter position on screen and its bottom inside the bottom padding.
		// Example: height 800 and bottom padding 10 accept a last child bottom of 790 but not 795.
		return view.getLastVisiblePosition() == view.getCount() - 1
				&& view.getChildAt(childCount - 1).getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
