/*
 * Plays one video through LibVLC on a SurfaceView, with a seconds-based seek bar, a play/pause
 * button and a toggleable map panel. onCreate sets up the window, views, surface callback and
 * LibVLC with software decoding, and registers a weak event handler. onResume reads the "fileName"
 * and "videoflag" extras and posts playRun, which starts a GoogleMapPathTask and an
 * SCJLocalPlayTask. When LibVLC reports the video size through setSurfaceSize, mHandler resizes
 * the surface, sets the seek bar maximum from the media length and starts the refresh runnable
 * that advances the bar once a second. onStop cancels the timer and both tasks and then finishes
 * the activity.
 */
package org.videolan.scj.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.MediaRouter;
import android.media.MediaRouter.RouteInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.videolan.R;
import org.videolan.fragment.GoogleMapFragment;
import org.videolan.hepler.ConstantHelper;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.WeakHandler;
import org.videolan.map.ParseGPRMC;
import org.videolan.scj.task.SCJLocalPlayTask;
import org.videolan.task.GoogleMapPathTask;
import org.videolan.util.Constants;
import org.videolan.util.Util;

/**
 * VLC android play Java.
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class SCJPlayActivity extends FragmentActivity implements IVideoPlayer,
		OnClickListener {

	private static final String tag = "SCJPlayActivity";

	private static final int AUDIO_SERVICE_CONNECTION_SUCCESS = 5;
	private static final int AUDIO_SERVICE_CONNECTION_FAILED = 6;
	/**
	 * Scaling modes read by changeSurfaceSize through mCurrentSize; within this class mCurrentSize
	 * only ever holds SURFACE_BEST_FIT.
	 */
	private static final int SURFACE_BEST_FIT = 7;
	private static final int SURFACE_FIT_HORIZONTAL = 8;
	private static final int SURFACE_FIT_VERTICAL = 9;
	private static final int SURFACE_FILL = 10;
	private static final int SURFACE_16_9 = 11;
	private static final int SURFACE_4_3 = 12;
	private static final int SURFACE_ORIGINAL = 13;
	private static final int START_PLAY = 14;

	private int mCurrentSize = SURFACE_BEST_FIT;

	private SurfaceHolder mSurfaceHolder;
	/**
	 * Sample aspect ratio reported by LibVLC; equal numerator and denominator are treated as
	 * square pixels in changeSurfaceSize.
	 */
	private int mSarDen;
	private int mSarNum;
	private LibVLC mLibVLC;
	/**
	 * The full buffer size sets the surface's fixed buffer, while the visible size gives the
	 * aspect ratio and the scale-up in changeSurfaceSize.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	private int mVideoVisibleWidth;
	private int mVideoVisibleHeight;
	private TextView allTimeTextView, seekTimeTextView;
	private SeekBar mSeekBar;
	private Context context;
	private String mLocation;
	private MediaRouter mMediaRouter;
	private MediaRouter.SimpleCallback mMediaRouterCallback;
	private SecondaryDisplay mPresentation;
	private ImageView playBtn, backImage;
	private String fileName;
	private String videoflag;
	private boolean mShowing;

	private RelativeLayout control_layout;
	private LinearLayout loading_layout;

	private final static int HIDE_BAR = 101;
	private final static int SHOW_PROGRESS = 2;
	private final static int SURFACE_SIZE = 3;
	private final static int FADE_OUT_INFO = 4;
	/**
	 * Delay in milliseconds before HIDE_BAR is sent after MediaPlayerPlaying.
	 */
	private final static int HIDE_POST_TIME = 5 * 1000;

	private GoogleMapFragment googleMapFragement;
	private final int DV_PLAY = 100;
	private final static int FADE_OUT = 1;
	private SharedPreferences mSettings;
	/**
	 * Starts at -1 so the first system UI visibility callback never matches it and always resizes
	 * the surface.
	 */
	private int mUiVisibility = -1;
	private static final int OVERLAY_TIMEOUT = 4000;
	private static final int OVERLAY_INFINITE = 3600000;
	private int mPreviousHardwareAccelerationMode;
	private boolean mDisabledHardwareAcceleration = false;
	private LatLng locLatLng;
	private ParseGPRMC parse;
	private ConstantHelper helper;
	private ProgressBar progressBar;
	/**
	 * Both tasks are stored so onStop can cancel them and drop the references.
	 */
	private SCJLocalPlayTask playTask = null;
	private GoogleMapPathTask pathTask = null;
	private boolean isPlay = false;
	private SurfaceView mSurface;
	/**
	 * Added to the EventHandler singleton in onCreate and removed in onDestroy, so LibVLC events
	 * reach this activity only while it exists.
	 */
	private final Handler eventHandler = new PlayerEventHandler(this);
	/**
	 * Created during field initialisation on the main thread, so refresh runs on the UI thread and
	 * may touch the seek bar directly.
	 */
	private Handler seekBarHandler = new Handler();
	/**
	 * Seek bar progress counts whole seconds to match the maximum set from getLength()/1000. Each
	 * tick adds one, and setProgress triggers mSeekListener, which updates the elapsed-time text
	 * and stops playback when the end is reached.
	 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// 每隔1s SeekBar进度条前进一小格
			int currently_Progress = mSeekBar.getProgress() + 1;
			mSeekBar.setProgress(currently_Progress); // 设置当前播放时间
			Util.log(tag, "==>>refresh()<<===currently_Progress="
					+ currently_Progress);

			int time = (int) (mLibVLC.getLength() / 1000);
			// max为SeekBar最大值，相当于视频总时长
			Util.log(tag, "==>>refresh()<<===time=" + time);
			// Example: a 90500 ms clip gives time 90, so after 90 ticks progress equals 90 and the
			// runnable stops rescheduling itself; any other value queues the next tick one second
			// later.
			if (currently_Progress == time) {
				seekBarHandler.removeCallbacks(refresh);

			} else {

				seekBarHandler.postDelayed(refresh, 1000); // 1s发送一个消息给refresh
			}
		}
	};

	/**
	 * Handle libvlc asynchronous events
	 */
	private class PlayerEventHandler extends
			WeakHandler<SCJPlayActivity> {
		/**
		 * The owner is handed to WeakHandler, and getOwner returns null once the activity has been
		 * collected.
		 */
		public PlayerEventHandler(SCJPlayActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			SCJPlayActivity activity = getOwner();

			if (activity == null) // WeakReference could be GC'ed early
				return;

			// Every branch reads the "event" int from the message's data bundle and compares it
			// with an EventHandler code.
			if (msg.getData().getInt("event") == EventHandler.MediaPlayerEndReached) {
				Log.i(tag, "MediaPlayerEndReached");

			} else if (msg.getData().getInt("event") == EventHandler.MediaPlayerVout) {
				Log.i(tag, "MediaPlayerVout");
				// A video output now exists, so START_PLAY makes mHandler hide the loading layout.
				activity.mHandler.obtainMessage(START_PLAY).sendToTarget();

			} else if (msg.getData().getInt("event") == EventHandler.MediaPlayerEncounteredError) {
				Log.i(tag, "MediaPlayerEncounteredError");

			} else if (msg.getData().getInt("event") == EventHandler.MediaPlayerPlaying) {
				Log.i(tag, "MediaPlayerPlaying");
				activity.showOverlay();

				// This uses the enclosing instance's mHandler rather than the activity obtained
				// from getOwner.
				mHandler.sendEmptyMessageDelayed(HIDE_BAR, HIDE_POST_TIME);

			} else if (msg.getData().getInt("event") == EventHandler.MediaPlayerPaused) {

				Log.i(tag, "MediaPlayerPaused");
			} else if (msg.getData().getInt("event") == EventHandler.MediaPlayerStopped) {
				Log.i(tag, "MediaPlayerStopped");
				// On a stop the seek timer is cancelled, progress resets to zero and the button
				// shows the pause icon, which matches the paused state drawn by onClick.
				isPlay = true;
				seekBarHandler.removeCallbacks(refresh); // seekBar的自监听队列
				mSeekBar.setProgress(0);
				mLibVLC.stop();
				Util.log(tag, "============stop()===============");
				playBtn.setBackgroundResource(R.drawable.ic_pause);

			} else if (msg.getData().getInt("event") == EventHandler.HardwareAccelerationError) {
				Log.i(tag, "HardwareAccelerationError");

			} else if (msg.getData().getInt("event") == EventHandler.MediaParsedChanged) {
				Log.i(tag, "MediaParsedChanged");

				// A media item with no video track is only logged here.
				int nbTracks = activity.mLibVLC.getVideoTracksCount();
				if (nbTracks < 1) {
					Log.i(tag, "No video track, open in audio mode");
				}
			} else if (msg.getData().getInt("event") == EventHandler.MediaPlayerPositionChanged) {
				// position updates are ignored
			} else {
				// Any unlisted event code is logged in hexadecimal.
				Log.e(tag, String.format("Event not handled (0x%x)",
						msg.getData().getInt("event")));
			}
		}
	}

	/**
	 * Main-thread handler. setSurfaceSize and the event handler post here, so resizing and seek
	 * bar setup run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			Util.log(tag,
					"Activity handler message = " + msg.what + " size = "
							+ msg.arg1);
			switch (msg.what) {
			case SURFACE_SIZE:
				changeSurfaceSize();
				helper = new ConstantHelper();
				String allTime;
				// Length is in milliseconds and time is truncated to whole seconds, for example
				// 125400 ms gives a seek bar maximum of 125.
				int getTime =(int)mLibVLC.getLength();
				int time = getTime/ 1000;
				// When the length is not yet known (zero or less), the maximum and total-time text
				// stay unchanged, but the refresh timer still restarts below.
				if (getTime > 0) {
					allTime = helper.getAllTime(getTime);
					Util.log(tag, "===========================mHandler(),allTime="+time);
					allTimeTextView.setText(allTime.toString());
					Util.log(tag, "==========================mHandler(),getLength="+time );
					mSeekBar.setMax(time);
					// This second setText replaces the helper's string, so the displayed total
					// comes from Util.millisToString.
					allTimeTextView.setText(Util.millisToString(getTime));
				}
				// Removing before posting keeps only one refresh chain alive when several
				// SURFACE_SIZE messages arrive; otherwise the bar would advance more than once per
				// second.
				seekBarHandler.removeCallbacks(refresh);
				seekBarHandler.postDelayed(refresh, 1000);
				// falls through to hide the loading layout
				
			case START_PLAY:
				// Reached both for START_PLAY and by fall-through from SURFACE_SIZE, so the first
				// of either message ends the loading display.
				loading_layout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};
	private ImageView mapHideButton;
	private Handler playHandler = new Handler();
	/**
	 * Posted from onResume. It starts the map path task first and then the playback task, which
	 * receives the flag, file name, LibVLC instance and surface.
	 */
	private Runnable playRun = new Runnable() {

		@Override
		public void run() {
			getPlayCallBack();

			playTask = new SCJLocalPlayTask(videoflag,fileName,mLibVLC,mSurface);
			playTask.execute((Void) null);

			mSurface.setKeepScreenOn(true);

		}
	};
	/**
	 * Created in onCreate from the LibVLC instance and passed on to GoogleMapPathTask.
	 */
	private LibVLC.SubTitleReadListener mSubtitleListener;
	private FrameLayout mapLayout;
	private ImageView mapShowButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Util.log(tag, "====>>>>onCreate()<<<<========");

		// Registered here and unregistered in onDestroy; mReceiver only logs these actions.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("socket.host.error");
		myIntentFilter.addAction("wifi_respone.code");
		myIntentFilter.addAction("socket.host.ok");
		registerReceiver(mReceiver, myIntentFilter); // 注册广播接收器

		setContentView(R.layout.play);
		// Initialize UI variables
		if (LibVlcUtil.isJellyBeanMR1OrLater()) {
			// MediaRouter exists only from API 17. The callback dismisses any presentation and
			// finishes the activity when a route's presentation display changes.
			mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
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
					"MediaRouter information : "
							+ mMediaRouter.toString());
		}

		// Must be assigned before findView, which reads the "chroma_format" preference from it.
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		// When the system bars change visibility the surface is resized with the stored video
		// dimensions, and the overlay is shown again once the bars become visible.
		if (LibVlcUtil.isICSOrLater()) {
			getWindow()
					.getDecorView()
					.findViewById(android.R.id.content)
					.setOnSystemUiVisibilityChangeListener(
							new OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(
										int visibility) {
									if (visibility == mUiVisibility)
										return;
									setSurfaceSize(mVideoWidth, mVideoHeight,
											mVideoVisibleWidth,
											mVideoVisibleHeight, mSarNum,
											mSarDen);
									if (visibility == View.SYSTEM_UI_FLAG_VISIBLE
											&& !mShowing && !isFinishing()) {
										showOverlay();
									}
									mUiVisibility = visibility;
								}
							});
		}
		// Views are wired before LibVLC is obtained. If LibVLC creation fails, onCreate returns
		// early, and the event handler and back button are then never set up.
		findView();
		/* Initialize the libVLC */
		try {
			mLibVLC = Util.getLibVlcInstance();
		} catch (LibVlcException e) {
			Log.d(tag, "LibVLC initialisation failed");
			return;
		}
		// The previous mode is only logged before decoding is forced to software with mode 0.
		Log.d(tag, "Hardware Acceleration mode : "
				+ Integer.toString(mLibVLC.getHardwareAcceleration()));
		// Always decode in software
		mLibVLC.setHardwareAcceleration(0);
		// We have to warn Dalvik that it's ok to garbage collect
		mLibVLC.eventVideoPlayerActivityCreated(true);

		EventHandler em = EventHandler.getInstance();
		em.addHandler(eventHandler);

		// SubTitleReadListener is an inner class of LibVLC, so it is created through the LibVLC
		// instance.
		mSubtitleListener = mLibVLC.new SubTitleReadListener();
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onStart() {
		Util.log(tag, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 获取上一个界面传过来的数据;
		 */
		Intent intent = getIntent();
		// Both extras must be present: calling toString on a missing one throws
		// NullPointerException.
		Bundle bundle = intent.getExtras();

		fileName = bundle.get("fileName").toString();
		videoflag = bundle.get("videoflag").toString();

		Util.log(tag, "===>onResume(),fileName=" + fileName + ",videoflag="
				+ videoflag);

		// Both known flags show the control layout; any other value leaves it as the layout
		// defines it.
		if (videoflag.equals("romate.video")) {

			control_layout.setVisibility(View.VISIBLE);

		} else if (videoflag.equals("local.video")) {
			control_layout.setVisibility(View.VISIBLE);
		}

		// Posting defers task creation until after onResume returns instead of running it inline.
		if (fileName != null) {
			playHandler.post(playRun);

		}

		// When a map fragment is present, its hide button sends clicks to this activity's onClick.
		if (googleMapFragement != null) {

			mapHideButton = (ImageView) (googleMapFragement.getImageView()
					.findViewById(R.id.to_hide_map_view));
			mapHideButton.setOnClickListener(this);
		}
	}

	@Override
	public void onPause() {
		// Playback is stopped and LibVLC's buffer cleared on every pause; the screen is no longer
		// kept on.
		super.onPause();
		Util.log(tag, "onPause()");
		if (mMediaRouter != null)
			mediaRouterAddCallback(false);

		if (mLibVLC != null)
			mLibVLC.stop();
		if (mLibVLC != null)
			mLibVLC.clearBuffer();

		mSurface.setKeepScreenOn(false);

	}

	/**
	 * With true this registers for live video route changes, with false it unregisters; below API
	 * 17 or without a router it does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void mediaRouterAddCallback(boolean add) {
		if (!LibVlcUtil.isJellyBeanMR1OrLater() || mMediaRouter == null) {
			return;
		} else if (add) {
			mMediaRouter.addCallback(
					MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouterCallback);
		} else {
			mMediaRouter.removeCallback(mMediaRouterCallback);
		}
	}

	@Override
	public void onStop() {

		super.onStop();
		Util.log(tag, "onStop()");
		// Stopping the timer first keeps refresh from touching LibVLC after playback has been torn
		// down.
		if (null != seekBarHandler) {
			seekBarHandler.removeCallbacks(refresh);
		}

		if (null != playTask) {
			playTask.cancel(true);
			playTask = null;
		}

		if(null != pathTask){
			pathTask.cancel(true);
			pathTask = null;
		}

		// Finishing here means the activity never comes back from the background; a new launch
		// replays from the start.
		finish();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);

		// Clean up listeners
		EventHandler em = EventHandler.getInstance();
		// The handler is removed before the null check, so it is removed even when LibVLC creation
		// failed.
		em.removeHandler(eventHandler);
		if (mLibVLC == null)
			return;
		mLibVLC.eventVideoPlayerActivityCreated(false);
		if (mDisabledHardwareAcceleration)
			mLibVLC.setHardwareAcceleration(mPreviousHardwareAccelerationMode);
		// The mode is read after any restore and is only logged.
		mPreviousHardwareAccelerationMode = mLibVLC.getHardwareAcceleration();
		Util.log(tag, "onDestroy(),Mode="+mPreviousHardwareAccelerationMode);

	}

	/**
	 * Looks up every view, wires the click and seek listeners, chooses the surface pixel format
	 * and registers the surface callback. It needs mSettings to be already set.
	 */
	private void findView() {
		Util.log(tag, "findView()");
		playBtn = (ImageView) findViewById(R.id.play);
		mapLayout = (FrameLayout) findViewById(R.id.show_map_layout);
		mapShowButton = (ImageView) findViewById(R.id.to_show_map_view);
		allTimeTextView = (TextView) findViewById(R.id.alltime_textView);
		seekTimeTextView = (TextView) findViewById(R.id.seektime_textView);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		control_layout = (RelativeLayout) findViewById(R.id.seekbar_layout);
		loading_layout = (LinearLayout) findViewById(R.id.progress_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_play);
		mSurface = (SurfaceView) findViewById(R.id.surfaceview);
		mSurfaceHolder = mSurface.getHolder();

		// The loading layout stays visible until mHandler receives START_PLAY or SURFACE_SIZE.
		loading_layout.setVisibility(View.VISIBLE);
		mapShowButton.setVisibility(View.GONE);
		mapShowButton.setOnClickListener(this);

		playBtn.setOnClickListener(this);

		// YV12 is used only from Gingerbread on, "RV16" gives RGB_565, and anything else,
		// including an unset preference, gives RGBX_8888.
		String chroma = mSettings.getString("chroma_format", "");
		if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12")) {
			mSurfaceHolder.setFormat(ImageFormat.YV12);
		} else if (chroma.equals("RV16")) {
			mSurfaceHolder.setFormat(PixelFormat.RGB_565);
		} else {
			mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		}
		mSurfaceHolder.addCallback(mSurfaceCallback);
		setProgressBarVisibility(true);

		Util.log(tag, "==>>findView()<<===");

	}

	/**
	 * Fits the video to the screen, or to the presentation window, according to mCurrentSize and
	 * the sample aspect ratio. Example in portrait 1080x1920 with a 1280x720 square-pixel video:
	 * ar is about 1.778 and dar 0.5625, so best fit keeps dw 1080 and sets dh to 1080/1.778, about
	 * 607.5.
	 */
	@SuppressLint("NewApi")
	private void changeSurfaceSize() {
		// get screen size
		int sw;
		int sh;

		// getWindow().getDecorView() doesn't always take orientation into
		// account, we have to correct the values
		if (mPresentation == null) {
			sw = getWindow().getDecorView().getWidth();
			sh = getWindow().getDecorView().getHeight();
		} else {
			sw = mPresentation.getWindow().getDecorView().getWidth();
			sh = mPresentation.getWindow().getDecorView().getHeight();
		}

		double dw = sw, dh = sh;
		boolean isPortrait;

		if (mPresentation == null) {
			isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		} else {
			// getWindow().getDecorView() doesn't always take orientation into
			// account, we have to correct the values
			isPortrait = false;
		}

		// Decor view dimensions may not follow the orientation, so width and height are swapped
		// when they disagree with it.
		if (sw > sh && isPortrait || sw < sh && !isPortrait) {
			dw = sh;
			dh = sw;
		}

		// sanity check
		if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
			// A zero screen or video dimension would produce a meaningless size, so nothing is
			// changed.
			Log.e(tag, "Invalid surface size");
			return;
		}

		// compute the aspect ratio
		double ar, vw;
		// Example with a non-square sample ratio: visible width 720 with 32:27 gives vw about
		// 853.3, and over a height of 480 ar is about 1.778.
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

		// Best fit and the fixed 16:9 and 4:3 modes shrink whichever side overflows, the
		// horizontal and vertical modes fit one side only, and fill leaves the screen size
		// unchanged.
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

		// set Surface size
		SurfaceView surface;
		SurfaceView subtitlesSurface;
		SurfaceHolder surfaceHolder;
		SurfaceHolder subtitlesSurfaceHolder;
		// A presentation on a secondary display uses its own surface and holder instead of the
		// activity's.
		if (mPresentation == null) {
			surface = mSurface;
			surfaceHolder = mSurfaceHolder;
		} else {
			surface = mPresentation.mSurface;
			subtitlesSurface = mPresentation.mSubtitlesSurface;
			surfaceHolder = mPresentation.mSurfaceHolder;
			subtitlesSurfaceHolder = mPresentation.mSubtitlesSurfaceHolder;
		}

		// force surface buffer size
		surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight); // 设置视频的宽高

		// set display size
		ViewGroup.LayoutParams lp = surface.getLayoutParams();
		// The view is scaled up by full/visible so that the visible part covers dw by dh, for
		// example ceil(1080 * 1296 / 1280) = 1094 when the buffer has 16 padding columns.
		lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
		lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
		surface.setLayoutParams(lp);

		// store the visible display size in the layout params
		lp.width = (int) Math.floor(dw);
		lp.height = (int) Math.floor(dh);
		surface.invalidate();

	}

	/**
	 * Progress is in seconds. Every change updates the elapsed-time text, only user drags seek
	 * LibVLC to progress * 1000 ms, and reaching the length in seconds stops playback.
	 */
	private final OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Util.log(tag, " ==>>>seekBaring... ");
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Util.log(tag, " Stop seekBar! ");
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Util.log(tag, "onProgressChanged(), fromUser ="+fromUser+",progress="+progress);
			int time = (int) (mLibVLC.getLength() / 1000);
			Util.log(tag, "onProgressChanged(), time ="+time);
			seekTimeTextView.setText(Util.millisToString(progress * 1000));
			if (fromUser) {// 如果是用户手动拖动设置mLibVLC进度条
				mLibVLC.setTime(progress * 1000);
			}
			// Example: with a 90500 ms clip, time is 90, so progress 90 resets the bar, stops
			// LibVLC, shows the pause icon and cancels refresh.
			if (time == (progress)) {
				mSeekBar.setProgress(0);
				mLibVLC.stop();
				Util.log(tag, "============stop()===============");
				playBtn.setBackgroundResource(R.drawable.ic_pause);
				seekBarHandler.removeCallbacks(refresh); // seekBar的自监听队列
			}


		}
	};

	/**
	 * LibVLC draws only while a surface is attached: it is attached once the surface reports its
	 * format and size, and detached when the surface is destroyed.
	 */
	private final Callback mSurfaceCallback = new Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Util.log(tag, "surfaceChanged()");

			if (format == PixelFormat.RGBX_8888)
				Log.d(tag, "Pixel format is RGBX_8888");
			else if (format == PixelFormat.RGB_565)
				Log.d(tag, "Pixel format is RGB_565");
			else if (format == ImageFormat.YV12)
				Log.d(tag, "Pixel format is YV12");
			else
				Log.d(tag, "Pixel format is other/unknown");

			// LibVLC is null here only if its creation failed in onCreate.
			if (holder != null && mLibVLC != null)
				mLibVLC.attachSurface(holder.getSurface(), SCJPlayActivity.this);

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Util.log(tag, "surfaceCreated()");

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Util.log(tag, "surfaceDestroyed()");
			if (mLibVLC != null)
				mLibVLC.detachSurface();

		}

	};

	// 点击事件
	@Override
	public void onClick(View v) {
		Util.log(tag, "====>onClick()");
		// The two map buttons hide or toggle the map panel, and the play button switches between
		// pause and play.
		switch (v.getId()) {

		case R.id.to_hide_map_view:

			mapLayout.setVisibility(View.GONE);

			break;
		case R.id.to_show_map_view:
			if (mapLayout.isShown()) {
				mapLayout.setVisibility(View.GONE);
			} else {
				mapLayout.setVisibility(View.VISIBLE);
			}
			Util.log(tag, "====>onClick().to show Map!!");
			
			break;
		case R.id.play:
			// While playing, a click pauses and stops the seek timer; otherwise it resumes and
			// restarts the timer. ic_pause marks the paused state and ic_play the playing state.
			boolean isStates = mLibVLC.isPlaying();
			Util.log(tag, "== R.id.play==isStates="+isStates);
			if (isStates) {
				Util.log(tag, "============stop()===============");
				stop();// 暂停
				// 修改按钮背景表示暂停
				playBtn.setBackgroundResource(R.drawable.ic_pause);
			} else {
				Util.log(tag, "============play()===============");
				// refresh is re-posted without a prior remove; the playing branch above cancels
				// it, so normally only one chain runs.
				mLibVLC.play();
				// 修改图片表示播放
				seekBarHandler.postDelayed(refresh, 1000);
				playBtn.setBackgroundResource(R.drawable.ic_play);
			}
			break;

		}
	}

	private void stop() {
		// Pauses rather than stops LibVLC, so the position is kept for the next play, and halts
		// the seek bar ticking.
		mLibVLC.pause();
		seekBarHandler.removeCallbacks(refresh); // seekBar的自监听队列
	}

	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}

	private void showOverlay(int timeout) {

		mHandler.sendEmptyMessage(SHOW_PROGRESS);

	}

	/**
	 * Pauses playback, finishes the activity and dismisses any presentation, but only when a
	 * MediaRouter was obtained in onCreate.
	 */
	@TargetApi(17)
	private void removePresentation() {
		if (mMediaRouter != null) {
			Log.i(tag,
					"Dismissing presentation because the current route no longer "
							+ "has a presentation display.");
			mLibVLC.pause();
			finish();
			if (mPresentation != null)
				mPresentation.dismiss();
			mPresentation = null;
		}
	}

	/**
	 * Pauses LibVLC and lets the screen turn off again.
	 */
	private void pause() {
		mLibVLC.pause();
		mSurface.setKeepScreenOn(false);
	}

	/**
	 * IVideoPlayer callback with the video geometry. A zero-area size is ignored; otherwise the
	 * values are stored and SURFACE_SIZE is sent to mHandler, which calls changeSurfaceSize.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) { // 设置视频的分辨率

		if (width * height == 0)
			return;

		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
		Log.d(tag, "setSurfaceSize()");
	}

	/**
	 * Presentation shown on another display, with its own video surface and a subtitles surface
	 * that changeSurfaceSize uses in place of the activity's.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private final static class SecondaryDisplay extends Presentation {
		public static final String TAG = "VLC/SecondaryDisplay";
		private Context mContext;
		private LibVLC mLibVLC;
		private SurfaceView mSurface;
		private SurfaceView mSubtitlesSurface;
		private SurfaceHolder mSurfaceHolder;
		private SurfaceHolder mSubtitlesSurfaceHolder;
		private FrameLayout mSurfaceFrame;

		/**
		 * The owner activity is set only when the context is an Activity; if LibVLC creation
		 * fails, mLibVLC stays null, and onCreate checks for that.
		 */
		public SecondaryDisplay(Context context, Display display) {
			super(context, display);
			if (context instanceof Activity) {
				setOwnerActivity((Activity) context);
			}
			mContext = context;
			/* Initialize the libVLC */
			try {
				mLibVLC = Util.getLibVlcInstance();
			} catch (LibVlcException e) {
				Log.d(TAG, "LibVLC initialisation failed");
				return;
			}
		}

		/**
		 * Applies the same chroma_format rule as findView. The subtitles surface is RGBA_8888 and
		 * drawn as a media overlay above the video, and it is made visible only with full hardware
		 * acceleration.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			mSurfaceHolder = mSurface.getHolder();
			String chroma = pref.getString("chroma_format", "");
			if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12")) {
				mSurfaceHolder.setFormat(ImageFormat.YV12);
			} else if (chroma.equals("RV16")) {
				mSurfaceHolder.setFormat(PixelFormat.RGB_565);
			} else {
				mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
			}
			mSubtitlesSurfaceHolder = mSubtitlesSurface.getHolder();
			mSubtitlesSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
			mSubtitlesSurface.setZOrderMediaOverlay(true);
			if (mLibVLC != null
					&& mLibVLC.getHardwareAcceleration() == LibVLC.HW_ACCELERATION_FULL) {
				mSubtitlesSurface.setVisibility(View.VISIBLE);
			}
			Log.i(TAG, "Secondary display created");
		}
	}
	
	//播放具体逻辑处理
			private void play(){
				Util.log(tag, "play()");
		
				
				
				// "romate.video" builds an rtsp URL from Constants.CAMERA_HOST,
				// Constants.current_file_path and fileName; "local.video" starts the map path task
				// and plays a file under /mnt/sdcard/LinkDownLoad/.
				if (videoflag.equals("romate.video")) {
					isPlay =true;
					Util.log(tag, "play() ,rtsp");
					Util.log(tag, "play() ,Constants.current_file_path="+Constants.current_file_path);
					String path = "rtsp://" + Constants.CAMERA_HOST + "/tmp/fuse_d/DCIM/"+Constants.current_file_path+"/"+fileName;
					Util.log(tag, "play() ,path="+path);
					mLibVLC.playMRL(path);

				} else if (videoflag.equals("local.video")) {

					Util.log(tag, "play() ,local");
					getPlayCallBack();// 获得当前查询到所有的播放信息；
					mLibVLC.playMRL("file:///mnt/sdcard/LinkDownLoad/" + fileName);
				}

				mSurface.setKeepScreenOn(true);
			}




	/**
	 * Only logs the action: the two error actions log an error message, and any other registered
	 * action logs success.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(tag, "onReceive, action=" + action);
			if (action.equals("socket.host.error")
					|| action.equals("wifi_respone.code")) {
				Util.log(tag, "Socket Error!!");

			} else {
				Util.log(tag, "Socket OK!!");

			}
		}
	};
	
	
	
/**
 * Creates and starts the map path task, keeping it in pathTask so onStop can cancel it; playRun
 * and the local branch of play call it.
 */
private void getPlayCallBack(){
		Util.log(tag, "getPlayCallBack()");
		
		pathTask = new GoogleMapPathTask(this, mSurface,mLibVLC,mSubtitleListener, googleMapFragement, mMapHandler);
		pathTask.execute();
		
		
	}
	
	
	
	

	
	/**
	 * Passed to GoogleMapPathTask; it only logs each message's what and arg1.
	 */
	public Handler mMapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			Util.log(tag, "mPathHandler handler message = " + msg.what
					+ " size = " + msg.arg1);
		}
	};

}
