/*
 * Supplies a ListView to the adapter-view pull-to-refresh base, passing on the element's
 * attributes. The inner list forwards its setEmptyView to the outer view, which places the empty
 * view in its frame. The outer view then reaches the platform method through setEmptyViewInternal,
 * so the call does not loop.
 */
package com.lanravio.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView with pull to refresh. XML attributes of the element also reach the inner ListView.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// The attributes carry the wrapper's id; the inner list gets its own.
		lv.setId(android.R.id.list);
		return lv;
	}

	/**
	 * Sends setEmptyView to the wrapper, which puts the view in its frame.
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Forwards to the outer view so the empty view goes into the wrapper frame instead of
			// being set only on the list.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Platform behaviour, reached from PullToRefreshAdapterViewBase.setEmptyView without
			// coming back through the override above.
			super.setEmptyView(emptyView);
		}
	}
}
