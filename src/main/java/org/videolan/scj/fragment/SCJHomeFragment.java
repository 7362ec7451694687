/*
 * Plays the camera's RTSP live stream through the shared LibVLC on the layout's SurfaceView, and
 * turns camera broadcasts into the on-screen mode, mic, lock and record indicators. Control runs
 * in a loop: a click passes the guards in onClick, calls the service and shows cmdProgressDialog;
 * the reply arrives as a broadcast, and mReceiver updates the views and dismisses the dialog.
 * LibVLC events come back through VideoPlayerEventHandler and setSurfaceSize, both funnelled onto
 * mHandler. findView must have run before play or either handler touches a view, and the static
 * flags are shared with other screens and reset in onStop.
 */
package org.videolan.scj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.videolan.R;
import org.videolan.activity.LocalFileActivity;
import org.videolan.activity.LocalPhotoFileActivity;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.WeakHandler;
import org.videolan.scj.activity.SCJMainActivity;
import org.videolan.scj.parse.SCJProtocolParse;
import org.videolan.scj.service.SCJLocalService;
import org.videolan.util.Constants;
import org.videolan.util.Util;

/**
 * The SCJ family's home screen, in the DV HomeFragment's way and on its layout fragment_home: the
 * camera's live view, and its controls through SCJLocalService (record 513/514, photo mode
 * 6148/6145 and capture 769, DV mode 6146, lens mode 5633 and lens direction). The camera's
 * notifications drive the mode, mic, lock and record indicators; the mode is kept in
 * SCJProtocolParse.currentMode under the names SCJMainActivity reads.
 */
@SuppressLint("ValidFragment")
public class SCJHomeFragment extends Fragment implements IVideoPlayer, OnClickListener {

	private final static String tag = "SCJHomeFragment";
	/**
	 * Static flags read elsewhere: isPlay turns true on the first playback position change and
	 * isHomePage while attached; all of them except isLock are cleared in onStop.
	 */
	public static boolean isPlay = false;
	public static boolean isHomePage = false;
	public static boolean isSockError = false;
	/**
	 * Set only by lock.states broadcasts; while it is true, onClick refuses every camera command
	 * with the lock toast.
	 */
	public static boolean isLock = false;

	private static final int SURFACE_SIZE = 3;
	private static final int HOST_ERROR = 110;

	private SCJMainActivity mainActivity;
	private SCJLocalService service;
	private Activity activity;
	private LibVLC mLibVLC;
	private SurfaceView mSurface;
	private int mVideoWidth, mVideoHeight;
	/** 1 while a lens mode entry is asked or on, 0 otherwise. */
	private int len_mode = 0;
	/**
	 * The last direction the camera confirmed; while it is right or left, the lens exit button is
	 * refused until stop is confirmed.
	 */
	private String currentLensType;
	public ProgressDialog cmdProgressDialog;

	private ImageView mode_logImageView, mic_Image, lock_Image, recordingImageView;
	private ImageView local_fileView, local_photo_fileView;
	private ImageButton lensModeTipsView;
	private TextView tipsView, connectTextView;
	private RelativeLayout menu_mode_layout, photo_mode_layout, dv_mode_layout, lens_mode_layout;
	private RelativeLayout photo_mode_suface_layoutView, sockErrorView;
	private FrameLayout cameraControlLayout;
	private LinearLayout loading_layout, sockLoadingLayout;

	public SCJHomeFragment() {
	}

	/**
	 * Each of these constructors leaves the other source empty. With an activity, the service is
	 * fetched from it on the first command click; with neither, commands only toast
	 * connect_failed.
	 */
	public SCJHomeFragment(SCJMainActivity activity) {
		mainActivity = activity;
	}

	public SCJHomeFragment(SCJLocalService service) {
		this.service = service;
	}

	/**
	 * Created on the thread that builds the fragment, normally the main thread, so the surface
	 * resize and the error screen run there whatever thread posts them.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Util.log(tag, "mHandler message = " + msg.what);
			switch (msg.what) {
			case SURFACE_SIZE:
				mSurface.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				break;
			/** Socket host error **/
			case HOST_ERROR:
				dismissDialog();
				// Besides showing the error layout, this reveals the local file buttons, which
				// onClick serves without a connection, and sets isSockError so every camera
				// command is refused until onStop clears it.
				isSockError = true;
				SCJMainActivity.socketConnetCode = 1;
				sockErrorView.setVisibility(View.VISIBLE);
				sockLoadingLayout.setVisibility(View.GONE);
				connectTextView.setVisibility(View.GONE);
				local_fileView.setVisibility(View.VISIBLE);
				local_photo_fileView.setVisibility(View.VISIBLE);
				loading_layout.setVisibility(View.GONE);
				tipsView.setVisibility(View.VISIBLE);
				tipsView.setText(R.string.connect_failed);
				Toast.makeText(activity, R.string.connect_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Handle libvlc asynchronous events
	 */
	private static class VideoPlayerEventHandler extends WeakHandler<SCJHomeFragment> {
		public VideoPlayerEventHandler(SCJHomeFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			SCJHomeFragment fragment = getOwner();
			if (fragment == null) // WeakReference could be GC'ed early
				return;

			// The libvlc event code travels in the message's bundle under "event"; only errors and
			// position changes are acted on.
			switch (msg.getData().getInt("event")) {
			case EventHandler.MediaPlayerEncounteredError:
				Log.i(tag, "MediaPlayerEncounteredError");
				// A player error is treated like a lost socket and gets the same HOST_ERROR
				// screen.
				fragment.mHandler.obtainMessage(HOST_ERROR).sendToTarget();
				break;
			case EventHandler.MediaPlayerPositionChanged:
				// The first position change means frames are flowing, so the loading spinner goes;
				// later changes repeat the same harmless steps.
				isPlay = true;
				fragment.loading_layout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	private final Handler eventHandler = new VideoPlayerEventHandler(this);

	/* Receives connection, command response and device mode broadcasts */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(tag, "onReceive, action=" + action);
			// type and param are read for every action, but only the mode and state actions use
			// them; they are null when absent, which matches no branch.
			String type = intent.getStringExtra("type");
			String param = intent.getStringExtra("param");

			if (action.equals("socket.host.error")) {
				mHandler.obtainMessage(HOST_ERROR).sendToTarget();

			} else if (action.equals("wifi_respone.code")) {
				// the command's id and the camera's return code
				int msg_id = Integer.valueOf(intent.getStringExtra("msg_id"));
				int returnCode = Integer.valueOf(intent.getStringExtra("errorCode"));
				Util.log(tag, "wifi_respone.code, msg_id=" + msg_id + ",returnCode=" + returnCode);
				// Codes of 0 and above count as success. The recording state lives only in
				// recordingImageView's visibility, which onClick reads to pick 514 or 513 next;
				// other ids only dismiss the dialog.
				switch (msg_id) {
				case 513:
					if (returnCode >= 0) {
						recordingImageView.setVisibility(View.VISIBLE);
						Toast.makeText(activity, R.string.recording_open, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, R.string.recording_open_failed, Toast.LENGTH_SHORT).show();
					}
					break;
				case 514:
					if (returnCode >= 0) {
						recordingImageView.setVisibility(View.GONE);
						Toast.makeText(activity, R.string.record_closed, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, R.string.record_closed_failed, Toast.LENGTH_SHORT).show();
					}
					break;
				case 769:
					if (returnCode >= 0) {
						Toast.makeText(activity, R.string.capture_photo_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, R.string.capture_photo_failed, Toast.LENGTH_SHORT).show();
					}
					break;
				}

			} else if (action.equals("motor.success")) {
				// A msg_id extra tells a lens mode reply apart from a lens direction reply, since
				// both share this action.
				if (intent.getStringExtra("msg_id") != null) {
					// the reply to the lens mode command (5633): msg_id and errorCode
					String errorCode = intent.getStringExtra("errorCode");
					Util.log(tag, "lens mode reply, errorCode=" + errorCode + ",len_mode=" + len_mode);
					// len_mode was set by the click that sent 5633 (1 to enter, 0 to exit), so
					// errorCode "0" shows the matching screen; any other code reverts len_mode to
					// 0 without changing the screen.
					if ("0".equals(errorCode)) {
						showMode(len_mode == 1 ? "lens_angle_mode" : "record_mode");
					} else {
						len_mode = 0;
					}
				} else {
					// the reply to a lens direction: lensType and lensRval
					currentLensType = intent.getStringExtra("lensType");
					Util.log(tag, "lens direction, lensRval=" + intent.getStringExtra("lensRval") + ",type=" + currentLensType);
					lensModeTipsView.setVisibility(View.VISIBLE);
					// Values other than these three keep the icon's previous image, yet the icon
					// is still shown and the success toast still appears.
					if ("lens_angle_right".equals(currentLensType)) {
						lensModeTipsView.setBackgroundResource(R.drawable.ic_right);
					} else if ("lens_angle_left".equals(currentLensType)) {
						lensModeTipsView.setBackgroundResource(R.drawable.ic_left);
					} else if ("lens_angle_stop".equals(currentLensType)) {
						lensModeTipsView.setBackgroundResource(R.drawable.ic_stop);
					}
					Toast.makeText(context, R.string.operator_success, Toast.LENGTH_SHORT).show();
				}

			} else if (action.equals("mic.states")) {
				// Any other param leaves the icon as it was.
				if ("on".equals(param)) {
					mic_Image.setBackgroundResource(R.drawable.ic_mic);
				} else if ("off".equals(param)) {
					mic_Image.setBackgroundResource(R.drawable.ic_mic_deflaut);
				}

			} else if (action.equals("lock.states")) {
				// As with the mic, other values leave the state and the icon unchanged; isLock is
				// what onClick checks.
				if ("begin".equals(param)) {
					isLock = true;
					lock_Image.setBackgroundResource(R.drawable.ic_lock);
				} else if ("end".equals(param)) {
					isLock = false;
					lock_Image.setBackgroundResource(R.drawable.ic_unlock);
				}

			} else if (action.equals("ck100.app.mode.changed")) {
				if ("recording".equals(type)) {
					// A recording notice also clears a pending or active lens mode, so a later
					// successful 5633 reply shows record_mode.
					len_mode = 0;
					showMode("record_mode");
				} else if ("tools".equals(type)) {
					// tools changes only the stored mode; the visible control group stays as it
					// was.
					SCJProtocolParse.currentMode = "tools_mode";
				} else if ("lens_angle".equals(type)) {
					len_mode = 1;
					showMode("lens_angle_mode");
				}

			} else if (action.equals("dv.mode.changed")) {
				if ("in_dv_mode".equals(type)) {
					showMode("dv_mode");
				} else if ("out_dv_mode".equals(type)) {
					showMode("record_mode");
				}

			} else if (action.equals("photo.mode.changed")) {
				if ("in_photo_mode".equals(type)) {
					showMode("in_photo_mode");
				} else if ("out_photo_mode".equals(type)) {
					showMode("record_mode");
					play();
				}
			}
			// Every received action, relevant or not, dismisses the command dialog, so any camera
			// message ends the wait.
			dismissDialog();
		}
	};

	/**
	 * Keeps the camera's mode and shows its control group: record_mode (menu_layout), dv_mode,
	 * in_photo_mode or lens_angle_mode.
	 */
	private void showMode(String mode) {
		Util.log(tag, "showMode(),mode=" + mode);
		SCJProtocolParse.currentMode = mode;
		// Each group is visible for exactly one mode name, so a known mode shows one group; an
		// unknown name would hide every group and fall through to the record logo.
		menu_mode_layout.setVisibility("record_mode".equals(mode) ? View.VISIBLE : View.GONE);
		dv_mode_layout.setVisibility("dv_mode".equals(mode) ? View.VISIBLE : View.GONE);
		photo_mode_layout.setVisibility("in_photo_mode".equals(mode) ? View.VISIBLE : View.GONE);
		// The photo surface layout and the camera pad follow their mode's group, so each pair
		// always switches together.
		photo_mode_suface_layoutView.setVisibility("in_photo_mode".equals(mode) ? View.VISIBLE : View.GONE);
		lens_mode_layout.setVisibility("lens_angle_mode".equals(mode) ? View.VISIBLE : View.GONE);
		cameraControlLayout.setVisibility("lens_angle_mode".equals(mode) ? View.VISIBLE : View.GONE);
		if ("dv_mode".equals(mode)) {
			mode_logImageView.setBackgroundResource(R.drawable.ic_dv_mode_view);
		} else if ("in_photo_mode".equals(mode)) {
			mode_logImageView.setBackgroundResource(R.drawable.ic_photo_mode_view);
		} else if ("lens_angle_mode".equals(mode)) {
			mode_logImageView.setBackgroundResource(R.drawable.lens_mode);
		} else {
			mode_logImageView.setBackgroundResource(R.drawable.ic_car_record);
		}
	}

	private void dismissDialog() {
		if (cmdProgressDialog != null && cmdProgressDialog.isShowing()) {
			cmdProgressDialog.dismiss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		Util.log(tag, "onAttach(),service=" + service);
		isHomePage = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("wifi_respone.code");
		myIntentFilter.addAction("motor.success");
		myIntentFilter.addAction("mic.states");
		myIntentFilter.addAction("lock.states");
		myIntentFilter.addAction("ck100.app.mode.changed");
		myIntentFilter.addAction("dv.mode.changed");
		myIntentFilter.addAction("photo.mode.changed");
		// Registered against the attach-time activity and unregistered in onDestroy; the actions
		// listed here must match the names mReceiver compares.
		activity.registerReceiver(mReceiver, myIntentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		findView(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The cached instance from Util, so every caller of getLibVlcInstance shares this
			// player.
			mLibVLC = Util.getLibVlcInstance();
		} catch (LibVlcException e) {
			Log.d(tag, "LibVLC initialisation failed");
		}
		mLibVLC.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
		// Paired with eventVideoPlayerActivityCreated(false) in onDestroy, just as the event
		// handler added here is removed there.
		mLibVLC.eventVideoPlayerActivityCreated(true);
		EventHandler.getInstance().addHandler(eventHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.log(tag, "onResume()");
		// Set to 2 on every resume; HOST_ERROR sets it to 1.
		SCJMainActivity.socketConnetCode = 2;
		// Each resume reopens the stream and onPause stops it, so playback runs only while the
		// screen is in front.
		play();
	}

	@Override
	public void onPause() {
		super.onPause();
		mLibVLC.stop();
		mSurface.setKeepScreenOn(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared here so other screens reading these statics do not see the home screen as
		// playing or failed; after a stop, commands are no longer refused for an earlier socket
		// error.
		isPlay = false;
		isHomePage = false;
		isSockError = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(mReceiver);
		EventHandler.getInstance().removeHandler(eventHandler);
		mLibVLC.eventVideoPlayerActivityCreated(false);
	}

	/**
	 * Looks up the views, sets up the surface holder, listeners and the progress dialog.
	 */
	private void findView(View v) {
		mode_logImageView = (ImageView) v.findViewById(R.id.mode_logo);
		mic_Image = (ImageView) v.findViewById(R.id.mic_logo);
		lock_Image = (ImageView) v.findViewById(R.id.lock_logo);
		recordingImageView = (ImageView) v.findViewById(R.id.recording_logo);
		lensModeTipsView = (ImageButton) v.findViewById(R.id.lens_view_tips);
		tipsView = (TextView) v.findViewById(R.id.error_tips);
		connectTextView = (TextView) v.findViewById(R.id.connect_tips);
		menu_mode_layout = (RelativeLayout) v.findViewById(R.id.menu_layout);
		photo_mode_layout = (RelativeLayout) v.findViewById(R.id.photo_layout);
		dv_mode_layout = (RelativeLayout) v.findViewById(R.id.dv_layout);
		lens_mode_layout = (RelativeLayout) v.findViewById(R.id.lens_layout);
		photo_mode_suface_layoutView = (RelativeLayout) v.findViewById(R.id.photo_mode_suface_layout);
		sockErrorView = (RelativeLayout) v.findViewById(R.id.error_layout);
		cameraControlLayout = (FrameLayout) v.findViewById(R.id.camera_control_layout);
		loading_layout = (LinearLayout) v.findViewById(R.id.progress_layout);
		sockLoadingLayout = (LinearLayout) v.findViewById(R.id.loading_layout);
		local_fileView = (ImageView) v.findViewById(R.id.local_file);
		local_photo_fileView = (ImageView) v.findViewById(R.id.photo_local_file);

		// Every listed id goes to onClick; a new button needs its id here and a case in onClick,
		// or it does nothing.
		int[] buttons = { R.id.recorder, R.id.photo_mode, R.id.photo_button, R.id.photo_exit_button,
				R.id.dv_mode_recorder, R.id.dv_exit_button, R.id.lens_mode, R.id.lens_exit_button,
				R.id.left, R.id.stop, R.id.right, R.id.local_file, R.id.photo_local_file };
		for (int id : buttons) {
			v.findViewById(id).setOnClickListener(this);
		}

		// The protocol test screen is the DV family's.
		v.findViewById(R.id.cmd_test).setVisibility(View.GONE);
		mSurface = (SurfaceView) v.findViewById(R.id.surfaceview);
		mSurface.getHolder().addCallback(mSurfaceCallback);
		recordingImageView.setVisibility(View.GONE);
		// The spinner stays until VideoPlayerEventHandler sees the first position change or
		// HOST_ERROR hides it.
		loading_layout.setVisibility(View.VISIBLE);

		cmdProgressDialog = new ProgressDialog(activity);
		cmdProgressDialog.setMessage(getString(R.string.cmd_loading));
		// Cancelable so the user can close it if no broadcast ever arrives to dismiss it.
		cmdProgressDialog.setCancelable(true);
	}

	/**
	 * Attaches the surface to libvlc when it changes and detaches it when destroyed.
	 */
	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
			// Attaches on every surfaceChanged, which follows surfaceCreated and each resize,
			// passing this fragment so LibVLC reports the video size back through setSurfaceSize.
			mLibVLC.attachSurface(surfaceholder.getSurface(), SCJHomeFragment.this);
		}

		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			mLibVLC.detachSurface();
		}
	};

	@Override
	public void onClick(View v) {
		Util.log(tag, "onClick(),token_number=" + SCJProtocolParse.token_number + ",isLock=" + isLock);
		// The local file buttons come first, so they work with no connection, no service and while
		// locked.
		if (v.getId() == R.id.local_file) {
			startActivity(new Intent(activity, LocalFileActivity.class));
			return;
		} else if (v.getId() == R.id.photo_local_file) {
			startActivity(new Intent(activity, LocalPhotoFileActivity.class));
			return;
		}
		// Guards run in order: service present, socket healthy, not locked; any failure toasts and
		// returns before the dialog is shown.
		if (service == null && mainActivity != null) {
			service = mainActivity.getService();
		}
		if (service == null || isSockError) {
			Toast.makeText(activity, R.string.connect_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		if (isLock) {
			Toast.makeText(activity, R.string.lock, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.recorder:
			// Toggles on the icon: shown means recording, so 514 stops it; hidden, or not on
			// screen since isShown also checks the parents, sends 513.
			service.sendCommand(recordingImageView.isShown() ? 514 : 513);
			break;
		case R.id.photo_mode:
			service.entryPhotoMode();
			break;
		case R.id.photo_button:
			service.getPhoto(769);
			break;
		case R.id.photo_exit_button:
			service.exitPhotoMode();
			break;
		case R.id.dv_mode_recorder:
		case R.id.dv_exit_button:
			service.entryOrExitDVMode();
			break;
		case R.id.lens_mode:
			// len_mode is set before the reply so the motor.success handler knows which screen a
			// success means.
			len_mode = 1;
			service.entryOrExitLensMode(1);
			break;
		case R.id.lens_exit_button:
			// Exiting while the lens is turning is refused without the dialog; the user must press
			// stop and have it confirmed first.
			if ("lens_angle_right".equals(currentLensType) || "lens_angle_left".equals(currentLensType)) {
				Toast.makeText(activity, R.string.lens_stop_tips, Toast.LENGTH_SHORT).show();
				return;
			}
			len_mode = 0;
			currentLensType = null;
			lensModeTipsView.setVisibility(View.GONE);
			service.entryOrExitLensMode(0);
			break;
		case R.id.left:
			service.sendCMDLensDirection(2, "lens_angle", "left");
			break;
		case R.id.stop:
			service.sendCMDLensDirection(2, "lens_angle", "stop");
			break;
		case R.id.right:
			service.sendCMDLensDirection(2, "lens_angle", "right");
			break;
		}
		// Reached by every command path; the next broadcast of any watched action dismisses it.
		cmdProgressDialog.show();
	}

	private void play() {
		String url = "rtsp://" + Constants.CAMERA_HOST + "/live";
		mLibVLC.playMRL(url);
		mSurface.setKeepScreenOn(true);
		Util.log(tag, "play(),url=" + url);
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num,
			int sar_den) {
		// A zero width or height is ignored; otherwise the size is kept and mHandler applies it,
		// e.g. 1280x720 sets a 1280x720 fixed surface size.
		if (width * height == 0)
			return;
		mVideoWidth = width;
		mVideoHeight = height;
		mHandler.obtainMessage(SURFACE_SIZE).sendToTarget();
	}
}
