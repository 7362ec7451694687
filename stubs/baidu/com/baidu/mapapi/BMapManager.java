package com.baidu.mapapi;

import android.content.Context;

// Stand-in for the Baidu map SDK's BMapManager (old 2.x API): the map engine. There is no engine
// and no key check here, so init always succeeds.
public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}
}
