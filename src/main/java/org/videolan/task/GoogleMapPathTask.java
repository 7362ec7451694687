/*
 * Turns GPS sentences carried in a video's subtitle track into points on a map. doInBackground
 * only hooks a callback into LibVLC and returns. Each later subtitle line that starts with '$' is
 * parsed into a position and converted to a LatLng. The LatLng is posted with a one-second delay
 * to a handler, which asks the map fragment to extend its route.
 */
package org.videolan.task;

import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.videolan.bean.PositionInfo;
import org.videolan.fragment.GoogleMapFragment;
import org.videolan.libvlc.LibVLC;
import org.videolan.map.ParseGPRMC;
import org.videolan.util.Util;

public class GoogleMapPathTask extends AsyncTask<Void ,Void, String>{
	
	private static final int MAP_GET_LATLNG = 1;
	private static final int MAP_DRAW_PATH = 10086;
	private Context context;
	
	private LatLng locLatLng;
	
	private ParseGPRMC parse;
	private static final String TAG ="GoogleMapPathTask";
	private PositionInfo position;
	/**
	 * Registered with mLibVLC in doInBackground; its callback receives each subtitle line with its
	 * timestamp.
	 */
	private LibVLC.SubTitleReadListener mSubtitleListener;
	
	private GoogleMap mMap;
	private GoogleMapFragment googleMapFragement;
	private Handler mHandler;
	
	private SurfaceView mSurface;
	private LibVLC mLibVLC;
	
	public GoogleMapPathTask(Context context , SurfaceView surface ,LibVLC mLibVLC,LibVLC.SubTitleReadListener mSubtitleListener,GoogleMapFragment googleMapFragement ,Handler mHandler ) {  
		this.context = context;
		this.mSubtitleListener =mSubtitleListener;
		this.googleMapFragement = googleMapFragement;
		this.mHandler = mHandler;
		this.mSurface = surface;
		this.mLibVLC = mLibVLC;
		IntentFilter myIntentFilter = new IntentFilter();
		Log.i(TAG, "GoogleMapRouteTask()");
	}
	
	@Override
	protected void onPreExecute() {
		Log.i(TAG, "11 onPreExecute() called");
	}
	
	protected void onProgressUpdate(Integer... progresses) {
		Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
	}
	
	protected void onPostExecute(String result) {
		Log.i(TAG, "*********onPostExecute(Result result) called:+" + result);

	}
	
	protected void onCancelled() {
		Log.i(TAG, "onCancelled() called");
	}
	
	@Override
	protected String doInBackground(final Void... params) {
		Log.i(TAG, "doInBackground() called");
		        mLibVLC.registSubTitleListener(mSubtitleListener);
		        //在这里完成使用更新UI
			    mSubtitleListener.setSubtitleCallback(new LibVLC.OnSubTitleCallback() {
					@Override
					public void getSubTitleData(String data, long pts) {
						
						// Only lines beginning with '$' are treated as GPS sentences; null data
						// and other text are ignored.
						if (data != null && '$' == data.charAt(0)) {
							parse = new ParseGPRMC();
							PositionInfo position = parse.parseInfo(data.trim());
							
							// A null result from the parser means the line gave no position, so no
							// point is posted.
							if (position != null) {
								Util.log(TAG, "getLatReadable=" + position.getLatReadable());
								Util.log(TAG, "getLngReadable=" + position.getLngReadable());
								// The readable latitude and longitude strings are parsed as
								// doubles, and the result is stored in locLatLng, which getLatLng
								// reads.
								locLatLng = new LatLng(Double.valueOf(position.getLatReadable()), Double.valueOf(position.getLngReadable()));
								getLatLng(locLatLng);
							}
						}
					}
				});
		
		return "==>>执行完毕<<==";
	}
	
	/**
	 * The message carries locLatLng rather than the parameter; both hold the same value when
	 * called from the callback. Each point is delivered 1000 ms after it is posted.
	 */
	public void getLatLng(LatLng ll){
		Util.log(TAG,"===================>>>>getLatLng()");
		Message message = mMapHandler.obtainMessage(MAP_DRAW_PATH);
		message.obj = locLatLng;
		mMapHandler.sendMessageDelayed(message, 1000);
	}
	
	/**
	 * Bound to the looper of the thread that creates the task, so drawRoute runs there and not on
	 * the thread that delivers subtitles.
	 */
	Handler mMapHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Util.log(TAG, "Task handler message = "+msg.what+" size = "+msg.arg1);			
			Util.log(TAG, "Task handler msg.Obj = "+msg.obj);			
			switch(msg.what){
			case MAP_DRAW_PATH:	
				Util.log(TAG, "Task handler googleMapFragement = "+googleMapFragement);
				// Each message adds one point, and googleMapFragement must be non-null here.
				googleMapFragement.drawRoute((LatLng) msg.obj);			
				break;
				default:
				break;
			}
			
		};
		
	};
	
	
}
