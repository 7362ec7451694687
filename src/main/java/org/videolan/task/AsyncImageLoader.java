package org.videolan.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.util.Util;

/**
 * Loads thumbnails one at a time. loadDrawable posts GET_PHOTO_NAME, mHandler schedules
 * GET_PHOTO_THUMB_START 2 s later, and firstHandler loads list[loadNumber]. The per-call handler
 * delivers it, bumps loadNumber and posts GET_PHOTO_LOADING for the next entry. When loadNumber
 * reaches list.size(), getHandler receives what=100.
 */
public class AsyncImageLoader {
    private static final int GET_PHOTO_NAME = 102;
    private static final int GET_PHOTO_LOADING = 104;
    private static final int GET_PHOTO_THUMB_START = 103;
    private static final String tag = "AsyncImageLoader";
    private LocalService service;
    private Handler getHandler;

    private Context context;
    private ProtocolParse instance = null;
    private ProtocolParse pp = null;
    private HashSet hashSet = new HashSet();
    /** Replaced whole by loadDrawable, never changed in place, so a worker reading it sees a whole list. */
    private volatile ArrayList<String> list = new ArrayList<String>();
    private boolean isDownOver = false;
    private String fileName;
    private volatile boolean isFirst = true;
    private volatile int loadNumber = 0;
    /** The size that the thumbnail's reply gave, handed over by the screen's receiver; 0 until it has come. */
    public volatile int allSize;
    private Handler handler;
    /** The handler of the latest loadDrawable call for each URL, which delivers that URL's image. */
    private ConcurrentHashMap<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

    private ArrayList<String> result = new ArrayList<String>();
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case GET_PHOTO_NAME:
                    Util.log(tag, "==mHandler==11111===========================" + " list.size()=" + list.size());
                    // Every loadDrawable call schedules a start, but isFirst lets only the first
                    // one of each chain load. Later starts just log.
                    firstHandler.sendEmptyMessageDelayed(GET_PHOTO_THUMB_START, 2000);
                    break;
                case GET_PHOTO_LOADING:
                    Util.log(tag, "======mHandler===loadNumber=" + loadNumber);
                    Util.log(tag, "======mHandler===list.size()=" + list.size());
                    Util.log(tag, "======mHandler===isFirst=" + isFirst);

                    new Thread() {
                        @Override
                        public void run() {
                            {
                                // loadNumber equal to list.size() ends the chain. An entry added
                                // after that is loaded by the chain its own start begins.
                                if (loadNumber != list.size()) {
                                    Bitmap drawable = loadImageFromUrl(list.get(loadNumber).toString());
                                    imageCache.put(list.get(loadNumber).toString(),
                                            new SoftReference<Bitmap>(drawable));
                                    // The entry's own handler delivers it, with the view, imageUrl
                                    // and imageCallback of the call that asked for it.
                                    Message message = handlers.get(list.get(loadNumber)).obtainMessage(0, drawable);

                                    message.sendToTarget();
                                } else {
                                    // The next loadDrawable's start begins a new chain.
                                    isFirst = true;
                                    Util
                                            .log(
                                                    tag,
                                                    "**************mHandler(),All Photo Thum  Loading OVer********************imageCache.size()="
                                                            + imageCache.size());
                                    getHandler.sendEmptyMessage(100);
                                    return;
                                }

                            }
                        };

                    }.start();

                    break;
            }
        }
    };

    public Handler firstHandler = new Handler() {

        public void handleMessage(Message mg) {

            switch (mg.what) {

                case GET_PHOTO_THUMB_START:
                    new Thread() {

                        public void run() {

                            // imageList is the list as it stands now; loadDrawable replaces list whole.
                            ArrayList<String> imageList = list;
                            Util.log(tag, "================firstHandler=======================isFirst=" + isFirst);
                            Util.log(tag, "================firstHandler=======================list.size()="
                                    + list.size());
                            Util.log(tag, "================firstHandler=======================loadNumber=" + loadNumber);

                            // isFirst is cleared here and in handler, so the first start after
                            // construction, or after a chain has ended, begins the chain once. A
                            // start with every entry loaded already has nothing to begin.
                            if (isFirst && loadNumber < imageList.size()) {
                                isFirst = false;
                                if (imageList != null) {
                                    Bitmap drawable = loadImageFromUrl(imageList.get(loadNumber).toString());
                                    imageCache.put(imageList.get(loadNumber).toString(),
                                            new SoftReference<Bitmap>(drawable));
                                    Message message = handlers.get(imageList.get(loadNumber)).obtainMessage(0, drawable);

                                    message.sendToTarget();
                                }

                            }

                        };

                    }.start();

                    break;

            }
        }
    };

    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    public AsyncImageLoader(Handler mHandler, LocalService service) {
        this.service = service;
        this.getHandler = mHandler;
        pp = ProtocolParse.getInstance(context);
    }

    public Bitmap loadDrawable(final ImageView iv, final String imageUrl, final ImageCallback imageCallback) {
        Util.log(tag, "==loadDrawable==::imageUrl=" + imageUrl);

        // Rebuilding through a LinkedHashSet drops duplicate URLs and keeps insertion order, so
        // a new URL goes to the end and the entries loadNumber has passed keep their places. The
        // new list replaces the old one whole, so a worker indexing it never sees it emptied.
        HashSet h = new LinkedHashSet(list);
        h.add(imageUrl);
        list = new ArrayList<String>(h);
        System.out.println(list);
        Util.log(tag, "==loadDrawable==::list.size()=" + list.size());
        Util.log(tag, "==loadDrawable==::list=" + list);

        // A cache hit returns immediately, yet the URL was still added above.
        if (imageCache.containsKey(imageUrl)) {

            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);

            Bitmap drawable = softReference.get();
            if (drawable != null) {
                Util.log(tag, "=drawable=");
                return drawable;

            }
        }

        // Made on every call, bound to the caller's Looper and kept in handlers under its URL.
        // The chain reports each entry through the handler of the call that asked for it.
        handler = new Handler() {
            public void handleMessage(Message message) {
                Util.log(tag, "==Thread()==end=====================================imageUrl=" + imageUrl);
                Util.log(tag, "==Thread()==end=====================================fileName=" + fileName);

                isDownOver = true;
                isFirst = false;
                Bitmap drawable = (Bitmap) message.obj;


                // The callback gets the view given to this call.
                imageCallback.imageLoaded(iv, drawable, imageUrl);

                loadNumber++;
                Util.log(tag, "*************OVer******************loadNumber=" + loadNumber);
                // The next load starts 1 s later, without holding up the Looper thread that owns
                // handler meanwhile.
                mHandler.sendEmptyMessageDelayed(GET_PHOTO_LOADING, 1000);

            }

        };
        handlers.put(imageUrl, handler);

        Util.log(tag, "==mHandler()==Start=============imageUrl==================name=" + imageUrl);

        mHandler.obtainMessage(GET_PHOTO_NAME, imageUrl).sendToTarget();

        return null;
    }

    /**
     * Blocking: requests the thumbnail through the service, waits 500 ms, then reads the shared
     * data socket, up to the size its reply gave once that has come.
     */
    public Bitmap loadImageFromUrl(String photoName) {
        try {
            Thread.currentThread();
            Thread.sleep(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Util.log(tag, "==loadImageFromUrl()=======================================");
        Util.log(tag, "loadImageFromUrl(),photoName=" + photoName);
        fileName = photoName;
        allSize = 0;
        service.getPhotoThum(photoName);

        InputStream in = null;
        int len = 0;
        byte[] data = null;
        int all = 0;
        ByteArrayOutputStream baosout = new ByteArrayOutputStream();
        new ByteArrayInputStream(baosout.toByteArray());
        try {
            in = ProtocolParse.dataSocket.getInputStream();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        try {
            Thread.currentThread();
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        byte[] buffer = new byte[1024];

        try {
            // If getInputStream threw, nothing is read and null is returned.
            if (in == null) {
                return null;
            }
            // Read up to the size the reply gave, then decode what was received
            while ((len = in.read(buffer, 0, allSize > all ? Math.min(buffer.length, allSize - all) : buffer.length)) > 0) {

                all += len;

                baosout.write(buffer, 0, len);

                Util.log(tag, "loadImageFromUrl(),all=" + all);

                Util.log(tag, "loadImageFromUrl(),in.available()=" + in.available());

                // The image ends at the size its reply gave, however many packets it came in, and
                // nothing after it is taken from the shared socket. A 3000-byte thumbnail reads as
                // 1024, 1024 and 952, then all=3000 bytes are decoded. The size comes through the
                // screen's receiver on the main thread; until it has come, the image ends once no
                // bytes are buffered.
                if (all == allSize || (0 == allSize && in.available() == 0)) {
                    data = baosout.toByteArray();
                    Util.log(tag, "len == -1,all=" + all);
                    Util.log(tag, "loadImageFromUrl(),data.length=" + data.length);
                    Util.log(tag, "loadImageFromUrl(), baosout.toByteArray()=" + baosout.toByteArray().length);
                    // decodeByteArray returns null when the bytes are not a decodable image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, all);
                    baosout.flush();
                    baosout.close();
                    return bitmap;

                }

            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Util.log(tag, "createFromStream(),pp.dataSocket.getInputStream()");
        Drawable.createFromStream(in, "src");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reached when the stream ends before the image does, or on an IOException; the result
        // is then always null.
        return null;
    }

    public interface ImageCallback {
        public void imageLoaded(ImageView iv, Bitmap imageDrawable, String imageUrl);
    }
}
