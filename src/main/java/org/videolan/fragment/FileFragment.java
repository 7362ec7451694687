/*
 * Shows a list of file names that arrive from a connected device through broadcasts, and opens a
 * viewer when a name is tapped. Once the host activity is ready, it either sends command 514
 * through the LocalService or posts its current list straight to the handler. After that, the
 * broadcast receiver drives each step: a response whose msg_id is "514" calls closeOrOpenMsg,
 * "close.msg" requests the file list, and "command.ls.video" delivers the list. The handler then
 * filters that list and hands it to the adapter. All UI changes run on the handler, and the static
 * isShowDeleted flag is shared across instances.
 */
package org.videolan.fragment;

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
import org.videolan.service.LocalService;
import org.videolan.util.Util;

@SuppressLint({ "NewApi", "ValidFragment" })
public class FileFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "FileFragment";
	// Static, so every instance shares it; the handler's IS_SHOW_DELETED messages set it, and
	// initList reads it when it builds a new adapter.
	public static boolean isShowDeleted;
	private static final int IS_SHOW_DELETED = 1;
	private static final int IS_SHOW_DELETED_CANCAL = 2;
	private static final int ED_DOWNLOAD_TO_SHOW = 14;
	private static final int DOWNLOAD_TO_SHOW = 13;
	private static final int GET_DATA = 10;
	private static final int ERROR_CODE = 11;
	private static final int TO_SHOW = 5;
	private static final int DOWN_LOADING_START = 7;
	private static final int GET_SIZE = 6;
	private static final int DOWN_LOADING = 3;
	private static final int DOWN_LOAD_OVER = 4;
	private static final int GET_DATA_NULL = 12;
	private ListView mListView;
	private LocalSwipeAdapter adapter;
	private TextView file_error_tipsTextView;
	private ArrayList<String> list;
	private LocalService service;
	private LinearLayout loadingLayout;
	 // Each "command.ls.video" broadcast replaces this list entirely; GET_DATA checks its size
	 // rather than the message payload.
	 private List dataList = new ArrayList();
	 // Accumulates across GET_DATA messages, because getList appends to it instead of starting
	 // from an empty list.
	 private ArrayList<String> videoList = new ArrayList<String>();
	 private String fileType;

	public FileFragment() {
	}

	// Only this constructor sets service and fileType; with the no-argument constructor service
	// stays null and onActivityCreated sends nothing.
	public FileFragment(LocalService service, String fileType) {
		this.service = service;
		this.fileType = fileType;
	}

	private void findView(View v) {
		mListView = (ListView) v.findViewById(R.id.file_list);
		loadingLayout = (LinearLayout) v.findViewById(R.id.loading_layout);
		file_error_tipsTextView = (TextView) v.findViewById(R.id.file_error_tips);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (service != null) {
			try {
				// A non-negative token sends command 514 and leaves the rest to the receiver
				// chain; a negative one posts GET_DATA with dataList, which is empty unless a list
				// broadcast has already arrived, so the loading view is hidden and no list is
				// built.
				if (ProtocolParse.token_number >= 0) {
					try {
						Util.log(TAG, "onCreateView(),===========Command.AMBA_RECOED_STOP==============");
						service.sendCommand(514);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					handler.obtainMessage(GET_DATA, dataList).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Util.log(TAG, "onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_file, container, false);
		findView(rootView);
		return rootView;
	}

	public FragmentActivity activity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast needs a FragmentActivity host; onCreate and onDestroy rely on this field, and
		// onAttach runs before both.
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(TAG, "onCreate()");
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("command.ls.video");
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("wifi_respone.code");
		myIntentFilter.addAction("servce.data.error");
		myIntentFilter.addAction("command.ls.data.null");
		myIntentFilter.addAction("file.download.start");
		myIntentFilter.addAction("file.download.over");
		myIntentFilter.addAction("close.msg");
		// Paired with the unregister in onDestroy, so every listed action is received from
		// creation to destruction, including while the fragment is stopped.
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
		Util.log(TAG, "onResume()");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Handler() binds to the looper of the thread that creates the fragment, so the receiver's
	// messages run there in order; a what value with no case here, such as GET_SIZE, changes
	// nothing.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object data = msg.obj;
			switch (msg.what) {
			case IS_SHOW_DELETED:
				isShowDeleted = true;
				Util.log(TAG, "======IS_SHOW_DELETED");
				// Both deleted-state cases use adapter, which exists only after GET_DATA has
				// called initList.
				adapter.notifyDataSetInvalidated();
				break;
			case IS_SHOW_DELETED_CANCAL:
				isShowDeleted = false;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				adapter.notifyDataSetChanged();
			    break;
			case GET_DATA:
				// getList filters the payload into the accumulated videoList and returns that same
				// list.
				videoList = (ArrayList<String>)getList((ArrayList)data); 
	            loadingLayout.setVisibility(View.GONE);
	            // Tests the field dataList, not msg.obj; when the receiver sends the message, both
	            // are the same list.
	            if(dataList.size()==0){
	                Util.log(TAG, "fileList(),dataList is null !!");
	            }else{
	            	initList(videoList);
	            }
				break;
			case GET_DATA_NULL:
			// An empty listing and a failed one show the same "no file" tip and hide the spinner.
			case ERROR_CODE:
	            loadingLayout.setVisibility(View.GONE);
	            file_error_tipsTextView.setVisibility(View.VISIBLE);
	            file_error_tipsTextView.setText(R.string.local_no_file);
				break;
			}
		}
	};
	// Builds a new adapter on every call, passing the current isShowDeleted value; the adapter
	// keeps its own copy of that value.
	private void initList(ArrayList list) {
		adapter = new LocalSwipeAdapter(activity, R.layout.file_list_item, list, mListView,isShowDeleted);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The row string is exactly what getList stored, i.e. the part before the
						// first tab.
						String item = (String) mListView.getItemAtPosition(arg2);
						String itemValue[] = item.split("\t");
						Util.log(TAG, "FileName is Value="+ item);
						Util.log(TAG, "FileName is fileType="+ fileType);
						// Any fileType other than "video" or "photo" makes the tap do nothing;
						// either match passes the whole row string as "filePath".
						if(fileType.equals("video")){
							Intent intent = new Intent(activity,VideoFragments.class);  
							Bundle bundle = new Bundle();
							bundle.putString("filePath", item);
							intent.putExtras(bundle);  
							startActivity(intent); 
						}else if(fileType.equals("photo")){
							Intent intent = new Intent(activity,PhotoFragment.class);  
							Bundle bundle = new Bundle();
							bundle.putString("filePath", item);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel only logs the click.
		case R.id.cancel_btn:
			Util.log(TAG, "====>Cancel");
			break;
		case R.id.delete_btn:
			Util.log(TAG, "====>Delete");
			// The dialog is indeterminate and cancelable, so the back key closes it.
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setMessage("Please wait while loading...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.show();
			break;
		}
	}

	public class LocalSwipeAdapter extends ArrayAdapter<String> {
		private static final String tag = "LocalSwipeAdapter";
		private Context context;
		private List<String> objects;
		private LayoutInflater mInflater;
		private TypedArray iconsTypeArray;
		private String value = null;
		private ListView mSwipeListView;
		private boolean isDeleted;
		public LocalSwipeAdapter(Context context, int textViewResourceId,
				List<String> objects,ListView mSwipeListView,boolean isDeleted) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.objects = objects;
			this.mSwipeListView=mSwipeListView;
			this.isDeleted=isDeleted;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Views are cached by position for the adapter's lifetime, so getView ignores the recycled
		 * convertView and inflates each position at most once; the map grows with every position
		 * that gets shown.
		 */
		HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 Util.log(tag, "================================convertView="+convertView);
			ViewHolder holder;
			if (lmap.get(position) == null) {// 如果map中不存在View对象，使用inflate加载图片，否则，直接从map中使用
				convertView = mInflater.inflate(R.layout.file_list_item,
						parent, false);

				holder = new ViewHolder();
				holder.thumbnailView = (ImageView) convertView
						.findViewById(R.id.video_thumbnail);
				holder.mFrontText = (TextView) convertView
						.findViewById(R.id.list_item_text);
				String item = (String) getItem(position);
				lmap.put(position, convertView);// 把新建的View对象保存在map中
				convertView.setTag(holder);
			} else {// 如果存在View对象，直接从map中使用
				convertView = lmap.get(position);
				holder = (ViewHolder) convertView.getTag();
			}

			// The text is set on every call, so a cached view still shows the item currently at
			// its position.
			String item = (String) getItem(position);
			holder.mFrontText.setText(item);
			Util.log(tag, "===========item="+item);
			return convertView;
		}

		/**
		 * getView fills only thumbnailView and mFrontText.
		 */
		class ViewHolder {
			ImageView thumbnailView;
			TextView mFrontText;
			LinearLayout radiolayout;
			LinearLayout backLayout;
			TextView mBackDelete;
			TextView mBackEdit;
			ImageView downLoadView;
			
		}
	}

	 // Example: the entry "CLIP01.TXT\t2048" splits to "CLIP01.TXT", whose last three characters
	 // "TXT" are neither "mp4" nor "jpg" and are not yet listed, so it is added; "A.mp4\t10" is
	 // skipped. The comparison is case-sensitive, and empty input returns videoList unchanged.
	 private List getList(List dataList) {

	        Util.log(TAG, "fileList(),dataList.size()=" + dataList.size());
	        if (dataList.size() == 0 ) {
	            Util.log(TAG, "fileList(),dataList.size is 0_0 !!");
	            return videoList;
	        } 
	        for (int i = 0; i < dataList.size(); i++) {
	            String item = dataList.get(i).toString();
	            String strArray[] = item.split("\t");
	            // Math.max protects names shorter than four characters: for "ab", substring(0, 2)
	            // gives "ab" instead of throwing on a negative index.
	            String str = strArray[0].substring(Math.max(0, strArray[0].length() - 4), strArray[0].length());
	            Util.log(TAG, "FileName is str=" + str);

	            
	            Util.log(TAG, "---FileName is strArray[0]=" + strArray[0]);
	            // The same guard for the three-character ending, so a name like "ab" compares as
	            // "ab".
	            String videoFileEnd = strArray[0].substring(Math.max(0, strArray[0].length() - 3));
	            Util.log(TAG, "---FileName is videoFileEnd=" + videoFileEnd);
	            // keep only names that are not mp4 or jpg files, each once
	            if (!videoFileEnd.equals("mp4") && !videoFileEnd.equals("jpg") && !videoList.contains(strArray[0])) {
	            	videoList.add(strArray[0]);
	            }
	        }
	        return videoList;
	    }

	private BroadcastReceiver mOnReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive, action=" + action);
			// The receiver only dispatches on the action string; every UI effect is routed through
			// the handler.
			if (action.equals("file.download.start")) {
				String size = intent.getStringExtra("size");
				Log.d(TAG, "onReceive, size=" + size);
				// The size string is forwarded as the message object.
				handler.obtainMessage(GET_SIZE, size).sendToTarget();
			} else if (action.equals("file.download.over")) {
				handler.obtainMessage(DOWN_LOAD_OVER).sendToTarget();
			} else if (action.equals("command.ls.data.null") && adapter == null) {
				// an empty folder opened from this list says so on its own screen
				handler.obtainMessage(GET_DATA_NULL).sendToTarget();
			} else if (action.equals("command.ls.video")) {
				Util.log(TAG, "get Service files from protocolParse!!!!!");
				Object extra = intent.getSerializableExtra("list");
				// Anything that is not a List, including a missing extra, becomes null and leads
				// to ERROR_CODE.
				List mList = (extra instanceof List) ? (List) extra : null;
				dataList = mList;
				if (dataList != null) {
					Util.log(TAG, "get Service files dataList=" + dataList.size());
					handler.obtainMessage(GET_DATA, dataList).sendToTarget();
				} else {
					handler.obtainMessage(ERROR_CODE).sendToTarget();
				}
			} else if (action.equals("socket.host.error")) {
				Util.log(TAG, "Socket Or System  Error!!");
			} else if (action.equals("wifi_respone.code")) {
				Util.log(TAG, "WIFI_RESPONE_CODE!!");
				String msg_id = intent.getStringExtra("msg_id");
				Util.log(TAG, "WIFI_RESPONE_CODE!!msg_id=" + msg_id);
				// "514" matches the command sent in onActivityCreated; putting the constant first
				// means a null msg_id simply does not match.
				if ("514".equals(msg_id)) {
					service.closeOrOpenMsg("1");
				}
			} else if (action.equals("close.msg")) {
				Util.log(TAG, "CLOSE_MSG!!");
				// "close.msg" continues the chain by requesting the file list with the argument
				// 1282.
				service.getFileList(1282);
			} 
		}
	};
}
