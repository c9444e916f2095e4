/*
 * Turns vertical drags into a refresh gesture around any content view that createRefreshableView
 * supplies. The constructor stacks a zero-height header, the content frame with weight 1 and a
 * zero-height footer, so a pull changes only the header or footer height. Touches pass through
 * onInterceptTouchEvent and onTouchEvent, and both call startDragIfNeeded to choose a direction.
 * pullTo then tracks pull versus release, and release either opens the layout and calls the
 * listener or resets. The app must call onRefreshComplete to close it again. State, direction,
 * start point and threshold are shared by these methods and cleared only by reset.
 */
package com.lanravio.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanravio.R;

/**
 * A vertical LinearLayout holding a header, the refreshable view (in a frame that also holds the
 * empty view) and a footer. Pulling down at the top of the content, past the header's height,
 * and releasing calls onRefresh / onPullDownToRefresh. Pulling up at the end calls
 * onPullUpToRefresh, only when an OnRefreshListener2 is set. With no listener nothing pulls.
 * With ptrMode pullFromEnd in the layout only the pull up works, and it calls onRefresh when no
 * OnRefreshListener2 is set.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The finger moves twice as far as the header opens. */
	private static final float FRICTION = 2.0f;

	/**
	 * States of one gesture: RESET when idle, PULL_TO_REFRESH below the threshold,
	 * RELEASE_TO_REFRESH past it, and REFRESHING from release until onRefreshComplete.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	/**
	 * Which layout the current gesture opens; PULL_FROM_END is also the ptrMode value compared in
	 * the constructor.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_FROM_START = 1;
	private static final int PULL_FROM_END = 2;

	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	/** The layout's ptrMode is pullFromEnd: only a pull up at the end refreshes. */
	private final boolean mPullFromEndOnly;
	private int mState = STATE_RESET;
	private int mPullDirection = PULL_NONE;
	private boolean mIsBeingDragged = false;
	private float mInitialMotionX;
	private float mInitialMotionY;
	/**
	 * Height the pulled layout must exceed to refresh, taken from that layout's content size when
	 * a drag starts.
	 */
	private int mThreshold;
	/**
	 * Distance in pixels a finger must move before a move counts as a drag, already scaled for the
	 * screen density.
	 */
	private final int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Any other ptrMode value, including a missing attribute that defaults to 0, leaves the
		// pull down enabled.
		mPullFromEndOnly = a.getInt(R.styleable.PullToRefresh_ptrMode, 0) == PULL_FROM_END;
		a.recycle();

		mHeaderLayout = new LoadingLayout(context, false);
		// Height 0 hides the header until pullTo gives it a height.
		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 gives the frame all the space that the header and footer leave.
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		mFooterLayout = new LoadingLayout(context, true);
		addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Called from the constructor, before the subclass's own fields are set.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the content shows its first row at the top edge. */
	protected abstract boolean isReadyForPullStart();

	/** True when the content shows its last row at the bottom edge. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** The frame around the refreshable view, where the empty view goes. */
	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		// Setting one kind of listener clears the other, so at most one is active; release still
		// checks both, in order.
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Closes the header or footer after a refresh. Does nothing when no refresh is in progress.
	 */
	public final void onRefreshComplete() {
		if (mState == STATE_REFRESHING) {
			reset();
		}
	}

	private boolean isPullEnabled() {
		// No pulling while a refresh is open, so a second gesture can't call the listener again
		// before onRefreshComplete.
		return (mOnRefreshListener != null || mOnRefreshListener2 != null) && mState != STATE_REFRESHING;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotionX = event.getX();
				mInitialMotionY = event.getY();
				// Each gesture starts undragged, and startDragIfNeeded measures the move from this
				// start point.
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					startDragIfNeeded(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		// Once dragging, the rest of the gesture comes to onTouchEvent and the child gets a cancel.
		return mIsBeingDragged;
	}

	/**
	 * Gets the gesture after onInterceptTouchEvent took it, or from the start when no child took
	 * the down event (an empty view that is not clickable, for example).
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotionX = event.getX();
				mInitialMotionY = event.getY();
				mIsBeingDragged = false;
				// Returning true for the down event keeps the rest of the gesture coming here when
				// no child claimed it.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					startDragIfNeeded(event);
				}
				if (mIsBeingDragged) {
					pullTo(event.getY());
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// release runs only when a drag started, so a tap or a horizontal swipe leaves
					// the state untouched.
					release();
				}
				return true;
		}
		return false;
	}

	/**
	 * A move longer than the touch slop, mostly vertical, starts a pull: down when the content is
	 * at its start, up (only with an OnRefreshListener2) when it is at its end.
	 */
	private void startDragIfNeeded(MotionEvent event) {
		float dy = event.getY() - mInitialMotionY;
		float dx = event.getX() - mInitialMotionX;
		// Example: with a slop of 16, dy 20 and dx 25 starts no drag because the move is more
		// horizontal than vertical, while dy 20 and dx 5 does start one.
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && !mPullFromEndOnly && isReadyForPullStart()) {
			mPullDirection = PULL_FROM_START;
			mThreshold = mHeaderLayout.getContentSize();
			mIsBeingDragged = true;
		} else if (dy < 0 && (mPullFromEndOnly || mOnRefreshListener2 != null) && isReadyForPullEnd()) {
			mPullDirection = PULL_FROM_END;
			mThreshold = mFooterLayout.getContentSize();
			mIsBeingDragged = true;
		}
	}

	private LoadingLayout getPullLayout() {
		return mPullDirection == PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private void pullTo(float y) {
		// Distance is measured from the start point, so the sign flips for a pull up.
		float moved = mPullDirection == PULL_FROM_START ? y - mInitialMotionY : mInitialMotionY - y;
		// Example: a 150 px finger move opens the layout by round(75) = 75 px, and moving back
		// past the start point clamps to 0.
		int distance = Math.max(0, Math.round(moved / FRICTION));
		LoadingLayout layout = getPullLayout();
		layout.setHeight(distance);
		// The layout is told only on a change of state, so repeated moves within one state don't
		// call it again.
		if (distance > mThreshold) {
			if (mState != STATE_RELEASE_TO_REFRESH) {
				mState = STATE_RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			}
		} else if (mState != STATE_PULL_TO_REFRESH) {
			mState = STATE_PULL_TO_REFRESH;
			layout.pullToRefresh();
		}
	}

	/**
	 * Past the threshold the layout stays open at its content height and the listener is told;
	 * otherwise it closes.
	 */
	private void release() {
		// Covers a release at or below the threshold, including a pull that never left
		// PULL_TO_REFRESH.
		if (mState != STATE_RELEASE_TO_REFRESH) {
			reset();
			return;
		}
		mState = STATE_REFRESHING;
		LoadingLayout layout = getPullLayout();
		// Shrinks the layout to its content height, so the refresh indicator stays in view while
		// the listener works.
		layout.setHeight(mThreshold);
		layout.refreshing();
		if (mPullDirection == PULL_FROM_START) {
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh(this);
			} else if (mOnRefreshListener2 != null) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		} else if (mOnRefreshListener2 != null) {
			mOnRefreshListener2.onPullUpToRefresh(this);
		} else if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void reset() {
		mState = STATE_RESET;
		mPullDirection = PULL_NONE;
		// Both layouts close, because reset runs after a refresh and after a short pull, whichever
		// direction was active.
		mHeaderLayout.setHeight(0);
		mHeaderLayout.reset();
		mFooterLayout.setHeight(0);
		mFooterLayout.reset();
	}

	public static interface OnRefreshListener<V extends View> {

		/** Called when a pull down is released past the header's height. */
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {

		/** Called when a pull down is released past the header's height. */
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** Called when a pull up at the end is released past the footer's height. */
		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
