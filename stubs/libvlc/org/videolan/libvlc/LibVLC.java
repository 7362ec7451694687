package org.videolan.libvlc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import android.util.Log;
import android.view.Surface;

/**
 * Stand-in for libVLC's LibVLC (the video decoder and player, old Java API), with this camera's
 * additions decodeIDRFrame and the subtitle reader. It renders nothing: it keeps the MRL and a play
 * state, and sends through EventHandler the events a player sends.
 * <ul>
 * <li>A file:// MRL opens when its file exists, else MediaPlayerEncounteredError; any other MRL
 * (the camera's rtsp streams) opens. Opening sends MediaPlayerPlaying, tells the attached
 * IVideoPlayer a VIDEO_WIDTH x VIDEO_HEIGHT picture, then sends MediaPlayerVout and
 * MediaPlayerPositionChanged.</li>
 * <li>An open media is LENGTH_MS long (nothing is decoded, so no length can be measured). The
 * time starts at 0 and moves only through setTime; stop sets it back to 0.</li>
 * <li>playSubTitle hands the registered listener each $GPRMC sentence stored in the file.</li>
 * </ul>
 */
public class LibVLC {
	private static final String TAG = "LibVLC";

	public static final int HW_ACCELERATION_DISABLED = 0;
	public static final int HW_ACCELERATION_FULL = 2;

	/** The length of every open media, in ms. */
	public static final long LENGTH_MS = 60000;
	/** The picture size told to the attached IVideoPlayer. */
	public static final int VIDEO_WIDTH = 1280;
	public static final int VIDEO_HEIGHT = 720;

	/** How long playSubTitle waits for the listener's callback to be set. */
	private static final long SUBTITLE_WAIT_MS = 5000;
	private static final byte[] GPRMC = { '$', 'G', 'P', 'R', 'M', 'C' };
	private static final int MAX_SENTENCE = 128;

	private static final int STOPPED = 0;
	private static final int PLAYING = 1;
	private static final int PAUSED = 2;

	private static LibVLC sInstance;

	private String mMrl;
	private int mState = STOPPED;
	private long mTime;
	private int mHardwareAcceleration = HW_ACCELERATION_DISABLED;
	private boolean mVideoPlayerActivityCreated;
	private Surface mSurface;
	private IVideoPlayer mPlayer;
	private SubTitleReadListener mSubTitleListener;

	/** The one instance. */
	public static synchronized LibVLC getInstance() {
		if (sInstance == null) {
			sInstance = new LibVLC();
		}
		return sInstance;
	}

	private LibVLC() {
	}

	/** Opens and plays the media at mrl from its start. */
	public synchronized void playMRL(String mrl) {
		Log.d(TAG, "playMRL " + mrl);
		mMrl = mrl;
		mState = STOPPED;
		mTime = 0;
		// Events go out on the caller's thread before playMRL returns, while libVLC raises them
		// later from its own threads; handlers still get them only when their looper runs.
		open();
	}

	/** The last MRL given to playMRL. */
	public synchronized String getMRL() {
		return mMrl;
	}

	/** Resumes a paused media, or opens the last MRL again after a stop. */
	public synchronized void play() {
		if (mState == PAUSED) {
			mState = PLAYING;
			send(EventHandler.MediaPlayerPlaying);
		} else if (mState == STOPPED && mMrl != null) {
			open();
		}
	}

	public synchronized void pause() {
		if (mState == PLAYING) {
			mState = PAUSED;
			send(EventHandler.MediaPlayerPaused);
		}
	}

	public synchronized void stop() {
		if (mState != STOPPED) {
			mState = STOPPED;
			mTime = 0;
			send(EventHandler.MediaPlayerStopped);
		}
	}

	public synchronized boolean isPlaying() {
		return mState == PLAYING;
	}

	/** LENGTH_MS while a media is open (playing or paused), else 0. */
	public synchronized long getLength() {
		return mState == STOPPED ? 0 : LENGTH_MS;
	}

	/** The time in ms. */
	public synchronized long getTime() {
		return mTime;
	}

	/** Moves an open media to time ms (kept within the length); returns the time now set. */
	public synchronized long setTime(long time) {
		if (mState != STOPPED) {
			mTime = Math.max(0, Math.min(time, LENGTH_MS));
			send(EventHandler.MediaPlayerPositionChanged);
		}
		return mTime;
	}

	/** 1 while a media is open, else 0. */
	public synchronized int getVideoTracksCount() {
		return mState == STOPPED ? 0 : 1;
	}

	public synchronized void attachSurface(Surface surface, IVideoPlayer player) {
		mSurface = surface;
		mPlayer = player;
		if (mState != STOPPED) {
			tellSurfaceSize();
		}
	}

	public synchronized void detachSurface() {
		mSurface = null;
		mPlayer = null;
	}

	public synchronized void eventVideoPlayerActivityCreated(boolean created) {
		mVideoPlayerActivityCreated = created;
	}

	public synchronized int getHardwareAcceleration() {
		return mHardwareAcceleration;
	}

	public synchronized void setHardwareAcceleration(int mode) {
		// The mode is only stored, and nothing here reads it to choose a decoder.
		mHardwareAcceleration = mode;
	}

	/** libVLC clears its log buffer here; the stand-in keeps none, so this does nothing. */
	public void clearBuffer() {
	}

	/**
	 * Stands in for decoding one H.264 IDR frame: returns an NV21 picture of width*height*3/2
	 * bytes in one colour derived from the first len bytes of data (so different frames give
	 * different pictures), or null for empty input.
	 */
	public byte[] decodeIDRFrame(byte[] data, int len, int width, int height) {
		if (data == null || Math.min(len, data.length) <= 0 || width <= 0 || height <= 0) {
			return null;
		}
		CRC32 crc = new CRC32();
		crc.update(data, 0, Math.min(len, data.length));
		long value = crc.getValue();
		int lumaSize = width * height;
		byte[] frame = new byte[lumaSize * 3 / 2];
		Arrays.fill(frame, 0, lumaSize, (byte) (16 + (value & 0xff) % 220));
		for (int i = lumaSize; i + 1 < frame.length; i += 2) {
			frame[i] = (byte) (value >> 8); // V
			frame[i + 1] = (byte) (value >> 16); // U
		}
		return frame;
	}

	/** The listener that playSubTitle feeds. */
	public synchronized void registSubTitleListener(SubTitleReadListener listener) {
		mSubTitleListener = listener;
	}

	/**
	 * Reads the file named by mrl (file:///path or a plain path) and, on a background thread,
	 * hands each $GPRMC sentence in it, in order, to the registered listener's callback, with its
	 * time in microseconds since the first sentence (from the sentence's hhmmss field). The
	 * callback may be set after this call: the thread waits up to SUBTITLE_WAIT_MS for it.
	 */
	public void playSubTitle(String mrl) {
		final SubTitleReadListener listener;
		synchronized (this) {
			listener = mSubTitleListener;
		}
		final String path = mrl != null && mrl.startsWith("file://") ? mrl.substring("file://".length()) : mrl;
		if (listener == null || path == null) {
			Log.d(TAG, "playSubTitle: no listener or no file");
			return;
		}
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> sentences = readSentences(path);
					OnSubTitleCallback callback = listener.awaitCallback(SUBTITLE_WAIT_MS);
					if (callback == null) {
						Log.d(TAG, "playSubTitle: no callback set");
						return;
					}
					int first = -1;
					long time = 0;
					for (String sentence : sentences) {
						int second = secondOfDay(sentence);
						if (second >= 0) {
							if (first < 0) {
								first = second;
							}
							int elapsed = second - first;
							if (elapsed < 0) { // past midnight
								elapsed += 24 * 3600;
							}
							time = elapsed * 1000000L;
						}
						callback.getSubTitleData(sentence, time);
					}
				} catch (IOException e) {
					Log.d(TAG, "playSubTitle: " + e);
				} catch (InterruptedException e) {
					Log.d(TAG, "playSubTitle interrupted");
				}
			}
		}, "LibVLC-subtitle");
		reader.setDaemon(true);
		reader.start();
	}

	/** Receives the subtitle samples that playSubTitle reads. */
	public class SubTitleReadListener {
		private OnSubTitleCallback mCallback;

		public synchronized void setSubtitleCallback(OnSubTitleCallback callback) {
			mCallback = callback;
			notifyAll();
		}

		/**
		 * Waits up to about timeout ms for the callback, counted in 100 ms waits rather than read
		 * from a clock, which a test host may hold still.
		 */
		synchronized OnSubTitleCallback awaitCallback(long timeout) throws InterruptedException {
			for (long waited = 0; mCallback == null && waited < timeout; waited += 100) {
				wait(100);
			}
			return mCallback;
		}
	}

	public interface OnSubTitleCallback {
		/** data: one subtitle sample ($GPRMC sentence); time: its time in microseconds. */
		void getSubTitleData(String data, long time);
	}

	/** Opens mMrl and starts playing it, or reports an error for a missing local file. */
	private void open() {
		if (mMrl.startsWith("file://") && !new File(mMrl.substring("file://".length())).isFile()) {
			Log.d(TAG, "no such file: " + mMrl);
			send(EventHandler.MediaPlayerEncounteredError);
			return;
		}
		mState = PLAYING;
		send(EventHandler.MediaPlayerPlaying);
		tellSurfaceSize();
		send(EventHandler.MediaPlayerVout);
		send(EventHandler.MediaPlayerPositionChanged);
	}

	private void tellSurfaceSize() {
		if (mPlayer != null) {
			mPlayer.setSurfaceSize(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
		}
	}

	private static void send(int event) {
		EventHandler.getInstance().callback(event);
	}

	/**
	 * The $GPRMC sentences in the file, in order. A sentence runs from "$GPRMC" to the two
	 * checksum characters after its '*', or up to the first byte that is not printable text
	 * (CR, LF, NUL, binary data) or the next '$'.
	 */
	static List<String> readSentences(String path) throws IOException {
		List<String> sentences = new ArrayList<String>();
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[64 * 1024];
			StringBuilder sentence = null; // the sentence being read, after "$GPRMC"
			int star = -1; // its length just after its '*'
			int matched = 0; // bytes of "$GPRMC" matched so far
			int n;
			while ((n = in.read(buf)) > 0) {
				for (int i = 0; i < n; i++) {
					int b = buf[i] & 0xff;
					if (sentence != null) {
						boolean taken = b >= 0x20 && b < 0x7f && b != '$' && sentence.length() < MAX_SENTENCE;
						if (taken) {
							sentence.append((char) b);
							if (b == '*' && star < 0) {
								star = sentence.length();
							}
							if (star < 0 || sentence.length() < star + 2) {
								continue;
							}
						}
						sentences.add(sentence.toString());
						sentence = null;
						star = -1;
						if (taken || b != '$') {
							continue;
						}
					}
					if (b == GPRMC[matched]) {
						matched++;
						if (matched == GPRMC.length) {
							sentence = new StringBuilder("$GPRMC");
							matched = 0;
						}
					} else {
						matched = b == '$' ? 1 : 0;
					}
				}
			}
			if (sentence != null) {
				sentences.add(sentence.toString());
			}
		} finally {
			in.close();
		}
		return sentences;
	}

	/** The second of the day in the sentence's hhmmss field, or -1. */
	private static int secondOfDay(String sentence) {
		String[] fields = sentence.split(",");
		if (fields.length < 2 || fields[1].length() < 6) {
			return -1;
		}
		try {
			int h = Integer.parseInt(fields[1].substring(0, 2));
			int m = Integer.parseInt(fields[1].substring(2, 4));
			int s = Integer.parseInt(fields[1].substring(4, 6));
			return h * 3600 + m * 60 + s;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
