package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

// Stand-in for Google Play services' BitmapDescriptorFactory (old maps API).
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}
}
