/*
 * Lists the .mp4 files in a LinkDownLoad folder and lets the user play them or slide rows away to
 * delete them. Each onStart makes sure the folder exists. It then scans the folder through
 * getFileNamList and fileList into mMessageItems, and geneItems binds a fresh SlideAdapter over
 * that same list. onStop empties the list so the next scan starts clean. Row taps either start
 * MediaPlayActivity or, while isLongState is set, toggle entries in checkedItemMap.
 */
package org.videolan.fragment;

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

/* 
 * 显示手机本地视频
 * 
 */
@SuppressLint("NewApi")
public class LocalVideoFragments extends Fragment implements SlidingDeleteListView.IXListViewListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "LocalVideoFragments";
	private LayoutInflater mInflater;
	private SlidingDeleteListView mListView;
	private SlideAdapter slideAdapter;

	public FragmentActivity activity;
	/**
	 * Row currently slid open; onSlideListener keeps it the only open row by shrinking the
	 * previous one, and deletFile closes it after a delete.
	 */
	private SlidingDeleteSlideView mLastSlideViewWithStatusOn;
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();

	private TextView typetx;// 设置长按编辑状态还是正常状态
	private Button black;// 取消编辑状态数据进入正常状态
	private String normalType = "正常模式";
	private String eidtextType = "编辑模式";
	/**
	 * True while in edit mode, which switches onItemClick from playing a video to toggling its
	 * selection; init and blackNormalState set it back to false.
	 */
	private boolean isLongState = false;
	private Handler mHandler;
	// 用于存放选择的视频
	private HashMap<Integer, Boolean> checkedItemMap = new HashMap<Integer, Boolean>();
	private ImageLoadingTask loadingTask = null;
	/**
	 * Its FormetFileSize is called in getFileNamList, and the result there is only logged.
	 */
	ConstantHelper sdcardhelper = new ConstantHelper();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.log(TAG, "onCreateView()");
		View rootView = inflater.inflate(R.layout.main, container, false);
		init(rootView);
		return rootView;
	}

	public void onStart() {
		super.onStart();
		StringBuffer strBuffer = new StringBuffer();
		// Creates the download folder when absent; mkdirs also builds any missing parent folders.
		String dowloadDir = strBuffer.append(Environment.getExternalStorageDirectory()).append("/LinkDownLoad/")
				.toString();
		Util.log(TAG, "===>>onStart():onStart=" + dowloadDir);
		File file = new File(dowloadDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// 读取目录中的视频文件并显示到列表
		fileList();
		Util.log(TAG, "onStart()");
	}

	public void onStop() {
		super.onStop();
		// fileList appends to mMessageItems without clearing it, so emptying the list here keeps
		// each onStart scan from adding duplicate rows.
		mMessageItems.clear();
	}

	/**
	 * Builds one row per .mp4 name; when the listing is null, geneItems is not called and the list
	 * view gets no adapter on this pass.
	 */
	private void fileList() {
		String[] filelist = getFileNamList();
		if (filelist != null) { // 存在文件自动遍历
			Util.log(TAG, "filelist.length=" + filelist.length);
			for (int i = 0; i < filelist.length; i++) {
				MessageItem item = new MessageItem();
				Util.log(TAG, "settingArray=" + filelist[i]);
				// Names shorter than four characters are skipped because the four-character suffix
				// substring below would throw for them.
				if (filelist[i].length() < 4) {
					continue;
				}
				// Takes the last four characters, e.g. "clip.mp4" gives ".mp4"; the comparison is
				// case-sensitive, so "clip.MP4" is not listed.
				String str = filelist[i].substring(filelist[i].length() - 4, filelist[i].length());
				Util.log(TAG, "str=" + str);
				if (str != null && str.equals(".mp4")) {// 过滤文件类型
					item.title = filelist[i];
					Util.log(TAG, "item.title=" + item.title);
					if (item.title != null) {
						mMessageItems.add(item);
					}
				}
			}
			geneItems(mMessageItems);
		}
	}

	/**
	 * Returns the raw entry names of the fixed path, or null when that path is not a directory or
	 * the listing fails.
	 */
	private String[] getFileNamList() {
		Util.log(TAG, "getFileNamList()");
		String[] filelist = null;
		try {
			String path = "/mnt/sdcard/LinkDownLoad";
			File file = new File(path);
			if (file.isDirectory()) {
				filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					Util.log(TAG, "filelist=" + filelist[i]);
					String size = "";
					Util.log(TAG, "filelist.size=" + filelist[i].length());
					size = sdcardhelper.FormetFileSize(filelist[i].length());
					Util.log(TAG, "size=" + size);
				}
			}
		} catch (Exception e) {
			Util.log(TAG, "deletefile() Exception:" + e.getMessage());
		}
		return filelist;
	}

	/**
	 * Only looks up views and resets the mode; the list adapter is attached later by geneItems,
	 * once a scan has run.
	 */
	private void init(View v) {
		typetx = (TextView) v.findViewById(R.id.typetx);
		typetx.setText(normalType);
		black = (Button) v.findViewById(R.id.black);
		black.setVisibility(View.INVISIBLE);
		black.setOnClickListener(this);
		isLongState = false;
		mHandler = new Handler();
		mListView = (SlidingDeleteListView) v.findViewById(R.id.xListView);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a FragmentActivity host; geneItems and onItemClick read this field, so
		// it must be set before onStart.
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "onAttach()");
	}

	/**
	 * Replaces the adapter on every scan; the adapter shares the passed list, so removals in
	 * onDeleteListen appear after notifyDataSetChanged. loadingTask is passed while still null.
	 */
	private void geneItems(List<MessageItem> mMessagelist) {

		mInflater = activity.getLayoutInflater();
		slideAdapter = new SlideAdapter(loadingTask, activity, mMessagelist, mInflater, new onSlideListener(),
				new onDeleteListen());
		mListView.setPullLoadEnable(true);
		mListView.setEnableSlidingDelete(true);
		mListView.setAdapter(slideAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setXListViewListener(this);
	}

	/**
	 * Stops the pull-to-refresh and load-more indicators and clears the shown refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("");
	}

	public void onScrollListener(int position) {
	}

	public void onScrollListenerBottom() {

	}

	public void onRefresh() {

	}

	public void onLoadMore() {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	// 编辑状态下切换item的选中状态，否则播放所点击的本地视频
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (isLongState) {
			Logger.i("编辑状态下点击事件");
			// In edit mode the row id, not the position, is the selection key.
			putCheckedItemMap((int) arg3);
			updateListviewByDataSourceNoChange(true);
		} else {
			Logger.i("==OnClickListener==arg2=" + arg2);
			int postion = arg2;

			// The position is reduced by one before indexing, so a tap at position 1 plays
			// mMessageItems.get(0).
			Util.log(TAG, "FileName is Value=" + mMessageItems.get(postion - 1).title);
			String item = mMessageItems.get(postion - 1).title;
			Intent intent = new Intent(activity, MediaPlayActivity.class);
			Bundle bundle = new Bundle();
			// MediaPlayActivity receives the language flag, the bare file name and a local-video
			// marker in one bundle.
			bundle.putBoolean("isZH", Util.isZh());
			bundle.putString("fileName", item);
			bundle.putString("videoflag", "local.video");// 播放本地视频
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private class onDeleteListen implements SlideAdapter.OnDeleteListener {
		/**
		 * Reads the item before removing it, deletes the matching file, drops the row and
		 * refreshes; here position indexes mMessageItems directly, without the offset used in
		 * onItemClick.
		 */
		public void onDelete(View v, int position) {
			Util.log(TAG, "onDeleteListen :position=" + position);
			String value =mMessageItems.get(position).toString();
			deletFile(value);
			mMessageItems.remove(position);
			slideAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * 参数 文件名(视屏名)
	 */
	public void deletFile(String fileName) {
		// Joins Util.getThumPath() and the given name, deletes that file, then closes the open row
		// with shrinkByFast; a null name does nothing.
		if (fileName != null) {
			StringBuffer sb = new StringBuffer();
			String filePath = sb.append(Util.getThumPath()).append(fileName).toString();
			Util.log(TAG, "deletFile(),deletFile=" + filePath);
			File file = new File(filePath);
			file.delete();
			mLastSlideViewWithStatusOn.shrinkByFast();

		}
	}

	private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener {
		public void onSlide(View view, int status) {
			Util.log(TAG, "onSlide(),status=" + status);
			// Closing the previously open row first keeps at most one row slid open.
			if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}

			// 2 表示滑出状态
			if (status == 2) {
				mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.black:// 正常状态
			blackNormalState();
			break;
		}
	}

	/**
	 * Does nothing outside edit mode; otherwise it clears selections, re-enables sliding delete
	 * and redraws the rows in normal mode.
	 */
	private void blackNormalState() {
		Util.log(TAG, "blackNormalState()");
		if (isLongState) {
			isLongState = false;
			typetx.setText(normalType);
			black.setVisibility(View.INVISIBLE);
			// 清空选择
			checkedItemMap.clear();
			mListView.setEnableSlidingDelete(true);
			updateListviewByDataSourceNoChange(false);
		}
	}

	// 操作存放选择的item的map
	private void putCheckedItemMap(int key) {
		// Toggles a key: stored values are only ever true, so a present key is removed and an
		// absent one added; tapping row id 3 twice adds it, then removes it.
		if (checkedItemMap.containsKey(key)) {
			boolean value = checkedItemMap.get(key);
			if (value) {
				checkedItemMap.remove(key);
			}
		} else {
			checkedItemMap.put(key, true);
		}
	}

	// 更新listview
	private void updateListviewByDataSourceNoChange(boolean isLongState) {
		// Pushes the mode flag and the selection map into the adapter, then re-sets the adapter
		// and calls setSelectionFromTop, redrawing rows without rescanning the folder.
		slideAdapter.setIsLongState(isLongState);
		slideAdapter.setCheckItemMap(checkedItemMap);
		slideAdapter.notifyDataSetChanged();
		mListView.setAdapter(slideAdapter);
		mListView.setSelectionFromTop();
	}

}
