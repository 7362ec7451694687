package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

// Stand-in for Google Play services' BitmapDescriptor (old maps API): keeps the marker image.
public final class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The image it was made from, for reading back. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
