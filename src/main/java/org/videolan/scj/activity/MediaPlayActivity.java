/*
 * Plays a downloaded video from /mnt/sdcard/LinkDownLoad with an Android MediaPlayer on a
 * SurfaceView, with a seek bar, a play/pause button and a Baidu or Google map fragment that a
 * MediaPlayDrawMapTask draws while playback runs. onStart reads the fileName, videoflag and isZH
 * extras, posts a MediaPlayTask built on LibVLC, and adds the map fragment that isZH selects.
 * surfaceCreated builds and prepares the player and calls play(), which posts the draw task and,
 * about one second later, sends SURFACE_SIZE to mHandler; that handler starts playback and the
 * seek bar ticker. The seek bar counts whole seconds and a user drag seeks the player. stop(),
 * onCompletion and onStop remove pending ticker and map runnables, and onDestroy clears
 * MediaPlayDrawMapTask.isRun and cancels the last draw task.
 */
package org.videolan.scj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.TimedText;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

import org.videolan.R;
import org.videolan.fragment.BaiduMapFragment;
import org.videolan.fragment.GoogleMapFragment;
import org.videolan.hepler.ConstantHelper;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.map.ParseGPRMC;
import org.videolan.task.MediaPlayDrawMapTask;
import org.videolan.task.MediaPlayTask;
import org.videolan.util.Util;

@SuppressLint("NewApi")
public class MediaPlayActivity extends FragmentActivity implements
		OnErrorListener, OnClickListener, Callback,
		OnPreparedListener, OnBufferingUpdateListener,
		OnCompletionListener, OnSeekCompleteListener,
		OnTimedTextListener {

	private static final String tag = "MediaPlayActivity";
	
	private static final int SHOW_PROGRESS = 2;
	/**
	 * Message code that play()'s worker thread sends; mHandler answers it by starting playback and
	 * the seek bar ticker.
	 */
	private static final int SURFACE_SIZE = 3;
	private static final int FADE_OUT = 1;
	private static final int OVERLAY_TIMEOUT = 4000;
	private static final int OVERLAY_INFINITE = 3600000;
	
	private final int DV_PLAY = 100;
	private final static int DOWNL_LOAD_OVER_START_PLAY = 4;
	/**
	 * On this message code mHandler hides control_layout.
	 */
	private final static int HIDE_BAR = 101;
	private static final int HIDE_POST_TIME = 5000;
	
	/**
	 * Set in onStart from Util.getLibVlcInstance(); it is passed to MediaPlayTask and used by
	 * playVlc() to read subtitles.
	 */
	private LibVLC mLibVLC;
	private MediaPlayTask playTask = null;
	
	private GoogleMapFragment googleMapFragement;
	private BaiduMapFragment baiduMapFragement;
	private ParseGPRMC parse;
	private boolean isZH;
	private MediaPlayDrawMapTask drawTask;
	private LatLng locLatLng;
	private Context context;
	
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurface;
	private LinearLayout loading_layout;
	private ProgressBar progressBar;
	private RelativeLayout control_layout;
	private SharedPreferences mSettings;
	private ConstantHelper helper;
	private LibVLC.SubTitleReadListener mSubtitleListener;
	
	private MediaPlayer mMediaPlayer;
	private String fileName;
	private String mLocation;
	/**
	 * Length of the video in whole seconds, set when SURFACE_SIZE is handled; it is the seek bar
	 * maximum, the value refresh stops at, and an argument to each draw task. On the first play()
	 * the map runnable runs before SURFACE_SIZE is handled, so that task is built while this is
	 * still 0.
	 */
	private int time;
	private String videoflag;
	private ImageView mapHideButton;
	private ImageView backImage;
	
	/**
	 * Given to GoogleMapFragment; it only logs the message code and arg1.
	 */
	public Handler mMapHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			Util.log(tag, "mPathHandler handler message = " + msg.what
					+ " size = " + msg.arg1);
		}
	};
	
	/**
	 * Registers the subtitle listener, asks LibVLC to play subtitles from the same file URL the
	 * MediaPlayer uses, and installs a callback that logs each subtitle string.
	 */
	void playVlc() {
		mLibVLC.registSubTitleListener(mSubtitleListener);
		mLibVLC.playSubTitle("file:///mnt/sdcard/LinkDownLoad/" + fileName);
		Util.log(tag, "===>>doInBackground():Constants.URL_PLAY_LOACL_PATH + filename="
				+ "file:///mnt/sdcard/LinkDownLoad/" + fileName);
		mSubtitleListener.setSubtitleCallback(new LibVLC.OnSubTitleCallback() {
			@Override
			public void getSubTitleData(String data, long time) {
				Util.log(tag, "doInBackground(),data=" + data);
				if (data != null) {
					char c = data.charAt(0);

				}
			}
		});

	}
	
	private Handler playHandler = new Handler();
	/**
	 * Builds a new MediaPlayTask from the current file name, flag, LibVLC, surface, subtitle
	 * listener and mHandler; onStart posts it once whenever fileName is non-null.
	 */
	private Runnable playRun = new Runnable() {
		@Override
		public void run() {
			playTask = new MediaPlayTask(videoflag, fileName, mLibVLC, mSurface,
					mSubtitleListener, mHandler);
			playTask.execute(new Void[] { null });
		}
	};

	private Handler startHandler = new Handler();
	private Runnable startRun = new Runnable() {
		@Override
		public void run() {
			mMediaPlayer.start();
		}
	};

	private Handler drawMapHandler = new Handler();
	/**
	 * Each run replaces drawTask, so the play() thread check and onDestroy only ever see the most
	 * recently started Baidu or Google task.
	 */
	private Runnable drawBaiDuRun = new Runnable() {
		@Override
		public void run() {
			drawTask = new MediaPlayDrawMapTask(isZH,videoflag, fileName,
					mMediaPlayer, mSurface, mHandler, time,baiduMapFragement);
			drawTask.execute(new Void[] { null });
		}
	};
	
	/**
	 * Same as drawBaiDuRun, but the task draws on the Google map fragment.
	 */
	private Runnable drawGoogleRun = new Runnable() {
		@Override
		public void run() {
			drawTask = new MediaPlayDrawMapTask(isZH,videoflag, fileName,
					mMediaPlayer, mSurface, mHandler, time,googleMapFragement);
			drawTask.execute(new Void[] { null });
		}
	};
	
	
	/**
	 * True means playback is paused by the button or rewound after completion, so the next tap on
	 * R.id.play calls play(); false means the next tap calls stop().
	 */
	private boolean isPlay = false;
	/**
	 * Created on the main thread during activity construction, so play()'s worker thread and the
	 * tasks that receive it all have their messages handled on the UI thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String str = (String) msg.obj;

			Util.log(tag, "Activity handler message = " + msg.what
					+ " size = " + msg.arg1);

			switch (msg.what) {
			case SURFACE_SIZE:
				// start playback, show the total duration and begin advancing the seek bar
				helper = new ConstantHelper();
				// The player was already prepared synchronously in surfaceCreated or onCompletion,
				// so start and getDuration are valid here.
				mMediaPlayer.start();
				int getTime = mMediaPlayer.getDuration();
				// Integer division drops the remainder, e.g. 125700 ms gives 125 seconds.
				time = getTime / 1000;
				Util.log(tag, "===========================mHandler(),getTime="+ getTime);
				Util.log(tag, "===========================mHandler(),time="+ time);
				// When no duration is known, getDuration returns a non-positive value, and the
				// seek bar max and total-time label keep their old values.
				if (getTime > 0) {
					String allTime = helper.getAllTime(getTime);
					allTimeTextView.setText(allTime.toString());
					Util.log(tag, "===========================mHandler(),allTime="+ allTime);
					Util.log(tag, "==========================mHandler(),time="+ time);
					mSeekBar.setMax(time);
					String millisString = Util.millisToString(getTime);
					// This overwrites the helper's text, so the label shows Util.millisToString's
					// format.
					allTimeTextView.setText(millisString);
				}
				// The first tick comes after 100 ms; refresh then schedules itself every 1000 ms.
				seekBarHandler.postDelayed(refresh, 100);
				break;
			case HIDE_BAR:
				control_layout.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	private Handler seekBarHandler = new Handler();
	// moves the seek bar forward by one second every second
	private Runnable refresh = new Runnable() {
		public void run() {
			// Example with time 125: each tick adds one, and once the progress reaches 125 the
			// ticker removes itself instead of rescheduling.
			int currently_Progress = mSeekBar.getProgress() + 1;
			mSeekBar.setProgress(currently_Progress);
			if (currently_Progress == time) {
				seekBarHandler.removeCallbacks(refresh);
			} else {
				seekBarHandler.postDelayed(refresh, 1000);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(tag, "onCreate()");
		// A window feature has to be requested before setContentView, and findView then needs the
		// inflated layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_play);	
		findView();
	}

	private ImageView playBtn;
	private TextView allTimeTextView;
	private TextView seekTimeTextView;
	private FrameLayout mapLayout;
	private ImageView mapShowButton;
	private SeekBar mSeekBar;
	
	private void findView(){
		Util.log(tag, "findView()");
		playBtn = (ImageView) findViewById(R.id.play);
		allTimeTextView = (TextView) findViewById(R.id.alltime_textView);
		seekTimeTextView = (TextView) findViewById(R.id.seektime_textView);
		mapLayout = (FrameLayout) findViewById(R.id.show_map_layout);
		mapShowButton = (ImageView) findViewById(R.id.to_show_map_view);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);		
		control_layout = (RelativeLayout)findViewById(R.id.seekbar_layout);
		loading_layout = (LinearLayout)findViewById(R.id.progress_layout);
		progressBar = (ProgressBar)findViewById(R.id.progressbar_play);
		mSurface = (SurfaceView) findViewById(R.id.surfaceview);
		mSurfaceHolder = mSurface.getHolder();
		mSurfaceHolder = mSurface.getHolder();
		// With the activity as the surface callback, surfaceCreated builds the player only after
		// the surface exists.
		mSurfaceHolder.addCallback(MediaPlayActivity.this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The map layout starts visible, so the show button stays hidden until the map is hidden.
		mapShowButton.setVisibility(View.GONE);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		playBtn.setOnClickListener(this);
		mapShowButton.setOnClickListener(this);
		setProgressBarVisibility(true);
		Util.log(tag, "==>>findView()<<===");
		backImage = (ImageView)findViewById(R.id.back);
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// If LibVLC fails, the activity finishes and returns before any extras are read or any
			// task is posted.
			mLibVLC = Util.getLibVlcInstance();
		} catch (LibVlcException e) {
			Log.d(tag,"=====>>>>LibVLC initialisation failed");
			finish();
			return;
		}
		// SubTitleReadListener is an inner class of LibVLC, so it needs the instance obtained
		// above.
		mSubtitleListener = mLibVLC.new SubTitleReadListener();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both string extras must be present, because toString is called on them directly.
		fileName = bundle.get("fileName").toString();
		videoflag = bundle.get("videoflag").toString();
		isZH = bundle.getBoolean("isZH");
		Util.log(tag,"===>onStart(),isZH=" + isZH);
		Util.log(tag,"===>onStart(),fileName=" + fileName + ",videoflag="+ videoflag);
		if (fileName != null) {
			playHandler.post(playRun);
		}
		// "romate.video" hides the playback controls and "local.video" shows them; any other value
		// leaves the layout's own visibility.
		if (videoflag.equals("romate.video")) {
			control_layout.setVisibility(View.GONE);
		} else if (videoflag.equals("local.video")) {
			control_layout.setVisibility(View.VISIBLE);
		}
		// Only one of the two map fragments is created for a given isZH, and onResume wires the
		// hide button of whichever field is non-null.
		if(isZH){
			Util.log(tag,"===Use BaiduMap");
			baiduMapFragement = new BaiduMapFragment(getApplicationContext());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.show_map_layout, baiduMapFragement).commitAllowingStateLoss();
		}else{
			Util.log(tag,"===Use GoogleMap");
			googleMapFragement = new GoogleMapFragment(mMapHandler);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.show_map_layout, googleMapFragement).commitAllowingStateLoss();
		}
	}

	public void onResume() {
		super.onResume();
		Util.log(tag,"===>onResume()<====");
		if(baiduMapFragement != null){
			// Tapping the fragment's hide button collapses the map layout and brings back the show
			// button that onClick uses to restore it.
			mapHideButton = (ImageView) baiduMapFragement.getImageView().findViewById(
					R.id.to_hide_map_view);
			mapHideButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mapLayout.setVisibility(View.GONE);
					mapShowButton.setVisibility(View.VISIBLE);
				}
			});
		}
		if(googleMapFragement != null){
			mapHideButton = (ImageView) googleMapFragement.getImageView().findViewById(
					R.id.to_hide_map_view);
			mapHideButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mapLayout.setVisibility(View.GONE);
					mapShowButton.setVisibility(View.VISIBLE);
				}
			});
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new player is built each time the surface appears. If setting the source or preparing
		// fails, the exception is only printed and play() is not reached.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnErrorListener(this); 
		mMediaPlayer.setOnBufferingUpdateListener(this); 
        mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);  
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnTimedTextListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setDisplay(mSurfaceHolder);
		
		try {
			mMediaPlayer.setDataSource("file:///mnt/sdcard/LinkDownLoad/" + fileName);
			mMediaPlayer.prepare();
			play();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void drawMap(){
		
	}
	
	/**
	 * Starts the map drawing and schedules playback; this is called from surfaceCreated and from
	 * the play button when isPlay is true.
	 */
	private void play(){
		// A draw task whose thread still runs follows the player's position by itself, so no
		// second one is started beside it.
		if (drawTask == null || drawTask.thread == null || !drawTask.thread.isAlive()) {
			if(isZH){
				drawMapHandler.post(drawBaiDuRun);
			}else{
				drawMapHandler.post(drawGoogleRun);
			}
		}

		// The message is sent from a worker thread, one second later, but handled by mHandler on
		// the main looper. It is queued after a map runnable posted above, so the draw task is
		// started before mMediaPlayer.start() runs.
		new Thread() {
            public void run() {
            	try {
            		// This one-second delay is what puts the SURFACE_SIZE message behind the map
            		// runnable on the main looper.
            		Thread.currentThread().sleep(1000);
            	} catch (InterruptedException e) {
            		e.printStackTrace();
            	}
            	mHandler.obtainMessage(SURFACE_SIZE).sendToTarget();
            }
        }.start();
	}
	
	/**
	 * Pauses the player, stops the seek bar ticker and drops map runnables that have not run yet.
	 * A draw task that has already started keeps its thread, which is why play() checks that
	 * thread before starting another.
	 */
	private void stop(){
		mMediaPlayer.pause();
		seekBarHandler.removeCallbacks(refresh);
		if(isZH){
			drawMapHandler.removeCallbacks(drawBaiDuRun);
		}else{
			drawMapHandler.removeCallbacks(drawGoogleRun);
		}		
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		 
	}

	protected void onDestroy() {
		super.onDestroy();
		Util.log(tag,"onDestroy()");
		if (drawTask != null) {
			// The flag is static, so this affects every MediaPlayDrawMapTask that reads it, not
			// just drawTask; cancel(true) also interrupts the task's thread.
			MediaPlayDrawMapTask.isRun = false;
			Util.log(tag,"drawTask.isCancelled()=" + drawTask.isCancelled());
			drawTask.cancel(true);
		}

	}

	private final android.widget.SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener(){
		@Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        	Util.log(tag," ==>>>seekBaring... ");
        }

		@Override
        public void onStopTrackingTouch(SeekBar seekBar) {
			Util.log(tag," Stop seekBar! ");
        }

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			String millisString = Util.millisToString(progress * 1000);
			seekTimeTextView.setText(millisString);
			if (!fromUser) {
				return;
			}
			Util.log(tag,"time=" + progress);
			mMediaPlayer.seekTo(progress * 1000);
		}
    };

	@Override
	public void onClick(View v) {
		Util.log(tag,"====>onClick()");
		switch (v.getId()) {
		case R.id.to_hide_map_view:
			baiduMapFragement.mMapView.setVisibility(View.GONE);
			mapLayout.setVisibility(View.GONE);
			mapShowButton.setVisibility(View.VISIBLE);
			break;
		case R.id.to_show_map_view:
			// The show button acts as a toggle: when the map is visible it is hidden and Baidu
			// overlay graphics are cleared, otherwise the map is shown and the button is hidden.
			if(mapLayout.isShown()){
				mapLayout.setVisibility(View.GONE);
				Util.log(tag,"====>onClick().to gone Map!!");
				if (baiduMapFragement != null) {
					baiduMapFragement.mMapView.setVisibility(View.GONE);
					baiduMapFragement.mGraphicsOverlay.removeAll();
				}
			}else{
				mapLayout.setVisibility(View.VISIBLE);
				if (baiduMapFragement != null) {
					baiduMapFragement.mMapView.setVisibility(View.VISIBLE);
				}
				Util.log(tag,"====>onClick().to show Map!!");
				mapShowButton.setVisibility(View.GONE);
				}
			break;

		case R.id.play:
			// The icon is set to ic_pause when paused and to ic_play while playing.
			if(!isPlay){
				Util.log(tag,"============stop()===============");
				stop();
				playBtn.setBackgroundResource(R.drawable.ic_pause);
				isPlay = true;
			}else{
				Util.log(tag,"============play()===============");
				play();
				playBtn.setBackgroundResource(R.drawable.ic_play);
				isPlay = false;
			}		
			break;

		default:
			break;
		}

	}

	/**
	 * Removes pending ticker and map runnables, stops the player if it is playing, and always
	 * releases it; surfaceCreated builds a fresh player when the surface comes back.
	 */
	protected void onStop() {
		super.onStop();
		if (seekBarHandler != null) {
			seekBarHandler.removeCallbacks(refresh);
		}	
		if(isZH){
			if (drawMapHandler != null) {
				drawMapHandler.removeCallbacks(drawBaiDuRun);
			}
		}else{
			if (drawMapHandler != null) {
				drawMapHandler.removeCallbacks(drawGoogleRun);
			}
		}	
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
        if (mMediaPlayer != null) {  
            mMediaPlayer.release();  
        }  
	}
	

	@Override
	public void onPrepared(MediaPlayer mp) {
		Util.log(tag,"onPrepared()");

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Util.log(tag,"onBufferingUpdate,onCompletion(),percent="+ percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Util.log(tag,"onCompletion(),time="+ mp.getCurrentPosition());
		String millisString = Util.millisToString(0);
		seekTimeTextView.setText(millisString);
		mMediaPlayer.seekTo(0);
		mSeekBar.setProgress(0);
		mMediaPlayer.stop();
		mMediaPlayer.reset();
		Util.log(tag,"============stop()===============");
		playBtn.setBackgroundResource(R.drawable.ic_pause);
		
		try {
			mMediaPlayer.setDataSource("file:///mnt/sdcard/LinkDownLoad/" + fileName);
			mMediaPlayer.prepare();
			isPlay = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Clears any tick or map runnable still queued from the finished playback.
		seekBarHandler.removeCallbacks(refresh);
		if(isZH){
			drawMapHandler.removeCallbacks(drawBaiDuRun);
		}else{
			drawMapHandler.removeCallbacks(drawGoogleRun);
		}	
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Util.log(tag,"onError(),extra="+ extra);
		Util.log(tag,"onError(),what="+ what);
			return false;
	}

	@Override
	public void onTimedText(MediaPlayer mp, TimedText text) {
		Util.log(tag,"onTimedText(),time="+ text);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Util.log(tag,"onSeekComplete(),time="+ mp.getTrackInfo());
		
	}

}
