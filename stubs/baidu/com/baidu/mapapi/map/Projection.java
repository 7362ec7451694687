package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

// Stand-in for the Baidu map SDK's Projection (old 2.x API): screen pixel to map point, with a
// plain Web Mercator of 256-pixel tiles centred on the controller's centre at its zoom.
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		MapController controller = mapView.getController();
		GeoPoint center = controller.getCenter();
		double world = 256 * Math.pow(2, controller.getZoomLevel());
		double centerLat = Math.toRadians(center.getLatitudeE6() / 1E6);
		double cx = (center.getLongitudeE6() / 1E6 + 180) / 360 * world;
		double cy = (1 - Math.log(Math.tan(centerLat) + 1 / Math.cos(centerLat)) / Math.PI) / 2 * world;
		double wx = cx + x - mapView.getWidth() / 2.0;
		double wy = cy + y - mapView.getHeight() / 2.0;
		double lon = wx / world * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
