/*
 * Holds the shared vocabulary for talking to the camera: key names for request and reply fields,
 * string values for settings, thumbnails and events, integer message ids, negative result codes,
 * two port numbers and the camera host. It has no behaviour of its own. Any code that builds a
 * request or matches a reply reads these constants, so changing a value changes what that code
 * sends or compares against.
 */
package org.videolan.parse.api;

import org.videolan.util.Constants;

public class Command
{

	/**
	 * Field key strings are used verbatim and string comparison is case sensitive, so the exact
	 * spelling and case of each value matter.
	 */
	static public final String FETCH_SIZE = "fetch_size";
	static public final String LISTING = "listing";
	static public final String OFFSET = "offset";
	static public final String SIZE = "size";
	static public final String TYPE = "type";
	static public final String MSG_ID = "msg_id";
	static public final String RVAL = "rval";
	static public final String PARAM = "param";
	static public final String REM_SIZE = "rem_size";
	static public final String TRANSFERRED_SIZE = "transferred_size";
	static public final String TOKEN = "token";
	static public final String PWD = "pwd";
	
	/**
	 * Values for the thumbnail type field; IDR is upper case while the other two are lower case,
	 * and each must stay as written.
	 */
	static public final String THUMB_TYPE_THUMB = "thumb";
	static public final String THUMB_TYPE_IDR = "IDR";
	static public final String THUMB_TYPE_FULLVIEW = "fullview";
	
	/**
	 * Several setting constants carry a value unlike their name, e.g. TEST_MODE is metering_mode
	 * and LCD_TYPE is display_brightness, so trace a setting by its string value rather than its
	 * constant name.
	 */
	static public final String G_SENSOR = "g_sensor_threshold";
	static public final String MICTYPE = "mic";
	static public final String LCD_TYPE = "display_brightness";
	static public final String LANGUAGE = "language";
	static public final String VIDEO_QUALITY = "video_quality";
	static public final String PHOTO_QUALITY = "photo_size";
	static public final String LENS_TYPE = "lens_angle";
	static public final String TEST_MODE = "metering_mode";
	static public final String VIDEO_RESOLUTION = "video_resolution";
	static public final String PHOTO_STAMP = "photo_stamp";
	static public final String VIDEO_STAMP = "video_stamp";
	/**
	 * PHOTO_MODE and PHOTO_CAPTURE_TYPE hold the same string, and PHOTO_CATURE_PARAM equals
	 * PHOTO_MODE_PRECISE, so either name of each pair yields an identical key or value.
	 */
	static public final String PHOTO_MODE = "capture_mode";
	static public final String PHOTO_CAPTURE_TYPE = "capture_mode";
	static public final String PHOTO_CATURE_PARAM = "precise quality";
	static public final String PHOTO_MODE_PRECISE = "precise quality";
	/**
	 * These mode values contain spaces and are single strings, not lists of words.
	 */
	static public final String PHOTO_MODE_ISO = "precise high ISO";
	static public final String PHOTO_MODE_BURST = "burst quality cont";
	static public final String PHOTO_MODE_AEB = "AEB mode";
	

	/**
	 * Plain decimal ids; 7 is skipped in this run because it is defined further down as
	 * AMBA_NOTIFICATION.
	 */
	static public final int AMBA_GET_SETTING = 1;
	static public final int AMBA_SET_SETTING = 2;
	static public final int AMBA_GET_ALL_CURRENT_SETTINGS = 3;
	static public final int AMBA_FORMAT = 4;
	static public final int AMBA_GET_SPACE = 5;
	static public final int AMBA_GET_NUMB_FILES = 6;
	static public final int AMBA_BURNIN_FW = 8;
	static public final int AMBA_GET_SINGLE_SETTING_OPTIONS = 9;
	static public final int AMBA_PUT_GPS_INFO = 10;
	static public final int AMBA_GET_DEVICEINFO = 11;
	static public final int AMBA_POWER_MANAGE = 12;
	static public final int AMBA_GET_BATTERY_LEVEL = 13;
	/**
	 * From here most ids are hex, and related ids share a high byte, e.g. 0x0101 is 257 and 0x0102
	 * is 258, while 0x0201 is 513.
	 */
	static public final int AMBA_START_SESSION = 0x0101;		
	static public final int AMBA_STOP_SESSION = 0x0102;
	static public final int AMBA_RESETVF = 0x0103;
	static public final int AMBA_STOP_VF = 0x0104;
	static public final int AMBA_RECOED_START = 0x0201;
	static public final int AMBA_RECOED_STOP = 0x0202;
	static public final int AMBA_GET_RECORD_TIME = 0x0203;
	static public final int AMBA_FORCE_SPLIT = 0x0204;
	static public final int AMBA_TAKE_PHOTO = 0x0301;
	static public final int AMBA_GET_THUMB = 0x0401;
	static public final int AMBA_GET_MEDIAINFO = 0x0402;
	static public final int AMBA_DEL_FILE = 0x0501;		
	static public final int AMBA_LS = 0x0502;
	static public final int AMBA_CD = 0x0503;
	static public final int AMBA_PWD = 0x0504;
	static public final int AMBA_GET_FILE = 0x0505;
	static public final int AMBA_PUT_FILE = 0x0506;
	static public final int AMBA_CANCEL_GET_FILE = 0x0507;

	/**
	 * This group mixes high bytes, with 0x1601 being 5633 and 0x1002 being 4098, so the values are
	 * not in order.
	 */
	static public final int AMBA_LENS_MODE = 0x1601;
	static public final int AMBA_METERING_MODE = 0x1002;
	static public final int AMBA_RESET = 0x1003;
	/**
	 * AMBA_NOTIFICATION, GET_FILE_COPLETE and PUT_FILE_COMPLETE all equal 7, so a bare 7 cannot
	 * tell which is meant without other context.
	 */
	static public final int AMBA_NOTIFICATION = 7;

	static public final int AMBA_EXIT_PHOTO_MODE = 0x1801;
	static public final int AMBA_EXIT_OR_ENTRY_DV_MODE = 0x1802;
	static public final int AMBA_CLOSE_HDR = 0x1803;
	static public final int AMBA_ENTRY_PHOTO_MODE = 0x1804;
	static public final int AMBA_ENTRY_CLOSE_MSG = 0x1805;
	
	/**
	 * The negative constants form a range apart from the positive ids, so a sign test separates
	 * them from message ids.
	 */
	static public final int 					REACH_MAX_CLNT = -5;
	static public final int						SESSION_START_FAIL = -3;
	static public final int						UNKOWN_ERROR = -1;
	static public final int				HDMI_INSERTED = -16;
	static public final int				NO_MORE_SPACE = -17;
	static public final int				CARD_PROTECTED = -18;
	static public final int				NO_MORE_MEMORY = -19;
	static public final int				PIV_NOT_ALLOWED = -20;
	static public final int				SYSTEM_BUSY = -21;
	
	static public final int				INVALID_OPERATION = -14;
	static public final int				INVALID_OPTION_VALUE = -13;
	static public final int				GET_FILE_COPLETE = 7;
	
	/**
	 * 0x1701 is 5889 and 0x0701 is 1793.
	 */
	static public final int				AMBA_SESSION_HARTBEAT = 0x1701;
	static public final int             AMBA_QUERY_SESSION_HOLDER = 0x0701;

	
	static public final int				JSON_SYNTAX_ERROR               = -9;
	static public final int				JSON_PACKAGE_TIMEOUT           = -8;
	static public final int				JSON_PACKAGE_ERROR           = -7;
	static public final int				APP_NOT_READY               = -22;
	static public final int				PUT_FILE_COMPLETE               = 7;
	/**
	 * SPORT_NO1 is the same number SocketTask.sendSock connects to, though sendSock writes 7878
	 * directly instead of using this constant.
	 */
	static public final int				SPORT_NO1 = 7878;
	static public final int				SPORT_NO2 = 8787;
	
	/**
	 * Copied from Constants.CAMERA_HOST when the class initialises; sendSock reads that same host.
	 */
	static public final String			ServiceIP = Constants.CAMERA_HOST;

    //Quality parameters
    static public final String              FINE = "fine";
    /**
     * Quality option strings, all lower case.
     */
    static public final String              SFINE = "sfine";
    static public final String              NORMAL = "normal";

    //lens parameter
    static public final String              LENS_PARAM_LEFT = "left";
    static public final String              LENS_PARAM_RIGHT = "right";
    static public final String              LENS_PARAM_STOP = "stop";
    //events
    static public final String EVENT_SVN = "version";
    /**
     * EVENT_LCD's string differs from LCD_TYPE's, while EVENT_MIC, EVENT_LANGUAGE and
     * EVENT_G_SENSOR reuse the exact strings of MICTYPE, LANGUAGE and G_SENSOR.
     */
    static public final String EVENT_LCD = "display_constrast";
    static public final String EVENT_MIC = "mic";
    static public final String EVENT_AUTO_FILE_DELETE = "auto_file_delete";
    static public final String EVENT_LANGUAGE = "language";
    static public final String EVENT_RECORD_COMPLETE = "video_record_complete";
    static public final String EVENT_PHOTO_TAKEN = "photo_taken";
    static public final String EVENT_START_VIDEO_RECORD = "starting_video_record";
    static public final String EVENT_VF_START = "vf_start";
    static public final String EVENT_VF_STOP = "vf_stop";
    static public final String EVENT_DISCONNECT_HDMI = "disconnect_HDMI";
    static public final String EVENT_DISCONNECT_SHUTDOWN = "disconnect_shutdown";
    static public final String EVENT_LOW_BATTERY = "low_battery_warning";
    static public final String EVENT_LOW_STORAGE = "low_storage_warning";
    /**
     * Unlike the other event strings this one is upper case, so a comparison must use it exactly
     * as written.
     */
    static public final String EVENT_STORAGE_RUNOUT = "STORAGE_RUNOUT";
    static public final String EVENT_POWER_MODE_CHANGE = "power_mode_change";

    static public final String EVENT_G_SENSOR = "g_sensor_threshold";
    static public final String EVENT_GET_FILE_COMPLETE = "get_file_complete";
    static public final String EVENT_PUT_FILE_COMPLETE = "put_file_complete";
    static public final String EVENT_TIMELAPSE_PHOTO_STATUS = "timelapse_photo_status";
    static public final String EVENT_TIMELAPSE_PHOTO_INTERVAL_CHANGE = "timelapse_photo_interval_change";

    /**
     * Two string values for the HDR close result.
     */
    static public final String CLOSE_HDR_SUCCESS = "success_off_hdr";
    static public final String CLOSE_HDR_NOT_NEED = "not_need_off_hdr";

    //modes
    static public final int OUT_LENS_MODE = 0;
    /**
     * LENS_ANGLE and CAPTURE_MODE both equal 2, so they cannot be told apart by value alone.
     */
    static public final int IN_LENS_MODE = 1;
    static public final int LENS_ANGLE = 2;
    static public final int CAPTURE_MODE = 2;
    
}
