package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the Baidu map SDK's GraphicsOverlay (old 2.x API): keeps its Graphics by id.
public class GraphicsOverlay extends Overlay {
	private final Map<Long, Graphic> graphics = new LinkedHashMap<Long, Graphic>();
	private long nextId = 1;

	public GraphicsOverlay(MapView mapView) {
	}

	/** Adds the graphic and returns its id. */
	public long setData(Graphic graphic) {
		long id = nextId++;
		graphics.put(id, graphic);
		return id;
	}

	public void removeAll() {
		graphics.clear();
	}

	/** The graphics, oldest first, for reading back. */
	public List<Graphic> getAllGraphics() {
		return new ArrayList<Graphic>(graphics.values());
	}
}
