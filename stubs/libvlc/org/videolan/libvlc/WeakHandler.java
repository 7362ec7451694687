package org.videolan.libvlc;

import java.lang.ref.WeakReference;

import android.os.Handler;

/**
 * Stand-in for libVLC's WeakHandler: a Handler on the creating thread's looper that holds its
 * owner weakly.
 */
public abstract class WeakHandler<T> extends Handler {
	private final WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	/** The owner, or null once it has been collected. */
	public T getOwner() {
		return mOwner.get();
	}
}
