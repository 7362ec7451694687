package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Baidu map SDK's MapView (old 2.x API): a blank View that keeps its overlays
// and its controller's zoom and centre. It draws no map.
public class MapView extends View {
	private static final String KEY_ZOOM = "com.baidu.mapapi.map.MapView.zoom";
	private static final String KEY_LAT = "com.baidu.mapapi.map.MapView.latE6";
	private static final String KEY_LNG = "com.baidu.mapapi.map.MapView.lngE6";

	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Projection projection = new Projection(this);
	private boolean builtInZoomControls;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public Projection getProjection() {
		return projection;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	/** Saves the zoom and centre into the fragment's state. */
	public void onSaveInstanceState(Bundle state) {
		state.putFloat(KEY_ZOOM, controller.getZoomLevel());
		state.putInt(KEY_LAT, controller.getCenter().getLatitudeE6());
		state.putInt(KEY_LNG, controller.getCenter().getLongitudeE6());
	}

	/** Restores what onSaveInstanceState(Bundle) saved, if it is there. */
	public void onRestoreInstanceState(Bundle state) {
		if (!state.containsKey(KEY_ZOOM))
			return;
		controller.setZoom(state.getFloat(KEY_ZOOM));
		controller.animateTo(new GeoPoint(state.getInt(KEY_LAT), state.getInt(KEY_LNG)));
	}
}
