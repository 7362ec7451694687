package com.google.android.gms.common;

// Stand-in for Google Play services' ConnectionResult. The app only names the type.
public final class ConnectionResult {
	/**
	 * It has no error code or resolution here, unlike Play services.
	 */
	private ConnectionResult() {
	}
}
