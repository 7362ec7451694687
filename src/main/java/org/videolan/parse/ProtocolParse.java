/*
 * Drives a camera over two TCP sockets by sending JSON command lines on a control socket and
 * turning the JSON replies into Android broadcasts. Commands go out in two ways. Request/reply
 * helpers write one line and do a single read of the answer. sendCommandToServer writes on a pool
 * thread and lets at most one task loop over the control stream, posting each chunk to mHandler.
 * The handler passes chunks to spitServiceData, which splits joined messages or reassembles split
 * ones before getServiceData dispatches on msg_id. The sockets, session token and current mode are
 * static, so every instance shares them, and several replies send follow-up commands that chain
 * settings steps together.
 */
package org.videolan.parse;

import org.videolan.util.Constants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.R;
import org.videolan.activity.PhotoSettings;
import org.videolan.activity.SystemSettings;
import org.videolan.activity.VideoSettings;
import org.videolan.bean.SendParam;
import org.videolan.interfaces.IDownCallBack;
import org.videolan.scj.parse.SCJProtocolParse;
import org.videolan.sqlite.DbUtils;
import org.videolan.util.Util;

/*******************************************************************************************
 * 
 * @说明:控制服务器流程逻辑哦控制
 * 
 ********************************************************************************************/

public class ProtocolParse {

	private static final String tag = "ProtocolParse";

	// messageBuf用来接收返回消息
	byte[] getMessageBuf = new byte[1024];

	// 控制跟摄像头的连接socket变量
	public static Socket ctrlSocket = null;
	// 数据套接字
	public static Socket dataSocket = null;

	/**
	 * Session token written into every command built here. It stays 0 until getServiceData handles
	 * a session-start reply (msg_id 257) and parses its param, e.g. param "5" makes every later
	 * command carry "token":5. The same value is copied into SCJProtocolParse.token_number.
	 */
	public static int token_number = 0;

	/**
	 * Set to "record_mode" by a 513 reply, and to the notification type when a "tools",
	 * "recording" or "lens_angle" notification arrives.
	 */
	public static String currentMode;

	/**
	 * The three setting type names that the msg_id 2 reply branch in getServiceData keys on to
	 * move from one settings step to the next.
	 */
	private static final String std_def_video = "std_def_video";
	private static final String stream_type = "stream_type";
	private static final String stream_while_record = "stream_while_record";

	/**
	 * what codes for mHandler. The background reader posts raw chunks as GET_SOCKET_DATA,
	 * getSocketData posts whole messages as GET_SERVCIE_DATA, and SOCKET makes the handler send
	 * its text as a command.
	 */
	private static final int GET_FILES_NAME = 99;
	private static final int GET_SERVCIE_DATA = 100;
	private static final int GET_ERROR_DATA = 101;
	private static final int SOCKET = 102;
	private static final int GET_SOCKET_DATA = 103;

	// 本单例类的唯一实例对象
	public static ProtocolParse instance = null;

	/**
	 * Static, so the context passed to the most recent context constructor serves every instance
	 * for broadcasts, toasts and resources. It stays null if only the no-argument constructor has
	 * run.
	 */
	private static Context context;

	private EventListener eventListener;

	/**
	 * Callback slot filled by setDownCallBack; nothing in this class calls it.
	 */
	public IDownCallBack downCallback;

	public String getFile_msg_id;

	/**
	 * Both sizes are 1048576 bytes, i.e. 1024 * 1024.
	 */
	public static final int readSize = 1048576;

	public static final int videoThumbSize = 1048576;
	/**
	 * 10240-byte chunk size for the background reader in sendCommandToServer. getFileList declares
	 * its own local 40 KiB buffer instead.
	 */
	public static final int bufferSize = 1024 * 10;

	/**
	 * Target of test(). f is named from the construction time in milliseconds under dowloadDir,
	 * and the file is only created when test() opens it.
	 */
	private FileOutputStream fw;
	File f;
	public DbUtils mDbUtils;

	public int fileSize;

	/**
	 * Reassembly buffers shared across calls. incompeleted holds a getSocketData chunk that
	 * arrived without a leading '{'. getFile holds the growing text of a reply split over several
	 * reads, in both getSocketData and spitServiceData.
	 */
	private String incompeleted;
	private String getFile;
	private byte[] buff;

	/**
	 * Checksum string taken from the latest 1025 reply, either through getThumb or through
	 * getServiceData. It is only stored here, never read back in this class.
	 */
	private static String md5sum = "";

	// 重试次数
	public static final int jsonCmdRetry = 5;

	/**
	 * Cleared when a listing (1282) reply arrives and set by a record-stop (514) reply. A later
	 * 6149 reply broadcasts "close.msg" only while it is true.
	 */
	private boolean isClosedMsg = false;

	/**
	 * Each sendCommandToServer call submits one task here. At most one of those tasks at a time
	 * stays on to read the control stream.
	 */
	private ExecutorService commadService = Executors.newFixedThreadPool(10000);

	// True while one task is reading the control stream.
	private static final AtomicBoolean isReading = new AtomicBoolean(false);
	
	StringBuffer stbuffer=new StringBuffer();
	/**
	 * External storage root plus "/LinkDownLoad/". The trailing slash lets file names be appended
	 * directly, e.g. "<root>/LinkDownLoad/<millis>log.txt".
	 */
	String dowloadDir=stbuffer.append(Environment.getExternalStorageDirectory()).append("/LinkDownLoad/").toString();

	/**
	 * Assigning the static context here changes it for every existing instance as well. The
	 * DbUtils helper is built from that same context.
	 */
	public ProtocolParse(Context context) {
		this.context = context;
		this.f = new File(this.dowloadDir + System.currentTimeMillis() + "log.txt");
		mDbUtils = new DbUtils(ProtocolParse.context);
	}

	/**
	 * Leaves mDbUtils null and does not touch the static context, so upDB and findDBToken need the
	 * other constructor. Broadcasts rely on a context set earlier by another instance.
	 */
	public ProtocolParse() {
		f = new File(this.dowloadDir + System.currentTimeMillis() + "log.txt");
	}

	public void setDownCallBack(IDownCallBack calllback) {
		downCallback = calllback;
	}

	/**
	 * 单例方法
	 * 
	 * @param context
	 *            上下文，提供本例试运行时所需的资源
	 * 
	 * @return 本类的实例对象
	 */
	public static ProtocolParse getInstance(Context context) {
		// Lazy and unsynchronized: two threads arriving together can each build an instance. The
		// context argument only matters on the first call; later calls return the cached object
		// without using it.
		if (instance == null) {
			instance = new ProtocolParse(context);
		}
		return instance;
	}

	/**
	 * Builds one JSON command object with token, msg_id, param and type and returns its text
	 * without sending it. org.json drops a key whose value is null, so a null param or type leaves
	 * that key out.
	 */
	@SuppressWarnings("unused")
	public String commandParam(int token, int msg_id, String param, String type) {
		Util.log(tag, "commandParam(),msg_id=" + msg_id + ",type=" + type);
		SendParam actionParam = new SendParam();

		JSONArray actionArray = new JSONArray();

		JSONObject menber = new JSONObject();
		try {
			menber.put("token", token);
			menber.put("msg_id", msg_id);
			menber.put("param", param);
			menber.put("type", type);

			Util.log(tag, "4commandParam(),Command=" + menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menber.toString();
	}

	/**
	 * Only logs per msg_id and fills jsonCMD for a few ids; nothing here writes to a socket, so a
	 * command that needs a reply goes through sendCommandToServer or a request/reply helper.
	 */
	public void sendCommand(int token, int msg_id, String type, String param,
			int offset, int fetch_size) {
		Util.log(tag, "=>>sendCommand(),msg_id=" + msg_id + ",token=" + token
				+ ",type=" + type + ",param=" + param);
		String jsonCMD = null;
		switch (msg_id) {

		case 3:
			Util.log(tag, "get all current settings!");
			break;

		case 2:
			Util.log(tag, "get DeviceInfo!");
			if (type.equals(std_def_video) || type.equals(stream_while_record)
					|| type.equals(stream_type)) {
				Util.log(tag, "get DeviceInfo! Type=" + type);
				commandParam(msg_id, token, type, param);
			}
			break;

		case 257:
			Util.log(tag, "start Session!");

			Util.log(tag, "start Session:jsonCMD=" + jsonCMD);

			break;

		case 260:
			Util.log(tag, "AMBA_STOP_VF!");
			break;

		case 513:
			jsonCMD = "{ \"msg_id\": " + msg_id + ",\"token\": " + token + " }";
			break;

		case 7:
			Util.log(tag, "AMBA_NOTIFICATION");
			break;

		case 6:
			Util.log(tag, "AMBA_GET_NUMB_FILES");
			break;

		case 1282:
			Util.log(tag, "==>LS");
			// For listing and changing directory, the param argument is overwritten with the fixed
			// media directory path, and the token comes from token_number rather than the token
			// argument.
			param = "\"/tmp/fuse_d/DCIM/100MEDIA/\"";
			jsonCMD = "{ \"msg_id\": " + msg_id + ",\"token\": "
					+ token_number + ", \"param\" :" + param + " }";
			break;

		case 1283:
			Util.log(tag, "==>CD");
			param = "\"/tmp/fuse_d/DCIM/100MEDIA/\"";
			jsonCMD = "{ \"msg_id\": " + msg_id + ",\"token\": "
					+ token_number + ", \"param\" :" + param + " }";
			break;

		case 1284:
			Util.log(tag, "==>PWD:token_number=" + token_number);
			token = token_number;
			break;

		case 1285:
			Util.log(tag, "==>GET_FILE");
			jsonCMD = "{ \"msg_id\": " + msg_id + ",\"token\": "
					+ token_number + ", \"param\":" + "\"" + "01011401_3649.mp4"
					+ "\",\"offset\":0,\"fetch_size\":1024 }";
			break;

		case 1286:
			Util.log(tag, "==>>>AMBA_PUT_FILE");
			jsonCMD = "{ \"msg_id\": " + msg_id + ",\"token\": "
					+ token_number + ", \"param\":" + "\"" + param
					+ "\",\"offset\":0,\"fetch_size\":1024 }";
			Util.log(tag, "==>AMBA_PUT_FILE");
			break;

		case 11:
			Util.log(tag, "get DeviceInfo!");
			break;

		case 259:
			Util.log(tag, "reset VF!");
			break;

		}

	}

	/**
	 * Returns the reply's rval when its msg_id equals messageId, 7 for any notification (msg_id
	 * 7), and -1 on a mismatch. For example, {"rval":0,"msg_id":257} gives 0 for messageId 257 but
	 * -1 for 1285. A null or unparseable response leaves jObject null; the resulting exception is
	 * caught and -1 comes back, the same value as an rval of -1.
	 */
	public int getCamReturn(String response, int messageId) {
		Log.d(tag, "getCamReturn(): messageId = " + messageId + ", " + response);
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int ret = -1;
		try {
			int msgId = jObject.getInt("msg_id");
			switch (msgId) {
			case 7:
				ret = msgId;
				break;
			default:
				if (msgId != messageId) {
					ret = -1;
				} else {
					ret = jObject.getInt("rval");
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(this.getClass().getSimpleName(), "getCamReturn: ret =" + ret);

		return ret;
	}

	// 解析文件列表, 过滤缩略图后广播
	public List getFilesName(String jsonString) throws JSONException {
		// Returns null for null input or a negative rval; in the negative case getServiceError
		// first broadcasts the error. Parse errors in that first check are only printed, and the
		// method goes on to parse "listing", where a missing key throws JSONException to the
		// caller.
		List list;
		Util.log(tag, "====>>>getFilesName()");
		if (jsonString == null) {
			Util.log(tag, "getFilesName(),jsonString is NULL");
			return null;
		} else {
			list = new ArrayList();
			try {
				JSONObject js = new JSONObject(jsonString);
				String id = js.get("msg_id").toString();
				int msg_id = Integer.valueOf(id);
				if (js.get("rval").toString() != null) {
					String rval = js.get("rval").toString();
					if (rval != null && Integer.valueOf(rval) < 0) {
						Util.log(tag,
								"getFilesName():getData id ERROR !!! rval="
										+ rval);
						getServiceError(rval, msg_id);
						return null;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.log(tag,
						"getFilesName():Exception=" + e.getStackTrace());
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONObject json = new JSONObject(jsonString);
			JSONArray jsonArray = json.getJSONArray("listing");
			// An empty listing broadcasts "command.ls.data.null". A listing made only of
			// thumbnails yields an empty list and no broadcast at all.
			if (null != jsonArray && 0 != jsonArray.length()) {
				for (int i = 0; i < jsonArray.length(); i++) {

					String item;
					new HashMap();
					JSONObject object = (JSONObject) jsonArray.get(i);
					item = jsonArray.get(i).toString();
					// Each entry is a one-pair object whose text is split on double quotes. For
					// {"A.MP4":"123"} the split gives ["{", "A.MP4", ":", "123", "}"], so st[1] is
					// the name and st[3] its value, and the stored item becomes "A.MP4\t123".
					String[] st = item.split("\"");

					String thmName = Util.getFileNameNoEx(st[1]);
					// Takes the last four characters of the extensionless name and drops the entry
					// when they are "_thm". The name must have at least four characters, or
					// substring throws.
					thmName = thmName
							.substring(thmName.length() - 4, thmName.length());
					if (!"_thm".equals(thmName)) {
						StringBuffer strBuff=new StringBuffer();
						item=strBuff.append(st[1]).append("\t").append(st[3]).toString();
						list.add(item);
					}
				}

				if (null != list && 0 != list.size()) {
					Util.log(tag, "==================SendBroadCast!!,list.size()="
							+ list.size());
					Intent intent = new Intent("command.ls.video");
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", (Serializable) list);
					intent.putExtras(bundle);
					ProtocolParse.context.sendBroadcast(intent);
				}
			} else {
				Util.log(tag,
						"==================SendBroadCast!!,list data is null");
				Intent intent = new Intent("command.ls.data.null");
				ProtocolParse.context.sendBroadcast(intent);
			}
			return list;
		}
	}

	private String temp = null;

	// 监听响应事件
	public void getServiceData(String getData) {
		// Central reply dispatcher, reached from the reassembly methods, sendStartSession,
		// getFileList and getDownLoadFileSize. Every msg_id except 7, 1793 and 5889 must carry a
		// numeric rval. A negative rval is reported, through a "start.camera" broadcast for 515 or
		// through getServiceError otherwise, and the method returns before the switch. A missing
		// rval throws JSONException, and a non-numeric one ends in the generic catch.
		Util.log(tag, "==:getServiceData():==");
		int msg_id = 0;
		String rval = null;
		try {
			JSONObject json = new JSONObject(getData);
			msg_id = Integer.valueOf(json.get("msg_id").toString());
			Util.log(tag, "getServiceData():msg_id=" + msg_id);
			if (msg_id != 7) {	
				if(msg_id != 1793
						&& msg_id != 5889){
					rval = json.getString("rval");
					if (Integer.valueOf(rval) < 0) {
						Util.log(tag,
								"getServiceData():getData id ERROR !!! rval=" + rval);
						if (msg_id == 515) {
							try {

								String record_rval = json.get("rval").toString();
								Util.log(tag,
										"getServiceData(),=>record_rval="
												+ record_rval);
								Intent in = new Intent("start.camera");
								Bundle bund = new Bundle();
								bund.putString("rval", record_rval);
								in.putExtras(bund);
								ProtocolParse.context.sendBroadcast(in);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							try {
								getServiceError(rval, msg_id);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return;
					}
				}

			}
			switch (msg_id) {
			
			// A session query from the camera is answered at once with a 1793 message carrying
			// rval 0 and the current token.
			case 1793:
				Util.log(tag, "getServiceData(),===>>"+"AMBA_QUERY_SESSION_HOLDER!");
				try {
					sendCommandToServer(sendQuerySession());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
				
			case 515:
				Util.log(tag, "AMBA_GET_RECORD_TIME!");
				Util.log(tag, "getServiceData(),===>>"+"AMBA_GET_RECORD_TIME!");
				String record_rval = json.get("rval").toString();
				String record_param = json.get("param").toString();
				Util.log(tag,
						"getServiceData(),=>record_rval=" + record_rval);
				Util.log(tag,
						"getServiceData(),=>record_param=" + record_param);

				Intent in = new Intent("get.record.time");
				Bundle bund = new Bundle();
				bund.putString("rval", record_rval);
				bund.putString("param", record_param);
				in.putExtras(bund);
				ProtocolParse.context.sendBroadcast(in);

				break;

			// Answer to getModeStates. The type and param strings are rebroadcast as
			// "get.settings"; a missing key throws JSONException, and for msg_id 1 the catch sends
			// a reset VF instead.
			case 1:
				Util.log(tag, "AMBA_GET_SETTING!");
				Util.log(tag, "getServiceData()," + "===>>"
						+ "AMBA_GET_SETTING!");
				String getType = json.get("type").toString();
				String getParam = json.get("param").toString();
				Util.log(tag,
						"getServiceData(),=>getType=" + getType);
				Util.log(tag,
						"getServiceData(),=>getParam=" + getParam);

				Intent getin = new Intent("get.settings");
				Bundle getbund = new Bundle();
				getbund.putString("type", getType);
				getbund.putString("param", getParam);
				getin.putExtras(getbund);
				ProtocolParse.context.sendBroadcast(getin);
				break;

			case 3:
				Util.log(tag, "get all current settings!");
				break;

			case 4:

				Util.log(tag, "getServiceData(),===>>"
						+ "AMBA_FORMAT sdcard!");
				sendBroadCast("set.format.sdcard.over");
				break;

			// Chains the settings steps. A std_def_video reply sends stream_type "rtsp"; the
			// stream_type reply sends stream_while_record "on"; that reply, or any of the listed
			// display and capture types, sends a reset VF (259), whose reply broadcasts
			// "set.reset.vf.over". The lens types only rebroadcast their type and rval, and any
			// other type does nothing.
			case 2:
				Util.log(tag, "AMBA_SET_SETTING!");
				String type = json.get("type").toString();
				Util.log(tag, "get DeviceInfo!,type=" + type);
				if (type.equals(std_def_video)) {
					setStreamType();
				}else if(type.equals(stream_type)){
					setWhileRecord();
				}else if(type.equals("display_brightness") || type.equals("g_sensor_threshold")
						|| type.equals(stream_while_record) || type.equals("video_resolution") 
						|| type.equals("video_quality") || type.equals("video_stamp")
						|| type.equals("photo_size") || type.equals("photo_stamp") || type.equals("language") || type.equals("mic")){
					setResetVF();
				}else if(type.equals("lens_angle_left") || type.equals("lens_angle_right")
						 || type.equals("lens_angle_stop")){
					String lenstype = json.get("type").toString();
					String lensRval = json.get("rval").toString();
					Intent inte = new Intent(
							"motor.success");
					Bundle bundl = new Bundle();
					bundl.putString("lensRval", lensRval);
					bundl.putString("lensType", lenstype);
					inte.putExtras(bundl);
					ProtocolParse.context.sendBroadcast(inte);
				}

				break;

			case 11:
				Util.log(tag, "getServiceData()," + "===>>"
						+ "DeviceInfo<<<<<<*********");
				Util.log(tag, "get DeviceInfo!");
				String project_name = json.get("project_name").toString();
				Util.log(tag, "getServiceData()," + "===>>"
						+ "DeviceInfo<<<<<<*********project_name="
						+ project_name);
				Intent deviceIntent = new Intent("scj.get.device.info");
				deviceIntent.putExtra("project_name", project_name);
				context.sendBroadcast(deviceIntent);

				break;
				
			case 6146:
				Util.log(tag, "getServiceData(),6146" + "===>>"
						+ "AMBA_EXIT_OR_ENTRY_DV_MODE!");
				
				
				break;

			// The token is stored before getModeStates runs so that the follow-up mode query
			// already carries it. A non-numeric param throws NumberFormatException, which the
			// generic catch turns into "servce.data.error", and then no success broadcast is sent.
			case 257:
				Util.log(tag, "getServiceData()," + "===>>"
						+ "AMBA_START_SESSION<<<<<<*********");
				String param_session = json.get("param").toString();
				token_number = Integer.valueOf(param_session);
				SCJProtocolParse.token_number = token_number;
				Util.log(tag,
						"getServiceData(),start Session!!!!token_number="
								+ param_session);
				Util.log(tag,
						"=======================================================================");
				sendBroadCast("wifi_respone.success");
				getModeStates("ck100_app_status");
				break;

			case 6147:
				Util.log(tag, "getServiceData(),6147" + "===>>"
						+ "AMBA_CLOSE_HDR!");

				break;

			case 6148:
				Util.log(tag, "getServiceData(),6148" + "===>>"
						+ "AMBA_ENTRY_PHOTO_MODE!");
				Intent inphotoIntent = new Intent("photo.mode.changed");
				Bundle inphotoBundle = new Bundle();
				inphotoBundle.putString("type", "in_photo_mode");
				inphotoIntent.putExtras(inphotoBundle);
				ProtocolParse.context.sendBroadcast(inphotoIntent);
				break;

			case 6145:
				Util.log(tag, "getServiceData(),6145" + "===>>"
						+ "AMBA_EXIT_PHOTO_MODE!");
				Intent photoIntent = new Intent(
						"photo.mode.changed");
				Bundle photoBundle = new Bundle();
				photoBundle.putString("type", "out_photo_mode");
				photoIntent.putExtras(photoBundle);
				ProtocolParse.context.sendBroadcast(photoIntent);
				break;

			// rval is non-negative here because negative values returned earlier, so errorCode
			// carries the success code.
			case 513:
				Util.log(tag, "AMBA_RECOED_START!");

				currentMode = "record_mode";
				Intent reCordStartIntent = new Intent("wifi_respone.code");
				Bundle bd = new Bundle();
				bd.putString("msg_id", String.valueOf(msg_id));
				bd.putString("errorCode", rval);
				reCordStartIntent.putExtras(bd);
				ProtocolParse.context.sendBroadcast(reCordStartIntent);

				break;

			case 259:
				Util.log(tag, "reset VF!");
				sendBroadCast("set.reset.vf.over");
				break;

			// While any of the three settings screens has its flag set, only "set.vf.over" is
			// broadcast. Otherwise the stop starts the std_def_video step of the chain handled
			// under msg_id 2.
			case 260:
				Util.log(tag, "AMBA_STOP_VF!");
				
				if(VideoSettings.setSettingTAG || PhotoSettings.setSettingTAG || 
						SystemSettings.setSettingTAG){
					sendBroadCast("set.vf.over");
				}else{
					setStdDefVideo();
				}
				break;

			case 5889:
				Util.log(tag, "getServiceData()," + "===>>"
						+ "AMBA_SESSION_HARTBEAT!");

				break;

			case 7:
				Util.log(tag, "AMBA_NOTIFICATION!");
				getNotification(getData);
				break;

			case 1283:
				Util.log(tag, "getServiceData()," + "===>>"
						+ "CD!");
				String pwd = json.get("pwd").toString();
				break;

			case 1284:
				Util.log(tag, "getServiceData()," + "===>>"
						+ "PWD!");
				break;

			// json.get("listing") runs before getFilesName, so a reply without a listing throws
			// JSONException and reaches the catch's listing re-request. After a successful parse,
			// a 6149 message with param "0" goes out.
			case 1282:
				Util.log(tag, "getServiceData()," + "===>>"
						+ "LS!");
				
				isClosedMsg = false;

				String listing = json.get("listing").toString();
				getFilesName(getData);
				closeOrOpenMsg("0");

				break;

			case 1285:
				Util.log(tag, "getServiceData()," + "===>>"
						+ "AMBA_GET_FILE!");
				String size = json.get("size").toString();
				Util.log(tag,
						"getServiceData(),=>size=" + size);
				Intent intent = new Intent(
						"file.download.start");
				Bundle bundle = new Bundle();
				bundle.putString("size", size);
				intent.putExtras(bundle);
				ProtocolParse.context.sendBroadcast(intent);

				break;

			case 1286:
				Util.log(tag, "getServiceData()," + "===>>"
						+ "AMBA_PUT_FILE!");
				break;

			case 1287:
				Util.log(tag, "getServiceData()," + "===>>"
						+ "AMBA_CANCEL_GET_FILE!");
				break;

			case 5633:
				Util.log(tag, "******************getServiceData(),Lens" + "===>>"
						+ "AMBA_LENS_MODE!");
				Util.log(tag, "getServiceData(),=>msg_id=" + String.valueOf(msg_id));
				Util.log(tag, "getServiceData(),=>rval=" + rval);

				String msgID = String.valueOf(msg_id);
				Intent lensIntent = new Intent("wifi_respone.code");
				Bundle lensBunble = new Bundle();
				lensBunble.putString("msg_id", msgID);
				lensBunble.putString("errorCode", rval);
				lensIntent.putExtras(lensBunble);
				ProtocolParse.context.sendBroadcast(lensIntent);

				break;

			// Setting the flag lets the next 6149 reply broadcast "close.msg".
			case 514:
				Util.log(tag, "-----------1----Stop--Record-----Command.AMBA_RECOED_STOP---------");
				Intent stopIntent = new Intent("wifi_respone.code");
				Bundle stopBun = new Bundle();
				stopBun.putString("msg_id", String.valueOf(msg_id));
				stopBun.putString("errorCode", rval);
				stopIntent.putExtras(stopBun);
				ProtocolParse.context.sendBroadcast(stopIntent);

				isClosedMsg = true;
				break;

			case 769:
				Intent inphoto = new Intent("wifi_respone.code");
				Bundle captureBun = new Bundle();
				captureBun.putString("msg_id", String.valueOf(msg_id));
				captureBun.putString("errorCode", rval);
				inphoto.putExtras(captureBun);
				ProtocolParse.context.sendBroadcast(inphoto);
				break;

			// Uses the same "file.download.start" action as the 1285 branch and getThumb, so
			// receivers see only the size, not which request it answers.
			case 1025:
				String thum_size = json.get("size").toString();
				md5sum = json.getString("md5sum");
				Util.log(tag, "sendBroadcast(),action=" + "file.download.start");
				Util.log(tag, "sendBroadcast(),thum_size=" + thum_size);
				Intent i = new Intent("file.download.start");
				Bundle b = new Bundle();
				b.putString("size", thum_size);
				i.putExtras(b);
				ProtocolParse.context.sendBroadcast(i);
				break;

			case 1281:
				Util.log(tag, "Command.AMBA_DEL_FILE");
				Intent dleIntent = new Intent("delete.success");
				Bundle dltBun = new Bundle();
				dltBun.putString("msg_id", String.valueOf(msg_id));
				dltBun.putString("rval", rval);
				dleIntent.putExtras(dltBun);
				ProtocolParse.context.sendBroadcast(dleIntent);
				break;

			// The 6149 message sent from the 1282 branch comes back after isClosedMsg was cleared,
			// so it broadcasts only if a 514 reply arrived in between.
			case 6149:
				Util.log(tag, "-------6149----2----Closed--MSG-----Command.AMBA_ENTRY_CLOSE_MSG---------");
				Util.log(tag, "getServiceData(),6149" + "===>>"
						+ "AMBA_ENTRY_CLOSE_MSG!,isClosedMsg" + isClosedMsg);
				if (isClosedMsg==true) {
					Util.log(tag, "getServiceData(),6149" + "===>>"
							+ "LS.get File list!!");
					Intent msgIntent = new Intent(
							"close.msg");
					Bundle msgBundle = new Bundle();
					msgBundle.putString("type", "close_msg");
					msgIntent.putExtras(msgBundle);
					ProtocolParse.context.sendBroadcast(msgIntent);
				}

				break;

			case 4098:
				Util.log(tag, "getServiceData()," + "===>>"
						+ "AMBA_METERING_MODE!");
				setResetVF();
				break;

			case 4099:
				Util.log(tag, "getServiceData()," + "===>>"
						+ "AMBA_RESET!");
				sendBroadCast("set.reset.over");
				break;

			}
		} catch (JSONException e) {
			// Any JSON failure for msg_id 1 or 2 sends a reset VF. Every other JSON failure waits
			// 200 ms and re-requests the media directory listing with the current token.
			if(msg_id == 2 || msg_id == 1){
				setResetVF();
			}else{
				e.printStackTrace();
				Util.log(tag, "getServiceData():JSONException="
						+ e.getStackTrace());
				
				// This sleep blocks whichever thread runs getServiceData, which is mHandler's
				// thread when the call comes through the background reader.
				try {
					Thread.currentThread();
					Thread.sleep(200);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				
				JSONObject menber = new JSONObject();
				try {
					int token = token_number;
					String param = "\"/tmp/fuse_d/DCIM/100MEDIA/\"";
					String comd= "{ \"msg_id\": " + 1282 + ",\"token\": "
							+ token + ", \"param\" :" + param + " }";
					try {
						sendCommandToServer(comd);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
		} catch (Exception e) {
			Util.log(tag,
					"getServiceData():Exception=" + e.getStackTrace());
			sendBroadCast("servce.data.error");
		}

	}

	/**
	 * content must be JSON array text: if it fails to parse, the error is only printed and the
	 * length() call then throws. An element that getString rejects stays null in the result.
	 */
	private String[] getJsonStringArray(String content) {
		String[] sArray;
		JSONArray jArray = null;
		int n;
		try {
			jArray = new JSONArray(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		n = jArray.length();
		sArray = new String[n];
		for (int i = 0; i < n; i++) {
			try {
				sArray[i] = jArray.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sArray;

	}

	/**
	 * Handles a notification (msg_id 7) by its type field. Most types turn into a broadcast
	 * carrying the type or param, "tools"/"recording"/"lens_angle" also update currentMode, and
	 * "heart_beat" answers with a heartbeat message. A missing type is printed and ignored.
	 */
	private void getNotification(String cmd) {
		Util.log(tag, "getNotification()");
		try {

			JSONObject jsonObject = new JSONObject(cmd);
			String type = jsonObject.getString("type");

			Util.log(tag, "getNotification(),type=" + type);

			if ("get_file_complete".equals(type)) {
				sendBroadCast("file.download.over");
			} else if(type.equals("tools") || type.equals("recording")
					|| type.equals("lens_angle")){
				currentMode = type;
				Intent getin = new Intent("ck100.app.mode.changed");
				Bundle getbund = new Bundle();
				getbund.putString("type", type);
				getin.putExtras(getbund);
				ProtocolParse.context.sendBroadcast(getin);
			} else if (type.equals("out_dv_mode")|| type.equals("in_dv_mode")) {
				Intent dvIntent = new Intent(
						"dv.mode.changed");
				Bundle dvBundle = new Bundle();
				dvBundle.putString("type", type);
				dvIntent.putExtras(dvBundle);
				ProtocolParse.context.sendBroadcast(dvIntent);
			}else if(type.equals("out_photo_mode") || type.equals("in_photo_mode")){
				Intent photoIntent = new Intent(
						"photo.mode.changed");
				Bundle photoBundle = new Bundle();
				photoBundle.putString("type", type);
				photoIntent.putExtras(photoBundle);
				ProtocolParse.context.sendBroadcast(photoIntent);
			}else if ("mic_status_changed".equals(type)) {
				String param = jsonObject.getString("param");
				Util.log(tag, "getNotification(),param=" + param);

				Intent lensIntent = new Intent("mic.states");
				Bundle lensBunble = new Bundle();
				lensBunble.putString("param", param);
				lensIntent.putExtras(lensBunble);
				ProtocolParse.context.sendBroadcast(lensIntent);
			} else if ("video_lock_manage".equals(type)) {
				String param = jsonObject.getString("param");
				Util.log(tag, "getNotification(),param=" + param);

				Intent lensIntent = new Intent("lock.states");
				Bundle lensBunble = new Bundle();
				lensBunble.putString("param", param);
				lensIntent.putExtras(lensBunble);
				ProtocolParse.context.sendBroadcast(lensIntent);
			} else if ("auto_file_delete".equals(type)) {
				String param = jsonObject.getString("param");
				Util.log(tag, "getNotification(),param=" + param);
				// The param is split on '/' and a resource string is loaded, but only the piece
				// count is logged.
				String arrayParam[] = param.split("/");
				Util.log(tag, "getNotification(),arrayParam.length="
						+ arrayParam.length);
				String value = context.getResources().getString(
						R.string.auto_deleted_file).toString();
			} else if ("card_full".equals(type)) {
				// The toast uses the static context and runs on whichever thread dispatched the
				// reply.
				Toast.makeText(context, R.string.sdcard_full, Toast.LENGTH_SHORT).show();
			}else if("not_need_off_hdr".equals(type) || "not_need_off_hdr".equals(type)){
				Util.log(tag, "getNotification(),get closeHDR");
			} else if ("heart_beat".equals(type)) {
				// The 5889 reply to this heartbeat skips the rval check in getServiceData and is
				// only logged.
				sendHeartBeatSession();
			} else if ("mic".equals(type)) {

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the token as a string. It updates the stored row when mQueryAll returns non-zero and
	 * inserts one otherwise. It needs mDbUtils, which only the context constructor creates.
	 */
	@SuppressWarnings("unused")
	private void upDB(int token) {
		Util.log(tag, "upDB(),token=" + token);
		int session_token = mDbUtils.mQueryAll();
		if (session_token != 0) {
			int s = DbUtils.mUpdataToken(String.valueOf(token), null);
			Util.log(tag, "upDB(),mUpdataToken,s=" + s);
		} else {
			DbUtils.mInsertName(String.valueOf(token), null);
			Util.log(tag, "upDB(),mInsertToken ");
		}
	}

	/**
	 * Returns whatever mQueryAll reports, using the same non-zero test that upDB relies on.
	 */
	@SuppressWarnings("unused")
	private int findDBToken() {
		int session_token = mDbUtils.mQueryAll();
		Util.log(tag, "findDBToken(),  session_token: " + session_token);
		return session_token;
	}

	/**
	 * Only builds the 1793 answer text; the 1793 branch of getServiceData sends it.
	 */
	@SuppressWarnings("unused")
	private String sendQuerySession() {
		Util.log(tag, "sendQuerySession()");

		JSONArray actionArray = new JSONArray();

		JSONObject menber = new JSONObject();
		try {
			menber.put("rval", 0);
			menber.put("msg_id", 1793);
			menber.put("token", token_number);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.log(tag, "sendQuerySession(),menber=" + menber.toString());
		return menber.toString();
	}

	/**
	 * Builds a 5889 message with param 3 and the current token, hands it to sendCommandToServer,
	 * and returns the text that was queued.
	 */
	@SuppressWarnings("unused")
	private String sendHeartBeatSession() {
		Util.log(tag, "==>>sendHeartBeatSession()<==");

		JSONArray actionArray = new JSONArray();

		JSONObject menber = new JSONObject();
		try {
			menber.put("param", 3);
			menber.put("token", token_number);
			menber.put("msg_id", 5889);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.log(tag, "sendHeartBeatSession(),menber=" + menber.toString());
		try {
			sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menber.toString();
	}

	/**
	 * errorCode must be integer text, or Integer.valueOf throws NumberFormatException to the
	 * caller. Known codes only get a named log line. Every code then produces the same broadcast,
	 * e.g. "-21" from a 513 reply gives msg_id "513" and errorCode "-21".
	 */
	public void getServiceError(String errorCode, int msg_id) {
		int errorCodes = Integer.valueOf(errorCode);
		switch (errorCodes) {

		case -22:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": APP_NOT_READY");
			break;

		case -16:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": HDMI_INSERTED");
			break;

		case -21:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": SYSTEM_BUSY");
			break;

		case -3:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": SESSION_START_FAIL");
			break;

		case -5:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": REACH_MAX_CLNT");
			break;

		case -7:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": JSON_PACKAGE_ERROR");
			break;

		case -8:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": JSON_PACKAGE_TIMEOUT");
			break;

		case -9:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": JSON_SYNTAX_ERROR");
			break;

		case -14:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": INVALID_OPERATION");
			break;

		case -13:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": INVALID_OPTION_VALUE");
			break;

		case -18:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": CARD_PROTECTED");
			break;

		case -19:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": NO_MORE_MEMORY");
			break;

		case -20:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": PIV_NOT_ALLOWED");
			break;

		case -17:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": NO_MORE_SPACE");
			break;

		case -1:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ": UNKOWN_ERROR");
			break;

		default:
			Util.log(tag, "Service Error return,Error Code is: "
					+ errorCodes + ":UNKNOWN ERROR!!");
			break;

		}

		Intent in = new Intent("wifi_respone.code");
		Bundle bund = new Bundle();
		bund.putString("msg_id", String.valueOf(msg_id));
		bund.putString("errorCode", String.valueOf(errorCodes));
		in.putExtras(bund);
		ProtocolParse.context.sendBroadcast(in);

	}

	/*******************************************************************************************
	 * 
	 * @说明:获取下载文件大小
	 * 
	 * @参数：String cmd,发送的命令
	 * 
	 * @返回:文件大小
	 * 
	 ********************************************************************************************/

	@SuppressWarnings("unused")
	public synchronized int getDownFile(String cmd) {
		// Synchronized on this instance only, so it does not exclude the background reader. It
		// writes cmd, does a single read of at most 1024 bytes, and returns the reply's size field
		// only when getCamReturn reports rval 0 for msg_id 1285. Otherwise it returns 0.
		int size = 0;
		int result = 0;

		String camResponse = null;
		Log.d(tag, "===>>getFileList()<<====");
		try {
			PrintWriter toServer = new PrintWriter(
					ProtocolParse.ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ProtocolParse.ctrlSocket
					.getInputStream();

			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);

			if (nbytesRead > 0) {
				camResponse = new String(getMessageBuf, 0, nbytesRead);
				Log.d(tag,
						"*****************getFileList(),camResponse="
								+ camResponse);
			}
			Log.d(tag, "getFileList(),end camResponse=" + camResponse);
			result = getCamReturn(camResponse, 1285);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (0 == result) {
			try {
				JSONObject json = new JSONObject(camResponse);
				size = json.getInt("size");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return size;

	}

	/**
	 * Sends a broadcast with no extras through the static context.
	 */
	public void sendBroadCast(String action) {
		Util.log(tag, "==>>>>>>>>>>>>>sendBroadCast(),action=" + action);
		Intent intent = new Intent(action);
		context.sendBroadcast(intent);
	}

	/**
	 * The socket is closed while connected and cleared in either case, so the next command opens
	 * a new one. dataSocket is left as it is.
	 */
	public void closeSocket() throws IOException {
		Util.log(tag, "==>closeSocket()<==");
		if (ctrlSocket != null) {
			if (ctrlSocket.isConnected()) {
				ctrlSocket.close();
			}
			ctrlSocket = null;
		}
	}

	/**
	 * Opens the sockets when ctrlSocket is null: the data socket on port 8787 with no timeout,
	 * then the control socket on port 7878 with a 3000 ms timeout. It then writes cmd and reads
	 * once. getServiceData runs before getCamReturn so that a 257 reply has already stored the
	 * token. It returns the rval for 257, and 0 when nothing was read or an IOException broadcast
	 * "socket.host.error".
	 */
	public int sendStartSession(String cmd) {
		int result = 0;
		Util.log(tag, "sendStartSession(),cmd=" + cmd);
		try {
			if (ctrlSocket == null) {
				Util.log(tag, "sendStartSession(),"
						+ "ctrlSocket is null! To new Socket!!!");
				dataSocket = new Socket();

				dataSocket.connect(new InetSocketAddress(Constants.CAMERA_HOST,
						8787));

				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(Constants.CAMERA_HOST,
						7878), 3000);
				ctrlSocket = socket;

			}

			PrintWriter toServer = new PrintWriter(
					ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();
			Util.log(tag, "=====>>>>>>>>writer.flush();");

			InputStream fromServer = ctrlSocket.getInputStream();

			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);

			if (nbytesRead > 0) {
				String camResponse = new String(getMessageBuf, 0, nbytesRead);
				Util.log(tag, "camResponse=" + camResponse);
				getServiceData(camResponse);
				result = getCamReturn(camResponse, 257);
			}
		} catch (IOException e) {
			Log.e(tag, "From Wifi Camera Host data HostException!!");
			e.printStackTrace();
			sendBroadCast("socket.host.error");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads until a chunk's last two bytes are "]}", so the listing may span many reads. For
	 * example, after "{...,{\"b\":\"1\"}" a final two-byte chunk "]}" has readBuf[0] == ']' and
	 * readBuf[1] == '}' and ends the loop. The accumulated bytes are then decoded and dispatched
	 * as one message.
	 */
	public void getFileList(String cmd) {
		int nbytesRead = 0;
		int bufferSize = 40 * 1024;
		byte[] readBuf = new byte[bufferSize];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		Log.d(tag, "getFileList(),cmd=" + cmd);
		try {
			PrintWriter toServer = new PrintWriter(
					ProtocolParse.ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();
			Log.d(tag, "getFileList(),toServer.flush()");
			InputStream fromServer = ProtocolParse.ctrlSocket
					.getInputStream();
			boolean isJsonFormat = false;
			while (!isJsonFormat) {
				int length = fromServer.read(readBuf, 0, bufferSize);
				nbytesRead+=length;
				baos.write(readBuf, 0, length);	
				Log.d(this.getClass().getSimpleName(),
						"getFileList(): nbytesRead = " + nbytesRead);
				if (readBuf[length - 1] == '}' && readBuf[length - 2] == ']') {
					isJsonFormat = true;
				}
			}
			byte[] fileMessageBuf = baos.toByteArray();
			baos.close();
			String camResponse = new String(fileMessageBuf, 0, nbytesRead);
			Log.d(this.getClass().getSimpleName(), "getFileList()" + camResponse);
			Util.log(tag, "camResponse=" + camResponse);
			getServiceData(camResponse);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Util.log(tag, "UnknownHostException=" + e);
		} catch (IOException e) {
			e.printStackTrace();
			sendBroadCast("socket.host.error");
			Util.log(tag, "IOException=" + e);
		} catch (Exception e) {
			e.printStackTrace();
			Util.log(tag, "Exception=" + e);
		}

	}

	/**
	 * Request/reply pattern shared by the methods down to videAndPhotoSetting. The msg_id is taken
	 * from cmd (0 if unparseable), cmd is written, and one read of up to 1024 bytes is matched
	 * with getCamReturn. The result is the rval, -1 for no or mismatched reply, 7 for a
	 * notification, or 0 after an IOException. ctrlSocket must already be open, since a null
	 * socket throws an uncaught NullPointerException.
	 */
	@SuppressWarnings("unused")
	public int startOrStopRecording(String cmd) {
		int result = 0;
		String camResponse = null;
		int msg_id = 0;

		try {
			JSONObject json = new JSONObject(cmd);
			msg_id = json.getInt("msg_id");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Util.log(tag, "startOrStopRecording(),cmd=" + cmd + ",id=" + msg_id);
		try {
			PrintWriter toServer = new PrintWriter(
					ProtocolParse.ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ProtocolParse.ctrlSocket
					.getInputStream();

			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);

			if (nbytesRead > 0) {
				camResponse = new String(getMessageBuf, 0, nbytesRead);
			}
			result = getCamReturn(camResponse, msg_id);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Same single-read exchange as startOrStopRecording; the result is getCamReturn for the msg_id
	 * found in cmd.
	 */
	@SuppressWarnings("unused")
	public int takePhoto(String cmd) {
		int result = 0;
		String camResponse = null;
		int msgid = 0;

		try {
			JSONObject json = new JSONObject(cmd);
			msgid = json.getInt("msg_id");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Util.log(tag, "takePhoto(),cmd=" + cmd);
		try {
			PrintWriter toServer = new PrintWriter(
					ProtocolParse.ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ProtocolParse.ctrlSocket
					.getInputStream();

			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);

			if (nbytesRead > 0) {
				camResponse = new String(getMessageBuf, 0, nbytesRead);
			}
			Util.log(tag, "takePhoto(),camResponse=" + camResponse);

			result = getCamReturn(camResponse, msgid);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Same single-read exchange as startOrStopRecording, with its own log label.
	 */
	@SuppressWarnings("unused")
	public int setLensMode(String cmd) {
		int result = 0;
		String camResponse = null;
		int msgid = 0;

		try {
			JSONObject json = new JSONObject(cmd);
			msgid = json.getInt("msg_id");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Util.log(tag, "setLensMode(),cmd=" + cmd);
		try {
			PrintWriter toServer = new PrintWriter(
					ProtocolParse.ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ProtocolParse.ctrlSocket
					.getInputStream();

			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);
			if (nbytesRead > 0) {
				camResponse = new String(getMessageBuf, 0, nbytesRead);
			}
			Util.log(tag, "setLensMode(),camResponse=" + camResponse);

			result = getCamReturn(camResponse, msgid);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Same single-read exchange as startOrStopRecording, with its own log label.
	 */
	@SuppressWarnings("unused")
	public int setLensModeDirection(String cmd) {
		int result = 0;
		String camResponse = null;
		int msgid = 0;

		try {
			JSONObject json = new JSONObject(cmd);
			msgid = json.getInt("msg_id");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Util.log(tag, "setLensModeDirection(),cmd=" + cmd);
		try {
			PrintWriter toServer = new PrintWriter(
					ProtocolParse.ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ProtocolParse.ctrlSocket
					.getInputStream();

			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);
			if (nbytesRead > 0) {
				camResponse = new String(getMessageBuf, 0, nbytesRead);
			}
			Util.log(tag, "setLensModeDirection(),camResponse=" + camResponse);

			result = getCamReturn(camResponse, msgid);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Same single-read exchange as startOrStopRecording. The control socket is left open
	 * afterwards; closeSocket clears it.
	 */
	@SuppressWarnings("unused")
	public int stopSession(String cmd) {
		int result = 0;
		String camResponse = null;
		int msgid = 0;

		try {
			JSONObject json = new JSONObject(cmd);
			msgid = json.getInt("msg_id");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Util.log(tag, "stopSession(),cmd=" + cmd);
		try {
			PrintWriter toServer = new PrintWriter(
					ProtocolParse.ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ProtocolParse.ctrlSocket
					.getInputStream();

			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);
			if (nbytesRead > 0) {
				camResponse = new String(getMessageBuf, 0, nbytesRead);
			}
			Util.log(tag, "stopSession(),camResponse=" + camResponse);

			result = getCamReturn(camResponse, msgid);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Same single-read exchange as startOrStopRecording, including the log label it writes.
	 */
	@SuppressWarnings("unused")
	public int videAndPhotoSetting(String cmd) {
		int result = 0;
		String camResponse = null;
		int msgid = 0;

		try {
			JSONObject json = new JSONObject(cmd);
			msgid = json.getInt("msg_id");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Util.log(tag, "videAndPhotoSetting(),cmd=" + cmd);
		try {
			PrintWriter toServer = new PrintWriter(
					ProtocolParse.ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ProtocolParse.ctrlSocket
					.getInputStream();

			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);
			if (nbytesRead > 0) {
				camResponse = new String(getMessageBuf, 0, nbytesRead);
			}
			Util.log(tag, "stopSession(),camResponse=" + camResponse);

			result = getCamReturn(camResponse, msgid);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * After the single-read exchange, any result except -1 also goes to getServiceData. A matching
	 * 1285 reply therefore broadcasts "file.download.start", and a negative rval is reported
	 * through getServiceError.
	 */
	public synchronized int getDownLoadFileSize(String cmd) {
		int result = 0;
		int msgid = 0;

		String camResponse = null;

		try {
			JSONObject json = new JSONObject(cmd);
			msgid = json.getInt("msg_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		Util.log(tag, "getDownLoadFileSize(),cmd="+ cmd);
		try {
			PrintWriter toServer = new PrintWriter(
					ProtocolParse.ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ProtocolParse.ctrlSocket
					.getInputStream();

			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);

			if (nbytesRead > 0) {
				camResponse = new String(getMessageBuf, 0, nbytesRead);
			}
			Util.log(tag, "getDownLoadFileSize(),camResponse="+camResponse);
			result = getCamReturn(camResponse, msgid);
			if (result != -1) {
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

	// 获取缩略数据
	@SuppressWarnings("unused")
	public synchronized int getThumb(String cmd) {
		// Starts at -1 and stays -1 after an IOException. Only a 1025 reply with rval 0 stores
		// md5sum and broadcasts "file.download.start" with the size, which stays "0" if the size
		// key is missing.
		int result = -1;
		String camResponse = null;
		int size = 0;
		
		
		Log.d(tag, "getThumb(),cmd=" + cmd);
		try {
			PrintWriter toServer = new PrintWriter(
					ProtocolParse.ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ProtocolParse.ctrlSocket
					.getInputStream();

			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);

			if (nbytesRead > 0) {
				camResponse = new String(getMessageBuf, 0, nbytesRead);
			}

			result = getCamReturn(camResponse, 1025);

			Log.d(tag, "getThumb(),result=" + result);

			if (result == 0) {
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
				Util.log(tag, "sendBroadcast(),action="+"file.download.start");
				Util.log(tag, "sendBroadcast(),size="+size);
				Intent intent = new Intent("file.download.start");
				Bundle bundle = new Bundle();
				bundle.putString("size", String.valueOf(size));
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
	 * Returns the param of a msg_id 13 reply with rval 0, e.g. {"rval":0,"msg_id":13,"param":85}
	 * gives 85. It returns -1 when the reply fails, mismatches, or has a null param.
	 */
	public int getBatteryLevel(String cmd) {
		String camResponse = null;
		int batteryLevel = -1;
		Log.d(this.getClass().getSimpleName(), "getBatteryLevel()");
		try {
			PrintWriter toServer = new PrintWriter(
					ProtocolParse.ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ProtocolParse.ctrlSocket
					.getInputStream();

			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);

			if (nbytesRead > 0) {
				camResponse = new String(getMessageBuf, 0, nbytesRead);
			}

			if (getCamReturn(camResponse, 13) == 0) {
				JSONObject jObject = null;
				try {
					jObject = new JSONObject(camResponse);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (!jObject.isNull("param")) {
						batteryLevel = jObject.getInt("param");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(this.getClass().getSimpleName(),
						"getBatteryLevel(): batteryLevel = " + batteryLevel);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return batteryLevel;

	}

	/**
	 * Reopens f on each call, replacing earlier content with data in the platform default charset.
	 * The download directory must already exist, or the open fails and is only printed.
	 */
	public void test(String data) {
		try {
			fw = new FileOutputStream(f);
			fw.write(data.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * cmd must be JSON with a msg_id, which is parsed before anything is queued. The method
	 * returns 0 as soon as the task is submitted, before the command is even written, so replies
	 * arrive only later through mHandler and getServiceData.
	 */
	public int sendCommandToServer(String cmd) throws Exception {
		int size = 0;
		Util.log(tag, "Socket===>>sendCommandToServer():" + "cmd=" + cmd);
		String msg_id = new JSONObject(cmd).get("msg_id").toString();
		Util.log(tag, "sendCommandToServer(),command  msg_id is :" + "msg_id= "
				+ msg_id);
		if (null == cmd) {
			size = -1;
			Util.log(tag, "sendCommandToServer(),command is null!");
		} else {
			commadService.submit(new Runnable() {
				@Override
				public void run() {
					// Records whether this task took the reader role, so the finally block
					// releases the flag only for the task that set it.
					boolean reading = false;
					try {
						Util.log(tag, "sendCommandToServer()," + "1111");
						// Opens both sockets once, the data socket first and then the control
						// socket, each with a 5000 ms connect timeout. They stay open in static
						// fields and are shared by every instance and every later command.
						// ctrlSocket is set only once connected, so a failed connect is tried
						// again by the next command.
						if (null == ctrlSocket) {
							dataSocket = new Socket();
							dataSocket.connect(new InetSocketAddress(
									Constants.CAMERA_HOST, 8787), 5000);
							dataSocket.setKeepAlive(true);
							Socket socket = new Socket();
							socket.connect(new InetSocketAddress(
									Constants.CAMERA_HOST, 7878), 5000);
							socket.setKeepAlive(true);
							ctrlSocket = socket;
						}

						PrintWriter toServer = new PrintWriter(
								ctrlSocket.getOutputStream());
						toServer.println(cmd);
						toServer.flush();
						Util.log(tag, "=====>>>>>>>>writer.flush();");

						// Only one task at a time reads the control stream. The others return
						// once their command is written.
						reading = isReading.compareAndSet(false, true);
						if (!reading) {
							return;
						}

						byte[] buff = new byte[bufferSize];

						ByteArrayOutputStream output = new ByteArrayOutputStream();
						InputStream in = ctrlSocket.getInputStream();
						// Reads until end of stream, so the reader task lives as long as the
						// socket. Chunk boundaries do not match message boundaries, which is why
						// spitServiceData splits and reassembles. The logged msg_id is that of the
						// command that started the reader, not of the chunk.
						while (true) {
							int len = in.read(buff);
							if (len == -1) {
								break;
							}
							Util.log(tag,
									"sendCommandToServer(): msg_id = "
											+ msg_id);

							Util.log(tag, "=====>>>>>>>>length=" + len);
							Util.log(tag, "=====>>>>>>>>msg_id=" + msg_id);
							
							String getData = new String(buff, 0, len);
							mHandler.obtainMessage(GET_SOCKET_DATA, getData)
									.sendToTarget();

						}
					} catch (IOException e) {
						Log.e(tag, "From Wifi Camera Host data HostException!!");
						e.printStackTrace();
						// ctrlSocket keeps its value here, so the next command writes to the same
						// socket unless closeSocket has cleared it.
						sendBroadCast("socket.host.error");
					} finally {
						if (reading) {
							isReading.set(false);
						}
					}
				}
			});

		}
		return size;
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs this
	 * instance, so that thread needs a Looper. Its dispatch runs all reply handling on that
	 * thread, one message at a time.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String data = (String) msg.obj;
			switch (msg.what) {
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
				spitServiceData(data);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Like spitServiceData without reassembly. For
	 * "{\"msg_id\":7,\"type\":\"x\"}{\"rval\":0,\"msg_id\":2}", the split at "}{" gives two halves
	 * that regain their braces and are dispatched 200 ms apart. A single whole {...} chunk is
	 * dispatched and clears getFile, and anything else is dropped.
	 */
	public void spitNogetFileListServiceData(String getData) {

		String temp = null;
		boolean isgetDataEnd = getData.contains("}{");
		boolean isgetDataStart = getData.contains("{");
		boolean contain = getData.contains("}]}");
		Util.log(tag,
				"******************spitNogetFileListServiceData()+++++++++>>isEnd_Tag ,}]}="
						+ contain);
		Util.log(tag,
				"******************spitNogetFileListServiceData()+++++++++>>isgetDataEnd ,}{="
						+ isgetDataEnd);
		Util.log(tag,
				"******************spitNogetFileListServiceData()+++++++++>>getData="
						+ getData);

		boolean contains = getData.contains("{");
		boolean contains1 = getData.contains("}");
		if (isgetDataEnd == true) {
			String[] getDataArray = getData.split("\\}\\{");
			String getData_No1 = getDataArray[0] + "}";
			getServiceData(getData_No1);

			try {
				Thread.currentThread();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			String getData_No2 = "{" + getDataArray[1];
			getServiceData(getData_No2);
		} else {
			if (getData.startsWith("{") && getData.endsWith("}")) {
				Util.log(tag, "-- Y -_- Y --"
						+ "Not get Files lists---->>getData<<----");
				getServiceData(getData);
				getFile = null;
			}
		}

	}

	/**
	 * Holds a tail chunk containing "}]}" that arrived before the head of its listing reply. It is
	 * appended once the head arrives.
	 */
	private String dataEnd = null;

	/**
	 * Routes one raw chunk from the background reader. A chunk containing "}{" is dispatched as
	 * two messages 200 ms apart. A whole {...} chunk is dispatched when no listing is pending.
	 * Everything else goes to listing reassembly in getFile, and while getFile is pending every
	 * chunk is appended to it, even a complete message.
	 */
	public void spitServiceData(String getData) {
		String temp = null;
		boolean isgetDataEnd = getData.contains("}{");
		boolean isgetDataStart = getData.contains("{");
		boolean contain = getData.contains("}]}");
		Util.log(tag,
				"******************spitServiceData()+++++++++>>getData="
						+ getData);
		Util.log(tag,
				"******************spitServiceData()+++++++++>>isEnd_Tag="
						+ getData.contains("}]}"));

		Util.log(tag,
				"******************spitServiceData()+++++++++>>isgetDataEnd }{="
						+ isgetDataEnd);
		if (isgetDataEnd == true) {
			String[] getDataArray = getData.split("\\}\\{");
			String getData_No1 = getDataArray[0] + "}";
			getServiceData(getData_No1);

			try {
				Thread.currentThread();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			String getData_No2 = "{" + getDataArray[1];
			getServiceData(getData_No2);
		} else {
			if (getFile == null && getData.startsWith("{")
					&& getData.endsWith("}")) {
				Util.log(tag, "---------- Y -_- Y --"
						+ "Not get Files lists---->>getData<<----");
				getServiceData(getData);
				getFile = null;
				dataEnd = null;
			} else {
				Util.log(tag,
						"***************>>>spitServiceData()::is get files lists<<<****************** ");
				StringBuffer sb = new StringBuffer();

				String fileEnd = null;
				String fileEnd_1 = null;
				// 判断{是否在开头,三种情况
				if (getFile == null) {
					Util.log(tag, "spitServiceData(),getFile == null");
					if (getData.startsWith("{")) {
						Util.log(tag, "11111111111******Start is {  *****");
						getFile = sb.append(getData).toString();
						Util.log(tag, "11111111111******Start is {  *****dataEnd="
								+ dataEnd);
						if(dataEnd != null){
							getFile = sb.append(dataEnd).toString();
							getServiceData(getFile);
							getFile = null;
							dataEnd = null;
						}
						
					} else {
						if (getData.contains("}]}")) {
							Util.log(tag, "11111111111******end is }]} *****");
							dataEnd = getData;
						}
					}
				} else {
					// Continuation: dispatched once the joined text starts with '{' and ends with
					// "]}". For example, "{\"rval\":0,\"msg_id\":1282,\"listing\":[{\"a\":\"1\"}"
					// followed by ",{\"b\":\"2\"}]}" is sent as one listing.
					getFile = sb.append(getFile).append(getData).toString();
					fileEnd = getFile.substring(getFile.length() - 1);
					fileEnd_1 = getFile.substring(getFile.length() - 2);
					Util.log(tag,
							"getFile != null****Start="
									+ getFile.startsWith("{"));
					Util.log(tag,
							"getFile != null****End=" + getFile.endsWith("}"));
					Util.log(tag, "getFile != null****fileEnd=" + fileEnd);
					Util.log(tag, "getFile != null****fileEnd_1=" + fileEnd_1);
					Util.log(tag, "======>>end ; getFile =" + getFile);
					if (getFile != null) {
						if (getFile.startsWith("{") && fileEnd.endsWith("}")
								&& fileEnd_1.equals("]}")) {
							Util.log(tag, "======>>send ; getFile="
									+ getFile);
							getServiceData(getFile);
							getFile = null;
							dataEnd = null;
						} else {
							Util.log(
									tag,
									"<<<<<========================***********========================>>>>>>");
						}

					}
				}

			}
		}

	}

	/**
	 * Same reassembly idea as spitServiceData, but whole messages are posted to mHandler as
	 * GET_SERVCIE_DATA instead of handled directly. getData needs at least two characters for the
	 * substring calls. A head-less chunk waits in incompeleted and is appended after the next
	 * chunk that starts with '{'.
	 */
	public void getSocketData(String getData) {
		Util.log(tag, "getSocketData()+++++++++>>");
		Util.log(tag, "getSocketData()****getData=" + getData);
		Util.log(tag, "getSocketData()****Start=" + getData.startsWith("{"));
		Util.log(tag, "getSocketData()****End=" + getData.endsWith("}"));

		String start = getData.substring(0, 1);
		String end = getData.substring(getData.length() - 1, getData.length());
		Util.log(tag, "getSocketData()****Start=" + start);
		Util.log(tag, "getSocketData()****End=" + end);

		String fileEnd = null;
		String fileEnd_1 = null;
		fileEnd = getData.substring(getData.length() - 1);
		fileEnd_1 = getData.substring(getData.length() - 2);
		Util.log(tag, "getSocketData()****end_1=" + fileEnd);
		Util.log(tag, "getSocketData()****end_2=" + fileEnd_1);
		// 判断{是否在开头,三种情况
		if (getFile == null && getData.startsWith("{") && getData.endsWith("}")) {
			Util.log(tag, "getSocketData()*******Not get File List*****");
			mHandler.obtainMessage(GET_SERVCIE_DATA, getData).sendToTarget();
		} else {
			Util.log(tag, "getSocketData()*******Not compeleted file*****");
			StringBuffer sb = new StringBuffer();
			if (getFile == null) {
				Util.log(tag, "getSocketData(),getFile == null");
				if (getData.startsWith("{")) {
					Util.log(tag, "******Start is {  *****");
					if (incompeleted != null) {
						getFile = sb.append(getData).append(incompeleted)
								.toString();
						incompeleted = null;
					} else {
						getFile = sb.append(getData).toString();
					}
				} else {
					Util.log(tag, "******Start is Not {  *****");
					incompeleted = sb.append(getData).toString();
				}
			} else {
				getFile = sb.append(getFile).append(getData).toString();
				fileEnd = getFile.substring(getFile.length() - 1);
				fileEnd_1 = getFile.substring(getFile.length() - 2);
				Util.log(tag,
						"getFile != null****Start=" + getFile.startsWith("{"));
				Util.log(tag, "getFile != null****End=" + getFile.endsWith("}"));
				Util.log(tag, "getFile != null****fileEnd=" + fileEnd);
				Util.log(tag, "getFile != null****fileEnd_1=" + fileEnd_1);
				Util.log(tag, "======>>end ; getFile =" + getFile);
				if (getFile != null) {
					if (getFile.startsWith("{") && fileEnd.endsWith("}")
							&& fileEnd_1.equals("]}")) {
						Util.log(tag, "======>>send ; getFile=" + getFile);
						mHandler.obtainMessage(GET_SERVCIE_DATA, getFile)
								.sendToTarget();
						getFile = null;
						incompeleted = null;
					} else {
						Util.log(
								tag,
								"------------------>>getFile<<----------------------S");
						Util.log(
								tag,
								"------------------>>getFile<<----------------------getFile="
										+ getFile);
					}

				}
			}
		}

	}

	/**
	 * Sends the view-finder stop (260). Its reply either reports "set.vf.over" or starts the
	 * std_def_video chain in getServiceData.
	 */
	public void stopVF() {
		Util.log(tag, "******Step 1 , stopVF() ");
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", 260);
			menber.put("token", token_number);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.log(tag, "stopVF(),menber=" + menber.toString());
		try {
			sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends std_def_video "on"; the msg_id 2 branch answers its reply with setStreamType.
	 */
	public void setStdDefVideo() {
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

		Util.log(tag, "setStdDefVideo(),menber=" + menber.toString());
		try {
			sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends stream_type "rtsp"; its reply triggers setWhileRecord.
	 */
	public void setStreamType() {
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

		Util.log(tag, "setStreamType(),menber=" + menber.toString());
		try {
			sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends stream_while_record "on"; its reply falls in the group that triggers setResetVF.
	 */
	public void setWhileRecord() {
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

		Util.log(tag, "setWhileRecord(),menber=" + menber.toString());
		try {
			sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the reset (259). Its reply broadcasts "set.reset.vf.over", and it is also the fallback
	 * for JSON failures on msg_id 1 and 2.
	 */
	public void setResetVF() {
		Util.log(tag, "******Step  5 , setResetVF() ");
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", 259);
			menber.put("token", token_number);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.log(tag, "setResetVF(),menber=" + menber.toString());
		try {
			sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries the setting named by param with msg_id 1; the reply becomes a "get.settings"
	 * broadcast. It is sent automatically right after a session-start reply.
	 */
	public void getModeStates(String param) {
		Util.log(tag, "+++>>getModeStates()<<+++param=" + param);
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", 1);
			menber.put("token", token_number);
			menber.put("type", param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.log(tag, "getSettingsStates(),menber=" + menber.toString());
		try {
			sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends 6147 with the current token; the reply is only logged.
	 */
	public void closeHDR() {
		Util.log(tag, "+++>>closeHDR()<<+++");
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", 6147);
			menber.put("token", token_number);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.log(tag, "closeHDR(),menber=" + menber.toString());
		try {
			sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends 6149 with the given param string; after a listing reply it is sent with "0". Its reply
	 * broadcasts "close.msg" only while isClosedMsg is true.
	 */
	public void closeOrOpenMsg(String msg) {
		Util.log(tag, "+++>>closeOrOpenMsg()<<+++");
		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", 6149);
			menber.put("token", token_number);
			menber.put("param", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.log(tag, "closeOrOpenMsg(),menber=" + menber.toString());
		try {
			sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
