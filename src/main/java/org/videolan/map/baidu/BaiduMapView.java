/*
 * Hides the shared static popup on the first finger-down of each touch and still passes every
 * event to MapView, so dragging and zooming work as before; with pop null, touches pass straight
 * through.
 */
package org.videolan.map.baidu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

/**
 * The Baidu map view of the map_baidu layout (id baidu_mapview). A touch on the map hides the
 * popup that the map fragment last published in pop.
 */
public class BaiduMapView extends MapView {
	public static PopupOverlay pop;

	public BaiduMapView(Context context) {
		super(context);
	}

	public BaiduMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && pop != null)
			pop.hidePop();
		return super.onTouchEvent(event);
	}
}
