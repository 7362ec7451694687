/*
 * Splits one comma-separated $GPRMC sentence into fields and packs them into a PositionInfo.
 * Latitude and longitude are cut at fixed offsets into degree and minute strings, which
 * GeoLatLng.parse later combines into decimal degrees. Every field is kept as instance state and
 * overwritten on each call, so concurrent calls on one instance would interfere.
 */
package org.videolan.map;

import org.videolan.bean.PositionInfo;
import org.videolan.util.Util;

// $GPRMC协议解析
public class ParseGPRMC {
	private final static String TAG = "ParseGPRMC";
	private PositionInfo positionInfo;
	private String data = null;
	private String utcTime = null;// 格林威治时间
	private String localStatus = null;// 当前定位状态
	private String lat_degree = null;// 纬度-度
	private String lat_division = null;// 纬度-分
	private String lat_type = null;// 纬度-类型
	private String lng_degree = null;// 经度-度
	private String lng_division = null;// 经度-分
	private String lng_type = null;// 经度-类型
	private String speed = null;// 运动速度
	private String direction = null;// 运动方向(角度)
	private String utcData = null;// 日期
	private String mode = null;// 定位模式
	/**
	 * Returns null for null input; fewer than 10 fields throws ArrayIndexOutOfBoundsException.
	 */
	public PositionInfo parseInfo(String piecesData) {
		if (piecesData != null) {
			// String.split drops trailing empty fields, so a sentence ending in empty fields
			// yields fewer elements than it has commas.
			String[] gprmc = piecesData.split(",");
			for (int i = 0; i < gprmc.length; i++) {
				Util.log(TAG, "gprmc[" + i + "]=" + gprmc[i]);
			}
			utcTime = gprmc[1];
			localStatus = gprmc[2];
			Util.log(TAG, "gprmc[3]=" + gprmc[3]);
			Util.log(TAG, "gprmc[5]=" + gprmc[5]);
			// Latitude is ddmm.mmmm: two degree characters followed by seven minute characters,
			// e.g. 2232.1234 gives 22 and 32.1234. A shorter field throws
			// StringIndexOutOfBoundsException.
			if(gprmc[3] != null && !"".equals(gprmc[3])){
				lat_degree = gprmc[3].substring(0, 2);
				lat_division = gprmc[3].substring(2, 9);
				Util.log(TAG, "lat_degree="+lat_degree);
				Util.log(TAG, "lat_division="+lat_division);
			}else{
				lat_degree = null;
				lat_division = null;
			}
			lat_type = gprmc[4];
			// Longitude has three degree digits, e.g. 11356.7890 gives 113 and 56.7890.
			if(gprmc[5] != null && !"".equals(gprmc[5])){
				lng_degree = gprmc[5].substring(0, 3);
				lng_division = gprmc[5].substring(3, 10);
				Util.log(TAG, "lng_degree="+lng_degree);
				Util.log(TAG, "lng_degree="+lng_division);
			}else{
				lng_degree = null;
				lng_division = null;
			}
			lng_type = gprmc[6];
			speed = gprmc[7];
			direction = gprmc[8];
			utcData = gprmc[9];
			// Index 12 exists only when at least 13 fields survive the split; otherwise mode is
			// null.
			mode = gprmc.length > 12 ? gprmc[12] : null;
			positionInfo = new PositionInfo(utcData, utcTime, localStatus,
					lat_degree, lat_division, lat_type, lng_degree,
					lng_division, lng_type, speed, direction);
			return positionInfo;
		}
		return null;
	}

}
