package org.videolan.scj.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.videolan.scj.parse.SCJProtocolParse;
import org.videolan.scj.service.SCJLocalService;
import org.videolan.util.Util;

/**
 * Requests a thumbnail through the service, then reads the raw reply from the shared
 * SCJProtocolParse.dataSocket. Results are cached as soft references keyed by name.
 */
public class SCJAsyncImageThumLoader 
	{
    private static final String tag = "SCJAsyncImageThumLoader";
	private String fileName ;
	private Context context;
	private SCJLocalService service;
	private SCJProtocolParse instance = null;
	private SCJProtocolParse pp = null;
	private Handler getHandler ;
	private HashSet hashSet = new HashSet();
	private Handler handler;
	private int loadNumber = 0;
	// The size of the thumbnail asked for, from its reply; 0 until SCJPhotoFragment hands it over.
	public volatile int allSize;


	public SCJAsyncImageThumLoader(Handler getHandler,SCJLocalService service)
	{
		this.service = service;
		this.getHandler = getHandler;
		pp = SCJProtocolParse.getInstance(context);
	}

	private ArrayList<String> imagelist = new ArrayList<String>();
	private ArrayList<String> result = new ArrayList<String>(); 
	//this array list is the cache of all image 
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/* A interface which is use to communicate with the thread */
	public interface ImageCallback 
	{
		public void imageLoaded(Bitmap bitmap, String url);
	}     

	/**
	 *from is url to load and the imageCallback to implement the function of updating the UI .
	 *after downing the pictrue in the thread , the background process finish the loadImageFromUrl() function 
	 *to get the bitmap then run updateUI by imageCallback interface . and the handler is use to handle the message
	 *of the result bealow in the thread.
	 * @param imageUrl
	 * @param imageCallback
	 * @return
	 */
	@SuppressLint("HandlerLeak")
	public Bitmap loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) 
	{
		// load image from cache
		if (imageCache.containsKey(imageUrl))
		{
			// The garbage collector may have cleared the referent. In that case this falls through
			// and loads the image again.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) 
			{
				Util.log(tag, "=drawable=");
				imageCallback.imageLoaded(bitmap, imageUrl);
				return bitmap;
			}   
		}

		// A Handler with no arguments binds to the calling thread's Looper. loadDrawable therefore
		// needs a Looper thread, and imageCallback runs on that thread.
		final Handler handler = new Handler() 
		{
			public void handleMessage(Message message) 
			{
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		/*Open a new thread to download this pictrue*/
		new Thread() 
		{
			public void run() 
			{
				final Bitmap drawable;
				synchronized (SCJAsyncImageThumLoader.class)
				{
					drawable = loadImageFromUrl(imageUrl);
				}
				// cache the loaded bitmap
				imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		// null means the bitmap is pending; it is delivered later through imageCallback.
		return null;
	}     

	/**
	 * synchronized, so that on each loader one request/read pair on the shared data socket
	 * finishes before the next one starts.
	 */
	public synchronized Bitmap loadImageFromUrl(String photoName) 
	{
		Util.log(tag, "====================loadImageFromUrl()=======================================");
		Util.log(tag, "loadImageFromUrl(),photoName="+photoName);

		fileName = photoName;
		allSize = 0;
		// The request has to go out before its reply is read from dataSocket below.
		service.getPhotoThum(photoName);
		InputStream in = null;
		int all = 0;
		ByteArrayOutputStream baosout = new ByteArrayOutputStream();
		byte buf[] = new byte[8192];

		try 
		{
			in = SCJProtocolParse.dataSocket.getInputStream();
			int len;
			while (true) 
			{
				len = in.read(buf, 0, allSize > all ? Math.min(buf.length, allSize - all) : buf.length);
				if (len <= 0) 
				{
					break;
				}
				all += len;
				Util.log(tag, "loadImageFromUrl(),all="+all);
				baosout.write(buf, 0, len);//write
				Util.log(tag, "loadImageFromUrl(),in.available()="+in.available());
				// The image ends at the size its reply gave, however many packets it came in, and
				// nothing after it is taken from the shared socket. The size comes through the
				// fragment's receiver on the main thread; until it has come, the image ends once no
				// bytes are buffered.
				if(all == allSize || (0 == allSize && in.available() == 0))
				{
					byte[] data = baosout.toByteArray();
					Util.log(tag, "len == -1,all="+all);
					Util.log(tag, "loadImageFromUrl(),data.length="+data.length);
					Util.log(tag, "loadImageFromUrl(), baosout.toByteArray()="+baosout.toByteArray().length);
					Bitmap b1  = BitmapFactory.decodeByteArray(data,0, all);
					baosout.flush();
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
