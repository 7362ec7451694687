package org.videolan.task;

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

import org.videolan.parse.ProtocolParse;
import org.videolan.service.LocalService;
import org.videolan.util.Util;

/**
 * Loads thumbnails on one thread per request and caches results by name through soft references.
 */
public class AsyncImageThumLoader {
    private static final String tag = "AsyncImageThumLoader";
    private LocalService service;
    private Handler getHandler;

    private Context context;
    private ProtocolParse instance = null;
    private ProtocolParse pp = null;
    private HashSet hashSet = new HashSet();
    private int loadNumber = 0;
    private ArrayList<String> imagelist = new ArrayList<String>();
    private Handler handler;
    private String fileName;
    // The size of the thumbnail asked for, from its reply; 0 until PhotoFragment hands it over.
    public volatile int allSize;

    private ArrayList<String> result = new ArrayList<String>();

    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    public AsyncImageThumLoader(Handler mGetHandler, LocalService service) {
        this.service = service;
        this.getHandler = mGetHandler;
        pp = ProtocolParse.getInstance(context);
    }

    /**
     * Returns a cached, still-reachable Bitmap at once. Otherwise it returns null and calls
     * imageCallback later on the caller's Looper, which the caller must have.
     */
    public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {

        if (imageCache.containsKey(imageUrl)) {

            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);

            Bitmap drawable = softReference.get();
            if (drawable != null) {
                Util.log(tag, "=drawable=");
                return drawable;

            }
        }

        final Handler handler = new Handler() {
            public void handleMessage(Message message) {

                Bitmap drawable = (Bitmap) message.obj;
                imageCallback.imageLoaded(drawable, imageUrl);

            }

        };
        new Thread() {
            @Override
            public void run() {

                Bitmap drawable;
                synchronized (AsyncImageThumLoader.class) {
                    drawable = loadImageFromUrl(imageUrl);
                }
                // Null results are cached as well; the next lookup gets null from the reference
                // and loads again.
                imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
                Message message = handler.obtainMessage(0, drawable);

                handler.sendMessage(message);

            }
        }.start();

        return null;
    }

    /**
     * Blocking: asks the service for the thumbnail, then, after a 400 ms pause, reads it from the
     * shared data socket, up to the size its reply gave once that has come.
     */
    public Bitmap loadImageFromUrl(String photoName) {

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

        try {
            in = ProtocolParse.dataSocket.getInputStream();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        try {
            Thread.currentThread();
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        byte[] buffer = new byte[8192];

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
                // nothing after it is taken from the shared socket. A 20000-byte thumbnail reads
                // as 8192, 8192 and 3616, then all=20000 bytes are decoded. The size comes through
                // the activity's receiver on the main thread; until it has come, the image ends
                // once no bytes are buffered.
                if (all == allSize || (0 == allSize && in.available() == 0)) {
                    data = baosout.toByteArray();
                    Util.log(tag, "len == -1,all=" + all);
                    Util.log(tag, "loadImageFromUrl(),data.length=" + data.length);
                    Util.log(tag, "loadImageFromUrl(), baosout.toByteArray()=" + baosout.toByteArray().length);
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
        // Reached when the stream ends first or an IOException occurs; always null here.
        return null;
    }

    public interface ImageCallback {
        public void imageLoaded(Bitmap bitmap, String imageUrl);
    }
}
