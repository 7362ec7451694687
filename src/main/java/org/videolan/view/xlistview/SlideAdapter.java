/*
 * Feeds a list of MessageItem to a ListView, one row per item: each row is a
 * SlidingDeleteSlideView holding a TextView with the item's title. Every row gets the same slide
 * listener from the constructor, so one listener hears status changes from all rows.
 */
package org.videolan.view.xlistview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.videolan.task.ImageLoadingTask;

/**
 * Rows of SlidingDeleteListView: each MessageItem's title in a SlidingDeleteSlideView.
 */
public class SlideAdapter extends BaseAdapter {

	public interface OnDeleteListener {
		void onDelete(View view, int position);
	}

	private Activity mActivity;
	private List<MessageItem> mItems;
	private SlidingDeleteSlideView.OnSlideListener mOnSlideListener;
	private OnDeleteListener mOnDeleteListener;
	private boolean mIsLongState;
	private HashMap<Integer, Boolean> mCheckItemMap;

	public SlideAdapter(ImageLoadingTask loadingTask, Activity activity, List<MessageItem> items,
			LayoutInflater inflater, SlidingDeleteSlideView.OnSlideListener onSlideListener,
			OnDeleteListener onDeleteListener) {
		mActivity = activity;
		mItems = items;
		mOnSlideListener = onSlideListener;
		mOnDeleteListener = onDeleteListener;
	}

	public void setIsLongState(boolean isLongState) {
		mIsLongState = isLongState;
	}

	public void setCheckItemMap(HashMap<Integer, Boolean> checkItemMap) {
		mCheckItemMap = checkItemMap;
	}

	@Override
	public int getCount() {
		// Reads the list held since construction on every call, so changes to that same list
		// appear once the view is told the data changed.
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id shifts when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is built on every call and stored in the item's slideView, so each item
		// refers to the row last returned for it.
		MessageItem item = mItems.get(position);
		item.slideView = new SlidingDeleteSlideView(mActivity, mOnSlideListener);
		TextView title = new TextView(mActivity);
		title.setText(item.title);
		item.slideView.addView(title);
		return item.slideView;
	}
}
