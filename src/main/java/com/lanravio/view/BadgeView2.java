/*
 * Builds a badge TextView that inserts itself beside a target view at construction. The
 * constructor rewires the view tree; later calls only move the badge or reveal it.
 */
package com.lanravio.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text badge over a target view. Like BadgeView, it wraps the target in a FrameLayout that takes
 * the target's place, so the target must already sit in a ViewGroup parent. The badge stays GONE
 * until show().
 */
public class BadgeView2 extends TextView {

	/** The same numbering as BadgeView.POSITION_TOP_RIGHT, the one position callers pass. */
	public static final int POSITION_TOP_RIGHT = 2;

	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView2(Context context, View target) {
		super(context);
		applyTo(target);
		// Must come after applyTo: the params are FrameLayout ones, matching the container the
		// badge now sits in.
		applyLayoutParams();
	}

	/**
	 * Any value other than POSITION_TOP_RIGHT leaves the gravity unset, and a FrameLayout then
	 * places the badge at the top left.
	 */
	public void setBadgePosition(int position) {
		this.badgePosition = position;
		applyLayoutParams();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	private void applyTo(View target) {
		// The container takes the target's slot and layout params; the badge is added after the
		// target so it draws above it.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewGroup group = (ViewGroup) target.getParent();
		// The container goes back in at the same index, which keeps the sibling order.
		int index = group.indexOfChild(target);
		FrameLayout container = new FrameLayout(getContext());
		// A view can have only one parent, so the target must leave the group before the container
		// can take it.
		group.removeView(target);
		group.addView(container, index, lp);
		container.addView(target);
		setVisibility(View.GONE);
		container.addView(this);
		group.invalidate();
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (badgePosition == POSITION_TOP_RIGHT) {
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
		}
		setLayoutParams(lp);
	}
}
