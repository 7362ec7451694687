package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

// Stand-in for the Baidu map SDK's Geometry (old 2.x API): keeps a copy of its points.
public class Geometry {
	private GeoPoint[] points = new GeoPoint[0];
	private int pointSize;

	public void setPoint(GeoPoint point, int pixelSize) {
		points = new GeoPoint[] { point };
		pointSize = pixelSize;
	}

	/** Copies the array, so later changes to the caller's array do not reach it. */
	public void setPolyLine(GeoPoint[] points) {
		this.points = points.clone();
	}

	public GeoPoint[] getPoints() {
		return points.clone();
	}

	/** The size given to setPoint, in pixels. */
	public int getPointSize() {
		return pointSize;
	}
}
