package com.google.android.gms.maps;

// Stand-in for Google Play services' Projection (old maps API). The app only declares a field of
// this type.
public final class Projection {
	private Projection() {
	}
}
