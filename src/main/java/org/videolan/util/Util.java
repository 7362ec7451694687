/*
 * Stateless file and media helpers, plus one cached LibVLC. Download-folder helpers build paths as
 * getThumPath() plus a name, and photo helpers as PHOTO_DIR plus a name, so a file written by one
 * is found by the others only under the same name. I/O failures are logged and turned into false,
 * null or an empty list.
 */
package org.videolan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.parse.ProtocolParse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers shared by every screen: logging, the phone's download and photo folders, the
 * libVLC instance, thumbnails and time text.
 */
public class Util {

	/** Folder of the photos saved from the camera, read by the local photo screens. */
	public static final String PHOTO_DIR = "/mnt/sdcard/Auto eye/";

	private static LibVLC sLibVLC;

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** The file name without its last extension. */
	public static String getFileNameNoEx(String name) {
		if (name != null) {
			// Cuts at the last dot: "a.b.mp4" gives "a.b", "clip" has no dot and is returned
			// whole, and null comes back null.
			int dot = name.lastIndexOf('.');
			if (dot > -1) {
				return name.substring(0, dot);
			}
		}
		return name;
	}

	/** The download folder, with its trailing separator. */
	public static String getThumPath() {
		return Environment.getExternalStorageDirectory() + Constants.SDCARD_DOWNLOAD_FILE_NAME;
	}

	public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
		// Synchronized lazy cache: the first caller fetches LibVLC.getInstance() and every later
		// caller gets the same object; if the fetch throws, the field stays null and the next call
		// tries again.
		if (sLibVLC == null) {
			sLibVLC = LibVLC.getInstance();
		}
		return sLibVLC;
	}

	/** "h:mm:ss", or "mm:ss" under an hour. */
	public static String millisToString(long millis) {
		// Seconds are truncated and the sign is kept apart: 3725000 gives "1:02:05", 65000 gives
		// "01:05", and -1500 gives "-00:01".
		long sec = Math.abs(millis) / 1000;
		String sign = millis < 0 ? "-" : "";
		if (sec >= 3600) {
			return String.format(Locale.US, "%s%d:%02d:%02d", sign, sec / 3600, sec / 60 % 60, sec % 60);
		}
		return String.format(Locale.US, "%s%02d:%02d", sign, sec / 60, sec % 60);
	}

	/** Paths of the photos in the photo folder. */
	public static ArrayList<String> getGalleryPhotos(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		// listFiles returns null when the folder is missing or unreadable, which yields an empty
		// list; subfolders are skipped, and the order is whatever listFiles gives.
		File[] files = new File(PHOTO_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					list.add(f.getAbsolutePath());
				}
			}
		}
		return list;
	}

	/** Whether name is in the download folder. */
	public static boolean fileIsExist(String name) {
		return new File(getThumPath() + name).exists();
	}

	public static boolean delteFile(String name) {
		return new File(getThumPath() + name).delete();
	}

	public static boolean deltePhotoFile(String name) {
		return new File(PHOTO_DIR + name).delete();
	}

	public static void playBeep(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			am.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	}

	public static void initImageLoader(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	public static boolean isZh() {
		return Locale.getDefault().getLanguage().startsWith("zh");
	}

	/** A thumbnail of a video, given by its path or by its name in the download folder. */
	public static Bitmap getVideoThumbnail(String name, int width, int height) {
		// A leading "/" marks a full path; anything else is taken as a name in the download
		// folder.
		String path = name.startsWith("/") ? name : getThumPath() + name;
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return null;
		}
		// The recycle flag frees the full-size frame once the scaled copy exists, so only the
		// returned bitmap needs to be kept.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** Saves bitmap as name in the photo folder. */
	public static boolean saveImageToGallery(Context context, Bitmap bitmap, boolean isPng, String name) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(PHOTO_DIR);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// Quality 100 matters only for JPEG, since PNG is lossless and ignores it. A folder
			// that cannot be made shows up as the stream's FileNotFoundException, which is logged,
			// and false is returned.
			boolean ok = bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (IOException e) {
			log("Util", "saveImageToGallery(), " + e);
			return false;
		}
	}

	public static Bitmap getImageThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes every fourth pixel each way, e.g. a 4000x3000 photo comes back at 1000x750, a
		// sixteenth of the memory.
		options.inSampleSize = 4;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Decodes the photo arriving on the camera's data connection. */
	public static Bitmap getHttpBitmap(ProtocolParse pp) {
		try {
			InputStream in = ProtocolParse.dataSocket.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			log("Util", "getHttpBitmap(), " + e);
			return null;
		}
	}

	/** The lines of the GPS track file of a downloaded video. */
	public static ArrayList<String> readFile(String videoName) {
		ArrayList<String> lines = new ArrayList<String>();
		// The track sits beside the video with .txt in place of the extension, e.g. "clip.mp4"
		// reads "clip.txt" in the download folder; a missing file gives an empty list.
		File file = new File(getThumPath() + getFileNameNoEx(videoName) + ".txt");
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
		} catch (IOException e) {
			log("Util", "readFile(), " + e);
		}
		return lines;
	}
}
