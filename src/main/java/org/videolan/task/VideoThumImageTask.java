/*
 * Makes a 60x60 thumbnail of a video file on a background thread and shows it in an ImageView.
 * doInBackground asks Util.getVideoThumbnail for the bitmap, and onPostExecute sets it on thumView
 * on the UI thread. Only the three-argument constructor supplies the view and file name these
 * steps read.
 */
package org.videolan.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.net.Socket;
import java.util.HashMap;

import org.videolan.parse.ProtocolParse;
import org.videolan.util.Util;

public class VideoThumImageTask extends AsyncTask<View, Void, Bitmap> {
	private static final String TAG = "ImageLoadingTask";
	private String fileName;
	private Context context;

	private HashMap<String, SoftReference<Drawable>> imageCache;

	private View mView;
	private ImageView thumView;

	private static final int DOWN_LOAD_START = 1;
	private static final int DOWN_LOAD_OVER = 2;

	private ProtocolParse instance = null ;
	
	
	private Socket downLoadSocket ;
	
	
	/**
	 * Sets only the cache; thumView and fileName stay unset, yet doInBackground and onPostExecute
	 * read them.
	 */
	public VideoThumImageTask(Context mContext, String mobileinfo) {
		imageCache = new HashMap<String, SoftReference<Drawable>>();
	}

	public VideoThumImageTask(ImageView thumView, String fileName, Context context) {
		this.thumView = thumView;
		this.fileName = fileName;
		this.context = context;
		imageCache = new HashMap<String, SoftReference<Drawable>>();
		Log.i(TAG, "ImageLoadingTask(), fileName=" + fileName);
	}

	@Override
	protected void onPreExecute() {
		Log.i(TAG, "11 onPreExecute() called");
	}

	protected void onProgressUpdate(Integer... progresses) {
		Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
	}

	@Override
	protected void onPostExecute(Bitmap drawable) {
		Log.i(TAG, "onPostExecute(Result result) called");
		// A null result leaves the view's current image unchanged.
		if (drawable != null) {
			thumView.setImageBitmap(drawable);
		}
	}

	@Override
	protected void onCancelled() {
		Log.i(TAG, "onCancelled() called");
	}

	@Override
	protected Bitmap doInBackground(View... views) {
		Util.log(TAG, "====>>doInBackground()");
		Util.log(TAG, "====>>doInBackground(),fileName=" + fileName);
		// Requests a 60 by 60 bitmap, off the UI thread.
		Bitmap bitmap = Util.getVideoThumbnail(fileName, 60, 60);
		return bitmap;
	}


}
