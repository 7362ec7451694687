/*
 * A horizontal LinearLayout row that tracks a slide status and reports changes to a listener.
 * shrink() sets the status back to off and tells the listener, and shrinkByFast() does exactly the
 * same.
 */
package org.videolan.view.xlistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One row of SlidingDeleteListView; shrink() and shrinkByFast() close its delete holder.
 */
public class SlidingDeleteSlideView extends LinearLayout {
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_ON = 2;

	/** Told of a change of status; status 2 (SLIDE_STATUS_ON) means the delete holder shows. */
	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private OnSlideListener mOnSlideListener;
	private int mStatus = SLIDE_STATUS_OFF;

	SlidingDeleteSlideView(Context context, OnSlideListener listener) {
		super(context);
		mOnSlideListener = listener;
	}

	public void shrink() {
		// Only a change is reported: calling shrink on a row that is already off does nothing.
		if (mStatus != SLIDE_STATUS_OFF) {
			mStatus = SLIDE_STATUS_OFF;
			mOnSlideListener.onSlide(this, mStatus);
		}
	}

	public void shrinkByFast() {
		shrink();
	}
}
