/*
 * Android service that lets bound activities send JSON control commands to a camera through
 * SCJProtocolParse, and that records whether error broadcasts about the socket or the camera have
 * arrived. A client binds, gets this instance from LocalBinder.getService, then either calls
 * sendCommand with a numeric msg_id, which queues the work on one worker thread, or calls one of
 * the builder methods directly on its own thread. Each builder puts msg_id, the current
 * SCJProtocolParse.token_number and an optional type and param into a JSONObject, and passes its
 * string to sendCommandToServer on the instance from SCJProtocolParse.getInstance(this). A
 * broadcast receiver, registered in onCreate and removed in onDestroy, sets wifiServer_error to -1
 * on error broadcasts, and getWifiServerState exposes that value.
 */
package org.videolan.scj.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.videolan.scj.parse.SCJProtocolParse;
import org.videolan.util.Constants;
import org.videolan.util.Util;

public class SCJLocalService extends Service implements Serializable{

	private static final String tag = "SCJLocalService";

	private final IBinder mBinder = new LocalBinder();// 生成一个Binder对象
	private SCJProtocolParse instance = null;
	
	/**
	 * Starts at 0. No code in this class sets it back to 0, so after one error broadcast it stays
	 * -1 for the life of this instance, even when success broadcasts follow.
	 */
	private int wifiServer_error = 0;
	/*
	 * socket error or error code from the camera: wifiServer_error = -1
	 */
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 
			String action = intent.getAction();
			Log.d(tag, "onReceive, action=" + action);
			if (action.equals("socket.host.error")) 
			{
				Util.log("SCJLocalService", "Socket Error!!");
				wifiServer_error = -1;
			} 
			else if (action.equals("wifi_respone.code")) 
			{
				Util.log("SCJLocalService", "Wifi Service get Data Error!!"); 
				wifiServer_error = -1;
				
				// The error code arrives as a string extra and is compared as text. Only "-21",
				// "-14" and "-23" show a toast. Any other code still sets the error state to -1,
				// but the user gets no message.
				String dataError = intent.getStringExtra("errorCode");
				if(dataError.equals("-21"))
				{
					Toast.makeText(context,
							"System is busy,(code(-21))",
							Toast.LENGTH_LONG).show();
				}
				else if(dataError.equals("-14"))
				{
					Toast.makeText(context,
							"can’t do this, maybe camera is not doing Continue_Capture,(code(-14))",
							Toast.LENGTH_LONG).show();
				}
				else if(dataError.equals("-23"))
				{
					Toast.makeText(context,
							"device don’t support this operation,(code(-23))",
							Toast.LENGTH_LONG).show();
				}
			} 
			else if (action.equals("wifi_respone.success") ||
					 action.equals("socket.host.ok") ) 
			{
				Util.log("SCJLocalService", "socket or wifi response success!!");
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Util.log("SCJLocalService", "onBind() ");
		return mBinder;
	}

	@Override
	public void onCreate() {
		Util.log("SCJLocalService", "onCreate(),start  get Session");
		// These four actions are exactly the ones onReceive tests. An action added here without a
		// branch there would be received and ignored.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("wifi_respone.code");
		myIntentFilter.addAction("socket.host.ok");
		myIntentFilter.addAction("wifi_respone.success");
		// 注册广播
		registerReceiver(mReceiver, myIntentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Util.log("SCJLocalService", "onStartCommand() ");
		
		// START_STICKY asks the system to recreate the service after its process is killed and
		// call this method again, possibly with a null intent. The intent is not read here, so a
		// null intent does no harm.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		Util.log("SCJLocalService", "onDestroy() ");
		// The receiver is removed first so that no broadcast reaches a destroyed service. shutdown
		// still runs the command tasks already queued but rejects new ones, so a sendCommand call
		// after onDestroy throws RejectedExecutionException from submit.
		unregisterReceiver(mReceiver);
		commandThread.shutdown();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);

		Util.log("SCJLocalService", "onRebind() ");
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Util.log("SCJLocalService", "onStart() ");
	}

	@Override
	public boolean onUnbind(Intent intent) {

		Util.log("SCJLocalService", "onUnbind() ");
		return super.onUnbind(intent);
	}

	/**
	 * Works only for clients in the same process. getService hands back this very instance, so
	 * clients call its methods directly on their own threads.
	 */
	public class LocalBinder extends Binder {
		public SCJLocalService getService() {
			Util.log("SCJLocalService", "LocalBinder,LocalService() ");
			return SCJLocalService.this;
		}
	}
	
	/**
	 * Returns 0 until an error broadcast has arrived, and -1 from then on.
	 */
	public int getWifiServerState()
	{
		return wifiServer_error;
	}
	
	/**
	 * A single worker thread takes tasks in FIFO order and runs them one at a time, so two queued
	 * commands never reach sendCommandToServer at the same moment.
	 */
	private ExecutorService commandThread = Executors.newSingleThreadExecutor();
	/**
	 * Shared by every sendCommand task, and each task overwrites it. It is volatile so that a
	 * caller thread reading it sees the worker's latest write.
	 */
	private volatile int result = 0;
	/**
	 * Fits the ids that read no argument: 257, 258, 513, 514, 769 and 1282. For id 2 with a null
	 * obj, nothing is sent.
	 */
	public int sendCommand(int msg_id)
	{
		return sendCommand(msg_id,null);
	}
	
	/**
	 * obj carries the file name String for 1285 or the Integer param for 5633. object stays null,
	 * so this form cannot carry a setting value for id 2.
	 */
	public int sendCommand(int msg_id,Object obj)
	{
		return sendCommand(msg_id,obj,null);
	}
	
	/**
	 * Maps a msg_id to one of the builder methods below and runs it on commandThread. The int
	 * returned is read from result right after submit, before this call's task has finished. It is
	 * therefore the value stored by the last task that completed, or 0 if none has. This call's
	 * own value is written to result later.
	 */
	public int sendCommand(int msg_id,Object obj,Object object)
	{
		Util.log(tag, "sendCMDSocket():msg_id=" + msg_id);
		
		// Each command runs as a task on a single worker thread, so commands are sent one at a
		// time in the order in which they were submitted. An exception thrown inside the task is
		// kept in the Future that submit returns, which is not kept, so it never reaches the caller
		// or the log.
		commandThread.submit(new Runnable() {
			  
		    // One value per task, starting at 0. Branches that call void methods, or ignore a
		    // return (257, 1282 and the settings branches of 2), leave it at 0, so result becomes
		    // 0 after them.
		    int value = 0;
		    
			@Override
		    public void run() {

				// An id with no case here sends nothing but still writes 0 to result.
				switch (msg_id) 
				{
					case 257:
						// Starts the session with token 0 instead of
						// SCJProtocolParse.token_number.
						sendStarSession(257, 0);
						break;
					case 513:
					case 514:
						value = sendStartOrStopRecord(msg_id);
						break;
					case 769:
						value = getPhoto(msg_id);
						break;
					case 1282:
						getFileList(msg_id);
						break;
					case 258:
						value = stopSession();
						break;
					case 2:
					{
						// obj picks the action. "right", "left" and "stop" become lens_angle
						// moves. The four setting names send object as the new value. Any other
						// string, or null, sends nothing. Example: sendCommand(2, "left") builds
						// {"msg_id":2,"token":t,"type":"lens_angle","param":"left"}, where t is
						// the current token_number.
						String param = (String)obj;
						String data = (String)object;
						if(null!=param)
						{
							if(param.equals("right"))
							{
								value = sendCMDLensDirection(2, "lens_angle", "right");
							}
							else if(param.equals("left"))
							{
								value = sendCMDLensDirection(2, "lens_angle", "left");
							}
							else if(param.equals("stop"))
							{
								value = sendCMDLensDirection(2, "lens_angle", "stop");
							}
							else if(param.equals("video_resolution"))
							{
								// The int from setVideoOrPhotoSetting is dropped in these four
								// branches, so result becomes 0 for settings.
								setVideoOrPhotoSetting(2,"video_resolution", data);
							}
							else if(param.equals("video_quality"))
							{
								setVideoOrPhotoSetting(2,"video_quality", data);
							}
							else if(param.equals("capture_mode"))
							{
								setVideoOrPhotoSetting(2,"capture_mode", data);
							}
							else if(param.equals("photo_size"))
							{
								setVideoOrPhotoSetting(2,"photo_size", data);
							}
						}
						break;
					}
					case 1285:
					{
						String fileName = (String)obj;
						value = downLoad(msg_id,fileName);
						break;
					}
					case 5633:
					{
						int inOrOut = (Integer)obj;
						value = sendCMDLensMode(msg_id,inOrOut);
						break;
					}
				}
				// Written only after the command method has returned. The next sendCommand caller
				// is the first to read it.
				result = value;
		    }
		});
		
		return result;
	}

	/**
	 * 发送获取文件列表命令
	 * @param fileName 文件名
	 */
	public void getCDFileList(String fileName) {

		// Builds the JSON by string concatenation instead of JSONObject. For example, fileName
		// "100MEDIA/" with token 25 gives { "msg_id": 1282,"token": 25,"param"
		// :"/tmp/fuse_d/DCIM/100MEDIA/" }.
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		
		Util.log(tag, "getFileList(),Service Send Command!");
		Util.log(tag, "getFileList(),fileName=" + fileName);
		int token = SCJProtocolParse.token_number;
		String param = "\"/tmp/fuse_d/DCIM/";
		// fileName is inserted without escaping. It must not contain a double quote or a
		// backslash, or the text is no longer valid JSON.
		String path = fileName + "\"";
		//{ "msg_id": 1282,"token": 25,"param" : "/tmp/fuse_d/DCIM/" }
		String comd = "{ \"msg_id\": " + 1282 + ","
				+ "\"token\": " + token + "," 
				+ "\"param\" :" + param+path +
				" }";


		try {
			pp.sendCommandToServer(comd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	   
	}
	

	/**
	 * The msg_id argument is only logged: 1282 is always sent. The folder is fixed, so this sends
	 * the same text that getCDFileList("100MEDIA/") builds.
	 */
	public void getFileList(int msg_id) {

		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		Util.log(tag, "getFileList(),Service Send Command!");
		Util.log(tag, "getFileList(),msg_id=" + msg_id);
		int token = SCJProtocolParse.token_number;
		String param = "\"/tmp/fuse_d/DCIM/100MEDIA/\"";

		String comd = "{ \"msg_id\": " + 1282 + ","
				+ "\"token\": " + token + "," + "\"param\" :" + param + " }";


		try {
			pp.sendCommandToServer(comd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	   
	}

	/**
	 * Uses the caller's token instead of token_number. The puts and the send share one try, so a
	 * failed put skips sending, unlike the builders below.
	 */
	public void sendStarSession(int msg_id, int token) {

		Util.log(tag, "sendStarSession()!");
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", msg_id);
			menber.put("token", token);
		
			SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
			pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	
	/**
	 * 发送相机镜头进入或退出命令
	 * @param msg_id
	 * @param param 0 进入 1 退出
	 */
	public int sendCMDLensMode(int msg_id,int param)
	{
		Util.log(tag,"sendCMDLensMode(),msg_id=" + msg_id + ",token_number=" + SCJProtocolParse.token_number + ",param="+param);
		// The same pattern holds for every builder below. A failed put is only printed, and the
		// partly built object is still sent. The int returned is whatever sendCommandToServer
		// returns, or 0 when that call throws.
		int result = 0;
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id",msg_id);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag,"sendCMDLensMode(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		try {
			result = pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 发送镜头方向命令
	 * @param msg_id
	 * @param type lens_angle
	 * @param param right|left|stop
	 */
	public int sendCMDLensDirection(int msg_id,String type,String param)
	{
		Util.log(tag, "sendCMDLensDirection(),msg_id=" + msg_id + ",token_number=" + SCJProtocolParse.token_number + ",param="+param);
		// Reached from sendCommand id 2 with type "lens_angle". Both type and param go out as JSON
		// strings.
		JSONObject menber = new JSONObject();
		int result = 0;
		try {
			menber.put("msg_id", msg_id);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("type", type);
			menber.put("param", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "sendCMDCameraSetDirection(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		try {
			result = pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	
	/**
	 * 发送开始录像或停止录像命令
	 * @param msg_id
	 */
	public int sendStartOrStopRecord(int msg_id) {
		// Reached from sendCommand with 513 or 514, and msg_id passes through unchanged as the
		// JSON msg_id.
		int result = 0;
		Util.log(tag,"cameraModeSetting(),msg_id=" + msg_id + ",token_number=" + SCJProtocolParse.token_number);
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", msg_id);
			menber.put("token", SCJProtocolParse.token_number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "cameraModeSetting(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		try {
			result = pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 抓拍照
	 * @param msg_id
	 * @param type
	 * @param param
	 */
	public void capturePhoto(int msg_id, String type,String param) {
		// Not called by sendCommand. It runs on the caller's thread, outside the command queue,
		// and discards the send result.
		Util.log(tag, "capturePhoto(),msg_id=" + msg_id + ",token_number=" + SCJProtocolParse.token_number);
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", msg_id);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("type", type);
			menber.put("param", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "capturePhoto(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		try {
			pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached from sendCommand 769. Only token and msg_id are sent, with no type or param.
	 */
	public int getPhoto(int msg_id) {
		Util.log(tag, "getPhotoList(),msg_id=" + msg_id + ",token_number=" + SCJProtocolParse.token_number);
		int result = 0;
		JSONObject menber = new JSONObject();
		try {
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("msg_id", msg_id);
		} catch (Exception e) {
			e.printStackTrace();
			Util.log(tag, "getPhotoList(),e="+e.getMessage());
		}
		Util.log(tag, "getPhotoList(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		try {
			result = pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置视频，照片参数
	 * @param msg_id
	 * @param type video_resolution|video_quality|capture_mode|photo_size
	 * @param param  相应参数
	 */
	public int setVideoOrPhotoSetting(int msg_id,String type,String param)
	{
		// type names the setting and param its new value, both sent as strings under msg_id 2, the
		// same id used for the lens and device settings below.
		Util.log(tag, "===>setVideoOrPhotoSetting()");
		JSONObject menber = new JSONObject();
		int result = 0;
		try {
			menber.put("msg_id", msg_id);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("type",type);
			menber.put("param", param);
		} catch (Exception e) {
			e.printStackTrace();
			Util.log(tag, "setVideoOrPhotoSetting(),e="+e.getMessage());
		}
		Util.log(tag, "setVideoOrPhotoSetting(),menber=" + menber.toString());
		SCJProtocolParse pp   = SCJProtocolParse.getInstance(this);
		try {
			result = pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Always sends 258 with the current token. sendCommand 258 reaches it through the queue, while
	 * a direct call bypasses the queue.
	 */
	public int stopSession() {
		JSONObject menber = new JSONObject();
		int result = 0;
		try {
			menber.put("msg_id", 258);
			menber.put("token", SCJProtocolParse.token_number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "stopSession(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		try {
			result = pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * The msg_id argument is ignored, and 1285 is always sent. The path is Constants.FILE_PATH,
	 * then "100MEDIA/", then fileName. offset and fetch_size go out as the number 0.
	 */
	public int downLoad(int msg_id, String fileName) {

		int token_number = SCJProtocolParse.token_number;
		Util.log(tag, "downLoad(), Constants.current_file_path=" + Constants.current_file_path);
		
		JSONObject menber = new JSONObject();
		// 下载调这个接口时，注意param参数后面需要加上要下载的文件名字
		StringBuffer sb = new StringBuffer();
		String fullFileName = sb.append(Constants.FILE_PATH).append("100MEDIA").
				append("/").append(fileName).toString();
		int result = 0;

		try {
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("msg_id", 1285);
			menber.put("param", fullFileName);
			menber.put("offset", 0);
			menber.put("fetch_size", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "downLoad(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		try {
			result = pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 向背景程序发送抓取视频缩略图命令
	 * @param filePath
	 * @param fileName
	 */
	public int getVideoThum(String filePath,String fileName) {

		Util.log(tag, "+++>>getVideoThum()<<+++"+"fileName="+fileName);
		Util.log(tag, "+++>>getVideoThum()<<+++"+"filePath="+filePath);
		int token_number = SCJProtocolParse.token_number;
		// filePath is only logged. The param is the fixed media folder plus fileName, sent as
		// msg_id 1025 with type "IDR". getPhotoThum and getPhotoFull send the same id with types
		// "thumb" and "fullview".
		String path = "/tmp/fuse_d/DCIM/100MEDIA/";
		JSONObject menber = new JSONObject();
		StringBuffer sb = new StringBuffer();
		String fullFileName = sb.append(path).append(fileName).toString();
		int result = 0;

		try {

			menber.put("msg_id", 1025);
			menber.put("type", "IDR");
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", fullFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "getVideoPhotoThum(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		try {
			result = pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int getPhotoThum(String fileName)
	{
		Util.log(tag, "+++>>getPhotoThum()<<+++"+"fileName="+fileName);
		Util.log(tag, "+++>>getPhotoThum()<<+++"+"Constants.current_file_path="+Constants.current_file_path);
		int token_number = SCJProtocolParse.token_number;
		// fileName is appended to the fixed media folder, and this path is the param sent.
		String path = "/tmp/fuse_d/DCIM/100MEDIA/"+fileName;
		JSONObject menber = new JSONObject();
		StringBuffer sb = new StringBuffer();

		Util.log(tag, "+++>>getPhotoThum()<<+++"+"path="+path);

		int result = 0;

		try {

			menber.put("msg_id", 1025);
			menber.put("type", "thumb");
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", path);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.log(tag, "getPhotoThum(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		try {
			result = pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int getPhotoFull(String fileName)
	{
		Util.log(tag, "+++>>getPhotoThum()<<+++"+"fileName="+fileName);
		int token_number = SCJProtocolParse.token_number;
		String path = "/tmp/fuse_d/DCIM/100MEDIA/"+fileName;
		JSONObject menber = new JSONObject();
		StringBuffer sb = new StringBuffer();
		// Unlike getPhotoThum, the param sent is Constants.FILE_PATH plus fileName, without the
		// "100MEDIA/" folder.
		String fullFileName = sb.append(Constants.FILE_PATH).append(fileName).toString();
		int result = 0;

		try {

			menber.put("msg_id", 1025);
			menber.put("type", "fullview");
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", fullFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "getVideoPhotoThum(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		try {
			result = pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取消下载
	 * @param downLoadFileName 下载的文件名
	 */
	public int cancelDownLoad(String downLoadFileName) {

		Util.log(tag, "+++>>cancelDownLoad()<<+++");
		int token_number = SCJProtocolParse.token_number;
		JSONObject menber = new JSONObject();
		StringBuffer sb = new StringBuffer();
		int result = 0;
		// Uses the same fixed folder plus file name as deletedFile, but under msg_id 1287.
		String pathFile = "/tmp/fuse_d/DCIM/100MEDIA/"+downLoadFileName;

		try {
			menber.put("msg_id", 1287);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", pathFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "cancelDownLoad(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			result = pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends msg_id 515 with no param. The method is void, so any reply has to come back through
	 * SCJProtocolParse.
	 */
	public void getRecordTime() {

		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", 515);
			menber.put("token", SCJProtocolParse.token_number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "getRecordTime(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends exactly the same message as getModeStates: msg_id 1 with type "app_status".
	 */
	public void setStatus() {

		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id",1);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("type", "app_status");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "setStatus(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends msg_id 1281 with the file's full path in the fixed media folder.
	 */
	public void deletedFile(String fileName) {

		Util.log(tag, "+++>>deletedFile()<<+++");

		String pathAndName = "/tmp/fuse_d/DCIM/100MEDIA/"+fileName;
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id",1281);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", pathAndName);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "deletedFile(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPhoto() {
	}

	/**
	 * Sends msg_id 4 with the fixed param "D:", so the caller has no choice of target.
	 */
	public void formatSdcard() {

		Util.log(tag, "+++>>formatSdcard()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 4);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", "D:");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "formatSdcard(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends msg_id 4099 with no param.
	 */
	public void setReSet() {

		Util.log(tag, "+++>>setReSet()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 4099);
			menber.put("token", SCJProtocolParse.token_number);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "setReSet(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A msg_id 2 setting with type "language". The caller's string is passed unchanged as the
	 * value.
	 */
	public void setLanguage(String param) {

		Util.log(tag, "+++>>setLanguage()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 2);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", param);
			menber.put("type", "language");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "setLanguage(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A msg_id 2 setting with type "display_brightness". The log line reuses the setLanguage
	 * label.
	 */
	public void setLCD(String param) {

		Util.log(tag, "+++>>setLCD()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 2);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", param);
			menber.put("type", "display_brightness");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "setLanguage(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A msg_id 2 setting with type "mic". The log line reuses the setLanguage label.
	 */
	public void setMIC(String param) {

		Util.log(tag, "+++>>setMIC()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 2);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", param);
			menber.put("type", "mic");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "setLanguage(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A msg_id 1 query with type "version", a fixed-type form of getSettingsStates.
	 */
	public void getSVN() {

		Util.log(tag, "+++>>setSVN()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 1);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("type", "version");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "setSVN(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A msg_id 2 setting with type "g_sensor_threshold". param is sent as a string, not a number.
	 */
	public void setGSensor(String param) {

		Util.log(tag, "+++>>setGSensor()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 2);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", param);
			menber.put("type", "g_sensor_threshold");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "setGSensor(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends msg_id 4098 with the caller's param and no type.
	 */
	public void setTestMode(String param) {

		Util.log(tag, "+++>>setTestMode()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 4098);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", param);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "setTestMode(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends msg_id 260 with no param. reSetVF sends 259 the same way.
	 */
	public void stopVF() {

		Util.log(tag, "+++>>stopVF()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 260);
			menber.put("token", SCJProtocolParse.token_number);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "stopVF(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reSetVF() {

		Util.log(tag, "+++>>reSetVF()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 259);
			menber.put("token", SCJProtocolParse.token_number);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "reSetVF(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A msg_id 1 query with a caller-chosen type. setStatus, getSVN and getModeStates are
	 * fixed-type forms of the same message.
	 */
	public void getSettingsStates(String type) {

		Util.log(tag, "+++>>getSettingsStates()<<+++type=" + type);
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 1);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("type", type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "getSettingsStates(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进入或退出行车记录仪模式命令
	 */
	public void entryOrExitDVMode() {

		// Sends 6146 with no param, so entering and leaving produce the same message.
		Util.log(tag, "+++>>entryOrExitDVMode()<<++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 6146);
			menber.put("token", SCJProtocolParse.token_number);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.log(tag, "entryOrExitDVMode(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends 6148. exitPhotoMode sends 6145 in the same shape.
	 */
	public void entryPhotoMode() {

		Util.log(tag, "+++>>entryPhotoMode()<<+++=");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 6148);
			menber.put("token", SCJProtocolParse.token_number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "entryPhotoMode(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exitPhotoMode() {

		Util.log(tag, "+++>>exitPhotoMode()<<+++=");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 6145);
			menber.put("token", SCJProtocolParse.token_number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "closePhotoMode(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * 进入或退出相机镜头模式
	 * @param param 0 进入 1 退出
	 */
	public int entryOrExitLensMode(int param)
	{
		// Builds the same JSON as sendCommand(5633, param), but runs on the caller's thread and
		// returns this call's own send result, not the shared result field.
		Util.log(tag, "entryOrExitLensMode()");
		int result = 0;
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", 5633);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.log(tag, "sendCMDLensMode(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			result = pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Sends msg_id 6149 with the caller's string as param.
	 */
	public void closeOrOpenMsg(String msg) {

		Util.log(tag, "+++>>closeOrOpenMsg()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 6149);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "closeOrOpenMsg(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Like sendStarSession, the caller picks both msg_id and token. A failed put skips the send.
	 */
	public void getDeviceInfo(int msg_id, int token) {

		Util.log(tag, "getDeviceInfo()!");
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", msg_id);
			menber.put("token", token);

			SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
			pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getModeStates() {

		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 1);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("type", "app_status");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "getModeStates(),menber=" + menber.toString());
		try {

			SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
			pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Always turns the "save_low_resolution_clip" setting "on". There is no way to switch it off
	 * through this method.
	 */
	public void SetThmFile()
	{
		Util.log(tag, "+++>>SetThmFile()<<+++");
		JSONObject menber = new JSONObject();

		try {
			menber.put("msg_id", 2);
			menber.put("token", SCJProtocolParse.token_number);
			menber.put("param", "on");
			menber.put("type", "save_low_resolution_clip");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "SetThmFile(),menber=" + menber.toString());
		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);;
		try {
			pp.sendCommandToServer(menber.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * act is not used. The call only asks the SCJProtocolParse instance to run checkEvent.
	 */
	public void getEvent(Activity act) {

		SCJProtocolParse pp  = SCJProtocolParse.getInstance(this);
		pp.checkEvent();
	}
	
}
