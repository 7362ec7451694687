/*
 * Draws a map route in step with MediaPlayer playback, using a track file of "seconds,lat,lng"
 * lines. doInBackground loads the lines and starts a worker thread, then returns at once. Once a
 * second the worker reads the player's position, picks the line for that second and posts its
 * coordinates to mMapHandler. The handler passes each point to the Baidu or Google fragment's
 * drawRoute, chosen by isZH. The static isRun flag, shared by all instances, lets the worker,
 * cancellation and MAP_OVER end the polling.
 */
package org.videolan.task;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.gms.maps.model.LatLng;

import java.io.DataOutputStream;
import java.util.ArrayList;

import org.videolan.bean.PositionInfo;
import org.videolan.fragment.BaiduMapFragment;
import org.videolan.fragment.GoogleMapFragment;
import org.videolan.map.ParseGPRMC;
import org.videolan.util.Util;

public class MediaPlayDrawMapTask extends AsyncTask<Void, Void, String> {

	private String filename;
	private MediaPlayer mMediaPlayer;
	private SurfaceView mSurface;
	private Handler mHandler;
	private int playTime;
	private String videoflag;
	private DataOutputStream out = null;
	private PositionInfo position;
	private ParseGPRMC parse;

	public Thread thread;
	private static final String tag = "MediaPlayDrawMapTask";

	private static final int MAP_GET_LATLNG = 1;
	private static final int MAP_OVER = 2;
	private static final int MAP_DRAW_PATH = 10086;

	private BaiduMapFragment baiduMapFragement;
	private GoogleMapFragment googleMapFragement;
	private LatLng locLatLng;
	public boolean isZH;
	/**
	 * Static, so every instance shares it: each constructor sets it true, while the worker's end
	 * branch and MAP_OVER set it false, which stops any worker still polling.
	 */
	public static boolean isRun;

	public MediaPlayDrawMapTask(boolean isZH, String videoflag, String filename, MediaPlayer mMediaPlayer, SurfaceView mSurface, Handler mHandler, int playTime,
			BaiduMapFragment baiduMapFragement) {
		this.isZH = isZH;
		this.videoflag = videoflag;
		this.filename = filename;
		this.mMediaPlayer = mMediaPlayer;
		this.mSurface = mSurface;
		this.playTime = playTime;
		this.mHandler = mHandler;
		this.baiduMapFragement = baiduMapFragement;
		this.isRun = true;
	}

	public MediaPlayDrawMapTask(boolean isZH, String videoflag, String filename, MediaPlayer mMediaPlayer, SurfaceView mSurface, Handler mHandler, int playTime,
			GoogleMapFragment googleMapFragement) {
		this.isZH = isZH;
		this.videoflag = videoflag;
		this.filename = filename;
		this.mMediaPlayer = mMediaPlayer;
		this.mSurface = mSurface;
		this.playTime = playTime;
		this.mHandler = mHandler;
		this.googleMapFragement = googleMapFragement;
		this.isRun = true;
	}

	@Override
	protected String doInBackground(Void... params) {
		Util.log(tag, "doInBackground(),filename=" + filename);
		
		// Each entry is split as "seconds,lat,lng"; an empty list ends the task before a worker
		// starts, so onPostExecute receives null.
		final ArrayList<String> list = Util.readFile(filename);

		if (list.size() == 0) {
			Util.log(tag, "doInBackground(),list.size() = 0");
			return null;
		}


		// Whole seconds, truncated: a 90,500 ms clip gives 90.
		final int AllPlayTime = mMediaPlayer.getDuration() / 1000;
		Util.log(tag, "doInBackground(),AllPlayTime=" + AllPlayTime);
		
		// Runs after doInBackground has already returned; the AsyncTask only launches it.
		thread = new Thread() {
			public void run() {

				while (isRun) {
					for (int i = 0; i <= AllPlayTime; i++) {
						if (mMediaPlayer != null && isRun == false) {
							return;
						}
						
						Util.log(tag, "doInBackground(),isRun=" + String.valueOf(isRun));
						Util.log(tag, "doInBackground(),i=" + i);
						// follow the player's current position (in seconds)
						if (mMediaPlayer != null) {
							// The loop counter is replaced by the playback second (12,500 ms gives
							// i = 12), so the line read follows seeks; the for increment matters
							// only when the player is null.
							i = mMediaPlayer.getCurrentPosition() / 1000;
						}

						

						if (isRun == false) {
							return;
						}

						try {
							Util.log(tag, "doInBackground(),list.size()=" + list.size());
							
							
							
							
							// Playback past the last line ends the worker, e.g. i = 12 with only
							// 10 lines.
							if (i >= list.size()) {
								return;
							}

							String str = list.get(i).toString();


							String[] str2 = str.split(",");
							Util.log(tag, "Time=" + str2[0]);
							Util.log(tag, "Lat=" + str2[1]);
							Util.log(tag, "Lng=" + str2[2]);
							if (str2[1] == null || str2[2] == null) {
								return;
							}
							locLatLng = new LatLng(Double.valueOf(str2[1]), Double.valueOf(str2[2]));

							// Lines whose time field is 0 are parsed but not drawn.
							if (Integer.valueOf(str2[0]) != 0) {
								getLatLng(locLatLng);
							}
							
							// One poll per second, matching one track line per second.
							Thread.currentThread().sleep(1000);

							// With AllPlayTime 90, reaching i = 89 clears isRun; on the next pass
							// the check at the loop top returns.
							if (i == AllPlayTime - 1) {
								Util.log(tag, "Draw Map Over ~~@!");
								isRun = false;
								i = 0;
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			}
		};

		thread.start();

		return "==>>\u6267\u884c\u5b8c\u6bd5<<==";
	}


	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Interrupting wakes the worker from its sleep; the worker leaves only through the isRun
		// or index checks.
		if (thread != null) {
			thread.interrupt();
		}
		
		Util.log(tag, "onCancelled()");
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(tag, "onPostExecute(Result result) called:+" + result);
	}

	/**
	 * Posts the locLatLng field, not ll, so drawRoute runs on the handler's thread instead of the
	 * worker.
	 */
	public void getLatLng(LatLng ll) {
		Util.log(tag, "===================>>>>getLatLng()");
		Message message = mMapHandler.obtainMessage(MAP_DRAW_PATH);
		message.obj = locLatLng;
		mMapHandler.sendMessage(message);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the task, so the task
	 * must be constructed on a thread with a Looper, normally the main thread.
	 */
	Handler mMapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Util.log(tag, "Task handler message = " + msg.what + " size = " + msg.arg1);
			Util.log(tag, "Task handler msg.Obj = " + msg.obj);
			switch (msg.what) {
			case MAP_GET_LATLNG:
				break;
			case MAP_OVER:
				isRun = false;
				thread.interrupt();
				
				break;
			case MAP_DRAW_PATH:
				// Each constructor sets only one fragment, so isZH has to match the constructor
				// used.
				if (isZH) {
					Util.log(tag, "Task handler BaiduMapFragement = " + String.valueOf(baiduMapFragement));
					baiduMapFragement.drawRoute((LatLng) msg.obj);
				} else {
					Util.log(tag, "Task handler googleMapFragement = " + String.valueOf(googleMapFragement));
					googleMapFragement.drawRoute((LatLng) msg.obj);
				}
				break;
			default:
				break;
			}
		}

	};
}
