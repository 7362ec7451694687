/*
 * Loads full photos as Drawables through the local service and keeps them in a soft-reference
 * cache keyed by photo name. loadDrawable answers a cache hit at once. Otherwise it returns null,
 * loads on a new thread, and later hands the Drawable to the callback on the thread that called
 * it. loadImageFromUrl does the blocking work: it asks the service to start a download, waits, and
 * decodes what the shared ProtocolParse data socket delivers.
 */
package org.videolan.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.util.Util;

public class AsyncFullPhotoLoader {
    private static final int GET_SOCKET_DATA = 103;

    private static final String tag = "AsyncFullPhotoLoader";
    /**
     * Static, so only one download at a time reads the shared data socket across every loader
     * instance, and two replies cannot interleave on the one stream.
     */
    private static final Object dataSocketLock = new Object();
    private LocalService service;

    private Context context;
    private ProtocolParse instance = null;
    private ProtocolParse pp = null;

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

            }
        }
    };

    /**
     * Soft references let the system reclaim cached drawables under memory pressure; a cleared
     * entry is loaded again on the next call.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    public AsyncFullPhotoLoader(LocalService service) {
        this.service = service;
    }

    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        Util.log(tag, "=loadDrawable=");
        synchronized (imageCache) {
            if (imageCache.containsKey(imageUrl)) {
                SoftReference<Drawable> softReference = imageCache.get(imageUrl);

                Drawable drawable = softReference.get();
                if (drawable != null) {
                    Util.log(tag, "=drawable=");
                    return drawable;
                }
            }
        }
        // Built on the calling thread, so it binds to that thread's Looper and imageLoaded runs
        // there; loadDrawable must therefore be called from a thread that has a Looper.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                Util.log(tag, "=handler=");
                Drawable drawable = (Drawable) message.obj;
                imageCallback.imageLoaded(drawable, imageUrl);
            }
        };
        new Thread() {
            @Override
            public void run() {
                Util.log(tag, "=Thread=");
                Drawable drawable = loadImageFromUrl(imageUrl);
                synchronized (imageCache) {
                    // A null result is stored too, but its reference yields null, so the next call
                    // for that URL loads again.
                    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                }

                Message message = handler.obtainMessage(0, drawable);

                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    public Drawable loadImageFromUrl(String photoName) {
        try {
            Thread.currentThread();
            // The 1 s wait comes before the lock is taken, so waiting callers do not hold the
            // socket.
            Thread.sleep(1000);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        Util.log(tag, "loadImageFromUrl(),photoName=" + photoName);
        pp = ProtocolParse.getInstance(context);

        Drawable d;
        synchronized (dataSocketLock) {
            service.downLoad(1285, photoName);
            InputStream i = null;

            try {
                try {
                    Thread.currentThread();
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Util.log(tag, "loadImageFromUrl(),pp.dataSocket.getInputStream()");

                // If getInputStream throws, i stays null and that null is what gets decoded below.
                i = ProtocolParse.dataSocket.getInputStream();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Util.log(tag, "createFromStream(),pp.dataSocket.getInputStream()");
            d = Drawable.createFromStream(i, "src");
        }

        return d;
    }

    /**
     * imageLoaded receives the loaded drawable, which may be null, together with the name it was
     * asked for.
     */
    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
