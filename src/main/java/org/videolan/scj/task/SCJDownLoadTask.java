/*
 * Fetches files from the camera over a shared data socket and shows progress in the caller's
 * widgets. doInBackground connects SCJProtocolParse.dataSocket and then takes one of two paths: in
 * file mode it asks the service to send a video, and in thumbnail mode it turns the first listed
 * path into a thumbnail file name. The byte count does not come back from that request. It arrives
 * later in a "file.download.start" broadcast, which mReceiver forwards through mHandler to
 * download(). A pooled thread then streams the socket into the LinkDownLoad directory, and its
 * publishProgress calls drive onProgressUpdate. The receiver that the constructors register stays
 * registered until unRegister runs.
 */
package org.videolan.scj.task;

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
import org.videolan.interfaces.IDownCallBack;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.scj.hepler.SCJDialogHepler;
import org.videolan.scj.parse.SCJProtocolParse;
import org.videolan.scj.service.SCJLocalService;
import org.videolan.util.Util;

@SuppressLint("NewApi")
public class SCJDownLoadTask extends AsyncTask<Integer, Integer, String> {
	
	private SCJProtocolParse instance = null;
	private SCJProtocolParse pp = null;
	private static final String TAG = "SCJDownLoadTask";
	
	//Video Thumb
	private ArrayList<String> videoThumbList =new ArrayList<String>();
	private Bitmap bitmap=Bitmap.createBitmap(50,50,Bitmap.Config.ARGB_8888);
	private String videoThemName;
	

	//DBG
	private int over = 0;
		
	//Normal
	private static final int DOWN_LOAD_START = 1;
	private static final int DOWN_LOAD_OVER  = 2;
	
	//Video File
	private String downLoadTag;
	private TextView textView;
	private ProgressBar progressBar;
	private String fileName;
	private Context context;
	private SCJLocalService service;
	private SCJDialogHepler dialog;
		
	//Picture Photo
	private Handler handler;
	private ImageView thumImageView;
	private String thumName;
	private VideoAdapter adapter;
	
	//Video Thumb
	private static final int DOWNLOAD_VIDEO_THUMB = 10;
	/**
	 * Each entry holds a path before its first tab. Only the thumbnail-list constructor sets this
	 * field, and doInBackground's non-file branch needs it to be non-null.
	 */
	private ArrayList<String> list;
	private int videoThumIndex=0;
	
	private LibVLC mLibVLC;
	
	/**
	 * Shared by all instances; this class only ever sets it to true, when a file transfer reaches
	 * 100 percent.
	 */
	public static boolean isDownOver = false;
	
	/**
	 * Each download() call submits one copy job here. Up to five jobs can run at once, and they
	 * all read the same static socket.
	 */
	private ExecutorService downLoadService=Executors.newFixedThreadPool(5);
	
	/**
	 * Turns receiver events into work on the thread this Handler is bound to. msg.obj is the size
	 * string for DOWN_LOAD_START and null otherwise, so the log line prints null for the other
	 * cases.
	 */
	Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) { 
			String size=(String) msg.obj;
			Log.i(TAG, "===>>mHandler(),get download file size="+size);
	     switch (msg.what) {
	     case DOWN_LOAD_START:
                 int length;
                 try {
                     // The size arrives as text from the broadcast. A missing or non-numeric
                     // value, such as null or "12a", is logged and ignored, so no download starts.
                     length = Integer.valueOf(size);
                 } catch (NumberFormatException e) {
                     Log.w(TAG, "===>>mHandler(),invalid download file size="+size);
                     break;
                 }
                 // Example: "250000" becomes download(250000), which returns at once and copies on
                 // a pool thread.
                 download(length);
	          break;
	      case DOWN_LOAD_OVER:
	          Util.log(TAG, "!!!!File Down Load Over!!!! ");
	          break;
	      	   
	      case DOWNLOAD_VIDEO_THUMB:
	    	  Util.log(TAG, "Thumb Down Load Over!!!!videoThumbList.size()= "+videoThumbList.size());
	    	  if (videoThumbList.size()!=0) {
	    		  
	    		  // Reselects the first entry's thumbnail name, so fileName becomes <name>_thm.jpg
	    		  // again.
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
	
 
	/**
	 * Receives only the two actions added to the filters in the constructors; any other action
	 * falls through both branches.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "====>>>onReceive, action="+action);
			// The size extra is passed along as a String; parsing waits for the handler.
			if(action.equals("file.download.start")) {
				String size = intent.getStringExtra("size");
				Log.d(TAG, "onReceive, size="+size);
				mHandler.obtainMessage(DOWN_LOAD_START, size).sendToTarget();
			} else if(action.equals("file.download.over")) {
				mHandler.obtainMessage(DOWN_LOAD_OVER).sendToTarget();
			}
		}
		
	};
	
	/**
	 * Always reports a size of 0.
	 */
	IDownCallBack callBack = new IDownCallBack() {
		@Override
		public int getDownLoadSize() {
			Util.log(TAG, "***********************************************size=");
			return 0;
		}
	};
	
	/**
	 * Leaves context, downLoadTag and the receiver unset, so execute and unRegister need one of
	 * the other constructors.
	 */
	public SCJDownLoadTask() {
	}
	
	/*
	 * Video Photo
	 * */
	public SCJDownLoadTask(Handler handler, String downLoadTag, ImageView thumImageView, String thumName, 
			Context context,SCJLocalService service) {
		super();
		this.handler = handler;
		this.downLoadTag = downLoadTag;
		this.thumImageView = thumImageView;
		this.thumName = thumName;
		this.context = context;
		this.service = service;
		
		// 动作过滤
		IntentFilter myIntentFilter = new IntentFilter();
		// Both actions are needed: "start" carries the size that triggers download(), while "over"
		// only leads to a log line.
		myIntentFilter.addAction("file.download.start");
		myIntentFilter.addAction("file.download.over");
		// 注册广播
		context.registerReceiver(mReceiver, myIntentFilter);
	}
	
	
	
	/*
	 * Video File
	 * */
	public SCJDownLoadTask(Button cancleBtn,SCJDialogHepler dialog, String downLoadTag,TextView textView,
			ProgressBar progressBar,String fileName,Context context,SCJLocalService service) {
		super();
		// In this mode onProgressUpdate relabels this button to confirm at 100 percent, so it must
		// not be null.
		this.cancleBtn = cancleBtn;
		this.dialog=dialog;
		this.downLoadTag = downLoadTag;
		this.textView = textView;
		this.progressBar = progressBar;
		this.fileName = fileName;
		this.context = context;
		this.service = service;
		
		// 动作过滤
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("file.download.start");
		myIntentFilter.addAction("file.download.over");
		// 注册广播
		context.registerReceiver(mReceiver, myIntentFilter);
	}
	
	
	
	/*
	 * Video List
	 * */
	public SCJDownLoadTask(VideoAdapter adapter,Handler handler, String downLoadTag, ImageView thumImageView, String thumName, 
			Context context,SCJLocalService service) {
		super();
		this.adapter = adapter;
		this.handler = handler;
		this.downLoadTag = downLoadTag;
		this.thumImageView = thumImageView;
		this.thumName = thumName;
		this.context = context;
		this.service = service;
		
		// 动作过滤
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("file.download.start");
		myIntentFilter.addAction("file.download.over");
		// 注册广播
		context.registerReceiver(mReceiver, myIntentFilter);
		
		// A failed LibVLC lookup is only logged and leaves mLibVLC null; construction still
		// succeeds.
		try {
			mLibVLC = Util.getLibVlcInstance();
		} catch (LibVlcException e1) {
			 Log.d("SCJDownLoadTask", "=====>>>>LibVLC initialisation failed");
		}
	}
	
	
	public SCJDownLoadTask(VideoAdapter adapter,Handler handler, String downLoadTag,ArrayList<String> list, 
			Context context,SCJLocalService service) {
		super();
		this.adapter = adapter;
		this.handler = handler;
		this.downLoadTag = downLoadTag;
		// The list is kept by reference and read later in doInBackground, so changes made before
		// execute are seen.
		this.list = list;
		this.context = context;
		this.service = service;
		
		// 动作过滤
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("file.download.start");
		myIntentFilter.addAction("file.download.over");
		// 注册广播
		context.registerReceiver(mReceiver, myIntentFilter);
		
		try {
			mLibVLC = Util.getLibVlcInstance();
		} catch (LibVlcException e1) {
			 Log.d("SCJDownLoadTask", "=====>>>>LibVLC initialisation failed");
		}
	}
		

	/**
	 * run in background
	 */
	@Override
	protected String doInBackground(Integer... params) {
		Log.i(TAG, "++++++++>>>>doInBackground()<<<++++++++++");
		try {
			 // From here on any exception, such as a refused connection, makes the task return
			 // null.
			 pp = SCJProtocolParse.getInstance(context);	
			
			if (!SCJProtocolParse.dataSocket.isConnected()) {
				// The socket is static and shared: one already connected by an earlier task is
				// reused, and its input stream is what download() later reads.
				SCJProtocolParse.dataSocket.connect(new InetSocketAddress(Constants.CAMERA_HOST, 8787));
			}
				
			// In file mode the value the command returns is only logged. The byte count used for
			// copying comes from the later broadcast instead.
			if (downLoadTag.equals("video.file")) {				
				//Video File 
				int size = service.sendCommand(1285, fileName);
				Log.i(TAG, "doInBackground(),get download file size="+size);
			} else {
				/*
				 * For Video Thumb
				 */
				for (int i = 0; i < list.size(); i++) {
					
					// Only the text before the first tab is kept; for "a.mp4\t1024" that is
					// "a.mp4". An empty list makes get(0) below throw, and the catch turns that
					// into a null result.
					String[] files=list.get(i).split("\t");
					Util.log(TAG, "*******************>>>>>fileNameList is ="+files[0]);
					videoThumbList.add(files[0]);
				}
				
				 Util.log(TAG, "*******************>>>>>download is ="+videoThumbList.get(0).toString());
				 
				 
				 // Only the first entry gets a thumbnail name here; the rest stay in
				 // videoThumbList.
				 getThumbName(videoThumbList.get(0).toString());		
				 
				 return "==>>Down Load<<==";

			} 
		} catch (Exception e) {
	    	e.printStackTrace();
	    	return null;
		} 
		// Reached only in file mode; a non-null result tells onPostExecute that the request was
		// sent.
		return "==>>Down Load<<==";
	}
	
	 /**
	  * Public, and assigned only by the video-file constructor.
	  */
	 public Button cancleBtn;
	/**
	 * invoked before  doInBackground
	 */
	@Override
	protected void onPreExecute() {
		Log.i(TAG, "11 onPreExecute() called");
		// Only file mode has text widgets; the other constructors leave textView null.
		if (downLoadTag.equals("video.file")) {
			textView.setText("loading...");		
		}
		
	}
	/**
	 *  invoked by  publishProgress(...)
	 */
	@Override
	protected void onProgressUpdate(Integer... progresses) {
		
		Log.i(TAG, "onProgressUpdate(),progresses="+progresses[0]);
		// Keeps the last percentage for debugging.
		over = progresses[0];
			
		if (downLoadTag.equals("video.file")) {
			// Values run from 0 to 100, as computed in download() from the bytes received.
			progressBar.setProgress(progresses[0]);
			textView.setText("loading..." + progresses[0] + "%");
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
	
	/**
	 * called by finished in doInBackground(Params... params)
	 */
	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "onPostExecute(Result result) called:+" + result);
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
	
	/**
	 * invoked after the task is cancelled
	 */
	@Override
	protected void onCancelled() {
		Log.i(TAG, "onCancelled() called");
		// The thumbnail modes have no widgets to reset, so only file mode touches them.
		if (downLoadTag.equals("video.file")) {
			textView.setText("cancelled");
			progressBar.setProgress(0);
		}
	}
	/**
	 * 获取缩略图名称，
	 * @param file 绝对路径
	 */
	public void getThumbName(String file) {
		Util.log(TAG, "getThumbName(),>>>>>download is ="+file);
		// Keeps the full source path, while fileName becomes the thumbnail name that download()
		// writes to.
		videoThemName=file;			
		
		// The stem comes from Util.getFileNameNoEx; for a stem of clip this gives clip_thm.jpg.
		fileName=Util.getFileNameNoEx(file)+"_thm"+".jpg";
		
		 Util.log(TAG, "getThumbName(),>>>>>download Video Thumb file is ="+fileName);
	
	}
	
	/**
	 * Reads the file from the data socket into the download directory.
	 * @param lenghtOfFile size of the file in bytes
	 */
	public void download(final int lenghtOfFile) {
		// Runs on the pool rather than the handler's thread, so socket reads never block it.
		// fileName is read when the job runs, not when it is submitted.
		downLoadService.submit(new Runnable() {
			@Override
			public void run() {
				Util.log(TAG, "==>>download(),lenghtOfFile="+lenghtOfFile+",===>DownLoadFileName="+fileName);
		        try {
		           
		            StringBuffer strBuffer = new StringBuffer();
		            // Files land in <external storage>/LinkDownLoad/, which is created on first
		            // use.
		            String dowloadDir = strBuffer.append(Environment.getExternalStorageDirectory()).append("/LinkDownLoad/").toString();
		            
					File file=new File(dowloadDir);
				    if(!file.exists()){
				    	file.mkdirs();
				    }
				    
				    Util.log(TAG, "==>>download(),dowloadDir="+dowloadDir);
				    		
		             // Without a name nothing is read from the socket. This happens with the
		             // default constructor, or in thumbnail mode before getThumbName runs.
		             if(fileName==null) {
		            	Util.log(TAG, "==>>download(),DownLoadFileName="+fileName);
		            	return;
		             }
		             //download
		             FileOutputStream fos = new FileOutputStream(new File(dowloadDir, fileName));
		             // A size of 0 or less stops before reading, after the output file has already
		             // been created empty.
		             if(lenghtOfFile <= 0) {
		                return;
		             }
		            	InputStream in = SCJProtocolParse.dataSocket.getInputStream();
		            	Util.log(TAG, "===>>download():Constants.DOWNLOAD_VIDEO_FILE");
		            	  // One 100 KB buffer is filled per round. len1 is the next free offset,
		            	  // readlen1 the space left, readlen the full buffer size and writelen the
		            	  // bytes written so far.
		            	  byte[] buffer = new byte[102400];
		            	  long alllen = 0;
		            	  int len1 = 0;
		            	  int readlen1 = 102400;
		            	  int readlen=102400;
		            	  int writelen=0;
		            	  
		            	  while(true) {
		            		  // Reads into the free tail of the buffer; -1 means the socket's
		            		  // stream ended.
		            		  int len = in.read(buffer, len1, readlen1);
		            		  if(len == -1) {
		            			  break;
		            		  } else {
		            			 alllen += len;
		            			 // fill the buffer completely unless cancelled or the file is complete
		            			 if(len < readlen1) {
		            				 len1 += len;
		            				 readlen1 -= len;
		            				 if(SCJDialogHepler.isCancleDownLoad != true && alllen < lenghtOfFile) {
		            					 continue;
		            				 }
		            			 }
		            		  }
		            		  // Long arithmetic keeps large sizes from overflowing: 204800 of
		            		  // 250000 bytes gives 81.
		            		  publishProgress((int) (100L * alllen / lenghtOfFile));
		            		  if(alllen >= lenghtOfFile) {
		            			  // This is the final round, so it writes only what completes the
		            			  // file. Example: for 250000 bytes with two full buffers already
		            			  // written (writelen 204800), it writes 45200 bytes and drops any
		            			  // extra bytes in the buffer.
		            			  fos.write(buffer, 0, lenghtOfFile - writelen);
		            			  Util.log(TAG, "len1= "+len1+"write= "+(lenghtOfFile - writelen)+" all= "+alllen+" lengthOfFile = "+lenghtOfFile);
		            			  fos.flush();
		            			  fos.close();
		            			  Util.log(TAG, "==>>download(),over!");
		            			  break;
		            		  }
		            		  // A full middle buffer is written whole and counted in writelen.
		            		  fos.write(buffer, 0, readlen);
		            		  writelen = writelen + readlen;
		            		  Util.log(TAG, "===>>download(): len= "+readlen + " all= " + alllen+" lengthOfFile = "+lenghtOfFile);
		            		  if (SCJDialogHepler.isCancleDownLoad == true) {
		            			  // the rest of the file still in flight goes too, so the next transfer starts clean
		            			  do { in.skip(in.available()); Thread.sleep(300); } while (in.available() > 0);
									// The flag is static and shared, so it is cleared here;
									// otherwise the next transfer would stop at its first partial
									// read.
									SCJDialogHepler.isCancleDownLoad=false;
									fos.flush();
									fos.close();
									Util.log(TAG, "==>>download(),Cancle!in.available()="+in.available());
									Util.delteFile(fileName);	
									break;
		            		  }
		            		  // Starts the next buffer from offset 0 with full space; the short
		            		  // sleep paces the loop between buffers.
		            		  len1 = 0;
		            		  readlen1 = readlen;
		            		  Thread.sleep(50);
		            	  }		            		
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
				e.printStackTrace();
			}
			}
		});
	}
	
	/**
	 * un register Broadcast Receiver
	 */
	public void unRegister() {
		Util.log(TAG, "!!!!unRegister()..!!!! ");
		// Call this once for each instance built by a registering constructor. Android throws
		// IllegalArgumentException when asked to unregister a receiver that is not registered.
		context.unregisterReceiver(mReceiver);
	}
	
	/**
	 * parse the size
	 * 
	 * @param data
	 * @return the file size, 0 if it could not be parsed
	 */
	private int getFileInfoSize(String data) {
		// Example: {"size":"4096","rval":0} returns 4096. A missing key makes get throw
		// JSONException, which is caught. With no size the result is 0, but a size parsed before a
		// missing rval is still returned. A non-numeric size throws NumberFormatException to the
		// caller, and a negative rval is only logged.
		Util.log(TAG, "getFileInfo():getData="+data);
        int lenghtOfFile = 0;
        try {
        	JSONObject json = new JSONObject(data);
        	if(json.get("size") != null) {
        		String size = json.get("size").toString();
        		lenghtOfFile = Integer.valueOf(size).intValue();
        		Util.log(TAG, "getFileInfo():lenghtOfFile="+lenghtOfFile);
        	}
        	
        	if(json.get("rval").toString() != null) {
        		String rval = json.get("rval").toString();
        		if(rval != null) {
        			if(Integer.valueOf(rval).intValue() < 0) {
        			   Util.log(TAG, "getFileInfo():getData id ERROR !!! rval="+rval);
        			}
        		}
        	}
        }catch (JSONException e) {
        	e.printStackTrace();
        	Util.log(TAG, "getFileInfo():Exception="+e.getStackTrace());
        }
		return lenghtOfFile;
	} 
	
	@Override
	protected void onCancelled(String result) {
		// AsyncTask's onCancelled(String) calls onCancelled(), so the widget reset above also runs
		// before the receiver is removed.
		super.onCancelled(result);
		unRegister();
		Util.log(TAG, "******onCancelled******");
	}
	
	
	/**
	 * Returns a new bitmap rotated by degrees with filtering on. For 90 or 270 the width and
	 * height swap, so 50x20 becomes 20x50.
	 */
	public static Bitmap rotate(Bitmap sourceBitmap, int degrees) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix,
                true);
	}
	
	
}
