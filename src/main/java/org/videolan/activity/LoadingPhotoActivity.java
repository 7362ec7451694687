/*
 * Downloads one photo from the camera and shows it with a percentage progress dialog. onResume
 * asks the LocalService held by PhotoFragment to fetch the name given in the "photoName" extra. A
 * file.download.start broadcast carrying the byte size is forwarded to handler as DOWN_LOAD_START,
 * which stores the size, opens the dialog and starts a thread. That thread reads exactly that many
 * bytes from ProtocolParse.dataSocket, posting percentages to progressHandler, then posts TO_SHOW
 * to display the bitmap. isLoading keeps a resume during a transfer from requesting a second
 * download, onStop recycles the bitmap and onSave stores it in the gallery.
 */
package org.videolan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.videolan.R;
import org.videolan.fragment.PhotoFragment;
import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.task.AsyncFullPhotoLoader;
import org.videolan.util.Util;

public class LoadingPhotoActivity extends Activity {
	private static final int OVER = 2;
	private static final int PHOTO_DOWN_LOAD_START = 1;
	private static final int SHOW_TOAST = 11;
	private final static int progress_dialog_new = 33;
	private final static int progress_dialog_msg = 34;
	/**
	 * Public and static; afterSave sets it to true, and nothing in this class resets it.
	 */
	public static boolean isSave = false;// 是否已经保存了
	private static final String TAG = "LoadingPhotoActivity";
	private AsyncFullPhotoLoader asyncImageLoader;
	private String fileName;
	private ImageView imageView;
	/**
	 * Total byte count taken from the start broadcast. downLoad reads until this many bytes have
	 * arrived and divides by it for the percentage.
	 */
	private int allSize;
	private ImageView backImag;
	/**
	 * Written by the download thread and read on the main thread for display, for saving and for
	 * recycling in onStop.
	 */
	private Bitmap bitMap;
	private RelativeLayout rl;
	private String photoName;
	private TextView name_tv;
	private FileOutputStream fos;
	private ProgressDialog progressDialog;
	private LocalService service;
	private LinearLayout loadingLayout;
	private ProtocolParse instance = null;
	private ProtocolParse pp = null;
	private static final int TO_SHOW = 5;

	/*
	 * 进度信息
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread. progress_dialog_new builds a cancelable dialog at 0 %,
			// progress_dialog_msg rewrites its text with the percent in msg.obj, and SHOW_TOAST
			// saves bitMap and reports the outcome.
			switch (msg.what) {
			case progress_dialog_new:
				progressDialog = new ProgressDialog(LoadingPhotoActivity.this);
				progressDialog.setMessage(getResources().getString(
						R.string.cmd_loading)
						+ "("
						+ 0
						+ " "
						+ "%"
						+ ")" + " ...");
				progressDialog.setCancelable(true);
				progressDialog.show();

				break;
			// Needs the dialog from progress_dialog_new. Both messages go to the same handler and
			// the new-dialog message is posted before the download thread starts, so it is handled
			// first.
			case progress_dialog_msg:
				progressDialog.setMessage(getResources().getString(
						R.string.cmd_loading)
						+ "("
						+ msg.obj
						+ " "
						+ "%"
						+ ")" + " ...");

				break;
			case SHOW_TOAST:

				// The format flag is true only for names ending in .png. afterSave finishes the
				// activity whatever the result, so either toast is shown while this screen is
				// closing.
				boolean isOk = afterSave(Util.saveImageToGallery(
						getApplicationContext(), bitMap, fileName.endsWith(".png"),
						fileName));

				if (isOk) {
					Toast.makeText(getApplicationContext(),
							R.string.photo_save_ok, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.photo_save_failed, Toast.LENGTH_LONG)
							.show();
				}

				break;

			default:
				break;
			}
		}
	};
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			switch (msg.what) {
			case DOWN_LOAD_START:
				String size = (String) msg.obj;
				Util.log(TAG, "DOWN_LOAD_START==size=" + size);
				// Integer.valueOf throws NumberFormatException if the broadcast carried no numeric
				// size, for example a null extra.
				allSize = Integer.valueOf(size);
				progressHandler.obtainMessage(progress_dialog_new)
						.sendToTarget();
				// downLoad blocks on the socket, so it runs off the main thread and hands its
				// result back through TO_SHOW.
				new Thread() {
					public void run() {
						Util.log(TAG,
								"===Handler()==DOWN_LOAD_START==");
						bitMap = downLoad();

						Util.log(TAG, "===Handler()===bitMap=" + bitMap);
						handler.sendEmptyMessage(TO_SHOW);
					}
				}.start();
				break;

			// Starts the same download thread but sets neither allSize nor the progress dialog, so
			// both must already exist from an earlier DOWN_LOAD_START.
			case PHOTO_DOWN_LOAD_START:
				new Thread() {
					public void run() {
						Util.log(TAG,
								"===Handler()==PHOTO_DOWN_LOAD_START==");
						bitMap = downLoad();

						Util.log(TAG, "===Handler()===bitMap=" + bitMap);
						handler.sendEmptyMessage(TO_SHOW);
					}
				}.start();

				break;
			case OVER:
				Display currentDisplay = getWindowManager().getDefaultDisplay();
				int dw = currentDisplay.getWidth();
				int dh = currentDisplay.getHeight();
				try {
					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					bmpFactoryOptions.inJustDecodeBounds = true;
					// With inJustDecodeBounds set to true, this pass only fills outWidth and
					// outHeight from the socket stream.
					Bitmap bmp = BitmapFactory.decodeStream(
							ProtocolParse.dataSocket.getInputStream(), null,
							bmpFactoryOptions);

					// The subsample factor comes from the ratio of image size to screen size. For
					// example, a 4000x3000 image on a 1080x1920 screen gives heightRatio
					// ceil(3000/1920) = 2 and widthRatio ceil(4000/1080) = 4, so inSampleSize
					// becomes 4. It is set only when both ratios exceed 1.
					int heightRatio = (int) Math
							.ceil(bmpFactoryOptions.outHeight / (float) dh);
					int widthRatio = (int) Math
							.ceil(bmpFactoryOptions.outWidth / (float) dw);
					Log.v(TAG, "HEIGHRATIO=" + heightRatio);
					Log.v(TAG, "WIDTHRATIO=" + widthRatio);
					// If both of the ratios are greater than 1,
					// one of the sides of the image is greater than the screen
					if (heightRatio > 1 && widthRatio > 1) {
						if (heightRatio > widthRatio) {
							// Height ratio is larger, scale according to it
							bmpFactoryOptions.inSampleSize = heightRatio;
						} else {
							// Width ratio is larger, scale according to it
							bmpFactoryOptions.inSampleSize = widthRatio;
						}
					}

					bmpFactoryOptions.inJustDecodeBounds = false;
					imageView.setImageBitmap(bmp);
				} catch (FileNotFoundException e) {

					Log.v("ERROR", e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					Log.v("IOException", e.toString());
				}
				break;

			// Posted when the download thread ends, whether or not decoding succeeded. Clearing
			// isLoading lets the next onResume request the file again.
			case TO_SHOW:
				Util.log(TAG, "!!!!!OVER******Handler()***** TO Show ImageView!!!=");
				imageView.setImageBitmap(bitMap);
				progressDialog.dismiss();
				isLoading = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_image);

		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// The receiver registered here is unregistered in onDestroy, so both broadcasts are
		// handled only while this activity exists.
		myIntentFilter.addAction(FILE_DOWNLOAD_START);
		myIntentFilter.addAction(FILE_DOWNLOAD_OVER);
		registerReceiver(mReceiver, myIntentFilter);
		
		rl = (RelativeLayout) findViewById(R.id.rl);
		imageView = (ImageView) findViewById(R.id.iv);
		name_tv = (TextView) findViewById(R.id.photo_name);
		Intent intent = getIntent();
		// The "photoName" extra is required: without it, toString throws on the null returned by
		// getStringExtra.
		photoName = getIntent().getStringExtra("photoName").toString();
		Util.log(TAG, "onCreate(),photoName=" + photoName);
		fileName = photoName;
		name_tv.setText(fileName);
		pp = ProtocolParse.getInstance(this);
		backImag = (ImageView) findViewById(R.id.back);
		Util.log(TAG, "--onCreate()--");

		backImag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * 目的：接收服务发来的文件下载开始/结束广播，交给handler在该界面处理；
	 */
	private static final int FILE_DOWNLOAD = 0x0505;
	/**
	 * These action strings must match the ones the broadcasting side sends, or onReceive never
	 * runs.
	 */
	private static final String FILE_DOWNLOAD_START = "file.download.start";
	private static final String FILE_DOWNLOAD_OVER = "file.download.over";
	private static final int DOWN_LOAD_START = 3;
	private static final int DOWN_LOAD_OVER = 4;
	/**
	 * Set in onResume when a download is requested and cleared in the TO_SHOW case.
	 */
	private boolean isLoading = false;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "====>>>onReceive, action=" + action);

			if (action.equals(FILE_DOWNLOAD_START)) {
				// The size arrives as a string and is parsed later, on the main thread, in the
				// DOWN_LOAD_START case.
				String size2 = intent.getStringExtra("size");
				Log.d(TAG, "onReceive, size=" + size2);
				handler.obtainMessage(DOWN_LOAD_START, size2).sendToTarget();
			} else if(action.equals(FILE_DOWNLOAD_OVER)){
				handler.obtainMessage(DOWN_LOAD_OVER).sendToTarget();
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The service is held by PhotoFragment; when none is set, no download is requested here.
		// A resume while a download is still running asks for none.
		if (PhotoFragment.service != null && !isLoading) {
			isLoading = true;
			// Passes the FILE_DOWNLOAD request code together with the file name; the bytes then
			// arrive on ProtocolParse.dataSocket.
			PhotoFragment.service.downLoad(FILE_DOWNLOAD, fileName);
		}
	}
	/**
	 * Collects exactly allSize bytes in memory and decodes them into a bitmap. It returns null
	 * when fileName is null, when the stream cannot be opened, or when the stream ends early. An
	 * IOException while reading is printed and also gives null.
	 */
	public Bitmap downLoad() {
		if (fileName == null) {
			Util.log(TAG, "==>>download(),DownLoadFileName=" + fileName);
			return null;
		}

		Util.log(TAG, "==downlLoad()==fileName=" + fileName);
		Bitmap bitmap = null;
		InputStream in = null;
		ByteArrayOutputStream baosout = null;
		try {

			baosout = new ByteArrayOutputStream();
			ByteArrayInputStream bb = new ByteArrayInputStream(
					baosout.toByteArray());
			in = null;

			try {
				in = ProtocolParse.dataSocket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			int len = 0;
			int all = 0;
			byte[] buffer = new byte[1024 * 7];

			Util.log(TAG, "---->>downLoad(),len=" + len
					+ ",all=" + all);
			Util.log(TAG, "---->>downLoad(), baosout.size()="
					+ baosout.size());
			do {
				// Each read is capped at the bytes still expected, so any later data stays in the
				// socket stream. For example, with allSize 10000 and all 7168, the next read asks
				// for at most 2832 bytes. When allSize is 0 the read asks for 0 bytes, gets 0, and
				// the method returns null.
				len = in.read(buffer, 0, Math.min(buffer.length, allSize - all));

				if (len > 0) {
					all += len;
					baosout.write(buffer, 0, len);

					Util.log(TAG, "precent=" + 100 * all / allSize);
					// Integer percent: for example, 3584 of 10000 bytes gives 100*3584/10000 = 35.
					int precent = 100 * all / allSize;
					progressHandler.obtainMessage(progress_dialog_msg,
							precent).sendToTarget();

					Util.log(TAG,
							"loadImageFromUrl(),all=" + all);
					Util.log(
							TAG,
							"===>>>loadImageFromUrl(),in.available()="
									+ in.available());

					// Besides a short read of 0 or -1, this is the only exit from the loop.
					if (all == allSize) {
						Util.log(
								TAG,
								"===>>>loadImageFromUrl(),all=" + all
										+ ",allSize=" + allSize);
						break;
					}
				} else {
					// 数据流提前结束，没有收到完整的图片
					return null;
				}
			} while (true);

			byte[] data = baosout.toByteArray();

			Util.log(TAG, "******************************len == -1,all="
					+ all);
			Util.log(TAG, "loadImageFromUrl(),data.length=" + data.length);
			Util.log(TAG, "loadImageFromUrl(), baosout.toByteArray()="
					+ baosout.toByteArray().length);
			// Decodes the first all bytes, which equal data.length at this point. decodeByteArray
			// returns null for bytes that are not a supported image.
			bitmap = BitmapFactory.decodeByteArray(data, 0, all);

			baosout.flush();
			baosout.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.log(TAG, "onDestroy()");
		unregisterReceiver(mReceiver);
	}

	/*
	 * 当退出该界面时，销毁图片
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Util.log(TAG, "onStop()");
		// The view is cleared before recycle so it never draws a recycled bitmap. A later resume
		// with isLoading false downloads the photo again.
		if (bitMap != null && !(bitMap.isRecycled())) {
			imageView.setImageBitmap(null);
			bitMap.recycle();
			bitMap = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LayoutParams ivParams = imageView.getLayoutParams();
		int width = imageView.getWidth();
		ivParams.height = width;
	}

	/**
	 * Saves on a background thread, and only once a bitmap has loaded. afterSave then sets result
	 * code 111 and finishes the activity.
	 */
	public void onSave(View v) {
		new Thread() {
			public void run() {
				if (bitMap != null) {
					boolean isOk = afterSave(Util.saveImageToGallery(
							getApplicationContext(), bitMap,
							fileName.endsWith(".png"), fileName));
				}
			};
		}.start();
	}

	/**
	 * Marks isSave, sets result code 111 and finishes whatever isOKK is; isOKK is returned
	 * unchanged for the caller's toast choice.
	 */
	private boolean afterSave(boolean isOKK) {
		isSave = true;
		setResult(111);
		finish();
		return isOKK;
	}

	@Override
	public void finish() {
		super.finish();
	}

}
