/*
 * Static-only maths. wgs2gcj adds an offset from delta, built from two polynomial-plus-sine
 * series, to any point inside a rough China bounding box. gcj2wgs_exact inverts that by repeated
 * correction, and distance is independent of both.
 */
package org.videolan.map;

/**
 * China map datum conversions between WGS-84 (GPS) and GCJ-02, and the great-circle distance.
 * Points are (latitude, longitude) in degrees; a returned PointD has x = latitude, y = longitude.
 */
public class Transform {
	// Krasovsky 1940 ellipsoid, on which the GCJ-02 offset is computed.
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double EARTH_RADIUS = 6371000.0;

	/**
	 * WGS-84 to GCJ-02. Points outside China come back unchanged.
	 */
	public static PointD wgs2gcj(double wgsLat, double wgsLon) {
		if (outOfChina(wgsLat, wgsLon))
			return new PointD(wgsLat, wgsLon);
		double[] d = delta(wgsLat, wgsLon);
		return new PointD(wgsLat + d[0], wgsLon + d[1]);
	}

	/**
	 * GCJ-02 to WGS-84, found by iterating until wgs2gcj of the result is within 1e-9 degrees of
	 * the input.
	 */
	public static PointD gcj2wgs_exact(double gcjLat, double gcjLon) {
		double lat = gcjLat, lon = gcjLon;
		// Fixed-point iteration: each pass maps the guess forward and subtracts the error, so the
		// first pass lands at the input minus the offset at the input. Outside China the offset is
		// zero and the loop breaks at once, returning the input. If 30 passes do not get within
		// 1e-9, the last guess is returned as is.
		for (int i = 0; i < 30; i++) {
			PointD p = wgs2gcj(lat, lon);
			double dLat = p.x - gcjLat;
			double dLon = p.y - gcjLon;
			if (Math.abs(dLat) < 1e-9 && Math.abs(dLon) < 1e-9)
				break;
			lat -= dLat;
			lon -= dLon;
		}
		return new PointD(lat, lon);
	}

	/**
	 * Great-circle (haversine) distance in metres on a sphere of the Earth's mean radius.
	 */
	public static double distance(double latA, double lonA, double latB, double lonB) {
		double phiA = Math.toRadians(latA);
		double phiB = Math.toRadians(latB);
		double sinDPhi = Math.sin((phiB - phiA) / 2);
		double sinDLambda = Math.sin(Math.toRadians(lonB - lonA) / 2);
		double h = sinDPhi * sinDPhi + Math.cos(phiA) * Math.cos(phiB) * sinDLambda * sinDLambda;
		// Clamping to 1 keeps rounding from pushing asin outside its domain into NaN for
		// near-antipodal points. Example: two points 1 degree of latitude apart on one meridian
		// give h = sin²(0.5°), and 2·6371000·asin(sin 0.5°) ≈ 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	private static boolean outOfChina(double lat, double lon) {
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	// The GCJ-02 offset (dLat, dLon) in degrees at a WGS-84 point.
	private static double[] delta(double lat, double lon) {
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		// magic is 1 − EE·sin²(lat). The two divisions below turn the series values into degrees
		// using the meridian radius A(1−EE)/magic^1.5 and the parallel radius A·cos(lat)/√magic.
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLat, dLon };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
