package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** Stand-in for the Google Maps Marker: showing its info window asks the map's adapter for it. */
public final class Marker {
	final GoogleMap map;

	public Marker(GoogleMap map) {
		this.map = map;
	}

	public void showInfoWindow() {
		// Only asks the adapter here; no window is drawn.
		if (map.getInfoWindowAdapter() != null && map.getInfoWindowAdapter().getInfoWindow(this) == null)
			map.getInfoWindowAdapter().getInfoContents(this);
	}
}
