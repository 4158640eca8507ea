/*
 * Carries an item's coupon in both directions: fromJSONObject reads the server's full coupon,
 * while toJSONObject writes only title, type and capacity.
 */
package co.kr.draveno.cmon.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The coupon a shop hands out for one item. A new coupon starts with an empty title.
 */
public class ItemCouponEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	int id;
	/**
	 * Empty rather than null, so toJSONObject always writes a title key for a coupon built
	 * locally.
	 */
	String title = "";
	int couponType;
	int capacity;
	int issuecount;
	String image;

	/**
	 * Returns null when there is no coupon object.
	 */
	public static ItemCouponEntity fromJSONObject(JSONObject jobj) {
		if (jobj == null)
			return null;
		ItemCouponEntity entity = new ItemCouponEntity();
		entity.id = jobj.optInt("id");
		// optString yields an empty string when title is missing, which replaces the default.
		entity.title = jobj.optString("title");
		entity.couponType = jobj.optInt("coupontype");
		entity.capacity = jobj.optInt("capacity");
		entity.issuecount = jobj.optInt("issuecount");
		// A missing image stays null rather than becoming an empty string.
		entity.image = jobj.optString("image", null);
		return entity;
	}

	public JSONObject toJSONObject() {
		JSONObject jobj = new JSONObject();
		// id, issuecount and image are never written here; only the three fields with setters go
		// out.
		try {
			jobj.put("title", title);
			jobj.put("coupontype", couponType);
			jobj.put("capacity", capacity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getIssuecount() {
		return issuecount;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
