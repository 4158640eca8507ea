/*
 * Wraps the map view in a FrameLayout that reports every touch to an optional listener, then
 * passes the touch on unchanged.
 */
package co.kr.draveno.cmon.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells its listener when the map is touched, so a surrounding ScrollView can
 * be kept from taking the gesture.
 */
public class WorkaroundMapFragment extends SupportMapFragment {
	/**
	 * Null until setListener is called; until then, touches simply pass through.
	 */
	OnTouchListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View map = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout wrapper = new FrameLayout(getActivity()) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				// Called for every event of a gesture, not just the first, and before the map
				// handles it. The event is never consumed here.
				if (mListener != null)
					mListener.onTouch();
				return super.dispatchTouchEvent(event);
			}
		};
		wrapper.addView(map);
		return wrapper;
	}

	public void setListener(OnTouchListener listener) {
		mListener = listener;
	}

	public interface OnTouchListener {
		public void onTouch();
	}
}
