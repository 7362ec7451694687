package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the SwipeListView library's list: a plain ListView whose rows do not swipe, so no
 * row is ever open or swiped away. Only the adapters that nothing creates call it.
 */
public class SwipeListView extends ListView {

	/**
	 * Swipe settings in attrs go unread here, while the library's constructor reads them.
	 */
	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Closes the swiped-open row at position: no row opens here, so this does nothing. */
	public void closeAnimate(int position) {
	}

	/** Swipes the row at position away: rows do not swipe here, so this does nothing. */
	public void dismiss(int position) {
	}
}
