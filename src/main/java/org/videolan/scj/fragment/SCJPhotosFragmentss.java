/*
 * Lists gallery photo paths from Util.getGalleryPhotos in a grid, opens LoadingImageActivity with
 * the tapped path, and offers a select-and-delete mode. The options menu reveals the delete bar
 * and posts IS_SHOW_DELETED to handler, which copies every path into the adapter's selectList and
 * rebinds the grid so getView shows each row checked. Cancel posts IS_SHOW_DELETED_CANCAL to hide
 * the boxes, and Delete removes each selected file from disk and from the adapter. The field
 * isShowDeleted is the shared state read by getView and changed by handler, box clicks and
 * onDestroy.
 */
package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.videolan.R;
import org.videolan.activity.LoadingImageActivity;
import org.videolan.adapter.VideoAdapter;
import org.videolan.service.LocalService;
import org.videolan.util.Util;

@SuppressLint({ "NewApi", "ValidFragment" })
public class SCJPhotosFragmentss extends Fragment implements View.OnClickListener {

	private static final String TAG = "PhotosFragment";

	private GridView gridView;

	private ImageAdapter adapter;

	public FragmentActivity activity;

	private RelativeLayout dltLayOut;
	private Button deleteBtn, cancelBtn;
	private FrameLayout checkLayout;
	private CheckBox checkBoxBtn;
	private ArrayList<String> pathList;
	private TextView errorTextView;
	private LinearLayout loadingLyt;


	// Selection mode read by getView: 1 shows every box checked, 0 hides every box, and -1 leaves
	// rows to mirror selectList while the delete bar is visible. A box click and onDestroy reset
	// it to -1.
	public int isShowDeleted = -1;

	private static final int IS_SHOW_DELETED = 1;
	private static final int IS_SHOW_DELETED_CANCAL = 2;
	private VideoAdapter mAdapter;
	private ListView mListView;
	
	private LocalService  service;

	public SCJPhotosFragmentss() {

	}
	
	// The service is stored here and, in this class, only appears in the onAttach log line.
	public SCJPhotosFragmentss (LocalService service){
		this.service = service;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity or this cast throws. The image loader is initialised
		// here because onAttach runs before onCreateView, and getView relies on
		// ImageLoader.getInstance().
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "===>>onAttach(),service=" + service);
		Util.initImageLoader(this.activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_photos, container,
				false);
		
		dltLayOut = (RelativeLayout) rootView.findViewById(R.id.dlt_layout);

		gridView = (GridView) rootView.findViewById(R.id.photo_grid_view);

		deleteBtn = (Button) rootView.findViewById(R.id.delete_btn);
		cancelBtn = (Button) rootView.findViewById(R.id.cancel_btn);
	
		deleteBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		gridView.setFastScrollEnabled(true);
		// handler is a field initializer, so it already exists here. The adapter is filled by
		// loadImage before it is attached to the grid.
		adapter = new ImageAdapter(activity, handler);
		loadImage();

		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity,
						LoadingImageActivity.class);
				// The viewer receives the photo's path under the "path" extra.
				intent.putExtra("path", (String) adapter.getItem(position));
				startActivity(intent);
			}
		});
		

		return rootView;

	}


	// Util.getGalleryPhotos is called twice: pathList keeps the first result, and the adapter
	// copies the second. Delete iterates the adapter's selectList.
	private void loadImage() {
		pathList = new ArrayList<String>();

		pathList = Util.getGalleryPhotos(activity);
		Util.log(TAG, "=====loadImage(),pathList.size=" + pathList.size());

		adapter.addAll(Util.getGalleryPhotos(activity));
		if (!adapter.isEmpty()) {

			String uri = "file://" + adapter.getItem(0);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		activity.getMenuInflater().inflate(R.layout.meun_item, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_selected:

			// The message is posted only when the bar is hidden, so a second tap does not reselect
			// everything; the toast shows on every tap.
			if (!dltLayOut.isShown()) {
				dltLayOut.setVisibility(View.VISIBLE);
				handler.obtainMessage(IS_SHOW_DELETED).sendToTarget();
			}

			Toast.makeText(activity, "Select all", Toast.LENGTH_SHORT).show();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	// Holds the displayed paths in pathsList and the user's choices in selectList. The click
	// handler keeps selectList free of duplicates.
	public class ImageAdapter extends BaseAdapter {

		private static final String tag = "ImageAdapter";

		class ViewHolder {

			ImageView iv_item;

			CheckBox checkBoxBtn;

			FrameLayout checkLayout;

		}

		public ArrayList<String> pathsList = new ArrayList<String>();

		private ArrayList<String> selectList = new ArrayList<String>();

		private LayoutInflater infalter;

		private Handler mHander;

		public ImageAdapter(Context context, Handler mHandler) {

			infalter = LayoutInflater.from(context);

			mHander = mHandler;

		}

		/**
		 * Replaces the current paths rather than appending, then tells the grid to redraw.
		 */
		public void addAll(ArrayList<String> paths) {

			pathsList.clear();

			pathsList.addAll(paths);
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {

			return pathsList.size();
		}

		@Override
		public String getItem(int position) {

			return pathsList.get(position);

		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// Rows are recycled, so a holder is built only for a newly inflated view. The
			// fragment's checkLayout and checkBoxBtn end up pointing at the most recently inflated
			// row, and refreshAllSelected and oncheckListener act on them.
			if (convertView == null) {
				Util.log(tag, "if (convertView == null)");

				convertView = infalter.inflate(R.layout.item_image, null);

				holder = new ViewHolder();

				holder.checkLayout = (FrameLayout) convertView
						.findViewById(R.id.check_layout);

				holder.iv_item = (ImageView) convertView
						.findViewById(R.id.iv_item);

				holder.checkBoxBtn = (CheckBox) convertView
						.findViewById(R.id.checkBoxBtn);

				checkLayout = holder.checkLayout;
				checkBoxBtn = holder.checkBoxBtn;

				convertView.setTag(holder);

			} else {
				Util.log(tag, "holder = (ViewHolder) convertView.getTag()");
				holder = (ViewHolder) convertView.getTag();

			}

			ImageLoader.getInstance().displayImage(
					"file://sdcard/Auto eye" + pathsList.get(position),
					holder.iv_item);
			Util.log(tag, "paths.get(position)=" + pathsList.get(position));

			// The listener is attached again on every bind so that position matches the row's
			// current item after recycling.
			holder.iv_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(activity,
							LoadingImageActivity.class);
					intent.putExtra("path",
							(String) SCJPhotosFragmentss.this.adapter
									.getItem(position));
					startActivity(intent);

				}
			});

			// Attached to this row's box; tracks the row's path in selectList.
			holder.checkBoxBtn.setOnClickListener(new View.OnClickListener() {
			
						@Override
						public void onClick(View v) {
							// Resetting to -1 makes later binds take the last branch below, so
							// rows show selectList rather than being forced checked.
							isShowDeleted = -1;
							CheckBox cb = (CheckBox) v;

							if (cb.isChecked()) {
								Util.log(TAG,
										"&&&&&&&&&&&&read is checked qqqq");
								// The contains check keeps at most one copy of each path, so the
								// single remove below is enough to unselect it.
								if (!selectList.contains(pathsList.get(position))) {
									selectList.add(pathsList.get(position));
								}

							} else {
								Util.log(TAG,
										"&&&&&&&&&&&&&7read is unchecked");
								selectList.remove(pathsList.get(position));
							}
						}	
			});
			
			Util.log(TAG, "isShowDeleted=" + isShowDeleted);
			
			// Example: after the menu item, the value is 1 and every bound row shows checked.
			// After Cancel it is 0 and the boxes are hidden. After a box click it is -1, and while
			// the bar is shown each row shows whether its path is in selectList; with the bar
			// hidden the recycled view keeps its old state.
			if (isShowDeleted == IS_SHOW_DELETED) {

				Util.log(TAG, "isDeleted==true");
				holder.checkLayout.setVisibility(View.VISIBLE);
				holder.checkBoxBtn.setVisibility(View.VISIBLE);
				holder.checkBoxBtn.setChecked(true);
				// Shares the adapter's list itself; Delete walks selectList instead.
				pathList = pathsList;
			} else if (isShowDeleted == 0) {
				Util.log(TAG, "isDeleted==false");
				holder.checkLayout.setVisibility(View.GONE);
				holder.checkBoxBtn.setVisibility(View.GONE);
				holder.checkBoxBtn.setChecked(false);

			} else if (dltLayOut.isShown()) {
				holder.checkBoxBtn.setChecked(selectList.contains(pathsList.get(position)));
			}

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel_btn:

			if (dltLayOut.isShown()) {
				dltLayOut.setVisibility(View.GONE);
				handler.obtainMessage(IS_SHOW_DELETED_CANCAL).sendToTarget();
			}

			break;

		// Example: with selectList [a, b], the files Util.getThumPath()+a and Util.getThumPath()+b
		// are deleted, both paths leave pathsList, selectList is emptied and the grid redraws. The
		// delete bar stays visible.
		case R.id.delete_btn:
			Util.log(TAG, "Delete selected photos");
			// Each selected path becomes Util.getThumPath() + path and leaves the adapter's list.
			for (int i = 0; i < adapter.selectList.size(); i++) {
				deletFile(adapter.selectList.get(i));
				adapter.pathsList.remove(adapter.selectList.get(i));
			}
			adapter.selectList.clear();
			adapter.notifyDataSetChanged();
			Util.log(TAG, "onDismiss()");

			break;

		}

	}

	// A null name is skipped. Otherwise the full path is the concatenation of Util.getThumPath()
	// and the name, with no separator added.
	public void deletFile(String fileName) {
		if (fileName != null) {
			StringBuffer sb = new StringBuffer();
			String filePath = sb.append(Util.getThumPath()).append(fileName)
					.toString();
			Util.log(TAG, "deletFile(),deletFile=" + filePath);

			File file = new File(filePath);
			file.delete();

		}
	}

	// Runs on the looper of the thread that creates the fragment, so mode changes from the menu
	// and Cancel take effect after the current callback returns. Selecting copies all paths into
	// selectList and invalidates the grid so every row rebinds. Cancelling sets the mode to 0 but
	// leaves selectList as it was.
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IS_SHOW_DELETED:

				isShowDeleted = IS_SHOW_DELETED;
				adapter.selectList.clear();
				adapter.selectList.addAll(adapter.pathsList);
				Util.log(TAG, "======IS_SHOW_DELETED");

				adapter.notifyDataSetInvalidated();
				break;
				
			case IS_SHOW_DELETED_CANCAL:

				isShowDeleted = 0;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				adapter.notifyDataSetChanged();
				break;

			}
		}

	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Returns the mode to neutral so that a later instance of the view does not start out in
		// select-all mode.
		isShowDeleted = -1;

	}

	// Acts only on the last inflated row's views, so at least one row must have been bound first;
	// those fields stay null until then.
	public void refreshAllSelected() {

		if (isShowDeleted == IS_SHOW_DELETED) {

			Util.log(TAG, "isDeleted==true");
			checkLayout.setVisibility(View.VISIBLE);
			checkBoxBtn.setVisibility(View.VISIBLE);

			checkBoxBtn.setChecked(true);
			pathList = adapter.pathsList;

		} else if (isShowDeleted == 0) {
			Util.log(TAG, "isDeleted==false");
			checkLayout.setVisibility(View.GONE);
			checkBoxBtn.setVisibility(View.GONE);
			checkBoxBtn.setChecked(false);

		}

	}

	// Attaches to the same last-inflated box; checking it sets the mode back to -1, and unchecking
	// it has no effect on the mode.
	public void oncheckListener() {
		checkBoxBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				Util.log(TAG, "isChecked=" + isChecked);
				Util.log(TAG, "btn=" + btn.getText().toString());

				if (isChecked) {

					isShowDeleted = -1;
				}

			}
		});

	}

}
