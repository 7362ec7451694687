/*
 * Extends ListView with setters that keep a listener, the pull-load and sliding-delete switches,
 * refresh and loading flags and a refresh time string. stopRefresh and stopLoadMore clear those
 * flags, and setSelectionFromTop() with no arguments jumps to the first row.
 */
package org.videolan.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the slide-to-delete video screens (LocalVideoFragments and its SCJ copy, which no
 * screen opens): a ListView holding its listener and its refresh settings.
 */
public class SlidingDeleteListView extends ListView {

	/**
	 * Callbacks for refreshing, loading more, scrolling to a position and reaching the bottom; the
	 * list keeps a single listener, and each setXListViewListener call replaces the previous one.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onScrollListener(int position);

		void onScrollListenerBottom();
	}

	private IXListViewListener mListener;
	private boolean mPullLoadEnable;
	private boolean mEnableSlidingDelete;
	private boolean mRefreshing;
	private boolean mLoading;
	private String mRefreshTime;

	public SlidingDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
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

	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	/** Scrolls back to the top of the list. */
	public void setSelectionFromTop() {
		// Position 0 with offset 0 puts the first row's top at the list's top edge.
		setSelectionFromTop(0, 0);
	}
}
