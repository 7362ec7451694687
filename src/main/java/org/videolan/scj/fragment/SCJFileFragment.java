/*
 * Shows file names that arrive by broadcast and opens a viewer activity for the tapped one.
 * onCreate registers a receiver for several actions, and the receiver turns each action into a
 * Handler message, a service call or just a log. A "command.ls.video" broadcast carries the list,
 * which fileList filters by extension before initList builds a LocalSwipeAdapter over the result.
 * The static isShowDeleted flag is shared by every instance and is passed to each new adapter.
 */
package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.videolan.R;
import org.videolan.parse.ProtocolParse;
import org.videolan.scj.service.SCJLocalService;
import org.videolan.util.Util;

@SuppressLint({ "NewApi", "ValidFragment" })
public class SCJFileFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = "FileFragment";
	
	// Static, so one value is shared by all instances; handler messages 1 and 2 set it, and
	// initList reads it only when a new adapter is made.
	public static boolean isShowDeleted;
	
	private SCJLocalService service;
	public FragmentActivity activity;
	private LocalSwipeAdapter adapter;
	private ListView mListView;
	private LinearLayout loadingLayout;
	// Starts empty and is replaced wholesale by the receiver's "list" extra, so the first GET_DATA
	// posted from onActivityCreated sees size 0.
	private List dataList = new ArrayList();
	private ArrayList<String> videoList = new ArrayList<String>();
	private String fileType;
	private TextView file_error_tipsTextView;
	
	public SCJFileFragment(){
	}
	
	// With the no-argument constructor, service and fileType stay null, and every service branch
	// below is skipped.
	public SCJFileFragment(SCJLocalService service,String fileType){
		this.service = service;
		this.fileType = fileType;
	}
	// Must run before any handler message touches loadingLayout, mListView or the tip text, which
	// is why onCreateView calls it right after inflating.
	private void findView(View v) {
		mListView = (ListView) v.findViewById(R.id.file_list);
		loadingLayout = (LinearLayout) v
				.findViewById(R.id.loading_layout);
		file_error_tipsTextView = (TextView) v.findViewById(R.id.file_error_tips);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A ProtocolParse.token_number of zero or more only logs; a negative one posts GET_DATA
		// with the current dataList, which the handler then treats as an empty result and only
		// hides the loading view.
		if (service != null){
			try {
				if (ProtocolParse.token_number >= 0) {
					try {
						Util.log(TAG, "onCreateView(),===========Command.AMBA_RECOED_STOP==============");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					handler.obtainMessage(10, dataList).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Util.log(TAG,"onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_file, container,
				false);
		findView(rootView);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a FragmentActivity; onCreate and initList use this
		// field, and onAttach runs before onCreate.
		this.activity = (FragmentActivity) activity;
		Util.log(TAG,"onAttach()");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(TAG,"onCreate()");
		// Each action here needs a matching test in mOnReceiver; the receiver stays registered
		// from onCreate until onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("command.ls.video");
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("wifi_respone.code");
		myIntentFilter.addAction("servce.data.error");
		myIntentFilter.addAction("command.ls.data.null");
		myIntentFilter.addAction("file.download.start");
		myIntentFilter.addAction("file.download.over");
		myIntentFilter.addAction("close.msg");
		activity.registerReceiver(mOnReceiver, myIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(mOnReceiver);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Util.log(TAG,"onResume()");
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	// Each call replaces the adapter and the click listener, so a later list fully supersedes the
	// earlier one.
	private void initList(ArrayList list) {
		adapter = new LocalSwipeAdapter(activity, R.layout.file_list_item,
				list, mListView, isShowDeleted);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				String item = (String) mListView.getItemAtPosition(position);
				// Items from fileList already hold only the first tab field, so this split
				// normally returns the whole name; "clip.mov" gives value "clip.mov".
				final String[] strArray = item.split("\t");
				final String value = strArray[0];
				Util.log(TAG, "FileName is Value=" + value);
				Util.log(TAG, "FileName is fileType=" + fileType);
				Intent intent = null;
				// Only "video" and "photo" start an activity; any other fileType ignores the tap.
				if(fileType.equals("video")){
					intent = new Intent(activity,SCJVideoFragments.class);
					Bundle bundle = new Bundle();
					bundle.putString("filePath", value);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if(fileType.equals("photo")){
					intent = new Intent(activity,SCJPhotoFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("filePath", value);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public class LocalSwipeAdapter extends ArrayAdapter<String> {

		private Context context;
		private List<String> objects;
		private ListView mSwipeListView;
		private boolean isDeleted;
		private TypedArray iconsTypeArray;
		private static final String tag = "LocalSwipeAdapter";
		private LayoutInflater mInflater;
		private String value = null;
		/**
		 * Grows by one row view per position ever displayed and is never cleared, so those views
		 * live as long as the adapter.
		 */
		HashMap<Integer,View> lmap = new HashMap<Integer,View>();

		public LocalSwipeAdapter(Context context, int textViewResourceId,
				List<String> objects, ListView mSwipeListView, boolean isDeleted) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.objects = objects;
			this.mSwipeListView = mSwipeListView;
			this.isDeleted = isDeleted;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The convertView offered by the list is logged but not reused; rows come from lmap
			// instead.
			Util.log(tag, "================================convertView="+convertView);
			ViewHolder holder = null;

			// Each position keeps its own inflated row, cached in lmap
			if(lmap.get(position) == null){
				
				convertView = mInflater.inflate(R.layout.file_list_item, parent, false);
				holder = new ViewHolder();
				holder.thumbnailView = (ImageView)convertView.findViewById(R.id.video_thumbnail);
				holder.mFrontText = (TextView) convertView.findViewById(R.id.list_item_text);
				final String item  = (String) getItem(position);
				lmap.put(position, convertView);
				
				convertView.setTag(holder);
			} else {
				// A cached row is keyed by position, not by item, so it serves whatever string now
				// sits at that position; the text is reset below on every call.
				convertView = lmap.get(position);
				holder = (ViewHolder) convertView.getTag();
			}
			final String item  = (String) getItem(position);
			holder.mFrontText.setText(item);
			Util.log(tag, "===========item=" + item);
			return convertView;
		}
		/**
		 * getView fills only thumbnailView and mFrontText; the other fields stay null.
		 */
		class ViewHolder{
			ImageView thumbnailView;
			TextView mFrontText;
			LinearLayout radiolayout;
			ImageView downLoadView;
			LinearLayout backLayout;
			TextView mBackEdit;
			TextView mBackDelete;
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_btn:
			Util.log(TAG, "====>Delete");
			// Shows an indeterminate progress dialog that the user can cancel.
			ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Please wait while loading...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();
			break;
		case R.id.cancel_btn:
			Util.log(TAG, "====>Cancel");
			break;
		default:
			break;
		}
	}
	// Message codes for the handler; only 1, 2, 10 and 11 have cases, so the 4, 6 and 12 messages
	// the receiver posts reach the default branch and do nothing.
	private static final int IS_SHOW_DELETED= 1;
	private static final int IS_SHOW_DELETED_CANCAL = 2;
	private static final int TO_SHOW = 5;
	private static final int GET_DATA = 10;
	private static final int ERROR_CODE = 11;
	private static final int DOWN_LOAD_OVER = 4;
	private static final int GET_DATA_NULL = 12;
	private static final int DOWN_LOADING = 3;
	private static final int DOWN_LOADING_START = 7;
	private static final int DOWNLOAD_TO_SHOW = 13;
	private static final int ED_DOWNLOAD_TO_SHOW = 14;
	private static final int GET_SIZE = 6;
	private ArrayList<String> list;
	// Built without a Looper argument, it binds to the looper of the thread that constructs the
	// fragment, and handleMessage runs there.
	public Handler handler = new Handler() {
	    
		@Override
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			switch(msg.what){
			case IS_SHOW_DELETED :
				isShowDeleted = true;
				Util.log(TAG, "======IS_SHOW_DELETED");
				// Messages 1 and 2 assume GET_DATA has already built an adapter.
				adapter.notifyDataSetInvalidated();
				break;
			case IS_SHOW_DELETED_CANCAL :
				isShowDeleted = false;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				adapter.notifyDataSetChanged();
				break;
			case GET_DATA :
				// The size check reads the field dataList, not the filtered result: with three
				// names all ending in mp4, dataList has size 3, videoList is empty, and initList
				// still runs, showing an empty list.
				videoList = (ArrayList<String>) fileList((ArrayList<String>) obj);
				loadingLayout.setVisibility(View.GONE);
				if(dataList.size() == 0){
					Util.log(TAG, "fileList(),dataList is null !!");
				}else{
					initList(videoList);
				}
				break;
			case ERROR_CODE :
				// Reached when the "list" extra is absent or not a List; the loading view is
				// replaced by the no-file tip.
				loadingLayout.setVisibility(View.GONE);
				file_error_tipsTextView.setVisibility(View.VISIBLE);
				file_error_tipsTextView.setText(R.string.local_no_file);
				break;
			default:
				break;
			}
		}
	};
	
	private BroadcastReceiver mOnReceiver = new BroadcastReceiver() {    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	Log.d(TAG, "onReceive, action="+action);
	    	// Download start, download end and the null-data action are forwarded as GET_SIZE,
	    	// DOWN_LOAD_OVER and GET_DATA_NULL.
	    	if (action.equals("file.download.start")) {
	    		String size = intent.getStringExtra("size");
	    		Log.d(TAG, "onReceive, size="+size);
	    		handler.obtainMessage(GET_SIZE, size).sendToTarget();
	    	} else if (action.equals("file.download.over")) {
	    		handler.obtainMessage(DOWN_LOAD_OVER).sendToTarget();
	    	} else if (action.equals("command.ls.data.null")){
	    		handler.obtainMessage(GET_DATA_NULL).sendToTarget();
	    	}else if(action.equals("command.ls.video")){
				Util.log(TAG, "get Service files from protocolParse!!!!!");
				Object extra = intent.getSerializableExtra("list");
				// An absent or non-List extra becomes null, which overwrites dataList and leads to
				// ERROR_CODE.
				List mList = extra instanceof List ? (List) extra : null;
				dataList = mList;
				if(dataList != null){
					Util.log(TAG, "get Service files dataList="+dataList.size());
					handler.obtainMessage(GET_DATA, dataList).sendToTarget();
				}else{
					handler.obtainMessage(ERROR_CODE).sendToTarget();
				}
	    	}else if (action.equals("socket.host.error")) {
	    		 
				Util.log(TAG, "Socket Or System  Error!!");
	    	}else if(action.equals("wifi_respone.code")){
				Util.log(TAG, "WIFI_RESPONE_CODE!!");
				String msg_id = intent.getStringExtra("msg_id");
				Util.log(TAG, "WIFI_RESPONE_CODE!!msg_id="+msg_id);
				// Putting the constant first keeps a missing msg_id from throwing; only msg_id
				// "514" with a service present triggers closeOrOpenMsg("1").
				if("514".equals(msg_id) && service != null){
					service.closeOrOpenMsg("1");
				}
	    	}else if (action.equals("close.msg")) {
				 
				Util.log(TAG, "CLOSE_MSG!!");
				// Without a service, as after the no-argument constructor, this action is only
				// logged.
				if (service != null) {
					service.getFileList(1282);
				}
	    	}
	    }
	};
	
	// Keeps the names of files whose extension is neither mp4 nor jpg
	private List fileList(List dataList){
		// Calling size() on a null list throws, so callers must pass a list; the receiver posts
		// GET_DATA only when its list is non-null.
		Util.log(TAG, "fileList(),dataList.size()="+dataList.size());
		ArrayList<String> videoList = new ArrayList<String>();
		if(dataList.size() != 0){
			String fileName = null;
			for(int i=0;i<dataList.size();i++){
				fileName = dataList.get(i).toString();
				String[] strArray = fileName.split("\t");
				// str holds the last four characters and is only logged; the filter uses
				// videoFileEnd below.
				final String str= strArray[0].substring(Math.max(0, strArray[0].length()-4), strArray[0].length());
				Util.log(TAG, "FileName is str="+str);
				Util.log(TAG, "---FileName is strArray[0]="+strArray[0]);
				// Math.max covers short names: "ab" yields "ab" instead of throwing, and
				// "clip.MP4" yields "MP4", which is kept because the test below is case-sensitive.
				final String videoFileEnd = strArray[0].substring(Math.max(0, strArray[0].length()-3));
				Util.log(TAG, "---FileName is videoFileEnd="+videoFileEnd);
				// For example, the entries "a.mp4\t10", "b.jpg\t5" and "c.mov\t7" leave only
				// "c.mov".
				if(!videoFileEnd.equals("mp4") && !videoFileEnd.equals("jpg")){
					videoList.add(strArray[0]);
				}
			}
			if(videoList != null )
			    videoList.size();
			return videoList;
		}else{
			Util.log(TAG, "fileList(),dataList.size is 0_0 !!");
			// Empty input returns null rather than an empty list, so the caller receives null in
			// that case.
			return null;
		}
	}
}
