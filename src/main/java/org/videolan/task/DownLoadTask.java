/*
 * An AsyncTask that asks a camera, over the shared ProtocolParse data socket on port 8787, for one
 * file and streams it into external storage while a dialog's text, progress bar and button report
 * progress; in list mode it only gathers names from tab-separated entries and derives a thumbnail
 * file name. doInBackground connects the socket and queues the request on a static single-thread
 * executor, marking the task as having asked. The receiver registered by the constructors waits
 * for the start broadcast carrying the size and passes it through mHandler to download(), which
 * queues the read loop on the same executor. unRegister ends the registration once the file is
 * done or cancelled.
 */
package org.videolan.task;

import org.videolan.util.Constants;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.R;
import org.videolan.adapter.VideoAdapter;
import org.videolan.hepler.DialogHepler;
import org.videolan.interfaces.IDownCallBack;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.util.Util;

@SuppressLint("NewApi")
public class DownLoadTask extends AsyncTask<Integer, Integer, String> {

		/**
		 * Message codes for mHandler; the receiver posts DOWN_LOAD_START with the size string as
		 * obj and DOWN_LOAD_OVER with no payload.
		 */
		private static final int DOWN_LOAD_OVER = 2;
		private static final int DOWN_LOAD_START = 1;
		private static final int DOWNLOAD_VIDEO_THUMB = 10;
		private static final String TAG = "DownLoadTask";
		private ProtocolParse instance = null;
		 private Handler handler;
		 private String downLoadTag;
		 private ImageView thumImageView;
		 private String thumName;
		 private Context context;
		 private LocalService service;
		 /**
		  * Last percentage seen by onProgressUpdate.
		  */
		 private int over = 0;
		 /**
		  * Static, so shared by every instance; set true when a video reaches 100 and never set
		  * back to false in this class.
		  */
		 public static boolean isDownOver = false;
		 public Button cancleBtn;
		 private DialogHepler d1;
		 private TextView textView;
		 private ProgressBar progressBar;
		 private String fileName;
		 private VideoAdapter adapter;
		 private String videoThemName;
		 /**
		  * Filled in doInBackground's list mode with the first column of each entry in list.
		  */
		 private ArrayList<String> videoThumbList = new ArrayList<String>();
		 private Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		 private ProtocolParse pp = null;
		 private int videoThumIndex = 0;
		 /**
		  * One thread for all instances, so request runnables and download loops from every task
		  * run one at a time in submit order, and a new request waits behind a transfer still
		  * reading the socket.
		  */
		 private static ExecutorService downLoadService = Executors.newSingleThreadExecutor();
		 /**
		  * True only between sending the request and the first start broadcast; volatile because
		  * it is written on the executor thread and read by the receiver on the main thread.
		  */
		 private volatile boolean asked = false;
		 private ArrayList<String> list;//tab-separated file entries, the first column is the file name
		 private LibVLC mLibVLC;
		 
		 
		 /**
		  * Sets no fields and registers no receiver.
		  */
		 public DownLoadTask() {
		}

		/**Download Video Thumb**/
		public DownLoadTask(Handler handler, String downLoadTag,
				ImageView thumImageView, String thumName, Context context,
				LocalService service) {
			super();
			this.handler = handler;
			this.downLoadTag = downLoadTag;
			this.thumImageView = thumImageView;
			this.thumName = thumName;
			this.context = context;
			this.service = service;
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("file.download.start");
			myIntentFilter.addAction("file.download.over");
			// Registered at construction so a start broadcast is caught however soon it comes; it
			// stays registered until unRegister.
			context.registerReceiver(mReceiver, myIntentFilter);

		}

		public DownLoadTask(Button cancleBtn, DialogHepler d1,
				String downLoadTag, TextView textView,
				ProgressBar progressBar, String fileName, Context context,
				LocalService service) {
			super();
			this.cancleBtn = cancleBtn;
			this.d1 = d1;
			this.downLoadTag = downLoadTag;
			this.textView = textView;
			this.progressBar = progressBar;
			this.fileName = fileName;
			this.context = context;
			this.service = service;
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("file.download.start");
			myIntentFilter.addAction("file.download.over");
			context.registerReceiver(mReceiver, myIntentFilter);
		}

		public DownLoadTask(VideoAdapter adapter, Handler handler,
				String downLoadTag, ImageView thumImageView, String thumName,
				Context context, LocalService service) {
			super();
			this.adapter = adapter;
			this.handler = handler;
			this.downLoadTag = downLoadTag;
			this.thumImageView = thumImageView;
			this.thumName = thumName;
			this.context = context;
			this.service = service;
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("file.download.start");
			myIntentFilter.addAction("file.download.over");
			context.registerReceiver(mReceiver, myIntentFilter);
			try {
				// A failure is only logged and mLibVLC stays null.
				mLibVLC = Util.getLibVlcInstance();
			} catch (LibVlcException e1) {
				Log.d(TAG, "=====>>>>LibVLC initialisation failed");
			}
		}
	
		
		/**Download Video, Music, Photo List **/
		public DownLoadTask(VideoAdapter adapter, Handler handler,
				String downLoadTag, ArrayList<String> list,Context context,
				LocalService service) {
			super();
			this.adapter = adapter;
			this.handler = handler;
			this.downLoadTag = downLoadTag;
			this.list = list;
			this.context = context;
			this.service = service;
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("file.download.start");
			myIntentFilter.addAction("file.download.over");
			context.registerReceiver(mReceiver, myIntentFilter);
			try {
				mLibVLC = Util.getLibVlcInstance();
			} catch (LibVlcException e1) {
				Log.d(TAG, "=====>>>>LibVLC initialisation failed");
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			Log.i(TAG, "++++++++>>>>doInBackground()<<<++++++++++");
			String download = "==>>Down Load<<==";		
			try {
				pp = ProtocolParse.getInstance(context);
				// The socket is static and shared, so it is connected only once and reused by
				// later tasks.
				if (!ProtocolParse.dataSocket.isConnected()) {
					ProtocolParse.dataSocket.connect(new InetSocketAddress(Constants.CAMERA_HOST,
							8787));
				}
				// Only "video.file" takes the single-file path; any other tag is treated as list
				// mode.
				if (downLoadTag.equals("video.file")) {
					// asked for once the download before has let go of the data socket, and after a cancel
					// once what is left of the cancelled file (its size, its bytes) has passed
					downLoadService.submit(new Runnable() {
						public void run() {
							try {
								if (DialogHepler.isCancleDownLoad) {
									DialogHepler.isCancleDownLoad = false;
									InputStream in = ProtocolParse.dataSocket.getInputStream();
									// Skips whatever is buffered, waits 500 ms and repeats while
									// more has arrived, so draining ends only after a quiet half
									// second.
									do { in.skip(in.available()); Thread.sleep(500); } while (in.available() > 0);
								}
								// A task cancelled before this point sends no command and leaves
								// asked false, so a start broadcast is ignored.
								if (!isCancelled()) {
									// Set before the command goes out so that a broadcast caused
									// by the reply already finds it true.
									asked = true;
									// The returned size is only logged; the length used for the
									// transfer comes from the broadcast's size extra.
									int size = service.sendCommand(1285, fileName);
									Log.i(TAG, "doInBackground(),get download file size="
											+ size);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}else {
					for (int i = 0; i < list.size(); i++) {
						// An entry with no tab yields the whole string as files[0].
						String[] files = list.get(i).split("\t");
						Util.log(TAG, "*******************>>>>>fileNameList is ="+ files[0]);	
						videoThumbList.add(files[0]);
					}
					// Only the first name is used; an empty list makes get(0) throw, which the
					// outer catch turns into a null result.
					Util.log(TAG, "*******************>>>>>download is ="+ videoThumbList.get(0).toString());	
					getThumbName(videoThumbList.get(0).toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				download = null;
			}
			// Returns before any file bytes arrive, since the request and the transfer run on the
			// executor.
			return download;
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "11 onPreExecute() called");
			if (downLoadTag.equals("video.file")) {
				textView.setText("loading...");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(),progresses=" + progresses[0]);
			over = progresses[0];
			if (downLoadTag.equals("video.file")) {
				progressBar.setProgress(progresses[0]);
				textView.setText("loading..." + progresses[0] + "%");
				// At 100 the dialog shows the finished name and the cancel button becomes a
				// confirm button.
				if (progresses[0] == 100) {
					textView.setText(context.getString(R.string.down_load_over)+"   "+fileName);
					isDownOver = true;
					cancleBtn.setText(R.string.confirm);
				}
			} else {
				if (progresses[0] == 100) {
					Log.i(TAG, "onProgressUpdate(),adapter="+adapter);
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "onPostExecute(Result result) called:+"+ result);
			if (downLoadTag.equals("video.file")) {
				// the request went out (result set) or not (null); the bytes come later, in download()
				if (result == null) {
					textView.setText(context.getString(R.string.down_load_failed));
				}
			} else {
				Log.i(TAG, "onPostExecute(),fileName="+fileName);
				Log.i(TAG, "=========================================Down Load Over File Name="+fileName);
			}
		}

		@Override
		protected void onCancelled() {
			Log.i(TAG, "onCancelled() called");
			// Resets the visible progress so a later attempt starts from zero.
			if (downLoadTag.equals("video.file")) {
				textView.setText("cancelled");
				progressBar.setProgress(0);
			}
		}
		
		public void getThumbName(String download){
			Util.log(TAG, "getThumbName(),>>>>>download is ="+ download);			
			videoThemName = download;
			// The thumbnail name is whatever Util.getFileNameNoEx returns for the entry, with
			// "_thm.jpg" appended.
			fileName = Util.getFileNameNoEx(download)+"_thm.jpg";
			Util.log(TAG, "getThumbName(),>>>>>download Video Thumb file is ="+ fileName);
		}
		
		
		 /**
		  * Queues the transfer behind any request still on the executor, so it never reads the
		  * socket while an earlier runnable is draining it.
		  */
		 public void download(long lenghtOfFile){
			 downLoadService.submit(new Runnable() {
				   public void run() {	
		
			try {
				Util.log(TAG, "==>>download(),lenghtOfFile=" + lenghtOfFile
						+ ",===>DownLoadFileName=" + fileName);
				StringBuffer strBuffer = new StringBuffer();
				String dowloadDir = strBuffer.append(
						Environment.getExternalStorageDirectory()).append(
						"/LinkDownLoad/").toString();
				File file = new File(dowloadDir);
				 // If the directory cannot be made, opening the stream below throws and the catch
				 // logs it.
				 if(!file.exists()){
					 file.mkdirs();
				 }				
				Util.log(TAG, "==>>download(),dowloadDir=" + dowloadDir);
				if (fileName == null) {
					Util.log(TAG, "==>>download(),DownLoadFileName="
							+ fileName);
					return;
				}
				File target = new File(dowloadDir, fileName);
				// The separator is appended so that a sibling such as "/LinkDownLoad2" does not
				// pass the prefix test; a name like "../x" resolves outside the directory and is
				// refused.
				if (!target.getCanonicalPath().startsWith(
						file.getCanonicalPath() + File.separator)) {
					Util.log(TAG, "==>>download(),DownLoadFileName outside dowloadDir="
							+ fileName);
					return;
				}
				// The file is created or truncated before the length is checked, so a length of 0
				// leaves it empty and reads nothing.
				FileOutputStream fos = new FileOutputStream(target);

				InputStream in = null;
				/** Down Load Video File **/
				if (lenghtOfFile != 0) {
					in = ProtocolParse.dataSocket.getInputStream();
					Util.log(TAG,"===>>download():Constants.DOWNLOAD_VIDEO_FILE");
					// offlen is where the next read lands, bufferlen is the room left in the
					// buffer, and lenWt is the size of one full chunk.
					byte[] buffer = new byte[102400];
					int len, offlen = 0, bufferlen = 102400,
							lenWt = 102400;
					// write counts bytes written to the file, all counts bytes read from the
					// socket.
					long write = 0;
					long all = 0;
					while (true) {
						// wait for bytes without blocking in read, so that a cancel ends the wait
						while (in.available() == 0 && !isCancelled()) {
							Thread.sleep(50);
						}
						// A cancel reads nothing; len 0 then takes the partial branch, which does
						// not continue because the task is cancelled.
						len = isCancelled() ? 0 : in.read(buffer, offlen, bufferlen);
						if (len == -1) {
							break;
						}
						all += len;
						// partial read: keep filling the buffer until it is full, cancelled or the file is complete
						if (len < bufferlen) {
							offlen += len;
							bufferlen -= len;
							if (!(isCancelled() || all >= lenghtOfFile)) {
								continue;
							}
						}
						// With a length of 250000, two full chunks bring all and write to 204800;
						// a third read of 45200 makes all 250000, so the last write is 250000 -
						// 204800 = 45200 bytes.
						if (all >= lenghtOfFile) {
							// Any bytes read past the file's length stay in the buffer and are not
							// written.
							fos.write(buffer, 0, (int) (lenghtOfFile - write));
							Util.log(TAG, "len1= " + offlen + "write= "
									+ (lenghtOfFile - write)+ " all= " + all+ " lengthOfFile = "
									+ lenghtOfFile);
							fos.flush();
							fos.close();
							// Computed in long so large files do not overflow; 204800 of 250000
							// gives 81.
							publishProgress((int) (100L * all / lenghtOfFile));
							Util.log(TAG, "==>>download(),over!");
							unRegister();
							break;
						} else {
							// Reached only with a full buffer or on cancel, and always writes a
							// whole chunk of lenWt bytes.
							fos.write(buffer, 0, lenWt);
							write += lenWt;
							publishProgress((int) (100L * all / lenghtOfFile));
							Util.log(TAG, "===>>download(): len= " + lenWt+ " all= "
									+ all + " lengthOfFile = "+ lenghtOfFile);
							if (isCancelled()) {
								// the rest of the file still in flight goes too, so the next transfer starts clean
								do { in.skip(in.available()); Thread.sleep(300); } while (in.available() > 0);
								fos.flush();
								fos.close();
								Util.log(TAG,"==>>download(),Cancle!in.available()="+ in.available());
								// Util.delteFile is handed the same fileName the stream wrote to.
								Util.delteFile(fileName);
								unRegister();
								break;
							}
							// The buffer is empty again and the next read starts at offset 0 with
							// full room.
							offlen = 0;
							bufferlen = lenWt;
						}
						Thread.sleep(50);
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
				e.printStackTrace();
			}
				   }
			 });

		}

		@Override
		protected void onCancelled(String result) {
			// AsyncTask's default onCancelled(result) calls onCancelled(), so the view reset above
			// still runs before the receiver is removed.
			super.onCancelled(result);
			unRegister();
			Util.log(TAG, "******onCancelled******");
		}

		/**
		 * Created with no Looper argument, so it handles messages on the thread that built the
		 * task.
		 */
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				String size = (String) msg.obj;
				Log.i(TAG, "===>>mHandler(),get download file size=" + size);
				switch (msg.what) {
				case DOWN_LOAD_START:
					// size must be a decimal string; the byte loop itself runs on the executor,
					// not here.
					download(Long.valueOf(size));
					break;
				case DOWN_LOAD_OVER:
					Util.log(TAG, "!!!!File Down Load Over!!!! ");
					break;
				// Resets fileName from the first collected entry, as getThumbName does in
				// doInBackground.
				case DOWNLOAD_VIDEO_THUMB:
					Util.log(TAG,"Thumb Down Load Over!!!!videoThumbList.size()= "+videoThumbList.size());
					if (videoThumbList.size() != 0) {
						getThumbName(videoThumbList.get(0).toString());
					}else {
						Util.log(TAG, "**********Thumb Down Load Over!!!! ");
					}	
					break;
				default:
					break;
				}
			};
		};

		public void unRegister(){
			Util.log(TAG, "!!!!unRegister()..!!!! ");
			try {
				// Called from the end of a transfer, from a cancel and from onCancelled, so a
				// second call is expected and its exception ignored.
				context.unregisterReceiver(mReceiver);
			} catch (IllegalArgumentException e) {
				// already unregistered, by the end of the download or by the dialog's button
			}
		}

		/**
		 * Always reports 0.
		 */
		IDownCallBack callBack = new IDownCallBack() {
			@Override
			public int getDownLoadSize() {
				Util.log(TAG, "***********************************************size="
						);				
				return 0;
			}
		};

		/**
		 * For {"rval":0,"size":1024} this returns 1024; a negative rval is logged but the parsed
		 * size is still returned.
		 */
		private int getFileInfoSize(String data) {
			Util.log(TAG, "getFileInfo():getData=" + data);
			int lenghtOfFile = 0;
			try {
				JSONObject json = new JSONObject(data);
				// With org.json, get throws when the key is absent, so a missing size ends in the
				// catch and the method returns 0.
				if (json.get("size") != null) {
					String size = json.get("size").toString();
					lenghtOfFile = Integer.valueOf(size);
					Util.log(TAG, "getFileInfo():lenghtOfFile="+ lenghtOfFile);
				}
				if (json.get("rval").toString() != null) {
					String rval = json.get("rval").toString();
					if (rval != null && (Integer.valueOf(rval) < 0)) {
						Util.log(TAG,
								"getFileInfo():getData id ERROR !!! rval="
										+ rval);
						return lenghtOfFile;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.log(TAG, "getFileInfo():Exception=" + e.getStackTrace());
			}
			return lenghtOfFile;
		}

	
		  public static Bitmap rotate(Bitmap bitmap, int degrees){    
		    int w = bitmap.getWidth();    
		    int h = bitmap.getHeight();    
		        
		    Matrix mtx = new Matrix();    
		    mtx.postRotate(degrees);    
		        
		    // The filter flag smooths the result; rotating a 40x30 bitmap by 90 gives one that is
		    // 30x40.
		    return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);    
		} 
		  
			private BroadcastReceiver mReceiver = new BroadcastReceiver() {			
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					Log.d(TAG, "====>>>onReceive, action=" + action);
					/**File Down Load Start!**/
					if (action.equals("file.download.start") && asked) {
						// Cleared at once so a repeated start broadcast cannot launch a second
						// transfer for the same request.
						asked = false;
						String size = intent.getStringExtra("size");
						Log.d(TAG, "onReceive, size="+ size);
						mHandler.obtainMessage(DOWN_LOAD_START, size).sendToTarget();
					} else if (action.equals("file.download.over")) {
						mHandler.obtainMessage(DOWN_LOAD_OVER).sendToTarget();
					}
				}
			};
	
}
