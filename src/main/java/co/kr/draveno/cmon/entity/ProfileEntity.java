/*
 * Reads the signed-in user's profile from one JSON object. Every field is optional and falls back
 * to an empty string or 0.
 */
package co.kr.draveno.cmon.entity;

import org.json.JSONObject;

/**
 * The signed-in user's profile. sex is a position in R.array.sex.
 */
public class ProfileEntity {
	String name, tel, intro;
	int sex;

	/**
	 * Returns null when there is no profile object.
	 */
	public static ProfileEntity fromJSONObject(JSONObject jobj) {
		if (jobj == null)
			return null;
		ProfileEntity entity = new ProfileEntity();
		entity.name = jobj.optString("name");
		entity.tel = jobj.optString("tel");
		entity.intro = jobj.optString("intro");
		// A missing sex becomes 0, the first entry of R.array.sex.
		entity.sex = jobj.optInt("sex");
		return entity;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getIntro() {
		return intro;
	}

	public int getSex() {
		return sex;
	}
}
