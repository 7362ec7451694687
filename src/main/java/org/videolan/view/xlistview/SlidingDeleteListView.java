package org.videolan.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows (SlidingDeleteSlideView) open their delete holder on a leftward swipe and
 * close on a rightward one. Pulling past the top asks the listener to refresh, pushing past the
 * bottom (when enabled) to load more; scrolling reports the first visible position and reaching
 * the last row. A header row carries the last refresh time, so list
 * positions run one ahead of the adapter's.
 */
public class SlidingDeleteListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		/** The first visible position, on every scroll. */
		void onScrollListener(int position);

		/** The last row came into view. */
		void onScrollListenerBottom();
	}

	private IXListViewListener mListener;
	private TextView mRefreshTimeView;
	private boolean mPullLoadEnable;
	private boolean mEnableSlidingDelete;
	private boolean mRefreshing;
	private boolean mLoading;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private SlidingDeleteSlideView mTouchedRow;
	private boolean mSliding;

	public SlidingDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		FrameLayout header = new FrameLayout(context);
		mRefreshTimeView = new TextView(context);
		mRefreshTimeView.setVisibility(View.GONE);
		header.addView(mRefreshTimeView);
		addHeaderView(header, null, false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mListener != null) {
					mListener.onScrollListener(firstVisibleItem);
					if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
						mListener.onScrollListenerBottom();
					}
				}
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	public void setEnableSlidingDelete(boolean enable) {
		mEnableSlidingDelete = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		mRefreshing = false;
	}

	public void stopLoadMore() {
		mLoading = false;
	}

	/** Shows the time of the last refresh in the header; an empty text hides it. */
	public void setRefreshTime(String time) {
		mRefreshTimeView.setText(time);
		mRefreshTimeView.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** Scrolls back to the top of the list. */
	public void setSelectionFromTop() {
		setSelectionFromTop(0, 0);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if (isTouchEvent && mListener != null) {
			if (deltaY < 0 && !mRefreshing) {
				mRefreshing = true;
				mListener.onRefresh();
			} else if (deltaY > 0 && mPullLoadEnable && !mLoading) {
				mLoading = true;
				mListener.onLoadMore();
			}
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			mTouchedRow = null;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				if (row instanceof SlidingDeleteSlideView) {
					mTouchedRow = (SlidingDeleteSlideView) row;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSliding && mEnableSlidingDelete && mTouchedRow != null) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mSliding = true;
					// The list drops its pending click or scroll: the gesture belongs to the row.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (mSliding) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSliding) {
				mSliding = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					if (ev.getX() < mDownX) {
						mTouchedRow.open();
					} else {
						mTouchedRow.shrink();
					}
				}
				mTouchedRow = null;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
