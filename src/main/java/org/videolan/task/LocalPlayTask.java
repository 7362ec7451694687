/*
 * Starts playback of one video with LibVLC. The flag given at construction chooses either an RTSP
 * stream from the camera or a file in the LinkDownLoad folder on the SD card. doInBackground only
 * builds the address and calls playMRL, and onPostExecute just logs.
 */
package org.videolan.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.gms.maps.model.LatLng;

import org.videolan.bean.PositionInfo;
import org.videolan.fragment.GoogleMapFragment;
import org.videolan.libvlc.LibVLC;
import org.videolan.map.ParseGPRMC;
import org.videolan.util.Constants;
import org.videolan.util.Util;

public class LocalPlayTask extends AsyncTask<Void , Void, String>{

	private String videoflag= null;
	private String filename= null;
	
	private static final String tag = "PlayTask";
	private LibVLC mLibVLC;
	private SurfaceView mSurface;
	private LatLng locLatLng;
	private ParseGPRMC parse;
	private PositionInfo position;
	private LibVLC.SubTitleReadListener mSubtitleListener;
	private GoogleMapFragment googleMapFragement;
	private Handler mHandler;
	
	
	  public LocalPlayTask(String videoflag,String filename,LibVLC mLibVLC,SurfaceView mSurface) { 
	        this.videoflag = videoflag;  
	        this.filename = filename ;
	        this.mLibVLC = mLibVLC;
	        this.mSurface = mSurface;
	   } 
	
	@Override
	protected String doInBackground(final Void... params) {
		Util.log(tag, "play()");
		// videoflag must be non-null, and any flag other than the two checked here plays nothing.
		if(videoflag.equals("romate.video")){
			Util.log(tag, "play() ,rtsp");
			Util.log(tag, "play() ,Constants.current_file_path="+Constants.current_file_path);
			String path = null;
			StringBuffer strBuffer = new StringBuffer();
			 	path = strBuffer.append("rtsp://" + Constants.CAMERA_HOST + "/tmp/fuse_d")
							.append("/DCIM/")
							.append(Constants.current_file_path)
							.append("/").append(filename)
							.toString();
			Util.log(tag, "play() ,path="+path);
			mLibVLC.playMRL(path);
		}else if (videoflag.equals("local.video")) {
			Util.log(tag, "play() ,local");
			// The path is fixed to /mnt/sdcard and is not taken from Environment.
			mLibVLC.playMRL("file:///mnt/sdcard/LinkDownLoad/"+filename);
		}	
		return "doInBackground(),Play";
	}
	
	@Override
	protected void onPostExecute(String result) {
		Log.i(tag, "onPostExecute(Result result) called:+" + result);
	}
}
