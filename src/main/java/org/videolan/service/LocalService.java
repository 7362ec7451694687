/*
 * Android bound service that turns app requests into JSON command strings and passes each one to
 * the ProtocolParse singleton's sendCommandToServer. Most senders read the current token from
 * ProtocolParse.token_number at call time, fill msg_id and optional type and param fields, log the
 * object, and then return the call's int or nothing. Exceptions inside the senders are printed and
 * swallowed, so a failed call shows up only as a 0 result. Clients bind, get the instance through
 * LocalBinder, and either call the senders directly on their own thread or route a subset through
 * sendCommand, which queues them on one worker thread. A receiver registered in onCreate and
 * removed in onDestroy records socket and wifi-response broadcasts in wifiServer_error, which
 * getWifiServerState exposes.
 */
package org.videolan.service;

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

public class LocalService extends Service implements Serializable 
{
  private static final String tag="LocalService";
  private final IBinder mBinder = new LocalBinder();
  private ProtocolParse instance = null;
  // set to -1 when the socket or the wifi service reports an error, and back to 0 on a success
  private int wifiServer_error = 0;
  
  /**
   * Runs on the main thread for each matching broadcast, and the most recent of the four actions
   * decides the stored state. For example, socket.host.error followed by socket.host.ok leaves
   * wifiServer_error at 0.
   */
  private BroadcastReceiver mReceiver = new BroadcastReceiver()
  {
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		Log.d(tag,"onReceive, action=" + action);
		if(action.equals("socket.host.error"))
    	{
    		Util.log(tag, "Socket Error!!");
    		wifiServer_error = -1;
    	}
    	else if(action.equals("wifi_respone.code"))
    	{
    		Util.log(tag, "Wifi Service get Data Error!!");
    		wifiServer_error = -1;
    	}
    	else if(action.equals("wifi_respone.success") || action.equals("socket.host.ok"))
    	{
    		Util.log(tag, "socket or wifi response success!!");
    		wifiServer_error = 0;
    	}
	}
  };
  /**
   * Shut down in onDestroy; tasks already queued still run and keep their reference to this service until they finish.
   */
  private ExecutorService commandThread = Executors.newSingleThreadExecutor();
  /**
   * Volatile so that the value the worker thread stores at the end of each sendCommand task is
   * visible to whichever thread later calls sendCommand and reads it.
   */
  private volatile int result = 0;

  /**
   * Gives clients in the same process a direct reference to the running service. Methods called
   * through that reference run on the caller's thread, not on commandThread, unless they go
   * through sendCommand.
   */
  public class LocalBinder extends Binder 
  {
    public LocalService getService() 
    {
      Util.log(tag, "LocalService() ");
      return LocalService.this;
    }
  }
  // override functions
  @Override
  public IBinder onBind(Intent intent) 
  {
    Util.log(tag, "onBind() ");
    // Every bind gets the same binder, so all clients share one service instance, one command
    // queue and one wifiServer_error value.
    return mBinder;
  }

  @Override
  public void onCreate() 
  {
	Util.log(tag, "onCreate(),start  get Session");
	// onReceive compares exactly these four action strings. An action removed here is never
	// delivered, and one added here without a branch in onReceive leaves the state unchanged.
	IntentFilter myIntentFilter = new IntentFilter();
	myIntentFilter.addAction("socket.host.error");
	myIntentFilter.addAction("wifi_respone.code");
	myIntentFilter.addAction("socket.host.ok");
	myIntentFilter.addAction("wifi_respone.success");
	// Paired with unregisterReceiver in onDestroy. Android throws IllegalArgumentException when a
	// receiver that was never registered is unregistered, so the two calls must change together.
	registerReceiver(mReceiver, myIntentFilter);
  }

  @Override
  public int onStartCommand(Intent intent,int flags,
      int startId) 
  {
    Util.log(tag, "onStartCommand() ");
    // With START_STICKY, if the process is killed the system recreates the service and may call
    // this again with a null intent. That does no harm here because the intent is not read.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    Util.log(tag, "onDestroy() ");
    unregisterReceiver(mReceiver);
    // Once the executor is shut down it rejects new work, so any later sendCommand on this
    // instance has submit throw RejectedExecutionException.
    commandThread.shutdown();
  }

  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
    Util.log(tag, "onRebind() ");
  }

  @Override
  @Deprecated
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    Util.log(tag, "onStart() ");
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Util.log(tag, "onUnbind() ");
    // Service's default onUnbind returns false, which tells the system not to call onRebind when
    // clients bind again.
    return super.onUnbind(intent);
  }
  
  public int getWifiServerState()
  {
	// Holds -1 after a socket.host.error or wifi_respone.code broadcast and 0 after a success
	// broadcast. It is also 0 before any broadcast has arrived, so 0 alone does not prove a
	// connection was ever reported.
	return wifiServer_error;
  }
  
  public int sendCommand(final int msg_id,final Object obj)
  {
	// Passes null as the third argument, which only case 2 reads, as its data value.
	return sendCommand(msg_id,obj,null);
  }
  
  public int sendCommand(final int msg_id)
  {
	// Both extra arguments are null. That is harmless for 257, 258, 513, 514, 769 and 1282, which
	// ignore them. Case 2 with a null obj sends nothing and stores 0.
	return sendCommand(msg_id,null);
  }
  
  // runs the command on the worker thread; returns the result of the previous command
  public int sendCommand(final int msg_id,final Object obj, final Object object)
  {
      // The task runs on a single worker thread, so commands reach ProtocolParse one at a time, in
      // the order they were submitted.
      Util.log(tag, "sendCMDSocket():msg_id=" + msg_id);
      // The Future returned by submit is discarded, so this method never waits for the command to
      // run.
      commandThread.submit(new Runnable() {
	
	// A field of this anonymous Runnable, so each submitted command starts from 0 regardless of
	// earlier commands.
	int value = 0;
	public void run()
	{				
		switch(msg_id)
		{
			case 257:
				// Sends 257 with token 0 instead of ProtocolParse.token_number, and its return is
				// not kept, so value stays 0.
				sendStarSession(257,0);
				break;
			case 258:
				// stopSession's return becomes this command's value and ends up in result.
				value = stopSession(258);
				break;
			case 513:
				// 513 and 514 build the same JSON shape and differ only in msg_id.
				value = sendStartOrStopRecord(513);
				break;
			case 514:
				value = sendStartOrStopRecord(514);
				break;
			case 769:
				value = getPhoto(769);
				break;
			case 1282:
				// Requests the fixed DCIM listing. getFileList returns nothing, so value stays 0.
				getFileList(1282);
				break;
			case 5633:
				// Unboxing a null obj, or casting a non-Integer, throws on the worker thread;
				// submit() stores that exception in a Future nobody reads, and result is not
				// updated.
				int inOrOut = (Integer)obj;
				value = sendCMDLensMode(5633,inOrOut);
				break;
			case 2:
				// A non-String obj or object throws ClassCastException here, and result is then
				// left unchanged, as in case 5633.
				String param = (String)obj;
				String data = (String)object;
				// A null param, or one matching none of the names below, sends nothing, and result
				// becomes 0.
				if(param != null)
				{
					if(param.equals("right"))
					{
                      // The three direction words go out with type "lens_angle" and the word as
                      // param, and only these branches keep a return value.
                      value =  sendCMDLensDirection(2,"lens_angle","right");
					}
					else if(param.equals("left"))
					{
						 value =  sendCMDLensDirection(2,"lens_angle","left");
					}
					else if(param.equals("stop"))
					{
						 value =  sendCMDLensDirection(2,"lens_angle","stop");
					}
					else if(param.equals("video_resolution"))
					{
						// The four setting names are sent as the type with data as the param.
						// Their return values are dropped, so result becomes 0 even if the send
						// reported something else.
						setVideoOrPhotoSetting(2,"video_resolution",data);
					}
					else if(param.equals("video_quality"))
					{
						setVideoOrPhotoSetting(2,"video_quality",data);
					}
					else if(param.equals("capture_mode"))
					{
						setVideoOrPhotoSetting(2,"capture_mode",data);
					}
					else if(param.equals("photo_size"))
					{
						setVideoOrPhotoSetting(2,"photo_size",data);
					}
				}
				break;
			case 1285:
				String fileName = (String)obj;
				// A null fileName is appended by StringBuffer as the text "null", so the requested
				// path would end in "/null".
				value = downLoad(1285,fileName);
				break;
		}
		// Written on the worker thread after the command returns. Cases that do not keep a return
		// value, and msg_ids not listed in the switch, store 0 here.
		result = value;
	}
      });
     
      // Nothing orders this read after the task just submitted. It returns whatever the last
      // finished task stored: after a 769 task that stored 5, a following call for 258 returns 5.
      return result;
  }
  
  // query the files in a DCIM subfolder
  public void getCDFileList(String fileName)
  {
	  // Builds the JSON text by hand instead of with JSONObject. fileName is placed inside quotes
	  // after the DCIM prefix, so "100MEDIA" gives the param "/tmp/fuse_d/DCIM/100MEDIA".
	  ProtocolParse pp = ProtocolParse.getInstance(this);    
	  Util.log(tag, "getFileList(),Service Send Command!");
	  Util.log(tag, "getFileList(),fileName=" + fileName);		
      // Read once per call, so a token changed elsewhere after this line is not seen by this
      // request.
      int token = ProtocolParse.token_number;
	  String param = "\"/tmp/fuse_d/DCIM/";
	  
	  String path  = fileName+"\"";
	  		
      // Uses the same msg_id, 1282, as getFileList. Only the param differs: a subfolder path here,
      // and the fixed DCIM path with " -D -S" there.
      String comd = "{ \"msg_id\": "+ 1282 +",\"token\": "+ token +", \"param\" :" + param + path +" }";
	  try 
	  {
		pp.sendCommandToServer(comd);
      } 
	  catch (Exception e) 
	  {
	      e.printStackTrace();
      }
  }
  // query  main record files
  public void getFileList(int msg_id)
  {
	  ProtocolParse pp = ProtocolParse.getInstance(this);    
	  Util.log(tag, "getFileList(),Service Send Command!");
	  Util.log(tag, "getFileList(),msg_id=" + msg_id);		
      int token = ProtocolParse.token_number;
	  // The closing quote is already part of param. With a token of 7 the command reads {
	  // "msg_id": 1282,"token": 7, "param" :"/tmp/fuse_d/DCIM/ -D -S" }.
	  String param = "\"/tmp/fuse_d/DCIM/ -D -S\"";
	  
      String comd = "{ \"msg_id\": "+ 1282 +",\"token\": "+ token +", \"param\" :" + param +" }";
	  try 
	  {
		pp.sendCommandToServer(comd);
      } 
	  catch (Exception e) 
	  {
	      e.printStackTrace();
      }
  }
  
  /**
   * Unlike most senders, takes the token from the caller, and sendCommand passes 0.
   */
  public void sendStarSession(int msg_id,int token)
  {
	 Util.log(tag, "sendStarSession()!");

     JSONObject menber = new JSONObject();
		       
     try
	 {
	   menber.put("msg_id", msg_id);
	   menber.put("token",token);
		       
	   // The send is inside the same try as the puts, so a failing put skips the send entirely. In
	   // most other senders a put failure is printed and a partial object is still sent.
	   ProtocolParse pp = ProtocolParse.getInstance(this);
       pp.sendCommandToServer(menber.toString());
	 }
	 catch (Exception e) 
	 {
       e.printStackTrace();
	 }
  }
  
  // set lens mode
  public int sendCMDLensMode(int msg_id, int param)
  {
	  Util.log(tag, "sendCMDLensMode(),msg_id=" + msg_id +",token_number=" + ProtocolParse.token_number + ",param=" + param);		

	  // Local result shadows the volatile field. This method's value reaches the field only when
	  // it runs from sendCommand's task.
	  int result = 0;
      JSONObject menber = new JSONObject();
      
      try 
      {
	    menber.put("msg_id", msg_id);
 	    menber.put("token", ProtocolParse.token_number);
 	    menber.put("param", param);
      } 
      catch (Exception e) 
      {
	    e.printStackTrace();
     }
     Util.log(tag, "sendCMDLensMode(),menber=" + menber.toString()); 
     ProtocolParse pp = ProtocolParse.getInstance(this);
     try
     {
     	 // A 0 return can mean the server call returned 0 or that it threw, because result is
     	 // initialised to 0 and the catch leaves it there.
     	 result = pp.sendCommandToServer(menber.toString());
     }
     catch (Exception e) 
     {
    	 e.printStackTrace();
     }
     return result;
  }
  // set camera direction
  public int sendCMDLensDirection(int msg_id,String type,String param)
  {
	  Util.log(tag, "sendCMDLensDirection(),msg_id=" + msg_id +",token_number=" + ProtocolParse.token_number + ",param=" + param);		
      JSONObject menber = new JSONObject();
	  int result = 0;
      try 
      {
	    // With type "lens_angle" and param "left", the object holds msg_id 2, the current token,
	    // type lens_angle and param left. org.json does not fix the key order in the output text.
	    menber.put("msg_id", msg_id);
 	    menber.put("token", ProtocolParse.token_number);
 	    menber.put("type", type);
 	    menber.put("param", param);
      } 
      catch (Exception e) 
      {
	    e.printStackTrace();
      }
      Util.log(tag, "sendCMDCameraSetDirection(),menber=" + menber.toString()); 
      ProtocolParse pp = ProtocolParse.getInstance(this);
      try
      {
      	 result = pp.sendCommandToServer(menber.toString());
      }
      catch (Exception e) 
      {
     	    e.printStackTrace();
      }
      return result;
  }
  
  /**
   * Serves both 513 and 514 from sendCommand. The object carries only msg_id and token.
   */
  public int sendStartOrStopRecord(int msg_id)
  {
	  int result = 0;
	  Util.log(tag, "cameraModeSetting(),msg_id=" + msg_id + ",token_number=" + ProtocolParse.token_number);

	  JSONObject menber = new JSONObject();
      try 
      {
    	   	menber.put("msg_id",msg_id);
        	menber.put("token",ProtocolParse.token_number);
      } 
      catch (Exception e) 
      {
	    e.printStackTrace();
      }
      Util.log(tag, "cameraModeSetting(),menber=" + menber.toString());
      ProtocolParse pp = ProtocolParse.getInstance(this);
      try
      {
      	 result = pp.sendCommandToServer(menber.toString());
      }
      catch (Exception e) 
      {
     	    e.printStackTrace();
      }
      return result;
  }
  
  
  /**
   * Same fields as sendCMDLensDirection, but the send's return value is dropped.
   */
  public void capturePhoto(int msg_id,String type,String param)
  {
	  Util.log(tag, "capturePhoto(),msg_id=" + msg_id +",token_number=" + ProtocolParse.token_number);
	  
	  JSONObject menber = new JSONObject();
	  try 
	  {
	    menber.put("msg_id", msg_id);
		menber.put("token", ProtocolParse.token_number);
		menber.put("type",type);
		menber.put("param", param);
	  } 
	  catch (Exception e) 
	  {
		e.printStackTrace();
	  }
	  Util.log(tag, "capturePhoto(),menber=" + menber.toString()); 
	  ProtocolParse pp = ProtocolParse.getInstance(this);
	  try 
	  {
		pp.sendCommandToServer(menber.toString());
	  } 
	  catch (Exception e) 
	  {
	    e.printStackTrace();
	  }
  }
  
  
  
  /**
   * Sends only msg_id and token. Any data the server returns is not read here, and only the int
   * from sendCommandToServer is returned.
   */
  public int getPhoto(int msg_id)
  {
	 Util.log(tag, "getPhotoList(),msg_id=" + msg_id + ",token_number=" + ProtocolParse.token_number);
	 int result = 0;
	 JSONObject menber = new JSONObject();
	 try
	 {
	     menber.put("token", ProtocolParse.token_number);
		 menber.put("msg_id", msg_id);
	 }
	 catch (Exception e) 
	 {
	     e.printStackTrace();
		 Util.log(tag, "getPhotoList(),e=" + e.getMessage());
	 }
	 Util.log(tag, "getPhotoList(),menber=" + menber.toString()); 
     ProtocolParse pp = ProtocolParse.getInstance(this);
     
     try
     {
     	result = pp.sendCommandToServer(menber.toString());
     }
     catch (Exception e) 
     {
    	e.printStackTrace();	
     }
     return result;
  }
  
  /**
   * Returns the send's int, but sendCommand's case 2 discards it. In org.json, put with a null
   * value removes the key, so a null param sends the object without a param field.
   */
  public int setVideoOrPhotoSetting(int msg_id,String type,String param)
  {
      Util.log(tag, "===>setVideoOrPhotoSetting()");
	  
      JSONObject menber = new JSONObject();
      int result = 0;
      try 
      {
    	   	menber.put("msg_id",msg_id);
        	menber.put("token",ProtocolParse.token_number);
        	menber.put("type",type);
        	menber.put("param",param);
      } 
      catch (Exception e) 
      {
	    e.printStackTrace();
	    Util.log(tag, "setVideoOrPhotoSetting(),e=" + e.getMessage());
      }
      Util.log(tag, "setVideoOrPhotoSetting(),menber=" + menber.toString());
      ProtocolParse pp = ProtocolParse.getInstance(this);
        
      try
      {
      	  result = pp.sendCommandToServer(menber.toString());
      }
      catch (Exception e) 
      {
     	 e.printStackTrace();
      }
      return result;
  }

  /**
   * Called from sendCommand's 258 case, and its return becomes that task's stored result.
   */
  public int stopSession(int msg_id)
  {
	  JSONObject menber = new JSONObject();
	  int result = 0;
	  try
	  {
	    menber.put("msg_id", 258);
		menber.put("token", ProtocolParse.token_number);
	  }
      catch (Exception e) 
      {
          e.printStackTrace();
      }
	  Util.log(tag, "stopSession(),menber=" + menber.toString()); 
      ProtocolParse pp = ProtocolParse.getInstance(this);
      try
      {
          result = pp.sendCommandToServer(menber.toString());
      }
      catch (Exception e) 
      {
          e.printStackTrace();
      }
      return result;
  }

  public int downLoad(int msg_id,String fileName)
  {
	  int token_number = ProtocolParse.token_number;
	  Util.log(tag, "downLoad(), Constants.current_file_path=" + Constants.current_file_path);
	  JSONObject menber = new JSONObject();
  
	  StringBuffer sb = new StringBuffer();
	  // The path is FILE_PATH, then Constants.current_file_path, then a slash and the name.
	  // current_file_path must already name the open folder, because it is read at call time.
	  String fullFileName = sb.append(Constants.FILE_PATH).append(Constants.current_file_path).append("/").append(fileName).toString();
	  int result = 0;
	  try
	  {
		menber.put("token", ProtocolParse.token_number);
		menber.put("msg_id", 1285);
		menber.put("param", fullFileName);
		// offset and fetch_size are both 0 on every call; this method has no parameter to change
		// them.
		menber.put("offset",0);
		menber.put("fetch_size",0);
	  }
	  catch (Exception e) 
	  {
		e.printStackTrace();
	  }	  	  	  
	  Util.log(tag, "downLoad(),menber=" + menber.toString()); 
      ProtocolParse pp = ProtocolParse.getInstance(this);
      try{
	      result = pp.sendCommandToServer(menber.toString());
      }
      catch (Exception e) 
      {
	       e.printStackTrace();
      }
      return result;
   }
  
  /**
   * Builds its path from the fixed DCIM prefix and the caller's folder, not from Constants. For
   * example, ("100MEDIA","V1.MP4") gives "/tmp/fuse_d/DCIM/100MEDIA/V1.MP4", requested with type
   * "IDR".
   */
  public int getVideoThum(String filePath,String fileName)
  {
	  Util.log(tag, "+++>>getVideoThum()<<+++" +"fileName=" + fileName);
  	  int token_number = ProtocolParse.token_number;
	  String path = "/tmp/fuse_d/DCIM/";
	  String file = filePath + "/" + fileName;
  	  JSONObject menber = new JSONObject();
	  
  	  StringBuffer sb = new StringBuffer();
  	  String fullFileName = sb.append(path).append(file).toString();
  	  int result = 0;
  	  try
  	  {
		 menber.put("msg_id", 1025);
  		 menber.put("type", "IDR");
  		 menber.put("token", ProtocolParse.token_number);
  		 menber.put("param", fullFileName);
  	  }
  	  catch (Exception e) 
  	  {
  		e.printStackTrace();
  	  }	  	  	  
  	  Util.log(tag, "getVideoPhotoThum(),menber=" + menber.toString());  
        ProtocolParse pp = ProtocolParse.getInstance(this);
        try
        {
  	      result = pp.sendCommandToServer(menber.toString());
        }
        catch (Exception e) 
        {
  	       e.printStackTrace();
        }
        return result;
   }
  
  public int getPhotoThum(String fileName)
  {
  	  Util.log(tag, "+++>>getPhotoThum()<<+++" +"fileName=" + fileName);
  	  Util.log(tag, "+++>>getPhotoThum()<<+++" +"Constants.current_file_path=" + Constants.current_file_path);
  	  
  	  int token_number = ProtocolParse.token_number;
  	  String file = "/tmp/fuse_d/DCIM/" + fileName;
  	  JSONObject menber = new JSONObject();
	  
  	  StringBuffer sb = new StringBuffer();
  	  // Uses the same path as downLoad, so it depends on current_file_path, and asks for type
  	  // "thumb" under msg_id 1025.
  	  String fullFileName = sb.append(Constants.FILE_PATH).append(Constants.current_file_path).append("/").append(fileName).toString();
  	  int result = 0;
  	  try
  	  {
  		 menber.put("msg_id", 1025);
  		 menber.put("type", "thumb");
  		 menber.put("token", ProtocolParse.token_number);
  		 menber.put("param", fullFileName);
  	  }
  	  catch (Exception e) 
  	  {
  		e.printStackTrace();
  	  }	  	  	  
  	  Util.log(tag, "getVideoPhotoThum(),menber=" + menber.toString()); 
        ProtocolParse pp = ProtocolParse.getInstance(this);
        try
        {
  	      result = pp.sendCommandToServer(menber.toString());
        }
        catch (Exception e) 
        {
  	       e.printStackTrace();
        }
        return result;
   }
  
   public int getPhotoFull(String fileName)
  {
  	  Util.log(tag, "+++>>getPhotoThum()<<+++" +"fileName=" + fileName);
  	  int token_number = ProtocolParse.token_number;
  	  String file = "/tmp/fuse_d/DCIM/100MEDIA/" + fileName;
  	  JSONObject menber = new JSONObject();
	  
  	  StringBuffer sb = new StringBuffer();
  	  // FILE_PATH is joined straight to fileName with no current folder or slash, so any subfolder
  	  // must already be part of fileName. The type is "fullview".
  	  String fullFileName = sb.append(Constants.FILE_PATH).append(fileName).toString();
  	  int result = 0;
  	  try
  	  {
  		 menber.put("msg_id", 1025);
  		 menber.put("type", "fullview");
  		 menber.put("token", ProtocolParse.token_number);
  		 menber.put("param", fullFileName);
  	  }
  	  catch (Exception e) 
  	  {
  		e.printStackTrace();
  	  }	  	  	  
  	  Util.log(tag, "getVideoPhotoThum(),menber=" + menber.toString());  
        ProtocolParse pp = ProtocolParse.getInstance(this);
        try
        {
  	      result = pp.sendCommandToServer(menber.toString());
        }
        catch (Exception e) 
        {
  	       e.printStackTrace();
        }
        return result;
   }
  
  
  /**
   * The path is the open folder's, as in downLoad: FILE_PATH, current_file_path, a slash and the name.
   */
  public  int cancelDownLoad(String downLoadFileName)
  {
  	Util.log(tag, "+++>>cancelDownLoad()<<+++");
  	int token_number = ProtocolParse.token_number;
  	JSONObject menber = new JSONObject();
  
  	StringBuffer sb = new StringBuffer();
  	// The name must be the same one passed to downLoad, and current_file_path must not have
  	// changed since, or the cancel names a different path.
  	String pathFile = Constants.FILE_PATH + Constants.current_file_path + "/" + downLoadFileName;
  	int result = 0;
  	
  	try
  	{
		// msg_id 1287 with the path as param. The int from sendCommandToServer is returned, 0 on
		// an exception.
		menber.put("msg_id", 1287);
		menber.put("token", ProtocolParse.token_number);
		menber.put("param",pathFile);
  	}
  	catch (Exception e) 
  	{
		e.printStackTrace();
  	}
  	Util.log(tag, "cancelDownLoad(),menber=" + menber.toString());  
  	ProtocolParse pp = ProtocolParse.getInstance(this);
  	try
  	{
	    result = pp.sendCommandToServer(menber.toString());
  	}
  	catch (Exception e) 
  	{
    	 e.printStackTrace();
  	}
  	return result;
  }


  public void getRecordTime()
  {
	  JSONObject menber = new JSONObject();
	  try 
	  {
	    // Sends only msg_id 515 and the token; the send's return value is dropped.
	    menber.put("msg_id", 515);
		menber.put("token", ProtocolParse.token_number);
	  } 
	  catch (Exception e) 
	  {
		e.printStackTrace();
	  }
	  Util.log(tag, "getRecordTime(),menber=" + menber.toString()); 
	  ProtocolParse pp = ProtocolParse.getInstance(this);
	  try 
	  {
		pp.sendCommandToServer(menber.toString());
	  } 
	  catch (Exception e) 
	  {
	    e.printStackTrace();
	  }
  }
  
  // set application status
  public void setStatus()
  {
	  JSONObject menber = new JSONObject();
	  try 
	  {
	    // The same msg_id 1 request as getSettingsStates, with the type fixed to "app_status".
	    menber.put("msg_id", 1);
		menber.put("token", ProtocolParse.token_number);
		menber.put("type", "app_status");

	  } 
	  catch (Exception e) 
	  {
		e.printStackTrace();
	  }
	  Util.log(tag, "setStatus(),menber=" + menber.toString()); 
	  ProtocolParse pp = ProtocolParse.getInstance(this);
	  try 
	  {
		pp.sendCommandToServer(menber.toString());
	  } 
	  catch (Exception e) 
	  {
	    e.printStackTrace();
	  }
  }

  public void setPhoto()
  {
	  
  }
  
  // delete file
  public void deletedFile(String fileName)
  {
	  Util.log(tag, "+++>>deletedFile()<<+++");
	  // The path is built the same way as in downLoad and cancelDownLoad, so the file is looked up
	  // in the folder named by current_file_path.
	  String pathAndName = Constants.FILE_PATH + Constants.current_file_path + "/" + fileName;
	  JSONObject menber = new JSONObject();
	  
	  	try
	  	{
		  menber.put("msg_id", 1281);
		  menber.put("token", ProtocolParse.token_number);
		  menber.put("param", pathAndName);
	  	}
	  	catch (Exception e) 
	  	{
	  		e.printStackTrace();
	  	}
	  	
	  	Util.log(tag, "deletedFile(),menber=" + menber.toString()); 
        ProtocolParse pp = ProtocolParse.getInstance(this);
        try
        {
	      pp.sendCommandToServer(menber.toString());
        }
        catch (Exception e) 
        {
	       e.printStackTrace();
        }
  }
  
  // format sdcard
  public void formatSdcard()
  {
	  Util.log(tag, "+++>>formatSdcard()<<+++");
	  JSONObject menber = new JSONObject();
  
	  	try{
		  menber.put("msg_id", 4);
		  menber.put("token", ProtocolParse.token_number);
		  // The drive param is fixed to "D:"; callers cannot choose another.
		  menber.put("param", "D:");
 	  }
 	  catch (Exception e) {
 		e.printStackTrace();
 	  }
 	  
 	  Util.log(tag, "formatSdcard(),menber=" + menber.toString()); 
         ProtocolParse pp = ProtocolParse.getInstance(this);
         try
         {
 	      pp.sendCommandToServer(menber.toString());
         }
         catch (Exception e) 
         {
 	       e.printStackTrace();
         }
    
  }
  // reset camera
  public void setReSet()
  {
 	  Util.log(tag, "+++>>setReSet()<<+++");
 	  JSONObject menber = new JSONObject();
   
 	 try
 	  {
 	  	// Sends only msg_id 4099 and the token.
 	  	menber.put("msg_id", 4099);
 	  	menber.put("token", ProtocolParse.token_number);
 	  }
 	  catch (Exception e) 
 	  {
 		e.printStackTrace();
 	  }
 	  
 	  Util.log(tag, "setReSet(),menber=" + menber.toString()); 
        ProtocolParse pp = ProtocolParse.getInstance(this);
        try
        {
	      pp.sendCommandToServer(menber.toString());
        }
        catch (Exception e) 
        {
	       e.printStackTrace();
        }
     
  }
  
  public void setLanguage(String param)
  {
       
 	  Util.log(tag, "+++>>setLanguage()<<+++");
 	  JSONObject menber = new JSONObject();
   
 	 try
 	  {
 	    // Uses msg_id 2 with a fixed type, the same shape as setVideoOrPhotoSetting, but returns
 	    // nothing.
 	    menber.put("msg_id", 2);
 	    menber.put("token", ProtocolParse.token_number);
 	    menber.put("param", param);
 	    menber.put("type", "language");
 	  } 
 	  catch (Exception e) 
 	  {
 		e.printStackTrace();
 	  }
 	  
 	Util.log(tag, "setLanguage(),menber=" + menber.toString()); 

        ProtocolParse pp = ProtocolParse.getInstance(this);
        try
        {
	      pp.sendCommandToServer(menber.toString());
        }
        catch (Exception e) 
        {
	       e.printStackTrace();
        }
     
  }
  
  // set LCD
  public void setLCD(String param)
  {
 	  Util.log(tag, "+++>>setLCD()<<+++");
 	  JSONObject menber = new JSONObject();
 	  try
 	  {
 	    // Same msg_id 2 shape as setLanguage, with type "display_brightness" and the caller's
 	    // param.
 	    menber.put("msg_id", 2);
 	    menber.put("token", ProtocolParse.token_number);
 	    menber.put("param", param);
 	    menber.put("type", "display_brightness");
 	  } 
 	  catch (Exception e) 
 	  {
 		e.printStackTrace();
 	  }
 	  
 	Util.log(tag, "setLanguage(),menber=" + menber.toString()); 

        ProtocolParse pp = ProtocolParse.getInstance(this);
        try
        {
	      pp.sendCommandToServer(menber.toString());
        }
        catch (Exception e) 
        {
	       e.printStackTrace();
        }
     
  }
  
  //set MIC
  public void setMIC(String param)
  {
	  Util.log(tag, "+++>>setMIC()<<+++");
	  
	  JSONObject menber = new JSONObject();
	  try
	  {
	    // Same msg_id 2 shape, with type "mic".
	    menber.put("msg_id", 2);
	    menber.put("token", ProtocolParse.token_number);
	    menber.put("param", param);
	    menber.put("type", "mic");
	  }
	  catch (Exception e) 
	  {
	     e.printStackTrace();
	  }
	  Util.log(tag, "setLanguage(),menber=" + menber.toString()); 

	  ProtocolParse pp = ProtocolParse.getInstance(this);
	  try
	  {
		pp.sendCommandToServer(menber.toString());
	  }
	  catch (Exception e) 
	  {
        e.printStackTrace();
      }
  }
  
  // get software version
  public void getSVN()
  {
	  Util.log(tag, "+++>>setSVN()<<+++");
	  
	  JSONObject menber = new JSONObject();
 	  try
 	  {
 	    // The same msg_id 1 request as getSettingsStates, with the type fixed to "version".
 	    menber.put("msg_id", 1);
 	    menber.put("token", ProtocolParse.token_number);
 	    menber.put("type", "version");
 	  } 
 	  catch (Exception e) 
 	  {
 	     e.printStackTrace();
 	  }
 	  
 	  Util.log(tag, "setSVN(),menber=" + menber.toString()); 

      ProtocolParse pp = ProtocolParse.getInstance(this);
      try
      {
	      pp.sendCommandToServer(menber.toString());
      }
      catch (Exception e) 
      {
	      e.printStackTrace();
      }
  }
  
  // set g-sensor threshold
  public void setGSensor(String param)
  {
	  Util.log(tag, "+++>>setGSensor()<<+++");
	  JSONObject menber = new JSONObject();
	  
	  try
	  {
	    // Same msg_id 2 shape, with type "g_sensor_threshold" and the caller's value as param.
	    menber.put("msg_id", 2);
	    menber.put("token", ProtocolParse.token_number);
	    menber.put("param", param);
	    menber.put("type", "g_sensor_threshold");
	  }
	  catch (Exception e) 
	  {
	    e.printStackTrace();
	  }
	  
	  Util.log(tag, "setGSensor(),menber=" + menber.toString()); 

    	ProtocolParse pp = ProtocolParse.getInstance(this);
      try
      {
    	  pp.sendCommandToServer(menber.toString());
      }
      catch (Exception e) 
      {
        e.printStackTrace();
      }
  }
  
  // test mode 
  public void setTestMode(String param)
  {
	  Util.log(tag, "+++>>setTestMode()<<+++");
	  JSONObject menber = new JSONObject();
	  try
	  {
		// Sends msg_id 4098 with the caller's param and no type field.
		menber.put("msg_id", 4098);
	    menber.put("token", ProtocolParse.token_number);
	    menber.put("param", param);
	  }
	  catch (Exception e) 
	  {
	     e.printStackTrace();
	  }
	  
	  Util.log(tag, "setTestMode(),menber=" + menber.toString()); 

	  ProtocolParse pp = ProtocolParse.getInstance(this);
	  try
	  {
		pp.sendCommandToServer(menber.toString());
	  }
	  catch (Exception e) 
	  {
        e.printStackTrace();
      }

  }
  
  // stop vf
  public void stopVF()
  {
 	  Util.log(tag, "+++>>stopVF()<<+++");
 	  JSONObject menber = new JSONObject();
 	  try
 	  {
 		// Sends only msg_id 260 and the token.
 		menber.put("msg_id", 260);
 	    menber.put("token", ProtocolParse.token_number);
 	  }
 	  catch (Exception e) 
 	  {
 	     e.printStackTrace();
 	  }
 	  
 	  Util.log(tag, "stopVF(),menber=" + menber.toString()); 

    ProtocolParse pp = ProtocolParse.getInstance(this);
      try
      {
    	  pp.sendCommandToServer(menber.toString());
      }
      catch (Exception e) 
      {
        e.printStackTrace();
      }
  }
  
  // reset VF
  public void reSetVF()
  {
	  Util.log(tag, "+++>>reSetVF()<<+++");
	  JSONObject menber = new JSONObject();
	  try
	  {
		// Sends msg_id 259 with the fixed param "none_force".
		menber.put("msg_id", 259);
		menber.put("param", "none_force");
	  }
	  catch (Exception e) 
	  {
	     e.printStackTrace();
	  }
	  
	  Util.log(tag, "reSetVF(),menber=" + menber.toString()); 

	  ProtocolParse pp = ProtocolParse.getInstance(this);
	  try
	  {
		pp.sendCommandToServer(menber.toString());
	  }
	  catch (Exception e) 
	  {
	      e.printStackTrace();
	  }
   }
  
  // get setting states
  public void getSettingsStates(String type)
  {
	  Util.log(tag, "+++>>getSettingsStates()<<+++" + "type=" + type);
	  JSONObject menber = new JSONObject();
	  
	  try
	  {
			// The caller's type picks the setting queried under msg_id 1. setStatus and getSVN are
			// this request with fixed types.
			menber.put("msg_id", 1);
            menber.put("token", ProtocolParse.token_number);
            menber.put("type", type);
	  }
	  catch(Exception e)
	  {
			e.printStackTrace();
	  }
		
       Util.log(tag, "getSettingsStates(),menber=" + menber.toString());

       ProtocolParse pp = ProtocolParse.getInstance(this);
       try
       {
			pp.sendCommandToServer(menber.toString());
       }
       catch (Exception e) 
       {
			e.printStackTrace();
       }
  }
  
  public void entryOrExitDVMode()
  {
		Util.log(tag, "+++>>entryOrExitDVMode()<<++");

		JSONObject menber = new JSONObject();
		try
		{
		   // Sends only msg_id 6146 and the token. The same call is used whether entering or
		   // leaving, so the server decides which.
		   menber.put("msg_id",6146);
	       menber.put("token", ProtocolParse.token_number);
		}
		catch (Exception e) 
		{
            e.printStackTrace();
		}
			
		Util.log(tag, "entryOrExitDVMode(),menber=" + menber.toString());

		ProtocolParse pp = ProtocolParse.getInstance(this);
		try
		{
	          pp.sendCommandToServer(menber.toString());
		}
		catch (Exception e) 
		{
            e.printStackTrace();
		}
  }
  
  public void entryPhotoMode()
  {
		Util.log(tag, "+++>>entryPhotoMode()<<+++=");

		JSONObject menber = new JSONObject();
		try
		{
		   // Sends only msg_id 6148 and the token. exitPhotoMode uses 6145.
		   menber.put("msg_id",6148);
	       menber.put("token", ProtocolParse.token_number);
		}
		catch (Exception e) 
		{
            e.printStackTrace();
		}
			
		Util.log(tag, "entryPhotoMode(),menber=" + menber.toString());

		ProtocolParse pp = ProtocolParse.getInstance(this);
		try
		{
	          pp.sendCommandToServer(menber.toString());
		}
		catch (Exception e) 
		{
            e.printStackTrace();
		}
  }
  
  public void exitPhotoMode()
  {
	  Util.log(tag, "+++>>exitPhotoMode()<<+++=");

	  JSONObject menber = new JSONObject();
	  try
	  {
	     // Sends only msg_id 6145 and the token.
	     menber.put("msg_id",6145);
	     menber.put("token", ProtocolParse.token_number);
	  }
	  catch (Exception e) 
	  {
        e.printStackTrace();
	  }
			
	  Util.log(tag, "closePhotoMode(),menber=" + menber.toString());

	  ProtocolParse pp = ProtocolParse.getInstance(this);
	  try
	  {
          pp.sendCommandToServer(menber.toString());
	  }
      catch (Exception e) 
      {
          e.printStackTrace();
       }
  }
   
  /**
   * Builds the same object as sendCMDLensMode with msg_id 5633, but it is called directly rather
   * than from sendCommand.
   */
  public int  entryOrExitLensMode(int param)
  {
     Util.log(tag, "entryLensMode()");
     int result = 0;
			
	 JSONObject menber = new JSONObject();
	 try
	 {
	    menber.put("msg_id",5633);
	    menber.put("token", ProtocolParse.token_number);
	    menber.put("param", param);
	 }
	 catch (Exception e) 
	 {
         e.printStackTrace();
	 }
			
	 Util.log(tag, "sendCMDLensMode(),menber=" + menber.toString());
	 ProtocolParse pp = ProtocolParse.getInstance(this);
		
	 try
	 {
        result = pp.sendCommandToServer(menber.toString());
	 }
     catch (Exception e) 
     {
         e.printStackTrace();
     }
     return result;
  }
  
  
  public void closeOrOpenMsg(String msg)
  {
	  Util.log(tag, "+++>>closeOrOpenMsg()<<+++");
	  JSONObject menber = new JSONObject();
	  try
	  {
		 // Sends msg_id 6149 with the caller's text as param.
		 menber.put("msg_id",6149);
		 menber.put("token", ProtocolParse.token_number);
		 menber.put("param", msg);
	  }
	  catch (Exception e) 
	  {
         e.printStackTrace();
	  }
			
	  Util.log(tag, "closeOrOpenMsg(),menber=" + menber.toString());
	  ProtocolParse pp = ProtocolParse.getInstance(this);
	  try
	  {
          pp.sendCommandToServer(menber.toString());
	  }
      catch (Exception e) 
      {
          e.printStackTrace();
      }
  }
  
  
  
  /**
   * Like sendStarSession, takes both msg_id and token from the caller, and a failing put skips the
   * send because both share one try.
   */
  public void getDeviceInfo(int msg_id,int token)
  {
     Util.log(tag, "getDeviceInfo()!");

     JSONObject menber = new JSONObject();
		       
     try
	 {
	    menber.put("msg_id", msg_id);
	    menber.put("token",token);
		       
	    ProtocolParse pp = ProtocolParse.getInstance(this);
        pp.sendCommandToServer(menber.toString());
	 }
	 catch (Exception e) 
	 {
         e.printStackTrace();
	 }
  }
}
