/*
 * Represents one item as the server sends and receives it. fromJSONObject requires an id and a
 * title and fills everything else leniently, including a nested ItemCouponEntity. toJSONObject
 * writes back only the editable fields and leaves out date, status, images, coupon and the
 * per-user flags. Identity is the id alone, so lists, extras and sets compare items by id whatever
 * their other fields hold.
 */
package co.kr.draveno.cmon.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listed item. It travels between screens as an Intent extra, so it is Serializable. Two items
 * are equal when their ids are.
 */
public class ItemEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	int id;
	String title, desc, mapdesc, name, phone;
	// -1 means not chosen yet, as PostActivity checks before sending.
	int category = -1, subcategory = -1;
	/**
	 * Filter ids in server order. The list is never null after construction, but setFilters may
	 * replace it with any list.
	 */
	ArrayList<Integer> filters = new ArrayList<Integer>();
	long price;
	int pricetype;
	double lat, lng;
	long date;
	int status;
	/**
	 * Each image slot is null when the server sent none.
	 */
	String image1, image2, image3, image4, image5, image6;
	/**
	 * Null when the item came without a coupon object.
	 */
	ItemCouponEntity coupon;
	/**
	 * Per-user flags read from the server; toJSONObject never sends them back.
	 */
	boolean favorite, gotcoupon;

	/**
	 * Returns null for input without an id or a title.
	 */
	public static ItemEntity fromJSONObject(JSONObject jobj) {
		if (jobj == null)
			return null;
		ItemEntity entity = new ItemEntity();
		try {
			// getInt and getString throw for a missing key or an unconvertible value, so an item
			// without an id or a title is rejected whole.
			entity.id = jobj.getInt("id");
			entity.title = jobj.getString("title");
		} catch (JSONException e) {
			return null;
		}
		entity.desc = jobj.optString("desc");
		entity.mapdesc = jobj.optString("mapdesc");
		entity.name = jobj.optString("name");
		entity.phone = jobj.optString("phone");
		// optInt gives 0 for a missing key, so a parsed item never keeps the -1 default. For
		// example, input without a category yields category 0.
		entity.category = jobj.optInt("category");
		entity.subcategory = jobj.optInt("subcategory");
		JSONArray jfilters = jobj.optJSONArray("filters");
		// The null check sits in the loop condition, so a missing filters array just leaves the
		// list empty.
		for (int i = 0; jfilters != null && i < jfilters.length(); i++)
			entity.filters.add(jfilters.optInt(i));
		entity.price = jobj.optLong("price");
		entity.pricetype = jobj.optInt("pricetype");
		// optDouble gives NaN, not 0, when lat or lng is absent.
		entity.lat = jobj.optDouble("lat");
		entity.lng = jobj.optDouble("lng");
		entity.date = jobj.optLong("date");
		entity.status = jobj.optInt("status");
		entity.image1 = jobj.optString("image1", null);
		entity.image2 = jobj.optString("image2", null);
		entity.image3 = jobj.optString("image3", null);
		entity.image4 = jobj.optString("image4", null);
		entity.image5 = jobj.optString("image5", null);
		entity.image6 = jobj.optString("image6", null);
		// ItemCouponEntity.fromJSONObject returns null for a null object, so when the coupon key
		// is missing, coupon stays null.
		entity.coupon = ItemCouponEntity.fromJSONObject(jobj.optJSONObject("coupon"));
		entity.favorite = jobj.optBoolean("favorite");
		entity.gotcoupon = jobj.optBoolean("gotcoupon");
		return entity;
	}

	public JSONObject toJSONObject() {
		JSONObject jobj = new JSONObject();
		try {
			// The id has no setter, so an item built locally always writes 0 here.
			jobj.put("id", id);
			jobj.put("title", title);
			jobj.put("desc", desc);
			jobj.put("mapdesc", mapdesc);
			jobj.put("name", name);
			jobj.put("phone", phone);
			jobj.put("category", category);
			jobj.put("subcategory", subcategory);
			jobj.put("filters", new JSONArray(filters));
			jobj.put("price", price);
			jobj.put("pricetype", pricetype);
			jobj.put("lat", lat);
			jobj.put("lng", lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id counts: two items with the same id but different titles are equal, and
		// hashCode returns the id to stay consistent with equals.
		return o instanceof ItemEntity && ((ItemEntity) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMapdesc() {
		return mapdesc;
	}

	public void setMapdesc(String mapdesc) {
		this.mapdesc = mapdesc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(int subcategory) {
		this.subcategory = subcategory;
	}

	public ArrayList<Integer> getFilters() {
		return filters;
	}

	public void setFilters(ArrayList<Integer> filters) {
		this.filters = filters;
	}

	public long getPrice() {
		return price;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public int getPricetype() {
		return pricetype;
	}

	public void setPricetype(int pricetype) {
		this.pricetype = pricetype;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public long getDate() {
		return date;
	}

	public int getStatus() {
		return status;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public String getImage3() {
		return image3;
	}

	public void setImage3(String image3) {
		this.image3 = image3;
	}

	public String getImage4() {
		return image4;
	}

	public void setImage4(String image4) {
		this.image4 = image4;
	}

	public String getImage5() {
		return image5;
	}

	public void setImage5(String image5) {
		this.image5 = image5;
	}

	public String getImage6() {
		return image6;
	}

	public void setImage6(String image6) {
		this.image6 = image6;
	}

	public ItemCouponEntity getCoupon() {
		return coupon;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public boolean isGotCoupon() {
		return gotcoupon;
	}
}
