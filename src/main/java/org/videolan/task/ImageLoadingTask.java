/*
 * Builds a 60x60 video thumbnail for one file off the main thread and shows it in the given
 * ImageView. doInBackground calls Util.getVideoThumbnail, and onPostExecute, which runs on the
 * main thread, sets the result on the view.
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

public class ImageLoadingTask extends AsyncTask<View,Void,Bitmap> {
	private static final String  TAG = "ImageLoadingTask";
	private ProtocolParse instance = null;
	private Socket downLoadSocket;
	private Context context;   
	private String fileName;
	private ImageView thumView;
	private static final int DOWN_LOAD_START  = 0x01;
	private static final int DOWN_LOAD_OVER  = 0x02;
	private HashMap<String, SoftReference<Drawable>> imageCache;
	private View mView;
	
	

/**
 * Only creates the cache; with this constructor thumView and fileName stay null.
 */
public ImageLoadingTask(Context mContext,String mobileinfo) {
		
	imageCache = new HashMap<String, SoftReference<Drawable>>();

	}

	public ImageLoadingTask(ImageView thumView,String fileName,Context context) {
		this.thumView = thumView;
		this.fileName = fileName;
		this.context = context;

		imageCache = new HashMap<String, SoftReference<Drawable>>();

		Log.i(TAG, "ImageLoadingTask(), fileName="+fileName);
	}

	@Override
	protected void onPreExecute() {
		Log.i(TAG, "11 onPreExecute() called");
	}
	
	protected void onProgressUpdate(Integer... progresses) {
		Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		Log.i(TAG, "onPostExecute(Result result) called");
		// A null result leaves the view unchanged.
		if (bitmap != null) {
		thumView.setImageBitmap(bitmap);
		
		}
	}
	
	@Override
	protected void onCancelled() {
		Log.i(TAG, "onCancelled() called");
	}
	
	@Override
	protected Bitmap doInBackground(View... params) {
		Bitmap bitmap = null;
		Util.log(TAG, "====>>doInBackground()");
			Util.log(TAG, "====>>doInBackground(),fileName="+fileName);
			// Runs on the AsyncTask worker thread; the View arguments passed to execute are not
			// read.
			bitmap = Util.getVideoThumbnail(fileName,60,60);
	return bitmap;
	
	
	
}
}
