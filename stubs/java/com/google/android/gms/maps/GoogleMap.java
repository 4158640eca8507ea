package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API's GoogleMap, which is not served in a form this app can
 * use and needs Google Play services to render. It keeps the camera, the markers and the listeners,
 * and reports a camera change after each move on the main thread, as the real map does. It draws
 * nothing.
 */
public class GoogleMap {
	CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	List<Marker> markers = new ArrayList<Marker>();
	OnCameraChangeListener onCameraChangeListener;
	OnMarkerClickListener onMarkerClickListener;
	OnInfoWindowClickListener onInfoWindowClickListener;
	InfoWindowAdapter infoWindowAdapter;
	Handler handler = new Handler(Looper.getMainLooper());

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	/**
	 * Ignored here; the real map shows the my-location layer and needs location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public float getMaxZoomLevel() {
		// Fixed at 21 here; the real value depends on the map type and the camera's place.
		return 21;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.cameraPosition;
		reportCameraChange();
	}

	void reportCameraChange() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null)
					onCameraChangeListener.onCameraChange(cameraPosition);
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		// The options' position and icon are ignored here; the real marker takes them.
		Marker marker = new Marker(this);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	/** The markers now on the map, for a look from outside (the real map keeps them to itself). */
	public List<Marker> getMarkers() {
		return markers;
	}
}
