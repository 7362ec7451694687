/*
 * Shows the gallery photos in a grid and lets the user mark some and delete their files. loadImage
 * fills ImageAdapter from Util.getGalleryPhotos. Tapping a cell or its image opens
 * LoadingImageActivity with that item's path as the "path" extra. The menu item and the cancel
 * button post messages to handler, which sets the shared isShowDeleted flag and refreshes the
 * adapter. getView reads that flag to show, check, hide or leave alone each row's check box and to
 * rebuild pathList, which the delete button then walks.
 */
package org.videolan.fragment;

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

/**
 * The LocalService given to the one-argument constructor is only logged in onAttach; an instance
 * built through the empty constructor keeps it null.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class PhotosFragmentss extends Fragment implements View.OnClickListener {
	private static final String TAG = "PhotosFragment";
	public FragmentActivity activity;
	private GridView gridView;
	private ListView mListView;
	private ImageAdapter adapter;
	private TextView errorTextView;
	private LocalService service;
	private LinearLayout loadingLyt;
	private VideoAdapter mAdapter;
	private Button deleteBtn;
	private Button cancelBtn;
	private RelativeLayout dltLayOut;
	// The paths the delete button acts on. loadImage and mode 1 binding replace it whole, and each
	// row's check box adds or removes one entry.
	private ArrayList<String> pathList;
	// These two hold the views of the most recently inflated row, set in getView; they stay null
	// until the first row is inflated.
	private CheckBox checkBoxBtn;
	private FrameLayout checkLayout;
	public PhotosFragmentss() {

	}

	// These codes are both handler message ids and the values compared against isShowDeleted.
	private static final int IS_SHOW_DELETED = 0X01;

	private static final int IS_SHOW_DELETED_CANCAL = 0X02;

	// -1 leaves check boxes as they are when a row binds, 1 shows and checks them, 0 hides and
	// clears them. It is set back to -1 in onDestroy and by any check-box tap.
	public int isShowDeleted = -1;

	public PhotosFragmentss(LocalService service) {
		this.service = service;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a FragmentActivity.
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "===>>onAttach(),service=" + service);
		// onAttach runs before onCreateView, so the image loader is set up before getView first
		// calls ImageLoader.getInstance().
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

		// The adapter has to exist before loadImage, because loadImage fills it.
		adapter = new ImageAdapter(activity, handler);

		loadImage();
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity,
						LoadingImageActivity.class);
				// getItem gives the stored path as is, without the prefix getView adds for
				// display.
				intent.putExtra("path", adapter.getItem(position));
				startActivity(intent);

			}
		});
		return rootView;
	}

	// Built with no looper argument, so messages run on the thread that creates the fragment, one
	// loop pass after the menu or cancel click that posted them.
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IS_SHOW_DELETED:
				isShowDeleted = 1;
				Util.log(TAG, "======IS_SHOW_DELETED");
				// Invalidating makes the grid rebind every visible row, so each passes through the
				// mode 1 branch of getView.
				adapter.notifyDataSetInvalidated();
				break;
			case IS_SHOW_DELETED_CANCAL:
				isShowDeleted = 0;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}

	};

	// Reads the gallery twice. pathList keeps the first result and the adapter gets the second.
	// They stay separate lists until selection mode replaces pathList with a copy of the adapter's list.
	private void loadImage() {
		pathList = new ArrayList<String>();
		pathList = Util.getGalleryPhotos(activity);
		Util.log(TAG, "=====loadImage(),pathList.size=" + pathList.size());
		// addAll clears before copying, so calling loadImage again replaces the rows rather than
		// duplicating them.
		adapter.addAll(Util.getGalleryPhotos(activity));
		if (!adapter.isEmpty()) {
			String path = "file://" + adapter.getItem(0);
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
			// isShown is true only when the bar and all its ancestors are visible, so a second tap
			// while the bar shows posts nothing but still shows the toast.
			if (!dltLayOut.isShown()) {
				dltLayOut.setVisibility(View.VISIBLE);
				handler.obtainMessage(IS_SHOW_DELETED).sendToTarget();

			}

			Toast.makeText(activity, "Select all", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public class ImageAdapter extends BaseAdapter {
		private static final String tag = "ImageAdapter";
		private LayoutInflater infalter;
		/**
		 * Public so refreshAllSelected can copy it.
		 */
		public ArrayList<String> pathsList = new ArrayList<String>();
		private ArrayList<String> selectList = new ArrayList<String>();
		private Handler mHander;

		public ImageAdapter(Context context, Handler mHandler) {
			infalter = LayoutInflater.from(context);
			mHander = mHandler;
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

		/**
		 * Clearing first makes this a replace; a null argument throws from ArrayList.addAll.
		 */
		public void addAll(ArrayList<String> paths) {
			pathsList.clear();
			pathsList.addAll(paths);

			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				Util.log(tag, "if (convertView == null)");
				convertView = infalter.inflate(R.layout.item_image, null);
				holder = new ViewHolder();
				holder.checkLayout = (FrameLayout) convertView
						.findViewById(R.id.check_layout);
				holder.iv_item = (ImageView) convertView
						.findViewById(R.id.iv_item);
				holder.checkBoxBtn = (CheckBox) convertView.findViewById(R.id.checkBoxBtn);
				// the fragment keeps the views of the last inflated item
				checkLayout = holder.checkLayout;
				checkBoxBtn = holder.checkBoxBtn;
				convertView.setTag(holder);
			} else {
				Util.log(tag, "holder = (ViewHolder) convertView.getTag()");
				holder = (ViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage("file://sdcard/Auto eye"+pathsList.get(position),
					holder.iv_item);
			Util.log(tag, "paths.get(position)=" + pathsList.get(position));
			// Set on every bind so a recycled view opens the item it now shows, not the one it was
			// first built for.
			holder.iv_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							LoadingImageActivity.class);
					intent.putExtra("path", adapter.getItem(position));
					startActivity(intent);

				}
			});
			// A tap sets the flag to -1 so later binds stop forcing the box back on. contains
			// keeps one copy per path, and remove drops the first equal entry.
			holder.checkBoxBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isShowDeleted=-1;
					if (((CheckBox) v).isChecked()) {
						  Util.log(TAG, "&&&&&&&&&&&&read is checked qqqq");
						  if (!pathList.contains(pathsList.get(position))) {
							  pathList.add(pathsList.get(position));
						  }
					} else {
						 Util.log(TAG, "&&&&&&&&&&&&&7read is unchecked");
						 pathList.remove(pathsList.get(position));
					}
				
				}
			});
			Util.log(TAG, "isShowDeleted=" + isShowDeleted);
			// Mode 1 checks every row that gets bound and sets pathList to a copy of the adapter's
			// list. Delete then walks every checked path in the grid.
			if (isShowDeleted==IS_SHOW_DELETED) {
				Util.log(TAG, "isDeleted==true");
				holder.checkLayout.setVisibility(View.VISIBLE);
				holder.checkBoxBtn.setVisibility(View.VISIBLE);
				holder.checkBoxBtn.setChecked(true);
				// A copy, so unchecking a box edits pathList without touching the adapter's rows.
				// Each bound row rebuilds it from scratch.
				pathList = new ArrayList<String>(pathsList);
				
		
			} else if(isShowDeleted==0) {
				Util.log(TAG, "isDeleted==false");
				holder.checkLayout.setVisibility(View.GONE);
				holder.checkBoxBtn.setVisibility(View.GONE);
				holder.checkBoxBtn.setChecked(false);
				
			}


			return convertView;
		}

		class ViewHolder {
			CheckBox checkBoxBtn;
			FrameLayout checkLayout;
			ImageView iv_item;
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			// The message is only posted when the bar was visible, so a second cancel does
			// nothing.
			if (dltLayOut.isShown()) {
				dltLayOut.setVisibility(View.GONE);
				handler.obtainMessage(IS_SHOW_DELETED_CANCAL).sendToTarget();

			}
			break;
		case R.id.delete_btn:
			Util.log(TAG, "Delete selected photos");
			// Walks pathList, which after mode 1 holds every checked adapter path. The list is not shortened,
			// so the rows stay in the grid.
			for (int i = 0; i < pathList.size(); i++) {
				deletFile(pathList.get(i));
			}
			// isShowDeleted is left as it is, so the rebind keeps the current check-box mode.
			adapter.notifyDataSetChanged();
			Util.log(TAG, "onDismiss()");
			break;
		default:
			break;
		}

	}

	// The full path is Util.getThumPath() followed directly by fileName, with no separator added.
	// A null name is skipped, and the result of delete is ignored, so a failed delete is silent.
	public void deletFile(String fileName) {
		if (fileName != null) {
			StringBuffer sb = new StringBuffer();
			String DeletedFilePath = sb.append(Util.getThumPath()).append(
					fileName).toString();
			Util.log(TAG, "deletFile(),deletFile=" + DeletedFilePath);
			File files = new File(DeletedFilePath);
			files.delete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting here means a new instance that reuses this flag starts with check boxes
		// untouched.
		isShowDeleted = -1;
	}

	// Applies the same rules as getView, but only to the last inflated row's views, so it needs at
	// least one row to have been inflated first.
	public void refreshAllSelected() {
		if (isShowDeleted==1) {
			Util.log(TAG, "isDeleted==true");
			checkLayout.setVisibility(View.VISIBLE);
			checkBoxBtn.setVisibility(View.VISIBLE);
			checkBoxBtn.setChecked(true);
			pathList = new ArrayList<String>(adapter.pathsList);
			
	
		} else if(isShowDeleted==0) {
			Util.log(TAG, "isDeleted==false");
			checkLayout.setVisibility(View.GONE);
			checkBoxBtn.setVisibility(View.GONE);
			checkBoxBtn.setChecked(false);
			
		}
	}
	
	// Replaces the listener on the last inflated row's check box only; checking it puts the flag
	// back to -1.
	public void oncheckListener(){
		checkBoxBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				Util.log(TAG, "isChecked="+isChecked);
				Util.log(TAG, "btn="+btn.getText().toString());
				if (isChecked) {
					isShowDeleted=-1;
				}
				
			}
		});
	}
}
