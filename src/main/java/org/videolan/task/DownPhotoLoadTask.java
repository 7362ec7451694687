/*
 * Downloads photo thumbnails one after another from a data socket into files on external storage.
 * The constructor registers a broadcast receiver, asks the service for the first list entry's
 * thumbnail and submits one worker. That worker copies every byte read from
 * ProtocolParse.dataSocket into whatever stream fos holds at that moment and counts the bytes in
 * total. When a "file.download.start" broadcast reports a size equal to that count, the handler
 * flushes and drops the finished name, then points fos at a new file for the next name and
 * requests it, so the same worker keeps writing into the new file. The AsyncTask callbacks only
 * log, and unRegister releases the receiver.
 */
package org.videolan.task;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.interfaces.IDownCallBack;
import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.util.Util;

@SuppressLint("NewApi")
public class DownPhotoLoadTask extends AsyncTask<Integer, Integer, String> {

	private static final int DOWNLOAD_VIDEO_THUMB = 10;
	private static final int DOWN_LOAD_START = 0x01;

	private static final String TAG = "DownPhotoLoadTask";

	private Handler handler;
	private Context context;
	private LocalService service;

	/**
	 * Running byte count for the current thumbnail; the worker thread raises it and the handler
	 * resets it to zero once it matches the reported size.
	 */
	private int total;
	/**
	 * Volatile because the handler thread replaces this stream while the pool thread keeps writing
	 * to it; each write goes to whichever stream the field holds at that moment.
	 */
	volatile FileOutputStream fos;

	/**
	 * Size from the most recent "file.download.start" broadcast.
	 */
	private int getDataSize;
	private ProgressBar progressBar;
	private TextView textView;
	private ImageView thumImageView;
	private static final int DOWN_LOAD_OVER = 0x02;

	private ArrayList<String> imageThumbList;
	private String thumName;
	private String fileName;
	/**
	 * Name of the entry now being downloaded; goOnDownLoad matches it to remove the finished entry
	 * from the list.
	 */
	private String videoThemName;

	private int over = 0;

	private ProtocolParse instance = null;
	private ProtocolParse pp = null;
	private Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
	private static final int GO_ON_DOWN_LOAD = 11;

	// 当前选择的视频缩略图在列表中的位置
	private int videoThumIndex = 0;

	/**
	 * Each download() call submits one task to this pool; in the shown flow only the constructor
	 * calls it, so a single worker does all the reading.
	 */
	private ExecutorService downLoadService = Executors.newFixedThreadPool(50);

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the task, and the receiver posts to it there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String size = (String) msg.obj;
			switch (msg.what) {
			case DOWN_LOAD_START:
				Log.i(TAG, "===>>mHandler(),get download file size=" + size);
				try {
					// A non-numeric size is logged and the message is dropped without touching the
					// counters.
					getDataSize = Integer.valueOf(size);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					break;
				}
				// Advances only when the reported size equals the bytes counted so far. For
				// example, a size of "2048" after two full 1024-byte reads matches, resets total
				// to 0 and moves on; if the count differs when the message is handled, nothing
				// advances.
				if (getDataSize == total) {
					total = 0;

					Util.log(TAG, "down load over ," + fileName);
					try {
						// Pushes the finished thumbnail's buffered bytes to disk before
						// goOnDownLoad closes this stream and opens the next one.
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					goOnDownLoad();
				}
				break;
			case DOWN_LOAD_OVER:
				Util.log(TAG, "!!!!File Down Load Over!!!! ");
				break;
	
			case DOWNLOAD_VIDEO_THUMB:
				Util.log(TAG, "Thumb Down Load Over!!!!videoThumbList.size()= "
						+ imageThumbList.size());
				if (imageThumbList.size() == 0) {
					Util.log(TAG, "**********Thumb Down Load Over!!!! ");
				}
				break;
			
			case GO_ON_DOWN_LOAD:
				goOnDownLoad();
				break;

			default:
				break;
			}

		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "====>>>onReceive, action=" + action);
			// The expected byte count arrives as a string extra named "size" and is handed to
			// mHandler, so the comparison with total happens on the handler's thread.
			if (action.equals("file.download.start")) {

				String size = intent.getStringExtra("size");
				Log.d(TAG, "onReceive, size=" + size);
				mHandler.obtainMessage(DOWN_LOAD_START, size).sendToTarget();
			} else if (action.equals("file.download.over")) {
				mHandler.obtainMessage(DOWN_LOAD_OVER).sendToTarget();
			}
		}
	};

	IDownCallBack callBack = new IDownCallBack() {

		@Override
		public int getDownLoadSize() {
			Util.log(TAG,
					"***********************************************size=");
			return 0;
		}
	};

	public DownPhotoLoadTask() {
	}

	/**
	 * thumList must be non-empty, and goOnDownLoad removes finished entries from this same list
	 * object.
	 */
	public DownPhotoLoadTask(Context context, Handler handler,
			ArrayList<String> thumList, LocalService service) {
		this.handler = handler;
		this.thumImageView = thumImageView;
		this.thumName = thumName;
		this.context = context;
		this.service = service;
		this.imageThumbList = thumList;

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("file.download.start");
		myIntentFilter.addAction("file.download.over");
		// The receiver stays registered until unRegister is called, even if the steps below fail.
		context.registerReceiver(mReceiver, myIntentFilter);

		try {

			pp = ProtocolParse.getInstance(this.context);

			Log.d(TAG, "=====>>>>imageThumbList.get(0).toString()="
					+ imageThumbList.get(0).toString());
			// An empty list throws at get(0); the catch below only logs it, so no download is
			// submitted.
			getThumbName(imageThumbList.get(0).toString());
			// The thumbnail is requested first, so fileName is already set when the worker opens
			// the output file.
			download();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Integer... params) {
		Log.i(TAG, "++++++++>>>>doInBackground()<<<++++++++++");
		return "==>>Down Load<<==";
	}

	@Override
	protected void onPreExecute() {
		Log.i(TAG, "11 onPreExecute() called");

	}

	@Override
	protected void onProgressUpdate(Integer... progresses) {
		Log.i(TAG, "onProgressUpdate(Progress... progresses) called,"
				+ "progresses[0]=" + progresses[0]);

		// Keeps the latest reported progress value in over.
		over = progresses[0];

	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "onPostExecute(Result result) called:+" + result);

		Log.i(TAG, "onPostExecute(),fileName=" + fileName);

		Log.i(TAG,
				"=========================================Down Load Over File Name="
						+ fileName);
	}

	@Override
	protected void onCancelled() {
		Log.i(TAG, "onCancelled() called");
	}

	/**
	 * Example: name "img" resolves to <external storage>/LinkDownLoad/img.jpg; if that file is
	 * absent the result is null.
	 */
	public Drawable getImageBit(String name) {

		StringBuffer strBuffer = new StringBuffer();

		String dowloadDir = strBuffer
				.append(Environment.getExternalStorageDirectory())
				.append("/LinkDownLoad/").toString();

		File f = new File(dowloadDir + name + ".jpg");

		Drawable drawable = null;

		Util.log(TAG, "getImageBit(),f.exists()=" + f.exists());
		if (f.exists()) {
			try {
				drawable = Drawable
						.createFromStream(new FileInputStream(f), "src");

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			drawable = null;
		}

		return drawable;
	}

	public void getThumbName(String file) {

		Util.log(TAG, "**********getThumbName(),>>>>>download is Photo"
				+ " file Name =" + file);
		videoThemName = file;
		// Asks the service for the thumbnail, then sets fileName to the result of
		// Util.getFileNameNoEx with "_thm.jpg" appended.
		service.getPhotoThum(file);
		fileName = Util.getFileNameNoEx(file) + "_thm.jpg";
		Util.log(TAG, "**********getThumbName(),>>>>>download is Photo"
				+ " Thum file Name =" + file);

	}

	public void download() {

		downLoadService.submit(new Runnable() {
			@Override
			public void run() {

				Util.log(TAG, ",===>DownLoadFileName=" + fileName);

				try {

					StringBuffer strBuffer = new StringBuffer();

					String dowloadDir = strBuffer
							.append(Environment.getExternalStorageDirectory())
							.append("/LinkDownLoad/").toString();

					File file = new File(dowloadDir);
					
					if (!file.exists()) {
						// mkdirs creates the LinkDownLoad folder and any missing parents on first
						// use.
						file.mkdirs();
					}

					Util.log(TAG, "==>>download(),dowloadDir=" + dowloadDir);

					// If getThumbName has not set fileName, nothing is opened and the task only
					// logs.
					if (null != fileName) {

						fos = new FileOutputStream(new File(dowloadDir,
								fileName));

						InputStream in = ProtocolParse.dataSocket
								.getInputStream();
						int len1 = 0;
						byte[] date = new byte[1024];
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						// Copies until read returns 0 or less at end of stream. A socket read
						// blocks, so this thread waits between thumbnails, and each chunk goes to
						// the current fos, which the handler may have swapped in the meantime.
						while ((len1 = in.read(date)) > 0) {
							Util.log(TAG, "===>>download():len1=" + len1);
							fos.write(date, 0, len1);
							total += len1;
							Util.log(TAG, "===>>download(): total=" + total);
						}
						// The worker ends here once the socket stream ends.
						return;
					} else {
						Util.log(TAG,
								"==>>download(),DownLoadFileName=" + fileName);
					}
				} catch (Exception e) {
					Log.d(TAG, e.getMessage());
					e.printStackTrace();
				}

			}

		});

	}

	public void goOnDownLoad() {

		Util.log(TAG,
				"===>>>goOnDownLoad!!!!,imageThumbList.size() ="
						+ imageThumbList.size());

		// Example: with list [a, b] and videoThemName "a", a is removed and b becomes next. The
		// old stream is then closed and a new one opened for b, and b is requested.
		if (imageThumbList.size() != 0) {

			for (int i = 0; i < imageThumbList.size(); i++) {

				if (videoThemName.equals(imageThumbList.get(i)))
					imageThumbList.remove(i);
			}

			if (imageThumbList.size() != 0) {
				String next = imageThumbList.get(0);
				try {
					if (fos != null) {
						fos.close();
					}
					// The next file is created in the folder from Util.getThumPath(), not in the
					// LinkDownLoad folder used for the first one.
					fos = new FileOutputStream(new File(Util.getThumPath(),
							Util.getFileNameNoEx(next) + "_thm.jpg"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Updates videoThemName and fileName and requests the next thumbnail; download()
				// is not called again, so the running worker writes into the new fos.
				getThumbName(next);

			} else
				Util.log(TAG, "===>>>All Down Load!!!!!");

		} else {

			Util.log(TAG, "===>>>All Down Load!!!!!");
		}

	}

	/**
	 * Pairs with the registerReceiver call in the constructor; unregistering a receiver that is
	 * not registered makes unregisterReceiver throw IllegalArgumentException.
	 */
	public void unRegister() {

		Util.log(TAG, "!!!!File Down Load Over!!!! ");
		context.unregisterReceiver(mReceiver);
	}

	/**
	 * Returns the reply's "size" as an int and logs when "rval" is negative. JSONObject.get throws
	 * for a missing key, so a reply without "size" returns 0 through the catch, while one with
	 * "size" but no "rval" still returns the parsed size. A non-numeric value throws
	 * NumberFormatException, which this catch does not handle.
	 */
	private int getFileInfoSize(String data) {
		Util.log(TAG, "getFileInfo():getData=" + data);

		int lenghtOfFile = 0;

		try {
			JSONObject json = new JSONObject(data);

			if (json.get("size") != null) {
				String size = json.get("size").toString();

				lenghtOfFile = Integer.valueOf(size);
				Util.log(TAG, "getFileInfo():lenghtOfFile=" + lenghtOfFile);
			}
			if ((json.get("rval").toString()) != null) {
				String rval = json.get("rval").toString();

				if (rval != null) {
					if (Integer.valueOf(rval) < 0) {
						Util.log(TAG,
								"getFileInfo():getData id ERROR !!! rval="
										+ rval);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Util.log(TAG, "getFileInfo():Exception=" + e.getStackTrace());
		}

		return lenghtOfFile;

	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		Util.log(TAG, "******onCancelled******");
	}

	/**
	 * Rotates about the origin with filtering, and createBitmap sizes the result to the rotated
	 * bounds, so a 100x50 source turned 90 degrees gives a 50x100 bitmap. The source is left as it
	 * is, and for 0 degrees the source itself may be returned.
	 */
	public static Bitmap rotate(Bitmap source, int degrees) {
		int srcW = source.getWidth();
		int srcH = source.getHeight();
		Matrix m = new Matrix();
		m.postRotate(degrees);
		Bitmap valueBit = Bitmap
				.createBitmap(source, 0, 0, srcW, srcH, m, true);

		return valueBit;
	}

}
