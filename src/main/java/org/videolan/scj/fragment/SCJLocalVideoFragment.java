/*
 * Lists the .mp4 files in the LinkDownLoad folder on external storage and shows them in a list,
 * rebuilt on every resume. Tapping a row opens MediaPlayActivity with the file name. Long-pressing
 * a row asks for confirmation, then removes the row and deletes both the video and its thumbnail
 * .txt file. The static isShowDeleted flag is set and cleared through handler messages from the
 * options menu and the cancel button, and it blocks taps while it is true. onStop clears the flag
 * and closes any open delete dialog.
 */
package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.videolan.R;
import org.videolan.activity.MediaPlayActivity;
import org.videolan.activity.PlayActivity;
import org.videolan.hepler.ConstantHelper;
import org.videolan.task.ImageLoadingTask;
import org.videolan.util.Util;

/**
 * 本地视频
 */
@SuppressLint("NewApi")
public class SCJLocalVideoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach and used as the Context for the adapter, intents and toasts, so it must be
	 * set before onResume builds the list.
	 */
	public FragmentActivity activity;
	/**
	 * Replaced by a new list on every fileList call. The adapter is built on this same list
	 * object, so removing an entry here and then calling notifyDataSetChanged updates the rows.
	 */
	private ArrayList<String> list;
	private ListView mListView;
	private LocalSwipeAdapter adapter;
	private static final String TAG = "SCJLocalVideoFragment";
	/**
	 * Holds the most recent delete-confirmation dialog; while it is showing, taps on rows do not
	 * start playback.
	 */
	private AlertDialog dialog;
	private RelativeLayout dltLayOut;
	private Button deletBtn, cancalBtn;
	/**
	 * Static, so every instance shares it. It is read when an adapter is built and on each tap,
	 * changed only through handler messages, and reset in onStop.
	 */
	public static boolean isShowDeleted = false;// 是否显示删除框，false是未显示，true是显示
	private static final int IS_SHOW_DELETED = 1;     //是否显示删除标志框
	private static final int IS_SHOW_DELETED_CANCAL = 2;    //是否取消显示删除标志框
	ConstantHelper sdcardhelper = new ConstantHelper();

	private TextView local_video_error_tipsTextView;

	/**
	 * Must run before fileList, which uses mListView and the tip view; onCreateView runs before
	 * onResume, so that order holds.
	 */
	private void findView(View v) {
		mListView = (ListView) v.findViewById(R.id.local_video_list);
		dltLayOut = (RelativeLayout) v.findViewById(R.id.dlt_layout);
		deletBtn = (Button) v.findViewById(R.id.delete_btn);
		cancalBtn = (Button) v.findViewById(R.id.cancel_btn);
		local_video_error_tipsTextView=(TextView) v.findViewById(R.id.local_video_error_tips);
		deletBtn.setOnClickListener(this);
		cancalBtn.setOnClickListener(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Util.log(TAG, "onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_local_video,
				container, false);
		findView(rootView);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(TAG, "onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.log(TAG, "onResume()");
		StringBuffer strBuffer = new StringBuffer();
		// Builds the external storage root followed by /LinkDownLoad/. The folder is created if it
		// is missing, so the later listing finds a directory instead of returning null.
		String dowloadDir = strBuffer.append(Environment.getExternalStorageDirectory()).append("/LinkDownLoad/").toString();
		Util.log(TAG, "===>>onStart():onStart=" + dowloadDir);
		File file = new File(dowloadDir);
        if (!file.exists()) {
        	file.mkdirs();
        }
        // Rescanning on every resume picks up files that were added or deleted while the fragment
        // was away.
        fileList();
		Util.log(TAG, "onStart()");
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Resetting here means the next visit starts with taps enabled; dismissing the dialog
		// keeps it from outliving the screen.
		isShowDeleted = false;
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	/**
	 * Keeps only names ending in ".mp4" or ".MP4" and binds them to the list. A null or empty
	 * folder listing binds an empty list and shows the no-video tip instead.
	 */
	private void fileList(){
		Util.log(TAG, "====fileList()====");
		String [] filelist = getFileNamList();
		list = new ArrayList<String>();
		if(null != filelist && filelist.length != 0){
			Util.log(TAG, "filelist.length="+filelist.length);
			for (int i = 0; i < filelist.length; i++) {
				Util.log(TAG, "settingArray="+filelist[i]);
				// Names shorter than four characters are skipped before substring runs. For
				// example, "a.mp4" (length 5) gives substring(1, 5) = ".mp4".
				if (filelist[i].length() < 4) {
					continue;
				}
				String str = filelist[i].substring(filelist[i].length()-4, filelist[i].length());
				Util.log(TAG, "str=" + str);
				if(null != str  && str.equals(".mp4") || str.equals(".MP4")){
					list.add(filelist[i]);
					Util.log(TAG, "str="+str);
					Util.log(TAG, "====fileList()====filelist[i] ="+filelist[i]);
				}
			}
			Util.log(TAG, "====fileList()====list.size() ="+list.size());
			local_video_error_tipsTextView.setVisibility(View.GONE);
			initList(list);
			
		}else{
			initList(list);
			local_video_error_tipsTextView.setVisibility(View.VISIBLE);
			local_video_error_tipsTextView.setText(R.string.local_no_video);
			
		}
	}
	
	/*
	 * 获取文件夹中的所有文件名称
	 * 
	 */
	private String[] getFileNamList(){
		// Stays null when the path is not a directory or an exception is thrown; fileList treats
		// null as an empty folder.
		String[] filelist = null;

		Util.log(TAG, "getFileNamList()");		
		try {
			String path = "/mnt/sdcard/LinkDownLoad";
	        File file=new File(path);
	        if(file.isDirectory()){
	        	// File.list returns bare names, not full paths, so later code rebuilds each path
	        	// from the folder plus the name.
	        	filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					Util.log(TAG, "filelist="+filelist[i]);
					Util.log(TAG, "filelist.size="+filelist[i].length());
					String size = sdcardhelper.FormetFileSize(filelist[i].length());
					Util.log(TAG, "size="+size);
				}
	        }
		}
		catch (Exception e)   {
			// Only logs the error; the method still returns whatever filelist held at that point.
			Util.log(TAG,"deletefile() Exception:" + e.getMessage());
		}

		return filelist;
	}
	/**
	 * Each call builds a new adapter that takes the current isShowDeleted value, and replaces both
	 * item listeners.
	 */
	private void initList(ArrayList  list) {
		adapter = new LocalSwipeAdapter(activity,
						R.layout.swipe_list_item, list, mListView, isShowDeleted );
		mListView.setAdapter(adapter);
		// 对应设置item的点击事件的方法。
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Util.log(TAG, "initList(),isShowDeleted=" + isShowDeleted);
				if (null != dialog) {
					Util.log(TAG, "initList(),dialog.isShowing()="
							+ dialog.isShowing());
				}
				// Taps are ignored while delete mode is on.
				if (!isShowDeleted) {
					// 如果itemView的implementable 设置true，获取焦点后item中的view会点击失效，必须要先取消item获取焦点成功后，再去点击正确的view
					if (mListView.getItemsCanFocus()) {
						mListView.clearFocus();
					}
					// Also ignored while the delete dialog is showing, so a tap during
					// confirmation cannot start playback.
					if (null == dialog || !dialog.isShowing()) {
						String item = (String) (String) mListView
								.getItemAtPosition(position);
						item.split("\t");
						Util.log(TAG, "FileName is Value=" + item);
						// Passes only the bare file name, the language flag and the "local.video"
						// marker; the player has to work out the folder itself.
						Intent intent = new Intent(activity,
								MediaPlayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isZH", Util.isZh());
						bundle.putString("fileName", item);
						bundle.putString("videoflag", "local.video");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// The name is read when the long press happens, so confirming deletes the file for
				// the row that was pressed.
				final String fileName = list.get(position).toString();
	            dialog = new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.deleted_tips).setMessage("  "+list.get(position).toString())
				.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int whichButton) { 
						// Removes the entry from the adapter's backing list, deletes the file on
						// disk, then refreshes the rows.
						list.remove(position);
						deletFile(fileName);
						adapter.notifyDataSetChanged(); 
						} })
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override 
					public void onClick(DialogInterface dialog, int whichButton) {
						adapter.notifyDataSetChanged(); 
						} }).create();// 创建对话框
				dialog.show();
				// Returning false leaves the event unconsumed, so the list may still deliver a
				// tap. The dialog.isShowing check in the tap handler stops that tap from opening
				// the player.
				return false;
			}
		});
	}
	/**
	 * A null name does nothing. Otherwise the path is the storage root plus /LinkDownLoad/ plus
	 * the name; "clip.mp4", for example, becomes <root>/LinkDownLoad/clip.mp4.
	 */
	public void deletFile(String fileName) {
		Util.log(TAG, "deletFile(),fileName=" + fileName);
		if (null != fileName) {
			StringBuffer sb = new StringBuffer();
			String dowloadDir = sb.append(Environment.getExternalStorageDirectory()).append("/LinkDownLoad/").toString();
			Util.log(TAG, "deletFile(),dowloadDir=" + dowloadDir);
			
			StringBuffer StrBuffer = new StringBuffer();
			String filePath = StrBuffer.append(dowloadDir).append(fileName).toString();
			Util.log(TAG, "deletFile(),filePath=" + filePath);
			File file = new File(filePath);
			file.delete();
			Util.log(TAG, "deletFile(),file.delete()=" + file.delete());

			// 删除图片缩略缓存
			String txtFileName = new StringBuilder(String.valueOf(Util.getFileNameNoEx(fileName))).append(".txt").toString();
			StringBuffer sbBuffer = new StringBuffer();
			String txtPath = sbBuffer.append(Util.getThumPath()).append(txtFileName).toString();
			File textFile = new File(txtPath);
			// The result is ignored, so a missing cache file is not an error.
			textFile.delete();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_selected:
			// The bar is shown only if it is hidden. The message then turns delete mode on and
			// redraws the rows.
			if (!dltLayOut.isShown()) {
				dltLayOut.setVisibility(View.VISIBLE);
				handler.obtainMessage(IS_SHOW_DELETED).sendToTarget();
			}
			Toast.makeText(activity, "Select all", Toast.LENGTH_SHORT).show();
			break;
		}
		// Returns the superclass result for every item, including the one handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			Util.log(TAG, "====>Cancel");
			if (dltLayOut.isShown()) {
				// The handler clears the flag and refreshes the rows, and the bar is hidden in the
				// same step.
				handler.obtainMessage(IS_SHOW_DELETED_CANCAL).sendToTarget();
				dltLayOut.setVisibility(View.GONE);
			}
			break;
		case R.id.delete_btn:
			Util.log(TAG, "====>Delete");
			//    新建等待提示框
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("Please wait while loading...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.show();
			break;
		}
	}

	/**
	 * Bound to the Looper of the thread that creates the fragment, so flag changes and adapter
	 * refreshes run on that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IS_SHOW_DELETED:
				isShowDeleted = true;
				Util.log(TAG, "======IS_SHOW_DELETED");
				// Only the static flag changes here. The adapter's isDeleted field keeps the value
				// it was given when the adapter was built.
				adapter.notifyDataSetInvalidated();
				break;
			case IS_SHOW_DELETED_CANCAL:
				isShowDeleted = false;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 本地视频ListView自定义适配器
	 */
	public class LocalSwipeAdapter extends ArrayAdapter<String>{
		private static final String tag = "LocalSwipeAdapter";
	    private Context context;
	    private List<String> objects;
	    private ListView mSwipeListView;

		private TypedArray iconsTypeArray;
		private LayoutInflater mInflater;
		private String value = null;
		private ImageLoadingTask loadingTask = null;

		private boolean isDeleted;
		/**
		 * Keyed by file name. One folder listing cannot hold the same name twice, so each row gets
		 * its own view.
		 */
		HashMap<String, View> lmap = new HashMap<String, View>();
	    
		class ViewHolder {
			LinearLayout backLayout,radiolayout;
			ImageView thumbnailView,downLoadView;
			TextView mFrontText;
			TextView mBackEdit, mBackDelete;
		}

		@SuppressWarnings("deprecation")
		public LocalSwipeAdapter(Context context, int textViewResourceId,
				List<String> objects, ListView mSwipeListView,boolean isDeleted) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.objects = objects;
			this.mSwipeListView = mSwipeListView;
			this.isDeleted = isDeleted;

			// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
			mInflater = ((LayoutInflater) context.getSystemService("layout_inflater"));

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Util.log(tag, "================================convertView=" + convertView);

			View itemView = null;
		    ViewHolder holder = null;
			
		    // Each video keeps its own inflated row in lmap for the adapter's lifetime, and
		    // convertView is not reused. The thumbnail task therefore runs only the first time a
		    // video is drawn.
		    if (lmap.get(getItem(position))==null) {
				itemView=mInflater.inflate(R.layout.swipe_list_item, parent, false);
				holder = new ViewHolder();
				holder.thumbnailView = (ImageView) itemView.findViewById(R.id.video_thumbnail);
				holder.mFrontText = (TextView) itemView.findViewById(R.id.list_item_text);

				// 载入缩略图
				String thumbItem = getItem(position);
				// Gets the image view and the file name; it runs once per name because the row is
				// cached right after.
				loadingTask = new ImageLoadingTask(holder.thumbnailView, thumbItem, context);
				loadingTask.execute(holder.thumbnailView);
				lmap.put(getItem(position), itemView);
				itemView.setTag(holder);
			}else{
				itemView=lmap.get(getItem(position));
				holder=(ViewHolder) itemView.getTag();
				
			}
			// The label is set on every call, for new rows and cached rows alike.
			String item = getItem(position);
			holder.mFrontText.setText(item);
			Util.log(tag, "===========item=" + (item));
			return itemView;
		}
	}

	
	/**
	 * Swipe-list callbacks: a click on the front view mirrors the tap handler but opens
	 * PlayActivity, and a dismissal deletes files.
	 */
	class listener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Util.log(TAG, "onClickFrontView()");
			if (!isShowDeleted) {
				// 如果itemView的implementable 设置true，获取焦点后item中的view会点击失效，必须要先取消item获取焦点成功后，再去点击正确的view
				if (mListView.getItemsCanFocus()) {
					mListView.clearFocus();
				}
				if (!dialog.isShowing()) {
					String item = (String) mListView.getItemAtPosition(position);
					item.split("\t");
					Util.log(TAG, "FileName is Value=" + item);
					Intent intent = new Intent(activity, PlayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isZH", Util.isZh());
					bundle.putString("fileName", item);
					bundle.putString("videoflag", "local.video");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Positions arrive in descending order, so removing higher indices first keeps lower
			// ones valid; for [5, 2], index 5 goes before index 2.
			for (int position : reverseSortedPositions) {
				String value = list.get(position).toString();
				list.remove(position);
				deletFile(value);
			}
			// Refreshes once, after all removals and file deletions are done.
			adapter.notifyDataSetChanged();
			Util.log(TAG, "onDismiss()");
		}

	}
}
