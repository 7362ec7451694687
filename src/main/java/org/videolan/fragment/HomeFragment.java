/*
 * Shows a live RTSP preview from Constants.CAMERA_HOST through LibVLC on a SurfaceView, and drives
 * the device's record, photo, DV and lens-angle modes through a LocalService. Control moves in
 * three ways. Button listeners send service commands and show a progress dialog. mReceiver turns
 * the service's broadcast replies into mHandler messages or direct view changes.
 * VideoPlayerEventHandler forwards LibVLC player events. The current mode is kept in public static
 * flags (isLock, isDVMODE, isPHOTOMODE, isStartSendCMD, len_mode) and in
 * ProtocolParse.currentMode, and the listeners check these before sending anything. The lifecycle
 * order matters: onCreate registers the receiver, onCreateView builds the views, onActivityCreated
 * obtains LibVLC, and onResume starts playback by posting HOST_OK.
 */
package org.videolan.fragment;

import org.videolan.util.Constants;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Presentation;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.media.MediaRouter.RouteInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.videolan.R;
import org.videolan.activity.LocalFileActivity;
import org.videolan.activity.LocalPhotoFileActivity;
import org.videolan.activity.MainActivity;
import org.videolan.activity.TestActivity;
import org.videolan.hepler.DialogHepler;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.WeakHandler;
import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.util.Util;

/**
 * Lint's ValidFragment check is suppressed because the class has constructors that take a
 * MainActivity or a LocalService. When Android recreates a fragment it uses the no-argument
 * constructor, so in that case service starts null and only the static mainActivity from an
 * earlier instance is available.
 */
@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class HomeFragment extends Fragment implements IVideoPlayer,
		OnClickListener {

	private final static String tag = "HomeFragment";
	/**
	 * Set true by the first MediaPlayerPositionChanged event, which is the point where frames are
	 * actually advancing. Reset to false in onStop.
	 */
	public static boolean isPlay = false;
	/**
	 * True from onAttach until onStop.
	 */
	public static boolean isHomePage = false;
	/**
	 * Mirrors the device lock state from the lock.states broadcast ("begin" sets it, "end" clears
	 * it). While it is true, onClick and the mode listeners only show a lock toast and send
	 * nothing.
	 */
	public static boolean isLock = false;
	/**
	 * Set when HOST_ERROR is handled and cleared in onStop. Nothing in this class reads it back.
	 */
	public static boolean isSockError = false;
	/**
	 * True while the device is in DV mode. dvModeListener sets it optimistically before the reply
	 * arrives, and a dv.mode.changed broadcast or a "recording" mode change clears it.
	 */
	public static boolean isDVMODE = false;
	/**
	 * True while the device is in photo mode. photoModeListener sets it before the reply, and
	 * photo.mode.changed "out_photo_mode" or a "recording" mode change clears it.
	 */
	public static boolean isPHOTOMODE = false;
	/**
	 * Busy flag. It is set when a lens, photo or DV mode command is sent and cleared by the
	 * matching reply, so a second tap while a reply is pending only shows the "loading" toast.
	 */
	public static boolean isStartSendCMD = false;
	/**
	 * Hidden by HOST_ERROR together with the loading layout.
	 */
	public TextView connectTextView;
	private FrameLayout cameraControlLayout;
	private Button playBtn_test, cmdBtn_test;

	public View welcomeView;
	/**
	 * Full decoded video size, stored by setSurfaceSize and read by changeSurfaceSize and the
	 * system UI listener. It stays zero until LibVLC reports a size, and changeSurfaceSize treats
	 * zero as "no size yet".
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Visible (cropped) video size. It is used to compute the aspect ratio and to scale the
	 * surface so that only this region fills the frame.
	 */
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	/**
	 * Sample aspect ratio as numerator and denominator. Equal values, including 0:0, are treated
	 * as square pixels.
	 */
	private int mSarNum;
	private int mSarDen;

	/**
	 * Static, so every instance shares the activity passed to the first constructor. Listeners
	 * fall back to mainActivity.getService() when service is null.
	 */
	private static MainActivity mainActivity;

	public DialogHepler dialogHepler;

	/**
	 * Set in onCreateView before findView runs, because findView reads the chroma_format
	 * preference from it.
	 */
	private SharedPreferences mSettings;
	private MediaRouter mMediaRouter;
	private MediaRouter.SimpleCallback mMediaRouterCallback;
	/**
	 * When non-null, changeSurfaceSize measures and resizes this presentation's surface instead of
	 * the fragment's own surface.
	 */
	private SecondaryDisplay mPresentation;

	private static final int AUDIO_SERVICE_CONNECTION_SUCCESS = 5;
	private static final int AUDIO_SERVICE_CONNECTION_FAILED = 6;

	/** Overlay */
	private static final int OVERLAY_TIMEOUT = 4000;

	private static final int OVERLAY_INFINITE = 3600000;
	private static final int FADE_OUT = 1;
	/**
	 * Read only by the system UI visibility listener, which calls showOverlay when the UI becomes
	 * visible and this is false.
	 */
	private boolean mShowing;

	/** Switch between the various video sizes */
	private static final int SURFACE_BEST_FIT = 7;
	private static final int SURFACE_FIT_HORIZONTAL = 8;
	private static final int SURFACE_FIT_VERTICAL = 9;
	private static final int SURFACE_FILL = 10;
	private static final int SURFACE_16_9 = 11;
	private static final int SURFACE_4_3 = 12;
	private static final int SURFACE_ORIGINAL = 13;
	/**
	 * Selects the branch in changeSurfaceSize. It stays at SURFACE_BEST_FIT because nothing here
	 * changes it.
	 */
	private int mCurrentSize = SURFACE_BEST_FIT;

	/**
	 * Message code that makes mHandler call play(). It is posted after HOST_OK so playback starts
	 * on a later pass of the message loop.
	 */
	private static final int DV_PLAY = 100;
	/**
	 * Message code posted after get.record.time or start.camera replies. It makes mHandler run
	 * cameraMode with the recordRval just stored.
	 */
	private static final int CAMERA_MODE = 1;

	/**
	 * Carries a service reply: arg1 holds the command id and arg2 holds the return code, where
	 * negative means failure.
	 */
	private static final int WIFI_SERVICE_DATA_CODE = 99;
	private static final int START_PLAY = 14;
	/**
	 * Last "rval" from a get.record.time or start.camera broadcast. cameraMode captures a photo
	 * only when it equals -14.
	 */
	private int recordRval;
	/**
	 * Parsed from get.record.time and logged, but not otherwise used.
	 */
	private int recordTime;

	/** Change surface size */
	private static final int SURFACE_SIZE = 3;

	private static final int SHOW_PROGRESS = 2;

	private static final int FADE_OUT_INFO = 4;
	/**
	 * HOST_ERROR switches the screen to the offline state. HOST_OK marks the socket connected and
	 * starts playback.
	 */
	private static final int HOST_ERROR = 110;
	private static final int HOST_OK = 111;

	/**
	 * Posted when the service confirms that recording started or stopped. Both dismiss
	 * photoProgressDialog.
	 */
	private static final int RECORD_START_SUCCESS = 112;
	private static final int RECORD_STOP_SUCCESS = 113;

	/** Lens mode **/
	public static int len_mode = 0;

	/**
	 * Last value reported by the system UI visibility listener. It stays -1 until the first
	 * change.
	 */
	private int mUiVisibility = -1;

	/**
	 * Saved LibVLC acceleration mode, restored in onDestroy only when
	 * mDisabledHardwareAcceleration is true. onDestroy re-reads it afterwards.
	 */
	private int mPreviousHardwareAccelerationMode;
	private boolean mDisabledHardwareAcceleration = false;

	/** ImageView **/
	private ImageView recordingImageView;
	private ImageView camra_mode_Image;
	private ImageView dv_mode_Image;
	private ImageView lock_Image;
	private ImageView mode_logImageView;
	private ImageView local_fileView, local_photo_fileView;
	private ImageView mic_Image;
	private ImageView dv_exit_Button;
	private ImageButton lens_exit_Button;
	private ImageButton photoModeButton;
	private ImageButton photoingButton;
	private ImageButton photoExitButton;
	private ImageView dv_mode_ImageView;
	private ImageButton lensControlBtn;
	private ImageButton rightBtn, leftBtn, stopBtn;
	private ImageButton recorderButton;
	private ImageButton fullScreenButton;
	private ImageButton lensModeTipsView;// 显示镜头转向的状态

	/** TextView **/
	private TextView tipsView;
	private TextView laoding_tips_TextView;

	/** Layout */
	private RelativeLayout sockErrorView;
	private RelativeLayout lens_mode_layout;
	private RelativeLayout menu_mode_layout;
	private RelativeLayout dv_mode_layout;

	private RelativeLayout photo_mode_suface_layoutView;
	private RelativeLayout photo_mode_layout;
	private LinearLayout sockLoadingLayout;
	private static LinearLayout loading_layout;

	private boolean isExitLensMode = false;
	private ProgressBar progressBar;
	/** Libraries */
	private LibVLC mLibVLC;
	private String mLocation;
	/**
	 * Host activity captured in onAttach. It is used for toasts, dialogs, the receiver and window
	 * size, so it must be set before onCreate registers mReceiver.
	 */
	private Activity activity;

	/** SurfaceView **/
	private SurfaceView mSurface;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * photoProgressDialog covers most commands and is dismissed after every handled broadcast.
	 * lensProgressDialog covers entering and leaving lens mode. getPhotoProgressDialog covers
	 * photo capture and is dismissed only by the reply with id 769.
	 */
	public ProgressDialog photoProgressDialog, lensProgressDialog,
			getPhotoProgressDialog;

	/** Secondary display support */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private final static class SecondaryDisplay extends Presentation {
		/**
		 * Presentation for a second display, holding its own LibVLC reference and its own video
		 * and subtitle surfaces.
		 */
		public final static String TAG = "VLC/SecondaryDisplay";
		private FrameLayout mSurfaceFrame;
		private LibVLC mLibVLC;
		private Context mContext;
		private SurfaceView mSurface;
		private SurfaceHolder mSurfaceHolder;
		private SurfaceView mSubtitlesSurface;
		private SurfaceHolder mSubtitlesSurfaceHolder;

		/**
		 * Sets the owner activity only when the context is an Activity. If the LibVLC lookup
		 * fails, the failure is logged and mLibVLC stays null, which onCreate checks before
		 * reading the acceleration mode.
		 */
		public SecondaryDisplay(Context context, Display display) {
			super(context, display);
			if (context instanceof Activity) {
				setOwnerActivity((Activity) context);
			}
			mContext = context;
			try {
				mLibVLC = Util.getLibVlcInstance();
			} catch (LibVlcException e) {
				Log.d(TAG, "LibVLC initialisation failed");
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			mSurfaceHolder = mSurface.getHolder();
			// The chroma_format preference picks the buffer format. "YV12" applies only on
			// Gingerbread or later, "RV16" maps to RGB_565, and any other value falls back to
			// RGBX_8888. findView applies the same rule to the fragment's own surface.
			String chroma = pref.getString("chroma_format", "");
			if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12")) {
				mSurfaceHolder.setFormat(ImageFormat.YV12);
			} else if (chroma.equals("RV16")) {
				mSurfaceHolder.setFormat(PixelFormat.RGB_565);
			} else {
				mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
			}
			// The subtitle surface uses RGBA so it can be transparent and is layered as a media
			// overlay above the video. It is made visible only when LibVLC runs with full hardware
			// acceleration.
			mSubtitlesSurfaceHolder = mSubtitlesSurface.getHolder();
			mSubtitlesSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
			mSubtitlesSurface.setZOrderMediaOverlay(true);
			if (mLibVLC != null && mLibVLC.getHardwareAcceleration() == LibVLC.HW_ACCELERATION_FULL) {
				mSubtitlesSurface.setVisibility(View.VISIBLE);
			}

			Log.i(TAG, "Secondary display created");
		}
	}

	@SuppressLint(
	"HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Util.log("HomeFragment", "Activity mHandler message = " + msg.what
					+ " size = " + msg.arg1 );

			switch (msg.what) {

			case CAMERA_MODE:
				cameraMode();
				break;
			case SURFACE_SIZE:
				changeSurfaceSize();
				break;
			case WIFI_SERVICE_DATA_CODE:
				Util.log(
						"HomeFragment",
						"mHandler(),Wifi Service get Data Code!!");
				// arg1 and arg2 come from the wifi_respone.code broadcast. A message posted with
				// only what set, as onAttach does, carries 0 in both, matches no id below and
				// changes nothing.
				int msg_id = msg.arg1;
				int returnCode = msg.arg2;
				Util.log("HomeFragment", "mHandler(),Wifi Service get Data Code!!msg_id=" + msg_id + ",returnCode=" + returnCode);
				switch (msg_id) {
				// Reply to command 513, which onClick sends when recordingImageView is not shown.
				// A return code of 0 or more shows the recording icon and clears the busy flag. A
				// failure only shows a toast and leaves isStartSendCMD unchanged.
				case 513:
					photoProgressDialog.dismiss();
					if (returnCode >= 0) {
						recordingImageView.setVisibility(View.VISIBLE);
						isStartSendCMD = false;
						Toast.makeText(activity, R.string.recording_open,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity,
								R.string.recording_open_failed,
								Toast.LENGTH_SHORT).show();

					}
					break;
				// Reply to command 514, which onClick sends while the recording icon is shown. On
				// success the icon is hidden, so the next recorder tap sends 513 again.
				case 514:
					photoProgressDialog.dismiss();
					if (returnCode >= 0) {
						recordingImageView.setVisibility(View.GONE);
						isStartSendCMD = false;
						Toast.makeText(activity, R.string.record_closed,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity,
								R.string.record_closed_failed,
								Toast.LENGTH_SHORT).show();

					}
					break;
				// Reply to getPhoto(769) from getPhotoListener. The handler's thread pauses 500 ms
				// before getPhotoProgressDialog is dismissed, and the result is then reported as a
				// toast.
				case 769:
					try {
						Thread.currentThread();
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					getPhotoProgressDialog.dismiss();
					if (returnCode >= 0) {
						Util.log(
								"HomeFragment",
								"Wifi Service get Data ::returnCode >= 0!!");
						isStartSendCMD = false;
						Toast.makeText(activity, R.string.capture_photo_success,
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(activity, R.string.capture_photo_failed,
								Toast.LENGTH_SHORT).show();
						Util.log(
								"HomeFragment",
								"Wifi Service get Data ::returnCode < 0!!");
					}

					break;

				// Reply to the 5633 lens command. Only a return code of 0 while len_mode is 0
				// restores the menu and hides the lens controls and the direction icon. Any other
				// combination leaves the views as they are.
				case 5633:
					Util.log("HomeFragment", "==>>mHandler(),AMBA_LENS_MODE<<==returnCode=" + returnCode);
					if (returnCode == 0 && len_mode == 0) {
						Util.log("HomeFragment", "=1==========>>>****recordingImageView****lens_angle");
						isStartSendCMD = false;
						menu_mode_layout.setVisibility(View.VISIBLE);
						recordingImageView.setVisibility(View.GONE);
						lens_mode_layout.setVisibility(View.GONE);
						cameraControlLayout.setVisibility(View.GONE);
						lensModeTipsView.setVisibility(View.GONE);

					}
					break;
				}

				break;

			case DV_PLAY:
				play();
				break;

			/** Socket host error **/
			case HOST_ERROR:
				if (photoProgressDialog!= null && photoProgressDialog.isShowing()) {
					photoProgressDialog.dismiss();
				}

				if (lensProgressDialog != null && lensProgressDialog.isShowing()) {
					lensProgressDialog.dismiss();
				}
				// Marks the socket as failed (socketConnetCode 1) and swaps the spinner for the
				// error view. The local video and photo file buttons stay visible so their
				// activities can still be opened.
				isSockError = true;
				MainActivity.socketConnetCode = 1;
				sockErrorView.setVisibility(View.VISIBLE);
				sockLoadingLayout.setVisibility(View.GONE);
				connectTextView.setVisibility(View.GONE);
				local_fileView.setVisibility(View.VISIBLE);
				local_photo_fileView.setVisibility(View.VISIBLE);
				loading_layout.setVisibility(View.GONE);
				tipsView.setVisibility(View.VISIBLE);
				tipsView.setText(R.string.connect_failed);
				Toast.makeText(activity, R.string.connect_failed,
						Toast.LENGTH_SHORT).show();
				break;

			case HOST_OK:

				// Marks the socket as connected (socketConnetCode 2). Playback is then started
				// through DV_PLAY, so onResume and the success broadcasts both reach play() the
				// same way.
				MainActivity.socketConnetCode = 2;
				mHandler.obtainMessage(DV_PLAY).sendToTarget();
				break;

			case RECORD_START_SUCCESS:
				// The null checks exist because these replies can arrive before findView has
				// created the dialogs.
				if (photoProgressDialog != null) {
					photoProgressDialog.dismiss();
				}
				Util.log(
						"HomeFragment", "Record Start Success!!");
				break;
			case RECORD_STOP_SUCCESS:
				if (photoProgressDialog != null) {
					photoProgressDialog.dismiss();
				}
				Util.log(
						"HomeFragment", "Record Stop Success!!");
				recordingImageView.setVisibility(View.GONE);
				Toast.makeText(activity, R.string.record_closed,
						Toast.LENGTH_SHORT).show();
				break;

			}

		}
	};

	/**
	 * Handle libvlc asynchronous events
	 */
	private static class VideoPlayerEventHandler extends
			WeakHandler<HomeFragment> {
		public VideoPlayerEventHandler(HomeFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// The owner is looked up on every message. Once it has been collected, events are
			// dropped instead of being applied to a dead fragment.
			HomeFragment activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.getData().getInt("event")) {
			case EventHandler.MediaPlayerPlaying:
				Log.i(tag, "MediaPlayerPlaying");
				break;
			case EventHandler.MediaPlayerPaused:
				Log.i(tag, "MediaPlayerPaused");
				break;
			case EventHandler.MediaPlayerStopped:
				Log.i(tag, "MediaPlayerStopped");
				break;
			case EventHandler.MediaPlayerEndReached:
				Log.i(tag, "===>>MediaPlayerEndReached<<====");
				break;
			case EventHandler.MediaPlayerVout:
				Log.i(tag, "MediaPlayerVout");

				break;
			case EventHandler.MediaPlayerEncounteredError:
				Log.i(tag, "MediaPlayerEncounteredError");
				// A player error is routed through HOST_ERROR, so a broken stream shows the same
				// offline screen and toast as a socket failure.
				activity.mHandler.obtainMessage(HOST_ERROR).sendToTarget();
				break;
			case EventHandler.MediaParsedChanged:
				Log.i(tag, "MediaParsedChanged");

				// This is only logged. A stream with no video track is still played in the same
				// way.
				if (activity.mLibVLC.getVideoTracksCount() < 1) {
					Log.i(tag, "No video track, open in audio mode");
				}
				break;
			case EventHandler.MediaPlayerPositionChanged:
				// A position change means frames are flowing, so the spinner is hidden here.
				// loading_layout is static, which is what lets this static class reach it without
				// going through the owner.
				isPlay = true;
				loading_layout.setVisibility(View.GONE);
				break;
			case EventHandler.HardwareAccelerationError:
				Log.i(tag, "HardwareAccelerationError");
				break;

			default:
				// Unknown event ids are logged in hex.
				Log.e(tag,
						String.format("Event not handled (0x%x)", msg.getData()
								.getInt("event")));
				break;
			}
		}
	}

	/**
	 * Added to the EventHandler singleton in onActivityCreated and removed in onDestroy. The two
	 * calls must stay paired, or events keep being delivered after the fragment is gone.
	 */
	private final Handler eventHandler = new VideoPlayerEventHandler(this);

	/* Receives connection, command response and device mode broadcasts */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			Log.d(tag, "onReceive, action=" + action);
			try {
				// Every broadcast is held for 500 ms on the receiving thread before it is
				// dispatched.
				Thread.currentThread();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (action.equals("socket.host.error")) {

				Util.log("HomeFragment", "Socket Error!!");
				mHandler.obtainMessage(HOST_ERROR).sendToTarget();

			} else if (action.equals("wifi_respone.code")) {
				Util.log(
						"HomeFragment",
						"Wifi Service get Data Code!!");
				//服务返回的指令id和成功与失败的code
				String id = intent
						.getStringExtra("msg_id");
				Util.log("HomeFragment", "Wifi Service get Data Code!!id=" + id);
				// Both extras are expected to be decimal integer strings. They are packed into
				// arg1 and arg2 so mHandler can switch on the command id.
				int msg_id = Integer.valueOf(intent.getStringExtra("msg_id"));// 回馈的指令id
				int returnCode = Integer
						.valueOf(intent.getStringExtra("errorCode"));// 回馈的错误代码

				Message msg = new Message();
				msg.what = WIFI_SERVICE_DATA_CODE;
				msg.arg1 = msg_id;
				msg.arg2 = returnCode;
				mHandler.sendMessage(msg);

			} else if (action.equals("wifi_respone.success")
					|| action.equals("socket.host.ok")) {
				Util.log("HomeFragment", ">>>>>>>>>>>>>>>>>>>>"
						+ "socket or wifi response success!!" + "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				// Either success action leads to HOST_OK, which posts DV_PLAY, so each of these
				// broadcasts restarts the stream.
				mHandler.obtainMessage(HOST_OK).sendToTarget();
				Util.log("HomeFragment", "service=" + String.valueOf(service));

			} else if (action.equals("record.start.success")) {
				Util.log(
						"HomeFragment", "Record Start Response Success!!");
				mHandler.obtainMessage(RECORD_START_SUCCESS).sendToTarget();
			} else if (action.equals("record.stop.success")) {
				Util.log(
						"HomeFragment", "Record Stop Response Success!!");
				mHandler.obtainMessage(RECORD_STOP_SUCCESS).sendToTarget();

			} else if (action.equals("get.record.time")) {
				// Both extras are parsed as integers. CAMERA_MODE then decides from recordRval
				// whether to capture a photo.
				recordRval = Integer.valueOf(intent
						.getStringExtra("rval"));
				recordTime = Integer.valueOf(intent
						.getStringExtra("param"));
				Util.log(
						"HomeFragment", "===recordRval=" + recordRval);
				Util.log(
						"HomeFragment", "===recordTime=" + recordTime);
				mHandler.obtainMessage(CAMERA_MODE).sendToTarget();

			} else if (action.equals("start.camera")) {
				// Unlike get.record.time, this reply carries only rval, so recordTime keeps its
				// previous value.
				recordRval = Integer.valueOf(intent
						.getStringExtra("rval"));

				Util.log(
						"HomeFragment", "START_CAMERA===recordRval=" + recordRval);
				mHandler.obtainMessage(CAMERA_MODE).sendToTarget();

		} else if (action.equals("motor.success")) {

				// The reported lens direction is stored in currentLensType. lensExitListener
				// refuses to leave lens mode while it is "lens_angle_right" or "lens_angle_left",
				// so a "lens_angle_stop" reply is what allows an exit.
				String type=intent
						.getStringExtra("lensType");
				String lensRval=intent.getStringExtra("lensRval");

			Util.log(
					"HomeFragment", "---------------------->lens_mode,lensRval=" + lensRval + ",type=" + type);
			currentLensType=type;
			Util.log(
					"HomeFragment", "onReceive(),currentLensType=" + currentLensType);
			// A null lensType leaves the tip icon hidden. Any non-null value shows it, but only
			// the three known directions change its drawable.
			if (currentLensType!= null) {
				lensModeTipsView.setVisibility(View.VISIBLE);
			}

			if ("lens_angle_right".equals(currentLensType)) {
				lensModeTipsView.setBackgroundResource(R.drawable.ic_right);
			}else if ("lens_angle_left".equals(currentLensType)) {
				lensModeTipsView.setBackgroundResource(R.drawable.ic_left);
			}else if ("lens_angle_stop".equals(currentLensType)) {
				lensModeTipsView.setBackgroundResource(R.drawable.ic_stop);
			}
			photoProgressDialog.dismiss();
			Toast.makeText(context, R.string.operator_success,
					Toast.LENGTH_SHORT).show();
			} else if (action.equals("mic.states")) {
				String param=intent
						.getStringExtra("param");

				Util.log(
						"HomeFragment", "MIC_STATES===param=" + param);
			// "on" and "off" pick the mic icon. Other values leave it unchanged.
			if ("on".equals(param)) {
				mic_Image.setBackgroundResource(R.drawable.ic_mic);
			}else if ("off".equals(param)) {
				mic_Image.setBackgroundResource(R.drawable.ic_mic_deflaut);
			}
			} else if (action.equals("lock.states")) {

				String param=intent
						.getStringExtra("param");

				Util.log(
						"HomeFragment", "LOCK_STATES===param=" + param);
				if ("begin".equals(param)) {
					isLock=true;
					lock_Image.setBackgroundResource(R.drawable.ic_lock);
				}else if ("end".equals(param)) {
					isLock=false;
					lock_Image.setBackgroundResource(R.drawable.ic_unlock);
				}

			} else if (action.equals("get.settings")) {

				// type says what was queried: "ck100_app_status" carries the device mode in param,
				// and "mic" carries the mic state. Any get.settings reply clears the busy flag.
				String param=intent
						.getStringExtra("param");
				String type=intent
						.getStringExtra("type");

				Util.log(
						"HomeFragment", "****CurrentMode.type=" + type);
				Util.log(
						"HomeFragment", "****CurrentMode.param=" + param);
				isStartSendCMD=false;
				if ("ck100_app_status".equals(type)) {
					Util.log("HomeFragment", "^^^^^^^^^^^^^^^^^"
							+ "service.getSettingsStates" + "****param=" + param);
					if ("record_mode".equals(param)) {
						Util.log(
								"HomeFragment", "****recordingImageView****");
						mode_logImageView
								.setBackgroundResource(R.drawable.ic_car_record);
						// currentMode is read by onClick. "record_mode" blocks the lens button and
						// "lens_angle_mode" blocks the recorder button.
						ProtocolParse.currentMode = "record_mode";
					} else if ("dv_mode".equals(param)) {
						ProtocolParse.currentMode = "dv_mode";
						mode_logImageView
								.setBackgroundResource(R.drawable.ic_dv_mode_view);
						dv_mode_layout.setVisibility(View.VISIBLE);
						menu_mode_layout.setVisibility(View.GONE);

					} else if ("photo_mode".equals(param)) {
						ProtocolParse.currentMode = "photo_mode";
						loading_layout.setVisibility(View.GONE);
						mode_logImageView
								.setBackgroundResource(R.drawable.ic_photo_mode_view);
						photo_mode_suface_layoutView
								.setVisibility(View.VISIBLE);
						laoding_tips_TextView.setText(R.string.photo_mode_tips);
						menu_mode_layout.setVisibility(View.GONE);
						photo_mode_layout.setVisibility(View.VISIBLE);
						recorderButton.setVisibility(View.GONE);
						recordingImageView.setVisibility(View.GONE);
						photoModeButton.setVisibility(View.GONE);
						lensControlBtn.setVisibility(View.GONE);
						Toast.makeText(activity, R.string.photo_mode_tips,
								Toast.LENGTH_SHORT).show();
					} else if ("tools_mode".equals(param)) {
						ProtocolParse.currentMode = "tools_mode";

					} else if ("lens_angle_mode".equals(param)) {
						ProtocolParse.currentMode = "lens_angle_mode";

						Util.log("HomeFragment",
								"=1==========>>>****recordingImageView****lens_angle_mode");
						ProtocolParse.currentMode = "lens_angle_mode";
						mode_logImageView
								.setBackgroundResource(R.drawable.lens_mode);
						menu_mode_layout.setVisibility(View.GONE);
						recordingImageView.setVisibility(View.GONE);
						lens_mode_layout.setVisibility(View.VISIBLE);
						cameraControlLayout.setVisibility(View.VISIBLE);

					}

					// After a status reply the mic state is requested. Its answer is handled by
					// the "mic" branch below when it comes back as a get.settings broadcast.
					getMicStates("mic");

				}else if ("mic".equals(type)) {

					Util.log(
							"HomeFragment", "MIC_STATES===type=" + type);
					Util.log(
							"HomeFragment", "MIC_STATES===param=" + param);
				if ("on".equals(param)) {
					mic_Image.setBackgroundResource(R.drawable.ic_mic);
				}else if ("off".equals(param)) {
					mic_Image.setBackgroundResource(R.drawable.ic_mic_deflaut);
				}
				}

			} else if (action.equals("ck100.app.mode.changed")) {

				String type=intent
						.getStringExtra("type");
				Util.log(
						"HomeFragment", "****CurrentMode.type=" + type);

					Util.log("HomeFragment", "******msg_id 7******");
					// "recording" resets every mode flag and len_mode to 0 and returns to the
					// plain record menu. This is the only branch here that clears all of them at
					// once.
					if ("recording".equals(type)) {
						Util.log("HomeFragment",
								"****recordingImageView****");
						isDVMODE = false;
						isPHOTOMODE = false;
						len_mode = 0;
						ProtocolParse.currentMode = "record_mode";
						lens_mode_layout.setVisibility(View.GONE);
						cameraControlLayout.setVisibility(View.GONE);
						dv_mode_layout.setVisibility(View.GONE);
						photo_mode_suface_layoutView.setVisibility(View.GONE);
						photo_mode_layout.setVisibility(View.GONE);
						photoModeButton.setVisibility(View.VISIBLE);
						lensControlBtn.setVisibility(View.GONE);
						menu_mode_layout.setVisibility(View.VISIBLE);
						mode_logImageView
								.setBackgroundResource(R.drawable.ic_car_record);

					}else if ("tools".equals(type)) {
						ProtocolParse.currentMode = "tools_mode";

					} else if ("lens_angle".equals(type)) {

						Util.log("HomeFragment",
								"=7==========>>>****recordingImageView****lens_angle");
						ProtocolParse.currentMode = "lens_angle_mode";
						menu_mode_layout.setVisibility(View.GONE);
						mode_logImageView
								.setBackgroundResource(R.drawable.lens_mode);
						lens_mode_layout.setVisibility(View.VISIBLE);
						cameraControlLayout.setVisibility(View.VISIBLE);
						if (lensProgressDialog != null&&lensProgressDialog.isShowing()) {
							lensProgressDialog.dismiss();
						}

					}else if ("in_dv_mode".equals(type)) {
						ProtocolParse.currentMode = "dv_mode";

						recordingImageView.setVisibility(View.GONE);
						dv_mode_layout.setVisibility(View.VISIBLE);
						menu_mode_layout.setVisibility(View.GONE);
						mode_logImageView
								.setBackgroundResource(R.drawable.ic_dv_mode_view);

					} else if ("in_photo_mode".equals(type)) {
						ProtocolParse.currentMode = "photo_mode";
						mode_logImageView
								.setBackgroundResource(R.drawable.ic_photo_mode_view);
						photo_mode_suface_layoutView.setVisibility(View.VISIBLE);
						photo_mode_layout.setVisibility(View.VISIBLE);
						menu_mode_layout.setVisibility(View.GONE);
						recorderButton.setVisibility(View.GONE);
						recordingImageView.setVisibility(View.GONE);
						photoModeButton.setVisibility(View.GONE);
						lensControlBtn.setVisibility(View.GONE);
						lens_mode_layout.setVisibility(View.GONE);
						cameraControlLayout.setVisibility(View.GONE);
						Toast.makeText(activity, R.string.photo_mode_tips,
								Toast.LENGTH_SHORT).show();
					}

					// Whatever the type, a pending lens dialog is closed and the mic state is
					// queried again.
					if (lensProgressDialog != null&&lensProgressDialog.isShowing()) {
						lensProgressDialog.dismiss();
					}

					getMicStates("mic");

				}else if (action.equals("dv.mode.changed")) {

					String type=intent
							.getStringExtra("type");
					Util.log(
							"HomeFragment", "****DV_mode.type=" + type);

					// "in_dv_mode" confirms the flag that dvModeListener set optimistically.
					// "out_dv_mode" clears it and returns to the record menu. Both clear the busy
					// flag.
					if ("in_dv_mode".equals(type)) {
						ProtocolParse.currentMode = "dv_mode";
						isDVMODE = true;
						isStartSendCMD = false;
						recordingImageView.setVisibility(View.GONE);
						mode_logImageView
								.setBackgroundResource(R.drawable.ic_dv_mode_view);
						dv_mode_layout.setVisibility(View.VISIBLE);
						menu_mode_layout.setVisibility(View.GONE);

					} else if ("out_dv_mode".equals(type)) {
						isDVMODE = false;
						isStartSendCMD=false;
						ProtocolParse.currentMode = "out_dv_mode";
						mode_logImageView
								.setBackgroundResource(R.drawable.ic_car_record);
						dv_mode_layout.setVisibility(View.GONE);
						menu_mode_layout.setVisibility(View.VISIBLE);
						getMicStates("mic");
					}

				}else if (action.equals("photo.mode.changed")) {

					String type=intent
							.getStringExtra("type");
					Util.log("HomeFragment", "****Photo_mode.type=" + type);

					// Note the mode strings used here: "in_photo_mode" and "preview_mode" differ
					// from the "photo_mode" set elsewhere. Neither equals "record_mode" or
					// "lens_angle_mode", so onClick does not block the recorder or lens buttons in
					// either state.
					if ("in_photo_mode".equals(type)) {
						ProtocolParse.currentMode = "in_photo_mode";
						isPHOTOMODE = true;
						isStartSendCMD = false;
						mode_logImageView
								.setBackgroundResource(R.drawable.ic_photo_mode_view);
						photo_mode_suface_layoutView.setVisibility(View.VISIBLE);
						menu_mode_layout.setVisibility(View.GONE);
						photo_mode_layout.setVisibility(View.VISIBLE);
						recorderButton.setVisibility(View.GONE);
						recordingImageView.setVisibility(View.GONE);
						photoModeButton.setVisibility(View.GONE);
						lensControlBtn.setVisibility(View.GONE);
						Toast.makeText(activity, R.string.photo_mode_tips,
								Toast.LENGTH_SHORT).show();

					} else if ("out_photo_mode".equals(type)) {
						ProtocolParse.currentMode = "preview_mode";
						photo_mode_suface_layoutView.setVisibility(View.GONE);
						isStartSendCMD = false;
						isPHOTOMODE = false;
						mode_logImageView
								.setBackgroundResource(R.drawable.ic_car_record);
						photo_mode_layout.setVisibility(View.GONE);
						menu_mode_layout.setVisibility(View.VISIBLE);
						recorderButton.setVisibility(View.GONE);
						photoModeButton.setVisibility(View.VISIBLE);
						lensControlBtn.setVisibility(View.GONE);
						getMicStates("mic");
					}
				}

			// Runs after every action, so most command replies close the shared progress dialog
			// even if their branch did not.
			if (photoProgressDialog!= null && photoProgressDialog.isShowing()) {
				photoProgressDialog.dismiss();
			}

		}

	};

	private ProtocolParse instance = null;

	/**
	 * Writes the static field, which replaces the activity seen by every instance.
	 */
	public HomeFragment(MainActivity mainActivity) {

		HomeFragment.mainActivity = mainActivity;

	}

	public HomeFragment() {

	}

	public HomeFragment(LocalService service) {
		// Used when the caller already holds the service. mainActivity is then only whatever an
		// earlier instance stored.
		this.service = service;

	}

	/**
	 * May be null until a listener or onClick fetches it from mainActivity.getService(). Each of
	 * them re-checks for null before sending.
	 */
	private LocalService service;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;

		Util.log("HomeFragment", "====>>>>onAttach()<<<<========service=" + String.valueOf(service));
		Util.log("HomeFragment", "====>>>>onAttach()<<<<========ProtocolParse.token_number ="	+ ProtocolParse.token_number);
		isHomePage = true;
		// With no service and a negative token, a bare WIFI_SERVICE_DATA_CODE message is posted.
		// It carries zero ids, so the handler ignores it.
		if (service == null && ProtocolParse.token_number < 0) {
			mHandler.obtainMessage(WIFI_SERVICE_DATA_CODE).sendToTarget();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log("HomeFragment", "====>>>>onCreate()<<<<========");

		// Lists every action the service reply broadcasts use.
		IntentFilter myIntentFilter = new IntentFilter();

		myIntentFilter.addAction("start.camera");
		myIntentFilter.addAction("get.record.time");
		myIntentFilter.addAction("get.settings");
		myIntentFilter.addAction("get.states");
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("wifi_respone.code");
		myIntentFilter.addAction("socket.host.ok");
		myIntentFilter.addAction("wifi_respone.success");

		myIntentFilter.addAction("record.start.success");
		myIntentFilter.addAction("record.stop.success");
		myIntentFilter.addAction("motor.success");

		myIntentFilter.addAction("mic.states");
		myIntentFilter.addAction("lock.states");
		myIntentFilter.addAction("ck100.app.mode.changed");
		myIntentFilter.addAction("dv.mode.changed");
		myIntentFilter.addAction("photo.mode.changed");
		// Registered on the host activity, not the fragment. onDestroy unregisters it, so the two
		// calls must stay paired.
		activity.registerReceiver(mReceiver, myIntentFilter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Util.log("HomeFragment", "====>>>>onCreateView()<<<<========");

		// Must run before findView, because findView reads chroma_format from mSettings.
		mSettings = PreferenceManager.getDefaultSharedPreferences(activity);
		if (LibVlcUtil.isJellyBeanMR1OrLater()) {
			mMediaRouter = (MediaRouter) activity
					.getSystemService(Context.MEDIA_ROUTER_SERVICE);
			// When the route's presentation display changes, removePresentation pauses playback
			// and finishes the activity.
			mMediaRouterCallback = new MediaRouter.SimpleCallback() {
				@Override
				public void onRoutePresentationDisplayChanged(
						MediaRouter router, RouteInfo info) {
					Log.d(tag, "onRoutePresentationDisplayChanged: info="
							+ info);
					removePresentation();
				}
			};
			Log.d(tag,
					"MediaRouter information : " + mMediaRouter.toString());
		}
		if (LibVlcUtil.isICSOrLater()) {
			View decorView = activity.getWindow().getDecorView();
			decorView
					.findViewById(android.R.id.content)
					.setOnSystemUiVisibilityChangeListener(
							new OnSystemUiVisibilityChangeListener() {

								@Override
								public void onSystemUiVisibilityChange(
										int visibility) {
									// Recompute the surface size whenever the system UI visibility changes
									setSurfaceSize(mVideoWidth, mVideoHeight,
											mVideoVisibleWidth,
											mVideoVisibleHeight, mSarNum,
											mSarDen);
									if (visibility == View.SYSTEM_UI_FLAG_VISIBLE
											&& !mShowing
											&& !activity.isFinishing()) {
										showOverlay();
									}
									mUiVisibility = visibility;
								}
							});
		}

		// attachToRoot is false because the FragmentManager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		findView(v);
		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Util.log("HomeFragment", "=======>onActivityCreated()<===========");

		try {
			// LibVLC is a shared instance obtained from Util. Hardware acceleration is turned off
			// before any playback starts here.
			mLibVLC = Util.getLibVlcInstance();
		} catch (LibVlcException e) {
			Log.d(tag, "=====>>>>LibVLC initialisation failed");
		}

		mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);

		// Paired with eventVideoPlayerActivityCreated(false) in onDestroy.
		mLibVLC.eventVideoPlayerActivityCreated(true);
		EventHandler em = EventHandler.getInstance();
		em.addHandler(eventHandler);
		// Makes the volume keys control the music stream, which is the stream playback uses.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	@Override
	public void onStart() {
		Util.log("HomeFragment", "onStart()");
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		Util.log("HomeFragment", "===>onResume() socket connect code="
				+ MainActivity.socketConnetCode);

		// Every resume posts HOST_OK, which leads through DV_PLAY to play(), so the stream
		// restarts after onPause has stopped it. The device status query then sets the mode
		// layouts.
		mHandler.obtainMessage(HOST_OK).sendToTarget();
		getMicStates("ck100_app_status");

	}

	@Override
	public void onPause() {
		super.onPause();
		Util.log("HomeFragment", "onPause()");
		if (mMediaRouter != null) {
			mediaRouterAddCallback(false);
		}

		if (mLibVLC != null) {
			// Stopping and clearing the buffer here means a resume replays from a fresh stream
			// instead of stale frames.
			mLibVLC.stop();
			mLibVLC.clearBuffer();

		}

		// Undoes play()'s keep-screen-on while the fragment is not visible.
		mSurface.setKeepScreenOn(false);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void mediaRouterAddCallback(boolean add) {
		// Does nothing below API 17 or when no MediaRouter was obtained. The add flag selects
		// between addCallback for live video routes and removeCallback.
		if (!LibVlcUtil.isJellyBeanMR1OrLater() || mMediaRouter == null)
			return;

		if (add)
			mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO,
					mMediaRouterCallback);
		else
			mMediaRouter.removeCallback(mMediaRouterCallback);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Static flags are reset so the next time the fragment is shown it starts not busy, not
		// playing and not in an error state.
		isStartSendCMD = false;
		isPlay = false;
		isHomePage = false;
		isSockError = false;
		mLibVLC.stop();
		Util.log("HomeFragment", "onStop()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered first, so no broadcast reaches the handlers while LibVLC is being released
		// below.
		activity.unregisterReceiver(mReceiver);

		EventHandler em = EventHandler.getInstance();
		em.removeHandler(eventHandler);
		mLibVLC.eventVideoPlayerActivityCreated(false);
		if (mDisabledHardwareAcceleration)
			mLibVLC.setHardwareAcceleration(mPreviousHardwareAccelerationMode);

		// Records the acceleration mode that is current after any restore, and logs it.
		mPreviousHardwareAccelerationMode = mLibVLC.getHardwareAcceleration();
		Util.log("HomeFragment", "onDestroy(),Mode="
				+ mPreviousHardwareAccelerationMode);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		Util.log("HomeFragment", "startActivity()");

	}

	/**
	 * Last lens direction reported by motor.success. lensExitListener sets it back to null when it
	 * sends the exit command.
	 */
	private String currentLensType;

	/**
	 * Looks up the views, sets up the surface holder, listeners and progress dialogs.
	 */
	private void findView(View v) {
		Util.log("HomeFragment", "findView()");

		mode_logImageView = (ImageView) v.findViewById(R.id.mode_logo);
		cmdBtn_test = (Button) v.findViewById(R.id.cmd_test);
		cmdBtn_test.setOnClickListener(this);
		playBtn_test = (Button) v.findViewById(R.id.play_test);
		playBtn_test.setOnClickListener(this);

		tipsView = (TextView) v.findViewById(R.id.error_tips);

		lensModeTipsView = (ImageButton) v.findViewById(R.id.lens_view_tips);
		connectTextView = ((TextView) v.findViewById(R.id.connect_tips));
		photo_mode_suface_layoutView = (RelativeLayout) v
				.findViewById(R.id.photo_mode_suface_layout);
		laoding_tips_TextView = ((TextView) v.findViewById(R.id.loading_tips));
		photo_mode_layout = (RelativeLayout) v.findViewById(R.id.photo_layout);
		lens_mode_layout = (RelativeLayout) v.findViewById(R.id.lens_layout);
		menu_mode_layout = (RelativeLayout) v.findViewById(R.id.menu_layout);
		dv_mode_layout = (RelativeLayout) v.findViewById(R.id.dv_layout);
		photoingButton = (ImageButton) v.findViewById(R.id.photo_button);
		photoingButton.setOnClickListener(getPhotoListener);
		photoExitButton = (ImageButton) v.findViewById(R.id.photo_exit_button);
		photoExitButton.setOnClickListener(exitPhotoListener);
		lens_exit_Button = (ImageButton) v.findViewById(R.id.lens_exit_button);
		dv_mode_ImageView = (ImageView) v.findViewById(R.id.dv_mode_recorder);
		dv_exit_Button = (ImageView) v.findViewById(R.id.dv_exit_button);
		dv_mode_Image = (ImageView) v.findViewById(R.id.dv_mode_logo);
		camra_mode_Image = (ImageView) v.findViewById(R.id.camra_mode_logo);
		mic_Image = (ImageView) v.findViewById(R.id.mic_logo);
		lock_Image = (ImageView) v.findViewById(R.id.lock_logo);
		sockErrorView = (RelativeLayout) v.findViewById(R.id.error_layout);
		sockLoadingLayout = (LinearLayout) v.findViewById(R.id.loading_layout);
		local_fileView = (ImageView) v.findViewById(R.id.local_file);
		local_photo_fileView = (ImageView) v.findViewById(R.id.photo_local_file);
		local_fileView.setOnClickListener(this);
		local_photo_fileView.setOnClickListener(this);

		recordingImageView = (ImageView) v.findViewById(R.id.recording_logo);
		cameraControlLayout = (FrameLayout) v
				.findViewById(R.id.camera_control_layout);

		lensControlBtn = (ImageButton) v.findViewById(R.id.lens_mode);
		rightBtn = (ImageButton) v.findViewById(R.id.right);
		leftBtn = (ImageButton) v.findViewById(R.id.left);
		stopBtn = (ImageButton) v.findViewById(R.id.stop);
		loading_layout = (LinearLayout) v.findViewById(R.id.progress_layout);
		progressBar = (ProgressBar) v.findViewById(R.id.progressbar_play);
		mSurface = (SurfaceView) v.findViewById(R.id.surfaceview);
		recorderButton = (ImageButton) v.findViewById(R.id.recorder);
		photoModeButton = (ImageButton) v.findViewById(R.id.photo_mode);
		fullScreenButton = (ImageButton) v.findViewById(R.id.fullscreen_exit);
		mSurfaceHolder = mSurface.getHolder();
		// Same chroma rule as SecondaryDisplay: YV12 needs Gingerbread or later, RV16 maps to
		// RGB_565, and any other value uses RGBX_8888.
		String chroma = mSettings.getString("chroma_format", "");
		if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12"))
			mSurfaceHolder.setFormat(ImageFormat.YV12);
		else if (chroma.equals("RV16"))
			mSurfaceHolder.setFormat(PixelFormat.RGB_565);
		else
			mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		// The callback attaches LibVLC to the surface on each surfaceChanged and detaches it on
		// destroy, so video only renders while the surface exists.
		mSurfaceHolder.addCallback(mSurfaceCallback);

		recordingImageView.setVisibility(View.GONE);

		// The spinner stays visible until the first MediaPlayerPositionChanged event, a photo-mode
		// switch or HOST_ERROR hides it.
		loading_layout.setVisibility(View.VISIBLE);

		activity.setProgressBarVisibility(true);

		recorderButton.setOnClickListener(this);
		fullScreenButton.setOnClickListener(this);

		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		stopBtn.setOnClickListener(this);
		dv_mode_Image.setOnClickListener(this);
		camra_mode_Image.setOnClickListener(this);
		lensControlBtn.setOnClickListener(lensListener);
		lens_exit_Button.setOnClickListener(lensExitListener);
		dv_exit_Button.setOnClickListener(exitDVListener);
		dv_mode_ImageView.setOnClickListener(dvModeListener);
		photoModeButton.setOnClickListener(photoModeListener);

		// All three dialogs are cancelable, so the user can back out of one if a reply never
		// arrives.
		photoProgressDialog = new ProgressDialog(activity);
		photoProgressDialog.setMessage(getString(R.string.cmd_loading));
		photoProgressDialog.setCancelable(true);

		lensProgressDialog = new ProgressDialog(activity);
		lensProgressDialog.setMessage(getString(R.string.cmd_loading));
		lensProgressDialog.setCancelable(true);

		getPhotoProgressDialog = new ProgressDialog(activity);
		getPhotoProgressDialog.setMessage(getString(R.string.cmd_loading));
		getPhotoProgressDialog.setCancelable(true);
	}

	/** Lens mode **/
	View.OnClickListener lensExitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Thread.currentThread();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			Util.log("HomeFragment", "lensExitListener(),"
					+ "lensExitListener" + ",currentLensType=" + currentLensType);

			// len_mode is reset before the direction check, so it becomes 0 even when the exit is
			// refused because the lens is still moving.
			len_mode=0;
			// Exit is refused while the last reported direction is left or right. Only a stop
			// reply or no reported direction lets the command through.
			if (currentLensType != null&&(currentLensType.equals("lens_angle_right")||currentLensType.equals("lens_angle_left"))) {
				Toast.makeText(activity, R.string.lens_stop_tips,
						Toast.LENGTH_SHORT).show();
			}else {
				if (service == null) {
					service = mainActivity.getService();
				}
				if (service != null) {
					lensProgressDialog.show();
					// The direction is cleared before sending, so a later exit attempt is not
					// blocked by a stale direction.
					currentLensType=null;
					service.entryOrExitLensMode(0);
				}

			}
		}
	};

	/**
	 * Enters lens mode. The guards run in a fixed order: lock, DV mode, photo mode, already in
	 * lens mode, then the busy flag. Only when all are clear are entryOrExitLensMode(1), len_mode
	 * = 1 and the busy flag applied together.
	 */
	View.OnClickListener lensListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Util.log("HomeFragment", "==lensListener()==:len_mode=" + len_mode);
			Util.log("HomeFragment", "==lensListener()==:isStartSendCMD=" + isStartSendCMD);
			
			try {
				Thread.currentThread();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isLock) {
				Toast.makeText(activity, R.string.lock, Toast.LENGTH_SHORT)
						.show();
			}else if (isDVMODE) {
				Toast.makeText(activity, R.string.cmd_loading,
						Toast.LENGTH_SHORT).show();
			}else if (isPHOTOMODE) {
				Toast.makeText(activity, R.string.cmd_loading,
						Toast.LENGTH_SHORT).show();
			}else if (len_mode==1) {
				Toast.makeText(activity, R.string.cmd_loading,
						Toast.LENGTH_SHORT).show();
			}else{
				
				if (service == null) {
					service = mainActivity.getService();
				}

				// If service is still null and nothing is pending, the tap does nothing at all: no
				// toast and no dialog.
				if (service != null&&!isStartSendCMD) {
					service.entryOrExitLensMode(1);
					len_mode = 1;
					lensProgressDialog.show();
					isStartSendCMD = true;
				} else if (isStartSendCMD) {
					Toast.makeText(activity, R.string.cmd_loading,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * Capture photo. It has no busy or mode guard; the 769 reply dismisses getPhotoProgressDialog
	 * and reports the result.
	 */
	View.OnClickListener getPhotoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Util.log("HomeFragment", "==getPhotoListener()==");
			try {
				Thread.currentThread();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (service == null) {
				service = mainActivity.getService();
			}
			if (service != null) {
				getPhotoProgressDialog.show();
				service.getPhoto(769);
			}

		}
	};
	/**
	 * Enters photo mode with the same guard order as lensListener. isPHOTOMODE is set before the
	 * reply, and a photo.mode.changed broadcast later confirms or clears it.
	 */
	View.OnClickListener photoModeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Util.log("HomeFragment", "photoModeListener()," +
					"isStartSendCMD=" + isStartSendCMD);
			try {
				Thread.currentThread();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isLock) {
				Toast.makeText(activity, R.string.lock, Toast.LENGTH_SHORT)
						.show();
			}else if (isDVMODE) {
				Toast.makeText(activity, R.string.cmd_loading,
						Toast.LENGTH_SHORT).show();
			}else if (isPHOTOMODE) {
				Toast.makeText(activity, R.string.cmd_loading,
						Toast.LENGTH_SHORT).show();
			}else if (len_mode==1) {
				Toast.makeText(activity, R.string.cmd_loading,
						Toast.LENGTH_SHORT).show();
			}else {

				if (service == null) {
					service = mainActivity.getService();
				}
				if (service != null&&!isStartSendCMD) {
					service.entryPhotoMode();
					isPHOTOMODE = true;
					isStartSendCMD=true;
					photoProgressDialog.show();
				}else if (isStartSendCMD) {
					Toast.makeText(activity, R.string.cmd_loading,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * Leaves photo mode. The preview is restarted with play() right after sending the request,
	 * without waiting for the reply.
	 */
	View.OnClickListener exitPhotoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Util.log("HomeFragment", "exitPhotoListener()");

			try {
				Thread.currentThread();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (service == null) {
				service = mainActivity.getService();
			}

			if (service != null) {
				photoProgressDialog.show();
				service.exitPhotoMode();
				play();
			}
		}
	};
	/**
	 * Enters DV mode with the same guard chain. isDVMODE is set immediately, and the
	 * dv.mode.changed broadcast tells which state the device ended in.
	 */
	View.OnClickListener dvModeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Util.log("HomeFragment", "dvModeListener(),"
					+ "isStartSendCMD=" + isStartSendCMD);
			try {
				Thread.currentThread();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isLock) {
				Toast.makeText(activity, R.string.lock, Toast.LENGTH_SHORT)
						.show();
			}else if (isDVMODE) {
				Toast.makeText(activity, R.string.cmd_loading,
						Toast.LENGTH_SHORT).show();
			}else if (isPHOTOMODE) {
				Toast.makeText(activity, R.string.cmd_loading,
						Toast.LENGTH_SHORT).show();
			}else if (len_mode==1) {
				Toast.makeText(activity, R.string.cmd_loading,
						Toast.LENGTH_SHORT).show();
			}else {

				if (service == null) {
					service = mainActivity.getService();
				}

				if (service != null&&!isStartSendCMD) {
					service.entryOrExitDVMode();
					isDVMODE = true;
					isStartSendCMD=true;
					photoProgressDialog.show();
				}else if (isStartSendCMD) {
					Toast.makeText(activity, R.string.cmd_loading,
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	};

	/**
	 * Sends the same entryOrExitDVMode call as dvModeListener. The device reports "in_dv_mode" or
	 * "out_dv_mode" to say which way it went.
	 */
	View.OnClickListener exitDVListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Util.log("HomeFragment", "setOnClickListener(),"
					+ "isStartSendCMD=" + isStartSendCMD);

			try {
				Thread.currentThread();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (service == null) {
				service = mainActivity.getService();
			}
			if (service != null) {
				photoProgressDialog.show();
				service.entryOrExitDVMode();

			}
		}
	};
	/**
	 * Attaches the surface to libvlc when it changes and detaches it when destroyed.
	 */
	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder surfaceholder, int format,
				int width, int height) {
			if (format == PixelFormat.RGBX_8888)
				Log.d(tag, "Pixel format is RGBX_8888");
			else if (format == PixelFormat.RGB_565)
				Log.d(tag, "Pixel format is RGB_565");
			else if (format == ImageFormat.YV12)
				Log.d(tag, "Pixel format is YV12");
			else
				Log.d(tag, "Pixel format is other/unknown");
			if (surfaceholder != null) {
				Util.log("HomeFragment", "****************attachSurface********************************");
			}
			// The fragment is passed as the IVideoPlayer, so LibVLC reports the video geometry
			// back through setSurfaceSize.
			mLibVLC.attachSurface(surfaceholder.getSurface(), HomeFragment.this);

		}

		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Stops LibVLC from drawing into a surface that no longer exists.
			mLibVLC.detachSurface();
		}
	};

	/**
	 * 拍照模式
	 */
	public void cameraMode() {
		Util.log("HomeFragment", "cameraMode(),Camera,mode=" + ProtocolParse.currentMode);

		// Only a recordRval of -14 leads to a capture, and then only when the error tips are
		// hidden and a service exists. Any other value closes the dialog and shows the "recording"
		// toast.
		if (-14 == recordRval) {
			Util.log("HomeFragment", "onClick(),Camera");

			if (tipsView.isShown()) {
				Toast.makeText(activity, R.string.connect_failed,
						Toast.LENGTH_LONG).show();
			} else {

				if (service != null) {
					Util.log(
							"HomeFragment", "onClick(),Capture Photo!!");
					service.sendCommand(769);
				}
			}
		} else {
			photoProgressDialog.dismiss();
			Toast.makeText(activity, R.string.recording, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void changeSurfaceSize() {
		// get screen size
		int sw;
		int sh;

		// Measures the decor view of the window the video is in: the activity's, or the
		// presentation's when one exists.
		if (mPresentation == null) {
			sw = activity.getWindow().getDecorView().getWidth();
			sh = activity.getWindow().getDecorView().getHeight();
		} else {
			sw = mPresentation.getWindow().getDecorView().getWidth();
			sh = mPresentation.getWindow().getDecorView().getHeight();
		}

		double dw = sw, dh = sh;
		boolean isPortrait;

		if (mPresentation == null)
			isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		else
			isPortrait = false;// this mean the device is in landscape mode

		// If the measured size disagrees with the orientation, the sides are swapped. For example,
		// 1920x1080 measured while the configuration says portrait becomes dw=1080, dh=1920.
		if ((sw > sh && isPortrait) || (sw < sh && !isPortrait)) {
			dw = sh;
			dh = sw;
		}

		// sanity check
		if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
			Log.e(tag, "Invalid surface size");
			return;
		}

		// compute the aspect ratio
		double ar, vw;
		// With equal SAR terms the visible width is used as is. Otherwise it is stretched: for
		// example, 720x576 visible with SAR 16:15 gives vw=768 and ar=768/576=1.333.
		if (mSarDen == mSarNum) {
			/* No indication about the density, assuming 1:1 */
			vw = mVideoVisibleWidth;
			ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
		} else {
			/* Use the specified aspect ratio */
			vw = mVideoVisibleWidth * (double) mSarNum / mSarDen;
			ar = vw / mVideoVisibleHeight;
		}

		// compute the display aspect ratio
		double dar = dw / dh;

		// Fits the ar rectangle inside dw by dh. For example, a 1920x1080 window and 4:3 video in
		// BEST_FIT gives dar=1.778, which is not below 1.333, so dw=1080*1.333=1440 and dh=1080.
		// FILL keeps the whole window and ORIGINAL uses the video's own size.
		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (dar < ar)
				dh = dw / ar;
			else
				dw = dh * ar;
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = dw / ar;
			break;
		case SURFACE_FIT_VERTICAL:
			dw = dh * ar;
			break;
		case SURFACE_FILL:
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar)
				dh = dw / ar;
			else
				dw = dh * ar;
			break;
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dar < ar)
				dh = dw / ar;
			else
				dw = dh * ar;
			break;
		case SURFACE_ORIGINAL:
			dh = mVideoVisibleHeight;
			dw = vw;
			break;
		}

		SurfaceView surface;
		SurfaceHolder surfaceHolder;
		if (mPresentation == null) {
			surface = mSurface;
			surfaceHolder = mSurfaceHolder;
		} else {
			surface = mPresentation.mSurface;
			surfaceHolder = mPresentation.mSurfaceHolder;
		}

		// force surface buffer size
		surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

		// set display size
		LayoutParams lp = surface.getLayoutParams();
		// The surface is enlarged by full/visible so that only the visible region fills dw by dh.
		// For example, 1920x1088 decoded with 1920x1080 visible and dh=1080 gives a height of
		// ceil(1080*1088/1080)=1088.
		lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
		lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
		surface.setLayoutParams(lp);

		// set frame size (crop if necessary)
		lp.width = (int) Math.floor(dw);
		lp.height = (int) Math.floor(dh);
		surface.invalidate();
	}

	@Override
	public void onClick(View v) {
		// Common gate for all plain buttons. A negative token means no session, and a lock blocks
		// commands. Otherwise the shared dialog is shown first, and each branch that sends nothing
		// dismisses it again.
		Util.log("HomeFragment", "====>onClick(),ProtocolParse.token_number ="	+ ProtocolParse.token_number);
		try {
			Thread.currentThread();
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The service is fetched once here so every branch below can use it, but each branch still
		// checks for null.
		if (service == null) {
			service = mainActivity.getService();
		}
		if (ProtocolParse.token_number < 0) {
			Toast.makeText(activity, R.string.connect_failed,
					Toast.LENGTH_LONG).show();
		}else if (isLock) {
			Toast.makeText(activity, R.string.lock, Toast.LENGTH_SHORT).show();

		}else{
			photoProgressDialog.show();
		switch (v.getId()) {

		case R.id.lens_mode:
			// Lens mode is not offered while recording. Otherwise the visibility of
			// cameraControlLayout decides the direction: hidden sends 5633 with 1 to enter, shown
			// sends 5633 with 0 to leave.
			if ( ProtocolParse.currentMode!=null&&ProtocolParse.currentMode
							.equals("record_mode")) {
				photoProgressDialog.dismiss();
				Toast.makeText(activity, R.string.recording,
						Toast.LENGTH_SHORT).show();
			} else {

				if (tipsView.isShown()) {
					Toast.makeText(activity, R.string.connect_failed,
							Toast.LENGTH_LONG).show();
				} else {

					if (!cameraControlLayout.isShown()) {
						if (service != null) {
							service.sendCMDLensMode(5633, 1);

						}

					}else {
						service.sendCMDLensMode(5633, 0);

					}
				}
			}
			break;

		case R.id.cmd_test:
			Util.log("HomeFragment", "onClick(),cmd_test");
			photoProgressDialog.dismiss();
			startActivity(new Intent(activity, TestActivity.class));
			break;
		case R.id.play_test:
			Util.log("HomeFragment", "onClick(),play_test");
			break;
		case R.id.local_file:
			
			photoProgressDialog.dismiss();
			startActivity(new Intent(activity, LocalFileActivity.class));
			break;
		case R.id.photo_local_file:
			Util.log("HomeFragment", "local_photo_file!!");
			photoProgressDialog.dismiss();
			startActivity(new Intent(activity,
					LocalPhotoFileActivity.class));
			break;
		case R.id.fullscreen_exit:
			Util.log("HomeFragment", "onClick(),Camera");

			if (tipsView.isShown()) {
				Toast.makeText(activity, R.string.connect_failed,
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.recorder:

			// Recording is blocked in lens mode. Otherwise the recording icon's visibility picks
			// start (513) or stop (514). isShown is false while any ancestor is hidden, which also
			// makes the tap send a start.
			if (ProtocolParse.currentMode!=null&&ProtocolParse
					.currentMode.equals("lens_angle_mode")) {
				photoProgressDialog.dismiss();
				Toast.makeText(activity, R.string.lens_mode,
						Toast.LENGTH_SHORT).show();
			}else {
			Util.log("HomeFragment", "onClick(),Record,recordingImageView.isShown()="
							+ recordingImageView.isShown());
			if (tipsView.isShown()) {
				Toast.makeText(activity, R.string.connect_failed,
						Toast.LENGTH_SHORT).show();
			} else if (!recordingImageView.isShown()) {
				Util.log("HomeFragment", "onClick(),Record Start!!");
				if (service != null) {
					service.sendCommand(513);
				}
			} else if (recordingImageView.isShown()) {
				Util.log("HomeFragment", "onClick(),Record Stop!!");
				if (service != null) {
					service.sendCommand(514);
				}
			}
			}

			break;
		// The direction commands share the form (2, "lens_angle", direction). The motor.success
		// reply updates currentLensType and the tip icon.
		case R.id.left:

			Util.log("HomeFragment", "OnClick(),currentLensType=" + currentLensType);

			if (service != null) {
				service.sendCMDLensDirection(2, "lens_angle" , "left");
			}

			break;

		case R.id.stop:
			if (service != null) {
				service.sendCMDLensDirection(2, "lens_angle" ,"stop");
			}
			break;
		case R.id.right:
			Util.log("HomeFragment", "OnClick(),currentLensType=" + currentLensType);

			if (service != null) {
				service.sendCMDLensDirection(2, "lens_angle" ,"right");
			}
			break;

		}
	}}

	/**
	 * Called from the system UI listener when the bars come back and no overlay is showing, using
	 * the default 4000 ms timeout.
	 */
	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}

	private void showOverlay(int timeout) {
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void removePresentation() {
		if (mMediaRouter == null)
			return;

		Log.i(tag,
				"Dismissing presentation because the current route no longer "
						+ "has a presentation display.");

		// Pause playback.
		mLibVLC.pause();
		activity.finish();
		if (mPresentation != null) {
			mPresentation.dismiss();
		}
		mPresentation = null;
	}

	private void play() {
		String url = "rtsp://" + Constants.CAMERA_HOST + "/live";

		mLibVLC.playMRL(url);
		mSurface.setKeepScreenOn(true);

		Util.log("HomeFragment", "------->>>play(),play()<<<------------");
	}

	private void pause() {
		// Counterpart to play(): pauses the stream and lets the screen sleep again.
		mLibVLC.pause();
		mSurface.setKeepScreenOn(false);
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		// A size with zero area, such as 0x720, is ignored, so the last good geometry is kept.
		if (width * height == 0)
			return;

		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;

		mSarNum = sar_num;
		mSarDen = sar_den;

		// The resize runs in changeSurfaceSize through mHandler instead of being done here
		// directly.
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	/**
	 * Sends a JSON request {msg_id: 1, token, type} through the ProtocolParse instance for
	 * mainActivity. type is "ck100_app_status" from onResume and "mic" after mode changes. Errors
	 * while building or sending are only printed.
	 */
	public void getMicStates(String type) {
		Util.log("HomeFragment", "+++>>getMicStates()<<+++type=" + type);

		JSONObject menber = new JSONObject();
		try {
			menber.put("msg_id", 1);
			menber.put("token", ProtocolParse.token_number);
			menber.put("type", type);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Util.log(
				"HomeFragment", "getMicStates(),menber=" + menber.toString());
		ProtocolParse pp = ProtocolParse.getInstance(mainActivity);
		try {
			pp.sendCommandToServer(menber.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
