/*
 * AsyncTask that logs its URL in the background and passes the background result to onPostExecute,
 * which sets it on the given ImageView; cancelling does nothing extra.
 */
package org.videolan.scj.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

public class HTTPImageTask extends AsyncTask<Void, Void, Bitmap> 
	{
	private static final String tag = "HTTPImageTask";
    private final Context mContext;
    private final Handler handler;
    private final String url;
    private final ImageView iv;

    public HTTPImageTask(Context mContext, Handler handler,String url, ImageView iv) 
    {
        this.mContext = mContext;
        this.handler = handler;
        this.url = url;
        this.iv = iv;
    }

    @Override
    protected Bitmap doInBackground(Void... path)
    {
    	Log.i(tag, "doInBackground(),url="+url);
    	
        return null;
    }

    /**
     * Runs on the UI thread after doInBackground, so the ImageView may be touched here.
     */
    protected void onPostExecute(Bitmap result) 
    {
    	Log.i(tag, "onPostExecute(),result="+result);
        iv.setImageBitmap(result);
    }

	@Override
	protected void onCancelled() 
	{
	}
}
