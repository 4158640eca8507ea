/*
 * Turns one place text search result into a Serializable value, and takes the coordinates from the
 * nested geometry.location object when it is present.
 */
package co.kr.draveno.cmon.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One result of the place text search: name, formatted_address and geometry.location.
 */
public class GoogleSearchResultEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	String name, address;
	/**
	 * True only when geometry.location was present. Otherwise lat and lng stay 0, so read them
	 * only after hasGeometry.
	 */
	boolean geometry;
	double lat, lng;

	public static GoogleSearchResultEntity fromJSONObject(JSONObject jobj) {
		GoogleSearchResultEntity entity = new GoogleSearchResultEntity();
		entity.name = jobj.optString("name");
		entity.address = jobj.optString("formatted_address");
		JSONObject jgeometry = jobj.optJSONObject("geometry");
		// Either level of nesting may be absent; the null checks let a result without coordinates
		// parse without throwing.
		JSONObject jlocation = jgeometry == null ? null : jgeometry.optJSONObject("location");
		if (jlocation != null) {
			entity.geometry = true;
			entity.lat = jlocation.optDouble("lat");
			entity.lng = jlocation.optDouble("lng");
		}
		return entity;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public boolean hasGeometry() {
		return geometry;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
