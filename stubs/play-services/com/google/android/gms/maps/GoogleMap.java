package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Google Play services' GoogleMap (old maps API). It draws nothing: it keeps its
// markers, polylines and camera position so they can be read back. Camera moves end at once.
public final class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private InfoWindowAdapter infoWindowAdapter;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	/** Type of animateCamera's callback; the app passes null. */
	public interface CancelableCallback {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = new CameraPosition(update.target, update.zoom);
	}

	/**
	 * Duration and callback are ignored and the camera jumps at once; Play services animates and
	 * then calls onFinish or onCancel, which this callback type lacks.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		animateCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/** Removes every marker and polyline. */
	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		// Kept but never used; no info window is ever shown here.
		infoWindowAdapter = adapter;
	}

	/** The markers on the map, oldest first, for reading back. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** The polylines on the map, oldest first, for reading back. */
	public List<Polyline> getPolylines() {
		return polylines;
	}
}
