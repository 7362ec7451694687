/*
 * An Android bound service that turns camera-control requests into JSON command strings and passes
 * each one to ProtocolParse.getInstance(this).sendCommandToServer. Clients reach the service
 * object through LocalBinder. They then either call a builder method such as setLanguage or
 * downLoad directly on their own thread, or call sendCommand with a numeric msg_id, which queues
 * the matching builder on the single-thread commandThread. Most messages carry msg_id and the
 * static ProtocolParse.token_number, and many add type and param. mReceiver is registered in
 * onCreate and unregistered in onDestroy, and it tracks socket and wifi broadcasts in
 * wifiServer_error. Several file commands build paths from the static Constants.FILE_PATH and
 * Constants.current_file_path, which must be set first.
 */
package org.videolan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.videolan.parse.ProtocolParse;
import org.videolan.util.Constants;
import org.videolan.util.Util;

public class LocalService extends Service implements Serializable{
	
	private final static String tag= "LocalService";
	/**
	 * Created once per service instance, so every client that binds receives this same LocalBinder
	 * and, through it, the same LocalService.
	 */
	private final IBinder mBinder = new LocalBinder();
	private ProtocolParse instance = null;
	/**
	 * The value stored by whichever sendCommand task finished last. It is shared by all tasks
	 * and holds 0 until a task has written it.
	 */
	private volatile int result =0;
	/**
	 * Starts at 0, so a newly created service reports no error until one of the error broadcasts
	 * reaches mReceiver; only mReceiver writes it.
	 */
	private int wifiServer_error = 0;
	
	
	/**
	 * An inner, non-static class so getService can return the enclosing instance; the client gets
	 * the object itself, which works only when the client runs in the same process as the service.
	 */
	public class LocalBinder extends Binder {
		public LocalService getService() {
			Util.log(tag, "LocalService() ");
			return LocalService.this;
		}
	}//end LocalBinder
	
	
	@Override
	public IBinder onBind(Intent intent) {
		Util.log(tag,"onBind() ");
		return mBinder;
	}
	
	 @Override 
	 public void onCreate() {
		Util.log(tag,"onCreate(),start  get Session");
				
	 	// These four action strings must match exactly what the senders broadcast, or
	 	// wifiServer_error never changes.
	 	IntentFilter myIntentFilter = new IntentFilter(); 
	 	myIntentFilter.addAction("socket.host.error"); 
	 	myIntentFilter.addAction("wifi_respone.code");
	 	myIntentFilter.addAction("socket.host.ok");
	 	myIntentFilter.addAction("wifi_respone.success");
	 	
	 	registerReceiver(mReceiver, myIntentFilter);
	 }
	 
	 @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 Util.log(tag,"onStartCommand() ");
		return Service.START_STICKY;
	}
	
	@Override 
	public void onDestroy() {
		Util.log(tag,"onDestroy() ");
		unregisterReceiver(mReceiver);
		commandThread.shutdown();
	}
	
	 @Override 
	 public void onRebind(Intent intent) { 
		 super.onRebind(intent); 
		 Util.log(tag,"onRebind() "); 
	 } 
	 
	 @Override 
	 @Deprecated 
	 public void onStart(Intent intent, int startId) { 
		 super.onStart(intent, startId); 
		 Util.log(tag,"onStart() " );
	 } 

	 @Override 
	 public boolean onUnbind(Intent intent) { 
		 Util.log(tag,"onUnbind() " );
		 return super.onUnbind(intent); 
	 } 
	 
	 /**
	  * get wifiServer state: -1 after a socket or wifi error, otherwise 0.
	  */
	 public int getWifiServerState(){
		 return this.wifiServer_error;
	 }
		 
	 
	 /**
	  * Passes null for both extras, so only ids that read no argument are useful here: 257, 258,
	  * 513, 514, 769 and 1282; id 2 with a null obj sends nothing.
	  */
	 public int sendCommand(int msg_id){
		 return sendCommand(msg_id, null);
	 }
	 /**
	  * With object null, the settings branches of id 2 call setVideoOrPhotoSetting with a null
	  * param, and org.json drops a key put with a null value, so the sent message has no param
	  * field.
	  */
	 public int sendCommand(int msg_id, Object obj){
		 return sendCommand(msg_id, obj, null);
	 }
	 /**
	  * Example: sendCommand(2, "video_quality", X) queues a task that calls
	  * setVideoOrPhotoSetting(2, "video_quality", X). Its return is not kept, so value stays 0 and
	  * result becomes 0. Any msg_id not in the switch sends nothing and also stores 0. If obj has
	  * the wrong type, for example not an Integer for 5633, the cast throws inside the task.
	  * submit keeps that exception in a Future that is discarded, so no command is sent and result
	  * is not changed.
	  */
	 public int sendCommand(final int msg_id, final Object obj, final Object object){
		 Util.log(tag, "sendCMDSocket():msg_id="+msg_id );			
		
		 // run the command on the worker thread; the returned value is the result of an earlier command.
		 commandThread.submit(new Runnable() {
			// A field of each Runnable, starting at 0, so every case that does not assign it
			// stores 0 in result.
			int value = 0;
			@Override
			public void run() {
				switch(msg_id){
					case 2:
						// Both arguments are cast without checks; a non-String obj or object
						// throws ClassCastException inside the task.
						String sendStr= (String)obj;
				    	String sendWifiStr = (String)object;
				    	if(sendStr!=null){
				    		// Matching is exact and case-sensitive; any other string, such as
				    		// "Right", sends no command.
				    		if(sendStr.equals("right")){
				    			value = sendCMDLensDirection(msg_id, "lens_angle","right");
				    		}else if(sendStr.equals("left")){
				    			value = sendCMDLensDirection(msg_id, "lens_angle","left");
				    		}else if(sendStr.equals("stop")){
				    			value = sendCMDLensDirection(msg_id, "lens_angle","stop");
				    		}else if(sendStr.equals("video_resolution")){
				    			// Only the lens-direction branches keep a return value; the four
				    			// settings branches leave value at 0.
				    			setVideoOrPhotoSetting(msg_id, "video_resolution", sendWifiStr);
				    		}else if(sendStr.equals("video_quality")){
				    			setVideoOrPhotoSetting(msg_id, "video_quality", sendWifiStr);
				    		}else if(sendStr.equals("capture_mode")){
				    			setVideoOrPhotoSetting(msg_id, "capture_mode", sendWifiStr);
				    		}else if(sendStr.equals("photo_size")){
				    			setVideoOrPhotoSetting(msg_id, "photo_size", sendWifiStr);
				    		}		    		
				    	}			    	
						break;
				    	
				    case 5633:
				    	// Unboxing a null obj throws NullPointerException here, so this id needs
				    	// an Integer argument.
				    	int inOrOut = (Integer)obj;
				    	value = sendCMDLensMode(msg_id, inOrOut);
				    	break;
				    case 257: // send session
				    	// Sends a fixed token of 0 instead of ProtocolParse.token_number, and
				    	// sendStarSession returns nothing, so value stays 0.
				    	sendStarSession(257, 0);
				    	break;
				    	
				    case 258:
				    	// stop session
				    	value = stopSession(msg_id);
				    	break;
				    	
				    case 513:
				    	//start record
				    	value = sendStartOrStopRecord(msg_id);
				    	break;
				    	
				    case 514:
				    	//stop record
				    	value = sendStartOrStopRecord(msg_id);
				    	break;
				    	
				    case 769:
				    	//capture photo
				    	value = getPhoto(msg_id);
				    	break;
					    	
				    case 1282:
				    	// getFileList is void and ignores its argument beyond logging, so this
				    	// case always stores 0.
				    	getFileList(msg_id);
				    	break;
				    	
				    case 1285:
				    	String fileName= (String)obj;
				    	// fileName comes straight from obj; a null obj is appended as the text
				    	// "null" at the end of the path built in downLoad.
				    	value = downLoad(msg_id, fileName);
				    	break;
				}//end switch(msg_id)
				
				// This write happens on the worker thread after sendCommand has returned, so only a
				// later call can see it.
				result=value;
			}
		 });
		// This reads the volatile result on the caller thread, usually before the task just queued
		// has run. The first call after creation returns 0, and a value such as 1 from a 513 task
		// is seen only by a call made after that task ends.
		return result;
	 }
	 
	 /**
	  * Runs on the caller thread, outside commandThread, so its order against queued sendCommand
	  * tasks is not fixed. The JSON is built by string joining, so fileName must hold no double
	  * quote or backslash.
	  */
	 public void getCDFileList(String fileName){
	    	ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
	    	Util.log(tag,"getFileList(),Service Send Command!");
	    	Util.log(tag,"getFileList(),fileName="+fileName);
	    	int token = ProtocolParse.token_number;
	    	// Example: fileName "100MEDIA" gives param "/tmp/fuse_d/DCIM/100MEDIA", with the
	    	// quotes added around it.
	    	String param ="\"/tmp/fuse_d/DCIM/";
	   	 	param = param+fileName+"\"";

	    	String comd = "{ \"msg_id\": 1282," +
					"\"token\": "+token+"," +
					" \"param\" :"+param+" }";
	    	
	    	try {
				pp.sendCommandToServer(comd);
			} catch (Exception e) {
				e.printStackTrace();
			}
	 }
	 
	/**
	 * msg_id is only logged; the message always uses 1282 and the fixed param "/tmp/fuse_d/DCIM/
	 * -D -S", unlike getCDFileList, which names a folder.
	 */
	public void getFileList(int msg_id){
	    	ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
	    	Util.log(tag,"getFileList(),Service Send Command!");
	    	Util.log(tag,"getFileList(),msg_id="+msg_id);
			//send data;
	    	int token = ProtocolParse.token_number;
	    	String param ="\"/tmp/fuse_d/DCIM/ -D -S\"";

	    	String comd = "{ \"msg_id\": 1282," +
					"\"token\": "+token+"," +
					" \"param\" :"+param+" }";
	    	
	    	try {
				pp.sendCommandToServer(comd);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }//end
	
		//session start
		public void sendStarSession(int msg_id,int token){
			Util.log(tag,"sendStarSession()!");
		     JSONObject menber = new JSONObject();
	    	try {
	    			menber.put("msg_id", msg_id);
	    			menber.put("token",token);
	    			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
	    			pp.sendCommandToServer(menber.toString());
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }//end send session

		/**
		 * The local result hides the field of the same name. The method returns
		 * sendCommandToServer's value, or 0 if that call throws.
		 */
		public int sendCMDLensMode(int msg_id, int param){
			Util.log(tag,"sendCMDLensMode(),msg_id="+msg_id+
					",token_number="+ProtocolParse.token_number+",param="+param);
			int result = 0;
			JSONObject menber = new JSONObject();
	    	// If a put throws, the message is still sent with whichever keys were added before the
	    	// failure.
	    	try {
	    			menber.put("msg_id", msg_id);
	    			menber.put("token",ProtocolParse.token_number);
	    			menber.put("param",param);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	Util.log(tag,"sendCMDLensMode(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				result = pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
	    	
		}	

		/**
		 * sendCommand calls this with type "lens_angle" and param "right", "left" or "stop"; the
		 * return is stored in that task's value.
		 */
		public int sendCMDLensDirection(int msg_id, String type, String param){   		
			Util.log(tag,"sendCMDLensDirection(),msg_id="+msg_id+
					",token_number="+ProtocolParse.token_number+",param="+param);
			JSONObject menber = new JSONObject();
			int result = 0;
	    	try {
	    			menber.put("msg_id", msg_id);
	    			menber.put("token",ProtocolParse.token_number);
	    			menber.put("type",type);
	    			menber.put("param", param);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	Util.log(tag,"sendCMDCameraSetDirection(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				result=pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;	    	
	    }//end method
		
		// start or stop video recording
		public int sendStartOrStopRecord(int msg_id){
			int result = 0;
			Util.log(tag, "cameraModeSetting(),msg_id="+msg_id+",token_number="+ProtocolParse.token_number);
			JSONObject menber = new JSONObject();
			try {
				menber.put("msg_id", msg_id);				
				menber.put("token",ProtocolParse.token_number);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Util.log(tag,"cameraModeSetting(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				result = pp.sendCommandToServer(menber.toString());				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		  //(Photo mode)
	    public void capturePhoto(int msg_id, String type,String param){
	    	Util.log(tag,"capturePhoto(),msg_id="+msg_id+",token_number="+ProtocolParse.token_number);
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", msg_id);				
				menber.put("token",ProtocolParse.token_number);
				menber.put("type", type);
				menber.put("param", param);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"capturePhoto(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Keys are put in a different order than in other builders, but a JSONObject is keyed by
	     * name, so the message content is the same kind: token plus msg_id.
	     */
	    public int getPhoto(int msg_id){
	    	Util.log(tag,"getPhotoList(),msg_id="+msg_id+",token_number="+ProtocolParse.token_number);		    	
	    	int result = 0;
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("token",ProtocolParse.token_number);
				menber.put("msg_id", msg_id);
			} catch (Exception e) {
				e.printStackTrace();
				Util.log(tag,"getPhotoList(),e="+e.getMessage());
			}
	    	Util.log(tag,"getPhotoList(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				result = pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
	    }
	    
	    /**
	     * Returns sendCommandToServer's value, or 0 on failure. The sendCommand path discards it,
	     * so only direct callers can read it.
	     */
	    public int setVideoOrPhotoSetting(int msg_id,String type,String param){
	    	Util.log(tag,"===>setVideoOrPhotoSetting()");
	    	JSONObject menber = new JSONObject();
	    	int result = 0;
	    	try {
				menber.put("msg_id", msg_id);
				menber.put("token",ProtocolParse.token_number);
				menber.put("type", type);
				menber.put("param", param);
			} catch (Exception e) {
				e.printStackTrace();
				Util.log(tag,"setVideoOrPhotoSetting(),e="+e.getMessage());
			}
	    	Util.log(tag,"setVideoOrPhotoSetting(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				result= pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
	    }
	    
	    /**
	     * The msg_id argument is ignored; 258 is always sent.
	     */
	    public int stopSession(int msg_id){
	    	JSONObject menber = new JSONObject();
	    	int result = 0;
	    	try {
				menber.put("msg_id", 258);
				menber.put("token",ProtocolParse.token_number);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"stopSession(),menber="+menber.toString());					
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				result = pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
	    }	    
	    
	    /**
	     * msg_id is ignored and 1285 is always sent. offset and fetch_size are fixed at 0 for
	     * every request.
	     */
	    public int downLoad(int msg_id, String fileName){
		     int token_number = ProtocolParse.token_number;
		     Util.log(tag,"downLoad(), Constants.current_file_path="+ Constants.current_file_path); 
		     JSONObject menber = new JSONObject();
		     StringBuffer sb = new StringBuffer();

		     // No separator is added between FILE_PATH and current_file_path, so one of them must
		     // supply it. With current_file_path "100MEDIA" and fileName "A.MP4", the path is
		     // FILE_PATH followed by "100MEDIA/A.MP4".
		     String fullFileName = sb.append(Constants.FILE_PATH).append(Constants.current_file_path) 
		     .append("/").append(fileName).toString();
		     int result = 0;
		     try {
				menber.put("token",ProtocolParse.token_number);
				menber.put("msg_id", 1285);
				menber.put("param", fullFileName);
				menber.put("offset", 0);
				menber.put("fetch_size", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		     Util.log(tag,"downLoad(),menber="+menber.toString());
				ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
				try {
					result = pp.sendCommandToServer(menber.toString());							
				} catch (Exception e) {
					e.printStackTrace();
				}
			return result;
	    }
	    
	    /**
	     * Unlike getPhotoThum, the path comes from the literal "/tmp/fuse_d/DCIM/" and the
	     * caller's folder, not from Constants. Example: filePath "100MEDIA", fileName "V1.MP4"
	     * gives "/tmp/fuse_d/DCIM/100MEDIA/V1.MP4", sent with type "IDR".
	     */
	    public int getVideoThum(String filePath,String fileName){
	    	Util.log(tag,"+++>>getVideoThum()<<+++"+"fileName="+fileName); 
	    	int token_number = ProtocolParse.token_number;
	    	 String path = "/tmp/fuse_d/DCIM/";
	    	 String file =  filePath+"/"+fileName;
	    	 JSONObject menber = new JSONObject();
		     StringBuffer sb = new StringBuffer();
		     String fullFileName = sb.append(path).append(file).toString();
		     int result = 0;
		     try{
		     	menber.put("msg_id", 1025);
				menber.put("type", "IDR");
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", fullFileName);
		     }catch(Exception e){
		     	e.printStackTrace();
		     }
		     Util.log(tag,"getVideoPhotoThum(),menber="+menber.toString());
				ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
				try {
					result =pp.sendCommandToServer(menber.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
	    }
	    
	    /**
	     * The locals path and token_number are not used in the message. param is built from
	     * Constants.FILE_PATH, current_file_path and fileName, and type is "thumb".
	     */
	    public int getPhotoThum(String fileName){
	    	Util.log(tag,"+++>>getPhotoThum()<<+++"+"fileName="+fileName);
	    	Util.log(tag,"+++>>getPhotoThum()<<+++"+"Constants.current_file_path="+Constants.current_file_path);
	    	int token_number = ProtocolParse.token_number;
	    	 String path = "/tmp/fuse_d/DCIM/"+fileName;
	    	 String file =  fileName;
	    	 JSONObject menber = new JSONObject();
		     StringBuffer sb = new StringBuffer();
		     String fullFileName = sb.append(Constants.FILE_PATH).append(Constants.current_file_path)
		     .append("/").append(file).toString();
		     int result = 0;
		     try{
		     	menber.put("msg_id", 1025);
				menber.put("type", "thumb");
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", fullFileName);
		     }catch(Exception e){
		     	e.printStackTrace();
		     }
		     Util.log(tag,"getVideoPhotoThum(),menber="+menber.toString());
				ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
				try {
					result =pp.sendCommandToServer(menber.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;		    	
	    }
	    
	    /**
	     * Uses FILE_PATH followed directly by fileName, with no current_file_path, so fileName
	     * must already include its folder; type is "fullview".
	     */
	    public int getPhotoFull(String fileName){
	    	Util.log(tag,"+++>>getPhotoThum()<<+++"+"fileName="+fileName);
	    	int token_number = ProtocolParse.token_number;
	    	String path = "/tmp/fuse_d/DCIM/100MEDIA/"+fileName;
	    	 String file =  fileName;
	    	 JSONObject menber = new JSONObject();
		     StringBuffer sb = new StringBuffer();
		     String fullFileName = sb.append(Constants.FILE_PATH).append(file).toString();
		     int result = 0;
		     try{
		     	menber.put("msg_id", 1025);
				menber.put("type", "fullview");
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", fullFileName);
		     }catch(Exception e){
		     	e.printStackTrace();
		     }
		     Util.log(tag,"getVideoPhotoThum(),menber="+menber.toString());
				ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
				try {
					result = pp.sendCommandToServer(menber.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
	    }
	    
	    /**
	     * Sends 1287 with the path; returns sendCommandToServer's value, or 0 if it throws.
	     */
	    public int cancelDownLoad(String downLoadFileName){
	    	Util.log(tag,"+++>>cancelDownLoad()<<+++");
	    	int token_number = ProtocolParse.token_number;
	    	JSONObject menber = new JSONObject();
	    	StringBuffer sb = new StringBuffer();
	    	  int result = 0;
		     // Uses the same path shape as downLoad, so it names the file being downloaded.
		     String pathFile =Constants.FILE_PATH+Constants.current_file_path+"/"+downLoadFileName;
		     try {
				menber.put("msg_id", 1287);
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", pathFile);							
			} catch (Exception e) {
				e.printStackTrace();
			}
	     Util.log(tag,"cancelDownLoad(),menber="+menber.toString());
				ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
				try {
					result = pp.sendCommandToServer(menber.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
	    }
	    
	    /**
	     * Returns nothing; any reply is left to ProtocolParse.
	     */
	    public void getRecordTime(){
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 515);
				menber.put("token",ProtocolParse.token_number);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"getRecordTime(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * msg_id 1 is shared with getSVN and getSettingsStates and differs only by type;
	     * getSettingsStates("app_status") builds the same message.
	     */
	    public void setStatus(){
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 1);
				menber.put("token",ProtocolParse.token_number);
				menber.put("type", "app_status");
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"setStatus(),menber="+menber.toString());
	    	ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * The path is built from Constants.current_file_path at call time, so it must name the
	     * folder that holds fileName.
	     */
	    public void deletedFile(String fileName){
	    	Util.log(tag,"+++>>deletedFile()<<+++");
	    	// Like cancelDownLoad, this uses the folder held in current_file_path.
	    	String pathAndName =Constants.FILE_PATH+Constants.current_file_path+"/"+fileName; 
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 1281);
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", pathAndName);							
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"deletedFile(),menber="+menber.toString());
				ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
				try {
					pp.sendCommandToServer(menber.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
	    }
	    
	    
	    
	    public void setPhoto(){
	    }
	    
	  //formatSdcard,
	    public void formatSdcard(){
	    	Util.log(tag,"+++>>formatSdcard()<<+++"); 
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 4);
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", "D:");
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"formatSdcard(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }  
	    
	    /**
	     * Sends 4099 with the token and no param.
	     */
	    public void setReSet(){
	    	Util.log(tag,"+++>>setReSet()<<+++");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 4099);
				menber.put("token",ProtocolParse.token_number);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"setReSet(),menber="+menber.toString());					
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Same msg_id 2 as the settings in sendCommand, with type "language"; it has the same
	     * shape as setVideoOrPhotoSetting(2, "language", param) but returns nothing.
	     */
	    public void setLanguage(String param){
	    	Util.log(tag,"+++>>setLanguage()<<+++");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 2);
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", param);
				menber.put("type", "language");
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"setLanguage(),menber="+menber.toString());					
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * msg_id 2 with type "display_constrast"; that type string is sent exactly as written
	     * here.
	     */
	    public void setLCD(String param){
	    	Util.log(tag,"+++>>setLCD()<<+++");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 2);
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", param);
				menber.put("type", "display_constrast");
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"setLanguage(),menber="+menber.toString());					
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * msg_id 2 with type "mic"; the log line reuses the setLanguage label.
	     */
	    public void setMIC(String param){
	    	Util.log(tag,"+++>>setMIC()<<+++");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 2);
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", param);
				menber.put("type", "mic");
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"setLanguage(),menber="+menber.toString());					
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Equivalent to getSettingsStates("version"): msg_id 1 with type "version".
	     */
	    public void getSVN(){
	    	Util.log(tag,"+++>>setSVN()<<+++");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 1);
				menber.put("token",ProtocolParse.token_number);
				menber.put("type", "version");
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"setSVN(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * msg_id 2 with type "g_sensor_threshold" and the caller's param.
	     */
	    public void setGSensor(String param){
	    	Util.log(tag,"+++>>setGSensor()<<+++");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 2);
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", param);
				menber.put("type", "g_sensor_threshold");
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"setGSensor(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Sends 4098 with the caller's param; a null param is dropped from the JSON.
	     */
	    public void setTestMode(String param){
	    	Util.log(tag,"+++>>setTestMode()<<+++");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 4098);
				menber.put("token",ProtocolParse.token_number);
				menber.put("param",param);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"setTestMode(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Sends 260 with only the token.
	     */
	    public void stopVF(){
	    	Util.log(tag,"+++>>stopVF()<<+++");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 260);
				menber.put("token",ProtocolParse.token_number);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"stopVF(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * This message has no token key: only msg_id 259 and param "none_force".
	     */
	    public void reSetVF(){
	    	Util.log(tag,"+++>>reSetVF()<<+++");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 259);
				menber.put("param", "none_force");
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"reSetVF(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }	    
	    
	    /**
	     * The type is passed through as given; a null type leaves only msg_id and token.
	     */
	    public void getSettingsStates(String type){
	    	Util.log(tag,"+++>>getSettingsStates()<<+++"+"type="+type);
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 1);
				menber.put("token",ProtocolParse.token_number);
				menber.put("type", type);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"getSettingsStates(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Sends 6146 with only the token; the same message is sent every time.
	     */
	    public void entryOrExitDVMode(){
	    	Util.log(tag,"+++>>entryOrExitDVMode()<<++");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 6146);
				menber.put("token",ProtocolParse.token_number);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"entryOrExitDVMode(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Sends 6148 with only the token.
	     */
	    public void entryPhotoMode(){
	    	Util.log(tag,"+++>>entryPhotoMode()<<+++=");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 6148);
				menber.put("token",ProtocolParse.token_number);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"entryPhotoMode(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Sends 6145; the log line uses the label closePhotoMode.
	     */
	    public void exitPhotoMode(){
	    	Util.log(tag,"+++>>exitPhotoMode()<<+++=");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 6145);
				menber.put("token",ProtocolParse.token_number);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"closePhotoMode(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Builds the same message as sendCMDLensMode(5633, param) and, like it, returns
	     * sendCommandToServer's value or 0.
	     */
	    public int entryOrExitLensMode(int param){
	    	Util.log(tag,"entryLensMode()");
	    	int result = 0;
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id",5633);
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", param);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"sendCMDLensMode(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				result = pp.sendCommandToServer(menber.toString());				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
	    }
	    
	    /**
	     * Sends 6149 with the caller's msg as param.
	     */
	    public void closeOrOpenMsg(String msg){
	    	Util.log(tag,"+++>>closeOrOpenMsg()<<+++");
	    	JSONObject menber = new JSONObject();
	    	try {
				menber.put("msg_id", 6149);
				menber.put("token",ProtocolParse.token_number);
				menber.put("param", msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	Util.log(tag,"closeOrOpenMsg(),menber="+menber.toString());
			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
			try {
				pp.sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
		
	    
	/**
	 * Like sendStarSession, msg_id and token come from the caller, and building and sending share
	 * one try.
	 */
	public void getDeviceInfo(int msg_id,int token){
		Util.log(tag,"getDeviceInfo()!");		     
	     JSONObject menber = new JSONObject();
	    	try {
	    			menber.put("msg_id", msg_id);
	    			menber.put("token",token);
	    			ProtocolParse pp = ProtocolParse.getInstance(LocalService.this);
	    			pp.sendCommandToServer(menber.toString());
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}

	
	
	/**
	 * Receiver
	 * -Wifi Error
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
             // The filter lets only its four actions through, so action is not null here.
             String action = intent.getAction(); 
            Log.d(LocalService.class.getSimpleName(), "onReceive, action="+action);

            // The two error actions set the state to -1. The success actions set it back to 0.
            if (action.equals("socket.host.error")) 
            { 
            	Util.log(tag, "Socket Error!!"); 
            	// Error actions set -1 and keep it until one of the two success actions arrives.
            	wifiServer_error = -1;
            }else if (action.equals("wifi_respone.code")) { 
            	Util.log(tag, "Wifi Service get Data Error!!"); 
            	wifiServer_error = -1;
            }else if (action.equals("wifi_respone.success") 
            		|| action.equals("socket.host.ok")) { 
            	Util.log(tag, "socket or wifi response success!!");
            	wifiServer_error = 0;
            }             
       	}//end onReceive 
   };//end BroadcastReceiver 
	
	/**
	 * A single worker thread, created with the instance and before onCreate(), and shut down in
	 * onDestroy(). Commands submitted by sendCommand run one at a time, so they reach
	 * ProtocolParse in the order they were submitted.
	 */
	private ExecutorService commandThread  = Executors.newSingleThreadExecutor();

}
