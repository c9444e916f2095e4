/*
 * Declares a public and an internal setter for an empty view.
 */
package com.lanravio.view.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
