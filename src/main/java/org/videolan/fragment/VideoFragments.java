/*
 * Lists the video files in one folder of a remote device, loads a thumbnail for each of the first
 * few, and lets the user play, delete or download them. On creation it binds to LocalService and
 * registers a receiver; once connected it asks for the folder listing, and the reply broadcast
 * becomes a GET_DATA message on `handler`. GET_DATA keeps the entries ending in "mp4", builds one
 * page of rows in the adapter, and starts a chain of thumbnail loads. Each load runs on its own
 * thread and ends by posting DOWN_LOADING, which starts the next load or closes the progress
 * dialog. The main thread and loader threads share `num`, `allSize`, `videoList` and
 * `imageCacheList`.
 */
package org.videolan.fragment;

import android.annotation.SuppressLint;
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.MultiChoiceModeListener;
import android.widget.AbsListView.OnScrollListener;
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
import org.videolan.activity.PlayActivity;
import org.videolan.hepler.DialogHepler;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.task.ImageLoadingTask;
import org.videolan.util.Constants;
import org.videolan.util.Util;

@SuppressLint({ "ValidFragment", "NewApi" })
public class VideoFragments extends FragmentActivity implements OnClickListener {

	// Message codes for the main `handler`. This group and the next share one switch, so the
	// values must stay distinct from each other and from the literal 100 and 110 cases.
	private static final int GET_DATA = 10;
	private static final int ERROR_CODE = 11;
	private static final int GET_DATA_NULL = 12;
	private static final int DOWNLOAD_TO_SHOW = 13;
	private static final int ED_DOWNLOAD_TO_SHOW = 14;
	// Static, so every instance shares it. IS_SHOW_DELETED and IS_SHOW_DELETED_CANCAL toggle it,
	// and its value is passed into the adapter when the adapter is built.
	public static boolean isShowDeleted;
	private static final int IS_SHOW_DELETED = 1;
	private static final int IS_SHOW_DELETED_CANCAL = 2;
	private static final int DOWN_LOADING = 3;
	private static final int DOWN_LOAD_OVER = 4;
	private static final int TO_SHOW = 5;
	private static final int GET_SIZE = 6;
	private static final int DOWN_LOADING_START = 7;
	
	// Codes for `progressHandler` only: one creates the thumbnail progress dialog and the other
	// rewrites its text.
	private static final int progress_dialog_new = 33;
	private static final int progress_dialog_msg = 34;

	private static final String TAG = "VidoFragments";
	public static int deviceWidth;
	private ListView mListView;
	private List dataList = new ArrayList();
	// Index in videoList of the next entry getItems copies into `items`. The delete action moves
	// it back by one so later pages do not skip an entry.
	private int start = 0;
	// Rows shown by the adapter. When there are fewer than `number` videos, getItems makes this
	// the same list object as videoList.
	private ArrayList<String> items = new ArrayList<String>();
	private View footer;
	// Static, so it keeps counting across instances. onRefresh increments it and uses it as the
	// new `start`.
	private static int refreshCnt = 0;
	private Handler mHandler;
	private LayoutInflater inflater;
	private SwipeVideoAdapter mAdapter;
	private ImageView footerView;
	private ProgressBar footerProgress;
	private TextView loadingTV;
	private ProgressBar loadingBar;
	private TextView video_errorTextView;
	private Bitmap bitMap;
	private static final int MENU_SELECT_ALL = 0;
	private static final int MENU_UNSELECT_ALL = 1;
	private LinearLayout loading_layout;
	private AsyncVideoThumLoader asyncImageLoader;
	// Thumbnails in the order they were loaded. The adapter shows entry i in row i, so removing a
	// row must also remove entry i to keep the two aligned.
	private List<Bitmap> imageCacheList = new ArrayList<Bitmap>();
	// First tab-separated field of each listing entry whose name ends in "mp4".
	// getImageThumCallBack indexes it with `num`.
	private ArrayList<String> videoList = new ArrayList<String>();
	// Page size for getItems and the cap on thumbnails loaded. With more than 4 videos,
	// DOWN_LOADING stops after 4 loads.
	private int number = 4;
	private ProgressDialog progressDialog;
	// Set once the thumbnail chain finishes. Until then the download button only shows a toast,
	// and DOWN_LOADING_START starts no new load.
	private boolean isThumDownLoadOVer = false;
	private AlertDialog dialogLongClick;
	private Context context;
	/** The size that the thumbnail's reply gave, set on the main thread and read by the loader's thread. */
	public volatile int allSize;
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	private TextView fileTV;
	// Set by the second constructor or by onServiceConnected, and cleared on disconnect. Every
	// remote request goes through it, so it must be bound first.
	private LocalService service;
	private boolean mIsBound;
	private String filePath;
	private ImageView videoBackImage;
	private ImageView thumImageView;
	private TextView mActionText;
	private DialogHepler dialogHepler ;
	public VideoFragments() {
	}

	// Only presets `service`. onServiceConnected overwrites it when the bind in onCreate
	// completes.
	public VideoFragments(LocalService service) {
		this.service=service;
	}
	// Shows progress as "(num/ number)". For example, after two loads with number 4 the text ends
	// "(2/ 4)...". Both codes are queued on the main looper, so the progress_dialog_new sent in
	// loadAdapterData is handled before the progress_dialog_msg that getImageThumCallBack sends
	// right after it.
	Handler progressHandler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case progress_dialog_new:
					progressDialog = new ProgressDialog(VideoFragments.this);
					progressDialog.setMessage(getResources().getString(R.string.video_thumb_loading)+"("+num+"/ "+number+")"+"...");
					progressDialog.setCancelable(true);
					progressDialog.show();
					break;
				case progress_dialog_msg:
					progressDialog.setMessage(getResources().getString(R.string.video_thumb_loading)+"("+num+"/ "+number+")"+"...");
					break;
				default:
					break;
				}
		}
	};

	// Number of thumbnail requests made so far. loadImageFromUrl increments it before reading, so
	// between loads it is also the index of the next video to load.
	private int num = 0;
	Handler h = new Handler();
	Bitmap bp;
	// Shows `bp` in thumImageView when posted to a main-thread handler such as `h`.
	Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			thumImageView.setImageBitmap(bp);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(TAG, "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_vido);
		
		doBindService();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("command.ls.video");
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("wifi_respone.code");
		myIntentFilter.addAction("servce.data.error");
		myIntentFilter.addAction("command.ls.data.null");
		myIntentFilter.addAction("file.download.start");
		myIntentFilter.addAction("file.download.over");
		myIntentFilter.addAction("close.msg");
		registerReceiver(mOnReceiver, myIntentFilter);
		fileTV=(TextView) findViewById(R.id.void_path_tv);
		videoBackImage=(ImageView) findViewById(R.id.file_lay_back);
		videoBackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		findView();
		Util.log(TAG, "onCreate()");
		Util.log(TAG, "onCreate(),ProtocolParse.token_number="+ProtocolParse.token_number);
		Intent intent2 = getIntent();
		// The intent must carry a "filePath" extra. It becomes both the heading text and the
		// folder requested from the service.
		filePath= intent2.getExtras().get("filePath").toString();
		Util.log(TAG, "onCreate(),filePath="+filePath);
		Util.log(TAG, "onCreate(),service="+service);
		if(filePath!=null){
			Constants.current_file_path=filePath;
		}
		// The heading is the video label, a slash, then the path. For a path "abc" it reads
		// "<label>/abc".
		StringBuffer sb=new StringBuffer();
		String voidePath= getResources().getString(R.string.meu_video);
		String path=sb.append(voidePath).append("/").append(filePath).toString();
		fileTV.setText(path);
		
		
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
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Util.log(TAG, "onCreateContextMenu()");
	}

	// Undoes the receiver registration and the bind made in onCreate, in reverse order. Resetting
	// the flag lets a later instance load thumbnails again.
	@Override
	public void onDestroy() {

		super.onDestroy();
		Util.log(TAG, "onDestroy()");
		Util.log(TAG, "onStop()");
		isThumDownLoadOVer = false;
		unregisterReceiver(mOnReceiver);
		doUnbindService();
	}

	// Looks up the views and wires up scrolling. The footer is inflated here but is only attached
	// to the list for short periods.
	private void findView() {
		Util.log(TAG, "findView()");
		inflater = getLayoutInflater();
		footer = inflater.inflate(R.layout.footer_scj, null);
		footerProgress = (ProgressBar) footer
				.findViewById(R.id.video_more_loading);
		footerView = (ImageView) footer.findViewById(R.id.video_more_image);
		video_errorTextView = (TextView) this
				.findViewById(R.id.video_error_tips);
		loading_layout = (LinearLayout) this.findViewById(R.id.video_layout);
		mListView = (ListView) findViewById(R.id.video_list);
		loadingTV = (TextView) findViewById(R.id.loading_tips_video);
		loadingBar = (ProgressBar) findViewById(R.id.loading_file);
		mListView.setOnScrollListener(new ScrollListener());
		mHandler = new Handler();
		new ModeCallback();
		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Util.log(TAG,
						"-----------------findView(),footer onClick()-----------------");
				footer.setFocusable(false);

				// Waits on a background thread so the click returns at once. onLoadMore posts its
				// work to mHandler, so the list is still changed on the main thread.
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
	

	 /**
	 * video List 
	 * @param dataList
	 */
	private List getVideoList(List dataList) {
		Util.log(TAG, "fileList(),dataList.size()=" + dataList.size());
		if (dataList.size() != 0) {

			for (int i = 0; i < dataList.size(); i++) {
				String[] strArray = dataList.get(i).toString().split("\t");
				if (strArray[0].endsWith("mp4")) {
					videoList.add(strArray[0]);
				}
			}
			if (videoList != null && videoList.size() != 0) {

				loadAdapterData();

			}

		} else {
			Util.log(TAG, "fileList(),dataList.size is 0_0 !!");
			return new ArrayList<String>();
		}
		return videoList;
	}

	
	/**
	 * down load thum photo
	 */
	private void getImageThumCallBack() {

		try {
			Thread.currentThread().sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Util.log(TAG, "@@@@@++>>>getImageThumCallBack(),Photo Thum Down Load name="
				+ videoList.get(num) + ",num=" + num);
			progressHandler.obtainMessage(progress_dialog_msg).sendToTarget();
			asyncImageLoader.loadDrawable(videoList.get(num).toString(),new ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable,String imageUrl) {

					Util.log(TAG,
							"@@@@@++++++++++>>>>>,Photo Thum Down Load Over="
									+ imageUrl);
					Util.log(TAG,
							"@@@@@++++++++++>>>>>,Photo Thum Down Load Over ,imageDrawable="
									+ imageDrawable);
				}
			});
	}


	@SuppressLint("ResourceAsColor")
	private void loadAdapterData() {
		Util.log(TAG, "===>>loadAdapterData()<===videoList="+ videoList.size());
		if (videoList != null) {
			getItems();
			mAdapter = new SwipeVideoAdapter(this, R.layout.swipe_list_item,items, mListView, isShowDeleted);
			mListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {

							Util.log(TAG, "onItemLongClick(),arg2=" + arg2);
							Util.log(TAG, "onItemLongClick(),arg2="+ items.get(arg2));
							
							// The row index is used against videoList. This lines up with `items`
							// because getItems copies from videoList in order, starting at
							// `start`.
							final String fileName= videoList.get(arg2).toString();
							dialogLongClick=	new AlertDialog.Builder(VideoFragments.this)
								.setIcon(R.drawable.alert_dialog_icon)
								.setTitle(R.string.deleted_tips)
								.setMessage("  "+videoList.get(arg2).toString())
								.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												
												
													// When items and videoList are distinct lists, the
													// entry must leave both, and `start` steps back
													// because one copied entry is gone. When they are
													// the same list, one remove is enough. The thumbnail
													// at the same index is dropped so the later rows
													// keep their pictures.
													items.remove(arg2);
													if (items != videoList) {
														videoList.remove(arg2);
														start--;
													}
													if (arg2 < imageCacheList.size()) {
														imageCacheList.remove(arg2);
													}
													deletFile(fileName);
													mAdapter.notifyDataSetChanged();
											
											}

										})
										.setNegativeButton(R.string.cancel,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														mAdapter.notifyDataSetChanged();

													}

												})

								.create();
							dialogLongClick.show();
							// Returning false lets the item click fire too. That is why
							// onItemClick skips playback while this dialog is showing.
							return false;
						}
					});

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> listView, View arg1,
						int arg2, long arg3) {

					Util.log(TAG, "List,onItemClick()");
					
					if(dialogLongClick==null||!dialogLongClick.isShowing()){
					StringBuffer strBuffer = new StringBuffer();
					String[] files = mListView.getItemAtPosition(arg2)
							.toString().split("\t");
					Util.log(TAG, "FileName is Value=" + files[0]);
					// The name to play is the result of Util.getFileNameNoEx plus "_thm.mp4". If
					// that call yields "clip", PlayActivity receives "clip_thm.mp4".
					files[0] = Util.getFileNameNoEx(files[0]).toString().trim();
					files[0] = strBuffer.append(files[0]).append("_thm")
							.append(".mp4").toString().trim();
					Util.log(TAG, "To Play files[0]=" + files[0]);

					Intent intent = new Intent(VideoFragments.this,
							PlayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("fileName", files[0]);
					bundle.putString("videoflag", "romate.video");
					intent.putExtras(bundle);
					startActivity(intent);
					}

				}
			});
			// On older ListView versions, a footer must be added before setAdapter so that the
			// adapter is wrapped and later addFooterView calls in ScrollListener work. The footer
			// is then removed straight away.
			mListView.addFooterView(footer);
			mListView.setAdapter(mAdapter);
			mListView.removeFooterView(footer);
			progressHandler.obtainMessage(progress_dialog_new).sendToTarget();
			asyncImageLoader = new AsyncVideoThumLoader(handler,service);
			getImageThumCallBack();
		}
	}


	@Override
	public void onClick(View v) {
	

		
	}




	// Receives a loaded bitmap together with the name of the video it belongs to.
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	// One instance per loading run. It reads the outer activity's `num`, `allSize`, `handler` and
	// `imageCacheList`. If LibVLC fails to initialise, mLibVLC stays null; decoding then throws,
	// and loadImageFromUrl's catch reports the load as done.
	public class AsyncVideoThumLoader {
		private ProtocolParse instance = null;
		private ProtocolParse pp = null;
		private HashSet hashSet = new HashSet();
		private Handler getHandler;
		private int loadNumber = 0;
		private final static String tag = "VidoFragments";
		private Context context;
		private ArrayList<String> imagelist = new ArrayList<String>();
		private ArrayList<String> result = new ArrayList<String>();
		private String fileName;
		private LocalService service;
		private String videoName;

		public AsyncVideoThumLoader(Handler getHandler,LocalService service) {

			this.service=service;
			
			this.getHandler = getHandler;
			pp = ProtocolParse.getInstance(context);
			try {
				mLibVLC = Util.getLibVlcInstance();
			} catch (LibVlcException e) {
				Log.d(tag, "=====>>>>LibVLC initialisation failed");
			}
		}

		/**
		 * Maps a video name to a soft reference. The garbage collector may clear a soft reference,
		 * so get() can return null and loading falls through to the network.
		 */
		private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
		private LibVLC mLibVLC;

		/**
		 * Derives "<name>_thm.jpg" from the first tab field and returns a cached bitmap if one is
		 * still held. Otherwise it starts a thread and returns null, and the result arrives
		 * through the callback. new Handler() binds to the calling thread's Looper, so the
		 * caller's thread must have one, as the main thread does.
		 */
		public Bitmap loadDrawable(final String imageUrl,
				final ImageCallback imageCallback) {
			
			String[] files = imageUrl.split("\t");
			Util.log(TAG, "=========>>>>>>>>>>>>>FileName is Value=" + files[0]);
			fileName=Util.getFileNameNoEx(files[0])+"_thm"+".jpg";
			Util.log(TAG, "*******************>>>>>FileName is name=" + fileName);
			videoName=files[0];
			if (imageCache.containsKey(videoName)) {
				SoftReference<Bitmap> softReference = imageCache.get(videoName);
				Bitmap bmp = softReference.get();
				if (bmp != null) {
					Util.log(tag, "=drawable=");
					return bmp;
				}
			}

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Bitmap) message.obj, videoName);
				}
			};
			// The thread reads the `videoName` field when it runs, not when it was started. Loads
			// stay one at a time because the next one only starts from DOWN_LOADING.
			new Thread() {
				@Override
				public void run() {
					Bitmap drawable = loadImageFromUrl(imageCallback, videoName);

					imageCache.put(videoName, new SoftReference<Bitmap>(drawable));

					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
			return null;
		}
		
		
		/**
		 * Runs on the loader thread. It clears allSize, asks the service to send the thumbnail,
		 * then reads the data socket. allSize is filled in by the GET_SIZE case on the main thread
		 * when the size broadcast arrives. The 300 ms sleep gives the data time to start arriving.
		 */
		public Bitmap loadImageFromUrl(ImageCallback imageCallback,
				final String photoName) {
			// Byte count received for this thumbnail so far.
			int all = 0;
			Util.log(tag, "==loadImageFromUrl()=======================================");
			Util.log(tag, "loadImageFromUrl(),photoName=" + photoName);
			fileName=photoName;
			allSize = 0;
			service.getVideoThum(filePath, photoName);
			// Counted before the read, so a failed load still advances the chain to the next
			// video.
			num += 1;
			byte[] data;
			ByteArrayOutputStream baosout = new ByteArrayOutputStream();
			InputStream in = null;
			try {
				
				in = ProtocolParse.dataSocket.getInputStream();
				Thread.currentThread();
				Thread.sleep(300);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				// When the size is known, each read is limited to what remains. For example, with
				// allSize 10000 the first read takes at most 7168 bytes and the next at most 2832,
				// so bytes from the next reply are not consumed.
				byte[] buffer = new byte[7168];
				int len;
				// read up to the announced size, however many packets it comes in; until the size has
				// come, up to when the socket has nothing more buffered, then check against the size
				while ((len = in.read(buffer, 0, allSize > all ? Math.min(buffer.length, allSize - all) : buffer.length)) > 0) {
					all += len;
					baosout.write(buffer, 0, len);
					Util.log(tag, "loadImageFromUrl(),len=" + len);
					Util.log(tag, "loadImageFromUrl(),in.available()=" +in.available());
					// Keeps reading while bytes are missing, or while the size is unknown and more
					// is buffered. Once the total equals the size, the frame is decoded; any other
					// stopping point counts as a failed load.
					if (all < allSize || (0 == allSize && in.available() != 0)) {
						continue;
					} else {
						Util.log(tag, "loadImageFromUrl(),all=" + all);
						Util.log(tag, "loadImageFromUrl(),allSize="+ allSize);
						if (allSize == all) {
							data = baosout.toByteArray();
							Util.log(tag, "loadImageFromUrl(),data.length="+ data.length);
							Util.log(tag, "loadImageFromUrl(), baosout.toByteArray()="+ baosout.toByteArray().length);
							// Asks LibVLC to decode the received frame into a 440x240 NV21 buffer.
							// For that size, YuvImage needs at least 440*240*3/2 = 158400 bytes.
							byte[]  b=mLibVLC.decodeIDRFrame(data, data.length, 440, 240);
							
							ByteArrayOutputStream out = new ByteArrayOutputStream();  
							Util.log(tag, "===>>loadImageFromUrl():b="+b.length);
							YuvImage yuvImage = new YuvImage(b, ImageFormat.NV21, 440, 240, null);   
							// Turns the raw frame into a Bitmap by way of a JPEG at quality 50,
							// because BitmapFactory cannot read NV21 directly.
							yuvImage.compressToJpeg(new Rect(0, 0, 440, 240), 50, out);   
							Bitmap bmp= BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());  
							out.flush();   
							out.close();
							Util.log(tag,	"------------------------bmp =" + bmp);
							if (bmp != null) {
								// Adds from the loader thread. The adapter reads this list on the
								// main thread when the DOWN_LOADING case refreshes it.
								imageCacheList.add(bmp);
								imageCallback.imageLoaded(bmp, photoName);
								
								Util.log(tag, "******************num =" + num);
								handler.obtainMessage(DOWN_LOADING).sendToTarget();
								return null;
							} else {
								// This path posts no DOWN_LOADING, so no further thumbnail is
								// requested from here.
								return null;
							}

						} else {							
							Util.log(tag, "**********************************num =" + num);
							// A mismatched total gives up on this thumbnail. If reset throws, the
							// catch below posts DOWN_LOADING instead.
							in.reset();
							handler.obtainMessage(DOWN_LOADING).sendToTarget();
							return null;
						}

					}

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached when the stream ends or an exception is caught, including a null stream.
			// Posting DOWN_LOADING lets the chain move on.
			handler.obtainMessage(DOWN_LOADING).sendToTarget();
			return null;
		}

		
	}

	
	// Dispatches every message on the main thread: replies from the receiver, progress of the
	// thumbnail chain, and the download dialogs.
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Object data = msg.obj;
			Util.log(TAG, " handler message ,= " + data);
			Util.log(TAG, " handler message ,msg.what= " + msg.what);
			switch (msg.what) {
			case GET_DATA:
				// getVideoList has already built the adapter when any video matched, so this case
				// only switches the loading or empty views.
				videoList = (ArrayList<String>) getVideoList((ArrayList<String>) data);
				Util.log(TAG, "handler,videoList.size=" + videoList.size());
				if (videoList.size() == 0) {
					Util.log(TAG, "-----fileList(),dataList is null !!");
					loading_layout.setVisibility(View.GONE);
					video_errorTextView.setVisibility(View.VISIBLE);
					video_errorTextView.setText(R.string.local_no_video_file);

				} else {
					loadingBar.setVisibility(View.GONE);
					loadingTV.setVisibility(View.GONE);
				}

				break;
			case ERROR_CODE:
				tips();
				break;

			case GET_DATA_NULL:
				Util.log(TAG, "fileList(),dataList is null !!");
				loading_layout.setVisibility(View.GONE);
				video_errorTextView.setVisibility(View.VISIBLE);
				video_errorTextView.setText(R.string.video_data_tips);
				break;
			case IS_SHOW_DELETED:
				isShowDeleted = true;
				Util.log(TAG, "======IS_SHOW_DELETED");
				mAdapter.notifyDataSetInvalidated();
				break;
			case IS_SHOW_DELETED_CANCAL:
				isShowDeleted = false;
				Util.log(TAG, "======IS_SHOW_DELETED_CANCAL");
				mAdapter.notifyDataSetChanged();
				break;
			case DOWN_LOADING:
				
				Util.log(TAG, "========================!!!!DOWN_LOADING    num="+ num);
				Util.log(TAG, "!!!!DOWN_LOADING    imageCacheList.size()="+ imageCacheList.size());
				Util.log(TAG, "!!!!DOWN_LOADING    videoList.size()="	+ videoList.size());
				// With at most `number` videos, the chain ends when every video has had a request.
				// For example, with 3 videos it stops once num reaches 3. With more videos it ends
				// at `number`, so with 10 videos only the first 4 are loaded. Ending opens the
				// download button and redraws the rows with their thumbnails.
				if(videoList.size() <= number){
					if (videoList.size() == num) {
						Util.log(TAG, "=====videoList.size()=======GO On Loading===========!!!!DOWN_LOADING    num=" + num);
						if (progressDialog != null) {
							isThumDownLoadOVer = true;
							progressDialog.dismiss();
						}
						mAdapter.notifyDataSetChanged();
					} else {
						Util.log(TAG, "=====videoList.size()=======Loading OVer===========!!!!DOWN_LOADING    num=" + num);
						getImageThumCallBack();
					}
					
				}else{
					if (number == num) {
						Util.log(TAG, "============Down load thum=========  number="+ number);
						Util.log(TAG, "============Down load thum=========   num="+ num);

						isThumDownLoadOVer = true;
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						mAdapter.notifyDataSetChanged();

					} else {
						Util.log(TAG, "=========Down load thum=========    num=" + num);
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

			// The size arrives as a string from the "file.download.start" broadcast. A null or
			// non-numeric value makes Integer.valueOf throw here on the main thread.
			case GET_SIZE:
				String size = (String) msg.obj;
				Util.log(TAG, "DOWN_LOAD_START==size=" + size);
				allSize = Integer.valueOf(size);
				break;
				
				// The file is not found locally, so the download dialog fragment is opened for it
				// with the bound service.
				case DOWNLOAD_TO_SHOW:
					Util.log(TAG, "download="+(String)data);
					dialogHepler=new DialogHepler();
					dialogHepler= new DialogHepler(dialogHepler,VideoFragments.this, 11, (String)data, service);
					dialogHepler.show(getSupportFragmentManager(), "TAG");
					break;
					
				// The file already exists locally, so only a notice is shown. The button's empty
				// listener still dismisses the dialog, because AlertDialog buttons do that by
				// default.
				case ED_DOWNLOAD_TO_SHOW:
					Util.log(TAG, "download="+(String)data);
					AlertDialog dialog=new AlertDialog.Builder(VideoFragments.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.down_loaded)
					.setMessage("  "+data.toString())
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									
									
								}
					}).create();
					dialog.show();
					break;
					
			// Restarts the chain with a new loader on a background thread, unless loading has
			// already finished.
			case DOWN_LOADING_START:
				asyncImageLoader = new AsyncVideoThumLoader(handler,service);
				new Thread() {
					public void run() {
						if (!isThumDownLoadOVer) {
							getImageThumCallBack();
						}
					}
				}.start();
				break;
			// Rebuilds the page and adapter and starts a new thumbnail chain.
			case 100:
				Util.log(TAG,"***handler(),Photo Thum  Loading OVer****num=" + num+ ", videoList.size()="+ videoList.size());

				loadAdapterData();

				break;
			case 110:
				Toast.makeText(VideoFragments.this, R.string.loading_file_error, Toast.LENGTH_LONG).show();
				break;

			}
		}
	};

	// Pages hold 20 rows and at most 5 pages are allowed. When the last row becomes visible with
	// 25 rows, currentpage is 2 and nextpage 3. Past 80 rows, nextpage exceeds 5 and nothing more
	// loads. finish_load stops a second load from starting while one is showing the footer.
	public class ScrollListener implements OnScrollListener {
		boolean finish_load = true;
		int pagesize = 20;
		int currentpage;
		int nextpage;
		int maxpage = 5;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			int total = totalItemCount;
			Util.log(TAG, "onScroll(),total=" + total);
			Util.log(TAG, "onScroll(),totalItemCount=" + totalItemCount);
			Util.log(TAG, "onScroll(),Current ListView Item="
					+ mListView.getLastVisiblePosition() + "1");

			if (mListView.getLastVisiblePosition() + 1 == totalItemCount
					&& totalItemCount > 0) {

				if (totalItemCount % pagesize == 0) {
					currentpage = totalItemCount / pagesize;
				} else {
					currentpage = totalItemCount / pagesize + 1;
				}

				nextpage = currentpage + 1;

				if (nextpage > maxpage) {
					return;
				}
				if (!finish_load) {
					return;
				}
				finish_load = false;
				mListView.addFooterView(footer);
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

		/**
		 * Ends a load: it refreshes the rows, removes the footer if it is attached, and allows the
		 * next load.
		 */
		Handler handle = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				mAdapter.notifyDataSetChanged();
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footer);
				}
				finish_load = true;
			}

		};

	}

	// Keeps one inflated row per item string in lmap and ignores convertView, so each distinct
	// name keeps its own View and equal names share one. It wraps the activity's `items` list, so
	// rows added by getItems show up after notifyDataSetChanged.
	public class SwipeVideoAdapter extends ArrayAdapter<String> {

		private static final String tag = "SwipeVideoAdapter";
		private List<String> list;
		private LayoutInflater mInflater;
		private String value = null;
		private ImageLoadingTask loadingTask = null;
		private ListView mSwipeListView;
		private Context context;

		public SwipeVideoAdapter(Context context, int textViewResourceId,List<String> list, ListView mSwipeListView, boolean isDeleted) {
			super(context, textViewResourceId, list);

			this.context = context;
			this.list = list;
			this.mSwipeListView = mSwipeListView;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		
		HashMap<String, View> lmap = new HashMap<String, View>();

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View convertView1;
			ViewHolder holder;
			if (lmap.get(getItem(position)) == null) {
				 convertView1 = mInflater.inflate(R.layout.romte_swipe_list_item, parent, false);
					holder = new ViewHolder();
					holder.thumbnailView = (ImageView) convertView1.findViewById(R.id.video_thumbnail);
					holder.mFrontText = (TextView) convertView1.findViewById(R.id.list_item_text);
					holder.downLoadBtn = (ImageView) convertView1.findViewById(R.id.video_download_Button);
					String item1 = getItem(position);
					

					// 1 save convertView
					lmap.put(getItem(position), convertView1);

					// 2 save ViewHolder
					convertView1.setTag(holder);
			} else {
				convertView1 = lmap.get(getItem(position));
				holder = (ViewHolder) convertView1.getTag();
				
			}
						
			String item = getItem(position);
			holder.mFrontText.setText(item);		
			
			Util.log(tag, "===========item=" + item);
			Util.log(tag, "===========imageCacheList=" + imageCacheList.size());
			Util.log(tag, "===========position=" + position);
			
					// Rows past the loaded thumbnails keep whatever image the layout or an earlier
					// bind gave them.
					if (imageCacheList.size() > position) {
						holder.thumbnailView.setImageBitmap(imageCacheList.get(position));
					} 

			holder.downLoadBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

						// Downloads wait for the thumbnail chain, which uses the same remote
						// connection.
						if (!isThumDownLoadOVer) {
							Toast.makeText(VideoFragments.this,	R.string.loading_thum_photo, Toast.LENGTH_LONG).show();

						} else {
							Util.log(TAG, "downLoadBtn:::position="	+ position);
							Util.log(TAG, "downLoadBtn:::position="+ list.get(position));
							String item = list.get(position);
							Util.log(TAG, "item is Value=" + item);
							String[] files = item.split("\t");
							Util.log(TAG, "FileName is Value=" + files[0]);
							Util.log(TAG, "Begin SendCommand...");
							Util.log(TAG, "Begin DownLoad...");
							

							// Checks for the file locally under its first tab field, and picks
							// between the "already downloaded" notice and the download dialog.
							boolean isExist=Util.fileIsExist(files[0]);
							Util.log(TAG, "Begin DownLoad...isExist=" +isExist);
								if(isExist){
									handler.obtainMessage(ED_DOWNLOAD_TO_SHOW, files[0]).sendToTarget();
								}else{
									handler.obtainMessage(DOWNLOAD_TO_SHOW, files[0]).sendToTarget();
								}
						}

				}
			});

			return convertView1;
		}

		/**
		 * Only the thumbnail, text and download button are filled in by getView.
		 */
		class ViewHolder {
			ImageView thumbnailView;
			TextView mFrontText;
			TextView mBackEdit;
			TextView mBackDelete;
			ImageView downLoadBtn;
			LinearLayout radiolayout;
			LinearLayout backLayout;
		}

	}

	private void tips() {
		Toast.makeText(VideoFragments.this,R.string.loading_file_error, Toast.LENGTH_LONG).show();

	}

	

	// Asks the service to delete the remote file. A null name is ignored, but the service must be
	// bound.
	public void deletFile(final String fileName){
		
		Util.log(TAG, "deletFile()===>fileName="+ fileName);
		if (fileName != null) {
			service.deletedFile(fileName);
		}

	}
	
	// Fewer than `number` videos makes items the same object as videoList. Otherwise the next
	// `number` entries from `start` are appended. For example, with 10 videos: the first call adds
	// entries 0 to 3, the second adds 4 to 7, the third adds 8 and 9 and shows the end toast
	// twice, and after that count equals start, so only the toast shows.
	private void getItems() {
		Util.log(TAG, "==>>>getItems()<<<=== ");
		int count = videoList.size();
		Util.log(TAG, "********geneItems() ,videoNameList.size()=" + count);
		Util.log(TAG, "********geneItems() ,start=" + start);
		for (int k = 0; k < videoList.size(); k++) {
			Util.log(TAG, "videoNameList.get(k)=" + videoList.get(k));
		}
		if (videoList.size() < number) {
			
			items = videoList;
			
		} else {

			if (count != start) {
				for (int i = 0; i != number; i++) {
					if (videoList.size() - 1 >= start) {
						Util.log(TAG, "start=" + start);
						items.add(videoList.get(start));
						start++;
					} else {
						Toast.makeText(VideoFragments.this, R.string.update_end, 0).show();
					}

				}
			} else {
				Util.log(TAG, "geneItems() is MAX");
				Toast.makeText(VideoFragments.this, R.string.update_end, 0).show();
			}
		}

	}

	// Swaps the footer's spinner back to its image once a page has been added.
	private void onLoad() {
		Util.log(TAG, "-----------onLoad() --------------");
		footerProgress.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);
	}

	// After 2 seconds on the main thread, restarts paging at the next refreshCnt value and appends
	// a page from there. For example, the first refresh starts at index 1.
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

	// mHandler was created in findView on the main thread, so this can be called from the footer's
	// background thread.
	public void onLoadMore() {
		Util.log(TAG, "onLoadMore() ");
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getItems();
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	// Keeps mSelectMap in step with checked rows in multi-select mode. Selecting all marks every
	// row. Unselecting, or unchecking any single row, empties the whole map.
	public class ModeCallback implements MultiChoiceModeListener {

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Util.log(TAG, "onActionItemClicked()");
			switch (item.getItemId()) {
			case R.id.menu_select:
				for (int i = 0; i < mListView.getCount(); i++) {
					mListView.setItemChecked(i, true);
					mSelectMap.put(i,true);
				}

				break;
			case R.id.menu_unselect:
				for (int i = 0; i < mListView.getCount(); i++) {
					mListView.setItemChecked(i, false);
					mSelectMap.clear();
				}
				break;

			default:
				break;
			}
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			View v = LayoutInflater.from(VideoFragments.this).inflate(
					R.layout.actionbar_layout, null);
			mActionText = (TextView) v.findViewById(R.id.action_text);
			mActionText.setText(getString(mListView.getCheckedItemCount()));
			mode.setCustomView(v);
			getMenuInflater().inflate(R.menu.action_menu, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The first menu item, select all, is disabled once every row is checked.
			menu.getItem(0).setEnabled(
					mListView.getCheckedItemCount() != mListView.getCount());
			return true;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,long id, boolean checked) {
			Util.log(TAG, "onItemCheckedStateChanged(),checked="+checked);
			mActionText.setText(getString(mListView.getCheckedItemCount()));
			if(checked){
				mSelectMap.put(position, checked);
				
			}else{
				if(mSelectMap!=null&&mSelectMap.size()!=0){
					mSelectMap.clear();
				}
			}
			Util.log(TAG, "onItemCheckedStateChanged(), mSelectMap.size()="+mSelectMap.size());
			mode.invalidate();
		}

	}

	public  LocalService getService(){
		return service;
	}



	// BIND_AUTO_CREATE starts the service if it is not running. mIsBound is set at once so
	// onDestroy unbinds even if the connection never completed.
	private void doBindService() {
		Intent intent = new Intent(VideoFragments.this, LocalService.class);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
		Util.log(TAG, "doBindService(), bind local service");
	}

	private void doUnbindService() {
		if (mIsBound) {
			Util.log(TAG, "doUnbindService(), unbind local service");
			unbindService(connection);
			mIsBound = false;
		}
	}


	// Registered without a handler, so onReceive runs on the main thread. It converts each service
	// broadcast into a message on `handler`, keeping all UI work in one place.
	private BroadcastReceiver mOnReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive, action=" + action);
			if(action.equals("file.download.start")){
				String size = intent.getStringExtra("size");
				Log.d(TAG, "onReceive, size=" + size);
				handler.obtainMessage(GET_SIZE, size).sendToTarget();
			}else if (action.equals("file.download.over")) {
				handler.obtainMessage(DOWN_LOAD_OVER).sendToTarget();
			} else if (action.equals("command.ls.data.null")) {
				handler.obtainMessage(GET_DATA_NULL).sendToTarget();
			} else if (action.equals("command.ls.video")) {
				Util.log(TAG, "get Service files from protocolParse!!!!!");
				// A missing list is reported as an error toast. A present list, even an empty one,
				// goes through GET_DATA.
				List mList=(List) intent.getSerializableExtra("list");
				dataList=mList;
				if(dataList!=null){
					Util.log(TAG, "get Service files dataList="+dataList.size());
					handler.obtainMessage(GET_DATA, dataList).sendToTarget();
				}else{
					handler.obtainMessage(ERROR_CODE).sendToTarget();
				}
			} else if (action.equals("socket.host.error")) {
				Util.log(TAG, "Socket Or System  Error!!");

			} else if (action.equals("wifi_respone.code")) {
				Util.log(TAG, "WIFI_RESPONE_CODE!!");
				String msg_id=intent.getStringExtra("msg_id");
				Util.log(TAG, "WIFI_RESPONE_CODE!!msg_id="+msg_id);
				// One specific message id makes the activity send a fixed argument back through
				// the service.
				if("514".equals(msg_id)){
					service.closeOrOpenMsg("1");
				}
			} else if (action.equals("close.msg")) {
				Util.log(TAG, "CLOSE_MSG!!");
			}

		}
	};

	
	// Connection runs on the main thread after onCreate, so filePath is set. The listing request's
	// answer comes back as the "command.ls.video" broadcast. After a disconnect `service` is null,
	// and delete, download and thumbnail requests need a new connection.
	ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Util.log(TAG, "**************Service DisConnected!!!!");
			service = null;			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Util.log(TAG, "**************Service Connected!!!!");
			service = ((LocalService.LocalBinder)binder).getService();
			if(service!=null){
				service.getCDFileList(filePath);
				
			}
			Constants.current_file_path = filePath;
		}
	};

}
