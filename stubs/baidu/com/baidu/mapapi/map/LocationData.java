package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's LocationData (old 2.x API): the fix shown by MyLocationOverlay.
public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
