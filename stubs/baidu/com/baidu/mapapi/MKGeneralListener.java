package com.baidu.mapapi;

// Stand-in for the Baidu map SDK's MKGeneralListener (old 2.x API). The stand-in engine never
// calls it.
public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
