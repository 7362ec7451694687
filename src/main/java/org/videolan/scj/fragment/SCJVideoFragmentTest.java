/*
 * Lists the MP4 files that SCJLocalService reports, loads a thumbnail for up to `number` of them
 * one at a time, and lets the user play, download or delete an entry. The fragment binds to the
 * service and registers a broadcast receiver in onCreate. The receiver turns each broadcast into a
 * message for `handler`, which runs on the main thread and drives the rest. A file-list broadcast
 * is filtered by getVideoList into videoList and videBeanList, and loadAdapterData then builds
 * SwipeVideoAdapter and starts the thumbnail chain. Each step of that chain goes from
 * getImageThumCallBack through AsyncVideoThumLoader.loadDrawable to a worker thread in
 * loadImageFromUrl, whose DOWN_LOADING message asks for the next thumbnail; `num` is the index
 * they share, and `allSize`, set from a size broadcast, tells the reader how many bytes to expect.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.MultiChoiceModeListener;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import org.videolan.scj.service.SCJLocalService.LocalBinder;
import org.videolan.task.ImageLoadingTask;
import org.videolan.util.Constants;
import org.videolan.util.Util;

@SuppressLint({ "ValidFragment", "NewApi" })
public class SCJVideoFragmentTest extends Fragment implements OnClickListener {

	// Set by the one-argument constructor or by onServiceConnected, and cleared when the service
	// disconnects; every request to the remote side goes through it.
	private SCJLocalService service;
	// Replaced by each file-list broadcast; entries carry a tab-separated name whose first field
	// is the file name.
	private List<FilesBean> dataList = new ArrayList<FilesBean>();
	private static final String TAG = "SCJVideoFragments";

	private boolean mIsBound;

	private View footer;
	private TextView video_errorTextView;
	private LinearLayout loading_layout;
	private ListView mListView;
	private ProgressBar footerProgress;
	private ImageView footerView;
	// Caps how many thumbnails the DOWN_LOADING chain fetches, is the chunk size getItems copies
	// per call, and is the denominator shown in the progress dialog.
	private int number = 4;

	private int currentPage = 1;
	private int nextPage = currentPage;
	private int pageSize = 5;
	private LayoutInflater inflater;

	// Static, so its value is shared by every instance and survives the fragment; the handler sets
	// it on IS_SHOW_DELETED and clears it on IS_SHOW_DELETED_CANCAL.
	public static boolean isShowDeleted;
	public static int deviceWidth;

	private AlertDialog dialogLongClick;
	private SCJDialogHepler dialogHepler;
	private ProgressDialog progressDialog;

	private SwipeVideoAdapter mAdapter;

	private ImageView videoBackImage;
	private TextView videoName;
	private ImageView videoDownLoadImage;
	private TextView fileTV;

	private AsyncVideoThumLoader asyncImageLoader;

	private static final int IS_SHOW_DELETED = 1;
	private static final int IS_SHOW_DELETED_CANCAL = 2;

	private String filePath;

	/** The size that the thumbnail's reply gave, set on the main thread and read by the loader's thread. */
	public volatile int allSize;
	// Message codes for `handler`; the receiver, the adapter and the loader all post these, so
	// each value must stay distinct from the others in this list.
	private static final int TO_SHOW = 5;
	private static final int DOWN_LOAD_OVER = 4;
	private static final int DOWN_LOADING = 3;
	private static final int DOWN_LOADING_START = 7;
	private static final int GET_SIZE = 6;
	private Bitmap bitMap;
	Bitmap bp;
	// Index of the next videoList entry that getItems copies into items; onRefresh overwrites it
	// with the refresh count.
	private int start = 0;
	// Names paged in by getItems; it is kept apart from the adapter's own list, which is
	// videBeanList.
	private ArrayList<String> items = new ArrayList<String>();

	private Context context;
	private static int refreshCnt = 0;
	private Handler mHandler;

	public FragmentActivity activity;

	// Thumbnails in the order the loader decoded them; the adapter shows entry i on row i when
	// that entry exists.
	private List<Bitmap> imageCacheList = new ArrayList<Bitmap>();
	// Names of the accepted MP4 files in the same order as videBeanList, so a row position indexes
	// both lists.
	private ArrayList<String> videoList = new ArrayList<String>();
	private static final int GET_DATA = 10;
	private static final int ERROR_CODE = 11;
	private static final int GET_DATA_NULL = 12;
	private static final int DOWNLOAD_TO_SHOW = 13;
	private static final int ED_DOWNLOAD_TO_SHOW = 14;

	private static final int progress_dialog_new = 33;
	private static final int progress_dialog_msg = 34;

	// False until the DOWN_LOADING chain finishes; while it is false the download button only
	// shows a toast. onCreateView and onDestroy reset it.
	private boolean isThumDownLoadOVer = false;
	private ImageView videoThumbnailImage;

	// Backing list of SwipeVideoAdapter, so ArrayAdapter.remove on the adapter also removes from
	// this list.
	private ArrayList<FilesBean> videBeanList = new ArrayList<FilesBean>();

	// Lets the scroll listener set in loadAdapterData react to one idle state; once it is false,
	// later idle states take the else branch.
	private boolean finish = true;

	protected static final int GET_NEXT_PAGE = 20;

	private final static int MENU_SELECT_ALL = 0;
	private final static int MENU_UNSELECT_ALL = 1;

	// Row positions checked in multi-choice mode; any single uncheck empties the whole map.
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

	private TextView mActionText;

	private ImageView thumImageView;

	// Used when the system re-creates the fragment, in which case service stays null until
	// onServiceConnected supplies it.
	public SCJVideoFragmentTest() {

	}

	// Lets the caller hand over an already-bound service so that onCreate can request the file
	// list at once; the lint suppression above covers this non-default constructor.
	public SCJVideoFragmentTest(SCJLocalService service) {
		this.service = service;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a FragmentActivity. The field must be set here because
		// onCreate uses it to register the receiver and to bind the service.
		this.activity = (FragmentActivity) activity;
		Util.log(TAG, "===>>onAttach(),service=" + service);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.log(TAG, "onCreate()");

		// Binding is asynchronous; until onServiceConnected runs, service is whatever the
		// constructor received.
		doBindService();

		// BroadCast Intent Filter Initialize
		IntentFilter myIntentFilter = new IntentFilter();
		// Each action added here is dispatched by mOnReceiver; an action not in this filter never
		// reaches it.
		myIntentFilter.addAction("command.ls.video");
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("wifi_respone.code");
		myIntentFilter.addAction("servce.data.error");
		myIntentFilter.addAction("command.ls.data.null");
		myIntentFilter.addAction("file.download.start");
		myIntentFilter.addAction("file.download.over");
		myIntentFilter.addAction("close.msg");
		// Registered on the activity, so it must be unregistered in onDestroy; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		activity.registerReceiver(mOnReceiver, myIntentFilter);

		// Only requests the list when a service was passed to the constructor; otherwise
		// onServiceConnected makes the request once the binding completes.
		if(service!=null){
			try {
				if (ProtocolParse.token_number >= 0) {
					
					try {
						Util.log(TAG,"onCreateView(),===========Command.AMBA_RECOED_STOP==============");
						// The reply does not come back from this call; it arrives later as a
						// command.ls.video broadcast.
						service.getFileList(1282);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	
		Util.log(TAG, "onCreate()");
		Util.log(TAG, "onCreate(),ProtocolParse.token_number="
				+ SCJProtocolParse.token_number);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Util.log(TAG, "onViewCreated()");

	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A new view starts with the download buttons blocked until the thumbnails load again.
		this.isThumDownLoadOVer = false;


		View rootView = inflater.inflate(R.layout.scj_fragment_vido, container,
				false);

		// Must run before any GET_DATA message, because getVideoList and loadAdapterData use the
		// list and footer views set up there.
		findView(rootView);

		return rootView;
	}

	@Override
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
		Util.log(TAG, "onResume(),service=" + service);

	}

	@Override
	public void onPause() {
		super.onPause();

		Util.log(TAG, "onPause()");

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		Util.log(TAG, "onCreateContextMenu()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Util.log(TAG, "onDestroy()");

		Util.log(TAG, "onStop()");

		isThumDownLoadOVer = false;
		// 注销广播接收器
		activity.unregisterReceiver(mOnReceiver);
		// Runs after unregistering the receiver; doUnbindService checks mIsBound, so a second call
		// does nothing.
		doUnbindService();

	}

	private void findView(View v) {

		Util.log(TAG, "findView()");

		inflater = activity.getLayoutInflater();
        
		// Inflated without a parent because it is attached to the list only through addFooterView
		// and removeFooterView.
		footer = inflater.inflate(R.layout.footer, null);
		footerProgress = (ProgressBar) footer
				.findViewById(R.id.video_more_loading);
		footerView = (ImageView) footer.findViewById(R.id.video_more_image);

		video_errorTextView = (TextView) v.findViewById(R.id.video_error_tips);
		loading_layout = (LinearLayout) v.findViewById(R.id.video_layout);
		mListView = (ListView) v.findViewById(R.id.video_list);

		this.loadingTV = (TextView) v.findViewById(R.id.loading_tips_video);
		this.loadingBar = (ProgressBar) v.findViewById(R.id.loading_file);

		// Stays in effect only until loadAdapterData installs its own scroll listener.
		mListView.setOnScrollListener(new ScrollListener());
		// Created on the main thread, so the runnables that onRefresh and onLoadMore post through
		// it run on the UI thread.
		mHandler = new Handler();
		final ModeCallback mModeCallback = new ModeCallback();
		
        

		// 如滚动到最低端，显示更多
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Util.log(TAG,
						"-----------------findView(),footer onClick()-----------------");
				// 加载线程
				footerProgress.setVisibility(View.VISIBLE);
				footerView.setVisibility(View.GONE);
				footer.setFocusable(false);
				// The three-second wait runs on a worker thread so the UI stays responsive.
				// onLoadMore then posts a further two-second delay, so the list updates about five
				// seconds after the click.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						onLoadMore();
					}
				}).start();
			}
		});

	}

	private TextView loadingTV;
	private ProgressBar loadingBar;


	// Builds the MP4 subset of the server list and appends it to videoList and videBeanList
	// without clearing them, so a second broadcast adds entries after the first's. It returns
	// videBeanList, or null when the input list is empty.
	private List getVideoList(List<FilesBean> dataList) {
		
		 //=========过滤服务端返回的视频文件==========================//
		Util.log(TAG, "fileList(),dataList.size()=" + dataList.size());
		if (dataList.size() != 0) {
			
			for (int i = 0; i < dataList.size(); i++) {
				FilesBean bean = new FilesBean();
				// Only the part before the first tab is the file name; for example, a name of the
				// form "A.MP4<tab>1" keeps "A.MP4".
				String[] strArray = dataList.get(i).getName().split("\t");
				String str = strArray[0].substring(Math.max(0, strArray[0].length() - 4),
						strArray[0].length());
				Util.log(TAG, "FileName is str=" + str);
				Util.log(TAG, "---FileName is strArray[0]=" + strArray[0]);
				// Math.max keeps the start index at 0 for names shorter than three characters, so
				// the whole name is compared instead of throwing.
				String videoFileEnd = strArray[0].substring(Math.max(0, strArray[0]
						.length() - 3));
				Util.log(TAG, "---FileName is videoFileEnd=" + videoFileEnd);

				// Only these two exact spellings pass; a name ending in "Mp4" or ".mov" is
				// skipped.
				if (videoFileEnd.equals("MP4") || videoFileEnd.equals("mp4")) {

					videoList.add(strArray[0]);

					bean.setName(strArray[0]);
					bean.setThm(dataList.get(i).getThm());

					videBeanList.add(bean);

					Util.log(TAG, "---FileName is bean.getName()="
							+ bean.getName());
					Util.log(TAG, "---FileName is bean.getThm()="
							+ bean.getThm());

				}
			}

			Util.log(TAG, "fileList(),videoList.size()=" + videoList.size());
			Util.log(TAG, "fileList(),videBeanList.size()="
					 + videBeanList.size());
		
			
			// The adapter and the thumbnail chain start only when at least one MP4 was found.
			if(videoList!=null&&!(videoList.size()==0)){
				 loadAdapterData();
			}
			
			return videBeanList;
		} else {
			Util.log(TAG, "fileList(),dataList.size is 0_0 !!");
			return null;
		}

	}

	// ====Get ImageLoder.callback====//
	private void getImageThumCallBack() {
		// Sleeps on the calling thread, which for the DOWN_LOADING chain is the main thread,
		// before the next request goes out.
		try {
			Thread.currentThread().sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Util.log(TAG,
				"@@@@@++>>>getImageThumCallBack(),Photo Thum Down Load name="
						+ videoList.get(num).toString() +",num="+num);

		// Refreshes the "(num/ number)" text of the progress dialog before num is advanced by the
		// worker thread.
		progressHandler.obtainMessage(progress_dialog_msg).sendToTarget();

		// num selects which video comes next; loadImageFromUrl increments it, and the DOWN_LOADING
		// handling compares it with the list size to decide whether to continue.
		asyncImageLoader.loadDrawable(videoList.get(num).toString(),
				new ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						Util.log(TAG,
								"@@@@@++++++++++>>>>>,Photo Thum Down Load Over="
										+ imageUrl);
						Util.log(
								TAG,
								"@@@@@++++++++++>>>>>,Photo Thum Down Load Over ,imageDrawable="
										+ imageDrawable);
					}
				});
	}

	// Builds the adapter from videBeanList, installs the click, long-click and scroll listeners,
	// opens the progress dialog and requests the first thumbnail. It must run on the main thread
	// because it touches views and creates Handlers.
	@SuppressLint("ResourceAsColor")
	private void loadAdapterData() {
		Util.log(TAG, "===>>loadAdapterData()<===" + "videoList="
				+ videoList.size());
		if (videoList != null) {

			// 加载适配器数据
			getItems();
                       
			// The adapter shares videBeanList, so edits made through the adapter and edits to that
			// list are the same edits.
			mAdapter = new SwipeVideoAdapter(activity,
					R.layout.swipe_list_item,videBeanList,mListView, isShowDeleted);
			// add footView ;
			mListView.addFooterView(footer);
			// The footer is added before setAdapter so the list wraps the adapter for footers,
			// which lets the footer be added and removed again later.
			mListView.setAdapter(mAdapter);
			// remove footView ;
			mListView.removeFooterView(footer);
            
		
			// Long-press deletes an entry after confirmation. videoList and the adapter list were
			// filled in the same loop, so arg2 refers to the same file in both.
			mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {
					Util.log(TAG, "onItemLongClick(),arg2=" + arg2);
					Util.log(TAG, "onItemLongClick(),arg2="
							+ videoList.get(arg2).toString());
					final String fileName = videoList.get(arg2).toString();
					dialogLongClick = new AlertDialog.Builder(activity)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(R.string.deleted_tips)
							.setMessage("  " + videoList.get(arg2).toString())
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// items can be shorter than videoList because getItems
											// copies only part of it, so the removal is
											// bounds-checked.
											if (arg2 < items.size()) {
												items.remove(arg2);
											}
											videoList.remove(arg2);
											mAdapter.remove(mAdapter.getItem(arg2));
											// Asks the service to delete the file on the remote
											// side after the local lists have already dropped the
											// entry.
											deletFile(fileName);
											mAdapter.notifyDataSetChanged();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											mAdapter.notifyDataSetChanged();
										}
									}).create();
					dialogLongClick.show();
					// Returning false leaves the long press unconsumed, so the list can still
					// deliver an item click; onItemClick ignores it while this dialog is showing.
					return false;
				}

			});
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Util.log(TAG, "List,onItemClick()");
					// 判断是否有弹出框正在显示
					if (dialogLongClick == null
							|| !dialogLongClick.isShowing()) {
						StringBuffer strBuffer = new StringBuffer();

						FilesBean item = (FilesBean) mListView
								.getItemAtPosition(arg2);
						Util.log(TAG, "item.getThm()=" + item.getThm());
						Util.log(TAG, "item.getName()=" + item.getName());
						// Entries whose thm flag is "0" only get a toast; every other value goes
						// on to playback.
						if (item!=null&&item.getThm().equals("0")) {
							Toast.makeText(
									activity,
									getString(R.string.video_online_no_play),
									Toast.LENGTH_SHORT).show();
						} else {
							// The play name is derived from the first tab field:
							// Util.getFileNameNoEx(name) trimmed, followed by "_thm.MP4". If that
							// call returned X, the extra would be "X_thm.MP4".
							String[] files = item.getName().split("\t");
							Util.log(TAG, "FileName is Value=" + files[0]);
							files[0] = Util.getFileNameNoEx(files[0]).toString()
									.trim();

							files[0] = strBuffer.append(files[0])
									.append("_thm").append(".MP4").toString()
									.trim();

							Util.log(TAG, "To Play files[0]=" + files[0]);
							// SCJPlayActivity receives the derived name under "fileName" and the
							// fixed "videoflag" value "romate.video".
							Intent intent = new Intent(activity,
									SCJPlayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("fileName", files[0]);
							bundle.putString("videoflag", "romate.video");

							intent.putExtras(bundle);
							startActivity(intent);

						}

					}
				}
			});

		

			// add FooterView
			mListView.addFooterView(footer);
			// Repeats the add-set-remove footer sequence after the listeners are in place, with
			// the same adapter instance.
			mListView.setAdapter(mAdapter);
			mListView.removeFooterView(footer);

			// Both progress messages go through the same main-thread queue, so this message
			// creates the dialog before the progress_dialog_msg sent from getImageThumCallBack
			// updates it.
			progressHandler.obtainMessage(progress_dialog_new).sendToTarget();

			// Each call replaces the loader and its cache; the loader posts its results to the
			// fragment's handler.
			asyncImageLoader = new AsyncVideoThumLoader(handler, service);
			// Starts the thumbnail chain at index num; each later step is triggered by a
			// DOWN_LOADING message.
			getImageThumCallBack();

			mListView.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					Log.i(TAG, "onScrollStateChanged(), scrollState " + scrollState);
					Log.i(TAG, "onScrollStateChanged(), currentPage " + currentPage);
					Log.i(TAG, "onScrollStateChanged(), finish " + finish);
					// On the first idle state it marks the next page, shows the footer and posts
					// GET_NEXT_PAGE through mHandler from a worker thread.
					if (finish && scrollState == SCROLL_STATE_IDLE) {
						nextPage = currentPage + 1;
						Log.i(TAG, "onScrollStateChanged(), nextPage " + nextPage);
						finish = false;
						mListView.addFooterView(footer);
						new Thread() {
							public void run() {

								mHandler.obtainMessage(GET_NEXT_PAGE,
										currentPage).sendToTarget();
							};

						}.start();

					} else {
						// Removes the footer on any other state change, or on any idle state after
						// the first, if it is still attached.
						if (mListView.getFooterViewsCount() > 0) {
							mListView.removeFooterView(footer);
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}

			});

		}

	}

	// Shown when a file-list broadcast carried no list.
	private void tips() {
		Toast.makeText(activity, R.string.loading_file_error, Toast.LENGTH_LONG).show();
		
	}

	// 删除指定文件
	public void deletFile(String fileName) {
		// A null name is skipped without calling the service.
		Util.log(TAG, "deletFile()===>fileName=" + fileName);
		if (fileName != null) {
			service.deletedFile(fileName);
		}

	}

	// Copies names from videoList into items. When there are fewer than `number` videos it takes
	// them all; otherwise it takes the next `number` names starting at `start`.
	private void getItems() {
		Util.log(TAG, "==>>>getItems()<<<=== ");
		int count = videoList.size();
		Util.log(TAG, "********geneItems() ,videoNameList.size()=" + count);
		Util.log(TAG, "********geneItems() ,start=" + start);
		for (int k = 0; k < videoList.size(); k++) {
			Util.log(TAG, "videoNameList.get(k)=" + videoList.get(k));
		}

		// With 3 videos and number 4, items becomes a full copy; with 6 videos, the first call
		// copies indices 0 to 3 and sets start to 4.
		if (videoList.size() < number) {
			// copy so that items and videoList can be changed separately
			items = new ArrayList<String>(videoList);
		} else {
			Util.log(TAG, "geneItems() ,count=" + count);
			Util.log(TAG, "geneItems() ,start=" + start);

			if (count != start) {

				// The loop always makes `number` passes. With 6 videos and start 4 it copies
				// indices 4 and 5, then shows the update_end toast twice, leaving start at 6.
				for (int i = 0; i != number; i++) {
					if (videoList.size() - 1 >= start) {

						Util.log(TAG, "********geneItems() ,start=" + start);
						items.add(videoList.get(start));

						start++;
					} else {
						Toast.makeText(activity,
								R.string.update_end, Toast.LENGTH_SHORT).show();// 提示用户已经是最新数据了
					}

				}

			} else {
				// Reached once start equals the list size, for example on the third call with 6
				// videos.
				Util.log(TAG, "geneItems() is MAX");
				Toast.makeText(activity,
						R.string.update_end, Toast.LENGTH_SHORT).show();
			}

		}
	}

	// UpPull Listener ;
	private void onLoad() {
		// Puts the footer back to its idle look after a load-more.
		Util.log(TAG, "-----------onLoad() --------------");
		footerProgress.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);
	}

	// After two seconds, moves start to the next refresh count and repages items; refreshCnt is
	// static, so the count keeps rising across fragment instances.
	public void onRefresh() {
		Util.log(TAG, "onRefresh() ");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = ++refreshCnt;
				getItems();
				mAdapter.notifyDataSetChanged();
			}
		}, 2000);
	}

	// Pull Listener ;
	public void onLoadMore() {
		Util.log(TAG, "onLoadMore() ");
		// Runs on the main thread through mHandler, so notifying the adapter and resetting the
		// footer are done on the UI thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getItems();
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);

	}

	// Shows the footer once the last row is visible and the next page number, counted in pages of
	// 20 rows, is at most 5.
	private final class MyOnScrollListener implements OnScrollListener {
		private int countPage = 5;
		private int pageSize = 20;
		private boolean finish = true;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i(TAG, " scrollState " + scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int totalCount = firstVisibleItem + visibleItemCount;
			// For example, with the first visible item at 0 and 8 visible rows, totalCount is 8,
			// currentPage is 8/20 = 0, and nextPage is 1.
			int currentPage = totalCount / pageSize;
			int nextPage = currentPage + 1;
			// finish is set to false here and nothing in this class sets it back, so the footer is
			// added at most once per listener.
			if (totalCount == totalItemCount && nextPage <= countPage && finish) {
				finish = false;
				mListView.addFooterView(footer);
				new Thread() {
					@Override
					public void run() {
						SystemClock.sleep(3000);
					}
				}.start();

			}

		}

	}

	// 定义ListView加载更多事件
	public class ScrollListener implements OnScrollListener {
		/**
		 * Pages are 20 rows and at most 5 pages are allowed; finish_load keeps a second load from
		 * starting while one is pending.
		 */
		int currentpage, nextpage;
		int pagesize = 20;
		int maxpage = 5;
		boolean finish_load = true;
		/**
		 * Created on the thread that builds the listener; any message it receives refreshes the
		 * adapter, drops the footer and re-opens loading.
		 */
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 通知listview的数据源发生了改变
				mAdapter.notifyDataSetChanged();
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footer);
				}
				finish_load = true;
			}
		};

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// On reaching the last row it rounds the row count up to whole pages. For example,
			// with 25 rows, 25 % 20 is not 0, so currentpage is 2 and nextpage is 3, which is at
			// most 5, and the footer is added.
			int total = totalItemCount;

			Util.log(TAG, "onScroll(),total=" + total);
			Util.log(TAG, "onScroll(),totalItemCount=" + totalItemCount);
			Util.log(TAG, "onScroll(),Current ListView Item="
					+ mListView.getLastVisiblePosition() + "1");
			// Until loadAdapterData replaces this listener, every scroll callback resets the
			// thumbnail index shared with the loader to 0.
			num = 0;
			// 如果到了最后一个Item
			if (mListView.getLastVisiblePosition() + 1 == totalItemCount
					&& totalItemCount > 0) {
				// 计算当前页

				currentpage = (totalItemCount % pagesize == 0) ? totalItemCount
						/ pagesize : (totalItemCount / pagesize + 1);
				// 计算下一页页码
				nextpage = currentpage + 1;
				// 如果下一页的页码不超过最大页数，就加载
				if (nextpage <= maxpage && finish_load) {
					// Cleared before the footer is added, so repeated scroll callbacks while at
					// the bottom do not add it twice.
					finish_load = false;
					mListView.addFooterView(footer);
					// 加载线程
					new Thread(new Runnable() {
						@Override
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
	}

	// 定义适配器
	public class SwipeVideoAdapter extends ArrayAdapter<FilesBean> {

		private static final String tag = "SwipeVideoAdapter";
		private Context context;
		private List<FilesBean> list;

		private String value = null;
		private ListView mSwipeListView;
		private LayoutInflater mInflater;
		private ImageLoadingTask loadingTask = null;
		/**
		 * Holds one inflated view per position. convertView is ignored, so each position is
		 * inflated once and then reused from this map.
		 */
		HashMap<Integer, View> lmap = new HashMap<Integer, View>();

		/**
		 * isDeleted is accepted but not stored; the adapter keeps the same list object it passes
		 * to ArrayAdapter.
		 */
		public SwipeVideoAdapter(Context context, int textViewResourceId, List<FilesBean> list,
				ListView mSwipeListView, boolean isDeleted) {
			super(context, textViewResourceId, list);
			this.context = context;
			this.list = list;
			this.mSwipeListView = mSwipeListView;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Caches the row's child views in the view's tag, so a cached row is not searched again
		 * with findViewById.
		 */
		class ViewHolder {

			TextView mFrontText;
			TextView mBackEdit;
			TextView mBackDelete;
			ImageView thumbnailView;
			ImageView thmIV;
			LinearLayout radiolayout;
			LinearLayout backLayout;
			ImageView downLoadBtn;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = null;
			ViewHolder holder;

			// The row's fields are refilled on every call, so a cached view always shows whatever
			// item now sits at that position, even after rows are deleted.
			if (lmap.get(position) == null) {

				v = mInflater.inflate(R.layout.romte_swipe_list_item, parent, false);

				holder = new ViewHolder();

				holder.thmIV = (ImageView) v.findViewById(R.id.video_thm_iv);
				holder.thumbnailView = (ImageView) v
						.findViewById(R.id.video_thumbnail);
				holder.mFrontText = (TextView) v
						.findViewById(R.id.list_item_text);
				holder.downLoadBtn = (ImageView) v
						.findViewById(R.id.video_download_Button);

				lmap.put(position, v);
				v.setTag(holder);

			} else {

				v = lmap.get(position);
				holder = (ViewHolder) v.getTag();
			}

			final FilesBean item = getItem(position);

			holder.mFrontText.setText(item.getName());

			// judge file is online or local , 线上不显示；
			if (item != null && item.getThm() != null) {
				// Only the exact value "1" shows the marker icon; any other non-null value hides
				// it, and a null value leaves it as it was.
				if (item.getThm().equals("1")) {
					holder.thmIV.setVisibility(View.VISIBLE);
				} else {
					holder.thmIV.setVisibility(View.GONE);
				}

			}
			// 视频缩略图
			if (position < imageCacheList.size()) {
				// When no thumbnail exists at this index yet, the row keeps its previous image.
				holder.thumbnailView.setImageBitmap(imageCacheList.get(position));
			}

			// A new listener is attached on each getView call; it reads list.get(position), which
			// is videBeanList, when it is clicked.
			holder.downLoadBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Download is refused until the thumbnail chain has finished, so a download
					// does not compete with the thumbnail reads.
					if (!isThumDownLoadOVer) {
						Toast.makeText(activity,
								R.string.loading_thum_photo, Toast.LENGTH_LONG)
								.show();
					} else {
						Util.log(TAG, "downLoadBtn:::position=" + position);
						Util.log(TAG,"downLoadBtn:::position=" + String.valueOf(list.get(position)));
						
						String item = list.get(position).getName();
						Util.log(TAG, "item is Value=" + item);
						String[] files = item.split("\t");
						Util.log(TAG, "FileName is Value=" + files[0]);

						Util.log(TAG, "Begin SendCommand...");

						Util.log(TAG, "Begin DownLoad...");

						// Checks the first tab field with Util.fileIsExist; an existing file gets
						// the "already downloaded" dialog, and a missing one gets the download
						// dialog.
						boolean isExist = Util.fileIsExist(files[0]);
						Util.log(TAG, "Begin DownLoad...isExist=" + isExist);
						if (isExist) {
							handler.obtainMessage(ED_DOWNLOAD_TO_SHOW,
									files[0]).sendToTarget();
						} else {
							handler.obtainMessage(DOWNLOAD_TO_SHOW,
									files[0]).sendToTarget();
						}
					}

				}
			});

			return v;
		}

	}

	// Define the CallBack;
	public interface ImageCallback {

		/**
		 * Called from the worker thread inside loadImageFromUrl and again on the loader's handler
		 * thread, so a successful load can report twice.
		 */
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	// Define the ImageLoder;
	public class AsyncVideoThumLoader {
		/**
		 * instance is never assigned; pp receives the shared parser from getInstance.
		 */
		private SCJProtocolParse instance = null;
		private SCJProtocolParse pp = null;
		/**
		 * hashSet, loadNumber, imagelist and result are declared but not read by any of the
		 * loader's methods.
		 */
		private HashSet hashSet = new HashSet();
		private int loadNumber = 0;
		private ArrayList<String> imagelist = new ArrayList<String>();
		private ArrayList<String> result = new ArrayList<String>();
		/**
		 * Maps a video name to its thumbnail. SoftReference lets the garbage collector reclaim
		 * bitmaps under memory pressure, after which a lookup misses and the image is loaded
		 * again.
		 */
		private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
		private static final String tag = "VidoFragments";
		private Context context;
		private String fileName;
		private String videoName;
		private Handler getHandler;
		private LibVLC mLibVLC;
		private SCJLocalService service;

		/**
		 * Only the service is used for requests; getHandler is stored, but loadImageFromUrl posts
		 * to the fragment's handler.
		 */
		public AsyncVideoThumLoader(Handler getHandler, SCJLocalService service) {
			this.service = service;
			this.getHandler = getHandler;
			pp = SCJProtocolParse.getInstance(this.context);

			try {
				// If this fails, mLibVLC stays null and each later decode throws inside
				// loadImageFromUrl, where the catch-all posts DOWN_LOADING.
				mLibVLC = Util.getLibVlcInstance();
			} catch (LibVlcException e) {
				Log.d(tag,"=====>>>>LibVLC initialisation failed");
			}

		}

		@SuppressWarnings("rawtypes")
		public Bitmap loadDrawable(final String imageUrl,final ImageCallback imageCallback) {

			// 下载图片
			String[] files = imageUrl.split("\t");
			Util.log(tag, "=========>>>>>>>>>>>>>FileName is Value="+ files[0]);
			// fileName is set to Util.getFileNameNoEx of the first tab field followed by
			// "_thm.jpg", but loadImageFromUrl overwrites it with the bare video name.
			fileName = new StringBuilder(String.valueOf(Util.getFileNameNoEx(files[0]))).append("_thm.jpg").toString();
			Util.log(tag,"*******************>>>>>FileName is name="+ fileName);
			videoName = files[0];

			// A hit returns the bitmap at once, without starting a load or calling imageCallback,
			// so no DOWN_LOADING message follows it.
			if (imageCache.containsKey(videoName)) {
				SoftReference softReference = imageCache.get(videoName);
				final Bitmap bitmap = (Bitmap) softReference.get();
				if (bitmap != null) {
					Util.log(tag, "=drawable=");
					return bitmap;
				}
			}

			// new Handler() binds to the calling thread's Looper, so this method must be called on
			// a thread that has one, such as the main thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Bitmap) message.obj, videoName);
				}
			};

			 new Thread() {  
	                @Override  
	                public void run() {  
	                   // videoName is read from the field when the thread runs, so this relies on
	                   // loadDrawable not being called again before then.
	                   final Bitmap drawable = loadImageFromUrl(imageCallback, videoName);   
	                    // A failed load stores a soft reference to null, so a later lookup misses
	                    // and the image is loaded again.
	                    imageCache.put(videoName, new SoftReference(drawable));
	                   final Message message = handler.obtainMessage(0, drawable);  
	                    handler.sendMessage(message);   
	                    
	                }  
	            }.start();  
			// Without a cache hit the result arrives only through imageCallback and the
			// DOWN_LOADING message.
			return null;
	    
		}

		/**
		 * Asks the service for one video's thumbnail, reads the reply bytes from the shared data
		 * socket, decodes them to a 440×240 bitmap, and posts DOWN_LOADING on success or on most
		 * failures. It runs on a worker thread and always returns null.
		 */
		public Bitmap loadImageFromUrl(final ImageCallback imageCallback,
				String photoName) {
			Util.log(tag, "==loadImageFromUrl()=======================================");
			Util.log(tag, "loadImageFromUrl(),photoName=" + photoName);
			fileName = photoName;
			// 客户端发送获取视频截图的指令
			allSize = 0;
			// allSize was set to 0 just before this call, so a size broadcast for this reply
			// arriving on the main thread is what makes the read loop wait for the full frame.
			service.getVideoThum(filePath, photoName);

			// num counts this attempt before any bytes are read. With 3 videos, it goes 1, 2, 3,
			// and DOWN_LOADING stops the chain when it reaches 3.
			num++;

			InputStream inStream = null;
			ByteArrayOutputStream baosout = null;
			baosout = new ByteArrayOutputStream();
			try {
				// The reply comes from SCJProtocolParse.dataSocket, not from the service call. The
				// 300 ms pause gives the first bytes and the size broadcast time to arrive.
				inStream = SCJProtocolParse.dataSocket.getInputStream();

				Thread.currentThread().sleep(300);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			try {
				byte[] buffer = new byte[7 * 1024];

				int len = -1;
				int all = 0;
				do {
					// Once allSize is known, reads never go past it. With allSize 15000, the reads
					// ask for 7168, 7168 and then min(7168, 664) = 664, ending with all equal to
					// 15000.
					len = inStream.read(buffer, 0, allSize > all ? Math.min(buffer.length, allSize - all) : buffer.length);
					// End of stream or an empty read ends this thumbnail with no bitmap, but still
					// posts DOWN_LOADING so the chain moves on.
					if (len <= 0) {
						handler.obtainMessage(DOWN_LOADING).sendToTarget();
						return null;
					}
					all += len;
					baosout.write(buffer, 0, len);
					Util.log(tag, "loadImageFromUrl(),len=" + len);
					Util.log(tag, "loadImageFromUrl(),in.available()="
							+ inStream.available());

					// Read up to the size the reply gave, however many packets it comes in; until
					// the size has come, the image ends once no bytes are buffered.
				} while (all < allSize || (0 == allSize && inStream.available() != 0));
				Util.log(tag, "loadImageFromUrl(),all=" + all);
				Util.log(tag, "loadImageFromUrl(),allSize=" + allSize);
				// 检查图片是否成功下载
				if (allSize != all) {
					// A size mismatch, including allSize still 0 after at least one byte was read,
					// counts as a failed download.
					Util.log(tag,"**********************************num ="+ num);
					handler.obtainMessage(DOWN_LOADING).sendToTarget();

					inStream.reset();
					return null;
				}
				// Holds the raw frame bytes that the native decoder expects, exactly allSize of
				// them.
				byte[] data = baosout.toByteArray();
				Util.log(tag, "loadImageFromUrl(),data.length=" + data.length);
				Util.log(tag,"loadImageFromUrl(), baosout.toByteArray()="+ baosout.toByteArray().length);

				// Decodes the frame to raw pixels at 440×240. YuvImage below reads them as NV21,
				// which needs 440×240×3/2 = 158400 bytes.
				byte[] b = mLibVLC.decodeIDRFrame(data, data.length, 440,
						240);

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Util.log(tag, "===>>loadImageFromUrl():b=" + b.length);
				YuvImage yuvImage = new YuvImage(b, ImageFormat.NV21, 440,
						240, null);
				// Compresses the whole 440×240 frame to JPEG at quality 50 so BitmapFactory can
				// turn it into a Bitmap.
				yuvImage.compressToJpeg(new Rect(0, 0, 440, 240), 50, out);
				// decodeByteArray returns null when the bytes cannot be decoded. In that case no
				// DOWN_LOADING is posted, so the next thumbnail is not requested.
				Bitmap bmp = BitmapFactory.decodeByteArray(out.toByteArray(),
						0, out.size());
				out.flush();
				out.close();
				Util.log(tag, "------------------------bmp =" + bmp);

				if (bmp != null) {
					// The list is appended from this worker thread and read by the adapter on the
					// main thread.
					imageCacheList.add(bmp);

					// Reports on the worker thread; loadDrawable's handler reports the same bitmap
					// again on its own thread.
					imageCallback.imageLoaded(bmp, photoName);
					Util.log(tag,"******************num ="+ num);
					handler.obtainMessage(DOWN_LOADING).sendToTarget();
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				// An IOException ends this thumbnail without posting DOWN_LOADING, so the chain
				// stops here.
				e2.printStackTrace();
			} catch (Exception e3) {
				e3.printStackTrace();
				// Any other failure, such as a null stream or decoder, still advances the chain.
				handler.obtainMessage(DOWN_LOADING).sendToTarget();
			}
			return null;
		}

	}

	// Receives the bound service and keeps the file-list request from being sent twice.
	ServiceConnection connection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName className) {

			Util.log(TAG, "**************Service DisConnected!!!!");

			// Later calls through service will throw a NullPointerException until the service
			// connects again.
			service = null;
		}

		public void onServiceConnected(ComponentName className, IBinder ser) {
			Util.log(TAG, "**************Service Connected!!!!");
			// True when the constructor supplied a service, in which case onCreate already
			// requested the list.
			boolean listRequested = service != null;
			service = ((LocalBinder) ser).getService();

			// get service ;
			if (service != null) {
				// Publishes filePath through the shared Constants field once a service is
				// available.
				Constants.current_file_path = filePath;
				if (!listRequested && ProtocolParse.token_number >= 0) {
					try {
						service.getFileList(1282);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

	};

	

	public SCJLocalService getService() {
		return service;
	}

	// BIND_AUTO_CREATE starts the service if needed. mIsBound is set right away so that onDestroy
	// unbinds even if the connection never completed.
	private void doBindService() {
		Intent it = new Intent(activity, SCJLocalService.class);
		activity.bindService(it, connection,
				Context.BIND_AUTO_CREATE);
		mIsBound = true;

		Util.log(TAG, "doBindService(), bind local service");
	}

	private void doUnbindService() {
		if (mIsBound) {
			Util.log(TAG, "doUnbindService(), unbind local service");
			activity.unbindService(connection);
			mIsBound = false;
		}
	}

	// Define the BrodCast;
	private BroadcastReceiver mOnReceiver = new BroadcastReceiver() {

		// Runs on the main thread and only forwards work to handler, except for the msg_id check,
		// which calls the service directly.
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			Log.d(TAG, "onReceive, action=" + action);

			if (action.equals("file.download.start")) {

				// The size arrives as text and is parsed only when GET_SIZE is handled.
				String size = intent.getStringExtra("size");

				Log.d(TAG, "onReceive, size=" + size);

				handler.obtainMessage(GET_SIZE, size).sendToTarget();

			} else if (action.equals("file.download.over")) {

				handler.obtainMessage(DOWN_LOAD_OVER).sendToTarget();

			} else if (action.equals("command.ls.data.null")) {

				handler.obtainMessage(GET_DATA_NULL).sendToTarget();

			} else if (action.equals("command.ls.video")) {
				
				Util.log(TAG,"get Service files from protocolParse!!!!!");

				// The list is sent as a Serializable extra and cast without checking its type.
				List<FilesBean> mList = (List<FilesBean>) intent.getSerializableExtra("list");

				dataList = mList;

				// A broadcast without a list becomes ERROR_CODE, which shows the
				// loading_file_error toast.
				if (dataList != null) {
					Util.log(TAG, "get Service files dataList="+ dataList.size());
					handler.obtainMessage(GET_DATA, dataList).sendToTarget();
				} else {
					handler.obtainMessage(ERROR_CODE).sendToTarget();
				}
			} else if (action.equals("socket.host.error")) {
				Util.log(TAG, "Socket Or System  Error!!");
				
			}else if(action.equals("wifi_respone.code")){
				Util.log(TAG, "WIFI_RESPONE_CODE!!");
				
				String msg_id = intent.getStringExtra("msg_id");
				
				Util.log(TAG, "WIFI_RESPONE_CODE!!msg_id=" + msg_id);
				
				// Only the msg_id "514" triggers a service call; every other value is just logged.
				if("514".equals(msg_id)){
					service.closeOrOpenMsg("1");
				}
				
			}
			else if(action.equals("close.msg")){
				Util.log(TAG, "CLOSE_MSG!!");
			}
		}
	};

	// Index of the next thumbnail. The worker thread increments it, the main thread reads it in
	// DOWN_LOADING handling and in the dialog text, and ScrollListener.onScroll resets it.
	private int num = 0;

	// Creates and updates the thumbnail progress dialog on the main thread.
	Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case progress_dialog_new:

				progressDialog = new ProgressDialog(activity);
				// The text shows how far the chain has got, for example the loading string
				// followed by "(0/ 4)..." when the first of four is requested.
				progressDialog.setMessage(getResources().getString(R.string.video_thumb_loading)+"("+num+"/ "+number+")"+"...");
				progressDialog.setCancelable(true);
				progressDialog.show();

				break;

			case progress_dialog_msg:
				
				// Expects progress_dialog_new to have run first; until then progressDialog is
				// null.
				progressDialog.setMessage(getResources().getString(R.string.video_thumb_loading)+"("+num+"/ "+number+")"+"...");

				break;

			default:

				break;
			}

		}

	};

	// Main-thread dispatcher for broadcasts, adapter clicks and loader results; everything that
	// touches views goes through it.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			final Object data = msg.obj;
			Util.log(TAG, " handler message ,= " + data);
			Util.log(TAG, " handler message ,msg.what= " + msg.what);

			switch (msg.what) {

			case IS_SHOW_DELETED:
				isShowDeleted = true;

				Util.log(TAG, "======IS_SHOW_DELETED");
				// notifyDataSetInvalidated makes the list rebuild its rows, while the cancel case
				// only asks for a refresh with notifyDataSetChanged.
				mAdapter.notifyDataSetInvalidated();

				break;
			case IS_SHOW_DELETED_CANCAL:

				isShowDeleted = false;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				mAdapter.notifyDataSetChanged();
				break;

			case DOWN_LOADING:
				Util.log(TAG,"========================!!!!DOWN_LOADING    num="+ num);
				Util.log(TAG,"!!!!DOWN_LOADING    imageCacheList.size()="+ imageCacheList.size());
				Util.log(TAG,"!!!!DOWN_LOADING    videoList.size()="+ videoList.size());
				// With at most `number` videos, the chain stops when num equals the video count.
				// With more, it stops at `number`, so 10 videos get only 4 thumbnails.
				if(videoList.size()<=number){
					
					if(videoList.size()==num){
						Util.log(TAG,"=====videoList.size()=======GO On Loading===========!!!!DOWN_LOADING    num="+ num);
						// The download buttons are unblocked only if the dialog exists here;
						// otherwise isThumDownLoadOVer stays false.
						if (progressDialog!=null) {
							isThumDownLoadOVer = true;
							progressDialog.dismiss();
						}
						mAdapter.notifyDataSetChanged();
					}else{
						Util.log(TAG,"=====videoList.size()=======Loading OVer===========!!!!DOWN_LOADING    num="+ num);
						// Requests the next thumbnail; getImageThumCallBack sleeps 200 ms on this
						// main thread first.
						getImageThumCallBack();
					}
					
				}else{
					if(number==num){
						Util.log(TAG,"============Down load thum=========  number="+ number);
						Util.log(TAG,"============Down load thum=========   num="+ num);
						isThumDownLoadOVer = true;
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						mAdapter.notifyDataSetChanged();
					}else{
						Util.log(TAG,"=========Down load thum=========    num="+ num);
						getImageThumCallBack();
					}
					
				}
			
				

				break;

			case TO_SHOW:

				Util.log(TAG,"!!!!!OVER******Handler()***** TO Show ImageView!!!=");

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				break;
			case GET_SIZE:

				final String size = (String) msg.obj;
				Util.log(TAG, "DOWN_LOAD_START==size=" + size);

				// allSize is volatile, so the worker thread in loadImageFromUrl sees the new size.
				// Integer.valueOf throws NumberFormatException for null or non-numeric text.
				allSize = Integer.valueOf(size);

				break;
			case DOWN_LOADING_START:

				

				// Replaces the loader, discarding its cache, and restarts the chain at the current
				// num from a worker thread unless the thumbnails are already done.
				asyncImageLoader = new AsyncVideoThumLoader(handler, service);

				new Thread() {
					public void run() {
                          if(!isThumDownLoadOVer){
                        	  getImageThumCallBack();
                          }
						

					};

				}.start();

				break;
			case GET_DATA:
				List<FilesBean> videoFilesList = (ArrayList<FilesBean>) data;
				// getVideoList returns null for an empty server list, so videBeanList can become
				// null here while videoList keeps its earlier entries.
				videBeanList = (ArrayList<FilesBean>) getVideoList(videoFilesList);
				

				Util.log(TAG, "---->>handler(),videoList="
						+ String.valueOf(videoList));
				if (videoList != null) {
					Util.log(TAG,"handler,videoList.size=" + videoList.size());
					// videoList is empty when the server list was empty or held no MP4 names; both
					// cases show the no-video text instead of the list.
					if (videoList.size() == 0) {
						Util.log(TAG,"-----fileList(),dataList is null !!");
						loading_layout.setVisibility(View.GONE);
						video_errorTextView.setVisibility(View.VISIBLE);
						video_errorTextView.setText(R.string.local_no_video_file);
					}else {
						
						loadingBar.setVisibility(View.GONE);
						loadingTV.setText(R.string.local_no_video_file);
					}

				}

				break;
			case DOWNLOAD_TO_SHOW:
				Util.log(TAG, "download=" + (String) data);
				// Opens the download dialog for the file name sent by the adapter's download
				// button, with the service passed along.
				dialogHepler = new SCJDialogHepler(dialogHepler, activity,
						11, (String) data, service);
				dialogHepler.show(activity.getSupportFragmentManager(),
						"TAG");
				break;
			case ED_DOWNLOAD_TO_SHOW:
				Util.log(TAG, "download=" + (String) data);
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(R.string.down_loaded)
						.setMessage("  " + data.toString())
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				alertDialog.show();

				break;
			case GET_DATA_NULL:

				Util.log(TAG, "fileList(),dataList is null !!");
				loading_layout.setVisibility(View.GONE);
				video_errorTextView.setVisibility(View.VISIBLE);
				video_errorTextView.setText(R.string.video_data_tips);
				break;
			case ERROR_CODE:

				tips();
				break;
			case GET_NEXT_PAGE:

				Util.log(TAG, "==========GET_NEXT_PAGE =======");

				break;

			// Rebuilds the adapter and restarts the thumbnail chain from the current num.
			case 100:// 获取图片成功
				Util.log(TAG,"***handler(),Photo Thum  Loading OVer****num="+ num + ", videoList.size()=" + videoList.size());
				loadAdapterData();

				break;
			case 110:// 提示图片获取失败
				Toast.makeText(activity,R.string.loading_file_error, Toast.LENGTH_LONG).show();

				break;
			default:
				break;
			}

		}

	};

	// Bound to the Looper of the thread that creates the fragment, which is where runnableUi runs
	// when posted through it.
	Handler h = new Handler();

	// Touches a view, so it must run on the main thread, for example when posted through h.
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			thumImageView.setImageBitmap(bp);
		}
	};

	// Multi-choice action mode: shows the checked count in a custom bar view and offers select-all
	// and unselect-all.
	public class ModeCallback implements MultiChoiceModeListener {

		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			Util.log(TAG, "onItemCheckedStateChanged(),checked=" + checked);
			mActionText.setText(getString(mListView
					.getCheckedItemCount()));

			// A check adds that position; any uncheck clears the whole map rather than removing
			// just one entry.
			if (checked) {
				mSelectMap.put(position, checked);
			} else if (null != mSelectMap && mSelectMap.size() != 0) {
				mSelectMap.clear();
			}

			Util.log(TAG,"onItemCheckedStateChanged(), mSelectMap.size()="
							+ mSelectMap.size());
			// Invalidating calls onPrepareActionMode again, so the select-all item is re-enabled
			// or disabled.
			mode.invalidate();
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Select-all is enabled only while some rows are unchecked; for example, with 5 rows
			// and 3 checked it stays enabled.
			menu.getItem(MENU_SELECT_ALL).setEnabled(
					(mListView.getCheckedItemCount() != mListView
							.getCount()));
			return true;
		}

		public void onDestroyActionMode(ActionMode mode) {
			mAdapter.notifyDataSetChanged();
		}

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			View v = LayoutInflater.from(activity).inflate(
					R.layout.actionbar_layout, null);
			mActionText = (TextView) v.findViewById(R.id.action_text);
			mActionText.setText(getString(mListView
					.getCheckedItemCount()));
			// The custom view carries mActionText, which onItemCheckedStateChanged updates.
			mode.setCustomView(v);

			activity.getMenuInflater().inflate(R.menu.action_menu, menu);

			return true;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Util.log(TAG, "onActionItemClicked()");

			switch (item.getItemId()) {
			// Checks every row and records each position as selected.
			case R.id.menu_select:
				for (int i = 0; i < mListView.getCount(); i++) {
					mListView.setItemChecked(i, true);
					mSelectMap.put(i, true);
				}
				break;
			case R.id.menu_unselect:
				for (int i = 0; i < mListView.getCount(); i++) {
					mListView.setItemChecked(i, false);
					// The clear runs on every pass, so the map ends empty whatever its size was.
					mSelectMap.clear();
				}
				break;
			}
			return true;
		}
	}

	// Required by the OnClickListener interface the fragment implements; clicks on the fragment
	// itself do nothing.
	@Override
	public void onClick(View v) {
		
	}

}
