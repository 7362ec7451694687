package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

// Stand-in for the Baidu map SDK's MapController (old 2.x API): keeps the zoom and the centre.
// Moves end at once.
public class MapController {
	private float zoom = 12;
	private GeoPoint center = new GeoPoint(0, 0);
	private boolean clickEnabled;

	MapController() {
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void enableClick(boolean enabled) {
		clickEnabled = enabled;
	}

	/** A null point leaves the centre where it is. */
	public void animateTo(GeoPoint point) {
		if (point != null)
			center = point;
	}

	public float getZoomLevel() {
		return zoom;
	}

	public GeoPoint getCenter() {
		return center;
	}
}
