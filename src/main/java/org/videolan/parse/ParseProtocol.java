/*
 * Talks to a camera over TCP with one-line JSON commands keyed by msg_id and a session token,
 * sending them on a shared control socket (port 7878) from pooled worker threads. Replies come
 * back as text and are posted to mHandler, which dispatches them by msg_id on the handler's
 * thread. A start-session reply (msg_id 257) sets the static token_number that later commands
 * carry. A listing reply (1282) is turned into "name<TAB>value" strings and broadcast; a negative
 * rval goes to serviceError, which logs it, broadcasts and shows a toast. The sockets, token and
 * context are static and shared by every instance, and getFileList and getDownFile expect
 * ctrlSocket to be opened first by connectCamera or sendCommandToServer.
 */
package org.videolan.parse;

import org.videolan.util.Constants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.bean.SendParam;
import org.videolan.sqlite.DbUtils;
import org.videolan.util.Util;

public class ParseProtocol {
	/**
	 * Set by the first getInstance call and returned by every later one.
	 */
	public static ParseProtocol instance = null;
	/**
	 * Static, so each constructor call replaces it for all instances; broadcasts and toasts use
	 * the most recently passed context.
	 */
	private static Context context;
	/**
	 * Control connection to port 7878, opened lazily by connectCamera or sendCommandToServer and
	 * set back to null by closeSocket so the next command reconnects.
	 */
	private static Socket ctrlSocket = null;
	/**
	 * Connected to port 8787 in the same step that first opens ctrlSocket in sendCommandToServer.
	 */
	private static Socket dataSocket = null;
	/**
	 * Logged and set to null each time sendCommandToServer posts a reply that ends with "]}".
	 */
	private String getFile;
	/**
	 * Broadcast action used by getFilesName when it sends the listing, under the extra key "list".
	 */
	private static final String FIEL_NAME = "command.ls";
	/**
	 * The four "what" codes that mHandler dispatches on; each message carries a String in obj.
	 */
	private static final int GET_FILES_NAME = 99;
	private static final int GET_SERVCIE_DATA = 100;
	private static final int GET_ERROR_DATA = 101;
	private static final int SOCKET = 102;
	/**
	 * The three type values that sendCommand accepts for msg_id 2; any other type sends nothing.
	 */
	private static final String std_def_video = "std_def_video";
	private static final String stream_type = "stream_type";
	private static final String stream_while_record = "stream_while_record";
	/**
	 * Session token taken from the "param" of a successful start-session reply, by connectCamera
	 * or getServiceData. It starts at 0 and is read by the sendCommand overloads that take no
	 * token and by every command text built with it.
	 */
	public static int token_number;
	/**
	 * Shared by connectCamera and getDownFile. Each holds one read of at most 1024 bytes; both are
	 * synchronized, so one of them reads the control stream into it at a time.
	 */
	byte[] getMessageBuf = new byte[1024];
	/**
	 * Five threads for sendCMDSocket and sendCommandToServer tasks. A sendCommandToServer task
	 * that becomes the reader keeps its thread until the stream ends, leaving four for other work.
	 */
	private ExecutorService commadService = Executors.newFixedThreadPool(5);
	/**
	 * Runs getFileList tasks queued by receviceCMDSocket, separate from commadService so a listing
	 * read does not wait behind command tasks.
	 */
	private ExecutorService recevieService = Executors.newFixedThreadPool(5);
	// True while one sendCommandToServer task is reading the control stream.
	private static final AtomicBoolean isReading = new AtomicBoolean(false);
	private static final String tag = "ProtocolParse";
	public static final int jsonCmdRetry = 5;

	public static final int readSize = 1024 * 1024;
	public static final int bufferSize = 10240;
	public static final int videoThumbSize = 1024 * 1024;
	/**
	 * Set from the "size" field of a GET_FILE reply (msg_id 1285). A long, so a file over 2 GB fits.
	 */
	public static long fileSize;

	/**
	 * Besides the shared context, each instance gets its own DbUtils, used by upDB and
	 * findDBToken.
	 */
	public ParseProtocol(Context context) {
		this.context = context;
		mDbUtils = new DbUtils(context);
	}

	/**
	 * A later call with a different context still returns the first instance, whose constructor
	 * set the context.
	 */
	public static ParseProtocol getInstance(Context context) {
		if (instance == null)
			instance = new ParseProtocol(context);
		return instance;
	}

	/**
	 * The cmd argument is not read: the result is always an object with token 0 and msg_id 257,
	 * which sendCommand treats as the session start.
	 */
	public String commandParam(String cmd) {
		JSONArray jam = new JSONArray();
		JSONObject menber = new JSONObject();
		try {
			menber.put("token", 0);
			menber.put("msg_id", 257);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return menber.toString();
	}

	/**
	 * Returns the two-field command text, for example msg_id 1284 with token 3 gives an object
	 * holding msg_id 1284 and token 3.
	 */
	public String commandParam(int token, int msg_id) {

		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", msg_id);
			menber.put("token", token);
			Util.log(tag, "2:commandParam(),Command=" + menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menber.toString();
	}

	/**
	 * Adds "param" to the two-field form; a null param leaves the key out, since JSONObject.put
	 * with null removes the key.
	 */
	public String commandParam(int token, int msg_id, String param) {
		Util.log(tag, "commandParam(),msg_id=" + msg_id + ",param=" + param
				+ ",token=" + token);
		SendParam cmdParam = new SendParam();
		JSONArray jam = new JSONArray();
		JSONObject menber = new JSONObject();
		try {
			menber.put("token", token);
			menber.put("msg_id", msg_id);
			menber.put("param", param);
			Util.log(tag, "3:commandParam(),Command=" + menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return menber.toString();
	}

	/**
	 * Adds both "param" and "type"; the caller decides which value goes into which field.
	 */
	public String commandParam(int token, int msg_id, String param, String type) {
		Util.log(tag, "commandParam(),msg_id=" + msg_id + ",type=" + type);
		SendParam cmdParam = new SendParam();
		JSONArray jam = new JSONArray();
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
	 * Uses whatever token_number holds now, 0 before any session has started.
	 */
	public void sendCommand(int msg_id) {
		int token = token_number;
		Util.log(tag, "sendCommand(),msg_id=" + msg_id + ", token=" + token);
		sendCommand(token, msg_id, null, null, 0, 0);
	}

	public void sendCommand(int token, int msg_id) {
		Util.log(tag, "msg_id=" + msg_id + ",token=" + token);
		sendCommand(token, msg_id, null, null, 0, 0);
	}

	/**
	 * Passes param with a null type, so msg_id 2 cannot be sent through this overload without
	 * failing on type.equals.
	 */
	public void sendCommand(int msg_id, String param) {
		Util.log(tag, "sendCommand(),param=" + param + ",msg_id=" + msg_id);
		sendCommand(token_number, msg_id, null, param, 0, 0);
	}

	/**
	 * Builds the JSON text for msg_id and sends it with sendCMDSocket. For 1282 the command is
	 * instead handed to receviceCMDSocket, which sends it and reads the listing on a worker thread.
	 */
	public void sendCommand(int token, int msg_id, String type, String param,
			int offset, int fetch_size) {

		// Only some msg_ids produce text here. When jsonCMD is still null after the switch,
		// nothing goes out.
		Util.log(tag, "=>>sendCommand(),msg_id=" + msg_id + ",token=" + token
				+ ",type=" + type + ",param=" + param);
		String jsonCMD = null;

		switch (msg_id) {
		case 257:
			Util.log(tag, "start Session!");
			jsonCMD = commandParam(token, msg_id);
			Util.log(tag, "start Session:jsonCMD=" + jsonCMD);
			break;
		case 258:
			Util.log(tag, "stop Session!");
			jsonCMD = commandParam(token, msg_id);
			break;
		case 2:
			Util.log(tag, "get DeviceInfo!");
			// type must be non-null here. A type outside the three accepted names leaves jsonCMD
			// null.
			if (type.equals(std_def_video)
					|| type.equals(stream_while_record)
					|| type.equals(stream_type)) {
				Util.log(tag, "get DeviceInfo! Type=" + type);
				// This passes type as the third argument and param as the fourth, so type lands in
				// the JSON "param" field and param in "type".
				jsonCMD = commandParam(token, msg_id, type, param);
			}

			break;
		// msg_ids 3, 6, 7, 11, 259 and 260 only log: jsonCMD stays null, so nothing is sent for
		// them.
		case 3:
			Util.log(tag, "get all current settings!");
			break;
		case 6:
			Util.log(tag, "AMBA_GET_NUMB_FILES");
			break;
		case 7:
			Util.log(tag, "AMBA_NOTIFICATION");
			break;
		case 11:
			Util.log(tag, "get DeviceInfo!");
			break;
		case 259:
			Util.log(tag, "reset VF!");
			break;
		case 260:
			Util.log(tag, "stop VF!");
			break;
		case 1282:
			Util.log(tag, "==>LS");
			// Built by hand with the current token_number rather than the token argument, and
			// always lists the same fixed directory.
			jsonCMD = "{ \"msg_id\": 1282,\"token\": " + token_number
					+ ", \"param\" :" + "\"/tmp/fuse_d/DCIM/100MEDIA/\""
					+ " }";
			try {
				// The listing goes out through getFileList on recevieService rather than
				// sendCMDSocket, because it reads a reply of many chunks; the check after the
				// switch skips 1282 so it is not sent twice.
				receviceCMDSocket(jsonCMD);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case 1283:
			Util.log(tag, "==>CD");
			// The same fixed directory as the listing command, again with token_number rather than
			// the token argument.
			jsonCMD = "{ \"msg_id\": 1283,\"token\": " + token_number
					+ ", \"param\" :" + "\"/tmp/fuse_d/DCIM/100MEDIA/\""
					+ " }";
			break;
		case 1284:
			Util.log(tag, "==>PWD:token_number=" + token_number);
			// trim strips surrounding whitespace before the text is parsed and sent.
			jsonCMD = commandParam(token_number, msg_id).trim();
			break;
		case 1286:
			Util.log(tag, "==>>>AMBA_PUT_FILE");
			jsonCMD = "{ \"msg_id\": 1286,\"token\": " + token_number
					+ ", \"param\":\"" + param
					+ "\",\"offset\":0,\"fetch_size\":1024 }";
			Util.log(tag, "==>AMBA_PUT_FILE");
			// This replaces the string built just above; the command sent carries token, msg_id
			// and param only.
			jsonCMD = commandParam(token_number, msg_id, param).trim();

			break;
		case 1285:
			Util.log(tag, "==>GET_FILE");
			// The file name is fixed in the text and not taken from param; offset is 0 and
			// fetch_size is 1024.
			jsonCMD = "{ \"msg_id\": 1285,\"token\": " + token_number
					+ ", \"param\":\"" + "01011401_3649.mp4"
					+ "\",\"offset\":0,\"fetch_size\":1024 }";

			break;

		default:
			break;
		}
		// Sends every built command except 1282, which receviceCMDSocket has already queued.
		if (jsonCMD != null && msg_id != 1282) {
			try {
				sendCMDSocket(jsonCMD);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the command to the camera from a worker thread.
	 */
	public void sendCMDSocket(final String cmd) throws Exception {
		Util.log(tag, "Socket===>>sendCMDSocket():cmd=" + cmd);
		// Parsing first means text that is not a JSON object throws JSONException to the caller
		// before anything is queued.
		JSONObject proObject = new JSONObject(cmd);
		if (cmd == null) {
			Util.log(tag, "sendCMDSocket(),command is null!");
		} else {
			// connectCamera runs on a commadService thread; its int result is not passed back to
			// the caller.
			commadService.submit(new Runnable() {

				@Override
				public void run() {
					connectCamera(cmd);
				}
			});
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates the instance. getInstance must first run on a thread that has a Looper, usually the
	 * main thread, and every case below runs there, which lets serviceError show a Toast.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message in this class carries a String as obj, so the cast holds for them.
			String data = (String) msg.obj;
			Util.log(tag, " handler message = " + data);
			switch (msg.what) {
			case GET_SERVCIE_DATA:
				getServiceData(data);
				break;
			case GET_FILES_NAME:
				try {
					getFilesName(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case SOCKET:
				try {
					// Queues data as a new command, so connectCamera sends it and reads one reply.
					sendCMDSocket(data);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case GET_ERROR_DATA:
				serviceError(data);
				break;
			default:
				break;
			}
		}
	};

	private String temp = null;
	private String IncompleteData = null;

	/**
	 * Synchronized with getDownFile, so only one of them writes a command and reads a reply into
	 * getMessageBuf at a time. The reply is always checked against msg_id 257, whatever cmd was.
	 * Example: a reply with rval 0, msg_id 257 and param 3 makes getCamReturn return 0, so
	 * token_number becomes 3 and 0 is returned. A reply for any other msg_id gives -1 and leaves
	 * the token alone, except msg_id 7, which gives 7.
	 */
	public synchronized int connectCamera(String cmd) {
		int result = 0;
		String json = cmd;
		Log.d(tag, "Connecting...");

		try {
			String camResponse = null;
			if (ctrlSocket == null) {
				// Unlike sendCommandToServer, this connect has no timeout and does not open
				// dataSocket.
				ctrlSocket = new Socket(Constants.CAMERA_HOST, 7878);
			}

			PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
			// println ends the command with a line separator after the JSON text.
			toServer.println(json);
			toServer.flush();

			InputStream fromServer = ctrlSocket.getInputStream();
			// A single read of at most 1024 bytes. A longer reply leaves its rest in the stream,
			// where the next reader of ctrlSocket picks it up.
			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);

			// If the read returns -1 or 0, camResponse stays null and getCamReturn returns -1 for
			// it.
			if (nbytesRead > 0)
				camResponse = new String(getMessageBuf, 0, nbytesRead); // Messageformat
																		// from
																		// controlSocket

			result = getCamReturn(camResponse, 257);

			if (result == 0) {

				JSONObject jObject=null;
				try {
					jObject = new JSONObject(camResponse);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// The token is the integer value of the reply's "param" field.
					token_number = jObject.getInt("param");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void receviceCMDSocket(final String cmd) throws Exception {
		// As in sendCMDSocket, text that is not a JSON object throws here and nothing is queued.
		JSONObject proObject = new JSONObject(cmd);
		if (cmd == null) {
			Util.log(tag, "receviceCMDSocket(),command or socket is null!");
		} else {
			recevieService.submit(new Runnable() {

				@Override
				public void run() {
					// The String[] that getFileList returns is dropped; the listing reaches the
					// app through mHandler and the broadcast instead.
					getFileList(cmd);
				}
			});

		}
	}

	/**
	 * Runs on the handler thread after getServiceData has forwarded a listing reply. Returns null
	 * when rval is negative, an empty list when every entry is skipped or none exists, otherwise
	 * the name and value strings.
	 */
	public List getFilesName(String jsonString) throws JSONException {
		Util.log(tag, "getFilesName(),LS, file data=" + jsonString);
		List list = null;
		if (jsonString != null) {
			try {
				JSONObject js = new JSONObject(jsonString);
				// get throws JSONException when "rval" is missing; the catch below only logs it,
				// and the listing is still parsed.
				if (js.get("rval").toString() != null) {
					String rval = js.get("rval").toString();
					if (rval != null && Integer.valueOf(rval) < 0) {
						Util.log(tag,"getFilesName():getData id ERROR !!! rval="+ rval);
						// The error is forwarded to serviceError through mHandler rather than
						// called directly.
						mHandler.obtainMessage(GET_ERROR_DATA, rval).sendToTarget();
						return null;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.log(tag,"getFilesName():Exception=" + e.getStackTrace());
			}

			list = new ArrayList<Map<String, Object>>();
			JSONObject json = new JSONObject(jsonString);
			// Throws JSONException out of this method if "listing" is missing; the handler catches
			// it.
			JSONArray jsonArray = json.getJSONArray("listing");

			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> hashMap = new HashMap<String, Object>();
				JSONObject object = (JSONObject) jsonArray.get(i);
				String str = jsonArray.get(i).toString();
				// Each entry is one JSON object of a name and a value. Splitting its text on
				// double quotes gives, for {"NAME":"VALUE"}, the pieces "{", "NAME", ":", "VALUE",
				// "}", so piece 1 is the name and piece 3 the value.
				String strArray[] = str.split("\"");

				Util.log(tag, "FileName=" + strArray[1]);
				Util.log(tag, "Date=" + strArray[3]);
				String thmName = Util.getFileNameNoEx(strArray[1]);
				// Keeps at most the last four characters; a shorter name is kept whole. For
				// example, if Util.getFileNameNoEx gives "IMG_0001_thm", this yields "_thm" and
				// the entry is skipped.
				thmName = thmName.substring(Math.max(0, thmName.length() - 4),thmName.length());
				Util.log(tag, "thmName is =" + thmName);
				// thumbnail files are left out of the list
				if (!"_thm".equals(thmName)) {
					StringBuffer strBuff =new StringBuffer();
					// Each list entry is the name, a tab, then the value.
					String fileName = strBuff.append(strArray[1])
									.append("\t")
									.append(strArray[3]).toString();
					list.add(fileName);
				}
			}
			// With no entries nothing is broadcast and the empty list is returned.
			if (list == null || list.size() == 0) {
			} else {
				Util.log(tag,"==================SendBroadCast!!");
				Intent intent = new Intent(FIEL_NAME);
				Bundle bundle = new Bundle();
				// The ArrayList holds Strings and is Serializable, so it can travel in the Bundle.
				bundle.putSerializable("list", (Serializable) list);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
			}
		} else {
			Util.log(tag, "getFilesName(),jsonString is NULL");
		}

		return list;
	}

	/**
	 * Runs on the handler thread for every reply posted as GET_SERVCIE_DATA. get throws
	 * JSONException for any missing key, such as rval, param or pwd, and the catch at the end only
	 * logs it. A msg_id not listed in the switch falls out with no action.
	 */
	public void getServiceData(String data) {
		Util.log(tag, "getServiceData():getData=" + data);

		try {
			JSONObject json = new JSONObject(data);
			if (json.get("msg_id") != null) {

				String msg_id = json.get("msg_id").toString();
				switch (Integer.valueOf(msg_id)) {
				case 257:
					Util.log(tag, "getServiceData(),===>>AMBA_START_SESSION!");
					if (json.get("rval").toString() != null) {
						String rval = json.get("rval").toString();
						if (rval != null && Integer.valueOf(rval) < 0) {
							Util.log(tag,"getServiceData():getData id ERROR !!! rval="+ rval);
							// Each negative rval below is posted as a String, which serviceError
							// parses back to an int.
							mHandler.obtainMessage(GET_ERROR_DATA, rval).sendToTarget();
							return;
						}
					}
					String  param =json.get("param").toString();
					// Same token source as connectCamera: the reply's "param" read as an integer.
					token_number=Integer.valueOf(param);
					
					Util.log(tag,"getServiceData(),start Session!!!!param="+ param);
					
				break;
				case 2:
					Util.log(tag, "get DeviceInfo!");
					break;
				case 3:
					Util.log(tag, "get all current settings!");
					break;
				case 7:
					Util.log(tag, "AMBA_NOTIFICATION!");
					break;
				case 11:
					Util.log(tag, "get DeviceInfo!");
					break;
				case 259:
					Util.log(tag, "reset VF!");
					break;
				case 260:
					Util.log(tag, "stop VF!");
					break;
				case 1284:
					Util.log(tag, "getServiceData(),===>>PWD!");
					if (json.get("rval").toString() != null) {
						String rval = json.get("rval").toString();
						if (rval != null && Integer.valueOf(rval) < 0) {
							Util.log(tag,"getServiceData():getData id ERROR !!! rval="+ rval);
							mHandler.obtainMessage(GET_ERROR_DATA, rval)
									.sendToTarget();
							return;
						}
					}
					// falls through to the CD handling
				case 1283:
					Util.log(tag, "getServiceData(),===>>CD!");
					if (json.get("rval").toString() != null) {
						String rval = json.get("rval").toString();
						if (rval != null && Integer.valueOf(rval) < 0) {
							Util.log(tag,"getServiceData():getData id ERROR !!! rval="+ rval);
							mHandler.obtainMessage(GET_ERROR_DATA, rval).sendToTarget();
							return;
						}
					}

					// Read only to require the key; a reply without "pwd" ends in the
					// JSONException catch.
					String pwd = json.get("pwd").toString();
					
					break;
				case 1282:
					Util.log(tag, "getServiceData(),===>>LS!");
					if (json.get("rval").toString() != null) {
						String rval = json.get("rval").toString();
						if (rval != null && Integer.valueOf(rval) < 0) {
							Util.log(tag,"getServiceData():getData id ERROR !!! rval="+ rval);
							mHandler.obtainMessage(GET_ERROR_DATA, rval)
									.sendToTarget();
							return;
						}
					}

					// Reading "listing" requires the key; the whole reply text, not just the
					// listing, is then posted so getFilesName parses it on a later message.
					String fileList = json.get("listing").toString();
					mHandler.obtainMessage(GET_FILES_NAME, data).sendToTarget();

					break;
				case 1285:
					Util.log(tag, "getServiceData(),===>>AMBA_GET_FILE!");
					if (json.get("rval").toString() != null) {
						String rval = json.get("rval").toString();
						if (rval != null && Integer.valueOf(rval) < 0) {
							Util.log(tag,"getServiceData():getData id ERROR !!! rval="+ rval);
							mHandler.obtainMessage(GET_ERROR_DATA, rval)
									.sendToTarget();
							return;
						}
					}
					String size = json.get("size").toString();
					// Long.valueOf parses the size text; a non-numeric value throws
					// NumberFormatException, which this catch does not handle.
					fileSize = Long.valueOf(size);
					Util.log(tag, "getServiceData(),=>size=" + size);
					break;
				case 1286:
					Util.log(tag, "getServiceData(),===>>AMBA_PUT_FILE!");
					

					break;
				case 1287:
					Util.log(tag,"getServiceData(),===>>AMBA_CANCEL_GET_FILE!");
					if (json.get("rval").toString() != null) {
						String rval = json.get("rval").toString();
						if (rval != null && Integer.valueOf(rval) < 0) {
							Util.log(tag,"getServiceData():getData id ERROR !!! rval="+ rval);
							mHandler.obtainMessage(GET_ERROR_DATA, rval)
									.sendToTarget();
							return;
						}
					}
					break;
				case 1793:
					Util.log(tag,"getServiceData(),===>>AMBA_QUERY_SESSION_HOLDER!");
					try {
						// The query-session reply goes through sendCMDSocket, so connectCamera
						// sends it and then reads one reply, checking it against 257.
						sendCMDSocket(sendQuerySession());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Util.log(tag, "getServiceData():Exception=" + e.getStackTrace());
		}
	}

	/**
	 * If mQueryAll returns non-zero, the stored token is updated in place; on zero a new row is
	 * inserted.
	 */
	private void upDB(int token) {

		Util.log(tag, "upDB(),token=" + token);
		int monitor = mDbUtils.mQueryAll();
		if (monitor != 0) {
			int s = mDbUtils.mUpdataToken(String.valueOf(token), null);
			Util.log(tag, "upDB(),mUpdataToken,s=" + s);
		} else {
			mDbUtils.mInsertName(String.valueOf(token), null);
			Util.log(tag, "upDB(),mInsertToken ");
		}
	}
	
	public DbUtils mDbUtils;
	
	
	private int findDBToken() {

		// The value returned by mQueryAll is used as the token itself.
		int session_token = mDbUtils.mQueryAll();
		Util.log(tag,"findDBToken(),  session_token: "+session_token);
		return session_token;
	}
	
	/**
	 * Answers a msg_id 1793 message with rval 0, msg_id 1793 and the current token_number.
	 */
	private String sendQuerySession(){ 
		Util.log(tag,"sendQuerySession()");
		JSONArray jam = new JSONArray();
		JSONObject menber = new JSONObject();
		try {
			menber.put("rval", 0);
			menber.put("msg_id", 1793);
			menber.put("token", token_number);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		Util.log(tag,"sendQuerySession(),menber="+menber.toString());
		return menber.toString();
	}

	
	
	/**
	 * @param error
	 *  This method is for service error return
	 */
	public void serviceError(String error) {
		// Integer.valueOf throws NumberFormatException if error is not an integer string; every
		// caller in this class passes rval text.
		int errorCode = Integer.valueOf(error);
		/*
		 * Notify the UI that the camera returned an error.
		 * */
		switch (errorCode) {
		case -1:// unknown error
			Util.log(tag,"Service Error return,Error Code is: "+ errorCode + ": UNKOWN_ERROR");
			break;
		case -3:// session start fail
			Util.log(tag,"Service Error return,Error Code is: "+ errorCode
							+ ": SESSION_START_FAIL");
			break;
		case -5:// clnt reach max, can't start
				// a new session
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": REACH_MAX_CLNT");
			break;
		case -7://json package content
				// error
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": JSON_PACKAGE_ERROR");
			break;
		case -8://json package time
				// out
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": JSON_PACKAGE_TIMEOUT");
			break;
		case -9://json syntax error
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": JSON_SYNTAX_ERROR");
			break;
		case -13://Invalid option
				// value
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": INVALID_OPTION_VALUE");
			break;
		case -14://Invalid operation
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": INVALID_OPERATION");
			break;
		case -16://HDMI plugged in
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": HDMI_INSERTED");
			break;
		case -17://Space is not enough
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": NO_MORE_SPACE");
			break;
		case -18://card is protected
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": CARD_PROTECTED");
			break;
		case -19://have not enough
				// memory for allocating
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": NO_MORE_MEMORY");
			break;
		case -20://PIV is not allowed
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": PIV_NOT_ALLOWED");
			break;
		case -21://System is busy
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": SYSTEM_BUSY");
			break;
		case -22://App is not ready
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode + ": APP_NOT_READY");
			break;
		default:
			Util.log(tag, "Service Error return,Error Code is: "+ errorCode+":UNKNOWN ERROR!!");
			break;
		}

		// The broadcast carries no extras, so a receiver learns only that an error came; the code
		// appears only in the log and the toast.
		sendBroadCast("wifi_respone.code");
		Toast.makeText(context,"Service Error return,Error Code is : "+ errorCode,Toast.LENGTH_LONG).show();
	}

	/**
	 * Sends cmd on ctrlSocket and reads until what came ends with "]}", or the stream ends. The
	 * reply is posted to mHandler as GET_SERVCIE_DATA, which broadcasts the listing. Returns the listing entries as JSON text
	 * when the reply is msg_id 1282 with rval 0. Returns null on an empty listing, a failure or a
	 * non-zero rval.
	 */
	public String[] getFileList(String cmd) {
		Util.log(tag, "getFileList(),cmd=" + cmd);
		int nbytesRead = 0;
		// Each read takes up to 40960 bytes; baos has no size limit and keeps every chunk until
		// the end is found.
		int size = 40960;
		byte[] readBuf = new byte[size];

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		String[] fileList = null;
		Log.d(this.getClass().getSimpleName(), "getFileList()");

		try {
			// ctrlSocket must already be open; this method never connects it.
			PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ctrlSocket.getInputStream();


			boolean isJsonFormat = false;
			while (isJsonFormat == false ) {
				int length = fromServer.read(readBuf, 0, size);
				// The stream ended: what came so far is handled as the reply.
				if (length == -1) {
					break;
				}
				nbytesRead += length;
				baos.write(readBuf, 0, length);
				Log.d(tag,"getFileList(): nbytesRead = " + nbytesRead);
				
				// The end is found when the last two bytes gathered so far are ']' then '}', even
				// if they came in two reads. A reply ending in whitespace or a newline after the
				// bracket would not match.
				byte[] gathered = baos.toByteArray();
				if (nbytesRead > 1 && gathered[nbytesRead - 1] == '}' && gathered[nbytesRead - 2] == ']') {
					Log.d(tag,"getFileList(): isJsonFormat = " + isJsonFormat);
					isJsonFormat = true;
				}
			}
					
			byte[] fileMessageBuf = baos.toByteArray();
			baos.close();
			
			
			Log.d(tag, "nbytesRead()=" + nbytesRead);
			Log.d(tag, "getFileList()=" + fileMessageBuf);

			// The bytes are decoded with the platform default charset.
			String camResponse = new String(fileMessageBuf,0, nbytesRead);

			Log.d(tag, "getFileList()=" + camResponse);
			// Posted before the checks below, so getServiceData sees every reply, including
			// errors, and drives the broadcast through getFilesName.
			mHandler.obtainMessage(GET_SERVCIE_DATA, camResponse).sendToTarget();

			// Only a 1282 reply with rval 0 goes on; a msg_id 7 reply gives 7, which is not 0, so
			// fileList stays null.
			int result = getCamReturn(camResponse, 1282);

			if (result == 0) {
				String listing=null;
				// get all the files
				JSONObject jObject=null;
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
				int n=jArray.length();
				Util.log(tag,"==>>fileList[i]="+n);

				if (n ==0){
					return null;
				}
				fileList = new String[n];
				for (int i = 0; i< n; i++) {
					try {
						// getString on an object entry gives that object's JSON text.
						fileList[i]=jArray.getString(i);
						Util.log(tag,"==>>fileList[i]="+fileList[i]);
					} catch (JSONException e) {
						e.printStackTrace();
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
	 * Returns -1 when response is null or not JSON, has no msg_id, or answers another msg_id; 7
	 * for any msg_id 7 reply; otherwise the reply's rval. Example: a reply with msg_id 1282 and
	 * rval -4 gives -4 when messageId is 1282, and -1 when it is 257.
	 */
	public int getCamReturn(String response, int messageId) {
		Log.d(this.getClass().getSimpleName(), "getCamReturn: messageId = "+ messageId + ", " + response);
		int ret;
		JSONObject jObject=null;
		try {
			jObject = new JSONObject(response);
		} catch (Exception e) {
			// Not JSON, or no reply at all (null)
			e.printStackTrace();
			return -1;
		}

		try {
			int msgId = jObject.getInt("msg_id");
			
			switch (msgId) {
			case 7:
				// A msg_id 7 reply is returned as 7 whatever messageId was, so callers that test
				// for 0 do not count it as success.
				ret = msgId;
				break;
			default:
				if (msgId != messageId)
					ret = -1;
				else
					ret = jObject.getInt("rval");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ret = -1;
		}
		Log.d(this.getClass().getSimpleName(), "getCamReturn: ret =" + ret);
		return ret;
	}

	/**
	 * Sends a GET_FILE command and checks that a single reply of up to 1024 bytes is msg_id 1285.
	 * Returns what getCamReturn gives for it, 0 on success, when the reply's size is kept in
	 * fileSize. Synchronized against connectCamera and other getDownFile calls on this instance.
	 */
	public synchronized int getDownFile(String cmd) {
		int result = -1;
		String camResponse = null;
		Log.d(tag, "getFileList()");

		try {
			PrintWriter toServer = new PrintWriter(
					ctrlSocket.getOutputStream());
			toServer.println(cmd);
			toServer.flush();

			InputStream fromServer = ctrlSocket.getInputStream();
			// One read into the shared getMessageBuf; a reply longer than 1024 bytes is cut and
			// its rest stays in the stream.
			int nbytesRead = fromServer.read(getMessageBuf, 0,
					getMessageBuf.length);

			if (nbytesRead > 0)
				camResponse = new String(getMessageBuf, 0, nbytesRead); // Messageformat
																		// from
																		// controlSocket

			result = getCamReturn(camResponse, 1285);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result == 0) {

			JSONObject jobj = null;
			try {
				jobj = new JSONObject(camResponse);

				// getLong keeps sizes beyond the int range.
				fileSize = jobj.getLong("size");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public void sendBroadCast(String action) {
		
		Util.log(tag, "sendBroadCast(),action=" + action);
		Intent intent = new Intent(action);
		context.sendBroadcast(intent);
	}

	/**
	 * Closes only the control socket and clears it, so the next command connects again.
	 * dataSocket is left open.
	 */
	public void closeSocket() throws IOException {
		Util.log(tag, "==>closeSocket()<==");
		// The socket is cleared only when it reports being connected; otherwise ctrlSocket keeps
		// its value.
		if (ctrlSocket != null && ctrlSocket.isConnected()) {
			ctrlSocket.close();
			ctrlSocket = null;
		}
	}
	public void sendCommandToServer(String cmd, String msgId) {
		try {
			// msgId is not read; any exception, such as JSONException for text that is not JSON,
			// is printed rather than passed on.
			sendCommandToServer(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The first call connects the data socket (port 8787) and the control socket (port 7878).
	 * ctrlSocket is set only once connected, so a failed connect is tried again by the next call.
	 * After sending cmd, the task keeps reading replies until the stream ends, holding one
	 * commadService thread for that time; while one task reads, the others return once their
	 * command is written. A return of 0 means the task was queued, not that the camera answered.
	 */
	public int sendCommandToServer(final String cmd) throws Exception {
		Util.log(tag, "Socket===>>sendCMDSocket():cmd=" + cmd);
		int size=0;
		// Text that is not a JSON object throws JSONException from this method before anything is
		// queued.
		JSONObject proObject = new JSONObject(cmd);
		if (cmd == null) {
			Util.log(tag, "sendCMDSocket(),command is null!");
			size=-1;
		} else {
			commadService.submit(new Runnable() {

				@Override
				public void run() {
					// Set only when this task wins the reader flag, so the finally block clears
					// only a flag it holds.
					boolean reading = false;
					try {
						Util.log(tag, "sendCMDSocket(),1111,ctrlSocket="
								+ ctrlSocket);
						if (ctrlSocket == null) {
							Util.log(tag,
									"sendCMDSocket(),ctrlSocket is null! To new Socket!!!");
							dataSocket = new Socket();
							// No connect timeout is given here. If this or the next connect
							// throws, ctrlSocket stays null and the IOException handler below
							// broadcasts the error.
							dataSocket.connect(new InetSocketAddress(Constants.CAMERA_HOST, 8787));
							Socket socket = new Socket();
							socket.connect(
									new InetSocketAddress(
											Constants.CAMERA_HOST,
											7878),
									3000);
							ctrlSocket = socket;
						}
						Util.log(tag, "sendCMDSocket(),222");

						PrintWriter toServer = new PrintWriter(ctrlSocket.getOutputStream());
						Util.log(tag, "sendCMDSocket(),333");
						toServer.println(cmd);
						Util.log(tag, "sendCMDSocket(),444");
						toServer.flush();
						Util.log(tag, "=====>>>>>>>>writer.flush();");

						// Losing tasks return right after writing. The reply to their command
						// arrives on the same stream and is read and posted by the task that holds
						// the flag.
						reading = isReading.compareAndSet(false, true);
						if (!reading) {
							return;
						}

						byte[] buff = new byte[40960];
						int ch = 0;
						Util.log(tag, "ch=" + ch);
						Integer nbytesRead = 0;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						InputStream in = ctrlSocket.getInputStream();
						// Blocks in read while the camera is quiet; the loop ends only when the
						// stream reaches its end or read throws.
						while ( (ch = in.read(buff)) != -1) {
							Log.d(tag,"ByteArrayOutputStream(): length = "+ ch);
							nbytesRead += ch;
							Log.d(tag, "ByteArrayOutputStream(): nbytesRead = "+ nbytesRead);
							baos.write(buff, 0, ch);
							
							
							// What has been gathered counts as complete when it starts with '{',
							// this chunk ends with '}' and its braces balance, whether it came in
							// one chunk or several. The whole buffer is posted.
							String gathered = new String(baos.toByteArray(), 0, nbytesRead);
							if (gathered.startsWith("{") && buff[ch-1] == '}'
									&& gathered.replace("{", "").length() == gathered.replace("}", "").length()) {
								Util.log(tag,"*********** Not File list ******************");
								byte[] fileMessageBuf = baos.toByteArray();

								String camResponse = new String(fileMessageBuf,0, nbytesRead);

								Log.d(tag,"ByteArrayOutputStream:::camResponse() ==="+ camResponse);
								// Resetting the count and buffer together starts the next reply
								// from empty.
								nbytesRead = 0;
								baos.flush();
								baos.reset();

								// Replies that came in one read are posted one by one.
								for (String reply : camResponse.split("(?<=\\})(?=\\{)")) {
									mHandler.obtainMessage(GET_SERVCIE_DATA, reply).sendToTarget();
								}
							}

							else if (ch > 1 && buff[ch-1] == '}' && buff[ch-2] == ']' ) {
								Log.d(tag, "ByteArrayOutputStream(): all = " + nbytesRead);
								Util.log(tag,"%%%%%%%%%%%File list%%%%%%%%%%%%%%%%%%%%%%%%%5%%%%%%%%%nbytesRead="+nbytesRead);
								
								byte[] fileMessageBuf = baos.toByteArray();

								String camResponse = new String(fileMessageBuf,0, nbytesRead);

								Log.d(tag,"%%%%%%%%%%%,ByteArrayOutputStream:::camResponse() ==="+ camResponse);
								Log.d(tag,"%%%%%%%%%%%,ByteArrayOutputStream:::getFile() ===" + getFile);

								getFile = null;
								nbytesRead = 0;
								baos.flush();
								baos.reset();

								// Replies that came in one read are posted one by one.
								for (String reply : camResponse.split("(?<=\\})(?=\\{)")) {
									mHandler.obtainMessage(GET_SERVCIE_DATA, reply).sendToTarget();
								}
							} else if (ch > 1 && buff[ch-1] != '}' && buff[ch-2] != ']' ) {
								byte[] fileMessageBuf = baos.toByteArray();

								String camResponse = new String(fileMessageBuf,0, nbytesRead);

								Log.d(tag,"ByteArrayOutputStream:::Imcompleted,camResponse() ==="+ camResponse);
								StringBuffer strBuff = new StringBuffer();
								Util.log(tag,"@@@@@@@@@@@@@@@@@@@ Imcompleted File list @@@@@@@@@@@@@@@@@@@");
							}

						}

					} catch (IOException e) {
						// Any I/O failure, in either connect or while reading, is reported with
						// the broadcast "socket.host.error".
						Log.e(tag,"From Wifi Camera Host data HostException!!");
						e.printStackTrace();

						sendBroadCast("socket.host.error");

					} finally {
						if (reading) {
							// Runs even when an unchecked exception ends the task, so another task
							// can become the reader later.
							isReading.set(false);
						}
					}
				}
			});
		}
		return size;
	}
	/**
	 * Reads text from the socket it is given, decoded with the platform default charset in chunks
	 * of up to 20480 chars, and returns when a chunk ends with '}'.
	 */
	class GetThread extends Thread {
		private String cmd;
		private Socket socket;

		public GetThread(String cmd, Socket socket) {
			this.cmd = cmd;
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				// cmd must be JSON object text; otherwise the constructor throws and the catch
				// below broadcasts the error.
				JSONObject proObject = new JSONObject(cmd);
				String ls_file = null;
				String getData;
				String temp = null;
				StringBuffer strBuff = null;
				int i = 0;
				char[] buff = new char[20480];
				int ch = 0;
				BufferedReader br = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));
				while (true) {
					Util.log(tag, "***********<<===>>BufferedReader=");
					Util.log(tag, "1111ch=" + ch);

					ch = br.read(buff);
					if (ch != -1) {
						Util.log(tag, "ch=" + ch);
						getData = new String(buff, 0, ch);
						Util.log(tag, "==>>From server Temp Data: " + getData);
						Util.log(tag, "==>>From server getData.endsWith:= "
								+ getData.endsWith("}"));
						// Only this chunk's own end is checked; earlier chunks are kept in temp,
						// which is replaced by each new chunk.
						if (getData.endsWith("}")) {
							if (strBuff != null) {
								StringBuffer sb = new StringBuffer();
								sb.append(temp).append(getData).toString();
							}
							return;
						}
						Util.log(tag, "Temp!!");
						strBuff = new StringBuffer();
						temp = strBuff.append(getData).toString();
						Util.log(tag, "====>>End!!");
						Util.log(tag, "==>>End From server Data: " + ls_file);
						if (i != 0) {
							mHandler.obtainMessage(GET_SERVCIE_DATA,ls_file).sendToTarget();
						}
					}
				}
			} catch (Exception e) {
				// Every exception, including the JSONException from parsing cmd, ends the thread
				// with the same "socket.host.error" broadcast, sent through the shared static
				// context.
				Log.e(tag, "From WifiHost data HostException!!");
				e.printStackTrace();
				Intent intent = new Intent("socket.host.error");
				context.sendBroadcast(intent);

			}
		}
	}
}
