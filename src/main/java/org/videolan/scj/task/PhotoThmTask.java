/*
 * Fetches a bitmap off the UI thread through Util.getHttpBitmap with the shared ProtocolParse
 * instance. It then appends the bitmap to a caller-owned list and sends the handler message 991
 * carrying that list. loadImageFromUrl is a separate blocking reader that collects image bytes
 * from ProtocolParse's static data socket and decodes them.
 */
package org.videolan.scj.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.List;

import org.videolan.parse.ProtocolParse;
import org.videolan.util.Util;

public class PhotoThmTask extends AsyncTask<Void, Void, Bitmap>
	{
	private static final String tag = "PhotoThmTask";
    private final Context mContext;
    private final Handler handler;
    private final String url;
    private final List<Bitmap> imageCacheList;
	private ProtocolParse instance = null;
	private ProtocolParse pp = null;

    public PhotoThmTask(Context mContext, Handler handler,String url, List<Bitmap> imageCacheList)
    {
        this.mContext = mContext;
        this.handler = handler;
        this.url = url;
        this.imageCacheList = imageCacheList;
        pp = ProtocolParse.getInstance(mContext);
    }

    @Override
    protected Bitmap doInBackground(Void... path)
    {
    	Log.i(tag, "doInBackground(),url="+url);
    	return Util.getHttpBitmap(pp);
    }

    protected void onPostExecute(Bitmap result) 
    {
    	Log.i(tag, "onPostExecute(),result="+result);
    	// The list belongs to the caller and is changed here on the UI thread; the same list
    	// object is the message payload.
    	imageCacheList.add(result);
    	handler.obtainMessage(991, imageCacheList).sendToTarget();
    }

	@Override
	protected void onCancelled() 
	{
	}
	
	/**
	 * Blocking read of one image from ProtocolParse.dataSocket, with photoName only logged.
	 * Returns null if the stream can't be opened, a read fails, or the stream ends before the end
	 * test below passes.
	 */
	public Bitmap loadImageFromUrl(String photoName)
	{
		Util.log(tag, "==loadImageFromUrl()=======================================");
		Util.log(tag, "loadImageFromUrl(),photoName="+photoName);

		InputStream in = null;
		int all = 0;
		ByteArrayOutputStream baosout = new ByteArrayOutputStream();

		try 
		{
			in = new BufferedInputStream(ProtocolParse.dataSocket.getInputStream());
		} 
		catch (IOException e2) 
		{
			e2.printStackTrace();
		}

		try 
		{
			try {
				Thread.currentThread();
				// Waits 400 ms before the first read; an interrupt is only logged.
				Thread.sleep(400);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			int len;
			byte buf[] = new byte[8192];
			if (in == null)
			{
				return null;
			}
			while (true) 
			{
				len = in.read(buf);
				if (len <= 0) 
				{
					break;
				}
				all += len;
				baosout.write(buf, 0, len);//write
				Util.log(tag, "loadImageFromUrl(),all="+all);
				Util.log(tag, "loadImageFromUrl(),in.available()="+in.available());
				// No length is known, so the image ends once a read leaves nothing buffered. For
				// example, reads of 8192, 8192 and 1000 bytes with nothing waiting after the last
				// give all = 17384, which is decoded.
				if(in.available()==0)
				{
					byte[] data = baosout.toByteArray();
					Util.log(tag, "len == -1,all="+all);
					Util.log(tag, "loadImageFromUrl(),data.length="+data.length);
					Util.log(tag, "loadImageFromUrl(), baosout.toByteArray()="+baosout.toByteArray().length);
					// BitmapFactory returns null if the bytes are not a decodable image.
					Bitmap b1  = BitmapFactory.decodeByteArray(data, 0, all);
					baosout.flush();//flush
                    baosout.close();
					return b1;
				}
			}
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		Util.log(tag, "createFromStream(),pp.dataSocket.getInputStream()");
		Drawable d = Drawable.createFromStream(in, "src");
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		return null;
	}
}
