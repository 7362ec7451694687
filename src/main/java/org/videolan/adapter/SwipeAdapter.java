/*
 * Binds a list of strings to a SwipeListView and keeps one row view per item string in lmap. That
 * row is returned on later binds whatever convertView is passed. The first bind of an item
 * inflates its row and starts an ImageLoadingTask for its thumbnail. Later binds only refresh the
 * text, the delete listener and which layout is shown. The static LocalVideoFragment.isShowDeleted
 * flag decides on each bind whether the radio layout or the swipe-back layout is visible. Clicking
 * the back delete view closes the swiped row and then dismisses it through the list.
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

public class SwipeAdapter extends ArrayAdapter<String> {
	private List<String> objects;
	private Context context;
	private LayoutInflater mInflater;
	private SwipeListView mSwipeListView;
	private final  static String tag="SwipeAdapter";
	private boolean isDeleted=false;
	private  String value=null;
	private ImageLoadingTask loadingTask=null;
	
	/**
	 * Maps an item to the row view built for it, so a row keeps its own thumbnail when items
	 * shift to other positions.
	 */
	HashMap<String,View> lmap = new HashMap<String,View>();
	/**
	 * The list is also passed to ArrayAdapter, and getItem reads from it. isDeleted is stored
	 * here, but getView decides the layout from the static fragment flag.
	 */
	public SwipeAdapter(Context context, int textViewResourceId,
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
		// The convertView passed in is ignored. An item's row is inflated, and its thumbnail
		// load started, only the first time it is bound.
		if (lmap.get(getItem(position)) == null) {
			// Inflated against parent without attaching, so the layout params come from the list
			// while the list stays in charge of adding the row.
			convertView = mInflater.inflate(R.layout.swipe_list_item, parent, false);
			holder = new ViewHolder();
			holder.downLoadView = (ImageView) convertView.findViewById(R.id.video_download_Button);
			holder.thumbnailView = (ImageView) convertView.findViewById(R.id.video_thumbnail);
			holder.mFrontText = (TextView) convertView.findViewById(R.id.list_item_text);
			holder.mBackDelete = (TextView) convertView.findViewById(R.id.back_delete);
			holder.backLayout = (LinearLayout) convertView.findViewById(R.id.back_layout);
			holder.radiolayout = (LinearLayout) convertView.findViewById(R.id.radio_layout);
			String item =getItem(position);
			// Started only here, so each item's thumbnail is loaded once for the life of the
			// adapter.
			loadingTask = new ImageLoadingTask(holder.thumbnailView,item,context);
			loadingTask.execute(holder.thumbnailView);
			// Keyed by the item string: two equal strings share one cached row, and rows for
			// removed items stay in the map.
			lmap.put(item, convertView);// 将当前item对应的view装入map
			convertView.setTag(holder);
		} else {
			// A cached row can be bound at a new position after items shift, so everything that
			// depends on the position is set again below.
			convertView = lmap.get(getItem(position));
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Replaced on every bind so the click acts on the position the row has now, not the one it
		// had when it was cached.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwipeListView.closeAnimate(position);// 先关闭
				mSwipeListView.dismiss(position);// 才能删除
			}

		});
		
		// Read on every bind, so after the flag changes a redraw switches each row between the
		// radio layout and the back layout.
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
		// Set on every bind as well, though a cached row already shows the same item string.
		holder.mFrontText.setText(item);
		
		
		Util.log(tag, "================================");
		Util.log(tag, "===========item="+item);
		return convertView;
	}

	class ViewHolder {
		ImageView thumbnailView;
		ImageView downLoadView;
		TextView mFrontText;
		TextView mBackDelete;
		TextView mBackEdit;
		LinearLayout backLayout;
		LinearLayout radiolayout;
	}

}
