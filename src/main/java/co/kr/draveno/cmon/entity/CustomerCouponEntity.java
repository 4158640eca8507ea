/*
 * Builds a customer coupon from one server JSON object. Only the id is required; every other field
 * falls back to the org.json defaults.
 */
package co.kr.draveno.cmon.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A coupon the signed-in customer holds.
 */
public class CustomerCouponEntity {
	int id;
	String title, itemTitle, image;
	int couponType;
	boolean used, expired;

	public static CustomerCouponEntity fromJSONObject(JSONObject jobj) {
		CustomerCouponEntity entity = new CustomerCouponEntity();
		try {
			// A missing or non-numeric id makes the whole coupon unusable, so the parser returns
			// null and callers must skip that entry.
			entity.id = jobj.getInt("id");
		} catch (JSONException e) {
			return null;
		}
		entity.title = jobj.optString("title");
		entity.itemTitle = jobj.optString("itemtitle");
		// Unlike the titles, a missing image stays null rather than becoming an empty string.
		entity.image = jobj.optString("image", null);
		entity.couponType = jobj.optInt("coupontype");
		entity.used = jobj.optBoolean("used");
		entity.expired = jobj.optBoolean("expired");
		return entity;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public String getImage() {
		return image;
	}

	public int getCouponType() {
		return couponType;
	}

	public boolean isUsed() {
		return used;
	}

	public boolean isExpired() {
		return expired;
	}
}
