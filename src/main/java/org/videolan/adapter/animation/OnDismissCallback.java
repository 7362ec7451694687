package org.videolan.adapter.animation;

import android.widget.ListView;

/**
 * Invoked once per dismiss gesture; when positions arrive highest first, removing them in order
 * leaves the rest valid.
 */
public interface OnDismissCallback {

	/**
	 * Called when the user has indicated they would like to dismiss one or
	 * more list items.
	 * 
	 * @param listView
	 *            The originating {@link ListView}.
	 * @param reverseSortedPositions
	 *            An array of positions to dismiss.
	 */
	void onDismiss(ListView listView, int[] reverseSortedPositions);
}
