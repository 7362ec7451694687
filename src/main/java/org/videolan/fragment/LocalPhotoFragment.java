/*
 * Shows the image files of one fixed storage folder as a grid of small thumbnails with their file
 * names, and lets the user check several to delete them or tap one to open it in
 * LoadingImageActivity. Each resume shows a progress dialog and sends LOAD_PHOTO to the handler,
 * which detaches the grid's adapter and starts a worker thread running loadImage. loadImage
 * refills photoList and imageCacheList through buildThum and posts SHOW, whose handling binds a
 * new GridAdapter that reads those two lists by position. Checked positions live in mSelectMap,
 * filled by onItemCheckedStateChanged and read by the action-mode callbacks that build the delete
 * lists.
 */
package org.videolan.fragment;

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

/**
 * The fragment is itself the grid's multi-choice listener, so the action-mode callbacks below
 * share its selection fields. The service given to the one-argument constructor is only logged in
 * this class.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class LocalPhotoFragment extends Fragment
		implements AbsListView.MultiChoiceModeListener {

	private static final String TAG = "LocalPhotoFragment";

	private GridView mGridView;
	private GridAdapter mGridAdapter;
	public FragmentActivity activity;
	
	private static final int MENU_SELECT_ALL	=	0;
	private static final int MENU_UNSELECT_ALL	=	1;
	
	private Button cancelBtn;
	private RelativeLayout dltLayOut;
	// Holds -1 at start and after onDestroy, IS_SHOW_DELETED (1) after the options-menu item, and
	// 0 after IS_SHOW_DELETED_CANCAL. refreshAllSelected reads it.
	public int isShowDeleted=-1;
	private Button deleteBtn;
	
	private ListView mListView;	
	private LinearLayout loadingLyt;
	private VideoAdapter mAdapter;
	

	private TextView errorTextView;
	
	private static final int IS_SHOW_DELETED		=1;
	private static final int IS_SHOW_DELETED_CANCAL	=2;

	private LocalService service;
	
	// Thumbnails keyed by file name. loadImage replaces this map with the one buildThum returns.
	private Map<String, Bitmap> maps = new TreeMap<String, Bitmap>();
	private ArrayList<Map> list = new ArrayList<Map>();
	// imageCacheList and photoList are parallel: index i of each belongs to the same file, in
	// sorted path order, because buildThum appends to both in one loop.
	private List<Bitmap> imageCacheList = new ArrayList<Bitmap>();
	// Static, so it is shared by every instance and holds the absolute paths of the latest scan.
	private static ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> photoList = new ArrayList<String>();
	
	private FrameLayout checkLayout;
	private CheckBox checkBoxBtn;
	private TextView mActionText;
	// Maps a grid position to its checked flag. Unchecking removes the entry, so only checking
	// adds entries, and each one is true.
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private int count=0;

	public LocalPhotoFragment(LocalService service) {
		this.service=service;
	}

	// With this constructor service stays null. The system needs a no-argument constructor when it
	// recreates a fragment.
	public LocalPhotoFragment(){
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity or this cast throws. The stored activity is later
		// used for dialogs, resources and intents.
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
		View rootView = inflater.inflate(R.layout.fragment_local_photo, container, false);
		
		dltLayOut=(RelativeLayout) rootView.findViewById(R.id.dlt_layout);
		mGridView = (GridView) rootView.findViewById(R.id.photo_grid_view);
		deleteBtn = (Button) rootView.findViewById(R.id.delete_btn);
		cancelBtn=(Button) rootView.findViewById(R.id.cancel_btn);
		
		
		mGridView.setFastScrollEnabled(true);
		
		
		
		return rootView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The dialog is not cancelable. It is dismissed by loadImage after the scan posts SHOW.
		dltDialog=ProgressDialog.show(activity, null, activity.getResources().getString(R.string.cmd_loading), true, false);
		// Every resume rescans the folder, which refills what onStop emptied.
		handler.obtainMessage(LOAD_PHOTO).sendToTarget();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Dropping the bitmap references while stopped lets them be reclaimed. onResume loads them
		// again.
		maps.clear();
		list.clear();
		imageCacheList.clear();
		photoList.clear();
		// The grid is told, so that it reads no position the lists no longer hold.
		if (mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}
	}

	// Runs on the worker thread started by LOAD_PHOTO, one scan at a time. It empties the old
	// results before rescanning, then posts SHOW so the grid is bound on the handler's thread.
	private synchronized void loadImage(){
		
		// Emptying first matters because buildThum appends to photoList and imageCacheList.
		// Without it a rescan would list every photo twice.
		if(maps != null){
			maps.clear();
		}
		if(list != null){
			list.clear();
		}
		if(imageCacheList != null){
			imageCacheList.clear();
		}
		if(photoList != null){
			photoList.clear();
		}
		
		try {
			// Besides returning the map, buildThum fills photoList and imageCacheList as it goes.
			maps = buildThum();
			// Adds the same map reference once per entry. For example, 3 photos leave list holding
			// 3 references to one map.
			for ( int i=0; i<maps.size(); i++){
				list.add(maps);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// SHOW is posted even when nothing was found or the scan threw, so the grid is then bound
		// to empty lists.
		handler.obtainMessage(SHOW).sendToTarget();
		if (dltDialog != null) {
			dltDialog.dismiss();
		}
		
		
	
	}
	
	private class GridAdapter extends BaseAdapter{
		private Context mContext;  
		public GridAdapter(Context ctx){
			mContext = ctx;
		}

		public int getCount() {
			// While no bitmap is cached, names are counted. Otherwise bitmaps are counted.
			// buildThum grows both lists in step.
			return imageCacheList.size() == 0 ? photoList.size() : imageCacheList.size();
		}

		public Object getItem(int position) {
			// Returns a String name while no bitmaps exist and a Bitmap otherwise.
			return imageCacheList.size() == 0 ? photoList.get(position) : imageCacheList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GridItem item;
			// Only a newly created item gets the full-size layout params. Recycled items keep
			// theirs.
			if (convertView == null){
				item = new GridItem(mContext);
				item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.FILL_PARENT));
				item.mTextView.setText(photoList.get(position));
			} else {
				item = (GridItem) convertView;
			}
			
			if(imageCacheList.size() == 0){
				// Without bitmaps, each cell shows the default_face drawable.
				item.mImgView.setBackgroundResource(R.drawable.default_face);
			}else{
				item.setImageBitmap((Bitmap)getItem(position));
			}
			Util.log(TAG, "====position="+position);
			Util.log(TAG, "====photoList.size="+photoList.size());
			// The name is set again on every call, because a recycled item still shows the name of
			// the position it last held.
			item.mTextView.setText(photoList.get(position));
			// A position missing from mSelectMap counts as unchecked. The null test avoids
			// unboxing a null Boolean.
			item.setChecked( mSelectMap.get(position)==null?false:mSelectMap.get(position) );
			return item;
		}
	}

	@Override
	public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
		// The custom title view shows how many items are checked and is updated in
		// onItemCheckedStateChanged.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar_layout, null);
		mActionText = (TextView) v.findViewById(R.id.action_text);
		mActionText.setText(formatString(mGridView.getCheckedItemCount()));
		mode.setCustomView(v);

		//add action icon
		getActivity().getMenuInflater().inflate(R.menu.action_menu, menu);
		
		return true;
	}
	
	private String formatString(int count){
		// The selection string's format placeholder receives the count.
		return String.format(getString(R.string.selection), count);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		
		// The first menu item is disabled once every item is checked. For example, 5 of 5 checked
		// disables it, and 4 of 5 enables it.
		menu.getItem(0).setEnabled(mGridView.getCheckedItemCount()!=mGridView.getCount());
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		Util.log(TAG, "onActionItemClicked()");
		
		
		switch (item.getItemId()) {
		case R.id.menu_select:
			// Marks each position in both the grid and mSelectMap, so a later delete sees them
			// all.
			for(int i=0; i<mGridView.getCount(); i++){
				mGridView.setItemChecked(i, true);
				mSelectMap.put(i, true);
			}
			break;
		case R.id.menu_unselect:
			for(int i=0; i<mGridView.getCount(); i++){
				mGridView.setItemChecked(i, false);
				mSelectMap.clear();
			}
			break;
		case R.id.menu_delete:
			// Each delete starts from empty lists, so no earlier selection carries over.
			dltList.clear();
			dltPhotoNameList.clear();
			dltPhotoBitmapList.clear();
			Iterator<Map.Entry<Integer, Boolean>> iter = mSelectMap.entrySet().iterator();
			
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter.next();
				int key = entry.getKey();
				boolean val = entry.getValue();
				Util.log(TAG, "onDestroyActionMode(),key="+key);
				Util.log(TAG, "onDestroyActionMode(),val="+val);
				if(val){
					dltList.add(key);
				}
			}
			Util.log(TAG, "onDestroyActionMode(), dltList.size()="+dltList.size());
			
			// A position p indexes photoList and imageCacheList together, since the two share
			// indexes.
			for(int i=0; i<dltList.size(); i++){
				Util.log(TAG, "onDestroyActionMode(),val="+String.valueOf(dltList.get(i)));
				Util.log(TAG, "onDestroyActionMode(),photoList="+photoList.get(dltList.get(i)));
				dltMap.put(dltList.get(count), photoList.get(dltList.get(i)));
				
				dltPhotoNameList.add(photoList.get(dltList.get(i)));
				dltPhotoBitmapList.add(imageCacheList.get(dltList.get(i)));
			}
			
			// Files are removed only when something is selected. Otherwise the grid is just
			// redrawn.
			if(mSelectMap!=null && mSelectMap.size()!=0){
				for(int i=0; i<mGridView.getCount(); i++){
					mGridView.setItemChecked(i, false);
					mSelectMap.clear();
				}
				

				dltDialog=ProgressDialog.show(activity, null, activity.getResources().getString(R.string.cmd_loading), true, false);
				dltDialog.setCancelable(true);
				for(int i=0; i<dltPhotoNameList.size(); i++){
					
					StringBuffer sb = new StringBuffer();
					// Rebuilds the full path from the same folder that buildThum scans plus the
					// stored file name.
					String path = sb.append("/mnt/sdcard/Auto eye/").append(dltPhotoNameList.get(i)).toString();
					
					Log.i(TAG, "delteFile(),path="+path);
					try {
						File f = new File(path);
						Log.i(TAG, "delteFile(),f.exists()="+f.exists());
						if(f.exists()){
							// The result of delete is not checked, and any exception is swallowed,
							// so one failing file does not stop the rest.
							f.delete();
						}
					} catch (Exception e) {
					}
				}
			
				// The rescan drops the deleted files from the grid. The dialog is dismissed right
				// after posting, before the scan runs.
				handler.obtainMessage(LOAD_PHOTO).sendToTarget();
				dltDialog.dismiss();
				
			}else{
				mGridAdapter.notifyDataSetChanged();
			}
			
			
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
		if(mode!=null){
			// Collects the positions still flagged true into dltList and looks up their names and
			// bitmaps, as the delete action does.
			Iterator<Map.Entry<Integer, Boolean>> iter = mSelectMap.entrySet().iterator();
			
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter.next();
				int key = entry.getKey();
				boolean val = entry.getValue();
				Util.log(TAG, "onDestroyActionMode(),key="+key);
				Util.log(TAG, "onDestroyActionMode(),val="+val);
				if(val){
					dltList.add(key);
				}
			}
			Util.log(TAG, "onDestroyActionMode(), dltList.size()="+dltList.size());
			
			for(int i=0; i<dltList.size(); i++){
				Util.log(TAG, "onDestroyActionMode(),val="+String.valueOf(dltList.get(i)));
				Util.log(TAG, "onDestroyActionMode(),photoList="+photoList.get(dltList.get(i)));
				dltMap.put(dltList.get(count), photoList.get(dltList.get(i)));
				dltPhotoNameList.add(photoList.get(dltList.get(i)));
				dltPhotoBitmapList.add(imageCacheList.get(dltList.get(i)));
			}
			
			if(mSelectMap!=null && mSelectMap.size()!=0){
				
			}else{
				mGridAdapter.notifyDataSetChanged();
			}
			// The selection ends with the mode, so the next one starts empty.
			mSelectMap.clear();
			dltList.clear();
		}
		
		
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		Util.log(TAG, "onItemCheckedStateChanged(),checked="+checked);
		
		// The label uses the grid's own checked count, not the size of mSelectMap.
		mActionText.setText(formatString(mGridView.getCheckedItemCount()));
		
		// Checking records this position and unchecking forgets it.
		if(checked){
			mSelectMap.put(position, checked);
		}else{
			if(mSelectMap!=null && mSelectMap.size()!=0){
				mSelectMap.remove(position);
			}
			
		}
		
		Util.log(TAG, "onItemCheckedStateChanged(), mSelectMap.size()="+mSelectMap.size());
		// Invalidating reruns onPrepareActionMode, so the first menu item's enabled state follows
		// the new count.
		mode.invalidate();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_selected:
			// Shows the delete bar only once and tells the handler to redraw the grid in delete
			// mode.
			if(!dltLayOut.isShown()){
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
	
	// These codes and the two IS_SHOW_DELETED values must all differ, because handleMessage
	// switches on them.
	private static final int LOAD_PHOTO	=3;
	private static final int SHOW 		=100;
	// Scans started by LOAD_PHOTO whose SHOW has not been handled yet.
	private int loadCount = 0;
	
	// Built with no Looper argument, so messages run on the Looper of the thread that constructs
	// the fragment, which also serializes LOAD_PHOTO and SHOW.
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case IS_SHOW_DELETED:
			isShowDeleted=IS_SHOW_DELETED;
			Util.log(TAG, "======IS_SHOW_DELETED");
			mGridAdapter.notifyDataSetInvalidated();
			break;
		case IS_SHOW_DELETED_CANCAL:
			isShowDeleted=0;
			Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
			mGridAdapter.notifyDataSetChanged();
			break;
		case SHOW:
			// Only the last scan's SHOW binds the grid; an earlier one would let it read the
			// lists while the next scan refills them.
			if (--loadCount == 0) {
				// For example, two LOAD_PHOTO messages before any SHOW raise loadCount to 2. The
				// first SHOW lowers it to 1 and skips binding, and the second reaches 0 and binds.
				show();
			}
			break;
			
		case LOAD_PHOTO:
			// The grid stops reading the lists before the worker empties and refills them;
			// SHOW attaches a new adapter when loading ends.
			mGridView.setAdapter(null);
			// The count is changed only on the handler's thread, so increments and decrements
			// never overlap.
			loadCount++;
			// The scan runs off the handler's thread. loadImage is synchronized, so overlapping
			// scans run one after the other.
			new Thread(){
				public void run() {
					Util.log(TAG, "===Handler()==PHOTO_DOWN_LOAD_START==");
					loadImage();
				};
			}.start();
			break;

		default:
			break;
		}
		};
	};
	
	
	// These hold the state of one delete: positions, then names and bitmaps in the same order.
	// dltMap maps a position to a name.
	private ArrayList<Integer> dltList= new ArrayList<Integer>();
	private ArrayList<String> dltPhotoNameList= new ArrayList<String>();
	private ArrayList<Bitmap> dltPhotoBitmapList= new ArrayList<Bitmap>();
	private Map<Integer, String> dltMap= new HashMap<Integer, String>();
	
	// Shared by loading in onResume and deleting, and whichever started last is the one referenced
	// here.
	private ProgressDialog dltDialog;
	
	private void show() {
		// With modal multiple choice, a long press starts the action mode handled by this
		// fragment's callbacks.
		mGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		mGridAdapter = new GridAdapter(getActivity());
		mGridView.setAdapter(mGridAdapter);
		mGridView.setMultiChoiceModeListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Util.log(TAG, "position="+position);
				Util.log(TAG, "photoList.get(position)="+photoList.get(position));
				Intent intent = new Intent(activity, LoadingImageActivity.class);
				// The extra named "path" carries only the file name from photoList, not the full
				// path.
				intent.putExtra("path", photoList.get(position).toString());
				startActivity(intent);
			}
		});
		
		
	}
	
	public void deletFile(String fileName) {
		if (fileName != null) {
			StringBuffer sb = new StringBuffer();
			// The file is looked up under Util.getThumPath(), not the photo folder. A null name
			// does nothing.
			String filePath = sb.append(Util.getThumPath()).append(fileName).toString();
			Util.log(TAG, "deletFile(),deletFile="+filePath);
			File file = new File(filePath);
			file.delete();
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		isShowDeleted=-1;
	}
	
	// A value of 1 shows and checks the box, 0 hides and unchecks it, and -1 leaves the views as
	// they are.
	public void refreshAllSelected() {
		if (isShowDeleted == IS_SHOW_DELETED) {
			Util.log(TAG, "isDeleted==true");
			checkLayout.setVisibility(View.VISIBLE);
			checkBoxBtn.setVisibility(View.VISIBLE);
			checkBoxBtn.setChecked(true);
		} else if (isShowDeleted == 0) {
			Util.log(TAG, "isDeleted==false");
			checkLayout.setVisibility(View.GONE);
			checkBoxBtn.setVisibility(View.GONE);
			checkBoxBtn.setChecked(false);
		}
	}
	
	public void oncheckListener() {
		checkBoxBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				Util.log(TAG, "isChecked="+isChecked);
				Util.log(TAG, "btn="+btn.getText().toString());
				
				// Checking resets the mode to -1, so the next refreshAllSelected leaves the views
				// alone. Unchecking changes nothing.
				if (isChecked) {
					isShowDeleted=-1;
				}
			}
		});
	}
	
	// Lists every direct entry of the folder as an absolute path. Because all paths share one
	// prefix, sorting them gives the same order as sorting the names.
	private static ArrayList<String> imagePath(File file) {
		ArrayList<String> list = new ArrayList<String>();
		File[] files = file.listFiles();
		// A folder that cannot be listed gives null, and so no photos.
		if (files == null) {
			return list;
		}
		
		for (File f : files) {
			list.add(f.getAbsolutePath());
		}
		
		Collections.sort(list);
		
		return list;
	}
	
	private Map<String, Bitmap> buildThum() throws FileNotFoundException {
		BitmapFactory.Options options ;
		File baseFile = new File("/mnt/sdcard/Auto eye/");
		Map<String, Bitmap> maps = new TreeMap<String, Bitmap>();
		
		// A missing folder yields an empty map and adds nothing to the lists.
		if ((baseFile != null) && baseFile.exists()) {
			paths = imagePath(baseFile);
			if (!paths.isEmpty()) {
				for (int i = 0; i < paths.size(); i++) {
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;//只读边,不读内容  
					// This pass decodes no pixels and returns null, but it fills outHeight.
					Bitmap bitmap = BitmapFactory.decodeFile(paths.get(i), options);
					
					options.inJustDecodeBounds = false;  
					// Aims for thumbnails about 40 px high. For example, a 1080 px image gives 27;
					// the decoder rounds this down to 16, giving about 67 px.
					int h = options.outHeight / 40;//生成缩略图的高  
					int be = h;  
					// Images under 40 px high give 0 here, for example 30 / 40 = 0, and then a
					// sample size of 10 is used.
					if (be <= 0) {
						be = 10;
					}
					options.inSampleSize = be;
					//根据原始图像的大小缩放  
	                bitmap = BitmapFactory.decodeFile(paths.get(i), options); //根据inSampleSize读入原始图片 
	                
	                // For a path of the form /mnt/sdcard/folder/file, splitting on "/" gives "",
	                // "mnt", "sdcard", the folder and the file, so index 4 is the file name.
	                String[] name = paths.get(i).split("/");
	                Util.log(TAG, "==========>>name="+name[4]);
	                photoList.add(name[4]);
					
	                // A bitmap that failed to decode is still added as null, which keeps the
	                // indexes aligned with photoList.
	                imageCacheList.add(bitmap);
	                maps.put(name[4].toString(), bitmap);
				}
			}
		}
		Util.log(TAG, "---->>>>>buildThum(),maps.size()=="+maps.size());
		return maps;
	}

}
