/*
 * Plays one video through a shared LibVLC instance onto a SurfaceView, next to a map fragment and
 * a seek bar. The video is chosen by the "fileName" and "videoflag" intent extras. onCreate wires
 * the socket broadcast receiver, the media router callback, the views, the map fragment and the
 * LibVLC event handler. onResume reads the extras and posts playRun, which starts a
 * GoogleMapPathTask and a LocalPlayTask. LibVLC reports the video geometry through setSurfaceSize,
 * which stores it in fields and posts SURFACE_SIZE so that resizing and seek bar setup run on the
 * main thread. A one-second refresh Runnable advances the seek bar in whole seconds, and user
 * drags seek LibVLC; onStop cancels the tasks and finishes the activity.
 */
package org.videolan.activity;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import org.videolan.task.GoogleMapPathTask;
import org.videolan.task.LocalPlayTask;
import org.videolan.util.Constants;
import org.videolan.util.Util;

/**
 * Lint target for the MediaRouter and Presentation calls; at runtime those paths are guarded by
 * LibVlcUtil.isJellyBeanMR1OrLater().
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class PlayActivity extends FragmentActivity implements IVideoPlayer,
		View.OnClickListener {
	
	private final static String tag = "PlayActivity";

	private final static int OVERLAY_TIMEOUT = 4000;
	private final static int OVERLAY_INFINITE = 3600000;
	private final static int FADE_OUT = 1;
	private final static int SHOW_PROGRESS = 2;
	/**
	 * Sent to mHandler when LibVLC reports MediaPlayerVout, and hides the loading view.
	 */
	private final static int START_PLAY = 14;
	private final static int FADE_OUT_INFO = 4;
	/**
	 * Posted by setSurfaceSize so that changeSurfaceSize and the seek bar setup run on mHandler's
	 * thread.
	 */
	private static final int SURFACE_SIZE = 3;

	private static final int AUDIO_SERVICE_CONNECTION_SUCCESS = 5;
	private static final int AUDIO_SERVICE_CONNECTION_FAILED = 6;

	/**
	 * Scaling modes read from mCurrentSize in changeSurfaceSize; only SURFACE_BEST_FIT is ever
	 * assigned in this class.
	 */
	private static final int SURFACE_BEST_FIT = 7;
	private static final int SURFACE_FIT_HORIZONTAL = 8;
	private static final int SURFACE_FIT_VERTICAL = 9;
	private static final int SURFACE_FILL = 10;
	private static final int SURFACE_16_9 = 11;
	private static final int SURFACE_4_3 = 12;
	private static final int SURFACE_ORIGINAL = 13;
	/**
	 * Delay in milliseconds before HIDE_BAR is sent, scheduled when MediaPlayerPlaying arrives.
	 */
	private static final int HIDE_POST_TIME = 5000;
	private static final int HIDE_BAR = 101;

	private GoogleMapFragment googleMapFragement;

	private LinearLayout loading_layout;
	private RelativeLayout control_layout; // Video Play Controller

	private ProgressBar progressBar; // loading progressBar

	private SurfaceView mSurface;
	private SurfaceHolder mSurfaceHolder;

	private int mCurrentSize = SURFACE_BEST_FIT;

	/** A reference to the LibVLC backend */
	private LibVLC mLibVLC;

	private TextView allTimeTextView; // The MovieTime
	private TextView seekTimeTextView; // The Seek Time
	private ImageView playBtn; // Play or Pause Button

	/** The seekbar */
	private SeekBar mSeekBar;

	private final int DV_PLAY = 100;

	/**
	 * Checked by the UI visibility listener, so showOverlay is requested only while the overlay is
	 * not showing.
	 */
	private boolean mShowing;

	/* Secondary Display */
	private SecondaryDisplay mPresentation;

	/**
	 * Read from the "fileName" intent extra in onResume and appended to the stream or file path.
	 */
	private String fileName;

	private Context context;

	private SharedPreferences mSettings;

	/**
	 * Read from the "videoflag" extra; "romate.video" selects an RTSP path and "local.video" a
	 * file path.
	 */
	private String videoflag;

	// MediaRouter callback
	private MediaRouter mMediaRouter;
	private MediaRouter.SimpleCallback mMediaRouterCallback;

	private LibVLC.SubTitleReadListener mSubtitleListener;


	/**
	 * Starts at -1, which no visibility value equals, so the first visibility callback always
	 * resizes the surface.
	 */
	private int mUiVisibility = -1;
	/**
	 * Sample aspect ratio from LibVLC; when numerator and denominator are equal, changeSurfaceSize
	 * treats pixels as square.
	 */
	private int mSarNum;
	private int mSarDen;

	private ParseGPRMC parse; // Parsing GPRMC sentence

	/* Map */
	private FrameLayout mapLayout;
	private ImageView mapShowButton;
	private ImageView mapHideButton;

	/**
	 * Restored into LibVLC in onDestroy only when mDisabledHardwareAcceleration is true.
	 */
	private int mPreviousHardwareAccelerationMode;

	/* GPS Mode */

	private LatLng locLatLng;

	private String mLocation;

	private GoogleMapPathTask pathTask;

	private boolean mDisabledHardwareAcceleration = false;

	boolean isPlay = false;

	private ConstantHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is called further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Util.log(tag, "====>>>>onCreate()<<<<========");

		/** Socket */
		myReceiver = new BroadcastReceiver() {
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

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("socket.host.error"); // socket.host.error ->
														// Socket fail
		myIntentFilter.addAction("wifi_respone.code"); // Socket wrong message
		myIntentFilter.addAction("socket.host.ok"); // Socket ok
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks.
		this.registerReceiver(myReceiver, myIntentFilter);

		/** End */
		setContentView(R.layout.play);

		/* Dual diplay configuration */
		if (LibVlcUtil.isJellyBeanMR1OrLater()) {
			mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
			mMediaRouterCallback = new MediaRouter.SimpleCallback() {

				@Override
				public void onRoutePresentationDisplayChanged(
						MediaRouter router, MediaRouter.RouteInfo info) {
					Log.d(tag,
							"onRoutePresentationDisplayChanged: info=" + info);
					// A change of presentation display pauses playback and finishes the activity
					// through removePresentation.
					removePresentation();
				}
			};
			Log.d(tag, "MediaRouter information : "
					+ mMediaRouter.toString());
		}
		// Must be loaded before findView, which reads "chroma_format" from these settings.
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		/* Services and miscellaneous */
		if (LibVlcUtil.isICSOrLater()) {
			getWindow()
					.getDecorView()
					.findViewById(android.R.id.content)
					.setOnSystemUiVisibilityChangeListener(
							new View.OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(int visibility) {
									// Only real changes are handled; the surface is laid out again
									// from the stored video geometry.
									if (visibility != mUiVisibility) {
										setSurfaceSize(mVideoWidth, mVideoHeight,
												mVideoVisibleWidth, mVideoVisibleHeight, mSarNum,
												mSarDen);
										if (visibility == 0 && !mShowing
												&& !isFinishing()) {
											showOverlay();
										}
										mUiVisibility = visibility;
									}
								}
							});
		}
		
		
		findView();
		// The map fragment gets mMapHandler for its callbacks; commitAllowingStateLoss avoids an
		// exception if the state has already been saved.
		googleMapFragement = new GoogleMapFragment(mMapHandler);
		getSupportFragmentManager().beginTransaction().replace(R.id.show_map_layout, googleMapFragement).commitAllowingStateLoss();
		
		// If LibVLC fails, onCreate returns here and mLibVLC stays null. The event handler and the
		// back button listener are then never set; onPause and onDestroy check for null.
		try {
			mLibVLC = Util.getLibVlcInstance();
		} catch (LibVlcException e) {
			Log.d(tag, "LibVLC initialisation failed");
			return;
		}
		Log.d(tag, "Hardware Acceleration mode : "
				+ Integer.toString(mLibVLC.getHardwareAcceleration()));
		// hardware acceleration disabled
		mLibVLC.setHardwareAcceleration(0);

		// Paired with eventVideoPlayerActivityCreated(false) in onDestroy.
		mLibVLC.eventVideoPlayerActivityCreated(true);

		/**
		 * EventHandler & WeakHandler
		 */
		EventHandler em = EventHandler.getInstance();
		// Routes LibVLC events to PlayerEventHandler; removed again in onDestroy.
		em.addHandler(eventHandler);

		// Inner-class instance tied to this LibVLC, handed to GoogleMapPathTask in
		// getPlayCallBack.
		mSubtitleListener = mLibVLC.new SubTitleReadListener();

		backImage = (ImageView) findViewById(R.id.back);
		

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private ImageView backImage;

	@Override
	public void onStart() {
		Util.log(tag, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both extras must be present; a missing one makes get() return null and toString() throw
		// NullPointerException.
		fileName = bundle.get("fileName").toString();
		videoflag = bundle.get("videoflag").toString();

		Util.log(tag, "===>onResume(),fileName=" + fileName + ",videoflag="
				+ videoflag);

		if (videoflag.equals("romate.video")) {
			control_layout.setVisibility(View.VISIBLE);
		} else if (videoflag.equals("local.video")) {
			control_layout.setVisibility(View.VISIBLE);
		}

		if (fileName != null) {
			// play video
			playHandler.post(playRun);
		}
		
	
		if(googleMapFragement != null){
			// The hide button belongs to the map fragment's view, so it is looked up on each
			// resume rather than in findView.
			mapHideButton = (ImageView)googleMapFragement.getImageView().findViewById(R.id.to_hide_map_view);
			mapHideButton.setOnClickListener(this);
		}
		
		
		
	}

	@Override
	public void onPause() {
		super.onPause();
		Util.log(tag, "onPause()");
		if (mMediaRouter != null) {
			// Removes the route callback; LibVLC is then stopped and its buffer cleared so nothing
			// keeps playing in the background.
			mediaRouterAddCallback(false);
		}
		if (mLibVLC != null) {
			mLibVLC.stop();
			mLibVLC.clearBuffer();
		}
		mSurface.setKeepScreenOn(false);
		

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void mediaRouterAddCallback(boolean add) {
		if (LibVlcUtil.isJellyBeanMR1OrLater() && mMediaRouter != null) {
			if (add)
				mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO,
						mMediaRouterCallback);
			else
				mMediaRouter.removeCallback(mMediaRouterCallback);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Util.log(tag, "onStop()");

		// Stops the seek bar tick and cancels both tasks. Finishing here means leaving the screen
		// ends the activity instead of keeping it stopped.
		if (seekBarHandler != null)
			seekBarHandler.removeCallbacks(refresh);

		if (playTask != null) {
			playTask.cancel(true);
			playTask = null;
		}

		if (pathTask != null) {
			pathTask.cancel(true);
			pathTask = null;
		}

		this.finish();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleanup that needs no LibVLC comes first, because the method returns early when LibVLC
		// never initialised.
		unregisterReceiver(myReceiver);

		// Clean up the message system
		EventHandler em = EventHandler.getInstance();
		em.removeHandler(eventHandler);
		if (mLibVLC == null)
			return;
		mLibVLC.eventVideoPlayerActivityCreated(false);

		if (mDisabledHardwareAcceleration)
			mLibVLC.setHardwareAcceleration(mPreviousHardwareAccelerationMode);

		mPreviousHardwareAccelerationMode = mLibVLC.getHardwareAcceleration();

		Util.log(tag, "onDestroy(),Mode=" + mPreviousHardwareAccelerationMode);

	}

	private void findView() {
		Util.log(tag, "findView()");

		// mSettings must already be set, since the chroma choice below reads it.
		playBtn = (ImageView) findViewById(R.id.play);

		mapLayout = (FrameLayout)findViewById(R.id.show_map_layout);
		mapShowButton = (ImageView)findViewById(R.id.to_show_map_view);

		allTimeTextView = (TextView) findViewById(R.id.alltime_textView);
		seekTimeTextView = (TextView) findViewById(R.id.seektime_textView);

		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);

		control_layout = (RelativeLayout) findViewById(R.id.seekbar_layout);
		loading_layout = (LinearLayout) findViewById(R.id.progress_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_play);

		mSurface = (SurfaceView) findViewById(R.id.surfaceview);

		mSurfaceHolder = mSurface.getHolder();
		loading_layout.setVisibility(View.VISIBLE);
		
		mapShowButton.setVisibility(View.GONE);

		mapShowButton.setOnClickListener(this);
		playBtn.setOnClickListener(this);

		// YV12 is used only on Gingerbread or later and RV16 maps to RGB_565. Anything else,
		// including the empty default, falls back to RGBX_8888.
		String chroma = mSettings.getString("chroma_format", "");
		if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12")) {
			mSurfaceHolder.setFormat(ImageFormat.YV12);
		} else if (chroma.equals("RV16")) {
			mSurfaceHolder.setFormat(PixelFormat.RGB_565);
		} else {
			mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
			
		}

		
		// The callback attaches LibVLC to the surface in surfaceChanged and detaches it in
		// surfaceDestroyed.
		mSurfaceHolder.addCallback(mSurfaceCallback);

		// Video Loading Play
		setProgressBarVisibility(true);

		Util.log(tag, "==>>findView()<<===");
	}

	/**
	 * Fits the video into the current display, which is the main window or the secondary
	 * presentation. It keeps the aspect ratio and scales the layout so that cropped buffer margins
	 * fall outside the view.
	 */
	private void changeSurfaceSize() {
		// get screen size
		int dw = 0;
		int dh = 0;
		if (mPresentation == null) {
			dw = getWindow().getDecorView().getWidth();
			dh = getWindow().getDecorView().getHeight();
		} else {
			dw = mPresentation.getWindow().getDecorView().getWidth();
			dh = mPresentation.getWindow().getDecorView().getHeight();
		}

		double dw_tmp = dw;
		double dh_tmp = dh;

		// getWindow().getDecorView() doesn't always take orientation into
		// account, we have to correct the values
		boolean isPortrait = false;
		if (mPresentation == null) {
			isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		}
		// The decor view can report landscape sizes while the device is portrait; for example,
		// 1920x1080 in portrait is swapped to 1080x1920.
		if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
			dw_tmp = dh;
			dh_tmp = dw;
		}

		// sanity check
		if (dw_tmp * dh_tmp == 0 || mVideoWidth * mVideoHeight == 0) {
			Log.e(tag, "Invalid surface size");
			return;
		}

		// compute the aspect ratio
		double ar;

		double vw;
		// Example: visible 720x576 with SAR 16:15 gives vw = 720*16/15 = 768 and ar = 768/576 ≈
		// 1.333.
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
		double dar = dw_tmp / dh_tmp;

		// Best fit on a 1920x1080 display: dar ≈ 1.778 is larger than ar ≈ 1.333, so the width
		// becomes 1080*1.333 = 1440 and the height stays 1080.
		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (dar < ar)
				dh_tmp = dw_tmp / ar;
			else
				dw_tmp = dh_tmp * ar;
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh_tmp = dw_tmp / ar;
			break;
		case SURFACE_FIT_VERTICAL:
			dw_tmp = dh_tmp * ar;
			break;
		case SURFACE_FILL:
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar)
				dh_tmp = dw_tmp / ar;
			else
				dw_tmp = dh_tmp * ar;
			break;
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dar < ar)
				dh_tmp = dw_tmp / ar;
			else
				dw_tmp = dh_tmp * ar;
			break;
		case SURFACE_ORIGINAL:
			dh_tmp = mVideoVisibleHeight;
			dw_tmp = vw;
			break;
		}

		SurfaceView surface;
		SurfaceView subtitlesSurface;
		SurfaceHolder surfaceHolder;
		SurfaceHolder subtitlesSurfaceHolder;
		if (mPresentation == null) {
			surface = mSurface;
			surfaceHolder = mSurfaceHolder;
		} else {
			surface = mPresentation.mSurface;
			subtitlesSurface = mPresentation.mSubtitlesSurface;
			surfaceHolder = mPresentation.mSurfaceHolder;
			subtitlesSurfaceHolder = mPresentation.mSubtitlesSurfaceHolder;
		}

		// The buffer keeps the full decoded size, while the view size below is set from the
		// visible area.
		surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

		ViewGroup.LayoutParams lp = surface.getLayoutParams();
		// Scales by full size over visible size so that only the visible area fills the target.
		// For example, a 1920x1088 buffer with 1080 visible rows and dh_tmp 1080 gives height
		// ceil(1080*1088/1080) = 1088.
		lp.width = (int) Math.ceil(dw_tmp * mVideoWidth / mVideoVisibleWidth);
		lp.height = (int) Math
				.ceil(dh_tmp * mVideoHeight / mVideoVisibleHeight);
		surface.setLayoutParams(lp);
		lp.width = (int) Math.floor(dw_tmp);
		lp.height = (int) Math.floor(dh_tmp);
		surface.invalidate();
	}

	/**
	 * A WeakHandler, so pending LibVLC events do not keep a finished activity alive.
	 */
	private final Handler eventHandler = new PlayerEventHandler(this);

	/**
	 * Video geometry written by setSurfaceSize and read by changeSurfaceSize and the visibility
	 * listener.
	 */
	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;

	@Override
	public void onClick(View v) {
		Util.log(tag, "====>onClick()");
		switch (v.getId()) {
		case R.id.to_hide_map_view:
			mapLayout.setVisibility(View.GONE);
			break;
		
		case R.id.to_show_map_view: {
			// Toggles the map between shown and gone.
			if (mapLayout.isShown())
				mapLayout.setVisibility(View.GONE);
			else
				mapLayout.setVisibility(View.VISIBLE);

			Util.log(tag, "====>onClick().to show Map!!");

		}
		break;

		case R.id.play: {
			// Pauses and stops the tick when playing; otherwise resumes and restarts the
			// one-second tick after a one-second delay.
			boolean isStates = mLibVLC.isPlaying();
			Util.log(tag, "== R.id.play==isStates=" + isStates);

			if (isStates) {
				Util.log(tag, "============stop()===============");
				stop();
				playBtn.setBackgroundResource(R.drawable.ic_pause);
			} else {
				Util.log(tag, "============play()===============");
				mLibVLC.play();
				seekBarHandler.postDelayed(refresh, 1000);
				playBtn.setBackgroundResource(R.drawable.ic_play);
			}
		}
			break;
		}
	}

	/**
	 * Pauses rather than stops, so position is kept, and halts the seek bar tick so progress
	 * freezes.
	 */
	private void stop() {
		mLibVLC.pause();
		seekBarHandler.removeCallbacks(refresh);
	}
	
	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}

	private void showOverlay(int timeout) {
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	/**
	 * A presentation on a second display with its own video and subtitle surfaces.
	 * changeSurfaceSize uses them instead of the activity's surface when mPresentation is set.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static final class SecondaryDisplay extends Presentation {

		public static final String TAG = "VLC/SecondaryDisplay";

		private LibVLC mLibVLC;
		private Context mContext;

		private SurfaceView mSurface;
		private SurfaceHolder mSurfaceHolder;

		private SurfaceView mSubtitlesSurface;
		private SurfaceHolder mSubtitlesSurfaceHolder;

		private FrameLayout mSurfaceFrame;

		@SuppressWarnings("deprecation")
		public SecondaryDisplay(Context context, Display display) {
			super(context, display);
			if (context instanceof Activity) {
				this.setOwnerActivity((Activity) context);
			}
			mContext = context;
			try {
				// A LibVLC failure only logs here, leaving mLibVLC null; onCreate checks for that
				// before reading the acceleration mode.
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
			String chroma = pref.getString("chroma_format", "");
			// Same chroma selection as the activity's findView, so both displays use one pixel
			// format.
			if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12")) {
				mSurfaceHolder.setFormat(ImageFormat.YV12);
			} else if (chroma.equals("RV16")) {
				mSurfaceHolder.setFormat(PixelFormat.RGB_565);
			} else {
				mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
			}

			mSubtitlesSurfaceHolder = mSubtitlesSurface.getHolder();
			mSubtitlesSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
			// The subtitle surface sits above the video surface and is made visible only under
			// full hardware acceleration.
			mSubtitlesSurface.setZOrderMediaOverlay(true);

			if (mLibVLC != null
					&& mLibVLC.getHardwareAcceleration() == LibVLC.HW_ACCELERATION_FULL)
				mSubtitlesSurface.setVisibility(View.VISIBLE);

			Log.i(TAG, "Secondary display created");
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void removePresentation() {
		if (mMediaRouter != null) {
			Log.i(tag,
					"Dismissing presentation because the current route no longer "
							+ "has a presentation display.");
			mLibVLC.pause();
			this.finish();
			if (mPresentation != null)
				mPresentation.dismiss();
			mPresentation = null;
		}
	}

	private void pause() {
		// Clearing keep-screen-on lets the display sleep while paused.
		mLibVLC.pause();
		mSurface.setKeepScreenOn(false);
	}

	/**
	 * LibVLC callback. A zero width or height is ignored; otherwise the geometry is stored and the
	 * layout work is deferred to mHandler, which was created on the main thread.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		if (width * height == 0)
			return;

		// store video size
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

	private void play() {
		Util.log(tag, "play()");
		if (videoflag.equals("romate.video")) {
			isPlay = true;
			Util.log(tag, "play() ,rtsp");

			Util.log(tag, "play() ,Constants.current_file_path="
					+ Constants.current_file_path);

			// The RTSP path is the camera host, the fixed DCIM directory,
			// Constants.current_file_path and the file name, joined by slashes.
			String path = new StringBuffer()
					.append("rtsp://" + Constants.CAMERA_HOST + "/tmp/fuse_d/DCIM/")
					.append(Constants.current_file_path).append("/")
					.append(fileName).toString();

			Util.log(tag, "play() ,path=" + path);

			mLibVLC.playMRL(path);

		} else if (videoflag.equals("local.video")) {
			Util.log(tag, "play() ,local");
			// The local branch also starts the map path task before opening the file from the
			// LinkDownLoad folder.
			getPlayCallBack();
			mLibVLC.playMRL("file:///mnt/sdcard/LinkDownLoad/" + fileName);
		}

		mSurface.setKeepScreenOn(true);

	}

	/**
	 * Creates and starts a GoogleMapPathTask, keeping it in pathTask so onStop can cancel it.
	 */
	private void getPlayCallBack() {
		Util.log(tag, "getPlayCallBack()");
		pathTask = new GoogleMapPathTask(this, mSurface,mLibVLC,mSubtitleListener, googleMapFragement ,mMapHandler);
		pathTask.execute();

	}

	private LocalPlayTask playTask = null;

	Handler playHandler = new Handler();
	/**
	 * Runs on the main thread after onResume. It starts the map path task, then LocalPlayTask with
	 * the extras, and keeps the screen on during playback.
	 */
	Runnable playRun = new Runnable() {
		public void run() {
			getPlayCallBack();
			playTask = new LocalPlayTask(videoflag, fileName,mLibVLC,mSurface);
			playTask.execute((Void) null);
			mSurface.setKeepScreenOn(true);
		}
	};

	/** socket */
	private BroadcastReceiver myReceiver;

	/**
	 * Dispatches on the "event" int in the message bundle and works through the owner reference.
	 */
	private class PlayerEventHandler extends WeakHandler<PlayActivity> {
		public PlayerEventHandler(PlayActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayActivity activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.getData().getInt("event")) {
			case EventHandler.MediaParsedChanged:
				Log.i(tag, "MediaParsedChanged");
				if (activity.mLibVLC.getVideoTracksCount() < 1) {
					Log.i(tag, "No video track, open in audio mode");
				}
				break;
			case EventHandler.MediaPlayerPlaying:
				Log.i(tag, "MediaPlayerPlaying");
				// The delayed HIDE_BAR message is the only scheduling done when playback starts.
				activity.showOverlay();
				activity.mHandler.sendEmptyMessageDelayed(HIDE_BAR,
						HIDE_POST_TIME);
				break;
			case EventHandler.MediaPlayerPaused:
				Log.i(tag, "MediaPlayerPaused");
				break;
			case EventHandler.MediaPlayerStopped:
				Log.i(tag, "MediaPlayerStopped");
			
				// End of playback: resets the seek bar to zero, halts the tick, stops LibVLC and
				// switches the play button icon.
				isPlay = true;
				seekBarHandler.removeCallbacks(refresh);
				activity.mSeekBar.setProgress(0);
				mLibVLC.stop();
				Util.log(tag, "============stop()===============");

				activity.playBtn.setBackgroundResource(R.drawable.ic_pause);

				break;
			case EventHandler.MediaPlayerEndReached:
				Log.i(tag, "MediaPlayerEndReached");
				break;
			case EventHandler.MediaPlayerVout:
				Log.i(tag, "MediaPlayerVout");
				// The first video output means frames are arriving, so the loading view is removed
				// through START_PLAY.
				activity.mHandler.obtainMessage(START_PLAY).sendToTarget();
				break;
			case EventHandler.MediaPlayerEncounteredError:
				Log.i(tag, "MediaPlayerEncounteredError");

				break;
			case EventHandler.MediaPlayerPositionChanged:
				break;
			case EventHandler.HardwareAccelerationError:
				Log.i(tag, "HardwareAccelerationError");
				break;
			default:
				Log.e(tag,
						String.format("Event not handled (0x%x)", msg.getData()
								.getInt("event")));
				break;
			}

		}
	}

	/**
	 * Created on the main thread, so the layout and view updates it makes run there, whichever
	 * thread sends the message.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			
			Util.log(tag, "Activity handler message = " + msg.what + " size = "
					+ msg.arg1);
			switch (msg.what) {
			case START_PLAY:
				loading_layout.setVisibility(View.GONE);
				
				break;
			case SURFACE_SIZE:
				changeSurfaceSize();

				helper = new ConstantHelper();
				// Example: a length of 125000 ms gives allTime 125, so the seek bar maximum is 125
				// and each progress step is one second.
				int time = (int) (mLibVLC.getLength());

				int allTime = time / 1000;

				if (time > 0) {
					String getAllTime = helper.getAllTime(time);

					Util.log(tag, "===========================mHandler(),allTime="
							+ allTime);

					allTimeTextView.setText(getAllTime.toString());

					Util.log(
							tag,
							"==========================mHandler(),getLength="
									+ allTime);

					mSeekBar.setMax(allTime);
					allTimeTextView.setText(Util.millisToString(time));
				}
				// The one-second tick starts on every SURFACE_SIZE message, even while the length
				// is still unknown. Any pending tick is dropped first so only one chain runs.
				seekBarHandler.removeCallbacks(refresh);
				seekBarHandler.postDelayed(refresh, 1000);

				// the size is known, so the loading view is hidden as well
				loading_layout.setVisibility(View.GONE);
				break;
			case FADE_OUT_INFO:
				break;
			case AUDIO_SERVICE_CONNECTION_SUCCESS:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler mMapHandler = new Handler() {
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			Util.log(tag, "mPathHandler handler message = " + msg.what
					+ " size = " + msg.arg1);
		}
	};

	/**
	 * Video Play Controller
	 */
	Handler seekBarHandler = new Handler();
	/**
	 * Advances progress by one each second instead of reading LibVLC's time. The chain ends when
	 * progress equals the length in seconds, for example 125.
	 */
	Runnable refresh = new Runnable() {
		public void run() {
			int currently_Progress = mSeekBar.getProgress();
			currently_Progress += 1;
			// setProgress triggers onProgressChanged with fromUser false, which updates the seek
			// time label and handles the end of playback.
			mSeekBar.setProgress(currently_Progress);

			Util.log(tag, "==>>refresh()<<===" + "currently_Progress="
					+ currently_Progress);

			int time = (int) (mLibVLC.getLength() / 1000);

			Util.log(tag, "==>>refresh()<<===" + "time=" + time);

			if (currently_Progress == time) {
				seekBarHandler.removeCallbacks(refresh);
			} else
				seekBarHandler.postDelayed(refresh, 1000);
		}
	};

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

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

			Util.log(tag, "onProgressChanged(), fromUser =" + fromUser
					+ ",progress=" + progress);
			// Length in whole seconds, compared with progress below to detect the end.
			int time = (int) (mLibVLC.getLength() / 1000);
			Util.log(tag, "onProgressChanged(), time =" + time);

			seekTimeTextView.setText(Util.millisToString(progress * 1000));
			// Only user drags seek; otherwise each tick of refresh would also seek LibVLC.
			if (fromUser) {
				mLibVLC.setTime((long) (progress * 1000));
			}
			// End reached: setProgress(0) calls back in with progress 0, which matches only when
			// the length rounds to zero seconds.
			if (time == progress) {
				mSeekBar.setProgress(0);
				mLibVLC.stop();
				Util.log(tag, "============stop()===============");
				playBtn.setBackgroundResource(R.drawable.ic_pause);

				// reset seekbar
				seekBarHandler.removeCallbacks(refresh);
			}
		}
	};

	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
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
			// Passing the activity as IVideoPlayer is how LibVLC later calls setSurfaceSize with
			// the video geometry.
			if (holder != null && mLibVLC != null) {
				mLibVLC.attachSurface(holder.getSurface(), PlayActivity.this);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Util.log(tag, "surfaceCreated()");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Util.log(tag, "surfaceDestroyed()");
			// Detaching when the surface goes away stops LibVLC from rendering into a destroyed
			// surface.
			if (mLibVLC != null)
				mLibVLC.detachSurface();
		}
	};
}
