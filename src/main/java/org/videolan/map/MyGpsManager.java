package org.videolan.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.videolan.util.Util;

/**
 * Hands each GPS fix from the phone's LocationManager to one callback. A later init replaces the
 * earlier callback, and stop, called when the screen that gave it is destroyed, lets it go.
 * Without a GPS provider or the permission, no fix is ever delivered.
 */
public class MyGpsManager {
	private static final String TAG = "MyGpsManager";
	private static final long MIN_TIME_MS = 1000;
	private static final float MIN_DISTANCE_M = 0;

	private static LocationManager sManager;
	private static LocationListener sListener;

	public interface LocationCallBack {
		void onCurrentLocation(Location location);
	}

	public static void init(Context context, final LocationCallBack callBack) {
		stop();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null || callBack == null)
			return;
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				callBack.onCurrentLocation(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M,
					listener, Looper.getMainLooper());
			sManager = manager;
			sListener = listener;
		} catch (SecurityException e) {
			Util.log(TAG, "no location permission: " + e);
		} catch (IllegalArgumentException e) {
			Util.log(TAG, "no GPS provider: " + e);
		}
	}

	public static void stop() {
		if (sManager != null && sListener != null)
			sManager.removeUpdates(sListener);
		sManager = null;
		sListener = null;
	}
}
