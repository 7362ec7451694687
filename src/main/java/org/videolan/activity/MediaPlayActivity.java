/*
 * Plays a video file from the LinkDownLoad folder on the sdcard through Android's MediaPlayer onto
 * a SurfaceView, with a seek bar, a play/pause button and a map fragment (Baidu when isZH is set,
 * Google otherwise). onStart reads fileName, videoflag and isZH from the intent extras, posts a
 * MediaPlayTask and attaches or reuses the map fragment. surfaceCreated then builds and prepares
 * the player and calls play(). play() posts a MediaPlayDrawMapTask runnable and, one second later,
 * sends message 3 to mHandler, which starts the player, sizes the seek bar in seconds and starts a
 * once-per-second refresh. The seek bar, handlers and player are used on the main thread, and
 * onStop, stop() and onCompletion remove the pending runnables.
 */
package org.videolan.activity;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

/**
 * 該頁面為影片播放頁
 */
@SuppressLint("NewApi")
public class MediaPlayActivity extends FragmentActivity implements OnErrorListener,OnClickListener,
		 SurfaceHolder.Callback,OnPreparedListener,OnBufferingUpdateListener,OnCompletionListener,
		 OnSeekCompleteListener,OnTimedTextListener
{
	private static final String tag = "MediaPlayActivity";

	
	
	/**
	 * seekTimeTextView shows the seek bar position, which counts seconds and is converted to
	 * milliseconds for display.
	 */
	private TextView allTimeTextView,seekTimeTextView;//总时间,播放时间
	
	private ImageView backImage,playBtn,mapShowButton,mapHideButton;//bcak返回鍵,首頁播放鍵,底圖播放鍵,底圖收起鍵
	
	private ProgressBar progressBar;//進度條
	
	private FrameLayout mapLayout;//map地圖的fragment容器
	
	private RelativeLayout control_layout ;//播放鍵,滑動條容器
	
	private LinearLayout loading_layout;//loadProgressbar容器
	
	private SeekBar mSeekBar;//滑動條

	private SurfaceView mSurface;//播放位置容器
	
	private SurfaceHolder mSurfaceHolder;//播放位置持有人

	private SharedPreferences mSettings;

	private Context context;//當前Activity Context
	
	private LibVLC mLibVLC;//vlc libaray
	
	/**
	 * Created in surfaceCreated, so it is null until the surface exists; message 3, stop(),
	 * onCompletion and user seeks all rely on the surface having been created first.
	 */
	private MediaPlayer mMediaPlayer;
	private BaiduMapFragment baiduMapFragement;
	private GoogleMapFragment googleMapFragement;
	/**
	 * Latest map draw task; play() looks at its thread before starting another, and onDestroy
	 * clears isRun and cancels it.
	 */
	private MediaPlayDrawMapTask drawTask;
	private ParseGPRMC parse;
	private ConstantHelper helper;
	private LatLng locLatLng;
	/**
	 * 下載完成後,按計劃開始播放
	 */
	private static final int DOWNL_LOAD_OVER_START_PLAY = 4;
	
	private final int DV_PLAY = 100;
	/**
	 * Taken from the intent extras; it picks the map fragment type, the draw runnable, and which
	 * runnable is removed on pause, stop and completion.
	 */
	private boolean isZH;
	/**
	 * Duration in whole seconds, set by message 3; it is both the seek bar maximum and the value
	 * at which refresh stops.
	 */
	private int time;
	/**
	 * videoflag "romate.video" hides the control bar and "local.video" shows it; other values
	 * leave the layout default.
	 */
	private String videoflag,mLocation;
	
	private MediaPlayTask playTask = null;
	
	private String fileName;
	
	private LibVLC.SubTitleReadListener mSubtitleListener;
	
	private static final int OVERLAY_TIMEOUT = 4000;
	private static final int OVERLAY_INFINITE = 3600000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int SURFACE_SIZE = 3;
	/**
	 * Message code mHandler answers by hiding control_layout; 3 and this value are the only codes
	 * it handles.
	 */
	private static final int HIDE_BAR = 101;
	private static final int HIDE_POST_TIME = 5000;
	
	
	/**
	 * Registers the subtitle listener with LibVLC, asks it to play the same file's subtitles, then
	 * sets the callback that receives each subtitle text and time.
	 */
	void playVlc(){
		mLibVLC.registSubTitleListener(mSubtitleListener);
		mLibVLC.playSubTitle("file:///mnt/sdcard/LinkDownLoad/"+fileName);
		Util.log(tag, "===>>doInBackground():Constants.URL_PLAY_LOACL_PATH + filename="+"file:///mnt/sdcard/LinkDownLoad/"+fileName);
		
		mSubtitleListener.setSubtitleCallback(new LibVLC.OnSubTitleCallback() {
			@Override
			public void getSubTitleData(String data, long time) {
				Util.log(tag, "doInBackground(),data="+data);
				if(null!=data)
				{
					char oOne = data.charAt(0);
				}
			}
		});		
	}
	/**
	 * 交給GoogleMapFragment的消息處理,目前只記錄日誌
	 */
	public Handler mMapHandler  = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String mString = (String) msg.obj;

			Util.log(tag, "mPathHandler handler message = " + msg.what
					+ " size = " + msg.arg1);
			
		}
	};

	/**
	 * Posting playRun rather than running it inline creates the task after onStart has returned,
	 * on the main thread.
	 */
	private Handler playHandler = new Handler();
	private Runnable playRun = new Runnable(){

		@Override
		public void run() {
			// The task receives mHandler, the handler that reacts to message codes 3 and 101.
			playTask = new MediaPlayTask(videoflag,fileName, mLibVLC,
					mSurface,  mSubtitleListener,mHandler);
			playTask.execute(new Void[]{null});
		}
		
	};
	
	private Handler startHandler = new Handler();
	private Runnable startRun = new Runnable(){

		@Override
		public void run() {
			mMediaPlayer.start();
		}
		
	};
	
	/**
	 * One handler serves both draw runnables, so removing callbacks must name the runnable that
	 * matches isZH.
	 */
	private Handler drawMapHandler = new Handler();
	private Runnable drawBaiDuRun = new Runnable(){
		@Override
		public void run() {
			// time is read when the runnable runs; on the first play this is before message 3 has
			// set it, so it is still 0 unless an earlier play set it.
			drawTask = new MediaPlayDrawMapTask(isZH,videoflag,fileName, mMediaPlayer,
					mSurface,  mHandler,time,baiduMapFragement);
			drawTask.execute(new Void[]{null});
		}
		
	};
	
	private Runnable drawGoogleRun = new Runnable(){
		@Override
		public void run() {
			drawTask = new MediaPlayDrawMapTask(isZH,videoflag,fileName, mMediaPlayer,
					mSurface,  mHandler,time,googleMapFragement);
			drawTask.execute(new Void[]{null});
		}
		
	};

	/**
	 * Set to true after stop() pauses playback and false after play(); the play button's next
	 * click is chosen from it.
	 */
	private boolean isPlay = false;
	
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			String data = (String)msg.obj;
			Util.log(tag, "Activity handler message = " + msg.what
					+ " size = " + msg.arg1);
			
			switch (msg.what) {
			
			/**
			 * 隱藏控制條
			 */ 
			case HIDE_BAR:

				// Hides the play button and seek bar container together.
				control_layout.setVisibility(RelativeLayout.GONE);
				break;
				
			case 3:
				/**
				 * 開始播放,設定總時間與滑動條
				 */ 
				helper = new ConstantHelper();
				mMediaPlayer.start();
				int allTime = mMediaPlayer.getDuration();
				// Integer division drops the fraction: a 125400 ms file gives time 125 and a seek
				// bar maximum of 125.
				time = allTime/1000;
				
				Util.log(tag, "===========================mHandler(),getTime="+allTime);
				Util.log(tag, "===========================mHandler(),time="+time);
				// MediaPlayer.getDuration returns -1 when no duration is known, so the seek bar
				// and total time label are only set for positive values.
				if(allTime>0)
				{
					String mString = helper.getAllTime(allTime);
					allTimeTextView.setText(mString.toString());
					Util.log(tag, "===========================mHandler(),allTime="+mString);
					Util.log(tag, "==========================mHandler(),time="+time);
					mSeekBar.setMax(time);
					// This second setText replaces the string from helper.getAllTime.
					allTimeTextView.setText(Util.millisToString(allTime));
				}
				
				
				// The first tick comes after 100 ms, later ones every 1000 ms.
				seekBarHandler.postDelayed(refresh, 100);
				break;
			}
		}
		
	};
	
	private Handler seekBarHandler = new Handler();
	private Runnable refresh = new Runnable() {
        public void run() {
        	// The bar advances one step per tick instead of reading the player's position, so it
        	// counts seconds since start; onProgressChanged then updates the time label with
        	// fromUser false, so no seek is issued.
        	int currently = mSeekBar.getProgress()+1;
        	mSeekBar.setProgress(currently);
            // With time 125 the refresh stops on the tick that sets progress to 125.
            if(currently==time) {
                seekBarHandler.removeCallbacks(refresh);
            } else {
                seekBarHandler.postDelayed(refresh, 1000);
            }}
    };
	
	/**
	 * Only the layout and views are set up here; the LibVLC instance, extras and map fragment come
	 * in onStart and the player in surfaceCreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.log(tag, "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_play);
		findView();
	}



	private void findView() {
		Util.log(tag, "findView()");
		/**
		 * 播放按鍵
		 */
		playBtn = (ImageView) findViewById(R.id.play);
		/**
		 * 總時間
		 */ 
		allTimeTextView = (TextView) findViewById(R.id.alltime_textView);
		/**
		 * 當前時間
		 */ 
		seekTimeTextView = (TextView) findViewById(R.id.seektime_textView);
		/**
		 * map容器
		 */ 
		mapLayout = (FrameLayout) findViewById(R.id.show_map_layout);
		/**
		 * map show鍵容器
		 */
		mapShowButton = (ImageView) findViewById(R.id.to_show_map_view);
		

		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		
		//播放鍵,滑動條容器
		control_layout = (RelativeLayout) findViewById(R.id.seekbar_layout);
		
		loading_layout = (LinearLayout) findViewById(R.id.progress_layout);
		
		progressBar = (ProgressBar) findViewById(R.id.progressbar_play);
		
		//影片播放位置容器
		mSurface = (SurfaceView) findViewById(R.id.surfaceview);
		
		
		mSurfaceHolder = mSurface.getHolder();
		mSurfaceHolder = mSurface.getHolder();
		// Registering this activity as callback is what makes surfaceCreated build the player once
		// the surface is ready.
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The map starts visible, so the button that shows it starts hidden.
		mapShowButton.setVisibility(ImageView.GONE);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		playBtn.setOnClickListener(this);
		mapShowButton.setOnClickListener(this);
		setProgressBarVisibility(true);

		Util.log(tag, "==>>findView()<<===");
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Runs on each start, so the LibVLC lookup, extras, playRun post and fragment lookup repeat
	 * each time the activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		/* Initialize the libVLC */
		try {
			// On failure the activity finishes and returns before extras are read or the map is
			// attached.
			mLibVLC = Util.getLibVlcInstance();
		} catch (LibVlcException e) {
			Log.d(tag,"=====>>>>LibVLC initialisation failed");
			finish();
			return;
		}	

		mSubtitleListener = mLibVLC.new SubTitleReadListener(); 

		Intent mLineIntent = getIntent();
		Bundle mLineBundle = mLineIntent.getExtras();
		// The extras must carry fileName and videoflag.
		fileName = mLineBundle.get("fileName").toString();
		videoflag = mLineBundle.get("videoflag").toString();
		isZH = mLineBundle.getBoolean("isZH");
		Util.log(tag, "===>onStart(),isZH="+isZH);
		Util.log(tag, "===>onStart(),fileName="+fileName+",videoflag="+videoflag);
		
		if(null!=fileName)playHandler.post(playRun);
		
		if(videoflag.equals("romate.video")){
			control_layout.setVisibility(RelativeLayout.GONE);
		}else if(videoflag.equals("local.video")){
			control_layout.setVisibility(RelativeLayout.VISIBLE);
		}
		// A map fragment the manager already holds (from an earlier start, or restored with this
		// activity) is used again: a second map_google would repeat its map fragment's id.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.show_map_layout);
		if(shown instanceof BaiduMapFragment){
			baiduMapFragement = (BaiduMapFragment) shown;
		}else if(shown instanceof GoogleMapFragment){
			googleMapFragement = (GoogleMapFragment) shown;
		}else if(isZH){
			Util.log(tag, "===Use BaiduMap");
			baiduMapFragement = new BaiduMapFragment(getApplicationContext());
			// commitAllowingStateLoss lets the replace go through even after the activity's state
			// has been saved.
			getSupportFragmentManager().beginTransaction().replace( R.id.show_map_layout,baiduMapFragement).commitAllowingStateLoss();
		}else{
			Util.log(tag, "===Use GoogleMap");
			googleMapFragement = new GoogleMapFragment(mMapHandler);
			getSupportFragmentManager().beginTransaction().replace( R.id.show_map_layout,googleMapFragement).commitAllowingStateLoss();
		}
	}
	
	/**
	 * Wires the hide button found inside the fragment's view from getImageView, which is done here
	 * rather than in onStart.
	 */
	@Override
	public void onResume(){
		super.onResume();
		Util.log(tag, "===>onResume()<====");
		if(null!=baiduMapFragement){
		    mapHideButton = (ImageView) baiduMapFragement.getImageView().findViewById(R.id.to_hide_map_view);
			mapHideButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					mapLayout.setVisibility(FrameLayout.GONE);
					mapShowButton.setVisibility(ImageButton.VISIBLE);
				}
			});
		}
		if(null!=googleMapFragement)
		{
		    mapHideButton = (ImageView) googleMapFragement.getImageView().findViewById(R.id.to_hide_map_view);
			mapHideButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					mapLayout.setVisibility(FrameLayout.GONE);
					mapShowButton.setVisibility(ImageButton.VISIBLE);
				}
			});
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}


	
	/**
	 * A new player is built every time the surface is created; if setDataSource or prepare throws,
	 * the error is only printed and play() is not called.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder format) {
	
		mMediaPlayer = new MediaPlayer();
		
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnTimedTextListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// The display is set before prepare so video frames go to this surface.
		mMediaPlayer.setDisplay(mSurfaceHolder);  
		
		try {
			mMediaPlayer.setDataSource("file:///mnt/sdcard/LinkDownLoad/"+fileName);
			mMediaPlayer.prepare();
			play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void drawMap() {

	}
	
	private void play(){
		// A draw task whose thread still runs follows the player's position by itself, so no
		// second one is started beside it.
		if(null==drawTask || null==drawTask.thread || !drawTask.thread.isAlive()){
			if(isZH){
				drawMapHandler.post(drawBaiDuRun);
			}else{
				drawMapHandler.post(drawGoogleRun);
			}
		}
		
		// The worker thread waits one second; a draw runnable posted above is queued ahead
		// of message 3, so the map task is created before start() is called.
		new Thread() {
			public void run() {
				try {
					// This delay runs on the worker thread, so the UI keeps running while message
					// 3 waits.
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				mHandler.obtainMessage(3).sendToTarget();
			}}.start();
	}
	
	/**
	 * Pauses the player and stops the seek ticks; removing the draw runnable only drops one still
	 * queued, and a draw task already running is left alone.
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
	public void surfaceDestroyed(SurfaceHolder format) {
		
	
	}



	/**
	 * Clearing isRun and calling cancel(true) both signal the draw task, and cancel(true) also
	 * interrupts its thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.log(tag, "onDestroy()");
		if(null!=drawTask){
			drawTask.isRun = false;
			Util.log(tag, "drawTask.isCancelled()="+drawTask.isCancelled());
			drawTask.cancel(true);
		}
	}


	@Override
	public void onClick(View v) {
		Util.log(tag, "====>onClick()");
		switch(v.getId()){
		// The Baidu map view is hidden and shown with its container; the Google map has only the container.
		case R.id.to_hide_map_view:
			if(null!=baiduMapFragement)baiduMapFragement.mMapView.setVisibility(View.GONE);
			mapLayout.setVisibility(FrameLayout.GONE);
			mapShowButton.setVisibility(ImageButton.VISIBLE);
			break;
		case R.id.to_show_map_view:
			// isShown is false if the layout or any ancestor is hidden, so this branch toggles the
			// map container.
			if(mapLayout.isShown()){
				mapLayout.setVisibility(FrameLayout.GONE);
				Util.log(tag, "====>onClick().to gone Map!!");
				if(null!=baiduMapFragement){
					baiduMapFragement.mMapView.setVisibility(View.GONE);
					// Hiding the Baidu map also clears its drawn overlays.
					baiduMapFragement.mGraphicsOverlay.removeAll();
				}
			}else{
				mapLayout.setVisibility(FrameLayout.VISIBLE);
				if(null!=baiduMapFragement)baiduMapFragement.mMapView.setVisibility(View.VISIBLE);
				Util.log(tag, "====>onClick().to show Map!!");
				mapShowButton.setVisibility(ImageButton.GONE);
			}
			break;
			
		case R.id.play:
			
			// When isPlay is false the button pauses and shows ic_pause; otherwise it calls
			// play(), which re-posts the map runnable and sends message 3 a second later.
			if(!isPlay){
				Util.log(tag, "============stop()===============");
				stop();
				playBtn.setBackgroundResource(R.drawable.ic_pause);
				isPlay = true;
			}else{
				Util.log(tag, "============play()===============");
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
	 * Progress values are seconds, matching the maximum set from time.
	 */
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
			// Progress 90 is shown as millisToString(90000).
			seekTimeTextView.setText(Util.millisToString(progress*1000));
			
			if (fromUser) {
				Util.log(tag, "time=" + progress);
				// Only user drags seek the player; refresh ticks leave the position alone.
				mMediaPlayer.seekTo(progress * 1000);
			}
			
		}
	};
	/**
	 * The player is released here and only rebuilt when the surface is created again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(null!=seekBarHandler)
			seekBarHandler.removeCallbacks(refresh);
		if(isZH){
			if(null!=drawMapHandler)
			drawMapHandler.removeCallbacks(drawBaiDuRun);
		}else{
			if(null!=drawMapHandler)
			drawMapHandler.removeCallbacks(drawGoogleRun);
		}
		
	
		// stop() is called only while playing; release() then runs for any player that exists.
		if(null!=mMediaPlayer && mMediaPlayer.isPlaying()){
			mMediaPlayer.stop();	
		}
		if(null!=mMediaPlayer)	mMediaPlayer.release();
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		Util.log(tag, "onPrepared()");
	}
	
	/**
	 * 該方法是得到網絡資源緩衝的監聽方法
	 */ 
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Util.log(tag, "onBufferingUpdate,onCompletion(),percent="+percent);
	}


	/**
	 * 播放完成後執行的響應,到這裡就結束了這部戲
	 */ 
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		// Playback is reset to the start and the same file prepared again, so the next button
		// press can start it.
		int myTime = mp.getCurrentPosition();
		Util.log(tag, "onCompletion(),time="+myTime);
		seekTimeTextView.setText(Util.millisToString(Long.valueOf("0")));
		
		mMediaPlayer.seekTo(0);
		mSeekBar.setProgress(0);
		mMediaPlayer.stop();
		// reset returns the player to the idle state, which setDataSource requires.
		mMediaPlayer.reset();
		Util.log(tag, "============stop()===============");
		playBtn.setBackgroundResource(R.drawable.ic_pause);
		try {
			mMediaPlayer.setDataSource("file:///mnt/sdcard/LinkDownLoad/"+fileName);
			mMediaPlayer.prepare();
			// isPlay becomes true only if prepare succeeds, so the next click calls play().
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
		// The seek refresh and any queued draw runnable are dropped, since the file has ended.
		seekBarHandler.removeCallbacks(refresh);
		if(isZH){
			drawMapHandler.removeCallbacks(drawBaiDuRun);
		}else{
			drawMapHandler.removeCallbacks(drawGoogleRun);
		}
	}

	@Override
	public void onTimedText(MediaPlayer mp, TimedText text) {
		Util.log(tag, "onTimedText(),time="+text);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Util.log(tag, "onSeekComplete(),time="+mp.getTrackInfo());
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion next, so errors end in the same reset
	 * path.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Util.log(tag, "onError(),extra="+extra);
		Util.log(tag, "onError(),what="+what);
		return false;
	}
}
