package com.baidu.mapapi.map;

// Stand-in for the Baidu map SDK's Overlay (old 2.x API): the element type of MapView.getOverlays().
public abstract class Overlay {
}
