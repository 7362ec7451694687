/*
 * Adapts a list of strings to a SwipeListView, keeping one inflated row per distinct item string
 * in lmap and returning that row in place of the recycled convertView. On an item's first bind the
 * row is inflated, its views are found, and an ImageLoadingTask is started for its thumbnail. Each
 * bind then resets the delete click listener to the current position and sets the label. It also
 * shows either the radio layout or the back layout according to LocalVideoFragment.isShowDeleted.
 * The back delete view closes the open row before asking the list to dismiss it.
 */
package org.videolan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.android.swipelistview.SwipeListView;

import java.util.HashMap;
import java.util.List;

import org.videolan.R;
import org.videolan.fragment.LocalVideoFragment;
import org.videolan.task.ImageLoadingTask;
import org.videolan.util.Util;

/**
 * String adapter for a SwipeListView whose rows carry no download view. Each item gets its own
 * cached row.
 */
public class SwipeVideoAdapter extends ArrayAdapter<String> {
	private List<String> objects;
	private Context context;
	private LayoutInflater mInflater;
	private SwipeListView mSwipeListView;
	private final  static String tag="SwipeVideoAdapter";
	private boolean isDeleted=false;
	private  String value=null;
	private ImageLoadingTask loadingTask=null;
	
	/**
	 * Maps an item to the row view built for it, so a row keeps its own thumbnail when items
	 * shift to other positions.
	 */
	HashMap<String,View> lmap = new HashMap<String,View>();
	/**
	 * objects is the same list ArrayAdapter reads through getItem; the isDeleted argument is kept,
	 * while getView reads the fragment's static flag.
	 */
	public SwipeVideoAdapter(Context context, int textViewResourceId,
			List<String> objects, SwipeListView swipeListView,boolean isDeleted) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.objects = objects;
		this.mSwipeListView = swipeListView;
		this.isDeleted = isDeleted;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Util.log(tag, "================================convertView="+convertView);
		// The passed convertView is discarded. Inflating and starting the thumbnail load happen
		// once per item.
		if (lmap.get(getItem(position)) == null) {
			// Inflated against parent without attaching it, so the row gets the list's layout
			// params and the list adds it itself.
			convertView = mInflater.inflate(
					R.layout.swipe_list_item, parent, false);
			holder = new ViewHolder();
			holder.thumbnailView = (ImageView) convertView
					.findViewById(R.id.video_thumbnail);
			holder.mFrontText = (TextView) convertView
					.findViewById(R.id.list_item_text);
			holder.mBackDelete = (TextView) convertView
					.findViewById(R.id.back_delete);
			holder.backLayout = (LinearLayout) convertView
					.findViewById(R.id.back_layout);
			holder.radiolayout = (LinearLayout) convertView
					.findViewById(R.id.radio_layout);
			String item =getItem(position);
			// Runs once per item, because later binds take the cached row from lmap and skip this
			// branch.
			loadingTask = new ImageLoadingTask(holder.thumbnailView,item,context);
			loadingTask.execute(holder.thumbnailView);
			// Equal item strings map to a single row, and entries are never removed, so a deleted
			// item's row stays cached.
			lmap.put(item, convertView);// 将当前item对应的view装入map

			convertView.setTag(holder);
		} else {
			// The cached row may now sit at a different position, which is why the listener,
			// visibility and text below are set again.
			convertView = lmap.get(getItem(position));
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A new listener on each bind keeps the captured position in step with where the cached
		// row is now shown.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwipeListView.closeAnimate(position);// 先关闭
				mSwipeListView.dismiss(position);// 才能删除
			}

		});
		
		// Checked on every bind, so flipping the static flag and redrawing switches every visible
		// row between the two layouts.
		if(LocalVideoFragment.isShowDeleted==true){//显示删除损坏视频列表信息
			Util.log(tag, "isDeleted==true");
			holder.radiolayout.setVisibility(View.VISIBLE);
			holder.backLayout.setVisibility(View.GONE);
		}else{//显示删除列表信息
			Util.log(tag, "isDeleted==false");
			holder.radiolayout.setVisibility(View.GONE);
			holder.backLayout.setVisibility(View.VISIBLE);
		}

		String item =getItem(position);
		holder.mFrontText.setText(item);
		
		
		Util.log(tag, "================================");
		Util.log(tag, "===========item="+item);
		return convertView;
	}

	class ViewHolder {
		ImageView thumbnailView;
		TextView mFrontText;
		TextView mBackDelete;
		TextView mBackEdit;
		LinearLayout backLayout;
		LinearLayout radiolayout;
	}

}
