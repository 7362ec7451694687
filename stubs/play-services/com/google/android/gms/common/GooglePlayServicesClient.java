package com.google.android.gms.common;

import android.os.Bundle;

// Stand-in for Google Play services' GooglePlayServicesClient (old API) and its callbacks.
public interface GooglePlayServicesClient {
	void connect();

	void disconnect();

	boolean isConnected();

	boolean isConnecting();

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
