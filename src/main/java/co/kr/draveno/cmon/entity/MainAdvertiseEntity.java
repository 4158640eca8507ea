/*
 * Reads one ad from the server's JSON and returns null for a missing object, so callers can skip
 * an absent banner.
 */
package co.kr.draveno.cmon.entity;

import org.json.JSONObject;

/**
 * An ad picture: type 0 is the big banner, 1 the small one.
 */
public class MainAdvertiseEntity {
	int type;
	String image;

	/**
	 * Returns null when there is no ad object.
	 */
	public static MainAdvertiseEntity fromJSONObject(JSONObject jobj) {
		if (jobj == null)
			return null;
		MainAdvertiseEntity entity = new MainAdvertiseEntity();
		entity.type = jobj.optInt("type");
		// A missing image becomes an empty string, not null.
		entity.image = jobj.optString("image");
		return entity;
	}

	public int getType() {
		return type;
	}

	public String getImage() {
		return image;
	}
}
