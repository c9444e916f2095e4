/*
 * Supplies a GridView to the adapter-view pull-to-refresh base and routes its empty view through
 * the wrapper. The base constructor calls createRefreshableView with the element's attributes, so
 * the inner grid receives them too. The grid's own setEmptyView loops back to the outer view,
 * which reaches the platform method through setEmptyViewInternal.
 */
package com.lanravio.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView with pull to refresh. XML attributes of the element (numColumns and the like) also
 * reach the inner GridView.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new InternalGridView(context, attrs);
		// The attributes carry the wrapper's id, which the inner grid must not repeat.
		gv.setId(View.NO_ID);
		return gv;
	}

	/**
	 * Sends setEmptyView to the wrapper, which puts the view in its frame.
	 */
	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Goes through the outer view so the empty view lands in the wrapper frame; that
			// method then calls setEmptyViewInternal, not this method.
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Direct path to the platform method, used by
			// PullToRefreshAdapterViewBase.setEmptyView so that it does not recurse.
			super.setEmptyView(emptyView);
		}
	}
}
