package com.google.android.gms.maps.model;

// Stand-in for Google Play services' CameraPosition (old maps API): where the map looks.
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	/**
	 * Play services' CameraPosition also carries tilt and bearing.
	 */
	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
