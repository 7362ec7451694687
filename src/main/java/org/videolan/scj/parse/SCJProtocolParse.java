/*
 * Drives a Wi-Fi camera over two TCP sockets, a data socket on port 8787 and a control socket on
 * port 7878, which a thread started by the static initializer opens. Commands are JSON objects
 * carrying msg_id and the session token, each written as one line on the control socket. Replies
 * are read into a shared buffer, checked by getCamReturn and handed to getServiceData, which turns
 * each msg_id into Android broadcasts and sometimes sends a follow-up command, so chains of
 * settings run one reply at a time. sendCommandToServer queues a ServerTask, which stops the
 * background poller, writes the command, posts the reply to mHandler and restarts the poller;
 * spitServiceData then splits or joins the text before dispatch. The session token is kept in the
 * static token_number, and broadcasts use the static context set by the last constructor that was
 * given one.
 */
package org.videolan.scj.parse;

import org.videolan.util.Constants;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.R;
import org.videolan.bean.FilesBean;
import org.videolan.bean.SendParam;
import org.videolan.interfaces.IDownCallBack;
import org.videolan.parse.ProtocolParse;
import org.videolan.sqlite.DbUtils;
import org.videolan.util.Util;

public class SCJProtocolParse {
	/**
	 * Log tag used by the Util.log and Log calls in this class.
	 */
	private static final String tag = "SCJ";
 	/**
 	 * 0x502 is 1282, the msg_id that sendCMD detects to read a reply of many chunks through
 	 * getFileList.
 	 */
 	public static final int MSGID_LS = 0x502;
 	/**
 	 * Static and shared by all instances. The Context constructor sets it, and every broadcast and
 	 * toast reads it, so an instance must be built with a Context before any reply is handled.
 	 */
 	private static Context context;
 	/**
 	 * Set to "record_mode" by a record-start reply, and to "tools", "recording" or "lens_angle" by
 	 * the matching notifications.
 	 */
 	public static String currentMode;
 	
 	/**
 	 * What codes for mHandler. Of these, GET_SOCKET_DATA (posted by sendCMD and handleJsonEvent)
 	 * and GET_SERVCIE_DATA (posted by getSocketData) are posted in this class.
 	 */
 	private static final int GET_FILES_NAME = 99;
 	private static final int GET_SERVCIE_DATA = 100;
 	private static final int GET_ERROR_DATA = 101;
 	private static final int SOCKET = 102;
 	private static final int GET_SOCKET_DATA = 103;
 	
 	/**
 	 * Setting type names that sendCommand matches, that the settings steps send, and that
 	 * getServiceData's 0x0002 case uses to choose the next step.
 	 */
 	private static final String std_def_video = "std_def_video";
 	private static final String stream_while_record = "stream_while_record";
 	private static final String stream_type = "stream_type";
 	
 	/**
 	 * Set from the md5sum field of a thumbnail reply, by getThumb or by the 0x0401 case of
 	 * getServiceData.
 	 */
 	private static String md5sum = "";
 	/**
 	 * Lazy singleton slot filled by getInstance.
 	 */
 	public static SCJProtocolParse instance=null;
 	/**
 	 * Both sockets are static, so every instance shares one connection. closeSocket nulls
 	 * ctrlSocket, and sendStartSession then opens both sockets again.
 	 */
 	public static Socket ctrlSocket = null;
 	public static Socket dataSocket = null;
 	private EventListener eventListener;
 	/**
 	 * Session token from the start-session reply. The command builders below copy it into each
 	 * command.
 	 */
 	public static int token_number = 0;
 	/**
 	 * 1048576 is 1024 * 1024 bytes.
 	 */
 	public static final int bufferSize = 10240;
	public static final int videoThumbSize = 1048576;
	public static final int readSize = 1048576;
	public int fileSize;
    public String getFile_msg_id;
	public static final int  jsonCmdRetry = 5;
	
	public IDownCallBack downCallback;
	public static AsyncHttpClient client = new AsyncHttpClient();
    private FileOutputStream fw;
	/**
	 * One buffer of 1024 bytes shared by every method that reads a reply in a single read. Text
	 * past that size comes back through later reads and is joined by spitServiceData or
	 * getSocketData.
	 */
	byte[] getMessageBuf = new byte[1024];
	/**
	 * Start of a reply still being joined from several reads. null means nothing is pending.
	 * spitServiceData and getSocketData set and clear it.
	 */
	private String getFile;
	/**
	 * Text that getSocketData received before the opening brace of its reply. It is appended once
	 * a chunk starting with "{" arrives.
	 */
	private String incompeleted;
	/**
	 * msg_id of the last command passed to sendCommandToServer, kept as text.
	 */
	private String msg_id;
	/**
	 * Set true by a record-stop reply and false by an LS reply. A 0x1805 reply broadcasts
	 * close.msg only while it is true.
	 */
	private boolean isClosedMsg = false;
	private ExecutorService commadService = Executors.newFixedThreadPool(10000);
	StringBuffer stbuffer = new StringBuffer();
	/**
	 * Download folder: external storage root plus "/LinkDownLoad/".
	 */
	String dowloadDir = stbuffer.append(Environment.getExternalStorageDirectory()).append("/LinkDownLoad/").toString();
	/**
	 * Log file named with the creation time in milliseconds. test() writes it.
	 */
	File f = new File(dowloadDir+System.currentTimeMillis()+"log.txt");
	public DbUtils mDbUtils;
	/**
	 * Tail of a split LS reply that spitServiceData keeps until the start of the reply arrives.
	 */
	private String dataEnd = null;
	private String temp = null;
	
	/**
	 * Leaves context and mDbUtils as they are, so this instance depends on a Context set earlier
	 * by another constructor.
	 */
	public SCJProtocolParse() {
	}
	
	/**
	 * Writes the static context through this, so the newest Context replaces the older one for
	 * every instance.
	 */
	public SCJProtocolParse(Context context) {
		this.context = context;
		mDbUtils = new DbUtils(this.context);
	}
	
	static {
		// Runs once when the class loads, on its own thread so loading does not wait for the
		// network. Until it finishes, the sockets may be null or unconnected.
		new Thread(){
			public void run() {
				try {
					// The data socket connects first with a 5 s timeout. If it fails, the
					// IOException skips the control socket, ctrlSocket stays null, and
					// sendStartSession creates both.
					dataSocket = new Socket();
					dataSocket.connect(new InetSocketAddress(Constants.CAMERA_HOST, 8787), 5000);
					dataSocket.setKeepAlive(true);
				
					ctrlSocket = new Socket();
					ctrlSocket.connect(new InetSocketAddress(Constants.CAMERA_HOST, 7878), 5000);
					ctrlSocket.setKeepAlive(true);
				} catch(IOException e) {
					Log.e("SCJ", "From Wifi Camera Host data HostException!!");
					e.printStackTrace();
				}
			}
		}.start();
		
	}

	/**
	 * Stores the download callback. No code here calls it.
	 */
	public void setDownCallBack(IDownCallBack downCallback){
		this.downCallback = downCallback;
	}
	
	
	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static SCJProtocolParse getInstance(Context context) {
		if(instance==null){
			instance=new SCJProtocolParse(context);
		}
		return instance;
	}
	
	/**
	 * Builds one JSON object from the four values. Example: token 5, msg_id 2, param "on", type
	 * "stream_type" gives an object with those four keys and values. The array and SendParam built
	 * here are not part of the result.
	 */
	public String commandParam(int token, int msg_id,String param,String type){
		Util.log(tag, "commandParam(),msg_id="+msg_id+",type="+type);
		SendParam mParam = new SendParam();
		JSONArray jsonArray = new JSONArray();
		JSONObject menber = new JSONObject();
		try {
			menber.put("token", token);
			menber.put("msg_id", msg_id);
			menber.put("param", param);
			menber.put("type", type);
			Util.log(tag, "4commandParam(),Command="+menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the text even if a put failed, so the object may then lack some keys.
		return menber.toString();
	}
	
	/**
	 * Builds a command string for a few msg_ids into the local jsonCMD. Most cases only log.
	 */
	public void sendCommand(int token, int msg_id, String type, String param, int offset, int fetch_size) {
		Util.log(tag, "=>>sendCommand(),msg_id="+msg_id+",token="+token+",type="+type+",param="+param);
		String jsonCMD = null;
		switch(msg_id) {
			case 0x0002://set Setting/get DeviceInfo!
				Util.log(tag, "get DeviceInfo!");
				// Only these three setting types build a command. Any other type leaves jsonCMD
				// null.
				if(type.equals(std_def_video)||type.equals(stream_while_record)||type.equals(stream_type)){
					Util.log(tag, "get DeviceInfo! Type="+type);
					jsonCMD = commandParam(msg_id,token, type, param);
				}
				break;
			case 0x0003://get/set Setting
				Util.log(tag, "get all current settings!");
				break;
			case 0x0006://AMBA_GET_NUMB_FILES!
				Util.log(tag, "AMBA_GET_NUMB_FILES");
				break;
			case 0x0007://AMBA_NOTIFICATION!
				Util.log(tag, "AMBA_NOTIFICATION");
				break;
			case 0x000b:
				Util.log(tag, "get DeviceInfo!");
				break;
			case 0x0101:
				Util.log(tag, "start Session!");
				Util.log(tag, "start Session:jsonCMD="+jsonCMD);
				break;
			case 0x0103:
				Util.log(tag, "reset VF!");
				break;
			case 0x0104:
				Util.log(tag, "AMBA_STOP_VF!");
				break;
			case 0x0201:
				// 0x0201 (513) is the one case that uses the token argument. The cases below use
				// the static token_number.
				jsonCMD = "{ \"msg_id\": 513,\"token\": "+token+" }";
				break;
			case 0x0502:
				Util.log(tag, "==>LS");
				// LS (1282) and CD (1283) both name the fixed directory
				// /tmp/fuse_d/DCIM/100MEDIA/.
				jsonCMD = "{ \"msg_id\": 1282,\"token\": "+token_number+", \"param\" :"+"\"/tmp/fuse_d/DCIM/100MEDIA/\""+" }";
				break;
			case 0x0503:
				Util.log(tag, "==>CD");
				jsonCMD = "{ \"msg_id\": 1283,\"token\": "+token_number+", \"param\" :"+"\"/tmp/fuse_d/DCIM/100MEDIA/\""+" }";
				break;
			case 0x0504:
				Util.log(tag, "==>PWD:token_number="+token_number);
				jsonCMD = "{ \"msg_id\":1284,\"token\": "+token_number+" }";
				break; 
			case 0x0505:
				Util.log(tag, "==>GET_FILE");
				// GET_FILE (1285) asks for a fixed file name from offset 0 with fetch_size 1024.
				jsonCMD = "{ \"msg_id\": 1285,\"token\": "+token_number+", \"param\":\""+"01011401_3649.mp4"+"\",\"offset\":0,\"fetch_size\":1024 }";
				break;
			case 0x0506:
				Util.log(tag, "==>>>AMBA_PUT_FILE");
				// PUT_FILE (1286) puts param in as the file name, with the same offset and fetch
				// size.
				jsonCMD = "{ \"msg_id\": 1286,\"token\": "+token_number+", \"param\":\""+param+"\",\"offset\":0,\"fetch_size\":1024 }";
				Util.log(tag, "==>AMBA_PUT_FILE");
				break;
			default:
				break;
			
		}
	
	}
	
	/**
	 * Returns the rval of a response to messageId, 7 for a notification, or -1.
	 * @param retString
	 * @param messageId
	 */
	 public int getCamReturn(String retString, int messageId) {
		 Log.d("SCJ", "getCamReturn(): messageId = " + messageId + ", " + retString);
		 int msg_id = -1;
		 JSONObject jObject = null;
		 try {
			 // A null or malformed retString throws here and gives -1 without the msg_id check.
			 jObject = new JSONObject(retString);
		 } catch (Exception e) {
			 e.printStackTrace();
			 return -1;
		 }
	                
		 int ret;
		 try {
			 msg_id = jObject.getInt("msg_id");
			 if (msg_id == 0x0007) {
				 ret = msg_id;
			} else {
				 if (msg_id != messageId) {
					 ret = -1;
				 } else {
					 // Example: the reply {"rval":0,"msg_id":1285,"size":2048} returns 0 for
					 // messageId 1285 and -1 for 1282. A matching reply without rval also returns
					 // -1. The camera's own rval -1 looks the same, so callers cannot tell these
					 // cases apart.
					 ret = jObject.getInt("rval");
				 }
			}
		} catch (JSONException e) {
			ret = -1;
			e.printStackTrace();
		}
		 Log.d(getClass().getSimpleName(), "getCamReturn: ret =" + ret);
		 return ret;
	  
	  }
	/**
	 * Parses an LS response into a list of FilesBean and broadcasts it.
	 * @param jsonString
	 * @throws JSONException 
	 */
	@SuppressWarnings("null")
	public List getFilesName(String jsonString) throws JSONException {
		// Returns null for null input or a negative rval. Otherwise it returns the list, which may
		// be empty, and a JSONException from a missing listing reaches the caller.
		Util.log(tag, "=============>>>getFilesName()<<<===================");
		List list = null;
		if(jsonString == null){
			Util.log(tag, "getFilesName(),jsonString is NULL");
		}
		else {
			try {
				JSONObject js = new JSONObject(jsonString);
				String id = js.get("msg_id").toString();
				int msg_id = Integer.valueOf(id).intValue();
				// get throws when rval is absent. The catch below then lets parsing go on to the
				// listing. A negative rval reports the error through getServiceError and stops.
				if(js.get("rval").toString() != null) {
					String rval = js.get("rval").toString();
					if(rval != null && Integer.valueOf(rval).intValue()<0) {
						Util.log(tag, "getFilesName():getData id ERROR !!! rval="+rval);
						getServiceError(rval,msg_id);
						return null;
					}
				}
			} catch(JSONException e) {
				e.printStackTrace();
				Util.log(tag, "getFilesName():Exception="+e.getStackTrace());
			} catch (Exception e) {
				e.printStackTrace();
			}
			list = new ArrayList();
			JSONObject json = new JSONObject(jsonString);
			// getJSONArray throws rather than returning null when listing is missing. So an empty
			// listing is the case that sends command.ls.data.null.
			JSONArray jsonArray = json.getJSONArray("listing");
			if(jsonArray == null||jsonArray.length() == 0){
				Util.log(tag, "==================SendBroadCast!!,list data is null");
				Intent intent = new Intent("command.ls.data.null");
				context.sendBroadcast(intent);
			}
			else {
				for(int i=0; i < jsonArray.length(); i++) {
					Map map = new HashMap();
				    JSONObject object = (JSONObject) jsonArray.get(i);
				    String str = jsonArray.get(i).toString();
				    // Each entry is a one-key object. For {"name":"value"} the split on quotes
				    // gives {, name, :, value, }, so index 1 is the name and index 3 the value.
				    // Quotes escaped inside a name would move these indexes.
				    String[] strArray = str.split("\"");
				    String thmFileName = Util.getFileNameNoEx(strArray[1]);
				    Util.log(tag, "0thmName is ="+thmFileName);
				    // Takes the last four characters. A base name shorter than four characters
				    // throws StringIndexOutOfBoundsException here.
				    String thmTagName = thmFileName.substring(thmFileName.length()-4, thmFileName.length());
				    Util.log(tag, "=======>>thmName is ="+thmTagName);
				    // A thumbnail entry is listed under its video's name. Example: a base name
				    // "A001_thm" with value v becomes "A001.MP4\tv" with thm "1". An earlier entry
				    // with exactly that text is removed first, so the thumbnail entry replaces it.
				    // A plain entry that comes later in the listing stays next to it.
				    if("_thm".equals(thmTagName)){//判断后缀是否为"_thm",如果是则为缩略图
				    	StringBuffer strBuff = new StringBuffer();
				    	FilesBean bean = new FilesBean();
				    	String thm = thmFileName.substring(0, thmFileName.length() - 4);
				    	String fileTagName = strBuff.append(thm).append(".MP4").append("\t").append(strArray[3]).toString();
				    	Util.log(tag, "==>> Thm=======>>fileTagName is ="+fileTagName);
				    	for(Iterator it = list.iterator();it.hasNext();) {
				    		FilesBean b = (FilesBean) it.next();
				    		if(b.getName().equals(fileTagName)) {
				    			it.remove();
				    		}
				    	}
				    	bean.setName(fileTagName);
				    	bean.setThm("1");
						list.add(bean);
				    }
				    else {//不是则添加文件列表
				    	// Plain entry: the file name and its value joined by a tab, with thm "0".
				    	StringBuffer strBuff = new StringBuffer();
				    	FilesBean bean1 = new FilesBean();
				    	String fileName = strBuff.append(strArray[1]).append("\t").append(strArray[3]).toString();
				    	Util.log(tag, "==>>!Thm=======>>fileName is ="+fileName);
				    	bean1.setName(fileName);
				    	bean1.setThm("0");
						list.add(bean1);
				    }
				}
				// list is never null here. The extra is stored under "list" as a Serializable
				// ArrayList.
				if(list != null && list.size() != 0){
					Util.log(tag, "==================SendBroadCast!!,list.size()="+list.size());
					Intent intent = new Intent("command.ls.video");
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", (Serializable) list);
					intent.putExtras(bundle);
					context.sendBroadcast(intent);
				}
			}
		}
		
		return list;
	}
	/**
	 * Handles one camera response according to its msg_id.
	 * @param data
	 */
	public void getServiceData(String data) {
		// Every reply and notification from the camera passes through here, whether from mHandler
		// or directly from sendStartSession, getFileList and getDownLoadFileSize.
		Util.log(tag, "getServiceData():getData="+data);
		Util.log(tag, "==:getServiceData():==");
		int msg_id = 0;
		String rval = null;
		try {
			JSONObject json = new JSONObject(data);
			// optString gives "" when msg_id is absent. Integer.valueOf("") then throws
			// NumberFormatException, which leads to the servce.data.error broadcast at the end.
			msg_id = Integer.valueOf(json.optString("msg_id").toString()).intValue();
			Util.log(tag, "getServiceData():msg_id="+msg_id);
			
			// Every other reply must carry a numeric rval, or the same NumberFormatException
			// follows. A negative rval never reaches the switch. 515 (0x0203) sends start.camera
			// with that rval, and all other ids go to getServiceError.
			if(msg_id != 7 && msg_id != 1793 && msg_id != 5889) {//AMBA_NOTIFICATION,Query Session,Session heartbeat
				rval = json.optString("rval");					
				if(Integer.valueOf(rval).intValue()<0) {
					Util.log(tag, "getServiceData():getData id ERROR !!! rval="+rval);
					try {
						if(msg_id == 515) {
							String record_rval = json.get("rval").toString();
							Util.log(tag, "getServiceData(),=>record_rval="+record_rval);
							Intent in = new Intent("start.camera");
							Bundle bund = new Bundle();
							bund.putString("rval", record_rval);
							in.putExtras(bund);
							context.sendBroadcast(in);
						}
						else {
							getServiceError(rval,msg_id);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
			// Every branch below sees rval as null (ids 7, 1793, 5889) or as a non-negative number
			// in text.
			switch(Integer.valueOf(msg_id)) {
				case 0x0001://AMBA_GET_SETTING!
					Util.log(tag, "AMBA_GET_SETTING!");
					Util.log(tag, "getServiceData(),===>>AMBA_GET_SETTING!");
					// Reply to a get-setting (msg_id 1) query. When type is app_status and param
					// is anything but "record", stopVF starts the chain that ends in the 0x0104
					// case.
					String getType = json.optString("type").toString();
					String getParam = json.optString("param").toString();
					Util.log(tag, "getServiceData(),=>getType="+getType);
					Util.log(tag, "getServiceData(),=>getParam="+getParam);
					Intent getin = new Intent("get.settings");
					Bundle getbund = new Bundle();
					getbund.putString("type", getType);
					getbund.putString("param", getParam);
					getin.putExtras(getbund);
					context.sendBroadcast(getin);
					if(getType != null && getType.equals("app_status")) {
						if(getParam != null && !getParam.equals("record")) {
							stopVF();
						}
					}
					break;
				case 0x0002://AMBA_SET_SETTING!
					Util.log(tag, "AMBA_SET_SETTING!");
					String type = json.optString("type").toString();
					Util.log(tag, "get DeviceInfo!,type="+type);
					// Setting replies drive a second chain. std_def_video leads to setStreamType,
					// stream_type leads to setWhileRecord, and stream_while_record (like the
					// display, video and photo settings) leads to setResetVF. This matches the "Step 2"
					// to "Step 5" logs in those methods.
					if(type.equals(std_def_video)) {
						setStreamType();
					}
					else if(type.equals(stream_type)) {
						setWhileRecord();
					}
					else if(type.equals("display_brightness")
							||type.equals("g_sensor_threshold")
							||type.equals("stream_while_record")
							||type.equals("video_resolution")
							||type.equals("video_quality")
							||type.equals("video_stamp")
							||type.equals("photo_size")
							||type.equals("photo_stamp")
							||type.equals("language")
							||type.equals("mic")) {
						setResetVF();
					}
					else if(type.equals("lens_angle_left")
							||type.equals("lens_angle_right")
							||type.equals("lens_angle_stop")) {
						// get throws when rval is absent. The JSONException catch then sends
						// setResetVF for msg_id 2 in place of this broadcast.
						String lenstype = json.get("type").toString();
						String lensRval = json.get("rval").toString();
						Intent inte = new Intent("motor.success");
						Bundle bundl = new Bundle();
						bundl.putString("lensRval", lensRval);
						bundl.putString("lensType", lenstype);
						inte.putExtras(bundl);
						context.sendBroadcast(inte);
					}
					else if(type.equals("stream_out_type")) {
						// Reply to setRTSPStream. It is answered with reSetVF and its none_force
						// parameter.
						reSetVF();
					}
					break;
				case 0x0003://AMBA_CURRENT_SETTING!
					Util.log(tag, "get all current settings!");
					break;
				case 0x0004://AMBA_FORMAT sdcard!
					Util.log(tag, "getServiceData(),===>>AMBA_FORMAT sdcard!");
					// Reply to a format: action-only broadcast.
					sendBroadCast("set.format.sdcard.over");
					break;
				case 0x0007://AMBA_NOTIFICATION!
					Util.log(tag, "AMBA_NOTIFICATION!");
					// The notification text is parsed a second time in getNotification, which
					// picks the broadcast from its type.
					getNotification(data);
					break;
				case 0x000b:
					Util.log(tag, "get DeviceInfo!");
					break;
				case 0x0101://AMBA_START_SESSION!
					Util.log(tag, "getServiceData(),===>>AMBA_START_SESSION<<<<<<*********");
					// get throws without param, and a param that is not a number throws
					// NumberFormatException, so the token is set only from a numeric param.
					String param_session = json.get("param").toString();
					token_number = Integer.valueOf(param_session);
					// Shared with ProtocolParse, so both parsers send the same session token.
					ProtocolParse.token_number = token_number;
					Util.log(tag, "getServiceData(),start Session!!!!token_number="+param_session);
					Util.log(tag, "=======================================================================");
					sendBroadCast("wifi_respone.success");
					// Must follow the token assignment, because getModeStates copies token_number
					// into its command. Its reply arrives in the 0x0001 case.
					getModeStates("app_status");
					break;
				case 0x0102:
					Util.log(tag, "Stop session!");
					// Reply to stop session. Receivers of scj.exit.apk handle it.
					sendBroadCast("scj.exit.apk");
					break;
				case 0x0103://AMBA_RESET_VF!
					Util.log(tag, "reset VF!");
					sendBroadCast("set.reset.vf.over");
					break;
				case 0x0104://AMBA_STOP_VF!
					Util.log(tag, "AMBA_STOP_VF!");
					// An open SCJ settings screen sends its value once the viewfinder has stopped.
					if(org.videolan.scj.activity.SCJVideoSettings.setSettingTAG
							|| org.videolan.scj.activity.SCJPhotoSettings.setSettingTAG
							|| org.videolan.scj.activity.SCJSystemSettings.setSettingTAG) {
						sendBroadCast("set.vf.over");
						break;
					}
					// Sent as two separate commands, and their replies return as two 0x0002
					// replies. save_low_resolution_clip matches no branch there, while
					// stream_out_type leads on to reSetVF.
					SetThmFile();
					setRTSPStream();
					break;
				case 0x0201:
					Util.log(tag, "AMBA_RECOED_START!");
					// rval is the camera's non-negative result here, so on wifi_respone.code
					// receivers can tell success from a getServiceError report by the sign of
					// errorCode.
					currentMode = "record_mode";
					Intent reCordStartIntent = new Intent("wifi_respone.code");
					Bundle bd = new Bundle();
					bd.putString("msg_id", String.valueOf(msg_id));
					bd.putString("errorCode", rval);
					reCordStartIntent.putExtras(bd);
					context.sendBroadcast(reCordStartIntent);
					break;
				case 0x0202:
					Util.log(tag, "-----------1----Stop--Record-----Command.AMBA_RECOED_STOP---------");
					Intent stopIntent = new Intent("wifi_respone.code");
					Bundle stopBun = new Bundle();
					stopBun.putString("msg_id", String.valueOf(msg_id));
					stopBun.putString("errorCode", rval);
					stopIntent.putExtras(stopBun);
					context.sendBroadcast(stopIntent);
					// Lets a later 0x1805 reply send close.msg.
					isClosedMsg = true;
					break;
				case 0x0203:
					Util.log(tag, "AMBA_GET_RECORD_TIME!");
					Util.log(tag, "getServiceData(),===>>AMBA_GET_RECORD_TIME!");
					// Negative results of 0x0203 (515) were sent as start.camera earlier, so this
					// rval is never negative.
					String record_rval = json.get("rval").toString();
					String record_param = json.get("param").toString();
					Util.log(tag, "getServiceData(),=>record_rval="+record_rval);
					Util.log(tag, "getServiceData(),=>record_param="+record_param);
					Intent in = new Intent("get.record.time");
					Bundle bund = new Bundle();
					bund.putString("rval", record_rval);
					bund.putString("param", record_param);
					in.putExtras(bund);
					context.sendBroadcast(in);
					break;
				case 0x0301://AMBA_CAPTURE!
					Intent inphoto = new Intent("wifi_respone.code");
					Bundle captureBun = new Bundle();
					captureBun.putString("msg_id", String.valueOf(msg_id));
					captureBun.putString("errorCode", rval);
					inphoto.putExtras(captureBun);
					context.sendBroadcast(inphoto);
					break;
				case 0x0401:
					// Thumbnail reply. get throws without size, and getString throws without
					// md5sum. The file.download.start action is the same one the 0x0505 case
					// sends.
					String thum_size = json.get("size").toString();
					md5sum = json.getString("md5sum");
					Util.log(tag, "sendBroadcast(),action=file.download.start");
					Util.log(tag, "sendBroadcast(),thum_size="+thum_size);
					Intent i = new Intent("file.download.start");
					Bundle b = new Bundle();
					b.putString("size", thum_size);
					i.putExtras(b);//存储传递大thum_size的值 start downLoad thum
					context.sendBroadcast(i);
					break;
				case 0x0501://AMBA_DELETE!
					Util.log(tag, "Command.AMBA_DEL_FILE");
					Intent dleIntent = new Intent("delete.success");
					Bundle dltBun = new Bundle();
					dltBun.putString("msg_id", String.valueOf(msg_id));
					dltBun.putString("rval", rval);
					dleIntent.putExtras(dltBun);
					context.sendBroadcast(dleIntent);
					break;
				case 0x0502:
					Util.log(tag, "getServiceData(),===>>LS!");
					//LS处理程序
					isClosedMsg = false;
					// get throws when listing is absent, so getFilesName runs only on a reply that
					// has it. Its returned list is dropped; its broadcasts carry the result.
					String listFileName = json.get("listing").toString();
					getFilesName(data);
					break;
				case 0x0503:
					Util.log(tag, "getServiceData(),===>>CD!");
					// CD reply. get throws if pwd is missing. The value is not passed on.
					String cdparam = json.get("pwd").toString();
					break;
				case 0x0504:
					Util.log(tag, "getServiceData(),===>>PWD!");
					break;
				case 0x0505:
					Util.log(tag, "getServiceData(),===>>AMBA_GET_FILE!");
					// File size as text, sent on the same file.download.start action as a
					// thumbnail.
					String size = json.get("size").toString();
					Util.log(tag, "getServiceData(),=>size="+size);
					
					Intent intent = new Intent("file.download.start");
					Bundle bundle = new Bundle();
					bundle.putString("size", size);
					intent.putExtras(bundle);
					context.sendBroadcast(intent);
					break;
				case 0x0506:
					Util.log(tag, "getServiceData(),===>>AMBA_PUT_FILE!");
					break;
				case 0x0507:
					Util.log(tag, "getServiceData(),===>>AMBA_CANCEL_GET_FILE!");
					break;
				case 0x0701://AMBA_QUERY_SESSION_HOLDER!
					Util.log(tag, "getServiceData(),===>>AMBA_QUERY_SESSION_HOLDER!");
					try {
						// Answers the session-holder query with msg_id 1793, rval 0 and the
						// current token. The reply to that skips the rval check above.
						sendCommandToServer(sendQuerySession());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 0x1002:
					Util.log(tag, "getServiceData(),===>>AMBA_METERING_MODE!");
					// The metering-mode reply is followed by a viewfinder reset.
					setResetVF();
					break;
				case 0x1003:
					Util.log(tag, "getServiceData(),===>>AMBA_RESET!");
					sendBroadCast("set.reset.over");
					break;
				case 0x1601:
					Util.log(tag, "******************getServiceData(),Lens===>>AMBA_LENS_MODE!");
					Util.log(tag, "getServiceData(),=>msg_id="+String.valueOf(msg_id));
					Util.log(tag, "getServiceData(),=>rval="+rval);
					String msgID = String.valueOf(msg_id);
					// motor.success carries msg_id and errorCode here. From the 0x0002 lens branch
					// it carries lensRval and lensType instead.
					Intent lensIntent = new Intent("motor.success");
					Bundle lensBunble = new Bundle();
					lensBunble.putString("msg_id", msgID);
					lensBunble.putString("errorCode", rval);
					lensIntent.putExtras(lensBunble);
					context.sendBroadcast(lensIntent);
					break;
				case 0x1701://AMBA_SESSION_HARTBEAT!
					Util.log(tag, "getServiceData(),===>>AMBA_SESSION_HARTBEAT!");
					break;
				case 0x1801:
					Util.log(tag, "getServiceData(),6145===>>AMBA_EXIT_PHOTO_MODE!");
					// 0x1801 and 0x1804 send the types out_dv_mode and in_dv_mode on
					// photo.mode.changed. Photo notifications send out_photo_mode and
					// in_photo_mode on that same action.
					Intent photoIntent = new Intent("photo.mode.changed");
					Bundle photoBundle = new Bundle();
					photoBundle.putString("type", "out_dv_mode");
					photoIntent.putExtras(photoBundle);
					context.sendBroadcast(photoIntent);
					break;
				case 0x1802:
					Util.log(tag, "getServiceData(),6146===>>AMBA_EXIT_OR_ENTRY_DV_MODE!");
					break;
				case 0x1803:
					Util.log(tag, "getServiceData(),6147===>>AMBA_CLOSE_HDR!");
					break;
				case 0x1804:
					Util.log(tag, "getServiceData(),6148===>>AMBA_ENTRY_PHOTO_MODE!");
					Intent inphotoIntent = new Intent("photo.mode.changed");
					Bundle inphotoBundle = new Bundle();
					inphotoBundle.putString("type", "in_dv_mode");
					inphotoIntent.putExtras(inphotoBundle);
					context.sendBroadcast(inphotoIntent);
					break;
				case 0x1805:
					Util.log(tag, "-------6149----2----Closed--MSG-----Command.AMBA_ENTRY_CLOSE_MSG---------");
					Util.log(tag, "getServiceData(),6149===>>AMBA_ENTRY_CLOSE_MSG!,isClosedMsg"+isClosedMsg);
					// True only if a record-stop reply has come since the last LS reply.
					if(isClosedMsg) {
                        Util.log(tag, "getServiceData(),6149===>>LS.get File list!!");
						Intent msgIntent = new Intent("close.msg");
						Bundle msgBundle = new Bundle();
						msgBundle.putString("type", "close_msg");
						msgIntent.putExtras(msgBundle);
						context.sendBroadcast(msgIntent);
					}
					break;
				}
		} catch (JSONException e) {
			// msg_id is still 0 when the text itself was not JSON. For setting replies (1 or 2)
			// with a missing field, setResetVF is sent so the settings chain still reaches its
			// last step.
			if(msg_id == 2||msg_id==1){
				setResetVF();
				return;
			}

			e.printStackTrace();
			Util.log(tag, "getServiceData():JSONException="+e.getStackTrace());
			try {
				// Pauses the calling thread for 200 ms, which is the handler's thread when the
				// reply came through mHandler.
				Thread.currentThread();
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			// Covers the NumberFormatException from a missing or non-numeric msg_id or rval, and
			// any other runtime failure.
			e.printStackTrace();
			sendBroadCast("servce.data.error");
		}
	}
	/**
	 * Sends a broadcast for a camera notification according to its type.
	 * @param cmd
	 */
	private void getNotification(String cmd) {
		// Each notification type maps to one broadcast, toast or reply. Any other type does
		// nothing.
		Util.log(tag, "getNotification()");
		try {
			JSONObject jsonObject = new JSONObject(cmd);
			// getString throws when type is missing. The catch then ends the method and nothing is
			// sent.
			String type = jsonObject.getString("type");
			Util.log(tag, "getNotification(),type="+type);
			if("starting_video_record".equals(type)){
				// The two record notifications pass their type through as a plain extra on
				// separate actions.
				Intent recordIntent = new Intent("scj.notification.starting.record");
				recordIntent.putExtra("type", type);
				context.sendBroadcast(recordIntent);
			}
			else if("video_record_complete".equals(type)){
				Intent perviewIntent = new Intent("scj.notification.closed.record");
				perviewIntent.putExtra("type", type);
				context.sendBroadcast(perviewIntent);
			}
			else if("get_file_complete".equals(type)){
			   sendBroadCast("file.download.over");
			   //下载完毕！
			}
			else if(type.equals("tools")||type.equals("recording")||type.equals("lens_angle")){
				// Stores the mode and broadcasts it on ck100.app.mode.changed.
				currentMode = type;
				Intent getin = new Intent("ck100.app.mode.changed");
				Bundle getbund = new Bundle();
				getbund.putString("type", type);
				getin.putExtras(getbund);
				context.sendBroadcast(getin);
			}
			else if(type.equals("out_dv_mode")||type.equals("in_dv_mode")){
				Intent dvIntent = new Intent("dv.mode.changed");
				Bundle dvBundle = new Bundle();
				dvBundle.putString("type", type);
				dvIntent.putExtras(dvBundle);
				context.sendBroadcast(dvIntent);
			}
			else if(type.equals("out_photo_mode")||type.equals("in_photo_mode")){
				Intent photoIntent = new Intent("photo.mode.changed");
				Bundle photoBundle = new Bundle();
				photoBundle.putString("type", type);
				photoIntent.putExtras(photoBundle);
				context.sendBroadcast(photoIntent);
			}
			else if("mic_status_changed".equals(type)){
				// getString throws when param is absent. The outer catch then drops the whole
				// notification.
				String param = jsonObject.getString("param");
				Util.log(tag, "getNotification(),param="+param);
				Intent lensIntent = new Intent("mic.states");
				Bundle lensBunble = new Bundle();
				lensBunble.putString("param", param);
				lensIntent.putExtras(lensBunble);
				context.sendBroadcast(lensIntent);
				
			}
			else if("video_lock_manage".equals(type)){
				String param = jsonObject.getString("param");
				Util.log(tag, "getNotification(),param="+param);
				Intent lockIntent = new Intent("lock.states");
				Bundle lockBunble = new Bundle();
				lockBunble.putString("param", param);
				lockIntent.putExtras(lockBunble);
				context.sendBroadcast(lockIntent);
			}
			else if("auto_file_delete".equals(type)){
				String param = jsonObject.getString("param");
				Util.log(tag, "getNotification(),param="+param);
				String[] arrayParam = param.split("/");
				Util.log(tag, "getNotification(),arrayParam.length="+arrayParam.length);
				String text = context.getResources().getString(R.string.auto_deleted_file).toString();
			}
			else if("card_full".equals(type)){
				// 0 is Toast.LENGTH_SHORT. show() needs a thread with a Looper, as the handler's
				// thread has.
				Toast.makeText(context, R.string.sdcard_full, 0).show();
			}
			else if("not_need_off_hdr".equals(type) || "not_need_off_hdr".equals(type)){
				Util.log(tag, "getNotification(),get closeHDR");
			}
			else if("heart_beat".equals(type)){
				// Answers with a 5889 command through sendCommandToServer. That reply skips the
				// rval check in getServiceData.
				sendHeartBeatSession();
			}
			else if("mic".equals(type)){
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void upDB(int token){
		Util.log(tag, "upDB(),token="+token);
		// The value of mQueryAll decides: nonzero updates the stored token through the static
		// mUpdataToken, and zero inserts it.
		int count = mDbUtils.mQueryAll();

		if (count != 0){
			int s = DbUtils.mUpdataToken(String.valueOf(token),null);
			Util.log(tag, "upDB(),mUpdataToken,s="+s);
		}
		else {
			DbUtils.mInsertName(String.valueOf(token),null);
			Util.log(tag, "upDB(),mInsertToken ");
		}
	}
	
	private int findDBToken(){
		// Returns mQueryAll's value as the token.
		int session_token = mDbUtils.mQueryAll();
		Util.log(tag, "findDBToken(),  session_token: "+session_token);
		return session_token;
	}
	

	private String sendQuerySession(){
		Util.log(tag, "sendQuerySession()");
		JSONArray jsonArray = new JSONArray();
		JSONObject menber = new JSONObject();
		try {
			// Only builds the text. The 0x0701 case sends it.
			menber.put("rval", 0);
			menber.put("msg_id", 1793);
			menber.put("token", token_number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "sendQuerySession(),menber="+menber.toString());
		return menber.toString();
	}
	
	private String sendHeartBeatSession(){
		Util.log(tag, "==>>sendHeartBeatSession()<==");
		JSONArray jsonArray = new JSONArray();
		JSONObject menber = new JSONObject();
		try {
			// Unlike sendQuerySession this sends the command itself. It also returns the text.
			menber.put("param", 3);
			menber.put("token", token_number);
			menber.put("msg_id", 5889);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag, "sendHeartBeatSession(),menber="+menber.toString());
		try {
			sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menber.toString();
	}
	public void getServiceError(String error,int msg_id) {
		// Integer.valueOf throws NumberFormatException on a non-numeric code. Callers pass the
		// rval string they have already parsed as an int.
		int errorCode = Integer.valueOf(error);

			switch(errorCode) {
				case -1://UNKOWN_ERROR
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": UNKOWN_ERROR");
					break;
				case -3://SESSION_START_FAIL
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": SESSION_START_FAIL");
					break;
				case -5://REACH_MAX_CLNT
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": REACH_MAX_CLNT");
					break;
				case -7://JSON_PACKAGE_ERROR
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": JSON_PACKAGE_ERROR");
					break;
				case -8://JSON_PACKAGE_TIMEOUT
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": JSON_PACKAGE_TIMEOUT");
					break;
				case -9://JSON_SYNTAX_ERROR
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": JSON_SYNTAX_ERROR");
					break;
				case -13://INVALID_OPTION_VALUE
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": INVALID_OPTION_VALUE");
					break;
				case -14://INVALID_OPERATION
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": INVALID_OPERATION");
					break;
				case -16 :// HDMI_INSERTED
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": HDMI_INSERTED");
					break;
				case -17 ://NO_MORE_SPACE
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": NO_MORE_SPACE");
					break;
				case -18 ://CARD_PROTECTED
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": CARD_PROTECTED");
					break;
				case -19 ://NO_MORE_MEMORY
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": NO_MORE_MEMORY");
					break;
				case -20://PIV_NOT_ALLOWED
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": PIV_NOT_ALLOWED");
					break;
				case -21 :// SYSTEM_BUSY
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": SYSTEM_BUSY");
					break;
				case -22://APP_NOT_READY
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+": APP_NOT_READY");
					break;
				default:
					Util.log(tag, "Service Error return,Error Code is: "+errorCode+":UNKNOWN ERROR!!");
					break;
			}
            // Every code, named or not, ends here. Example: rval "-21" for msg_id 513 logs
            // SYSTEM_BUSY and broadcasts wifi_respone.code with msg_id "513" and errorCode "-21".
            Intent in = new Intent("wifi_respone.code");
            Bundle bund = new Bundle();
            bund.putString("msg_id", String.valueOf(msg_id));
            bund.putString("errorCode", String.valueOf(errorCode));
            in.putExtras(bund);
                context.sendBroadcast(in);

	
	}
	
	
	/**
	 * Writes cmd, reads one reply of up to 1024 bytes, and returns its size field when the reply
	 * is for 1285 with rval 0. Otherwise it returns 0, which is also the result on an exception or
	 * an empty read.
	 */
	public synchronized int getDownFile(String cmd) {
		int result = 0;
		String camResponse = null;
		int size = 0;
		Log.d(tag, "===>>getFileList()<<====");
		try {
				// The writer wraps the socket's stream and is not closed, because closing it would
				// close the socket.
				PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
				toServer.println(cmd);
				toServer.flush();
				InputStream fromServer = ctrlSocket.getInputStream();
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0) {
					camResponse = new String(getMessageBuf, 0, nbytesRead);
					Log.d(tag, "*****************getFileList(),camResponse="+camResponse);
				}
				Log.d(tag, "getFileList(),end camResponse="+camResponse);
				result = getCamReturn(camResponse,1285);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// The reply already parsed in getCamReturn, so this parse does not fail. A missing size
		// leaves 0.
		if (result == 0 && camResponse != null) {
				JSONObject jObject = null;
				try {
					jObject = new JSONObject(camResponse);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					size = jObject.getInt("size");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		return size;
	}
	/**
	 * Action-only broadcast through the static context.
	 */
	public  void sendBroadCast(String action){
			Util.log(tag, "==>>>>>>>>>>>>>sendBroadCast(),action="+action);
			Intent intent = new Intent(action);
			context.sendBroadcast(intent);

	}


	/**
	 * close the control socket
	 * @throws IOException 
	 */
	public void closeSocket() throws IOException{
		Util.log(tag, "==>closeSocket()<==");
		// Closes only the control socket, and only while it is connected. The data socket is left
		// open.
		if(ctrlSocket!=null&&ctrlSocket.isConnected()){
			ctrlSocket.close();
			ctrlSocket=null;
		}
	}
	

	public int sendStartSession(String cmd) {
		Util.log(tag, "sendStartSession(),cmd="+cmd);
		int result = 0;
		try {
			
			// A null ctrlSocket (before the static thread succeeds, or after closeSocket) makes
			// this open both sockets again. The data connect has no timeout; the control connect
			// times out after 3 s.
			if(ctrlSocket == null){
				Util.log(tag, "sendStartSession(),ctrlSocket is null! To new Socket!!!");
				dataSocket = new Socket();
				dataSocket.connect(new InetSocketAddress(Constants.CAMERA_HOST, 8787));
				
				ctrlSocket = new Socket();
				ctrlSocket.connect(new InetSocketAddress(Constants.CAMERA_HOST, 7878),3000);
			}

			PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());	
				toServer.println(cmd);
				toServer.flush();
			Util.log(tag, "=====>>>>>>>>writer.flush();");
				InputStream fromServer = ctrlSocket.getInputStream();
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0) {
					String camResponse = new String(getMessageBuf, 0, nbytesRead);
					Util.log(tag, "camResponse="+camResponse);
					// getServiceData runs before the check. For a 0x0101 reply it stores the token
					// and sends the app_status query, then getCamReturn checks the reply against
					// 257 (0x0101). The result stays 0 when nothing was read.
					getServiceData(camResponse);
					result = getCamReturn(camResponse,257);
				}
		} catch(IOException e) {
			Log.e("SCJ", "From Wifi Camera Host data HostException!!");
			e.printStackTrace();
			// A connect or I/O failure is reported on socket.host.error.
			sendBroadCast("socket.host.error");
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return result;
	}
	
	public void getFileList(String cmd) {
		// Read buffer of 40 KB. The bytes gathered go into baos.
		int size = 1024*40;
		int nbytesRead = 0;
		byte[] readBuf = new byte[size];	
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		Util.log(tag, "getFileList(),cmd="+cmd);
		try {
			PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
			toServer.println(cmd);
				toServer.flush();
			Util.log(tag, "getFileList(),toServer.flush()");
				InputStream fromServer = ctrlSocket.getInputStream();
           
                // Keeps reading until what came ends in "}]}" or "[]}", the tail of an LS reply whose
                // listing (of objects, or empty) is placed last. The test looks at the bytes gathered
                // so far, so the three characters may arrive in different reads.
                while(true) {
                	// At end of stream read returns -1. baos.write then throws, which the generic
                	// catch logs.
                	int length = fromServer.read(readBuf, 0, size);
                	nbytesRead += length;
                	baos.write(readBuf, 0, length);
                	Util.log(tag, "getFileList(): nbytesRead = "+ nbytesRead);
                	byte[] gathered = baos.toByteArray();
                	if (nbytesRead > 2 && ((gathered[nbytesRead-1] == '}') && (gathered[nbytesRead-2] == ']') && 
							(gathered[nbytesRead-3] == '}' || gathered[nbytesRead-3] == '['))) {
                		Util.log(tag, "getFileList(): ===end=== ");
                		break;
                	} 
                }
                byte[] fileMessageBuf = baos.toByteArray();
				Util.log(tag, "getFileList(): ===end===fileMessageBuf.length="+ fileMessageBuf.length);
                baos.flush();
                baos.close();
                // The whole reply goes to getServiceData, which parses the listing in its 0x0502
                // case.
                String camResponse = new String(fileMessageBuf, 0, fileMessageBuf.length);
                Util.log(tag, "camResponse="+camResponse);
                getServiceData(camResponse);
                return;

		} catch (UnknownHostException e) {
 
			e.printStackTrace();
            Util.log(tag, "UnknownHostException="+e);
		} catch (IOException e) {
			e.printStackTrace();
			sendBroadCast("socket.host.error");
            Util.log(tag, "IOException="+e);
		} catch (Exception e) {
			e.printStackTrace();
            Util.log(tag, "Exception="+e);
		}

	}
	/**
	 * start or stop camera recording ,return int to describe current camera state 
	 * should return : 0 indicate camera state is normal , else report error code to controller
	 */
	public synchronized int startOrStopRecording(String cmd) {
		int result = 0;
		String camResponse = null;
		int id = 0;
		try {
			// msg_id from the command itself, or 0 if cmd is not JSON. The reply must carry the
			// same id.
			id = new JSONObject(cmd).getInt("msg_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Util.log(tag, "startOrStopRecording(),cmd="+cmd+",id="+id);
		try {
			
			PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
			toServer.println(cmd);
				toServer.flush();		
				InputStream fromServer = ctrlSocket.getInputStream();
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0) {
					 camResponse = new String(getMessageBuf, 0, nbytesRead);				
				}
				// The result is the camera's rval, 7 when a notification arrives first, or -1 for
				// a mismatch or no data. It stays 0 after an IOException. No broadcast is sent,
				// because getServiceData is not called.
				result = getCamReturn(camResponse,id);
		} catch (UnknownHostException e) {
		
			e.printStackTrace();
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		
		return result;
	}
        
    /**
     * send a capture command and return the camera's rval
     */
	public synchronized int takePhoto(String cmd) {
		int result = 0;
		int msgid = 0;
		String camResponse = null;
		try {
			// Same pattern as startOrStopRecording: one write, one read of up to 1024 bytes, and
			// the rval for the command's own msg_id.
			msgid = new JSONObject(cmd).getInt("msg_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Util.log(tag, "takePhoto(),cmd="+cmd);
		try {
			
			PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
			toServer.println(cmd);
				toServer.flush();
				InputStream fromServer = ctrlSocket.getInputStream();
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0) {
					 camResponse = new String(getMessageBuf, 0, nbytesRead);			
				}
				Util.log(tag, "takePhoto(),camResponse="+camResponse);
				result = getCamReturn(camResponse,msgid);
		} catch (UnknownHostException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
	
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	public synchronized int setLensMode(String cmd) {
		int result = 0;
		int msgid = 0;
		String camResponse = null;
		try {
			// Same single write and read as takePhoto, with the reply checked against the
			// command's msg_id.
			msgid = new JSONObject(cmd).getInt("msg_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Util.log(tag, "setLensMode(),cmd="+cmd);
		try {
			
			PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
			toServer.println(cmd);
				toServer.flush();
				InputStream fromServer = ctrlSocket.getInputStream();
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0) {
					 camResponse = new String(getMessageBuf, 0, nbytesRead);			
				}
				Util.log(tag, "setLensMode(),camResponse="+camResponse);
				result = getCamReturn(camResponse,msgid);
		} catch (UnknownHostException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
	
			e.printStackTrace();
		}
		
		return result;
	}
	
	public synchronized int setLensModeDirection(String cmd) {
		int result = 0;
		int msgid = 0;
		String camResponse = null;
		try {
			// Same as setLensMode, kept as a separate entry point for direction commands.
			msgid = new JSONObject(cmd).getInt("msg_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Util.log(tag, "setLensModeDirection(),cmd="+cmd);
		try {
			
			PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
			toServer.println(cmd);
				toServer.flush();
				InputStream fromServer = ctrlSocket.getInputStream();
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0) {
					 camResponse = new String(getMessageBuf, 0, nbytesRead);			
				}
				Util.log(tag, "setLensModeDirection(),camResponse="+camResponse);
				result = getCamReturn(camResponse,msgid);
		} catch (UnknownHostException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
	
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Same single write and read, but not synchronized, so it does not wait for the poller's lock
	 * on this instance.
	 */
	public int stopSession(String cmd) {
		int result = 0;
		int msgid = 0;
		String camResponse = null;
		try {
			msgid = new JSONObject(cmd).getInt("msg_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Util.log(tag, "stopSession(),cmd="+cmd);
		try {
			PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
			toServer.println(cmd);
				toServer.flush();
				InputStream fromServer = ctrlSocket.getInputStream();
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0) {
					camResponse = new String(getMessageBuf, 0, nbytesRead);			
				}
				Util.log(tag, "stopSession(),camResponse="+camResponse);
				result = getCamReturn(camResponse,msgid);
		} catch (UnknownHostException e) {
		
			e.printStackTrace();
		} catch (IOException e) {
	
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Same single write and read for setting commands, checked against the command's msg_id.
	 */
	public synchronized int videAndPhotoSetting(String cmd) {
		int result = 0;
		int msgid = 0;
		String camResponse = null;
		try {
			msgid = new JSONObject(cmd).getInt("msg_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Util.log(tag, "videAndPhotoSetting(),cmd="+cmd);

		try {
			
			PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
			toServer.println(cmd);
				toServer.flush();
				InputStream fromServer = ctrlSocket.getInputStream();
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0) {
					camResponse = new String(getMessageBuf, 0, nbytesRead);			
				}
				Util.log(tag, "stopSession(),camResponse="+camResponse);
				result = getCamReturn(camResponse,msgid);
		} catch (UnknownHostException e) {
		
			e.printStackTrace();
		} catch (IOException e) {
	
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * download file ,the app will receive file total size from AMBA,
	 * and then the app should open a new thread to receive file stream
	 * form AMBA
	 * @param cmd
	 */
	public synchronized int getDownLoadFileSize(String cmd) {
		int result = 0;
		int msgid = 0;
		String camResponse = null;
		try {
			msgid = new JSONObject(cmd).getInt("msg_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Util.log(tag, "getDownLoadFileSize(),cmd="+cmd);
		
		try {	
			PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
			toServer.println(cmd);
				toServer.flush();
				InputStream fromServer = ctrlSocket.getInputStream();
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0) {
					camResponse = new String(getMessageBuf, 0, nbytesRead);			
				}
				Util.log(tag, "getDownLoadFileSize(),camResponse="+camResponse);
				result = getCamReturn(camResponse,msgid);
				// -1 covers a mismatched id and the camera's own -1. Any other result goes to
				// getServiceData: a 0x0505 reply sends file.download.start, a negative rval goes
				// to getServiceError, and a notification (7) is handled as one.
				if(result !=-1){
					getServiceData(camResponse);
				}
				Util.log(tag, "getDownLoadFileSize(),result="+result);
		} catch (UnknownHostException e) {
	
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * download thumb ,the app will receive file total size from AMBA,
	 * and then the app should open a new thread to receive file stream
	 * form AMBA
	 * @param cmd
	 */
	public synchronized int getThumb(String cmd) {

		// Starts at -1, so an IOException returns -1. The reply is checked against 1025 (0x0401).
		int result = -1;
		String camResponse = null;
		int size = 0;
		Log.d(tag, "getThumb(),cmd="+cmd);
		
		try {
			
				PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
				toServer.println(cmd);
				toServer.flush();
				InputStream fromServer = ctrlSocket.getInputStream();
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0) {
					camResponse = new String(getMessageBuf, 0, nbytesRead);
				}
				result = getCamReturn(camResponse,1025);
				Log.d(tag, "getThumb(),result="+result);
				// Builds the same file.download.start broadcast as getServiceData's 0x0401 case,
				// without going through it, and stores the static md5sum.
				if(result == 0) {
					JSONObject jObject = null;
					try {
						jObject = new JSONObject(camResponse);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						size = jObject.getInt("size");
						md5sum = jObject.getString("md5sum");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Util.log(tag, "sendBroadcast(),action=file.download.start");
					Util.log(tag, "sendBroadcast(),size="+size);
					Intent intent = new Intent("file.download.start");
					Bundle bundle = new Bundle();
					bundle.putString("size", String.valueOf(size));//存储传递大size的值 start downLoad
					intent.putExtras(bundle);
					context.sendBroadcast(intent);
				}
		} catch (UnknownHostException e) {
	
			e.printStackTrace();
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * get battery level from AMBA
	 */
	public int getBatteryLevel(String cmd) {
		
		// -1 unless a reply for 13 (0x000d) has rval 0 and a non-null param.
		String camResponse = null;
		int batteryLevel = -1;
		Log.d(getClass().getSimpleName(), "getBatteryLevel()");
		try {
			
				PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
				toServer.println(cmd);
				toServer.flush();		
				InputStream fromServer = ctrlSocket.getInputStream();
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0) {
					 camResponse = new String(getMessageBuf, 0, nbytesRead);		
				}
				int result = getCamReturn(camResponse,13);
				if(result == 0) {
					JSONObject jObject = null;
					try {
						jObject = new JSONObject(camResponse);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// isNull is true for a missing key and for JSON null, so both leave -1. A
						// param that is not a number throws in getInt and also leaves -1.
						if(!jObject.isNull("param")) {
							batteryLevel = jObject.getInt("param");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d(getClass().getSimpleName(), "getBatteryLevel(): batteryLevel = "+ batteryLevel);
				}
		} catch (UnknownHostException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return batteryLevel;
	}
	
	
	
	/**
	 * content must be JSON array text. Each element comes back as text through getString.
	 */
	private String[] getJsonStringArray(String content) {
		
		JSONArray jArray = null;
		try {
			jArray = new JSONArray(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int n = jArray.length();
		String[] sArray = new String[n];
		for(int i=0; i<n; i++) {
			try {
				sArray[i] = jArray.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sArray;
	}

	/**
	 * send command to Server
	 * @param cmd
	 * @throws Exception 
	 */
	public synchronized int sendCommandToServer(String cmd) throws Exception {
		Util.log(tag, "Socket===>>sendCommandToServer():cmd="+cmd);
		int size = 0;
			// The command must be JSON, or this throws out of the method before anything is
			// queued.
			msg_id = new JSONObject(cmd).optString("msg_id").toString();
			Util.log(tag, "sendCommandToServer(),command  msg_id is :"+"msg_id= "+msg_id);
		if (cmd == null) {
			Util.log(tag, "sendCommandToServer(),command is null!");
			size = -1;
		} else {
			// The write and read happen later in the task, so this returns 0 at once. With
			// AsyncTask's default serial executor, queued commands run one at a time in submission
			// order. The reply reaches mHandler, not the caller.
			ServerTask commandTask = new ServerTask(context, mHandler,cmd);
			commandTask.execute();
		}
		return size;
	}
	/**
	 * Handles responses and commands posted from socket reads.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			String data = (String) msg.obj;
			switch (msg.what) {
			// The LS parser can also be reached directly. A JSONException from it is only logged.
			case GET_FILES_NAME:
				try {
					getFilesName(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case GET_SERVCIE_DATA:
				getServiceData(data);
				break;
			case GET_ERROR_DATA:
				break;
			case SOCKET:
				try {
					sendCommandToServer(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_SOCKET_DATA:
				// Reply text from sendCMD or the poller. spitServiceData splits joined replies or
				// joins fragments before getServiceData.
				spitServiceData(data);
			}
		}
	};
	

	/**
	 * Inner class, so sendCMD reads and writes the outer instance's socket, buffer and mHandler.
	 */
	public class ServerTask extends AsyncTask<Void,Void,String> {
		
		private final Context mContext;
		private final Handler handler;
		private final String cmd;

		public ServerTask(Context context,Handler handler,String cmd) {
			mContext = context;
			this.handler = handler;
			this.cmd = cmd;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Returns null, so onPostExecute always logs a null result.
			sendCMD(cmd);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Util.log(tag, "onPostExecute(),result="+result);
		}

		@Override
		protected void onCancelled() {
		}
		/**
		 * 发送命令给服务器
		 * @param cmd
		 */
		protected void sendCMD(String cmd){
			Log.d(tag, "sendCMD(),cmd="+cmd);
			// stopCheckEvent is synchronized, so it waits for a poller read in progress to finish.
			// Afterwards the poller reads nothing, and the reply to this command is read here.
			stopCheckEvent();
			String msg_id;
			int total = 0;
				try {
					msg_id = new JSONObject(cmd).optString("msg_id").toString();
					Util.log(tag, "=====>>>>>>>>msg_id="+msg_id);
					// LS replies span several reads, so getFileList reads and dispatches them
					// itself. That path does not restart the poller; the next command that is not
					// LS does.
					if (msg_id.equals("1282")) {
						getFileList(cmd);
					} else {
						Util.log(tag, "sendCommandToServer(),1111");
						PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
						toServer.println(cmd);
						toServer.flush();
						Util.log(tag, "=====>>>>>>>>writer.flush();");
						InputStream in = ctrlSocket.getInputStream();
							Util.log(tag, "*****************************getInputStream()*******************************"+"total="+total);
							// One read of up to 1024 bytes. Any remainder is picked up later by
							// the poller.
							int length  = in.read(getMessageBuf,0,getMessageBuf.length);
							if(length > 0) {
								Util.log(tag, "************()*********length="+length);
								String getData = new String(getMessageBuf, 0, length);
								Util.log(tag, "===>>>sendCMD(),get Server Respones,getData="+getData);
									// Parsing moves to mHandler's thread, away from the task's
									// background thread.
									mHandler.obtainMessage(GET_SOCKET_DATA,getData).sendToTarget();
							}
							// Restarts polling for unsolicited notifications, even when nothing
							// was read. An exception above skips this, so polling stays off.
							checkEvent();

					} 
				} catch(Exception e) {
					e.printStackTrace();
				}
		}
}

		
	
	/**
	 * Writes no command, only flushes an empty writer, so it reads a listing that is already on
	 * its way. It returns each entry of the listing as text, or null for an empty listing or a
	 * reply that does not check out.
	 */
	public String[] getFileList() {
		
		int size = 1024*40;
		int nbytesRead = 0;
		byte[] readBuf = new byte[size];
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		String[] fileList = null;
		
		Log.d("SCJ", "getFileList()");
		try {
			
				PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
				toServer.flush();
				
				InputStream fromServer = ctrlSocket.getInputStream();
           
                while(true) {
                	int length = fromServer.read(readBuf, 0, size);
                	nbytesRead += length;
                	baos.write(readBuf, 0, length);
                	Log.d("SCJ", "getFileList(): nbytesRead = "+ nbytesRead);
                	// Only the latest read is tested, so the closing "]}" must arrive in one read.
                	if (((readBuf[length-1] == '}') && (readBuf[length-2] == ']'))) {
                		break;
                	} 
                }
                byte[] fileMessageBuf = baos.toByteArray();
                baos.close();
                String camResponse = new String(fileMessageBuf, 0, nbytesRead);       
                Log.d(getClass().getSimpleName(), "getFileList()"+camResponse);
                // The reply must be for 1282 with rval 0 before the listing is read.
                int result = getCamReturn(camResponse,1282);
                String listing = null;
                if(result == 0) {
					JSONObject jObject = null;
					try {
						jObject = new JSONObject(camResponse);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						listing = jObject.getString("listing");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					JSONArray jArray = null;
					try {
						jArray = new JSONArray(listing);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int n = jArray.length();
					if(n == 0) {
						return null;
					} else {
						fileList = new String[n];
						for(int i=0; i<n; i++) {
							try {
								// Each entry is an object, so it comes back as its JSON text, for
								// example {"a.MP4":"v"}.
								fileList[i] = jArray.getString(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
                }
				

		} catch (UnknownHostException e) {
 
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return fileList;
	}

	/**
	 * Each call truncates the log file and writes data again. A missing directory gives
	 * FileNotFoundException, which is only logged.
	 */
	public void test(String data){
		try {
			fw = new FileOutputStream(f);
			
			try {
				fw.write(data.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Like spitServiceData without the fragment joining. Replies run together as "}{" are split
	 * and handled 200 ms apart. A whole object is handled alone, and anything else is ignored.
	 */
	public void spitNogetFileListServiceData(String getData) {

		boolean isgetDataEnd = getData.contains("}{");
		boolean isStarUrl = getData.contains("{");
		
		Util.log(tag, "******************spitNogetFileListServiceData()+++++++++>>isEnd_Tag ,}]}="+getData.contains("}]}"));
		Util.log(tag, "******************spitNogetFileListServiceData()+++++++++>>isgetDataEnd ,}{="+isgetDataEnd);
		Util.log(tag, "******************spitNogetFileListServiceData()+++++++++>>getData="+getData);
		boolean isStartTag = getData.contains("{");
		boolean isEndTag = getData.contains("}");
		// Example: {"a":1}{"b":2} splits into {"a":1 and "b":2}, and the brace removed from each
		// piece is added back. Only the first two pieces are handled.
		if(isgetDataEnd){
			String[] getDataArray = getData.split("\\}\\{");
			String getData_No1 = getDataArray[0]+"}";
			getServiceData(getData_No1);
			try {
				Thread.currentThread();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String getData_No2 = "{"+getDataArray[1];
			getServiceData(getData_No2);	
		}
		else if(getData.startsWith("{")&&getData.endsWith("}")){
			Util.log(tag, "-- Y -_- Y --Not get Files lists---->>getData<<----");
			// Clears any pending fragment, because a whole reply has arrived.
			getServiceData(getData);
			getFile=null;
		}
	}
	/**
	 * Splits or reassembles socket data into complete responses for getServiceData().
	 * @param getData
	 */
	public void spitServiceData(String getData) {
		// Every text from mHandler's GET_SOCKET_DATA comes here. Joined replies are split at the
		// first "}{", and a whole object is dispatched when nothing is pending. Anything else is
		// held until an LS tail ending in "]}" completes it.
		Util.log(tag, "***************************spitServiceData()*********************************** ");
		boolean isgetDataEnd = getData.contains("}{");
		boolean isEndTag = getData.contains("}]}");
		
		Util.log(tag, "*********************************************************************************");
		Util.log(tag, "**spitServiceData(),getData= : "+getData);
		if(isgetDataEnd){
			String[] getDataArray = getData.split("\\}\\{");
			String getData_No1 = getDataArray[0]+"}";
			getServiceData(getData_No1);
			String getData_No2 = "{"+getDataArray[1];
			getServiceData(getData_No2);	
		}
		else if(getFile==null&&getData.startsWith("{")&&getData.endsWith("}")){
			Util.log(tag, "---------- Y -_- Y --Not get Files lists---->>getData<<----");
			// A whole reply resets both fragment fields, so a stale tail is not attached to a
			// later reply.
			getServiceData(getData);
			getFile=null;
			dataEnd = null;
		}
		else{
			Util.log(tag, "***************>>>spitServiceData()::is get files lists<<<****************** ");
			StringBuffer sb = new StringBuffer();
			// With nothing pending, a chunk opening with "{" becomes the held start. A tail kept
			// earlier is joined to it, the result is dispatched, and both fields are cleared.
			if(getFile == null){
				Util.log(tag, "spitServiceData(),getFile == null");
				if(getData.startsWith("{")){
					Util.log(tag, "11111111111******Start is {  *****");
					getFile = sb.append(getData).toString();// start {
					Util.log(tag, "11111111111******Start is {  *****dataEnd="+dataEnd);
					if(dataEnd != null){
						getFile = sb.append(getFile).append(dataEnd).toString();
						getServiceData(getFile);
						getFile=null;
						dataEnd = null;
					}
				}
				else if(isEndTag){// end }]}
					Util.log(tag, "11111111111******end is }]} *****");
					// A tail containing "}]}" that arrives before its start is kept in dataEnd.
					dataEnd = getData;
					String listValue = sb.append(getFile).append(dataEnd).toString();
					getServiceData(listValue);
				}
				else if(!getData.startsWith("{")){
				}
			}
			else{
				// A pending start is extended by the kept tail if there is one, otherwise by this
				// chunk.
				if(dataEnd != null){
					getFile = sb.append(getFile).append(dataEnd).toString();
				}
				else {
					getFile = sb.append(getFile).append(getData).toString();
				}
				String fileEnd = getFile.substring(getFile.length()-1);
				String fileEnd_1 = getFile.substring(getFile.length()-2);
				Util.log(tag, "getFile != null****Start="+getFile.startsWith("{"));
				Util.log(tag, "getFile != null****End="+getFile.endsWith("}"));
				Util.log(tag, "getFile != null****fileEnd="+fileEnd);
				Util.log(tag, "getFile != null****fileEnd_1="+fileEnd_1);
				
				Util.log(tag, "======>>end ; getFile ="+getFile);
				
				if(getFile != null){
					// Only a reply ending in "]}" is released. Example:
					// {"rval":0,"msg_id":1282,"listing":[{"x":"y" is held, and the next chunk }]}
					// completes it for dispatch.
					if(getFile.startsWith("{")&&fileEnd.endsWith("}")&&fileEnd_1.equals("]}")){
						Util.log(tag, "======>>send ; getFile="+getFile);
						getServiceData(getFile);
						getFile=null;
						dataEnd = null;
					}
					else{
						Util.log(tag, "<<<<<========================***********========================>>>>>>");
					}
				}
			}
		}
		
	}
	/**
	 * Reassembles socket data and posts complete responses to mHandler.
	 * @param getData
	 */
	public void getSocketData(String getData){
		Util.log(tag, "getSocketData()+++++++++>>");
		Util.log(tag, "getSocketData()****getData="+getData);
		Util.log(tag, "getSocketData()****Start="+getData.startsWith("{"));
		Util.log(tag, "getSocketData()****End="+getData.endsWith("}"));
		// getData must be at least two characters long, or a substring call here throws
		// StringIndexOutOfBoundsException.
		String start = getData.substring(0,1);
		String end = getData.substring(getData.length()-1,getData.length());
		
		Util.log(tag, "getSocketData()****Start="+start);
		Util.log(tag, "getSocketData()****End="+end);
		String end_1 = getData.substring(getData.length()-1);
		String end_2 = getData.substring(getData.length()-2);
		Util.log(tag, "getSocketData()****end_1="+end_1);
		Util.log(tag, "getSocketData()****end_2="+end_2);
		// Posts to mHandler instead of calling getServiceData, so the reply is handled on the
		// handler's thread.
		if(getFile==null&&getData.startsWith("{")&&getData.endsWith("}")){
			Util.log(tag, "getSocketData()*******Not get File List*****");
			this.mHandler.obtainMessage(GET_SERVCIE_DATA,getData).sendToTarget();
		}
		else{
			Util.log(tag, "getSocketData()*******Not compeleted file*****");
			StringBuffer sb = new StringBuffer();
			if(getFile == null){
				Util.log(tag, "getSocketData(),getFile == null");
				if(getData.startsWith("{")){
					Util.log(tag, "******Start is {  *****");
					// A fragment stored before the start is appended after the start, not before
					// it.
					if(incompeleted != null){
						getFile = sb.append(getData).append(incompeleted).toString();
						incompeleted = null;
					}
					else{
						getFile = sb.append(getData).toString();}// start {
				}
				else{
					Util.log(tag, "******Start is Not {  *****");
					// Text that does not begin with "{" while nothing is pending replaces any
					// earlier stored fragment.
					incompeleted = sb.append(getData).toString();
				}
			}
			else{
				getFile = sb.append(getFile).append(getData).toString();
				String fileEnd = getFile.substring(getFile.length()-1);
				String fileEnd_1 = getFile.substring(getFile.length()-2);
				Util.log(tag, "getFile != null****Start="+getFile.startsWith("{"));
				Util.log(tag, "getFile != null****End="+getFile.endsWith("}"));
				Util.log(tag, "getFile != null****fileEnd="+fileEnd);
				Util.log(tag, "getFile != null****fileEnd_1="+fileEnd_1);
				
				Util.log(tag, "======>>end ; getFile ="+getFile);
				
				if(getFile != null){
					// As in spitServiceData, only a joined text ending in "]}" is released. Both
					// fragment fields are then cleared.
					if(getFile.startsWith("{")&&fileEnd.endsWith("}")&&fileEnd_1.equals("]}")){
						Util.log(tag, "======>>send ; getFile="+getFile);
						this.mHandler.obtainMessage(GET_SERVCIE_DATA,getFile).sendToTarget();	
						getFile=null;
						incompeleted = null;
					}
					else{
						Util.log(tag, "------------------>>getFile<<----------------------S");
						Util.log(tag, "------------------>>getFile<<----------------------getFile="+getFile);
					}
				}
			}
		}
	}
	
	public void stopVF(){
		 Util.log(tag, "##########################Step 1 , stopVF()######################## ");
			JSONObject menber = new JSONObject();
			try {
				// 260 is 0x0104. Its reply either sends set.vf.over to an open settings screen or
				// sends SetThmFile and setRTSPStream.
				menber.put("msg_id", 260);
				menber.put("token", token_number);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.log(tag, "stopVF(),menber="+menber.toString());
			try {
				sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}			
	}
	/**
	 * Step 2 in the logs. It starts the 0x0002 chain of getServiceData with std_def_video set to
	 * on.
	 */
	public void setStdDefVideo(){
		 Util.log(tag, "******Step 2 , setStdDefVideo() ");
			JSONObject menber = new JSONObject();
			try {
				menber.put("msg_id", 2);
				menber.put("token", token_number);
				menber.put("type", std_def_video);
				menber.put("param", "on");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.log(tag, "setStdDefVideo(),menber="+menber.toString());
			try {
				sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Sent when the std_def_video reply arrives. It sets the stream type to rtsp.
	 */
	public void setStreamType(){
		 Util.log(tag, "******Step  3 , setStreamType() ");
			JSONObject menber = new JSONObject();
			try {
				menber.put("msg_id", 2);
				menber.put("token", token_number);
				menber.put("type", stream_type);
				menber.put("param", "rtsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.log(tag, "setStreamType(),menber="+menber.toString());
			try {
				sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Sent when the stream_type reply arrives. The stream_while_record reply then leads to
	 * setResetVF.
	 */
	public void setWhileRecord(){
		 Util.log(tag, "******Step  4 , setWhileRecord() ");
			JSONObject menber = new JSONObject();
			try {
				menber.put("msg_id", 2);
				menber.put("token", token_number);
				menber.put("type", stream_while_record);
				menber.put("param", "on");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.log(tag, "setWhileRecord(),menber="+menber.toString());
			try {
				sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * 259 is 0x0103. Its reply sends set.reset.vf.over. It is also sent after a 0x1002 reply,
	 * after many setting replies, and when a setting reply lacks a field.
	 */
	public void setResetVF(){
		 Util.log(tag, "******Step  5 , setResetVF() ");
			JSONObject menber = new JSONObject();
			try {
				menber.put("msg_id", 259);
				menber.put("token", token_number);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.log(tag, "setResetVF(),menber="+menber.toString());
			try {
				sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}	
	}
	
	/**
	 * msg_id 1 queries one setting by type. Its reply is broadcast on get.settings and, for
	 * app_status, may call stopVF.
	 */
	public void getModeStates(String param){
		 Util.log(tag, "+++>>getModeStates()<<+++param="+param);
			JSONObject menber = new JSONObject();
			try {
				menber.put("msg_id", 1);
				menber.put("token", token_number);
				menber.put("type", param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.log(tag, "getSettingsStates(),menber="+menber.toString());
			try {
				sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * 6147 is 0x1803. Its reply is only logged.
	 */
	public void closeHDR(){
		 Util.log(tag, "+++>>closeHDR()<<+++");
			JSONObject menber = new JSONObject();
			try {
				menber.put("msg_id", 6147);
				menber.put("token", token_number);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.log(tag, "closeHDR(),menber="+menber.toString());
			try {
				sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * 6149 is 0x1805. Its reply sends close.msg only after a record stop with no LS reply since.
	 */
	public void closeOrOpenMsg(String msg){
		 Util.log(tag, "+++>>closeOrOpenMsg()<<+++");
			JSONObject menber = new JSONObject();
			try {
				menber.put("msg_id", 6149);
				menber.put("token", token_number);
				menber.put("param", msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.log(tag, "closeOrOpenMsg(),menber="+menber.toString());
			try {
				sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Its reply of type stream_out_type leads to reSetVF.
	 */
	public void setRTSPStream(){
		 Util.log(tag, "+++>>setRTSPStream()<<+++");
			JSONObject menber = new JSONObject();
			try {
				menber.put("msg_id", 2);
				menber.put("token", token_number);
				menber.put("type", "stream_out_type");
				menber.put("param", "rtsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.log(tag, "setRTSPStream(),menber="+menber.toString());
			try {
				sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Same msg_id 259 as setResetVF, with the extra param none_force. Its reply gives the same
	 * set.reset.vf.over broadcast.
	 */
	public void reSetVF(){
		 Util.log(tag, "+++>>reSetVF()<<+++");
			JSONObject menber = new JSONObject();
			try {
				menber.put("msg_id", 259);
				menber.put("token", token_number);
				menber.put("param", "none_force");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.log(tag, "reSetVF(),menber="+menber.toString());
			try {
				sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Its reply type, save_low_resolution_clip, matches no branch in the 0x0002 case, so nothing
	 * follows it.
	 */
	public void SetThmFile(){
		 Util.log(tag, "+++>>SetThmFile()<<+++");
			JSONObject menber = new JSONObject();
			try {
				menber.put("msg_id", 2);
				menber.put("token", token_number);
				menber.put("param", "on");
				menber.put("type", "save_low_resolution_clip");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.log(tag, "SetThmFile(),menber="+menber.toString());
			try {
				sendCommandToServer(menber.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	
	/**
	 * Reads until end of stream, so on a socket it blocks until the peer closes. The input stream
	 * is not closed.
	 */
	public byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
            int n = 0;
		    while (-1 != (n = input.read(buffer))) {
		        output.write(buffer, 0, n);
		    }
		    return output.toByteArray();
	 }

	 /**
	  * Reads only when available() reports bytes, so a poll never blocks waiting for data. It
	  * returns 0 in every case.
	  */
	 public int handleJsonEvent() {
		String camResponse = null;
		try {
			InputStream fromServer = ctrlSocket.getInputStream();
			if(fromServer.available() > 0) {
				int nbytesRead = fromServer.read(getMessageBuf, 0, getMessageBuf.length);
				if(nbytesRead > 0 ) {
					camResponse = new String(getMessageBuf, 0, nbytesRead);
				}
				Log.d(getClass().getSimpleName(),"handleJsonEvent(): "+camResponse);
				// Posted as GET_SOCKET_DATA, so an unsolicited notification goes through
				// spitServiceData like a command reply.
				this.mHandler.obtainMessage(GET_SOCKET_DATA,camResponse).sendToTarget();
			}
		} catch (UnknownHostException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		return 0;
	}
	
	 /**
	  * Polls handleJsonEvent while holding the instance lock, counting attempts in retry, until a
	  * value above 0 comes back. It returns true as soon as a value equals fileSize, and false
	  * when a positive value does not.
	  */
	 public synchronized boolean checkFileComplete(Activity act,final ProtocolTask.OnPtpTimedOutListener timeoutListener, long fileSize) {
		 long size = 0;
		
		 Log.d(getClass().getSimpleName(),"checkFileComplete()");
		 int retry = 0;
			 while(size <= 0){
				 size = handleJsonEvent();
				 retry++;
				if(size == fileSize) {
		    	 
		    	 Log.d(getClass().getSimpleName(), "checkFileComplete(): get_file_complete, size =" + size);
		    	 	return true;
		    	 }
			 }
		 return false;
	 }

	/**
	 * The poller that currently owns the socket. Each checkEvent replaces it, and stopCheckEvent
	 * sets it to null.
	 */
	private Thread checkEventThread ;
	
	/**
	 * Loop flag of the poller. checkEvent sets it, and stopCheckEvent clears it.
	 */
	private boolean isCheckEventThreadRunning = false;
	public void checkEvent(){
		Log.d(tag, "checkEvent(),checkEventThread="+checkEventThread);
		Log.d("SCJ", "checkEvent(),isCheckEventThreadRunning="+isCheckEventThreadRunning);
			// A new thread on every call. An older poller left running sees that checkEventThread
			// has moved on and exits at its next wake.
			checkEventThread = new Thread(){
				public void run(){
					while(isCheckEventThreadRunning){
						try {
							// An interrupt from stopCheckEvent only cuts the sleep short. The
							// check under the lock decides whether this thread reads.
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
						// Once stopped or replaced, the poller reads no more: what comes next
						// answers the command being sent.
						synchronized (SCJProtocolParse.this) {
							if (checkEventThread != this) {
								return;
							}
							handleJsonEvent();
						}
					}
				}
	  };
	  // Set before start so the new loop runs at once, even after a stopCheckEvent cleared the
	  // flag.
	  isCheckEventThreadRunning=true;
	  checkEventThread.start();
	}
	
	/**
	 * Clears the flag and interrupts the sleep. Once this returns, the stopped thread reads no
	 * more from the control socket.
	 */
	public synchronized void stopCheckEvent(){
		Log.d(tag, "stopCheckEvent(),checkEventThread="+checkEventThread);
		// Holding the lock lets a poller already inside handleJsonEvent finish first, which is why
		// sendCMD can read the next reply itself.
		if(checkEventThread!=null){
			isCheckEventThreadRunning=false;
			checkEventThread.interrupt();
			checkEventThread=null;
			}
	}
}
