/*
 * Lists the .mp4 files found in the LinkDownLoad folder on external storage and lets the user play
 * them or slide them away. onStart makes sure the folder exists, then fileList collects matching
 * names into mMessageItems and geneItems binds that same list to the sliding-delete list through a
 * new SlideAdapter. onStop empties the list, so each onStart rebuilds it from the folder. A tap
 * either starts MediaPlayActivity with the file name or, in edit state, toggles the row in
 * checkedItemMap. The slide listener remembers the one row currently opened, so opening another
 * row first shrinks the previous one.
 */
package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.videolan.R;
import org.videolan.activity.MediaPlayActivity;
import org.videolan.hepler.ConstantHelper;
import org.videolan.task.ImageLoadingTask;
import org.videolan.util.Util;
import org.videolan.view.Logger;
import org.videolan.view.xlistview.MessageItem;
import org.videolan.view.xlistview.SlideAdapter;
import org.videolan.view.xlistview.SlidingDeleteListView;
import org.videolan.view.xlistview.SlidingDeleteSlideView;

/**
 * 本地视频
 */
@SuppressLint("NewApi")
public class SCJLocalVideoFragments extends Fragment implements SlidingDeleteListView.IXListViewListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "LocalVideoFragments";

	private Handler mHandler;
	/** 列表控件 **/
	private SlidingDeleteListView mListView;
	/** 列表数据源 **/
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	private SlideAdapter slideAdapter;
	private LayoutInflater mInflater;
	private TextView typetx;
	private String normalType ="正常模式";
	private String eidtextType = "编辑模式";
	/**编辑状态**/
	private boolean isLongState = false;
	private Button black;
	/**
	 * Maps row id to checked; a key exists only while its row is checked, because
	 * putCheckedItemMap removes the key rather than storing false.
	 */
	private HashMap<Integer, Boolean> checkedItemMap = new HashMap<>();
	private ImageLoadingTask loadingTask = null;

	/**
	 * Set in onAttach; geneItems and onItemClick read it, so they depend on the fragment being
	 * attached.
	 */
	public FragmentActivity activity;
	
	ConstantHelper sdcardhelper = new ConstantHelper();// 手机SD卡相关操作辅助类

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Util.log(TAG, "onCreateView()");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.main, container, false);
		init(rootView);
		return rootView;
	}

	
	@Override
	public void onStart() {
		super.onStart();
		
		// 本地视频存放路径
		StringBuffer strBuffer = new StringBuffer();
		// Yields "<external storage root>/LinkDownLoad/", the same folder getFileNamList reads
		// without the trailing slash.
		String dowloadDir = strBuffer.append(Environment
				.getExternalStorageDirectory()).append("/LinkDownLoad/")
				.toString();
		Util.log(TAG, "===>>onStart():onStart=" + dowloadDir);

		File file = new File(dowloadDir);
		// 如果目录不存在，则创建目录
		if (!file.exists()) {
			// The mkdirs result is ignored; if the folder still is not a directory, getFileNamList
			// returns null and no adapter is built.
			file.mkdirs();
		}

		// Appends to mMessageItems, which relies on onStop having cleared it first.
		fileList();
		Util.log(TAG, "onStart()");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Without this clear, the next onStart would append every file a second time.
		mMessageItems.clear();
	}
	
	   /**
	    * 本地视频列表
	 */
	private void fileList() {
		// Null when the folder is missing or listing threw before assignment; then nothing is
		// added and geneItems is not called.
		String[] filelist = getFileNamList();		
    	if (filelist != null) {
    		Util.log(TAG, "filelist.length=" + filelist.length);
    		for (int i = 0; i < filelist.length; i++) {
    			MessageItem item = new MessageItem();
    			Util.log(TAG, "settingArray=" + filelist[i]);
    			// 文件名不足后缀长度时跳过
    			if (filelist[i].length() < 4) {
    				continue;
    			}
    			//视频后缀
    			String str = filelist[i].substring(filelist[i].length() - 4, filelist[i].length());
    			Util.log(TAG, "str=" + str);
    			if (str != null && str.equals(".mp4")) {
    				//视频文件名称
    				item.title = filelist[i];
    				Util.log(TAG, "item.title="+item.title);
    				if (item.title != null) {
    					mMessageItems.add(item);
    				}
    			}
    		}
    		// Runs even when no name matched, which leaves the list with an empty adapter.
    		geneItems(mMessageItems);
    	}
	 }
	
	  /**
		 * 获取文件名
		 */
		private String[] getFileNamList() {
			String[] filelist = null;
			Util.log(TAG, "getFileNamList()");
			try {
				String path = Environment.getExternalStorageDirectory() + "/LinkDownLoad";
				File file = new File(path);
				if (file.isDirectory()) {
					// File.list returns bare names, not full paths; those names are what the list
					// and the player receive.
					filelist = file.list();
					for (int i = 0; i < filelist.length; i++) {
						Util.log(TAG, "filelist=" + filelist[i]);
						Util.log(TAG,"filelist.size="+ filelist[i].length());
						String size = sdcardhelper.FormetFileSize(filelist[i].length());
						Util.log(TAG, "size="+size);
					}
				}
			} catch (Exception e) {
				// The exception is only logged; whatever filelist holds at that moment is
				// returned.
				Util.log(TAG, "deletefile() Exception:" + e.getMessage());
			}
			return filelist;
		}

	/**
	 * Binds views and starts in normal mode; the adapter is attached later, in geneItems.
	 */
	private void init(View v) {
		typetx = (TextView) v.findViewById(R.id.typetx);
		typetx.setText(normalType);

		/**编辑状态**/
		black = (Button)v.findViewById(R.id.black);
		// The back button is only meant for edit mode; blackNormalState hides it again when edit
		// mode ends.
		black.setVisibility(View.INVISIBLE);
		black.setOnClickListener(this);

		isLongState=false;
		mHandler = new Handler();
		mListView = (SlidingDeleteListView) v.findViewById(R.id.xListView);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
		
		Util.log(TAG, "onAttach()");
	}

	/**
	 * The adapter wraps the given list object itself, so removals in onDelete show after
	 * notifyDataSetChanged without rebuilding it.
	 */
	private void geneItems(List<MessageItem>  mMessagelist) {  
		mInflater = activity.getLayoutInflater();
		slideAdapter = new SlideAdapter(loadingTask,activity,
				mMessagelist, mInflater, new onSlideListener(), new onDeleteListen());
		mListView.setPullLoadEnable(true);
		mListView.setEnableSlidingDelete(true);
		mListView.setAdapter(slideAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Ends both the refresh and load-more animations and clears the refresh time text.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}
	
	
	/**
	 *
	 * <p>Description:长按监听 </p>
	 * @return boolean
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns false, so the long press is reported as not handled.
		return false;
	}
	
	/**
	 * <p>Description:点击监听 </p>
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// In edit state a tap toggles the row's check by its id and redraws, leaving mMessageItems
		// unchanged.
		if(isLongState){
			Logger.i("编辑状态下点击事件");
			putCheckedItemMap((int) id);
			updateListviewByDataSourceNoChange(true);
		}else{
			Logger.i("==OnClickListener==arg2="+position);
			// The list position runs one ahead of the data index: position 1 reads
			// mMessageItems.get(0).
			int postion = position;
			Util.log(TAG, "FileName is Value=" + mMessageItems.get(postion-1).title);
			String item = mMessageItems.get(postion - 1).title;
			
			// The player gets the bare file name, a "local.video" flag and the language flag from
			// Util.isZh.
			Intent intent = new Intent(activity, MediaPlayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isZH", Util.isZh());
			bundle.putString("fileName", item);
			bundle.putString("videoflag", "local.video");	
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}


	/**
	 * 删除视频缩略图
	 */
	public void deletFile(String fileName){
		if (fileName != null) {
			// 封面地址
			StringBuffer sb = new StringBuffer();
			// The thumbnail path is Util.getThumPath() followed directly by the name; the delete
			// result is ignored.
			String filePath = sb.append(Util.getThumPath()).append(fileName)
					.toString();

			Util.log(TAG, "deletFile(),deletFile=" + filePath);
			File file = new File(filePath);
			file.delete();
			// Expects onSlide to have recorded the open row before its delete button was pressed.
			mLastSlideViewWithStatusOn.shrinkByFast();
		}
	}

	private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener {
        @Override
		public void onSlide(View view, int status) {
        	Util.log(TAG, "onSlide(),status="+status);
            // Shrinking the previously opened row keeps at most one row open at a time.
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }
            // 2: 滑动展开状态
            if (status == 2) {
                mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
            }
        }
    }

    private class onDeleteListen implements SlideAdapter.OnDeleteListener {
        @Override
		public void onDelete(View view, int position) {
			Util.log(TAG, "onDeleteListen :position="+position);

			// Here position indexes mMessageItems directly, with no offset, unlike onItemClick.
			String value = mMessageItems.get(position).toString();
			deletFile(value);
			mMessageItems.remove(position);
			slideAdapter.notifyDataSetChanged();
        }
    }
    
   
    /**
     * Last row that onSlide saw fully opened; null until the first one opens.
     */
    private SlidingDeleteSlideView mLastSlideViewWithStatusOn;

	@Override
	public void onClick(View v) {
		int id=v.getId();
			switch (id){
				case R.id.black:
					blackNormalState();
					break;
			}
	}
	
	/**
	 *
	 * <p>Description:编辑点击事件正常 </p>
	 * @return void
	 */
	private void blackNormalState(){
		// Leaving edit mode clears every check and re-enables slide delete; nothing happens when
		// already in normal mode.
		Util.log(TAG, "blackNormalState()");
		if(isLongState){
			isLongState=false;
			typetx.setText(normalType);
			black.setVisibility(View.INVISIBLE);
			checkedItemMap.clear();
			mListView.setEnableSlidingDelete(true);
			updateListviewByDataSourceNoChange(false);
		}
	}
	
	/**
	 * Toggles the check for one row: a missing key is stored as true and a true key is removed, so
	 * tapping id 3 twice leaves the map empty.
	 */
	private void putCheckedItemMap(int key){
		if(checkedItemMap.containsKey(key)){
			boolean value=checkedItemMap.get(key);
			if(value){
				checkedItemMap.remove(key);
			}
		}else{
			checkedItemMap.put(key, true);
		}
	}


	/**
	 *
	 * <p>Description:更新数据不改变原数据 </p>
	 * @param isLongState
	 * @return void
	 */
	private void updateListviewByDataSourceNoChange(boolean isLongState){
		// Passes the edit flag and the check map to the adapter, sets it on the list again so rows
		// rebind, then resets the scroll position.
		slideAdapter.setIsLongState(isLongState);
		slideAdapter.setCheckItemMap(checkedItemMap);
		slideAdapter.notifyDataSetChanged();
		mListView.setAdapter(slideAdapter);
		mListView.setSelectionFromTop();
	}

	@Override
	public void onScrollListener(int position) {
		
	}

	@Override
	public void onScrollListenerBottom() {
		
	}
	
}
