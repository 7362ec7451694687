/*
 * Writes each message to the Android log at info level, tagged "Logger".
 */
package org.videolan.view;

import android.util.Log;

/**
 * Log wrapper of the slide-to-delete local video lists.
 */
public class Logger {
	private static final String TAG = "Logger";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
