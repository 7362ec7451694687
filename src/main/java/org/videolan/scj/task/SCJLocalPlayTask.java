/*
 * Starts playback of one video through a LibVLC instance supplied by the caller, off the UI
 * thread. The flag picks the source: "romate.video" streams the file over RTSP from the camera's
 * 100MEDIA folder, "local.video" opens the copy under /mnt/sdcard/LinkDownLoad, and any other flag
 * plays nothing.
 */
package org.videolan.scj.task;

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

public class SCJLocalPlayTask extends AsyncTask<Void, Void, String> {
	
	private static final String tag = "SCJLocalPlayTask";
	private String videoflag;
	private String filename;
	private SurfaceView mSurface;
	private LibVLC mLibVLC;
		
	private   ParseGPRMC          parse;
	private   LatLng              locLatLng;
	private   PositionInfo        position;
	private Handler mHandler;
	private LibVLC.SubTitleReadListener mSubtitleListener;
	private GoogleMapFragment googleMapFragement;
	
public SCJLocalPlayTask(String videoflag, String filename, LibVLC mLibVLC, SurfaceView mSurface) {
		super();
		this.videoflag = videoflag;
		this.filename = filename;
		this.mLibVLC = mLibVLC;
		this.mSurface = mSurface;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		 Util.log(tag , "play()");
		
		 if(videoflag.equals("romate.video")) {
             Util.log(tag , "play() ,rtsp");
        	 
			
             Util.log(tag , "play() ,Constants.current_file_path="+Constants.current_file_path);
        	 String path= new StringBuffer().append("rtsp://" + Constants.CAMERA_HOST + "/tmp/fuse_d/").append("DCIM").append("/")
						.append("100MEDIA").append("/").append(filename).toString();
			
			 Util.log(tag , "play() ,path="+path);
			 mLibVLC.playMRL(path);
		 	
		}else if(videoflag.equals("local.video"))  {
            Util.log(tag , "play() ,local");
            
        		// filename is appended as it is, so it must be a bare name with no leading slash.
        		mLibVLC.playMRL("file:///mnt/sdcard/LinkDownLoad/"+filename);

		}
		
		// This is only a label that onPostExecute logs; playback errors do not change it.
		return "doInBackground(),Play";
	}
	@Override
	protected void onPostExecute(String result) {
		Log.i(tag, "onPostExecute(Result result) called:+" + result);

	}

}
