package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.videolan.map.Transform;

// Stand-in for the Baidu map SDK's DistanceUtil (old 2.x API): great-circle distance in metres.
public class DistanceUtil {
	private DistanceUtil() {
	}

	public static double getDistance(GeoPoint a, GeoPoint b) {
		return Transform.distance(a.getLatitudeE6() / 1E6, a.getLongitudeE6() / 1E6,
				b.getLatitudeE6() / 1E6, b.getLongitudeE6() / 1E6);
	}
}
