/*
 * Wraps a latitude/longitude pair, treated as WGS-84, together with a heading, and converts it for
 * two map SDKs: Baidu GeoPoints through the SDK converter on integer micro-degrees, and Google
 * LatLngs through Transform.wgs2gcj. parse builds an instance from a PositionInfo's degree and
 * minute strings. calDirection parses two consecutive positions, converts both for the chosen map
 * type and turns their difference into a compass bearing.
 */
package org.videolan.map;

import android.os.Parcelable;
import android.util.Pair;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.android.gms.maps.model.LatLng;

import org.videolan.bean.PositionInfo;

/**
 * The coordinates are also passed to Pair as first and second, so Pair equality and hashing
 * compare lat and lng but ignore direction.
 */
public class GeoLatLng extends Pair<Double, Double> {
	private final double lat;
	private final double lng;
	private float direction;

	public GeoLatLng(double latitude, double longitude) {
		this(latitude, longitude, 0);
	}

	public GeoLatLng(double latitude, double longitude, float direction) {
		super(latitude, longitude);
		this.lat = latitude;
		this.lng = longitude;
		this.direction = direction;
	}

	public double getLat() {
		return this.lat;
	}

	public double getLng() {
		return this.lng;
	}

	public float getDirection() {
		return this.direction;
	}

	public void setDirection(float d) {
		this.direction = d;
	}

	/**
	 * Degrees are scaled to integer micro-degrees with truncation toward zero before conversion,
	 * e.g. 22.5431 becomes 22543100.
	 */
	public GeoPoint getBaiduGeoPoint() {
		return CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(
				(int) (lat * 1E6), (int) (lng * 1E6)));
	}

	public static GeoPoint castToBaiduGeoPoint(double lat, double lng) {
		return CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(
				(int) (lat * 1E6), (int) (lng * 1E6)));
	}

	/**
	 * PointD.x is used as the latitude and y as the longitude.
	 */
	public LatLng getGoogleLatLng() {
		PointD gcjPoint = Transform.wgs2gcj(lat, lng);
		return new LatLng(gcjPoint.x, gcjPoint.y);
	}

	/**
	 * Decimal degrees are degree plus minutes/60, negated for S or W, e.g. degree 22, minutes 30.5
	 * and type S give -22.50833. Any other Parcelable yields null. A malformed number string or a
	 * null hemisphere string throws, and the exception is rethrown unchanged.
	 */
	public static GeoLatLng parse(Parcelable tmpp) throws Exception {
		try {
			
			GeoLatLng gLatLng = null;
			if (tmpp instanceof PositionInfo) {
				PositionInfo p = (PositionInfo) tmpp;
				
				double lat = Double.parseDouble(p.getLatDegree())
						+ Double.parseDouble(p.getLatDivision()) / 60.0;
				if (p.getLatType().equalsIgnoreCase("s"))
					lat *= -1.0;
				double lng = Double.parseDouble(p.getLngDegree())
						+ Double.parseDouble(p.getLngDivision()) / 60.0;
				if (p.getLngType().equalsIgnoreCase("w"))
					lng *= -1.0;
				float direction = Float.parseFloat(p.getDirection());
				gLatLng = new GeoLatLng(lat, lng, direction);
			}
			return gLatLng;
		} catch (Exception e) {
			throw e;
		}
	}

	public static LatLng castToGoogleLatLng(double lat, double lng) {
		PointD gcjPoint = Transform.wgs2gcj(lat, lng);
		return new LatLng(gcjPoint.x, gcjPoint.y);
	}

	/**
	 * mapType 0 selects Baidu coordinates and 1 selects Google; any other value returns 0.
	 */
	public static float calDirection(int mapType, PositionInfo prev,
			PositionInfo cur) throws Exception {
		float direction = 0.0f;
		switch (mapType) {
		case 0: // 百度地图
			direction = calBaiduDirection(parse(prev).getBaiduGeoPoint(),
					parse(cur).getBaiduGeoPoint());
			break;
		case 1: // 谷歌地图
			direction = calGoogleDirection(parse(prev).getGoogleLatLng(),
					parse(cur).getGoogleLatLng());
			break;
		}
		return direction;
	}

	// 百度地图计算方向偏角
	public static float calBaiduDirection(GeoPoint prev, GeoPoint cur) {
		// Returns a bearing in degrees clockwise from north, where x is the eastward and y the
		// northward change in micro-degrees. Each quadrant places atan(|x|/|y|) into its own 90°
		// band, e.g. x=-1, y=1 gives 360-45=315 and x=1, y=-1 gives 135. Pure axis moves give 0,
		// 90, 180 or 270, while identical points or a null argument give 0.
		double direction = 0.0;
		if (prev == null || cur == null)
			return (float) direction;
		// The int differences are converted to float, so very large deltas lose some precision.
		float x = cur.getLongitudeE6() - prev.getLongitudeE6();
		float y = cur.getLatitudeE6() - prev.getLatitudeE6();

		if (x != 0.0f || y != 0.0f) {
			if (x > 0 && y > 0) {
				// 右上角象限。方向向右上（0°~90°）
				direction = Math.toDegrees(Math.atan((float) x / y));
			} else if (x < 0 && y > 0) {
				// 左上角象限。方向向左上（270°~360°）
				direction = 360 - Math.toDegrees(Math.atan(-x / y));
			} else if (x < 0 && y < 0) {
				// 左下角象限。方向向左下（180°~270°）
				direction = 180 + Math.toDegrees(Math.atan(x / y));
			} else if (x > 0 && y < 0) {
				// 右下角象限。方向向右下（90°~180°）
				direction = 180 - Math.toDegrees(Math.atan(x / -y));
			} else if (x == 0) {
				// 正上、正下。
				if (y > 0)
					direction = 0;
				else
					direction = 180;
			} else if (y == 0) {
				// 正左、正右。
				if (x > 0)
					direction = 90;
				else
					direction = 270;
			}
		}
		return Double.valueOf(direction).floatValue();
	}

	// 谷歌地图计算方向偏角
	public static float calGoogleDirection(LatLng prev, LatLng cur) {
		// Uses the same bearing rule as calBaiduDirection, but the deltas come from double degrees
		// scaled by 1E6 and narrowed to float.
		double direction = 0.0;
		if (prev == null || cur == null)
			return (float) direction;
		float x = Double.valueOf(cur.longitude * 1E6 - prev.longitude * 1E6)
				.floatValue();
		float y = Double.valueOf(cur.latitude * 1E6 - prev.latitude * 1E6)
				.floatValue();

		if (x != 0.0f || y != 0.0f) {
			if (x > 0 && y > 0) {
				// 右上角象限。方向向右上（0°~90°）
				direction = Math.toDegrees(Math.atan((float) x / y));
			} else if (x < 0 && y > 0) {
				// 左上角象限。方向向左上（270°~360°）
				direction = 360 - Math.toDegrees(Math.atan(-x / y));
			} else if (x < 0 && y < 0) {
				// 左下角象限。方向向左下（180°~270°）
				direction = 180 + Math.toDegrees(Math.atan(x / y));
			} else if (x > 0 && y < 0) {
				// 右下角象限。方向向右下（90°~180°）
				direction = 180 - Math.toDegrees(Math.atan(x / -y));
			} else if (x == 0) {
				// 正上、正下。
				if (y > 0)
					direction = 0;
				else
					direction = 180;
			} else if (y == 0) {
				// 正左、正右。
				if (x > 0)
					direction = 90;
				else
					direction = 270;
			}
		}
		return Double.valueOf(direction).floatValue();
	}
	
	@Override
    public String toString() {
		return "Lat = "+getLat()+", Lng = "+getLng()+", Direction = "+getDirection();
	}
}
