package com.fortysevendeg.android.swipelistview;

/**
 * Stand-in for the SwipeListView library's BaseSwipeListViewListener: the listener whose methods
 * do nothing until overridden.
 */
public class BaseSwipeListViewListener {

	/** The front view of the row at position was clicked. */
	public void onClickFrontView(int position) {
	}

	/** The rows at these positions, highest first, were swiped away. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
