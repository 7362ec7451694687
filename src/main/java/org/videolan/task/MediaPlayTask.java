/*
 * Records a GPS track from a video's subtitle stream into a text file under the LinkDownLoad
 * folder on external storage. doInBackground registers a subtitle listener with LibVLC, starts
 * subtitle playback of the file and attaches a callback, then returns without waiting. Each
 * callback parses '$'-prefixed lines with ParseGPRMC, appends "seconds,lat,lng" to a buffer shared
 * by all calls and rewrites name.txt with the whole buffer. getLatLng and mMapHandler can pass the
 * latest point to a Google map fragment after a one-second delay.
 */
package org.videolan.task;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.gms.maps.model.LatLng;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.videolan.bean.PositionInfo;
import org.videolan.fragment.GoogleMapFragment;
import org.videolan.libvlc.LibVLC;
import org.videolan.map.ParseGPRMC;
import org.videolan.util.Util;

public class MediaPlayTask extends AsyncTask<Void, Void, String> {

	private String filename;
	private LibVLC mLibVLC;
	private SurfaceView mSurface;
	private Handler mHandler;
	private String videoflag;
	private GoogleMapFragment googleMapFragement;

	private DataOutputStream out = null;
	private PositionInfo position;
	private ParseGPRMC parse;
	private LatLng locLatLng;

	private int playTime;
	private static final String tag = "MediaPlayTask";

	private static final int MAP_GET_LATLNG = 1;
	private static final int MAP_DRAW_PATH = 10086;
	private LibVLC.SubTitleReadListener mSubtitleListener;

	public MediaPlayTask(String videoflag, String filename, LibVLC mLibVLC, SurfaceView mSurface, LibVLC.SubTitleReadListener mSubtitleListener, Handler mHandler) {

		this.videoflag = videoflag;
		this.filename = filename;
		this.mLibVLC = mLibVLC;
		this.mSurface = mSurface;
		this.mSubtitleListener = mSubtitleListener;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(Void... params) {
		Util.log(tag, "===>>doInBackground()<<====");
		StringBuffer strBuffer = new StringBuffer();
		// External storage root followed by "/LinkDownLoad/".
		final String dowloadDir = strBuffer.append(Environment.getExternalStorageDirectory()).append("/LinkDownLoad/").toString();
		Util.log(tag, "===>>doInBackground():dowloadDir=" + dowloadDir);
		final String name = Util.getFileNameNoEx(filename);
		Util.log(tag, "===>>doInBackground():name=" + name);
		Util.log(tag, "===>>doInBackground():filename=" + filename);
		// Only logged; the task goes on whether or not the .txt exists.
		boolean isExist = Util.fileIsExist(filename + ".txt");
		Util.log(tag, "===>>doInBackground():file.isExist()=" + isExist);

		// Captured by the callback and kept across calls, so it holds every point received so far.
		final StringBuffer sbuffer = new StringBuffer();

		mLibVLC.registSubTitleListener(mSubtitleListener);

		// Plays from the fixed mnt/sdcard/LinkDownLoad/ path, not from dowloadDir.
		mLibVLC.playSubTitle("file:///" + "mnt/sdcard/LinkDownLoad/" + filename);
		Util.log(tag, "===>>doInBackground():Constants.URL_PLAY_LOACL_PATH + filename=file:///" + "mnt/sdcard/LinkDownLoad/" + filename);

		// Data arrives through this callback after doInBackground has returned.
		mSubtitleListener.setSubtitleCallback(new LibVLC.OnSubTitleCallback() {

			@Override
			public void getSubTitleData(String data, long time) {
				Util.log(tag, "doInBackground(),data=" + data);
				if (data == null) {
					return;
				}
				// Only lines that begin with '$' are parsed; anything else is ignored.
				if (('$' == data.charAt(0))) {
					parse = new ParseGPRMC();
					PositionInfo position = parse.parseInfo(data.trim());
					if (position != null) {
						// Integer division truncates: 12,500,000 gives 12, the same value written
						// as the line's first field.
						Util.log(tag, "time=" + time / 1000000);
						String lat = position.getLatReadable();
						String lng = position.getLngReadable();
						Util.log(tag, "lat=" + lat);
						Util.log(tag, "lng=" + lng);

						// Returns only when both values are null.
						if (lat == null && lng == null) {
							Util.log(tag, "=======null====lat and lng====");
							return;
						} else {
							locLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));


							try {
								// the buffer accumulates all points; the file is rewritten with the full track each time
								String dataFile = sbuffer.append(time / 1000000).append(",").append(position.getLatReadable()).append(",").append(position.getLngReadable())
										.append("\n").toString();
								// FileOutputStream without append truncates, so the file always
								// equals the buffer, in lines like "12,22.5,113.9", the form
								// MediaPlayDrawMapTask splits on commas.
								out = new DataOutputStream(new FileOutputStream(new File(dowloadDir, name + ".txt")));
								out.writeBytes(dataFile);
								Util.log(tag, "out.size()=" + out.size());
								out.close();
								Util.log(tag, "out.close();");
							} catch (IOException e) {
								e.printStackTrace();
								Util.log(tag, e.toString());
							}

						}

					}
				}
			}

		});


		return "==>>\u6267\u884c\u5b8c\u6bd5<<==";
	}

	
	@Override
	protected void onPostExecute(String result) {
		Log.i(tag, "onPostExecute(Result result) called:+" + result);
	}

	/**
	 * Sends the locLatLng field after 1,000 ms; ll is ignored.
	 */
	public void getLatLng(LatLng ll) {
		Util.log(tag, "===================>>>>getLatLng()");
		Message message = mMapHandler.obtainMessage(MAP_DRAW_PATH);
		message.obj = locLatLng;
		mMapHandler.sendMessageDelayed(message, 1* 1000);
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the task.
	 */
	Handler mMapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Util.log(tag, "Task handler message = " + msg.what + " size = " + msg.arg1);
			Util.log(tag, "Task handler msg.Obj = " + msg.obj);
			switch (msg.what) {
			case MAP_GET_LATLNG:
				break;
			case MAP_DRAW_PATH:
				Util.log(tag, "Task handler googleMapFragement = " + String.valueOf(googleMapFragement));
				// The constructor never assigns googleMapFragement, so this check keeps drawRoute
				// from being called on null.
				if (googleMapFragement != null) {
					googleMapFragement.drawRoute((LatLng) msg.obj);
				}
				break;
			default:
				break;
			}
		}

	};
}
