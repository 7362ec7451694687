package com.google.android.gms.maps.model;

import java.util.Collection;

// Stand-in for Google Play services' Marker (old maps API): a marker the map keeps until
// remove() or the map's clear().
public final class Marker {
	private final MarkerOptions options;
	private final Collection<Marker> owner;

	/** Made by GoogleMap.addMarker; owner is the map's list of markers. */
	public Marker(MarkerOptions options, Collection<Marker> owner) {
		this.options = options;
		this.owner = owner;
	}

	public void remove() {
		owner.remove(this);
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}
}
