package org.videolan.libvlc;

import java.util.ArrayList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for libVLC's EventHandler: hands each player event to every added Handler as a Message
 * whose data holds the event under "event". Messages are queued with sendMessage, so they arrive
 * when the handler's looper runs.
 */
public class EventHandler {

	public static final int MediaParsedChanged = 3;
	public static final int MediaPlayerPlaying = 0x104;
	public static final int MediaPlayerPaused = 0x105;
	public static final int MediaPlayerStopped = 0x106;
	public static final int MediaPlayerEndReached = 0x109;
	public static final int MediaPlayerEncounteredError = 0x10a;
	public static final int MediaPlayerPositionChanged = 0x10c;
	public static final int MediaPlayerVout = 0x112;
	public static final int HardwareAccelerationError = 0x3000;

	private static final EventHandler sInstance = new EventHandler();

	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

	public static EventHandler getInstance() {
		return sInstance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public synchronized void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	/** Queues the event on every added handler. */
	synchronized void callback(int event) {
		// Here only LibVLC's send calls this; in libVLC the native player calls it.
		for (Handler handler : mHandlers) {
			Bundle data = new Bundle();
			data.putInt("event", event);
			Message msg = Message.obtain();
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
