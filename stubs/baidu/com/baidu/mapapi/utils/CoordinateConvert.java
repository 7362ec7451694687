package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.videolan.map.ConverterBDGCJ;
import org.videolan.map.PointD;
import org.videolan.map.Transform;

// Stand-in for the Baidu map SDK's CoordinateConvert (old 2.x API): WGS-84 to BD-09, computed as
// WGS-84 -> GCJ-02 (Transform.wgs2gcj) -> BD-09 (ConverterBDGCJ.bd_encrypt).
public class CoordinateConvert {
	private CoordinateConvert() {
	}

	public static GeoPoint fromWgs84ToBaidu(GeoPoint wgs) {
		PointD gcj = Transform.wgs2gcj(wgs.getLatitudeE6() / 1E6, wgs.getLongitudeE6() / 1E6);
		PointD bd = ConverterBDGCJ.bd_encrypt(gcj.x, gcj.y);
		return new GeoPoint((int) Math.round(bd.x * 1E6), (int) Math.round(bd.y * 1E6));
	}
}
