/*
 * Shows the MP4 files a bound local service reports and fetches a thumbnail for them one at a time
 * over the service's data socket. onCreate binds the service, registers a receiver and requests
 * the file list; the receiver turns each broadcast into a message for the main-thread handler.
 * GET_DATA filters the names in getVideoList, then getItems pages beans into items, builds the
 * adapter and starts the thumbnail chain. Each loader thread reads one reply, decodes it, appends
 * the Bitmap to imageCacheList and posts DOWN_LOADING, which requests the next file until num
 * reaches the list size. The counter num, the volatile allSize and imageCacheList, whose entries
 * the adapter shows by row position, are shared by the handler, the loaders and the adapter.
 */
package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.videolan.R;
import org.videolan.bean.FilesBean;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.parse.ProtocolParse;
import org.videolan.scj.activity.SCJPlayActivity;
import org.videolan.scj.hepler.SCJDialogHepler;
import org.videolan.scj.parse.SCJProtocolParse;
import org.videolan.scj.service.SCJLocalService;
import org.videolan.task.ImageLoadingTask;
import org.videolan.util.Constants;
import org.videolan.util.Util;

/**
 * ValidFragment is suppressed for the constructor that takes a service; when the platform
 * recreates the fragment it uses the empty constructor, so service stays null until
 * onServiceConnected assigns it.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class SCJVideoFragments extends Fragment implements View.OnClickListener {
	private static final String TAG = "SCJVideoFragments";
	// Static, so every instance shares it; the handler's IS_SHOW_DELETED cases set it and getItems
	// passes its current value to each new adapter.
	public static boolean isShowDeleted = false;
	// Indexes into the action-mode menu; onPrepareActionMode reads item MENU_SELECT_ALL.
	private static final int MENU_SELECT_ALL = 0;
	private static final int MENU_UNSELECT_ALL = 1;
	private Handler mHandler;
	private SwipeVideoAdapter mAdapter;

	private TextView fileTV;
	private TextView video_errorTextView;
	private LinearLayout loading_layout;
	private ProgressBar loadingBar;
	private TextView loadingTV;

	// What values the main handler switches on; the receiver and the loaders post these codes
	// rather than touching views from their own threads.
	private static final int IS_SHOW_DELETED = 1;
	private static final int IS_SHOW_DELETED_CANCAL = 2;

	private static final int ERROR_CODE = 11;
	private final static int GET_DATA = 10;
	private final static int GET_DATA_NULL = 12;

	private static final int DOWN_LOAD_OVER = 4;

	public FragmentActivity activity;
	private Context context;
	// Replaced by the receiver with the list carried in each command.ls.video broadcast.
	private List<FilesBean> dataList = new ArrayList<FilesBean>();
	private ListView mListView;
	private View footer;
	// Index into videBeanList of the next bean getItems pages into items; the footer click
	// compares it with videoList's size to detect the end.
	private int start = 0;
	// Static, so refreshes in any instance advance it; onRefresh copies its incremented value into
	// start.
	private static int refreshCnt = 0;
	private LayoutInflater inflater;
	private ProgressBar footerProgress;
	private ImageView footerView;
	// Thumbnails in the order they finished loading; the adapter shows entry i on row i, so rows
	// and bitmaps line up only while loads succeed in list order.
	private List<Bitmap> imageCacheList = new ArrayList<Bitmap>();
	// MP4 names kept by getVideoList, in the same order as videBeanList, so one index addresses
	// both.
	private ArrayList<String> videoList = new ArrayList<String>();
	// Page size for getItems and the divisor in the progress text; a list shorter than this is
	// shown whole.
	private int number = 4;
	private ImageView thumImageView;
	Bitmap bp;
	Handler h = new Handler();
	// Posted to h to set bp on thumImageView from the main thread.
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			thumImageView.setImageBitmap(bp);
		}
	};
	private AsyncVideoThumLoader asyncImageLoader;
	private static final int DOWN_LOADING = 3;
	// Set true by DOWN_LOADING when the last thumbnail of the current items is requested; the
	// download button and DOWN_LOADING_START check it.
	private boolean isThumDownLoadOVer = false;
	private static final int progress_dialog_new = 33;
	private static final int progress_dialog_msg = 34;
	// Beans for the MP4 entries; getItems takes pages from it.
	private ArrayList<FilesBean> videBeanList = new ArrayList<FilesBean>();
	// The adapter's rows: either the very same list object as videBeanList for short lists, or a
	// separate list that grows a page at a time.
	private ArrayList<FilesBean> items = new ArrayList<FilesBean>();
	private ProgressDialog progressDialog;
	private AlertDialog dialogLongClick;


	static public int deviceWidth = 0;
	private Bitmap bitMap;

	private ImageView videoThumbnailImage;
	private ImageView videoBackImage;
	private ImageView videoDownLoadImage;
	private TextView videoName;
	private boolean mIsBound;
	private SCJDialogHepler dialogHepler;
	private String filePath;
	private static final int DOWNLOAD_TO_SHOW = 13;
	private static final int ED_DOWNLOAD_TO_SHOW = 14;
	private static final int GET_SIZE = 6;
	private static final int TO_SHOW = 5;
	private static final int DOWN_LOADING_START = 7;
	/** The size that the thumbnail's reply gave, set on the main thread and read by the loaders' threads. */
	public volatile int allSize;

	/*************************************************************************************/
	// 缩略图加载进度对话框
	Handler progressHandler = new Handler() {
		// Runs on the main thread; getItems queues progress_dialog_new before getImageThumCallBack
		// queues the first progress_dialog_msg, so on the shared queue the dialog exists before
		// its text changes. The text shows num against number, e.g. "(2/ 4)" after the second
		// request with a page of four.
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case progress_dialog_new:
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(activity.getResources().getString(R.string.video_thumb_loading) + "("+num+"/ "+ number+")" + "...");
				progressDialog.setCancelable(true);
				progressDialog.show();

				break;
			case progress_dialog_msg:
				progressDialog.setMessage(activity.getResources().getString(R.string.video_thumb_loading) + "("+num+"/ "+ number+")" + "...");

				break;		
			default:

				break;
			}
		}
	};

	// Used when the platform recreates the fragment; service is then only set through the
	// connection.
	public SCJVideoFragments() {
	}
	private SCJLocalService service;
	// Lets onCreate request the file list at once instead of waiting for the bind to complete.
	public SCJVideoFragments(SCJLocalService service) {
		this.service = service;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a FragmentActivity host; the stored activity serves receiver
		// registration, dialogs and the fragment manager.
		this.activity = (FragmentActivity)activity;
		Util.log(TAG, "===>>onAttach(),service="+service);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(TAG, "onCreate()");

		// Paired with doUnbindService in onDestroy.
		doBindService();
		//注册广播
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

		// With the empty constructor service is still null here, so no list request is sent from
		// this method.
		if(service != null) {
			try {
				if(ProtocolParse.token_number >= 0) {
					try {
						Util.log(TAG, "onCreateView(),===========Command.AMBA_RECOED_STOP==============");
						service.getFileList(1282);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

		}
		Util.log(TAG, "onCreate()");
		Util.log(TAG, "onCreate(),ProtocolParse.token_number="+SCJProtocolParse.token_number);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Util.log(TAG, "onViewCreated()");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reset so download buttons wait for the thumbnail pass that this new view will start.
		isThumDownLoadOVer = false;
		View rootView = (View) inflater.inflate(R.layout.scj_fragment_vido,
				container, false);

		findView(rootView);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Util.log(TAG, "onActivityCreated()");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.log(TAG, "onResume()");
		Util.log(TAG, "onResume(),service="+service);
	}

	@Override
	public void onPause() {
		super.onPause();
		Util.log(TAG, "onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissed so the thumbnail progress dialog does not stay up once the fragment stops.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Util.log(TAG, "onCreateContextMenu()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Util.log(TAG, "onDestroy()");
		Util.log(TAG, "onStop()");

		isThumDownLoadOVer = false;
		// Unregistered here because onCreate registered it on the same activity; a second
		// unregister would throw.
		activity.unregisterReceiver(mOnReceiver);
		doUnbindService();
	}

	// The footer is inflated but not attached here; getItems, onLoad and the scroll listener add
	// and remove it.
	private void findView(View v){
		Util.log(TAG, "findView()");

		inflater = activity.getLayoutInflater();
		footer = inflater.inflate(R.layout.footer, null);
		footerProgress = (ProgressBar) footer.findViewById(R.id.video_more_loading);
		footerView = (ImageView) footer.findViewById(R.id.video_more_image);

		video_errorTextView = (TextView)v.findViewById(R.id.video_error_tips);
		loading_layout = (LinearLayout)v.findViewById(R.id.video_layout);	
		mListView = (ListView) v.findViewById(R.id.video_list);


		loadingTV = (TextView) v.findViewById(R.id.loading_tips_video);
		loadingBar = (ProgressBar) v.findViewById(R.id.loading_file);

		mListView.setOnScrollListener(new ScrollListener());
		mHandler = new Handler();
		ModeCallback callback = new ModeCallback(); 

		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.log(TAG, "-----findView(),footer onClick()----videoList.size()=" + videoList.size());
				Util.log(TAG, "-----findView(),footer onClick()-----------------start=" + start);

				// All beans are paged in once start has caught up with the number of names.
				if (videoList.size() == start) {
					Toast.makeText(SCJVideoFragments.this.activity, R.string.update_end,
							Toast.LENGTH_SHORT).show();
				} else {
					footerProgress.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.GONE);
					footer.setFocusable(false);
					// Sleeps on a worker thread so the UI stays responsive; onLoadMore then posts
					// the real work back to mHandler on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							onLoadMore();
						}
					}).start();
				}
			}
		});

	}

	/**
	 * 获取视频列表
	 */
	private List getVideoList(List<FilesBean> dataList) {
		// Each name is split on tabs and its first field kept; e.g. "A.MP4\t1" gives "A.MP4",
		// whose last three characters "MP4" pass the test. Matches are appended to videoList and
		// videBeanList without clearing them; an empty input returns null.
		Util.log(TAG, "fileList(),dataList.size()=" + dataList.size());
		if(dataList.size() != 0) {	

			for (int i = 0; i < dataList.size(); ++i) {
				FilesBean bean = new FilesBean();
				final String[] strArray = dataList.get(i).getName().split("\t");
				// Only logged; the test below uses the last three characters.
				final String str = strArray[0].substring(Math.max(0, strArray[0].length()-4), strArray[0].length());
				Util.log(TAG, "FileName is str=" + str);
				Util.log(TAG, "---FileName is strArray[0]=" + strArray[0]);
				// Math.max keeps substring in range for names shorter than three characters; "ab"
				// is returned whole and fails the test.
				String videoFileEnd = strArray[0].substring(Math.max(0, strArray[0].length()-3));
				Util.log(TAG, "---FileName is videoFileEnd=" + videoFileEnd);

				if(videoFileEnd.equals("MP4") || videoFileEnd.equals("mp4")) {
					videoList.add(strArray[0]);

					bean.setName(strArray[0]);
					bean.setThm(dataList.get(i).getThm());
					videBeanList.add(bean);
					Util.log(TAG, "---FileName is bean.getName()=" + bean.getName());
					Util.log(TAG, "---FileName is bean.getThm()=" + bean.getThm());
				}
			}
			Util.log(TAG, "fileList(),videoList.size()="+ videoList.size());
			Util.log(TAG, "fileList(),videBeanList.size()="+ videBeanList.size());
			return videBeanList;
		} else {
			Util.log(TAG, "fileList(),dataList.size is 0_0 !!");

			return null;
		}
	}

	// Number of thumbnail requests issued; it indexes the next name in videoList, is compared with
	// list sizes to end the chain, and drops by one when a row with a loaded thumbnail is deleted.
	private int num = 0;

	// Sleeps 200 ms on the calling thread, refreshes the dialog text, then asks the loader for
	// videoList.get(num). The callback only logs; the bitmap reaches the rows through
	// imageCacheList and the DOWN_LOADING message the loader posts.
	private void getImageThumCallBack() {
		try {
			Thread.currentThread().sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		Util.log(TAG, "@@@@@++>>>getImageThumCallBack(),Photo Thum Down Load name=" +  videoList.get(num) + ",num=" + num);	
		progressHandler.obtainMessage(progress_dialog_msg).sendToTarget();
		asyncImageLoader.loadDrawable( videoList.get(num).toString(), new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				Util.log(TAG, "@@@@@++++++++++>>>>>,Photo Thum Down Load Over=" + imageUrl);
				Util.log(TAG, "@@@@@++++++++++>>>>>,Photo Thum Down Load Over ,imageDrawable=" + imageDrawable);

			}

		});
	}

	// Main-thread dispatcher for the receiver, the loaders and the adapter, so every view and
	// dialog change happens on the UI thread.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object data = msg.obj;
			Util.log(TAG, " handler message ,= " + data);
			Util.log(TAG, " handler message ,msg.what= " + msg.what);
			/* interface for gui handler */
			switch (msg.what) {
			case GET_SIZE:
				String size = (String)msg.obj;
				Util.log(TAG, "DOWN_LOAD_START==size="+size);
				// Gives the loader's read loop the exact byte count to stop at; a null or
				// non-numeric size extra makes Integer.valueOf throw here.
				allSize = Integer.valueOf(size);
				break;
			case DOWN_LOADING_START:
				// A fresh loader, then the chain starts on a worker thread unless the pass is
				// already complete.
				asyncImageLoader = new AsyncVideoThumLoader(handler, service);
				new Thread() {
					public void run() {
						if(!isThumDownLoadOVer) {
							getImageThumCallBack();
						}
					}
				}.start();
				break;
			case IS_SHOW_DELETED:
				isShowDeleted = true;
				Util.log(TAG, "======IS_SHOW_DELETED");
				// Both cases flip the static flag and redraw the rows.
				mAdapter.notifyDataSetInvalidated();
				break;
			case IS_SHOW_DELETED_CANCAL:
				isShowDeleted = false;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				mAdapter.notifyDataSetChanged();
				break;
			case ERROR_CODE:
				tips();
				break;
			case GET_DATA:
				// Filters the new list, then either shows the no-video text or pages rows and
				// starts thumbnails.
				videBeanList = (ArrayList) getVideoList((ArrayList) data);
				Util.log(TAG, "---->>handler(),videoList=" + String.valueOf(videoList));
				if(videoList != null) {
					Util.log(TAG, "handler,videoList.size=" + videoList.size());
					if(videoList.size() == 0) {
						Util.log(TAG, "-----fileList(),dataList is null !!");
						loading_layout.setVisibility(View.GONE);
						video_errorTextView.setVisibility(View.VISIBLE);
						video_errorTextView.setText(R.string.local_no_video_file);
					} else {
						getItems();
						loadingBar.setVisibility(View.GONE);
						loadingTV.setVisibility(View.GONE);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case GET_DATA_NULL:
				Util.log(TAG, "fileList(),dataList is null !!");
				loading_layout.setVisibility(View.GONE);
				video_errorTextView.setVisibility(View.VISIBLE);
				video_errorTextView.setText(R.string.video_data_tips);
				break;
			case TO_SHOW:
				Util.log(TAG, "!!!!!OVER******Handler()***** TO Show ImageView!!!=");
				if(progressDialog != null) {
                 progressDialog.dismiss();
				}
				break;
			// Posted after each thumbnail attempt. Short list (size at most number): stop when num
			// equals the list size, else request the next. Longer list: stop when num equals
			// items.size(). Example: 10 names, number 4, first page of 4 rows; after the fourth
			// request num is 4, so the flag is set and the dialog closes.
			case DOWN_LOADING:
				Util.log(TAG, "========================!!!!DOWN_LOADING    num="+num);
				Util.log(TAG, "!!!!DOWN_LOADING    imageCacheList.size()="+imageCacheList.size());
				Util.log(TAG, "!!!!DOWN_LOADING    videoList.size()="+videoList.size());
				if(videoList.size() <= number) {
					if(videoList.size() == num) {
						Util.log(TAG, "=====videoList.size()=======GO On Loading===========!!!!DOWN_LOADING    num="+num);
						if(progressDialog != null) {				
							isThumDownLoadOVer = true;
							progressDialog.dismiss();
						} 
						mAdapter.notifyDataSetChanged();
					} else {
						Util.log(TAG, "=====videoList.size()=======Loading OVer===========!!!!DOWN_LOADING    num="+num);
						getImageThumCallBack();	
					}
				} else {
					if(items.size() == num) {
						Util.log(TAG, "============Down load thum=========  number="+number);
						Util.log(TAG, "============Down load thum=========   num="+num);

						isThumDownLoadOVer = true;
						if(progressDialog != null) {
							Boolean isShow = progressDialog.isShowing();
							if(isShow) {
								progressDialog.dismiss();
							}
						}
						mAdapter.notifyDataSetChanged();
						break;
					}
					Util.log(TAG, "=========Down load thum=========    num="+num);
					getImageThumCallBack();	
					break;
				}
				break;
			case DOWNLOAD_TO_SHOW:
				Util.log(TAG, "download=" + (String)data);
				// Hands the file name and service to the helper dialog, which is shown through the
				// activity's fragment manager.
				dialogHepler = new SCJDialogHepler(dialogHepler,activity,11,(String)data, service);
				dialogHepler.show(activity.getSupportFragmentManager(), "TAG");
				break;
			case ED_DOWNLOAD_TO_SHOW:
				Util.log(TAG, "download=" + (String)data);
				// The file already exists locally, so only a notice is shown; the confirm button
				// does nothing further.
				AlertDialog dialog = new AlertDialog.Builder(activity)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.down_loaded)
				.setMessage("  " + data.toString())
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
				dialog.show();
				break;
			case 100:
				Util.log(TAG, "***handler(),Photo Thum  Loading OVer****num="+num+", videoList.size()="+videoList.size());
				// Rebuilds the rows and adapter, which also restarts the thumbnail chain if rows
				// still lack one.
				getItems();
				break;
			case 110:
				Toast.makeText(SCJVideoFragments.this.activity, R.string.loading_file_error, Toast.LENGTH_LONG).show();

				break;
			}
		}

	};

    private void tips() {
		Toast.makeText(activity, R.string.loading_file_error, Toast.LENGTH_LONG).show();
	}

	// A null name sends nothing to the service.
	public void deletFile(String fileName) {

		Util.log(TAG, "deletFile()===>fileName=" + fileName);
		if(fileName != null) {
			service.deletedFile(fileName);
		}
	}    

	/** 按页生成列表条目，并开始加载缩略图 */
	private void getItems() {
		Util.log(TAG, "==>>>getItems()<<<=== ");
		int count = videoList.size();
		Util.log(TAG, "********geneItems() ,videoNameList.size()=" + count);
		Util.log(TAG, "********geneItems() ,start=" + start);
		for(int k = 0; k < videoList.size(); k++) {

			Util.log(TAG, "videoNameList.get(k)=" + videoList.get(k));

		}
		Util.log(TAG, "==>>>getItems()<<<=== "+"number="+number);
		// Fewer names than a page: items becomes the same list as videBeanList. Otherwise up to
		// number beans are copied from start. Example with 10 names and number 4: beans 0-3 then
		// 4-7; the third call adds 8 and 9 and shows the end toast once for each of the two empty
		// slots.
		if(videoList.size() < number) {
			items = videBeanList;

		} else {
			Util.log(TAG, "geneItems() ,count=" + count);
			Util.log(TAG, "geneItems() ,start=" + start);
			if (count != start) {
				for (int i = 0; i != number; ++i) {
					if(videoList.size() - 1 >= start) {
						Util.log(TAG, "********geneItems() ,start=" + start);
						items.add(videBeanList.get(start));
						start++;
					} else {
						Toast.makeText(SCJVideoFragments.this.activity, R.string.update_end,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Util.log(TAG, "geneItems() is MAX");
				Toast.makeText(SCJVideoFragments.this.activity, R.string.update_end,
						Toast.LENGTH_SHORT).show();
			}
		}
			// A new adapter for each call, so its per-position view cache starts empty and
			// isShowDeleted is read at this moment.
			mAdapter = new SwipeVideoAdapter(activity, R.layout.swipe_list_item, items,mListView,SCJVideoFragments.isShowDeleted);
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,final int arg2, long arg3) {
					Util.log(TAG, "onItemLongClick(),arg2=" + arg2);			
					Util.log(TAG, "onItemLongClick(),arg2=" + items.get(arg2));

					// The position indexes items, videoList and imageCacheList alike, which relies
					// on the three lists staying in the same order.
					final String fileName = videoList.get(arg2).toString();

					dialogLongClick = new AlertDialog.Builder(activity)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.deleted_tips)
					.setMessage("  " + videoList.get(arg2).toString())
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							items.remove(arg2);
							// When items is a separate page list, the bean is also removed from
							// videBeanList and start steps back so the next page does not skip
							// one; e.g. with start 4, deleting row 1 leaves start 3 at the bean
							// formerly at index 4.
							if (items != videBeanList) {
								videBeanList.remove(arg2);
								start--;
							}
							videoList.remove(arg2);
							// Only rows whose thumbnail already loaded have a cache entry;
							// lowering num keeps the DOWN_LOADING end test matched to the shorter
							// list.
							if(arg2 < imageCacheList.size()) {
								imageCacheList.remove(arg2);
								num--;
							}
							deletFile(fileName);
							mAdapter.notifyDataSetChanged();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mAdapter.notifyDataSetChanged();
						}
					}).create();
					dialogLongClick.show();

					// Returning false leaves the long press unconsumed, so an item click may
					// follow; onItemClick skips playback while this dialog is showing.
					return false;
				}
			});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View arg1,
						int arg2, long arg3) {
					Util.log(TAG, "List,onItemClick()");
					if(dialogLongClick == null ||!dialogLongClick.isShowing()) {
						StringBuffer sb = new StringBuffer();

						FilesBean item = (FilesBean) mListView.getItemAtPosition(arg2);				
						Util.log(TAG, "item.getThm()="+item.getThm());
						Util.log(TAG, "item.getName()="+item.getName());

						// A thm of "0" marks a file that can't be played online, so a toast is
						// shown instead of starting the player.
						if(item != null && item.getThm().equals("0")) {
							Toast.makeText(SCJVideoFragments.this.activity, SCJVideoFragments.this.getString(R.string.video_online_no_play), Toast.LENGTH_SHORT).show();
						} else {
							// Only the first tab field, the file name, is passed to
							// SCJPlayActivity, with the videoflag extra.
							String[] files = item.getName().split("\t");
							Util.log(TAG, "FileName is Value=" + files[0]);
							Util.log(TAG, "To Play files[0]=" + files[0]);
							Intent intent = new Intent(activity,SCJPlayActivity.class);

							Bundle bundle = new Bundle();
							bundle.putString("fileName", files[0]);
							bundle.putString("videoflag", "romate.video");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}

				}

			});
			// Adding a footer before setAdapter makes the ListView wrap the adapter for footers,
			// which older platform versions need for later addFooterView calls; it is removed at
			// once so none shows yet.
			mListView.addFooterView(footer);
			mListView.setAdapter(mAdapter);
			mListView.removeFooterView(footer);
			// Starts the chain only when some rows lack a thumbnail, with a new loader each time.
			if(num < items.size()) {
				progressHandler.obtainMessage(progress_dialog_new).sendToTarget();//往handler发送progressDialog
				asyncImageLoader = new AsyncVideoThumLoader(handler,service);
				getImageThumCallBack();
			}
	}
	/** 加载结束 */
	private void onLoad() {
		Util.log(TAG, "=======onLoad() ====videoList.size()=" + videoList.size());
		// Re-attaches the adapter and appends the footer with both its progress bar and image
		// visible unless the list holds exactly one page.
		if(videoList.size() != number) {
			mListView.setAdapter(mAdapter);
			mListView.addFooterView(footer);
			footerProgress.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
		}
	}

	/** 下来刷新async loader */
	public void onRefresh() {
		Util.log(TAG, "onRefresh() ");
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Pre-increment: the first refresh sets start to 1, so paging resumes at bean 1.
				start = ++refreshCnt;
				getItems();
				mAdapter.notifyDataSetChanged();
			}
		}, 1000);
	}

	/** load many */
	public void onLoadMore() {
		Util.log(TAG, "onLoadMore() ");
		// Called from the footer's worker thread; postDelayed runs the paging on the main thread
		// two seconds later, then onLoad restores the footer.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getItems();
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	/*********************************************************************************/
	private BroadcastReceiver mOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			Log.d(TAG, "onReceive, action=" + action);
			if (action.equals("file.download.start")) {
				String size = intent.getStringExtra("size");
				Log.d(TAG, "onReceive, size=" + size);
				handler.obtainMessage(GET_SIZE, size)
				.sendToTarget();
			} else if (action.equals("file.download.over")) {
				handler.obtainMessage(DOWN_LOAD_OVER)
				.sendToTarget();			
			} else if (action.equals("command.ls.data.null")) {
				handler.obtainMessage(GET_DATA_NULL)
				.sendToTarget();				
			} else if (action.equals("command.ls.video")) {
				Util.log(TAG, "get Service files from protocolParse!!!!!");

				// A null list extra leads to the ERROR_CODE toast instead of GET_DATA.
				List<FilesBean> mList = (List)intent.getSerializableExtra("list"); 
				dataList = mList;

				if (dataList != null) {
					Util.log(TAG, "get Service files dataList=" + dataList.size());
					handler.obtainMessage(GET_DATA, dataList)
					.sendToTarget();
				}

				else {
					handler.obtainMessage(ERROR_CODE)
					.sendToTarget();
				}
			} else if(action.equals("socket.host.error")) {
				Util.log(TAG, "Socket Or System  Error!!");
			} else if(action.equals("wifi_respone.code")) {
				Util.log(TAG, "WIFI_RESPONE_CODE!!");

				String msg_id = intent.getStringExtra("msg_id");
				Util.log(TAG, "WIFI_RESPONE_CODE!!msg_id="+msg_id);
				// For this message id the service's closeOrOpenMsg is called with "1".
				if("514".equals(msg_id)) {
					service.closeOrOpenMsg("1");
				}
			} else if(action.equals("close.msg")) {
				Util.log(TAG, "CLOSE_MSG!!");
			}
		}
	};

	/* ~~~~~~~~~~~~~~AsyncVideoLoad~~~~~~~~~~~~~~~~~~~ */
	public class AsyncVideoThumLoader { 
		private Context context;
		private SCJProtocolParse instance = null;
		private HashSet hashSet = new HashSet();
		private int loadNumber = 0;
		private Handler getHandler;
		private ArrayList<String> imagelist = new ArrayList<String>();
		private ArrayList<String> result = new ArrayList<String>();
		private String fileName;
		private String videoName;

		/**
		 * Soft references let the collector drop bitmaps under memory pressure; a cleared entry
		 * falls through to a new fetch.
		 */
		private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
		private SCJProtocolParse pp = null;
		private SCJLocalService service;
		private LibVLC mLibVLC;

		public AsyncVideoThumLoader(Handler getHandler, SCJLocalService service) {
			this.service = service;
			this.getHandler = getHandler;
			// The shared parser whose dataSocket carries the thumbnail bytes read in
			// loadImageFromUrl.
			pp = SCJProtocolParse.getInstance(context);

			try {
				mLibVLC = Util.getLibVlcInstance();
			} catch (LibVlcException e) {
				Util.log(TAG, "=====>>>>LibVLC initialisation failed");
			}		
		}

		/**
		 * Returns a cached bitmap at once, otherwise null, and fetches on a new thread; the result
		 * comes back through a handler bound to the calling thread's looper.
		 */
		public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
			final String[] files = imageUrl.split("\t");
			Util.log(TAG, "=========>>>>>>>>>>>>>FileName is Value=" + files[0]);
			fileName = Util.getFileNameNoEx(files[0])+"_thm.jpg";
			Util.log(TAG, "*******************>>>>>FileName is name=" + fileName);

			videoName = files[0];
			if(imageCache.containsKey(videoName)) {
				SoftReference<Bitmap> softReference = imageCache.get(videoName);
				Bitmap bitmap = (Bitmap) softReference.get();
				if (bitmap != null) {
					Util.log(TAG, "=drawable=");
					return bitmap;
				}
			}

			final Handler handler = new Handler(){
				public void handleMessage(Message message) {

					imageCallback.imageLoaded((Bitmap) message.obj, videoName);
				}
			};

			new Thread() {
				public void run() {
					Bitmap drawable = loadImageFromUrl(imageCallback, videoName);
					// A null result is cached too; its reference yields null, so the next call
					// fetches again.
					imageCache.put(videoName, new SoftReference<Bitmap>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();

			return null;
		}

		/**
		 * Clears allSize, asks the service for the thumbnail, waits 300 ms, then reads the data
		 * socket until allSize bytes arrive. allSize is filled in on the main thread by GET_SIZE
		 * when the download-start broadcast comes, so the volatile field is the hand-off between
		 * the two threads.
		 */
		public Bitmap loadImageFromUrl(ImageCallback imageCallback,String photoName)
		{
			Util.log(TAG, "==loadImageFromUrl()=======================================");
			Util.log(TAG, "loadImageFromUrl(),photoName="+photoName);
			fileName = photoName;

			// Cleared before the request so a size left from the previous thumbnail cannot end
			// this read early.
			SCJVideoFragments.this.allSize = 0;
			service.getVideoThum(filePath, photoName);

			// Counted before the read, so a failed read still moves the chain past this file.
			num++;

			Bitmap bmp = null;
			int all = 0;
			ByteArrayOutputStream baosout = new ByteArrayOutputStream();
			InputStream in = null;
			try 
			{
				in = pp.dataSocket.getInputStream();
				Thread.currentThread().sleep(300);
			} catch (IOException e) {
				e.printStackTrace();
				// Posting DOWN_LOADING lets the chain go on to the next file even when the stream
				// can't be opened.
				SCJVideoFragments.this.handler.obtainMessage(DOWN_LOADING).sendToTarget();
				return null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try
			{
				byte[] buffer = new byte[1024*7];
				int len = 0;

				do {
					// While the size is known and not reached, each read is capped at the
					// remainder so bytes of a later reply stay unread; e.g. allSize 10000 after
					// 7168 read gives min(7168, 2832) = 2832.
					len = in.read(buffer, 0, SCJVideoFragments.this.allSize > all ? Math.min(buffer.length, SCJVideoFragments.this.allSize - all) : buffer.length);
					// End of stream or an empty read ends this file; DOWN_LOADING keeps the chain
					// going.
					if(len <= 0) {
						SCJVideoFragments.this.handler.obtainMessage(DOWN_LOADING).sendToTarget();
						return null;
					}
					all += len;
					baosout.write(buffer, 0, len);
					Util.log(TAG, "loadImageFromUrl(),len="+len);
					Util.log(TAG, "loadImageFromUrl(),in.available()="+in.available());
					// up to the size the reply gave, however many packets it comes in; until the size
					// has come, until nothing more is buffered
				} while(all < SCJVideoFragments.this.allSize || (0 == SCJVideoFragments.this.allSize && in.available() != 0));
				Util.log(TAG, "loadImageFromUrl(),get Server Data by InputStream,all="+all);
				Util.log(TAG, "loadImageFromUrl(),get Server Data by Respones,allSize="+SCJVideoFragments.this.allSize);

				// A byte count that differs from the announced size, e.g. when no size arrived and
				// the loop stopped once nothing more was buffered, is dropped and the chain goes
				// on.
				if(SCJVideoFragments.this.allSize != all) {
					Util.log(TAG, "**********************************num =" + num);
					SCJVideoFragments.this.handler.obtainMessage(DOWN_LOADING).sendToTarget();
					in.reset();
					return null;
				}
				byte[] c = baosout.toByteArray();
				Util.log(TAG, "loadImageFromUrl(),data.length="+c.length);
				Util.log(TAG, "loadImageFromUrl(), baosout.toByteArray()="+baosout.toByteArray().length);
				
				// LibVLC returns a raw frame for 440x240; as NV21 that is 440*240 luma bytes plus
				// half as many chroma bytes, 158400 in all.
				byte[] b = mLibVLC.decodeIDRFrame(c, c.length, 440, 240);
				ByteArrayOutputStream out = new ByteArrayOutputStream();	
				Util.log(TAG, "===>>loadImageFromUrl():b="+b.length);
				YuvImage yuvImage = new YuvImage(b, ImageFormat.NV21, 440, 240, null);
				// JPEG at quality 50 on the 0-100 scale, then decoded back into a Bitmap the views
				// can show.
				yuvImage.compressToJpeg(new Rect(0, 0, 440, 240), 50, out);		

				bmp = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());	
				out.flush();
				out.close();					
				Util.log(TAG, "------------------------bmp ="+bmp);
				
				if(bmp != null) {
					// Appended so the adapter shows it on the row matching its load order; the
					// callback runs here on the worker thread before DOWN_LOADING asks for the
					// next file.
					imageCacheList.add(bmp);
					imageCallback.imageLoaded(bmp, photoName);
					Util.log(TAG, "******************num =" + num);
					SCJVideoFragments.this.handler.obtainMessage(DOWN_LOADING).sendToTarget();

				}


			}  catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	/* ~~~~~~~~~~~~~~~~~~GetThumHttp~~~~~~~~~~~~~~~~~~ */
	public class HTTPImageTask extends AsyncTask<Void, Void, Bitmap> {
		private SCJProtocolParse pp = null;
		private SCJProtocolParse instance = null;

		private final Context mContext;
		private final Handler handler;
		private final String url;
		private final ImageView iv;
		private LibVLC mLibVLC;

		public HTTPImageTask(Context context, Handler handler, String url,
				ImageView iv) {
			mContext = context;
			this.handler = handler;
			this.url = url;
			this.iv = iv;

			pp = SCJProtocolParse.getInstance(context);

			try {
				mLibVLC = Util.getLibVlcInstance();
			} catch (LibVlcException e) {
				Util.log(TAG, "=====>>>>LibVLC initialisation failed");
			}

		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Log.i(TAG, "doInBackground(),url=" + url);
			return loadImageFromUrl(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Log.i(TAG, "onPostExecute(),result=" + result);
			iv.setImageBitmap(result);
		}

		@Override
		protected void onCancelled() {
		}

		public Bitmap loadImageFromUrl(String photoName)
		{
			Util.log(TAG, "==loadImageFromUrl()=======================================");
			Util.log(TAG, "loadImageFromUrl(),photoName="+photoName);

			SCJVideoFragments.this.allSize = 0;
			service.getVideoThum(filePath, photoName);

			num++;

			Bitmap bmp = null;
			int all = 0;
			ByteArrayOutputStream baosout = new ByteArrayOutputStream();
			InputStream in = null;
			try 
			{
				in = pp.dataSocket.getInputStream();
				Thread.currentThread().sleep(300);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try
			{
				byte[] buffer = new byte[1024*7];
				int len = 0;

				do {
					// Same capped read as the loader: never past the announced size once it is
					// known.
					len = in.read(buffer, 0, SCJVideoFragments.this.allSize > all ? Math.min(buffer.length, SCJVideoFragments.this.allSize - all) : buffer.length);
					if(len <= 0) {
						return bmp;
					}
					all += len;
					baosout.write(buffer, 0, len);
					Util.log(TAG, "loadImageFromUrl(),len="+len);
					Util.log(TAG, "loadImageFromUrl(),in.available()="+in.available());
					// up to the size the reply gave, however many packets it comes in; until the size
					// has come, until nothing more is buffered
				} while(all < SCJVideoFragments.this.allSize || (0 == SCJVideoFragments.this.allSize && in.available() != 0));
				Util.log(TAG, "loadImageFromUrl(),all="+all);
				Util.log(TAG, "loadImageFromUrl(),allSize="+SCJVideoFragments.this.allSize);

				// A size mismatch posts DOWN_LOADING to the handler given to this task and returns
				// null.
				if(SCJVideoFragments.this.allSize != all) {
					Util.log(TAG, "**********************************num =" + num);
					handler.obtainMessage(DOWN_LOADING).sendToTarget();
					in.reset();
					return bmp;
				}
				byte[] c = baosout.toByteArray();
				Util.log(TAG, "loadImageFromUrl(),data.length="+c.length);
				Util.log(TAG, "loadImageFromUrl(), baosout.toByteArray()="+baosout.toByteArray().length);
				byte[] b = mLibVLC.decodeIDRFrame(c, c.length, 440, 240);
				ByteArrayOutputStream out = new ByteArrayOutputStream();	
				Util.log(TAG, "===>>loadImageFromUrl():b="+b.length);
				YuvImage yuvImage = new YuvImage(b, ImageFormat.NV21, 440, 240, null);
				yuvImage.compressToJpeg(new Rect(0, 0, 440, 240), 50, out);		

				bmp = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());	
				out.flush();
				out.close();					
				Util.log(TAG, "------------------------bmp ="+bmp);


			}  catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return bmp;
		}
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so clicks routed here do nothing.
		switch (v.getId()) {

		default:
			break;
		}

	}

	public SCJLocalService getService() {
		return service;
	}

	// When the last row is visible it counts pages of 20 over all items, footers included; e.g. 25
	// items give 2 pages, next page 3, which is within the limit of 5, so the footer is added.
	public class ScrollListener implements AbsListView.OnScrollListener {

		int currentpage;
		int nextpage;
		int pagesize = 20;
		int maxpage = 5;
		boolean finish_load = true;

		/**
		 * The only place finish_load returns to true; it also redraws and removes the footer.
		 */
		Handler handle = new Handler() {

			public void handleMessage(Message msg) {
				mAdapter.notifyDataSetChanged();
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footer);
				}
				finish_load = true;

			}
		};

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int total = (totalItemCount);
			Util.log(TAG, "onScroll(),total=" + total);
			Util.log(TAG, "onScroll(),totalItemCount=" + totalItemCount);

			Util.log(TAG, "onScroll(),Current ListView Item=" + mListView.getLastVisiblePosition() + "1");
			// Last visible position plus one equals the total only when scrolled to the end.
			if ((mListView.getLastVisiblePosition() + 1) == (totalItemCount)&& totalItemCount > 0) {

				currentpage = totalItemCount % pagesize == 0 ? totalItemCount
						/ pagesize : totalItemCount / pagesize + 1;
				nextpage = currentpage + 1;

				if (nextpage <= maxpage && finish_load) {
					// Cleared so further scroll events at the bottom add no second footer until
					// handle resets it.
					finish_load = false;
					mListView.addFooterView(footer);

					new Thread(new Runnable() {
						public void run() {

							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}).start();
				}

			}

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/*************************************************************************************/
	ServiceConnection connection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			Util.log(TAG, "**************Service DisConnected!!!!");
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			service = null;
		}

		public void onServiceConnected(ComponentName name, IBinder iservice) {
			Util.log(TAG, "**************Service Connected!!!!");
			// The service runs in this process, so its IBinder can be
			// cast to the local binder to reach the service object.
			service = ((SCJLocalService.LocalBinder)iservice).getService();
			if(service != null) {
				// Copies filePath into Constants only once the service is connected.
				Constants.current_file_path = filePath;
			}
		}
	};

	private void doBindService() {
		// Establish a connection with the service.  We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process.
		Intent intent = new Intent(activity, SCJLocalService.class);
		activity.bindService(intent, connection,
				Context.BIND_AUTO_CREATE);
		// Set right after the bind request so doUnbindService knows a connection was requested.
		mIsBound = true;
		Util.log(TAG, "doBindService(), bind local service");
	}

	// The flag makes repeated calls unbind only once.
	private void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			Util.log(TAG, "doUnbindService(), unbind local service");
			activity.unbindService(connection);
			mIsBound = false;
		}
	}

	// Rows are cached per position in lmap rather than taken from the convertView the ListView
	// offers, so each position is inflated once per adapter; getItems builds a new adapter, which
	// resets the cache.
	public class SwipeVideoAdapter extends ArrayAdapter<FilesBean> {

		private List<FilesBean> list;
		private ListView mSwipeListView;
		private static final String tag = "SwipeVideoAdapter";
		private String value = null;
		private ImageLoadingTask loadingTask = null;
		private Context context;
		private LayoutInflater mInflater;

		/** Item views cached by list position */
		HashMap<Integer, View> lmap = new HashMap<Integer, View>();

		public SwipeVideoAdapter(Context context, int textViewResourceId,
				List<FilesBean> list, ListView mSwipeListView, boolean isDeleted) {
			super(context, textViewResourceId, list);
			this.context = context;
			this.list = list;
			this.mSwipeListView = mSwipeListView;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup Parent) {
			ViewHolder holder;

			// A cached row keeps its old contents until the calls below set them again.
			if (lmap.get(position) == null) { 
				convertView = mInflater.inflate(R.layout.romte_swipe_list_item, Parent, false);
				holder = new ViewHolder();
				holder.thmIV = (ImageView) convertView.findViewById(R.id.video_thm_iv);
				holder.thumbnailView = (ImageView) convertView.findViewById(R.id.video_thumbnail);
				holder.mFrontText = (TextView) convertView.findViewById(R.id.list_item_text);
				holder.downLoadBtn = (ImageView) convertView.findViewById(R.id.video_download_Button);

				lmap.put(position, convertView);
				convertView.setTag(holder);

			} else { 
				convertView = lmap.get(position); 
				holder = (ViewHolder) convertView.getTag();
			}
			FilesBean item = (FilesBean) getItem(position);

			holder.mFrontText.setText(item.getName());
			// thm "1" shows the marker icon and any other value hides it; a null thm leaves
			// whatever the cached row last showed.
			if(item != null && item.getThm() !=null) {
				if(item.getThm().equals("1")) {
					holder.thmIV.setVisibility(ImageView.VISIBLE);

				} else {
					holder.thmIV.setVisibility(ImageView.GONE);

				}
			}

			// A thumbnail appears only once imageCacheList holds an entry for this row.
			if(imageCacheList.size() > position) {
				Util.log(tag,  "===========imageCacheList.size()=" + imageCacheList.size());
				holder.thumbnailView.setImageBitmap(imageCacheList.get(position));
			}

			// The listener is replaced on every getView, so the position it captures is current.
			holder.downLoadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Downloads wait until the thumbnail pass ends; an existing local file gets
					// the notice dialog, otherwise the download helper, both shown from the
					// handler.
					if(SCJVideoFragments.this.isThumDownLoadOVer) {
						Util.log(TAG, "downLoadBtn:::position=" + position);
						Util.log(TAG, "downLoadBtn:::position=" + list.get(position));

						String item = list.get(position).getName();
						Util.log(TAG, "item is Value=" + item);
						String[] files = item.split("\t");
						Util.log(TAG, "FileName is Value=" + files[0]);
						Util.log(TAG, "Begin SendCommand...");
						Util.log(TAG, "Begin DownLoad...");
						boolean isExist = Util.fileIsExist(files[0]);
						Util.log(TAG, "Begin DownLoad...isExist=" + isExist);
						if(isExist) {
							SCJVideoFragments.this.handler.obtainMessage(ED_DOWNLOAD_TO_SHOW, files[0]).sendToTarget();
						} else {
							SCJVideoFragments.this.handler.obtainMessage(DOWNLOAD_TO_SHOW, files[0]).sendToTarget();
						}
					} else {
						Toast.makeText(SCJVideoFragments.this.activity, R.string.loading_thum_photo, Toast.LENGTH_LONG).show();
					}
					}
				});


			return convertView;
		}

		/**
		 * Views found once at inflation and stored as the row's tag.
		 */
		class ViewHolder {
			LinearLayout radiolayout;
			LinearLayout backLayout;
			TextView mFrontText;
			TextView mBackEdit;
			TextView mBackDelete;

			ImageView thmIV;
			ImageView thumbnailView;
			ImageView downLoadBtn;
		}
	}

	// Receives the decoded bitmap, possibly null, with the file name it was fetched for.
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}



	// Multi-choice action mode for the list: select all checks each row and records it in
	// mSelectMap, unselect all unchecks rows and clears the map.
	public class ModeCallback implements AbsListView.MultiChoiceModeListener {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Util.log(TAG, "onActionItemClicked()");
			switch (item.getItemId()) {
			case R.id.menu_select:
				for (int i=0; i<mListView.getCount(); i++) {
					mListView.setItemChecked(i, true);
					mSelectMap.put(i,true);
				}
				break;
			case R.id.menu_unselect:
				for (int i=0; i<mListView.getCount(); i++) {
					mListView.setItemChecked(i, false);
					mSelectMap.clear();
				}
				break;
			}
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			View v=LayoutInflater.from(activity).inflate(R.layout.actionbar_layout, null);
			mActionText = (TextView)v.findViewById(R.id.action_text);
			mActionText.setText(getString(mListView.getCheckedItemCount()));
			mode.setCustomView(v);
			activity.getMenuInflater().inflate(R.menu.action_menu, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Select all is disabled once every row is checked.
			menu.getItem(MENU_SELECT_ALL).setEnabled(
					mListView.getCheckedItemCount()!= mListView.getCount());
			return true;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			Util.log(TAG, "onItemCheckedStateChanged(),checked="+checked);
			mActionText.setText(getString(mListView.getCheckedItemCount()));
			// A check records its position; any uncheck clears the whole map, not just that
			// position.
			if(checked) {
				mSelectMap.put(position,checked);
			} else {
				if(mSelectMap != null && mSelectMap.size() != 0) {
					mSelectMap.clear();
				}

			}
			Util.log(TAG, "onItemCheckedStateChanged(), mSelectMap.size()="+mSelectMap.size());
			// Invalidating re-runs onPrepareActionMode so the select-all state follows the new
			// count.
			mode.invalidate();
		}

	}

	private TextView mActionText;
	// Positions checked in action mode, written by ModeCallback.
	private Map<Integer,Boolean> mSelectMap = new HashMap<Integer, Boolean>();
}
