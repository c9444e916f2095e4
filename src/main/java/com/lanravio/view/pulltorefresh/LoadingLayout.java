/*
 * Holds the arrow image, progress bar and labels for one end of a pull-to-refresh list. The owner
 * drives it: setHeight follows the pull and getContentSize gives the threshold. reset,
 * pullToRefresh, releaseToRefresh and refreshing switch the label and choose whether the image or
 * the progress bar shows.
 */
package com.lanravio.view.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravio.R;

/**
 * The header (pull down) or footer (pull up) of a pull-to-refresh view. Its height is the pull
 * distance, so it grows out of the list edge while the user pulls and shrinks to 0 at rest.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final View mInner;
	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mText;
	private final TextView mSubText;

	/**
	 * Labels for the three states. The setters change them without touching the text already
	 * shown, which updates at the next state call.
	 */
	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	/**
	 * A footer takes the "from bottom" labels and keeps its content at its top edge, a header at
	 * its bottom edge, the edge next to the list.
	 */
	LoadingLayout(Context context, boolean footer) {
		super(context);
		// Inflating into this makes the layout's root view the only child, taken as mInner below.
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mInner = getChildAt(0);
		// The cast holds because inflating with this as the parent gives the root FrameLayout
		// params.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInner.getLayoutParams();
		lp.gravity = (footer ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
		mInner.setLayoutParams(lp);

		mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

		if (footer) {
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		}
		setLastUpdatedLabel(null);
		// Starts in the resting state: pull label, image shown, progress hidden.
		reset();
	}

	/**
	 * The natural height of the content: a pull longer than this refreshes on release, and a
	 * refresh keeps the layout open at this height.
	 */
	int getContentSize() {
		// Measures with no limits on every call, so the result reflects the current text and
		// typeface.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mInner.measure(unspecified, unspecified);
		return mInner.getMeasuredHeight();
	}

	void setHeight(int height) {
		// Uses the layout params a parent gives, so this works only once the layout has been
		// added. An unchanged height skips a layout pass.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	void reset() {
		mText.setText(mPullLabel);
		mImage.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Only the label changes; image and progress stay as they are.
	 */
	void pullToRefresh() {
		mText.setText(mPullLabel);
	}

	void releaseToRefresh() {
		mText.setText(mReleaseLabel);
	}

	void refreshing() {
		mText.setText(mRefreshingLabel);
		// INVISIBLE, unlike GONE, keeps the image's space, so the text does not shift while
		// refreshing.
		mImage.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// The sub text shows only when there is a label.
		mSubText.setText(label);
		mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		// Sets both lines so they share one typeface.
		mText.setTypeface(tf);
		mSubText.setTypeface(tf);
	}
}
