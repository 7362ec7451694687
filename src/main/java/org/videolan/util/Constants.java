/*
 * Shared values for the app: string keys and action names grouped under preference, mode, intent
 * and error headings, integer codes for requests, dialogs and setting items, file extensions, and
 * camera and download paths. CAMERA_HOST is read once from a system property when the class
 * initializes. The two RTSP addresses are concatenated from it at that moment, so setting the
 * property later does not change them. Exactly three fields are non-final and act as mutable
 * global state that any class may overwrite.
 */
package org.videolan.util;

public class Constants {

	/** The camera's address: the system property "camera.host", else the camera's own. */
	public static final String CAMERA_HOST = System.getProperty("camera.host", "192.168.42.1");

	/**
	 * Holds only a file extension with its leading dot, to be appended to a base name.
	 */
	public static final String FILE_PHOTO_NAME = ".jpg";
	
	public static final int REQUEST_CODE = 110;//开启图片数据请求
	public static final int RUSULT_CODE = 111;//结束图片数据请求

	// preference
	public static final String GET_STATES = "get.states";

	public static final String GET_SETTINGS = "get.settings";

	public static final int SHOW_VODIE_THUMB = 15;

	public static final String GET_SERVICE_ERROR = "servce.data.error";//请求数据连接错误

	public static final String APP_MODE_CHANGED = "ck100.app.mode.changed";

	public static final String LOCK_STATES = "lock.states";

	public static final String MIC_STATES = "mic.states";

	public static final String LOCAL_VIDEO = "local.video";

	public static final String ROMATE_VIDEO = "romate.video";

	public static final String APP_MODE = "ck100_app_status";// 应用模式

	public static final String DV_MODE = "dv_mode";

	public static final String CAMRA_MODE = "photo_mode";

	public static final String RECORDING_MODE = "record_mode";// 录像

	public static final String PREVIEW_MODE = "preview_mode";// 预览

	public static final String TOOLS_MODE = "tools_mode";

	// mode
	public static final String APP_MODE_STATES = "app_status";

	public static final String IN_DV_MODE = "in_dv_mode";

	public static final String IN_CAMRA_MODE = "in_photo_mode";

	public static final String OUT_CAMRA_MODE = "out_photo_mode";

	public static final String OUT_DV_MODE = "out_dv_mode";

	public static final String PHOTO_MODE_CHANGED = "photo.mode.changed";// 照相模式

	public static final String DV_MODE_CHANGED = "dv.mode.changed";// DV模式

	public static final String LENS_ANGLE_MODE = "lens_angle_mode";

	public static final String MOTOR_LEFT = "lens_angle_left";

	public static final String MOTOR_RIGHT = "lens_angle_right";

	public static final String MOTOR_STOP = "lens_angle_stop";

	public static final String MOTOR_LIMIT = "";

	// intent
	public static final String DELETED_SUCCESS = "delete.success";

	/**
	 * Mutable and null until some caller assigns it, so readers must allow for null.
	 */
	public static String VERSION_NAME_TAG = null;

	public static final String CLOSE_MSG = "close.msg";

	public static final String EXIT_APK = "scj.exit.apk";

	public static final String SET_RESET_VF_OVER = "set.reset.vf.over";

	public static final String SET_STOP_VF_OVER = "set.vf.over";

	public static final String SET_RESET_OVER = "set.reset.over";

	public static final String FORMAT_SDCARD = "set.format.sdcard.over";

	/**
	 * A single tab character.
	 */
	public static final String FILE_SEPARATE = "\t";

	public static final String FIEL_NAME_LIST_FILE = "command.ls.file";

	public static final String FIEL_NAME_VIDEO = "command.ls.video";

	public static final String FIEL_NAME_PHOTO = "command.ls.photo";

	public static final String FIEL_DATA_NULL = "command.ls.data.null";

	public static final String GET_RECORD_TIME = "get.record.time";

	public static final String GET_DEVICE_INFO = "scj.get.device.info";

	public static final String RECORD_START_SUCCESS = "record.start.success";

	public static final String RECORD_STOP_SUCCESS = "record.stop.success";

	public static final String MOTOR_SUCCESS = "motor.success";

	public static final String TURN_ON_LENS_MODE_SUCCESS = "turn.on.camera.success";

	public static final int PHOTO_THUM_OVER = 100;

	/**
	 * Mutable. Reassigning it does not affect URL_PLAY_RTSP_PATH, which repeats this folder as its
	 * own literal.
	 */
	public static String FILE_PATH = "/tmp/fuse_d/DCIM/";

	/**
	 * Another bare extension with its dot, for video files.
	 */
	public static final String FILE_TO_NAME = ".mp4";

	public static final String FILE_TO_SHOW_HIDE_NAME = "_thm";// 显示隐藏文件的判断

	/**
	 * The download folder name is written separately here, in URL_FOR_DOWN_LOAD and in
	 * URL_PLAY_LOACL_PATH, so renaming the folder means editing all three.
	 */
	public static final String SDCARD_DOWNLOAD_FILE_NAME = "/LinkDownLoad/";

	public static final String URL_FOR_DOWN_LOAD = "/mnt/sdcard/LinkDownLoad";

	public static final String RTSP_ADDRESS = "rtsp://" + CAMERA_HOST + "/live";

	public static final String URL_PLAY_RTSP_PATH = "rtsp://" + CAMERA_HOST + "/tmp/fuse_d/DCIM/";

	public static final String URL_PLAY_LOACL_PATH = "file:///mnt/sdcard/LinkDownLoad/";

	public static final String DOWNLOAD_VIDEO_FILE = "video.file";

	public static final String DOWNLOAD_THUMB_VIDEO_FILE = "thumb.file.video";

	/**
	 * Mutable with no initializer, so it stays null until some caller assigns it.
	 */
	public static String current_file_path;

	public static final String SCJ_NOTIFICATION_CLOSED_RECORD = "scj.notification.closed.record";

	public static final String SCJ_NOTIFICATION_STARTING_RECORD = "scj.notification.starting.record";

	public static final int DIALOG_DELETED = 8;

	public static final String TURN_ON_LENS_MODE_FAILED = "turn.on.camera.failed";

	/**
	 * Has the same value, 110, as REQUEST_CODE.
	 */
	public static final int SDCARD_CHECK_ERROR = 110; // SDCARD错误的显示状态

	public static final String DOWNLOAD_FILE_START = "file.download.start";

	public static final String DOWNLOAD_FILE_OVER = "file.download.over";

	// Error
	public static final String SOCKET_HOST_ERROR = "socket.host.error";

	public static final String SOCKET_HOST_OK = "socket.host.ok";

	public static final String WIFI_RESPONE_CODE = "wifi_respone.code";

	public static final String WIFI_RESPONE_SUCCESS = "wifi_respone.success";

	/**
	 * The setting item ids from VIDEO_RESOLUTION down to PHOTO_SETTING_QUALITY run 1 through 7,
	 * each distinct.
	 */
	public static final int VIDEO_RESOLUTION = 1;

	public static final int PARAM_ONE = 2;

	public static final int PARAM_THREE = 3;

	public static final int PARAM_FOURE = 4;

	public static final int VIDEO_QUALITY = 5;

	public static final int PHOTO_SETTING_MODE = 6;

	public static final int PHOTO_SETTING_QUALITY = 7;

	/**
	 * DIALOG_DELETED is 8, and the other dialog codes occupy 10 to 17 except 15, which
	 * SHOW_VODIE_THUMB takes. SHOW_PHOTO_THUMB uses 18.
	 */
	public static final int DIALOG_SYSTEN_SETTINGS = 17;

	public static final int DIALOG_STYLE_DELETED = 16;

	public static final int DIALOG_STYLE_ONE = 10;

	public static final int DIALOG_STYLE_PROGRES_BAR = 11;

	public static final int DIALOG_STYLE_LOADING = 14;

	public static final int DIALOG_STYLE_VIDEO_SETTINGS = 12;

	public static final int DIALOG_STYLE_PHOTO_SETTINGS = 13;

	public static final String START_CAMERA = "start.camera";

	public static final int SHOW_PHOTO_THUMB = 18;

	/**
	 * Equals FILE_TO_SHOW_HIDE_NAME followed by FILE_PHOTO_NAME, but it is written as its own
	 * literal, so it does not follow changes to either.
	 */
	public static final String VIDEO_THUM_NAME = "_thm.jpg";

}
