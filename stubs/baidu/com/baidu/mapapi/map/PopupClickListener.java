package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's PopupClickListener (old 2.x API).
public interface PopupClickListener {
	void onClickedPopup(int index);
}
