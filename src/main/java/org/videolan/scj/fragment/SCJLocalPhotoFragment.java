/*
 * Lists the photos in one fixed sdcard folder as a grid of thumbnails, opens a tapped photo in a
 * viewer activity, and deletes the photos picked in the grid's multi-select action mode. Each load
 * runs on a worker thread started by the LOAD_PHOTO message: buildThum fills photoList and
 * imageCacheList in the same order, so one index names a file and its thumbnail. The worker then
 * posts SHOW, and the handler binds a new GridAdapter to those lists. Selection is kept in
 * mSelectMap by grid position, and a delete turns those positions into file names, removes the
 * files and posts LOAD_PHOTO again.
 */
package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.videolan.R;
import org.videolan.activity.LoadingImageActivity;
import org.videolan.adapter.GridItem;
import org.videolan.adapter.VideoAdapter;
import org.videolan.service.LocalService;
import org.videolan.util.Util;

@SuppressLint({ "NewApi", "ValidFragment" })
public class SCJLocalPhotoFragment extends Fragment implements AbsListView.MultiChoiceModeListener{
	private static final String TAG = "LocalPhotoFragment";
	public FragmentActivity activity;
	private ListView mListView;
	private GridView mGridView;
	private Button deleteBtn;
	private Button cancelBtn;
	private RelativeLayout dltLayOut;
	private VideoAdapter mAdapter;
	private GridAdapter mGridAdapter;
	private TextView errorTextView;
	private FrameLayout checkLayout;
	private LinearLayout loadingLyt;
	// -1 is the neutral value, 1 is set by IS_SHOW_DELETED and 0 by IS_SHOW_DELETED_CANCAL;
	// refreshAllSelected acts only on 1 and 0.
	public int isShowDeleted = -1;
	private CheckBox checkBoxBtn;
	private LocalService service;
	// Keyed by file name, so the TreeMap keeps thumbnails in name order; each load replaces it
	// with the new map from buildThum.
	private Map<String,Bitmap> maps = new TreeMap<String,Bitmap>();
	// Gets one reference to the same thumbnail map for each entry in it, so its size equals the
	// photo count.
	private ArrayList<Map> list = new ArrayList<Map>();
	private List<Bitmap> imageCacheList = new ArrayList<Bitmap>();
	// Static, so every instance shares the last folder listing.
	private static ArrayList<String> paths = new ArrayList<String>();
	// Parallel to imageCacheList: index i holds the file name of the thumbnail at index i.
	private ArrayList<String> photoList = new ArrayList<String>();
	// Message codes for the handler; SHOW is used only for the end of a load.
	private static final int SHOW = 100;
	private static final int IS_SHOW_DELETED = 1;
	private static final int IS_SHOW_DELETED_CANCAL = 2;
	private static final int LOAD_PHOTO = 3;
	// Loads started by LOAD_PHOTO whose SHOW has not been handled yet.
	private int loadCount = 0;
	private ProgressDialog dltDialog;
	// Built with no Looper argument, so it runs on the thread that creates the fragment, and every
	// grid and adapter change goes through it.
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW:
				// Only the last load's SHOW binds the grid; an earlier one would let it read the
				// lists while the next load refills them.
				if(--loadCount == 0)
					show();
				break;
			// Marks delete mode and invalidates the adapter, so the grid drops its views and asks
			// for them again.
			case IS_SHOW_DELETED:
				isShowDeleted = 1;
				Util.log(TAG, "======IS_SHOW_DELETED");
				mGridAdapter.notifyDataSetInvalidated();
				break;
				
			case IS_SHOW_DELETED_CANCAL:
				isShowDeleted = 0;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				mGridAdapter.notifyDataSetChanged();
				break;

			case LOAD_PHOTO:
				// The grid stops reading the lists before the worker empties and refills them;
				// SHOW attaches a new adapter when loading ends.
				mGridView.setAdapter(null);
				loadCount++;
				// Decoding every photo is slow, so it is done off the handler's thread.
				new Thread(){
					@Override
					public void run() {
						Util.log(TAG, "===Handler()==PHOTO_DOWN_LOAD_START==");
						loadImage();
					}
				}.start();
				break;
			default:
				break;
			}
			
		}
	};
	
	// The no-argument constructor lets the framework recreate the fragment; no service is set
	// then.
	public SCJLocalPhotoFragment(){
		
	}
	// Keeps the given service, which the framework cannot pass when it recreates the fragment.
	public SCJLocalPhotoFragment(LocalService s) {
		this.service = s;
		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails if the host activity is not a FragmentActivity.
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "===>>onAttach(),service="+service);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_local_photo, container, false);
		dltLayOut = (RelativeLayout) rootView.findViewById(R.id.dlt_layout);
		mGridView = (GridView) rootView.findViewById(R.id.photo_grid_view);
		deleteBtn = (Button) rootView.findViewById(R.id.delete_btn);
		cancelBtn = (Button) rootView.findViewById(R.id.cancel_btn);
		
		mGridView.setFastScrollEnabled(true);
		return rootView;
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The dialog is cancellable only by code and is dismissed by loadImage when loading ends.
		dltDialog = ProgressDialog.show(activity, null,
					activity.getResources().getString(R.string.cmd_loading), true,false);
		handler.obtainMessage(LOAD_PHOTO).sendToTarget();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		maps.clear();
		list.clear();
		imageCacheList.clear();
		photoList.clear();
		// The grid is told, so that it reads no position the lists no longer hold.
		if(mGridAdapter != null)
			mGridAdapter.notifyDataSetChanged();
	}
	
	
	// Runs on a worker thread started from LOAD_PHOTO, one load at a time. It empties the lists
	// before rebuilding them, then posts SHOW so the grid is rebound on the handler's thread.
	private synchronized void loadImage(){
		if(maps !=null )
			maps.clear();
		if(list !=null)
			list.clear();
		if(imageCacheList !=null)
			imageCacheList.clear();
		if(photoList!=null)
			photoList.clear();
		try {
			// buildThum adds to photoList and imageCacheList itself and returns a new map; if it
			// throws, SHOW is still posted below, so loadCount still drops.
			maps = buildThum();
			for(int i = 0; i < maps.size(); i++){
				// For 3 thumbnails this adds the same map 3 times.
				list.add(maps);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// SHOW goes out before the dialog is dismissed, so the handler rebinds the grid as soon as
		// it can run.
		handler.obtainMessage(SHOW).sendToTarget();
		if(dltDialog !=null)
			dltDialog.dismiss();
	}
	
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// The title shows the checked count when the mode opens, and onItemCheckedStateChanged
		// updates it.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar_layout, null);
		mActionText = (TextView) v.findViewById(R.id.action_text);
		mActionText.setText(formatString(mGridView.getCheckedItemCount()));
		mode.setCustomView(v);
		getActivity().getMenuInflater().inflate(R.menu.action_menu, menu);
		return true;
	}
	
	
	private String formatString(int count) {
		return String.format(getString(R.string.selection), count);
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The first menu item is disabled once every item is checked, so with 5 photos and 5
		// checked it greys out.
		menu.getItem(0).setEnabled(mGridView.getCheckedItemCount() != mGridView.getCount());
		return true;
	}
	
	private static final int MENU_SELECT_ALL = 0;
	private static final int MENU_UNSELECT_ALL = 1;

	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		Util.log(TAG, "onActionItemClicked()");
		switch (item.getItemId()) {
		case R.id.menu_select:
			// Each position is recorded in mSelectMap as well as in the grid, since the delete
			// reads only mSelectMap.
			for(int i =0; i < mGridView.getCount(); i++){
				mGridView.setItemChecked(i, true);
				mSelectMap.put(i, true);
			}
			break;
		case R.id.menu_unselect:
			// The map is cleared on each pass, and once is enough to empty it.
			for(int i =0; i < mGridView.getCount(); i++){
				mGridView.setItemChecked(i, false);
				mSelectMap.clear();
			}
			break;
			
		case R.id.menu_delete:
			// Only this selection is deleted: what an earlier delete or a closed selection left in
			// the lists goes first.
			clearDeleteLists();
			// Only entries with true become positions in dltList, in HashMap order.
			Iterator<Map.Entry<Integer, Boolean>> iter = mSelectMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer,Boolean> entry = (Map.Entry<Integer,Boolean>) iter.next();
				int key = (int) entry.getKey();
				boolean val = (boolean) entry.getValue();
				
				Util.log(TAG, "onDestroyActionMode(),key="+key);
				Util.log(TAG, "onDestroyActionMode(),val="+val);
				if(val){
					dltList.add(key);
				}
			}
			Util.log(TAG, "onDestroyActionMode(), dltList.size()="+dltList.size());
			// Each position is looked up in photoList and imageCacheList, so those lists must
			// still match the grid shown.
			for(int i =0; i <dltList.size(); i++){
				
				Util.log(TAG, "onDestroyActionMode(),val="+String.valueOf(dltList.get(i)));
				Util.log(TAG, "onDestroyActionMode(),photoList="+photoList.get(dltList.get(i)));
				dltMap.put(dltList.get(count),photoList.get(dltList.get(i)));
				dltPhotoNameList.add(photoList.get(dltList.get(i)));
				dltPhotoBitmapList.add(imageCacheList.get(dltList.get(i)));
			}
			
			// With nothing selected, nothing is deleted and the grid is just redrawn below.
			if(mSelectMap == null || mSelectMap.size() == 0){
				
			}else{
				// Checks are cleared before the files go, so no view keeps a mark for a position
				// the reload will renumber.
				for(int i =0; i < mGridView.getCount(); i++){
					mGridView.setItemChecked(i, false);
					mSelectMap.clear();
				}
				dltDialog = ProgressDialog.show(activity, null,
						activity.getResources().getString(R.string.cmd_loading), true,false);
				dltDialog.setCancelable(true);
				
				// Remove the selected photos from the sdcard folder
				for(int i =0; i <dltPhotoNameList.size();i++){
					// For the name "a.jpg" this gives "/mnt/sdcard/Auto eye/a.jpg", the folder
					// buildThum reads.
					String path = new StringBuffer()
					.append("/mnt/sdcard/Auto eye/")
					.append(dltPhotoNameList.get(i)).toString();
					Log.i("LocalPhotoFragment", "delteFile(),path="+path);
					try{
						File f = new File(path);
						Log.i("LocalPhotoFragment", "delteFile(),f.exists()="+f.exists());
						// A missing file is skipped, and an exception is swallowed so the rest of
						// the batch is still tried.
						if(f.exists()){
							f.delete();
						}
					}catch (Exception e) {
						
					}
					
				}
				// The reload renumbers the grid, so no position of this delete may stay behind.
				clearDeleteLists();
				// The reload takes the deleted files out of photoList and imageCacheList.
				handler.obtainMessage(LOAD_PHOTO).sendToTarget();
				dltDialog.dismiss();
				// Leaves the switch early: the reload rebinds the grid, so no notify is needed.
				break;
			}
			mGridAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return true;
	}

	
	
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		Util.log(TAG, "setArguments(),args="+args);
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		Util.log(TAG, "onDestroyActionMode(),mode="+mode.getTitle());
		Util.log(TAG, "***onDestroyActionMode(),mode.getTag="+mode.getTag());
		if(mode != null){
			// Turns the selection into file names and thumbnails the same way as the delete
			// branch.
			Iterator<Map.Entry<Integer, Boolean>> iter = mSelectMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer,Boolean> entry = (Map.Entry<Integer,Boolean>) iter.next();
				int key = (int) entry.getKey();
				boolean val = (boolean) entry.getValue();
				
				Util.log(TAG, "onDestroyActionMode(),key="+key);
				Util.log(TAG, "onDestroyActionMode(),val="+val);
				if(val){
					dltList.add(key);
				}
			}
			Util.log(TAG, "onDestroyActionMode(), dltList.size()="+dltList.size());
			for(int i =0; i <dltList.size(); i++){
				
				Util.log(TAG, "onDestroyActionMode(),val="+String.valueOf(dltList.get(i)));
				Util.log(TAG, "onDestroyActionMode(),photoList="+photoList.get(dltList.get(i)));
				dltMap.put(dltList.get(count),photoList.get(dltList.get(i)));
				dltPhotoNameList.add(photoList.get(dltList.get(i)));
				
				dltPhotoBitmapList.add(imageCacheList.get(dltList.get(i)));
			}
			
			// The closed selection is dropped so a later delete uses only new selections.
			mSelectMap.clear();
			if(mSelectMap != null && mSelectMap.size() != 0){
				return ;
			}
			// Redraws the grid so that no item shows a check once the mode has closed.
			mGridAdapter.notifyDataSetChanged();
		
		}
		
	}
	
	// dltMap is left as it is; only the three lists are emptied.
	private void clearDeleteLists() {
		dltList.clear();
		dltPhotoNameList.clear();
		dltPhotoBitmapList.clear();
	}

	// dltList holds grid positions; dltPhotoNameList and dltPhotoBitmapList hold the name and
	// thumbnail at each of them, in the same order.
	private ArrayList<Integer> dltList = new ArrayList<Integer>();
	private ArrayList<String> dltPhotoNameList = new ArrayList<String>();
	private ArrayList<Bitmap> dltPhotoBitmapList = new ArrayList<Bitmap>();
	private Map<Integer,String> dltMap = new HashMap<Integer,String>();
	private TextView mActionText;
	// Maps a grid position to true while it is checked; GridAdapter reads it to draw each check
	// state.
	private Map<Integer,Boolean> mSelectMap = new HashMap<Integer,Boolean>();
	private int count = 0;
	@Override
	public void onItemCheckedStateChanged(ActionMode mode,
			int position, long id, boolean checked) {
		Util.log(TAG, "onItemCheckedStateChanged(),checked="+checked);
		// The title follows the grid's own checked count, not the size of mSelectMap.
		mActionText.setText(formatString(mGridView.getCheckedItemCount()));
		// Checking adds that position and unchecking removes it.
		if(checked == true){
			mSelectMap.put(position, checked);
		}else{
			if(mSelectMap == null || mSelectMap.size() ==0){
				
			}else{
				mSelectMap.remove(position);
			}
		}
		Util.log(TAG, "onItemCheckedStateChanged(), mSelectMap.size()="+mSelectMap.size());
		// Invalidating reruns onPrepareActionMode, so the first menu item reflects the new count.
		mode.invalidate();
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_selected:
			// The layout is shown and delete mode is posted only once; a later pick just shows the
			// toast again.
			if(dltLayOut.isShown()== false){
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
	
	// Reads the fragment's lists directly, so any change to them must be followed by a notify or a
	// rebind.
	private class GridAdapter extends BaseAdapter {

		private Context mContext;

		public GridAdapter(Context ctx) {
			mContext = ctx;
		}

		@Override
		public int getCount() {
			
			// Before thumbnails exist the count comes from the names; buildThum adds to both lists
			// together, so the two sizes match.
			return imageCacheList.size() == 0 ? photoList.size():imageCacheList.size();
		}

		@Override
		public Object getItem(int position) {
			
			// Gives a file name while no thumbnails exist and a Bitmap once they do.
			return  imageCacheList.size() == 0 ? photoList.get(position) : imageCacheList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItem item;
			// Only new views get their layout params; a recycled view keeps its own, and its text
			// is reset below.
			if (convertView == null) {
				item = new GridItem(mContext);
				item.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				item.mTextView.setText(photoList.get(position));
			} else {
				item = (GridItem) convertView;
			}
			// With no thumbnails a default image is shown in place of one.
			if(imageCacheList.size() == 0){
				item.mImgView.setBackgroundResource(R.drawable.default_face);
			}else{
				item.setImageBitmap((Bitmap)getItem(position));
			}
			Util.log(TAG, "====position="+position);
			Util.log(TAG, "====photoList.size="+photoList.size());
			item.mTextView.setText(photoList.get(position));
			// A position missing from mSelectMap is drawn as unchecked.
			item.setChecked(mSelectMap.get(position) == null ? false : mSelectMap.get(position));
			return item;
		}
	}
	
	// Called only from SHOW when loadCount reaches zero, so the lists are complete when the
	// adapter is created.
	private void show() {
		// The modal mode starts the action mode on a long press and calls this fragment's listener
		// methods.
		mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		mGridAdapter = new GridAdapter(getActivity());
		mGridView.setAdapter(mGridAdapter);
		mGridView.setMultiChoiceModeListener(this);
		// A plain tap opens the viewer with the bare file name from photoList as the "path" extra.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Util.log(TAG, "position="+position);
				Util.log(TAG, "photoList.get(position)="+photoList.get(position));
				Intent intent = new Intent(activity, LoadingImageActivity.class);
				intent.putExtra("path", photoList.get(position).toString());
				startActivity(intent);

			}
		});

	}
	
	// Deletes a file of the given name under the folder from Util.getThumPath(); a null name does
	// nothing.
	public void deletFile(String fileName) {
		if (fileName != null) {
			StringBuffer sb = new StringBuffer();
			String filePath = sb.append(Util.getThumPath())
					.append(fileName).toString();
			Util.log(TAG, "deletFile(),deletFile="+filePath);
			File file = new File(filePath);
			file.delete();
		}
    }
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets the neutral value, so refreshAllSelected changes nothing until a new state is set.
		isShowDeleted = -1;
	}
	
	// With isShowDeleted -1 neither branch runs and the views are left as they are.
	public void refreshAllSelected(){
		if(isShowDeleted == 1){
			Util.log(TAG, "isDeleted==true");
			checkLayout.setVisibility(View.VISIBLE);
			checkBoxBtn.setVisibility(View.VISIBLE);
			checkBoxBtn.setChecked(true);
		}else if(isShowDeleted == 0){
			Util.log(TAG, "isDeleted==false");
			checkLayout.setVisibility(View.GONE);
			checkBoxBtn.setVisibility(View.GONE);
			checkBoxBtn.setChecked(false);
		}
	}
	
	// Checking the box sets the neutral value again; unchecking leaves isShowDeleted as it is.
	public void oncheckListener(){
		checkBoxBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				Util.log(TAG, "isChecked="+isChecked);
				Util.log(TAG, "btn="+btn.getText().toString());
				if(isChecked){
					isShowDeleted = -1;
				}
			}
		});
	}
	
	
	// Every entry of the folder is added, subfolders too, as absolute paths in string order.
	private static ArrayList<String> imagePath(File file) {
		ArrayList<String> list = new ArrayList<String>();
		File[] files = file.listFiles();
		// A folder that cannot be listed gives null, and so no photos.
		if(files == null)
			return list;

		for (File f : files) {

			list.add(f.getAbsolutePath());
		}
		Collections.sort(list);
		return list;
	}

	
	
	// Returns thumbnails keyed by file name and, as a side effect, appends to photoList and
	// imageCacheList in the sorted path order.
	private Map<String ,Bitmap> buildThum() throws FileNotFoundException {
		File baseFile = new File("/mnt/sdcard/Auto eye"+"/");
		Map<String ,Bitmap> maps = new TreeMap<String ,Bitmap>();
		int max =40;
		// A missing folder gives an empty map and adds nothing to the lists.
		if(baseFile != null && baseFile.exists()){
			paths = imagePath(baseFile);
			if(!paths.isEmpty()){
				for(int i = 0; i <paths.size();i++){
					// Read the bounds first to pick a sample size for the thumbnail
					BitmapFactory.Options options = new BitmapFactory.Options();
				    options.inJustDecodeBounds = true;
				    BitmapFactory.decodeFile(paths.get(i),options);
				    options.inJustDecodeBounds = false;
				    
				    // The bounds pass fills only outHeight; a 480-pixel-high photo gives a sample
				    // size of 480/40 = 12, and anything under 40 high falls back to 10.
				    int be = options.outHeight/max;
				    if (be <= 0)
				    	be = 10;
				    options.inSampleSize = be;
				    Bitmap bitmap1 = BitmapFactory.decodeFile(paths.get(i),options);
				    // "/mnt/sdcard/Auto eye/a.jpg" splits into "", "mnt", "sdcard", "Auto eye",
				    // "a.jpg", so index 4 is the file name.
				    String[] name = paths.get(i).split("/");
				    Util.log(TAG, "==========>>name="+name[4]);
				    
				    photoList.add(name[4]);
				    imageCacheList.add(bitmap1);
					maps.put(name[4],bitmap1);

				}
			}
		}
		Util.log(TAG, "---->>>>>buildThum(),maps.size()=="+maps.size());
		return maps;
	}
}
