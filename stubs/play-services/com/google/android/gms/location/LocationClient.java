package com.google.android.gms.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Google Play services' LocationClient (old API). connect() reports onConnected on
// the main looper; with no device behind it, the listeners it keeps are never given a fix.
public class LocationClient implements GooglePlayServicesClient {
	private final ConnectionCallbacks connectionCallbacks;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean connecting;
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		// The context and failure listener are ignored, so onConnectionFailed is never called,
		// unlike Play services when connecting fails.
		this.connectionCallbacks = connectionCallbacks;
	}

	@Override
	public void connect() {
		if (connected || connecting)
			return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting)
					return;
				connecting = false;
				connected = true;
				connectionCallbacks.onConnected(null);
			}
		});
	}

	@Override
	public void disconnect() {
		connecting = false;
		connected = false;
		listeners.clear();
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isConnecting() {
		return connecting;
	}

	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeLocationUpdates(LocationListener listener) {
		listeners.remove(listener);
	}
}
