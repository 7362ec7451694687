/*
 * The anchor is kept but unread here; the SDK places the marker by it.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

// Stand-in for the Baidu map SDK's OverlayItem (old 2.x API): one marker of an ItemizedOverlay.
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private float anchorX = 0.5f;
	private float anchorY = 1.0f;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public void setAnchor(float x, float y) {
		anchorX = x;
		anchorY = y;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public Drawable getMarker() {
		return marker;
	}
}
