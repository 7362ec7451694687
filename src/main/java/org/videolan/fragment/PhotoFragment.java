/*
 * Lists the .jpg files of one remote folder in a multi-select grid, loads their thumbnails through
 * a service-backed loader, and deletes chosen files one at a time. onStart shows a progress dialog
 * and asks the service for the folder listing. The broadcast receiver turns the replies into
 * messages for handler, which builds photoList, installs the adapter and starts the thumbnail
 * chain. Thumbnails load one after another in batches of 8: num marks the next photo,
 * imageCacheList holds the bitmaps in photoList order, and the "more" text starts the next batch.
 * Deletions queue names and bitmaps, send one request, and move to the next on each
 * "delete.success" broadcast, with count indexing the queue.
 */
package org.videolan.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.videolan.R;
import org.videolan.activity.LoadingPhotoActivity;
import org.videolan.activity.MainActivity;
import org.videolan.adapter.GridItem;
import org.videolan.hepler.DialogHepler;
import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.task.AsyncImageThumLoader;
import org.videolan.util.Constants;
import org.videolan.util.Util;

/**
 * Runs as an activity, since it extends FragmentActivity, and is also the grid's multi-choice
 * listener once setAdapter registers it, so the action-mode callbacks below act on mGridView and
 * mSelectMap.
 */
@SuppressLint("ValidFragment")
public class  PhotoFragment extends FragmentActivity implements	AbsListView.MultiChoiceModeListener {
	/**
	 * Message codes for handler; the bare numbers 8 and 100 are handled in the same switch
	 * alongside them.
	 */
	private final static int GET_DATA = 1;
	private final static int ERROR_CODE = 2;
	private final static int DOWN_LOAD_OVER = 3;
	private final static int DELETED_SUCCESS= 4;
	private final static int GET_DATA_NULL = 12;
	/**
	 * Grid positions the user has checked, each mapped to true. menu_delete and
	 * onDestroyActionMode turn the true entries into the deletion queue, and getView reads this
	 * map to restore each cell's check mark.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private GridView mGridView;
	private GridAdapter mGridAdapter;
	private static final int MENU_SELECT_ALL = 0;
	private static final int MENU_UNSELECT_ALL = 1;
	private TextView mActionText;
	private LinearLayout loadingLyt;
	private LinearLayout moreLinearLayout;
	public FragmentActivity activity;
	private GridView gridView;
	/**
	 * Raw listing rows from the last "command.ls.video" broadcast, each a tab-separated line; the
	 * whole list is replaced on every such broadcast and cleared in onStop.
	 */
	private List dataList = new ArrayList();
	private ProgressBar pb;
	/**
	 * Thumbnails in the order they finished loading, so while loads run front to back, index i
	 * here matches index i of photoList. GridAdapter switches from photoList to this list as soon
	 * as it holds one bitmap.
	 */
	private List<Bitmap>imageCacheList = new ArrayList<Bitmap>();
	private ProgressDialog dltDialog;
	/**
	 * Deletion queue: dltList holds grid positions, and dltPhotoNameList and dltPhotoBitmapList
	 * hold the matching name and bitmap at the same queue index, so count selects the same entry
	 * in all three.
	 */
	private ArrayList<Integer> dltList = new ArrayList<Integer>();
	private ArrayList<String> dltPhotoNameList = new ArrayList<String>();
	private ArrayList<Bitmap> dltPhotoBitmapList = new ArrayList<Bitmap>();
	private Button deleteBtn;
	private AsyncImageThumLoader asyncImageLoader;
	private Map<Integer, String> dltMap= new HashMap<Integer, String>();
	private DialogHepler dialogHepler;
	private TextView fileTV;
	private String filePath;
	private ImageView backImageView;
	private TextView errorTextView;
	private Button cancelBtn;
	/**
	 * Set true when a batch of up to 8 thumbnails or the whole list has finished. Item clicks and
	 * selection changes only take effect while it is true, and it returns to false when a new
	 * batch starts or in onStop.
	 */
	public boolean isDownPhotoThumbOver = false;
	private ProgressDialog progressDialog;
	private static String TAG = "PhotoFragment";
	/**
	 * Static, so one service reference is shared by all instances; onCreate overwrites it with
	 * MainActivity.service.
	 */
	public static LocalService service;
	private RelativeLayout dltLayOut;
	/**
	 * num is the photoList index of the next thumbnail to request; onceNumber counts the thumbnail
	 * callbacks in the current batch.
	 */
	private int num = 0;
	private int onceNumber = 0;
	private TextView tv_more;
	private static final int progress_dialog_new = 33;
	private static final int progress_dialog_msg = 34;
	/**
	 * Rewrites the thumbnail dialog's text with a fixed denominator of 8, so after three loads it
	 * reads the loading label followed by "(3/ 8)...". It dereferences progressDialog, so it
	 * expects onStart to have created one.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case progress_dialog_new:

				progressDialog
				.setMessage(activity.getResources().getString(R.string.photo_thumb_loading)+"("+num+"/ "+8+")"+"...");
				break;
			case progress_dialog_msg:
				progressDialog
				.setMessage(activity.getResources().getString(R.string.photo_thumb_loading)+"("+num+"/ "+8+")"+"...");
				break;
			}
		}
	};

	private ArrayList<String> pathList;
	private ArrayList<String> photoList; 
	private ArrayList<String> photoNameList = new ArrayList<String>();
	/**
	 * Index into the deletion queue of the file whose delete is in progress; it is reset to 0 once
	 * the last queued delete is confirmed.
	 */
	private int count = 0;
	
	/**
	 * Stores the given service in the shared static field, which onCreate later replaces with
	 * MainActivity.service.
	 */
	public PhotoFragment(LocalService service) {
		this.service = service;
	}
	public PhotoFragment(){
		
	}
	/**
	 * Registers mReceiver for eight service broadcasts; this must happen before onStart's listing
	 * request, whose answer arrives through them, and onDestroy unregisters it. Also reads the
	 * "filePath" extra, stores it in Constants.current_file_path and shows it after the photo-menu
	 * label as "<label>/<filePath>".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(TAG, "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_gridview);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("command.ls.video");
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("wifi_respone.code");
		myIntentFilter.addAction("servce.data.error");
		myIntentFilter.addAction("delete.success");
		myIntentFilter.addAction("command.ls.data.null");
		myIntentFilter.addAction("close.msg");
		myIntentFilter.addAction("file.download.start");
		registerReceiver(mReceiver, myIntentFilter);
		
		// Resets the loading counters so a new instance starts at the first photo and the first
		// batch.
		isDownPhotoThumbOver = false;
		num = 0;
		onceNumber = 0;
		backImageView =(ImageView)findViewById(R.id.photo_lay_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				finish();
			}
		});
		moreLinearLayout = (LinearLayout)findViewById(R.id.linear_more);
		pb = (ProgressBar)findViewById(R.id.progressBar1);
		tv_more = (TextView)findViewById(R.id.more_text);
		mGridView = (GridView)findViewById(R.id.gridview);
		loadingLyt = (LinearLayout)findViewById(R.id.photoloadlayout);
		dltLayOut = (RelativeLayout)findViewById(R.id.dlt_layout_photo);
		errorTextView = (TextView)findViewById(R.id.photo_error_tips);
		fileTV = (TextView)findViewById(R.id.file_path_tv);
		// activity must be set here, before onStart builds the progress dialog from it.
		activity = this;
		service = MainActivity.service;
		onMore();
		Util.log(TAG, "onCreate()");
		Util.log(TAG, "onCreate(),ProtocolParse.token_number="+ProtocolParse.token_number);
		Intent intent2 = getIntent();
		filePath = intent2.getExtras().get("filePath").toString();
		Util.log(TAG, "onCreate(),filePath="+filePath);
		Util.log(TAG, "onCreate(),service="+service);
		if (filePath != null) {
			Constants.current_file_path = filePath;
		}
		StringBuffer sb = new StringBuffer();
		String voidePath = getResources().getString(R.string.meu_photo);
		String path = sb.append(voidePath).append("/").append(filePath).toString();
		fileTV.setText(path);
	}
	/**
	 * Wires the "load more" footer: the scroll listener shows moreLinearLayout only when the last
	 * item is on screen, and a click on tv_more starts the next batch from num.
	 */
	private void onMore() {
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {  
			 
			 @Override  
			  public void onScrollStateChanged(AbsListView view, int scrollState) {  
			  }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// For example, with 24 items, 16 + 8 visible >= 24 shows the footer; scrolling
				// back to first visible 8 gives 16 < 24 and hides it.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) { 
					moreLinearLayout.setVisibility(View.VISIBLE);
				} else {
					moreLinearLayout.setVisibility(View.GONE);
				}
				
			}
		});
		tv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.log(TAG, "onMore(),==num="+num+",photoList.size()="+photoList.size());
				String Value = tv_more.getText().toString();
				String value_name = (activity.getString(R.string.update_end)).toString();
				Util.log(TAG, "onMore(),Value="+tv_more.getText().toString());
				Util.log(TAG, "onMore(),value_name="+activity.getString(R.string.update_end));		
				// Once every thumbnail has loaded, tv_more reads update_end and num is back at 0,
				// so this early return keeps a click from reloading from the start.
				if (Value.equals(value_name)) {
					Util.log(TAG, "onMore(),===return");
					return ;
				} else {
					Util.log(TAG, "onMore(),====22222");
					isDownPhotoThumbOver = false;
					tv_more.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					// Resetting onceNumber gives the next call a fresh batch of 8 starting at the
					// current num.
					onceNumber = 0;
					getImageThumCallBack();
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Runs on every start, including a restart after onStop cleared the lists. Each time, it
	 * requests the folder listing again and shows a new dialog.
	 */
	@Override
	public void onStart() {
			super.onStart();
			progressDialog = new ProgressDialog(activity);
			progressDialog
			.setMessage(activity.getResources().getString(R.string.photo_thumb_loading)+"...");
			progressDialog.setCancelable(true);
		    progressDialog.show();
		    service.getCDFileList(filePath);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(mReceiver);
	}
	/**
	 * Clears the lists and maps and drops the loader, so getPhotoList and getImageThumCallBack
	 * return early until the next GET_DATA builds a new loader. tv_more goes back to to_see_more
	 * and the counters to 0.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mSelectMap != null) {
			mSelectMap.clear();
		}
		if (pathList != null) {
			pathList.clear();
		}
		if (dataList != null) {
			dataList.clear();
		}
		if (imageCacheList != null) {
			imageCacheList.clear();
		}
		if(photoList != null) {
			photoList.clear();
		}
		if (dltList != null) {
			dltList.clear();
		}
		if (dltPhotoNameList != null) {
			dltPhotoNameList.clear();
		}
		if (dltPhotoBitmapList != null) {
			dltPhotoBitmapList.clear();
		}
		if (dltMap != null) {
			dltMap.clear();
		}
		if (imageCacheList != null) {
			imageCacheList.clear();
		}
		if (tv_more != null) {
			tv_more.setText(R.string.to_see_more);
		}
		if (mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}
		asyncImageLoader = null;
	    isDownPhotoThumbOver = false;
		num = 0;
		onceNumber = 0;
		Util.log(TAG, "===>>onStop()");
	}

	// ----Action Mode Methods BEGIN----//
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Inflates a custom title that shows the checked count, then the action menu;
		// onPrepareActionMode treats the menu's first item as select-all.
		final View v = LayoutInflater.from(this).inflate(
				R.layout.actionbar_layout, null);
		mActionText = (TextView) v.findViewById(R.id.action_text);
		mActionText.setText(formatString(mGridView.getCheckedItemCount()));
		mode.setCustomView(v);
		getMenuInflater().inflate(R.menu.action_menu, menu);
		return true;
	}
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Select-all stays enabled only while some item is unchecked: 3 of 10 checked leaves it
		// on, and 10 of 10 turns it off.
		menu.getItem(MENU_SELECT_ALL).setEnabled(
				mGridView.getCheckedItemCount() != mGridView.getCount());
		return true;
	}
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		Util.log(TAG, "onActionItemClicked()");
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.menu_select:
			// Checks every cell and records each position in mSelectMap directly, without waiting
			// for per-item callbacks.
			for (int i = 0; i < mGridView.getCount(); i++) {
				mGridView.setItemChecked(i, true);
				mSelectMap.put(i, true);
			}
			break;
		case R.id.menu_unselect:
			for (int i = 0; i < mGridView.getCount(); i++) {
				mGridView.setItemChecked(i, false);
				mSelectMap.clear();
			}
			break;
		case R.id.menu_delete:
			// Builds the deletion queue from positions mapped to true. HashMap iteration order,
			// not grid order, decides the order in which files are deleted.
			Iterator<Map.Entry<Integer, Boolean>> iter = mSelectMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iter
						.next();
				int key = entry.getKey();
				boolean val = entry.getValue();
				Util.log(TAG, "onDestroyActionMode(),key=" + key);
				Util.log(TAG, "onDestroyActionMode(),val=" + val);
				if (val == true) {
					dltList.add(key);
				}
			}
			Util.log(TAG, "onDestroyActionMode(), dltList.size()="
					+ dltList.size());
			// Copies each queued position's name and bitmap now, while the positions still match
			// photoList and imageCacheList, because later removals shift those indexes.
			for (int i = 0; i < dltList.size(); i++) {
				Util.log(TAG, "onDestroyActionMode(),val=" + dltList.get(i));
				Util.log(TAG, "onDestroyActionMode(),photoList="+ photoList.get(dltList.get(i)));
				dltMap.put(dltList.get(count), photoList.get(dltList.get(i)));
				dltPhotoNameList.add(photoList.get(dltList.get(i)));
				dltPhotoBitmapList.add(imageCacheList.get(dltList.get(i)));
			}
			if (mSelectMap != null && mSelectMap.size() != 0) {
				for (int i = 0; i < mGridView.getCount(); i++) {
					mGridView.setItemChecked(i, false);
					mSelectMap.clear();
				}
				// The dialog is created non-cancelable and then made cancelable. Message 8 deletes
				// queue entry count, and each later DELETED_SUCCESS advances through the rest.
				// With nothing selected, only the grid is redrawn.
				dltDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.cmd_loading), true, false);
				dltDialog.setCancelable(true);
				// 8: start deleting the first selected photo
				handler.sendEmptyMessage(8);
			} else {
				mGridAdapter.notifyDataSetChanged();
			}
			break;
		}
		return true;
	}
	private String formatString(int count) {
		return String.format(getString(R.string.selection), count);
	}
	/**
	 * Serves photoList names before any thumbnail exists and imageCacheList bitmaps afterwards.
	 * For example, 20 listed photos show 20 placeholder cells, then 1 cell after the first bitmap,
	 * with one more cell per load.
	 */
	private class GridAdapter extends BaseAdapter {
		private Context mContext;
		public GridAdapter(Context ctx) {
			mContext = ctx;
		}
		@Override
		public int getCount() {
			return imageCacheList.size() == 0 ? photoList.size() : imageCacheList.size();
		}
		@Override
		public Object getItem(int position) {
			return imageCacheList.size() == 0 ? photoList.get(position) : imageCacheList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItem item;
			// Only newly created cells get layout params; recycled cells keep theirs and are
			// refilled below.
			if (convertView == null) {
				item = new GridItem(mContext);
				item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				item.mTextView.setText(photoList.get(position));

			} else {
				item = (GridItem) convertView;
			}
			if (imageCacheList.size() == 0) {
				item.mImgView.setBackgroundResource(R.drawable.default_face);
			} else {
				item.setImageBitmap((Bitmap) getItem(position));
			}
			Util.log(TAG, "====position="+position);
			Util.log(TAG, "====photoList.size="+photoList.size());
			item.mTextView.setText(photoList.get(position));
			// A position absent from mSelectMap counts as unchecked.
			item.setChecked(mSelectMap.get(position) == null ? false : mSelectMap.get(position));
			return item;
		}
	}
	/**
	 * Returns null when there is no loader or the list is empty. Each entry is tab-separated and
	 * its first field is the file name. Only names ending in lower-case ".jpg" are kept.
	 */
	private ArrayList getPhotoList(ArrayList<String> dataList) {
		// GET_DATA creates the loader just before calling here, so this early return only applies
		// after onStop has dropped it.
		if (null == asyncImageLoader) {
			return null;
		}
		// Restarts thumbnail progress for the new list.
		num = 0;
		photoList = new ArrayList<String>();
		Util.log(TAG, "getPhotoList(),All.size()=" + dataList.size());
		if (dataList.size() == 0) {
 			Util.log(TAG, "getPhotoList(),dataList.size is 0_0 !!");
 			return null;
 		}
		for (int i = 0; i < dataList.size(); i++) {
			// For example, "a.jpg\tx" yields the name "a.jpg", while a row whose first field is
			// "a.png" is skipped.
			String[] strArray = dataList.get(i).toString().split("\t");
			if (strArray[0].endsWith(".jpg")) {
				String[] photoName = dataList.get(i).split("\t");
				Util.log(TAG, "fileList(),photoName[0]="+photoName[0]);
				photoList.add(photoName[0]);
			}
		}
		Util.log(TAG, "@@@@@++>>>getPhotoList(),photoList.size()="+photoList.size());
		if (photoList != null && photoList.size() != 0) {
			Util.log(TAG, "@@@@@++>>>getPhotoList(),Photo Thum Down Load Name="+ photoList.get(0));
			// setAdapter also requests the first thumbnail, so the grid and the loading chain
			// start together, and only when at least one photo was found.
			setAdapter();
			progressHandler.obtainMessage(progress_dialog_new).sendToTarget();
		}
		return photoList;
	}
	/**
	 * Requests the thumbnail for photoList[num] after a 200 ms sleep on the calling thread. Each
	 * callback appends the bitmap and advances num. It then finishes the list, continues the batch
	 * by calling this method again, or ends the batch and waits for a tv_more click.
	 */
	private void getImageThumCallBack() {
		Util.log(TAG, "++begin download+++>>>getImageThumCallBack()");
		try {
			Thread.currentThread().sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (null == asyncImageLoader) {
			return ;
		}
		asyncImageLoader.loadDrawable(photoList.get(num).toString(), new AsyncImageThumLoader.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				imageCacheList.add(imageDrawable);
				num = num + 1;
				progressHandler.obtainMessage(progress_dialog_msg).sendToTarget();
				Util.log(TAG, "@@@@@++++++++++>>>>>,Photo Thum Down Load Over="+ imageUrl);
				Util.log(TAG, "@@@@@++++++++++>>>>>,Photo Thum Down Load Over,num="+ num);
				Util.log(TAG, "@@@@@++++++++++>>>>>,num="+num+",photoList.size()="+photoList.size());
				// The whole list is done when num equals the list size, e.g. after the 12th
				// callback for 12 photos. num goes back to 0 and tv_more shows update_end, which
				// its click handler treats as nothing left to load.
				if (photoList.size() != 0 && num == photoList.size()) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					isDownPhotoThumbOver = true;
					Toast.makeText(activity, R.string.loading_over, Toast.LENGTH_SHORT).show();
					downLoadOver();
					num = 0;
					pb.setVisibility(View.GONE);
					tv_more.setVisibility(View.VISIBLE);
					tv_more.setText(R.string.update_end);
				} else {
					// onceNumber is compared before the increment at the end of the callback. When
					// callbacks arrive one after another, the first seven continue the chain, and
					// the eighth (7 + 1 < 8 is false) ends the batch with 8 thumbnails shown.
					Util.log(TAG, "@@@@@++++++++++>>>>>,onceNumber=" + onceNumber);
					// thumbnails are loaded in batches of 8
					if (onceNumber + 1 < 8) {
						downLoadOver();
						getImageThumCallBack();
					} else {
						Util.log(TAG, "@@@@@++++++++++>>>>>,onceNumber download");
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// At batch end the scroll footer is hidden, but tv_more stays visible so
						// the user can ask for the next 8.
						isDownPhotoThumbOver = true;
						moreLinearLayout.setVisibility(View.GONE);
						tv_more.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
						Toast.makeText(activity, R.string.loading_over, Toast.LENGTH_SHORT).show();
						downLoadOver();
					}
				}
				onceNumber = onceNumber + 1;
			}
		});
	}

	/**
	 * Modal multiple-choice mode lets a long press start the action mode this class handles. Each
	 * call installs a fresh GridAdapter over the current lists and then starts thumbnail loading.
	 */
	private void setAdapter() {
		Util.log(TAG, "===>>setAdapter()<===");
		mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		mGridAdapter = new GridAdapter(this);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setMultiChoiceModeListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Util.log(TAG, "setAdapter(),arg2=" + arg2);
				Util.log(TAG, "setAdapter(),photoList.get(arg2)="+ photoList.get(arg2));
				Util.log(TAG, "=============setAdapter(),isDownPhotoThumbOver="+ isDownPhotoThumbOver);
				// Opening a photo waits until thumbnails are done. LoadingPhotoActivity then
				// receives the name under "photoName" with request code 110, which
				// onActivityResult checks.
				if (!isDownPhotoThumbOver) {
					Toast.makeText(activity, R.string.loading_thum_photo, Toast.LENGTH_SHORT).show();
				} else {
						Intent intent = new Intent(activity,LoadingPhotoActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("photoName",(String)photoList.get(arg2));
						intent.putExtras(mBundle);
						startActivityForResult(intent, 110);
				}
			}
		});
		getImageThumCallBack();
	}
	/**
	 * Redraws the grid so newly added bitmaps appear; the log line reads progressDialog, so it
	 * expects the dialog to exist.
	 */
	private void downLoadOver() {
		Util.log(TAG, "===>>downLoadOver()<===progressDialog.isShowing()="+progressDialog.isShowing());
		if (null != mGridAdapter) {
			mGridAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Until thumbnails finish, a check change only shows a toast, and mSelectMap and the title
	 * stay as they were. Afterwards, the title count is refreshed and the position is added or
	 * removed. invalidate then re-runs onPrepareActionMode to update select-all.
	 */
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		Util.log(TAG, "onItemCheckedStateChanged(),checked=" + checked);
		if (!isDownPhotoThumbOver) {
			Toast.makeText(activity, R.string.loading_thum_photo, Toast.LENGTH_SHORT).show();
		} else {
			mActionText.setText(formatString(mGridView.getCheckedItemCount()));
			if (checked) {
				mSelectMap.put(position, checked);
			} else {
				if (mSelectMap != null && mSelectMap.size() != 0) { 
					mSelectMap.remove(position);
				}
			}
			Util.log(TAG, "onItemCheckedStateChanged(), mSelectMap.size()="+ mSelectMap.size());
			mode.invalidate();
		}
	}
	/**
	 * If menu_delete has already emptied mSelectMap, nothing new is queued and the existing queue
	 * is left for handler to work through.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		Util.log(TAG, "onDestroyActionMode(),mode=" + mode.getTitle());
		Util.log(TAG, "***onDestroyActionMode(),mode.getTag=" + mode.getTag());
		if (mode == null) {
			return;
		}
		// Runs the same queueing as menu_delete. When dismissed with selections left, it drops the
		// queue and the selection.
		Iterator<Map.Entry<Integer, Boolean>> iter = mSelectMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iter
					.next();
			int key = entry.getKey();
			boolean val = entry.getValue();
			Util.log(TAG, "onDestroyActionMode(),key=" + key);
			Util.log(TAG, "onDestroyActionMode(),val=" + val);
			if (val == true) {
				dltList.add(key);
			}
		}
		Util.log(TAG, "onDestroyActionMode(), dltList.size()=" + dltList.size());
		for (int i = 0; i < dltList.size(); i++) {
			Util.log(TAG, "onDestroyActionMode(),val=" + dltList.get(i));
			Util.log(TAG, "onDestroyActionMode(),photoList="+ photoList.get(dltList.get(i)));
			dltMap.put(dltList.get(count), photoList.get(dltList.get(i)));
			dltPhotoNameList.add(photoList.get(dltList.get(i)));
			dltPhotoBitmapList.add(imageCacheList.get(dltList.get(i)));
		}
		if (mSelectMap != null && mSelectMap.size() != 0) {
			mSelectMap.clear();
			dltList.clear();
			dltPhotoNameList.clear();
			dltPhotoBitmapList.clear();
		}
		mGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles listing results, deletion steps and thumbnail progress in one switch. Loading flows
	 * GET_DATA, getPhotoList, setAdapter, getImageThumCallBack; deletion is message 8 once, then
	 * one DELETED_SUCCESS per confirmed file.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			Object data = msg.obj;
			Util.log(TAG, " handler message = " + data);
			Util.log(TAG, " handler msg.what = " + msg.what);
			switch (msg.what) {
			case GET_DATA:
				// A new loader for each listing reply, given this handler and the service; it must
				// exist before getPhotoList, which returns null without it.
				asyncImageLoader = new AsyncImageThumLoader(handler,service);
				photoNameList = getPhotoList((ArrayList<String>) data);
				// A null result and an empty filtered list both end in the empty-folder tip, with
				// the loading layout and tv_more hidden.
				if(photoNameList == null || photoNameList.size() == 0){
					if (null != progressDialog) {
						progressDialog.dismiss();	
					}
					loadingLyt.setVisibility(View.GONE);
					errorTextView.setVisibility(View.VISIBLE); 
					errorTextView.setText(R.string.video_data_tips);
					tv_more.setVisibility(View.GONE);}
				break;
			case ERROR_CODE:
				Toast.makeText(activity, R.string.loading_file_error,
						Toast.LENGTH_LONG).show();
				break;
			case 8:
				// delete the first photo of the selection
				Util.log(TAG, " !------Deleted Begin------!count="+count);
				Util.log(TAG, "  dltList.get(count))="+dltList.get(count));
				Util.log(TAG, " dltPhotoNameList.get(count)="+dltPhotoNameList.get(count));
				// Right after the request, the name is removed from photoList and the bitmap from
				// imageCacheList by value rather than by position, so earlier removals don't shift
				// the lookup.
				service.deletedFile(dltPhotoNameList.get(count));
				Util.log(TAG, "*****************Deleted Begin **********tag="
						+ dltPhotoNameList.get(count));
				if (photoList.contains(dltPhotoNameList.get(count))) {
					// Keeps num on the next unloaded photo: with num 5 and the deleted photo at
					// index 2, num becomes 4, which after the removal is the photo that was at
					// index 5.
					if (photoList.indexOf(dltPhotoNameList.get(count)) < num) num = num - 1;
					photoList.remove(dltPhotoNameList.get(count));
					}
				Util.log(TAG, "*****************Deleted Begin**********tag="+ imageCacheList.contains(dltPhotoBitmapList.get(count)));
				if (imageCacheList.contains(dltPhotoBitmapList.get(count))) {
					imageCacheList.remove(dltPhotoBitmapList.get(count));
					}
					mGridAdapter.notifyDataSetChanged();
					break;
			case DELETED_SUCCESS:
				Util.log(TAG, " DELETED_SUCCESS,count="+count);
				Util.log(TAG, " DELETED_SUCCESS,dltList.size()="+dltList.size());
				Util.log(TAG, " DELETED_SUCCESS,dltList.get(count)="+dltList.get(count));
				// Each confirmation either finishes or starts the next delete. With 3 queued, the
				// first two move count to 1 and 2. The third sees 2 + 1 == 3, then clears the
				// queues, resets count and dismisses the dialog.
				if (count + 1 == dltList.size()) {
					Util.log(TAG, "*****************Deleted Over**********tag="
							+ dltPhotoNameList.get(count));
					dltDialog.dismiss();
					mSelectMap.clear();
					dltList.clear();
					dltPhotoNameList.clear();
					dltPhotoBitmapList.clear();
					count = 0;
					// An emptied folder shows the same tip as an empty listing.
					if (photoList.size() == 0) {
						Util.log(TAG, "!!!**************Deleted Over*******photoList.size()="+photoList.size());
						errorTextView.setVisibility(View.VISIBLE);
						tv_more.setVisibility(View.GONE);
						errorTextView.setText(R.string.video_data_tips);
					}
					mGridAdapter.notifyDataSetChanged();
					return;
				}
				count = count + 1;
				Util.log(TAG, "**************DELETED_SUCCESS,jixu Deleted count="+ count);
				Util.log(TAG, "**************handler(),dltList.get(count)="+ dltList.get(count));
				Util.log(TAG, "**************handler(),photoList.get(dltList.get(count))="
										+ dltPhotoNameList.get(count));
				// The same request-then-remove steps as message 8, applied to the next queue
				// entry.
				service.deletedFile(dltPhotoNameList.get(count));
				Util.log(TAG,"*****************Deleted Begin **********tag="+ dltPhotoNameList.get(count));
				if (photoList.contains(dltPhotoNameList.get(count))) {
					if (photoList.indexOf(dltPhotoNameList.get(count)) < num) num = num - 1;
					photoList.remove(dltPhotoNameList.get(count));
				}
				Util.log(TAG, "*****************Deleted Begin**********tag="+ imageCacheList.contains(dltPhotoBitmapList.get(count)));
				if (imageCacheList.contains(dltPhotoBitmapList.get(count))) {
					imageCacheList.remove(dltPhotoBitmapList.get(count));
					}
					mGridAdapter.notifyDataSetChanged();
					break;
			case GET_DATA_NULL:
				Util.log(TAG, "fileList(),dataList is null !!");
				loadingLyt.setVisibility(View.GONE);
				errorTextView.setVisibility(View.VISIBLE);
				errorTextView.setText(R.string.video_data_tips);
				tv_more.setVisibility(View.GONE);
				break;
			case 100:
				// a thumbnail finished loading
				Util.log(TAG, "***handler(),Photo Thum  Loading OVer****num="+num+", photoList.size()="+photoList.size());
				// Message 100 ends the chain once num reaches the list size, resetting num;
				// otherwise it requests the next thumbnail.
				if (photoList.size() != 0) {
					if (num == photoList.size()) { 
						downLoadOver();
						num = 0;
						break;
					}
				}
				getImageThumCallBack();
				break;
			}
		}
	};
	/**
	 * Translates service broadcasts into handler messages, so the lists and the grid only change
	 * inside handler. "socket.host.error" and "close.msg" are only logged, and "servce.data.error"
	 * is ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive, action=" + action);
			if (action.equals("command.ls.data.null")) {
				handler.obtainMessage(GET_DATA_NULL).sendToTarget();
			} else if (action.equals("command.ls.video")) {
				Util.log(TAG, "get Service files from protocolParse!!!!!");
				// The extra becomes the new dataList; a missing list is sent as ERROR_CODE instead
				// of GET_DATA.
				List mList = (List) intent.getSerializableExtra("list");
				dataList = mList;
				if (dataList != null) {
					Util.log(TAG, "get Service files dataList=" + dataList.size());
					handler.obtainMessage(GET_DATA, dataList).sendToTarget();
				} else {
					handler.obtainMessage(ERROR_CODE).sendToTarget();
				}
			} else if (action.equals("socket.host.error")) {
				Util.log(TAG, "Socket Or System  Error!!");
			} else if (action.equals("servce.data.error")) {

			} else if (action.equals("delete.success")) {
				handler.sendEmptyMessage(DELETED_SUCCESS);
			} else if (action.equals("wifi_respone.code")) {
				Util.log(TAG, "WIFI_RESPONE_CODE!!");
				String msg_id = intent.getStringExtra("msg_id");
				Util.log(TAG, "WIFI_RESPONE_CODE!!msg_id=" + msg_id);
				// Only a msg_id of "514" triggers closeOrOpenMsg("1"); other codes are only
				// logged.
				if ("514".equals(msg_id)) {
					service.closeOrOpenMsg("1");
				}
			} else if (action.equals("close.msg")) {
				Util.log(TAG, "CLOSE_MSG!!");
			} else if (action.equals("file.download.start")) {
				if (asyncImageLoader != null) {
					// Hands the announced size to the current loader; Integer.valueOf throws
					// NumberFormatException if "size" is absent or not a decimal integer.
					asyncImageLoader.allSize = Integer.valueOf(intent.getStringExtra("size"));
				}
			}
		}
	};
	/**
	 * Request 110 comes from the item click. A result code of 111 shows the save confirmation, and
	 * any other result is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Util.log(TAG, "===>>requestCode=" + requestCode);
		Util.log(TAG, "===>>resultCode=" + resultCode);
		switch (requestCode) {
		case 110:
			if (resultCode == 111) {
				Toast.makeText(activity, R.string.photo_save_ok,
						Toast.LENGTH_LONG).show();

			}
			break;
		default:
			break;
		}
	}	
}
