/*
 * Mutable pair of doubles; Transform fills x with the latitude and y with the longitude.
 */
package org.videolan.map;

/**
 * A coordinate pair in degrees: x is the latitude and y the longitude.
 */
public class PointD {
	public double x;
	public double y;

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "PointD(" + x + ", " + y + ")";
	}
}
