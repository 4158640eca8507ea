package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Google Maps SupportMapFragment: a plain coloured view where the map would be,
 * and the GoogleMap stand-in, which reports its first camera position once the view is shown.
 */
public class SupportMapFragment extends Fragment {
	GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(215, 232, 201));
		map.reportCameraChange();
		return view;
	}

	public GoogleMap getMap() {
		// Never null here; the real getMap gives null until the fragment's view is ready.
		return map;
	}
}
