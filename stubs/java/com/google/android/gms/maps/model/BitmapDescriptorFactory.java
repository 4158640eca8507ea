package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps BitmapDescriptorFactory. */
public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		// Needs no maps initialization here, unlike the real factory.
		return new BitmapDescriptor(resourceId);
	}
}
