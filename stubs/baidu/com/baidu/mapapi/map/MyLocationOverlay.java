package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

// Stand-in for the Baidu map SDK's MyLocationOverlay (old 2.x API): keeps the own-location data
// and mode. No taps reach it, since nothing is drawn.
public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING
	}

	private LocationData data;
	private LocationMode mode = LocationMode.NORMAL;
	private Drawable marker;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compass = true;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	protected boolean dispatchTap() {
		return false;
	}
}
