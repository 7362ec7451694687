package org.videolan.view.xlistview;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.videolan.task.ImageLoadingTask;

/**
 * Rows of SlidingDeleteListView: each MessageItem shows its title in a SlidingDeleteSlideView
 * whose delete holder calls the OnDeleteListener with the row's position. In the long (edit)
 * state each row shows a check box that follows the check map (keyed by position).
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
	private HashMap<Integer, Boolean> mCheckItemMap = new HashMap<Integer, Boolean>();

	/** The loading task and the inflater are taken for the callers' sake; rows are built in code. */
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
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SlidingDeleteSlideView slideView;
		Holder holder;
		if (convertView == null) {
			slideView = new SlidingDeleteSlideView(mActivity);
			holder = new Holder();
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					mActivity.getResources().getDisplayMetrics());
			LinearLayout content = slideView.getContentView();
			content.setGravity(Gravity.CENTER_VERTICAL);
			content.setPadding(pad, pad, pad, pad);
			holder.check = new CheckBox(mActivity);
			holder.check.setClickable(false);
			holder.check.setFocusable(false);
			content.addView(holder.check);
			holder.title = new TextView(mActivity);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			content.addView(holder.title);
			holder.delete = new ImageButton(mActivity);
			holder.delete.setImageResource(android.R.drawable.ic_menu_delete);
			holder.delete.setFocusable(false);
			slideView.getHolder().addView(holder.delete, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			slideView.setTag(holder);
		} else {
			slideView = (SlidingDeleteSlideView) convertView;
			holder = (Holder) slideView.getTag();
			// A recycled row starts closed; its old listener must not hear of it.
			slideView.setOnSlideListener(null);
			slideView.shrinkByFast();
		}
		slideView.setOnSlideListener(mOnSlideListener);

		MessageItem item = mItems.get(position);
		item.slideView = slideView;
		holder.title.setText(item.title);
		holder.check.setVisibility(mIsLongState ? View.VISIBLE : View.GONE);
		Boolean checked = mCheckItemMap == null ? null : mCheckItemMap.get(position);
		holder.check.setChecked(checked != null && checked);
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListener != null) {
					mOnDeleteListener.onDelete(v, position);
				}
			}
		});
		return slideView;
	}

	private static class Holder {
		CheckBox check;
		TextView title;
		ImageButton delete;
	}
}
