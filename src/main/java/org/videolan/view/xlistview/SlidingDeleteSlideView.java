package org.videolan.view.xlistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One row of SlidingDeleteListView: the row's content, with a delete holder at its right end that
 * a leftward swipe shows (status ON) and shrink()/shrinkByFast() hide again (status OFF).
 */
public class SlidingDeleteSlideView extends LinearLayout {
	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_ON = 2;

	/** Told of every change of status; status 2 (SLIDE_STATUS_ON) means the delete holder shows. */
	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private LinearLayout mContent;
	private LinearLayout mHolder;
	private OnSlideListener mOnSlideListener;
	private int mStatus = SLIDE_STATUS_OFF;

	SlidingDeleteSlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mContent = new LinearLayout(context);
		mContent.setOrientation(HORIZONTAL);
		addView(mContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		mHolder = new LinearLayout(context);
		mHolder.setVisibility(View.GONE);
		addView(mHolder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	LinearLayout getContentView() {
		return mContent;
	}

	LinearLayout getHolder() {
		return mHolder;
	}

	void setOnSlideListener(OnSlideListener listener) {
		mOnSlideListener = listener;
	}

	int getStatus() {
		return mStatus;
	}

	/** Shows the delete holder (the end of a leftward swipe). */
	void open() {
		setStatus(SLIDE_STATUS_ON);
	}

	/** Hides the delete holder, if it shows. */
	public void shrink() {
		setStatus(SLIDE_STATUS_OFF);
	}

	/** Hides the delete holder at once; rows carry no animation, so this is shrink(). */
	public void shrinkByFast() {
		shrink();
	}

	private void setStatus(int status) {
		if (mStatus == status) {
			return;
		}
		mStatus = status;
		mHolder.setVisibility(status == SLIDE_STATUS_ON ? View.VISIBLE : View.GONE);
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}
}
