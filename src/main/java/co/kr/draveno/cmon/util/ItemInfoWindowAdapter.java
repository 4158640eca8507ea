/*
 * Supplies the Google Maps info window body for markers that have an ItemEntity linked to them.
 * Callers register each pair with setItemForMarker, and the same map serves later lookups through
 * getItemForMarker.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.view.View;

import co.kr.draveno.cmon.dialog.ItemInfoWindow;
import co.kr.draveno.cmon.entity.ItemEntity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

public class ItemInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
	Context mContext;
	HashMap<Marker, ItemEntity> itemMap;
	
	public ItemInfoWindowAdapter(Context mContext) {
		this.mContext = mContext;
		itemMap = new HashMap<Marker, ItemEntity>();
	}
	
	public void setItemForMarker(Marker marker, ItemEntity item) {
		itemMap.put(marker, item);
	}
	
	public ItemEntity getItemForMarker(Marker marker) {
		return itemMap.get(marker);
	}
	
	public View getInfoContents(Marker marker) {
		// A marker with no linked item returns null, so the map falls back to its default
		// contents.
		ItemEntity item = itemMap.get(marker);
		View view = null;
		
		if(item != null) {
			view = new ItemInfoWindow(mContext, item).getView();
		}
		
		return view;
		
	}
	
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default window frame, so the map calls getInfoContents for the
		// body.
		return null;
	}
}
