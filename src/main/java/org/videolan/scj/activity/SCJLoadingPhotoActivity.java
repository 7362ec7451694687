/*
 * Shows one photo fetched from a remote device. onCreate takes the name from the launching intent,
 * and each resume with no load running posts DOWN_LOAD_START, which opens a progress dialog and
 * starts a worker thread. The worker asks SCJPhotoFragment.service for the file, waits until
 * mReceiver has stored the size announced by a broadcast, then reads exactly that many bytes from
 * the shared SCJProtocolParse.dataSocket and posts percentages to progressHandler. TO_SHOW then
 * puts the decoded bitmap in the view on the main thread. onSave writes the bitmap to the gallery
 * and closes the activity with a result, and onStop recycles the bitmap.
 */
package org.videolan.scj.activity;

import android.app.Activity;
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
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.videolan.R;
import org.videolan.scj.fragment.SCJPhotoFragment;
import org.videolan.scj.parse.SCJProtocolParse;
import org.videolan.scj.service.SCJLocalService;
import org.videolan.task.AsyncFullPhotoLoader;
import org.videolan.util.ProgressUtil;
import org.videolan.util.Util;

public class SCJLoadingPhotoActivity extends Activity{

	private SCJProtocolParse instance = null;
	private SCJProtocolParse pp = null;
	private RelativeLayout rl;
	private LinearLayout loadingLayout;
	private TextView name_tv;
	private ImageView photoView;
	private ImageView backImag;
	private String photoName, fileName;
	private Bitmap bitMap;
	private SCJLocalService service;
	
	/**
	 * DOWN_LOAD_START, DOWN_LOAD_OVER and TO_SHOW are handled by handler, while SHOW_TOAST and the
	 * two progress codes below are handled by progressHandler.
	 */
	private static final int DOWN_LOAD_START = 0x01;
	private static final int DOWN_LOAD_OVER = 0x02;
	private static final int TO_SHOW = 0x03;
	private static final int SHOW_TOAST = 0x0b;
	
	private static final int progress_dialog_new = 0x21;
	private static final int progress_dialog_msg = 0x22;
	
	/**
	 * Static, so once afterSave sets it, it stays true across instances of this activity.
	 */
	public static boolean isSave = false;
	private static final String TAG = "SCJLoadingPhotoActivity";
	private ProgressUtil progressDialog;
	
	/**
	 * Created on the main thread, so the worker thread can post dialog updates here instead of
	 * touching the dialog itself.
	 */
	Handler progressHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what) {
			case progress_dialog_new:
				progressDialog = new ProgressUtil(SCJLoadingPhotoActivity.this);
				String temp = getResources().getString(R.string.downing) + "(" + 0 + " " + "%" + ")";
				progressDialog.setMessage(temp);
				progressDialog.setSpinnerType(0);
				progressDialog.setCancelable(true);
				progressDialog.show();
				break;
				
			case progress_dialog_msg:
				// msg.obj is the boxed int percent sent from downLoad, for example 40 for 40 %.
				String temp2 = getResources().getString(R.string.downing) + "(" + msg.obj + "%" + ")";
				progressDialog.setMessage(temp2);
				break;
				
			case SHOW_TOAST: {
				// endsWith is case sensitive, so only a lowercase ".png" name is saved as PNG.
				// afterSave finishes the activity whatever the save result.
				boolean isOk = afterSave(Util.saveImageToGallery(getApplicationContext(), bitMap, fileName.endsWith(".png"), fileName));
				if(isOk){
					Toast.makeText(getApplicationContext(), R.string.photo_save_ok, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), R.string.photo_save_failed, Toast.LENGTH_LONG).show();
				}
				break;
			}	
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_image);
        IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("file.download.start");
		myIntentFilter.addAction("file.download.over");
		// The receiver stays registered until onDestroy, so size and end broadcasts are still
		// taken while the activity is stopped.
		registerReceiver(mReceiver, myIntentFilter);
		rl = (RelativeLayout)findViewById(R.id.rl);
		photoView = (ImageView)findViewById(R.id.iv);
		name_tv = (TextView)findViewById(R.id.photo_name);
		getIntent();
		// The launching intent must carry the photoName extra; without it this line throws.
		photoName = getIntent().getStringExtra("photoName").toString();
		Util.log(TAG, "onCreate(),photoName=" + photoName);
		fileName = photoName;
		name_tv.setText(fileName);
		pp = SCJProtocolParse.getInstance(this);
		backImag = (ImageView)findViewById(R.id.back);
		Util.log(TAG, "--onCreate()--");
        backImag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
	/**
	 * Volatile because mReceiver writes it on the main thread while the worker thread polls it in
	 * downLoad.
	 */
	private volatile int allSize;
	/**
	 * Set in onResume and cleared in TO_SHOW, both on the main thread, so a resume during a
	 * running load starts no second thread.
	 */
	private boolean isLoading = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		// A resume with no download running starts a new dialog and a new download thread. onStop
		// clears the bitmap, so coming back fetches the photo again.
		if (!isLoading) {
			isLoading = true;
			handler.obtainMessage(DOWN_LOAD_START).sendToTarget();
		}
	}
	
	
	/**
	 * Unlike downLoad, it does not use the announced size. It appends each chunk until the
	 * receiver sets isOver, then decodes everything collected. On an IOException it returns null.
	 */
	public Bitmap getPhoto() {
		Bitmap bitmap;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] readBuf = new byte[40 * 1024];
		int nbytesRead = 0;
		int nread = 0;
		Util.log(TAG, "==>>download()==");
		if (SCJPhotoFragment.service != null) {
			SCJPhotoFragment.service.downLoad(1285, fileName);
		}
		
		if (null == fileName) {
			Util.log(TAG, "==>>download(),DownLoadFileName=" + fileName);
			bitmap = null;
		} else {
			Util.log(TAG, "==downlLoad()==fileName=" + fileName);
			try {
				InputStream dataServer = SCJProtocolParse.dataSocket.getInputStream();	
				// read until the receiver reports the download is over
				while(!isOver) {
					nread = dataServer.read(readBuf, 0, 40 * 1024);
					nbytesRead += nread;
					baos.write(readBuf, 0, nread);

					Log.d(TAG, "getFileList(): nbytesRead = " + nbytesRead);
					Log.d(TAG, "getFileList(): isOver = " + isOver);
					if (isOver) {
						Log.d(TAG, "getFileList(): isOver = " + isOver);
						break;
					}
				}
				bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, nbytesRead);	
				baos.flush();
				baos.close();
				return bitmap;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmap = null;
		}
		
		return bitmap;
	}

	
	/**
	 * Set by the end broadcast and by DOWN_LOAD_OVER, and reset in onStop.
	 */
	private boolean isOver = false;
	
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "====>>>onReceive, action=" + action);
			if (action.equals("file.download.start")) {
				// A null or non-numeric size throws NumberFormatException and a negative one is
				// ignored. In both cases allSize keeps its old value, so a worker still waiting
				// for a nonzero size keeps sleeping.
				String size = intent.getStringExtra("size");
				try {
					int value = Integer.valueOf(size);
					if (value >= 0) {
						allSize = value;
					}
				} catch (NumberFormatException e) {
					Log.w(TAG, "onReceive, invalid size=" + size);
				}
				Log.d(TAG, "onReceive, allSize=" + allSize);
			} else if (action.equals("file.download.over")) {
				isOver = true;
				handler.obtainMessage(DOWN_LOAD_OVER).sendToTarget();
			}
		}
    };
    
    public Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		String ss = (String) msg.obj;
    		switch (msg.what) {
			case DOWN_LOAD_START: {
				Util.log(TAG, "handler(),DOWN_LOAD_START==allSize=" + allSize);
				// Both handlers run on the main looper and this message is queued before the
				// thread starts, so the dialog exists before any progress or TO_SHOW message
				// arrives.
				progressHandler.obtainMessage(progress_dialog_new).sendToTarget();
				
				// Runs off the main thread because the socket reads block, and because downLoad
				// waits for allSize, which is only set by mReceiver on the main thread.
				new Thread(){
					public void run() {
						Util.log(TAG, "===Handler()==DOWN_LOAD_START==");
						bitMap = downLoad();
						Util.log(TAG, "===Handler()===bitMap=" + bitMap);
						handler.sendEmptyMessage(TO_SHOW);
					};
				}.start();
				break;
			}
			
			case DOWN_LOAD_OVER: {
				Util.log(TAG, "!!!!!OVER------------->>>Handler(),DOWN_LOAD_OVER<<<------------!!!=");
				isOver = true;
				break;
			}
			
			case TO_SHOW: {
				Util.log(TAG, "!!!!!OVER******Handler()***** TO Show ImageView!!!=");
				photoView.setImageBitmap(bitMap);
				progressDialog.dismiss();
				isLoading = false;
				break;
			}
			}
    	}
	};
	
	// Reads the data socket until the received size reaches the announced total.
	public Bitmap downLoad() {
		Util.log(TAG, "==>>download()==");
		if (SCJPhotoFragment.service != null) {
			SCJPhotoFragment.service.downLoad(1285, fileName);
		}
		if (null == fileName) {
			Util.log(TAG, "==>>download(),DownLoadFileName=" + fileName);
			return null;
		} else {
			Util.log(TAG, "==downlLoad()==fileName=" + fileName);
			try {
				int precent;
				int all = 0;
				ByteArrayOutputStream baosout = new ByteArrayOutputStream();
				InputStream in = null;
				try {
					in = SCJProtocolParse.dataSocket.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				// The size comes with the reply, through mReceiver on the main thread. Reading
				// starts only once it is known, so the reads below stop at exactly allSize.
				while (0 == allSize) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				byte[] buffer = new byte[1024*10];      
				int len = 0;      
				while(true){
					// The read is capped at what is still missing. With allSize 25000 it asks for
					// 10240, 10240 and then 4520 bytes, so nothing past the photo is taken from
					// the socket.
					len = in.read(buffer, 0, Math.min(buffer.length, allSize - all));
					// End of stream or a zero-length read leaves the loop, and the method then
					// returns null.
					if (len <= 0) {
						break;
					}
					all += len;
					baosout.write(buffer, 0, len);     
					Util.log(TAG, "---->>downLoad(),all=" + all);
					Util.log(TAG, "---->>downLoad(),allSize=" + allSize);
					// allSize is known before the first read (see above), so this always holds.
					if (0 != allSize) {
						Util.log(TAG, "precent=" + (all * 100) / allSize);
						// Integer division rounds down, so 10240 of 25000 gives 40, and 24999 of
						// 25000 gives 99.
						precent = (all * 100) / allSize;
						progressHandler.obtainMessage(progress_dialog_msg, precent).sendToTarget();
						Util.log(TAG, "loadImageFromUrl(),all=" + all);
						// 100 is reached only when all equals allSize, because the read cap keeps
						// all from passing allSize.
						if (precent == 100) {
							Util.log(TAG, "===>>>loadImageFromUrl(),all=" + all + ",allSize=" + allSize);
							byte[] data = baosout.toByteArray();
							Util.log(TAG, "******************************len == -1,all=" + all);
							Util.log(TAG, "loadImageFromUrl(),data.length=" + data.length);
							Util.log(TAG, "loadImageFromUrl(), baosout.toByteArray()=" + baosout.toByteArray().length);
							// BitmapFactory returns null if the bytes are not a decodable image,
							// and TO_SHOW then shows an empty view.
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, all);
							baosout.flush();
							baosout.close();
							return bitmap; 
						}
					}
				}      
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
    
    

    private AsyncFullPhotoLoader asyncImageLoader;

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Util.log(TAG, "onDestroy()");
    	// Pairs with the registerReceiver call in onCreate.
    	unregisterReceiver(mReceiver);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	Util.log(TAG, "onStop()");
    	// Cleared so a later getPhoto loop waits for a fresh end broadcast.
    	isOver = false;
    	if(bitMap != null && !bitMap.isRecycled()) {
    		// The view is cleared first so it never draws a recycled bitmap. Because bitMap
    		// becomes null, the next onResume fetches it again.
    		photoView.setImageBitmap(null);
    		bitMap.recycle();
    		bitMap = null;
    	}
    }
    
    public void onSave(View v) {
		if (bitMap != null) {
			// The save runs off the main thread. bitMap is checked again inside because onStop may
			// recycle and clear it before the thread runs.
			new Thread() {
				@Override
				public void run() {
					if (bitMap != null) {
						boolean isOk = Util
								.saveImageToGallery(getApplicationContext(),
										bitMap, fileName.endsWith(".png"), fileName);

						afterSave(isOk);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Marks isSave, sets result code 0x6f and finishes the activity on both success and failure.
	 * It only passes the save result through to the caller.
	 */
	private boolean afterSave(boolean isOKK) {

		isSave = true;

		setResult(0x6f);
		this.finish();
		return isOKK;
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	public void openLoading(String msg) {
		// Takes the shared ProgressUtil instance rather than a new one. It replaces the
		// progressDialog field that the progress messages and TO_SHOW also use.
		progressDialog = ProgressUtil.getInstance(this);
		progressDialog.setMessage(msg);
		progressDialog.setSpinnerType(0);
		progressDialog.show();
	}

	public void closeLoading() {
		// Null when no dialog has been opened yet, so calling this before any load does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
