/*
 * Lists photo files from a local service in a grid, loads their thumbnails in batches and lets the
 * user multi-select and delete photos. onCreate registers a broadcast receiver and asks the
 * service for the file list. The receiver forwards each result to the main-thread handler, whose
 * GET_DATA case keeps the ".jpg" names in getPhotoList, builds the adapter and starts
 * getImageThumCallBack. Each loaded bitmap is appended to imageCacheList and num advances, so
 * photoList and imageCacheList stay index-aligned and the adapter reads both. Deletion runs one
 * file at a time: menu_delete queues names, message 8 deletes the first, and each "delete.success"
 * broadcast moves on to the next.
 */
package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import org.videolan.adapter.GridItem;
import org.videolan.bean.FilesBean;
import org.videolan.hepler.DialogHepler;
import org.videolan.scj.activity.SCJLoadingPhotoActivity;
import org.videolan.scj.parse.SCJProtocolParse;
import org.videolan.scj.service.SCJLocalService;
import org.videolan.scj.task.SCJAsyncImageThumLoader;
import org.videolan.util.ProgressUtil;
import org.videolan.util.Util;

@SuppressLint("ValidFragment")
public class SCJPhotoFragment extends Fragment implements AbsListView.MultiChoiceModeListener{
	/**
	 * Message codes for handler. Its switch also handles the bare literals 8 (start deletion) and
	 * 100 (thumbnail step done).
	 */
	private static final int GET_DATA = 1;
	private static final int ERROR_CODE = 2;
	private static final int DOWN_LOAD_OVER = 3;
	private static final int DELETED_SUCCESS = 4;
	private static final int GET_DATA_NULL = 12;
	private static final String TAG = "SCJPhotoFragment";

	/**
	 * Position of the select-all item in the action menu; onPrepareActionMode reads it through
	 * menu.getItem.
	 */
	private static final int MENU_SELECT_ALL = 0;
	private static final int MENU_UNSELECT_ALL = 1;
	private static final int GET_PHOTO=991;
	
	private static final int progress_dialog_new = 0x21;
	private static final int progress_dialog_msg=0x22;
	
	private GridView mGridView;
	
	private TextView mActionText;
	private GridAdapter mGridAdapter;
	/**
	 * Grid position mapped to checked state; getView reads it to draw checkmarks, and unchecking
	 * removes the entry.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap();
	
	/**
	 * Static, so every instance shares whichever service the one-argument constructor set last; if
	 * it is null, onCreate skips the file-list request.
	 */
	public static SCJLocalService service;
	/**
	 * Last list delivered by the "command.ls.video" broadcast.
	 */
	private List dataList = new ArrayList();
	/**
	 * Thumbnails in load order; index i belongs to photoList index i because loading walks
	 * photoList by num.
	 */
	private List<Bitmap> imageCacheList = new ArrayList<Bitmap>();
	
	private ArrayList<String> pathList;
	/**
	 * Grid positions queued for deletion; they index photoList and imageCacheList as they stood at
	 * queue time.
	 */
	private ArrayList<Integer> dltList=new ArrayList<Integer>();
	/**
	 * Names and bitmaps are taken from the queued positions before anything is removed, so later
	 * steps find their targets by value even after photoList shrinks and positions shift.
	 */
	private ArrayList<String> dltPhotoNameList=new ArrayList<String>();
	private ArrayList<Bitmap> dltPhotoBitmapList=new ArrayList<Bitmap>();
	private Map<Integer, String> dltMap = new HashMap<Integer, String>();
	/**
	 * Shown while a deletion sequence runs; DELETED_SUCCESS dismisses it when the last queued file
	 * is done.
	 */
	private ProgressDialog dltDialog;

	/**
	 * Set once a batch or the whole list has loaded; item clicks and selection changes only show a
	 * toast while it is false.
	 */
	public boolean isDownPhotoThumbOver=false;
	private ProgressBar pb;
	/**
	 * Index in photoList of the next thumbnail to load, which is also the number loaded so far;
	 * reset to 0 once all are loaded.
	 */
	private int num = 0;
	/**
	 * Thumbnails loaded in the current batch; the footer's click resets it to start a new batch.
	 */
	private int onceNumber=0;

	private GridView gridView;
	private TextView tv_more;
	private LinearLayout moreLinearLayout;
	private RelativeLayout dltLayOut;

	private Button deleteBtn;
	private Button cancelBtn;
	private DialogHepler dialogHepler;
	private LinearLayout loadingLyt;
	private TextView errorTextView;
	private String filePath;
	private TextView fileTV;
	
	public  FragmentActivity activity;
	private ImageView backImageView;
	
	private ArrayList<String> photoList;
	private ArrayList<FilesBean> photoBeanList = new ArrayList<FilesBean>();
	
	private ProgressUtil progressUtil; 
	private SCJAsyncImageThumLoader asyncImageLoader;
	
	/**
	 * Index into dltPhotoNameList of the file whose deletion is in progress.
	 */
	private int count=0;
	
	/**
	 * No-argument constructor for framework re-creation; it leaves the static service as it was.
	 */
	public SCJPhotoFragment(){
		
	}
	
	public SCJPhotoFragment(SCJLocalService plocalService) {
		service=plocalService;
	}
	
	/**
	 * Keeps the host activity; onCreate uses it right away, and onAttach runs before onCreate in
	 * the fragment lifecycle.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=(FragmentActivity)activity;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(TAG, "onCreate()");
		// The receiver is registered before the file list is requested, so the reply broadcast
		// arrives at a live receiver.
		IntentFilter myIntentFilter = new IntentFilter();  
		myIntentFilter.addAction("command.ls.video"); 
		myIntentFilter.addAction("socket.host.error"); 
		myIntentFilter.addAction("wifi_respone.code"); 
		myIntentFilter.addAction("servce.data.error"); 
		myIntentFilter.addAction("delete.success"); 
		myIntentFilter.addAction("command.ls.data.null"); 
		myIntentFilter.addAction("close.msg");
		myIntentFilter.addAction("file.download.start");
		activity.registerReceiver(mReceiver, myIntentFilter);
		
		isDownPhotoThumbOver=false;
		num = 0;
		onceNumber=0;
		Util.log(TAG, "onCreate(),service="+service);
		if(service!=null){
			try {
				Util.log(TAG, "onCreate(),service="+service);
			
				Util.log(TAG, "===>>onCreate(),SCJProtocolParse.token_number="+SCJProtocolParse.token_number);
				// The file list is requested only while the parser's token_number is zero or more.
				if(SCJProtocolParse.token_number>=0){
					try {
						Util.log(TAG, "onCreate(),===========Command.AMBA_RECOED_STOP==============");
						service.getFileList(1282);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The loading dialog opens even when no request was sent; GET_DATA with no photos,
		// GET_DATA_NULL or a finished thumbnail batch close it.
		openLoading(activity.getResources().getString(R.string.photo_thumb_loading));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View v=inflater.inflate(R.layout.scj_photo_gridview, container, false);   
		findView(v);
		return v;
	}
	
	private void findView(View v) {
		backImageView=(ImageView)v.findViewById(R.id.photo_lay_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		moreLinearLayout = (LinearLayout) v.findViewById(R.id.linear_more);
		pb = (ProgressBar) v.findViewById(R.id.progressBar1);
		tv_more = (TextView) v.findViewById(R.id.more_text);
		mGridView = (GridView) v.findViewById(R.id.gridview);
		loadingLyt=(LinearLayout)v.findViewById(R.id.photoloadlayout);
		dltLayOut = (RelativeLayout) v.findViewById(R.id.dlt_layout_photo);
		errorTextView = (TextView) v.findViewById(R.id.photo_error_tips);
		fileTV = (TextView) v.findViewById(R.id.file_path_tv);
		
		// Must run after the lookups above, since it sets listeners on mGridView and tv_more.
		onMore();
	}
	// 滑动事件
	private void onMore() {
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The footer shows once the last item is on screen, e.g. first 4 plus 8 visible
				// reaches a total of 12; an empty grid (0 + 0 >= 0) shows it too.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					moreLinearLayout.setVisibility(View.VISIBLE);
				} else {
					moreLinearLayout.setVisibility(View.GONE);
				}
			}
		});

		// more 事件
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoList != null) {
					Util.log(TAG, "onMore(),==" + "num=" + num + ",photoList.size()=" + photoList.size());
				}
				String value = tv_more.getText().toString();
				String value_name = activity.getString(R.string.update_end).toString();
				
				Util.log(TAG, "onMore(),Value=" + tv_more.getText().toString());
				Util.log(TAG,"onMore(),value_name="+activity.getString(R.string.update_end));
				// The footer reads update_end only after every thumbnail has loaded, so a click
				// then does nothing.
				if (value.equals(value_name)) {
					Util.log(TAG, "onMore(),===return");
				} else {
					Util.log(TAG, "onMore(),====22222");
					// Resetting onceNumber starts a fresh batch of up to 8, beginning at photoList
					// index num.
					isDownPhotoThumbOver=false;
					tv_more.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					onceNumber=0;
					getImageThumCallBack();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	Handler progressHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case progress_dialog_new:
				break;	
			}
		}		
	};
	/**
	 * A Handler built with no looper binds to the thread that constructs the fragment, so its
	 * cases touch views on that thread.
	 */
	public  Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			Object data=msg.obj;
			Util.log(TAG," handler message = " + data);
			Util.log(TAG," handler msg.what = " + msg.what);
			switch (msg.what) {
			case GET_PHOTO:
				break;
			case GET_DATA:

				// getPhotoList returns null for an empty input list, and that or an empty result
				// falls into the no-data branch below.
				photoBeanList=getPhotoList((ArrayList<FilesBean>)data);
				
				if(photoBeanList!=null&&photoBeanList.size()!=0){
				}else{
					if(progressUtil.isShowing()){
						closeLoading();
					}
					loadingLyt.setVisibility(View.GONE);
		    		errorTextView.setVisibility(View.VISIBLE);
		    		errorTextView.setText(R.string.video_data_tips);
		    		tv_more.setVisibility(View.GONE);
				}	
				break;
			case ERROR_CODE:
				Toast.makeText(activity, R.string.loading_file_error,
						Toast.LENGTH_LONG).show();
				break;
			case DOWN_LOAD_OVER:
				break;
			// Each "delete.success" broadcast lands here. A count already at or past the queue
			// length only resets count and dismisses the dialog.
			case DELETED_SUCCESS:
				if(count>=dltList.size()){
					count=0;
					if(dltDialog!=null){
						dltDialog.dismiss();
					}
					break;
				}
				Util.log(TAG, " DELETED_SUCCESS,count="+count);
				Util.log(TAG, " DELETED_SUCCESS,dltList.size()="+dltList.size());
				Util.log(TAG, " DELETED_SUCCESS,dltList.get(count)="+dltList.get(count));
				// With 3 queued names: message 8 deletes index 0; success at count 0 moves to 1
				// and deletes it; success at 1 moves to 2; success at 2 sees 2+1 == 3 and clears
				// all queues.
				if((count+1)==dltList.size()){
					Util.log(TAG, "*****************Deleted Over**********tag="+dltPhotoNameList.get(count));
					dltDialog.dismiss();
					mSelectMap.clear();
					dltList.clear();
					dltPhotoNameList.clear();
					dltPhotoBitmapList.clear();
					count=0;
					
					if(photoList.size()==0){
						Util.log(TAG, "!!!**************Deleted Over*******photoList.size()="+photoList.size());
						errorTextView.setVisibility(View.VISIBLE);
						tv_more.setVisibility(View.GONE);
						errorTextView.setText(R.string.video_data_tips);
					}
					mGridAdapter.notifyDataSetChanged();
				}else{
					count++;
					Util.log(TAG, "**************DELETED_SUCCESS,jixu Deleted count="+count);
					Util.log(TAG, "**************handler(),dltList.get(count)="+dltList.get(count));
					Util.log(TAG, "**************handler(),photoList.get(dltList.get(count))="+dltPhotoNameList.get(count));
					service.deletedFile(dltPhotoNameList.get(count));
					Util.log(TAG, "*****************Deleted Begin **********tag="+dltPhotoNameList.get(count));
					// Removing the name from photoList and its bitmap from imageCacheList keeps
					// the two lists aligned; num drops by one so it still counts loaded
					// thumbnails.
					if(photoList.contains(dltPhotoNameList.get(count))){
						photoList.remove(dltPhotoNameList.get(count));
						if(num>0){
							num--;
						}
					}
					Util.log(TAG, "*****************Deleted Begin**********tag="+imageCacheList.contains(dltPhotoBitmapList.get(count)));
					if(imageCacheList.contains(dltPhotoBitmapList.get(count))){
						imageCacheList.remove(dltPhotoBitmapList.get(count));
					}
					mGridAdapter.notifyDataSetChanged();
				}
				break;
			// The service reported no files, so the loading UI is replaced by the no-data tip.
			case GET_DATA_NULL:
				Util.log(TAG,"fileList(),dataList is null !!");
				closeLoading();
				loadingLyt.setVisibility(View.GONE);
	    		errorTextView.setVisibility(View.VISIBLE);
	    		errorTextView.setText(R.string.video_data_tips);
	    		tv_more.setVisibility(View.GONE);
				break;
			// Starts a deletion run by deleting the name at count, which is 0 when menu_delete
			// posts this message.
			case 8:
				Util.log(TAG, " !------Deleted Begin------!"+"count="+count);
				Util.log(TAG, "  dltList.get(count))="+dltList.get(count));
				Util.log(TAG, " dltPhotoNameList.get(count)="+dltPhotoNameList.get(count));
				service.deletedFile(dltPhotoNameList.get(count));
				Util.log(TAG, "*****************Deleted Begin **********tag="+dltPhotoNameList.get(count));
				if(photoList.contains(dltPhotoNameList.get(count))){
					photoList.remove(dltPhotoNameList.get(count));
					if(num>0){
						num--;
					}
				}
				Util.log(TAG, "*****************Deleted Begin**********tag="+imageCacheList.contains(dltPhotoBitmapList.get(count)));
				if(imageCacheList.contains(dltPhotoBitmapList.get(count))){
					imageCacheList.remove(dltPhotoBitmapList.get(count));
				}
				mGridAdapter.notifyDataSetChanged();
				break;
			// Finishes when every name has a thumbnail; otherwise it requests the next one at
			// index num.
			case 100:
				Util.log(TAG, "***handler(),Photo Thum  Loading OVer****num="+num+", photoList.size()="+photoList.size());
				if(photoList.size()!=0&&num==photoList.size()){
					downLoadOver();
					num = 0;
				}else{
					getImageThumCallBack();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Translates service broadcasts into handler messages or direct service calls; everything it
	 * posts is then handled on the handler's thread.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive, action=" + action);
			if(action.equals("command.ls.data.null")){
				handler.obtainMessage(GET_DATA_NULL).sendToTarget();
			}else if (action.equals("command.ls.video")) {
				Util.log(TAG,"get Service files from SCJProtocolParse!!!!!");
				// A null "list" extra is reported as ERROR_CODE instead of being passed on as
				// data.
				List mList=(List)intent.getSerializableExtra("list");
				dataList=mList;
                if(dataList!=null){
                	Util.log(TAG,"get Service files dataList="+dataList.size());
                	handler.obtainMessage(GET_DATA,dataList).sendToTarget();
                }else{
                	handler.obtainMessage(ERROR_CODE).sendToTarget();
                }
			}else if (action.equals("socket.host.error")) {//Set "Socket Or System  Error"
				Util.log(TAG,"Socket Or System  Error!!");
			}
			else if(action.equals("servce.data.error")){
				
			}else if(action.equals("delete.success")){
				handler.sendEmptyMessage(DELETED_SUCCESS);
				
			}else if(action.equals("wifi_respone.code")){
				Util.log(TAG,"WIFI_RESPONE_CODE!!");
				String msg_id=intent.getStringExtra("msg_id");
				Util.log(TAG,"WIFI_RESPONE_CODE!!msg_id="+msg_id);
				// Only msg_id "514" triggers a call back to the service; other codes are only
				// logged.
				if("514".equals(msg_id)){
					service.closeOrOpenMsg("1");
				}
			}else if(action.equals("close.msg")){
				Util.log(TAG,"CLOSE_MSG!!");
			}else if(action.equals("file.download.start")){
				if(asyncImageLoader!=null){
					// The "size" extra must be a decimal string; Integer.valueOf throws on null or
					// non-numeric text.
					asyncImageLoader.allSize = Integer.valueOf(intent.getStringExtra("size"));
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the registration in onCreate.
		activity.unregisterReceiver(mReceiver);
	}
	@Override
	public void onStop() {
		// Stopping drops the selection and all deletion queues, so a half-built queue does not
		// reach a later deletion run; refreshing the grid redraws it without checkmarks.
		super.onStop();
		if (mSelectMap != null) {
			mSelectMap.clear();
		}
		if (pathList != null) {
			pathList.clear();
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
		if (mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}
		
		Util.log(TAG, "===>>onStop()");
	}
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		Util.log(TAG, "onItemCheckedStateChanged(),checked="+checked);
		// While thumbnails are loading, a toggle only shows a toast and leaves mSelectMap
		// unchanged.
		if(!isDownPhotoThumbOver){
			Toast.makeText(activity, R.string.loading_thum_photo, 0).show();
		}else{
			mActionText.setText(formatString(mGridView.getCheckedItemCount()));
			if(checked){
				mSelectMap.put(position, checked);
			}else{
				// Unchecking an item drops only that position.
				if(mSelectMap!=null&&mSelectMap.size()!=0){
					mSelectMap.remove(position);
				}
			}
			Util.log(TAG, "onItemCheckedStateChanged(), mSelectMap.size()="+mSelectMap.size());
			// Invalidating reruns onPrepareActionMode so the select-all item follows the new
			// checked count.
			mode.invalidate();
		}
	}
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		Util.log(TAG, "onDestroyActionMode(),mode="+mode.getTitle());
		Util.log(TAG, "***onDestroyActionMode(),mode.getTag="+mode.getTag());
		if(mode!=null){
			// Leaving the action mode drops the selection, so nothing unconfirmed is queued for
			// deletion; menu_delete has queued its selection already.
			mSelectMap.clear();
			
			Util.log(TAG, "onDestroyActionMode(), dltList.size()=" + dltList.size());
			for (int i = 0; i < dltList.size(); i++) {
				Util.log(TAG, "onDestroyActionMode(),val=" + dltList.get(i));
				Util.log(TAG, "onDestroyActionMode(),photoList=" + photoList.get(dltList.get(i)));
				dltMap.put(dltList.get(count), photoList.get(dltList.get(i)));	
				dltPhotoNameList.add(photoList.get(dltList.get(i)));
				dltPhotoBitmapList.add(imageCacheList.get(dltList.get(i)));
			}
			mGridAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Puts a custom title view on the action mode. mActionText is assigned here and must exist
	 * before onItemCheckedStateChanged writes the checked count to it.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		View v = LayoutInflater.from(activity).inflate(R.layout.actionbar_layout, null);
		mActionText = (TextView) v.findViewById(R.id.action_text);
		mActionText.setText(formatString(mGridView.getCheckedItemCount()));
		mode.setCustomView(v);
		activity.getMenuInflater().inflate(R.menu.action_menu, menu);
		return true;
	}
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Select-all is disabled once every cell is checked, e.g. 5 of 5.
		menu.getItem(MENU_SELECT_ALL).setEnabled(
				mGridView.getCheckedItemCount() != mGridView.getCount());
		return true;
	}
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {		
		Util.log(TAG, "onActionItemClicked()");
		switch (item.getItemId()) {
		case R.id.menu_select:
			// Every position is checked in the grid and recorded in mSelectMap, so getView draws
			// all checkmarks.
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
			// Only entries whose value is true become queued positions; their order follows the
			// HashMap's iteration order.
			Iterator<Map.Entry<Integer, Boolean>> iter = mSelectMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				int key = (Integer) entry.getKey();
				boolean val = (Boolean) entry.getValue();
				Util.log(TAG, "onDestroyActionMode(),key=" + key);
				Util.log(TAG, "onDestroyActionMode(),val=" + val);
				if (val) {
					dltList.add(key);
				}
			}
			Util.log(TAG, "onDestroyActionMode(), dltList.size()=" + dltList.size());
			for (int i = 0; i < dltList.size(); i++) {
				Util.log(TAG, "onDestroyActionMode(),val=" + dltList.get(i));
				Util.log(TAG, "onDestroyActionMode(),photoList=" + photoList.get(dltList.get(i)));
				dltMap.put(dltList.get(count), photoList.get(dltList.get(i)));	
				dltPhotoNameList.add(photoList.get(dltList.get(i)));
				dltPhotoBitmapList.add(imageCacheList.get(dltList.get(i)));
			}
			// mSelectMap is still full here, since it is cleared only inside the loop below; an
			// empty selection just refreshes the grid.
			if(mSelectMap!=null&&mSelectMap.size()!=0){
				for (int i = 0; i < mGridView.getCount(); i++) {
					mGridView.setItemChecked(i, false);
					mSelectMap.clear();
				}
				// Shown as not cancelable, then setCancelable(true) lets the back key dismiss it.
				// Message 8 then deletes the first queued name.
				dltDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.cmd_loading),true, false);
				dltDialog.setCancelable(true);
				handler.sendEmptyMessage(8);
			}else{
				mGridAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		return true;
	}
	private String formatString(int count) {
		// Fills the one integer argument of R.string.selection with the checked count.
		return String.format(getString(R.string.selection), count);
	}
	
	/**
	 * Resets num and photoList, keeps the first tab-separated field of each name that ends in
	 * ".jpg", then builds the adapter, which starts thumbnail loading. For example,
	 * "IMG_01.jpg\t..." gives "IMG_01.jpg". The suffix check is case-sensitive. Returns null for
	 * an empty input list.
	 */
	private ArrayList getPhotoList( ArrayList<FilesBean> dataList) {
		num = 0;
		photoList = new ArrayList<String>();
		Util.log(TAG, "getPhotoList(),All.size()="+ dataList.size());
		
		if (dataList.size() != 0) {
			for (int i = 0; i < dataList.size(); i++) {
				FilesBean bean = new FilesBean();
				String[] strArray = (dataList.get(i).getName().toString()).split("\t");
				
				// A name with no tab splits into itself, so strArray[0] is the whole name.
				if (strArray[0].endsWith(".jpg")) {
					String[] photoName = (dataList.get(i).getName()).split("\t");
					Util.log(TAG, "fileList(),photoName[0]=" + photoName[0]);
					photoList.add(photoName[0]);
					bean.setName(photoName[0]);
					photoBeanList.add(bean);
				}
			}
			Util.log(TAG, "@@@@@++>>>getPhotoList(),photoList.size()=" + photoList.size());
			if (photoList != null && photoList.size() != 0) {
				Util.log(TAG, "@@@@@++>>>getPhotoList(),Photo Thum Down Load Name="+ photoList.get(0));
				// setAdapter also requests the first thumbnail, so loading starts as soon as the
				// list is known.
				setAdapter();
				progressHandler.obtainMessage(progress_dialog_new).sendToTarget();
			} 
			return photoBeanList;
		} else {
			Util.log(TAG, "getPhotoList(),dataList.size is 0_0 !!");

		}
		return null;
	}
	
	/**
	 * Loads the thumbnail for photoList index num, then chains from its callback until the batch
	 * or the list ends. It needs num below photoList.size(), and it sleeps 200 ms on the calling
	 * thread before each request.
	 */
	private void getImageThumCallBack() {
		
		Util.log(TAG, "++begin download+++>>>getImageThumCallBack()");
		try {
			Thread.currentThread().sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Util.log(TAG, "@@@@@++>>>getImageThumCallBack(),Photo Thum Down Load name=" + photoList.get(num)+",num="+num);
		
		Util.log(TAG, "++begin asyncImageLoader+++>>>asyncImageLoader"+asyncImageLoader);
		// With no loader yet, nothing is requested; setAdapter creates the loader before its first
		// call here.
		if(asyncImageLoader!=null){
			asyncImageLoader.loadDrawable(photoList.get(num) .toString(), new SCJAsyncImageThumLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable,String imageUrl) {
					imageCacheList.add(imageDrawable);
					num++;
					
					progressHandler.obtainMessage(progress_dialog_msg).sendToTarget();
					
					Util.log(TAG, "@@@@@++++++++++>>>>>,Photo Thum Down Load Over="+ imageUrl);
					Util.log(TAG, "@@@@@++++++++++>>>>>,Photo Thum Down Load Over,num=" + num);
					Util.log(TAG, "@@@@@++++++++++>>>>>,num=" + num + ",photoList.size()=" + photoList.size());
					// All names have thumbnails: the dialog closes, the footer reads update_end,
					// and num resets to 0.
					if (photoList.size() != 0 && num == photoList.size()) {
						if(progressUtil.isShowing()){
							closeLoading();
						}
			    		isDownPhotoThumbOver=true;
			    		Toast.makeText(activity, R.string.loading_over, 0).show();
						downLoadOver();
						num = 0;
						pb.setVisibility(View.GONE);
						tv_more.setVisibility(View.VISIBLE);
						tv_more.setText(R.string.update_end);
					} else {
						Util.log(TAG,"@@@@@++++++++++>>>>>,onceNumber=" + onceNumber);
						// thumbnails are loaded in batches of 8
						if (onceNumber + 1 < 8) {
							downLoadOver();
							getImageThumCallBack();
						} else {
							Util.log(TAG,"@@@@@++++++++++>>>>>,onceNumber" + " download");
							if(progressUtil.isShowing()){
								closeLoading();
							}
							isDownPhotoThumbOver=true;
							moreLinearLayout.setVisibility(View.GONE);
							tv_more.setVisibility(View.VISIBLE);
							pb.setVisibility(View.GONE);
							Toast.makeText(activity, R.string.loading_over, 0).show();
							downLoadOver();
						}
					}
					// Incremented after the branch, which is why the check above adds 1.
					onceNumber++;
				}
			});
		}
	}
	
	private void setAdapter(){
		Util.log(TAG,"===>>setAdapter()<===");
		// Multiple-modal choice mode starts an action mode on long press, with this fragment as
		// its listener.
		mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		mGridAdapter = new GridAdapter(activity);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setMultiChoiceModeListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				
				Util.log(TAG, "setAdapter(),arg2="+position);
				Util.log(TAG, "setAdapter(),photoList.get(arg2)="+photoList.get(position));
				
				Util.log(TAG, "=============setAdapter(),isDownPhotoThumbOver="+isDownPhotoThumbOver);
				if(!isDownPhotoThumbOver){
					Toast.makeText(activity, R.string.loading_thum_photo, 0).show();
				}else{
					String photoName =photoList.get(position);
					Intent intent =new Intent(activity,SCJLoadingPhotoActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("photoName", photoName);
					intent.putExtras(mBundle);
					// Request code 110 is the one onActivityResult checks when the viewer returns.
					startActivityForResult(intent, 110);
				}
			}
		});
		
		/**
		 * Show Photo Thumb
		 */
		asyncImageLoader = new SCJAsyncImageThumLoader(handler,service);
		getImageThumCallBack();
	}
	
	private void downLoadOver() {
		if(mGridAdapter!=null){
			mGridAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Backs the grid with photoList and imageCacheList. The grid shows name placeholders until the
	 * first thumbnail arrives, and after that only the loaded cells.
	 */
	private class GridAdapter extends BaseAdapter {
		private Context mContext;
		public GridAdapter(Context ctx) {
			mContext = ctx;
		}
		@Override
		public int getCount() {
			// With 20 names and no thumbnails the grid has 20 default cells; after 3 have loaded
			// it has 3.
			return  (imageCacheList.size()==0)?photoList.size():imageCacheList.size();
		}
		@Override
		public Object getItem(int position) {
			return (imageCacheList.size()==0)?photoList.get(position):imageCacheList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			
			GridItem item=null;
			// A recycled convertView may have shown another position, so text, image and check
			// state are set again below on every call.
			if (convertView == null) {
				item = new GridItem(mContext);
				item.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				item.mTextView.setText(photoList.get(position));
			}else{
				item = (GridItem) convertView;
			}
			
			if(imageCacheList.size()==0){
				item.mImgView.setBackgroundResource(R.drawable.default_face);
			}else{
				item.setImageBitmap((Bitmap) getItem(position));
			}
			
			item.mTextView.setText(photoList.get(position));
			// Positions missing from mSelectMap are drawn unchecked.
			item.setChecked(mSelectMap.get(position) == null ? false : mSelectMap.get(position));
			return item;
		}
	}
	public void openLoading(String msg) {
        // Stores the ProgressUtil instance in progressUtil, which closeLoading and the isShowing
        // checks use.
        progressUtil = ProgressUtil.getInstance(activity);
        progressUtil.setMessage(msg);
        progressUtil.setSpinnerType(0);
        progressUtil.show();
    }
    
    public void closeLoading() {
        // Safe to call before openLoading, since a null progressUtil is skipped.
        if (progressUtil != null) {
        	progressUtil.dismiss();
        }
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Util.log(TAG, "===>>requestCode="+requestCode);
		Util.log(TAG, "===>>resultCode="+resultCode);
		// 111: the photo viewer reports a successful save
		if(requestCode==110&&resultCode==111){
			Toast.makeText(activity, R.string.photo_save_ok, Toast.LENGTH_LONG).show();
		}
	};
}
