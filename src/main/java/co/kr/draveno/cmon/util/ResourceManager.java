/*
 * Maps category, subcategory and filter indices to Android string-array resources and server sort
 * keys. The user's language choice is an int in the private preferences file "language". A value
 * of 0 selects the base arrays, and any other value selects the "_l" arrays. Resource lookups
 * return -1 when no array applies. getSubcategories turns that -1 into null, and
 * getSubcategoryName turns any failure into null. The sort and capability methods depend only on
 * their int arguments.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.content.SharedPreferences;

import co.kr.draveno.cmon.R;

public class ResourceManager {

	
	public static int getLanguage(Context mContext) {
		SharedPreferences lang = mContext.getSharedPreferences("language",
				Context.MODE_PRIVATE);
		// Returns 0 when nothing has been stored yet, so the base arrays are the default.
		return lang.getInt("language", 0);

	}

	public static void setLanguage(final Context mContext, final int language) {

		SharedPreferences lang = mContext.getSharedPreferences("language",
				Context.MODE_PRIVATE);
		// commit writes synchronously. Its boolean result is not checked.
		lang.edit().putInt("language", language).commit();

	}

	
	public static int getSubcategory(Context mContext, int category) {

		// Stays -1 for any category outside 0..8.
		int i = -1;
		if (ResourceManager.getLanguage(mContext) == 0) {
			
				switch (category) {
				case 0:
					i = R.array.sub0;
					break;
				case 1:
					i = R.array.sub1;
					break;
				case 2:
					i = R.array.sub2;
					break;
				case 3:
					i = R.array.sub3;
					break;
				case 4:
					i = R.array.sub4;
					break;
				case 5:
					i = R.array.sub5;
					break;
				case 6:
					i = R.array.sub6;
					break;
				case 7:
					i = R.array.sub7;
					break;
				case 8:
					i = R.array.sub8;
					break;

				}
			
			
		} else {
			
				switch (category) {	
				case 0:
					i = R.array.sub0_l;
					break;
				case 1:
					i = R.array.sub1_l;
					break;
				case 2:
					i = R.array.sub2_l;
					break;
				case 3:
					i = R.array.sub3_l;
					break;
				case 4:
					i = R.array.sub4_l;
					break;
				case 5:
					i = R.array.sub5_l;
					break;
				case 6:
					i = R.array.sub6_l;
					break;
				case 7:
					i = R.array.sub7_l;
					break;
				case 8:
					i = R.array.sub8_l;
					break;

				
				}
			
		}

		return i;
	}

	public static int getFilter(Context mContext, int category, int subcategory) {

		// Stays -1 for any combination without a filter array. For example, categories 1 and 4
		// never have one, and neither does category 8 with subcategory 3.
		int i = -1;
		if (ResourceManager.getLanguage(mContext) == 0) {
			switch (category) {

			case 0:
				if (subcategory == 0)
					i = R.array.filter0_0;
				else if (subcategory == 3)
					i = R.array.filter0_3;
				break;
			case 2:
				if (subcategory == 0)
					i = R.array.filter_2_0;
				else if (subcategory == 1)
					i = R.array.filter_2_1;
				else if (subcategory == 2)
					i = R.array.filter_2_2;
				else if (subcategory == 3)
					i = R.array.filter_2_3;
				break;

			case 3:
				if (subcategory == 0)
					i = R.array.filter_3_0;
				else if (subcategory == 1)
					i = R.array.filter_3_1;
				break;
			case 5:
				if (subcategory == 0)
					i = R.array.filter_5_0;
				break;
			case 6:
				if (subcategory == 0)
					i = R.array.filter_6_0;
				break;
			case 7:
				if (subcategory == 0)
					i = R.array.filter_7_0;
				else if (subcategory == 1)
					i = R.array.filter_7_1;
				break;
			case 8:
				if (subcategory == 0)
					i = R.array.filter_8_0;
				else if (subcategory == 1)
					i = R.array.filter_8_1;
				else if (subcategory == 2)
					i = R.array.filter_8_2;
				else if (subcategory == 4)
					i = R.array.filter_8_4;
				else if (subcategory == 5)
					i = R.array.filter_8_5;
				break;

			}
		} else {
			switch (category) {

			case 0:
				if (subcategory == 0)
					i = R.array.filter0_0_l;
				else if (subcategory == 3)
					i = R.array.filter0_3_l;
				break;
			case 2:
				if (subcategory == 0)
					i = R.array.filter_2_0_l;
				else if (subcategory == 1)
					i = R.array.filter_2_1_l;
				else if (subcategory == 2)
					i = R.array.filter_2_2_l;
				else if (subcategory == 3)
					i = R.array.filter_2_3_l;
				break;

			case 3:
				if (subcategory == 0)
					i = R.array.filter_3_0_l;
				else if (subcategory == 1)
					i = R.array.filter_3_1_l;
				break;
			case 5:
				if (subcategory == 0)
					i = R.array.filter_5_0_l;
				break;
			case 6:
				if (subcategory == 0)
					i = R.array.filter_6_0_l;
				break;
			case 7:
				if (subcategory == 0)
					i = R.array.filter_7_0_l;
				else if (subcategory == 1)
					i = R.array.filter_7_1_l;
				break;
			case 8:
				if (subcategory == 0)
					i = R.array.filter_8_0_l;
				else if (subcategory == 1)
					i = R.array.filter_8_1_l;
				else if (subcategory == 2)
					i = R.array.filter_8_2_l;
				else if (subcategory == 4)
					i = R.array.filter_8_4_l;
				else if (subcategory == 5)
					i = R.array.filter_8_5_l;
				break;

			}
		}

		return i;
	}

	
	/**
	 * True only for categories 5, 6 and 8.
	 */
	public static boolean hasPrice(int category) {

		boolean yesno = false;

		switch (category) {
		case 5:
		case 6:
		case 8:
			yesno = true;

		}

		return yesno;
	}

	public static String getSubcategoryName(Context context, int category,
			int i) {
		String str = null;

		// An out-of-range category gives a null array, and an out-of-range index goes past its
		// end. Either exception is caught here, so the method returns null.
		try {
			str = getSubcategories(context, category)[i];
		} catch (Exception e) {

		}

		return str;
	}

	public static String getCategoryName(final Context context,
			final int category) {
		String str;
		if (ResourceManager.getLanguage(context) == 0) {
			String names[] = context.getResources().getStringArray(
					R.array.category);
			// category must be a valid index into the array, otherwise this throws
			// ArrayIndexOutOfBoundsException.
			str = names[category];
		} else {
			String names[] = context.getResources().getStringArray(
					R.array.category_l);
			str = names[category];
		}

		return str;
	}

	public static String[] getSubcategories(final Context context,
			final int category) {

		int subcategory = ResourceManager.getSubcategory(context, category);
		String names[] = null;
		// Skips the resource lookup when getSubcategory returned -1, so the caller gets null.
		if (subcategory >= 0)
			names = context.getResources().getStringArray(subcategory);

		return names;
	}

	public static String getCouponPromotion(Context context, int couponType) {
		// The coupon type array is not split by language. couponType must be a valid index into
		// it.
		String[] names = context.getResources().getStringArray(
				R.array.coupontype);
		return names[couponType];
	}

	public static String[] getCouponPromitions(Context context) {
		String[] names = context.getResources().getStringArray(
				R.array.coupontype);
		return names;
	}

	/**
	 * For example, category 3 with subcategory 0 returns false, while category 3 with subcategory
	 * 1 returns true. Categories 6, 7 and 8 are always false.
	 */
	public static boolean canHaveCoupon(int category, int subcategory) {
		if (category == 3 && subcategory == 0)

			return false;

		if (category == 4 && subcategory == 0)

			return false;
		if (category == 6) {
			return false;
		}

		if (category == 7)

			return false;

		if (category == 8) {
			return false;
		}

		return true;
	}

	public static String getPriceType(Context context, int pricetype) {

		String str;

		if (ResourceManager.getLanguage(context) == 0) {
			String names[] = context.getResources().getStringArray(
					R.array.pricetype);
			// pricetype must be a valid index into the chosen array.
			str = names[pricetype];
		} else {
			String names[] = context.getResources().getStringArray(
					R.array.pricetype_l);
			str = names[pricetype];
		}

		return str;
	}

	/**
	 * For example, category 3 with filter 0 gives "abc", and filter 1 falls through to
	 * "distancecoupon". For categories 7 and 8, filter is ignored.
	 */
	public static String getSortRecommendation(int category, int filter) {

		if (category == 3 && filter == 0)
			return "abc";

		if (category == 4 && filter == 0)
			return "abc";

		if (category == 7)
			return "date";

		if (category == 8)
			return "date";

		return "distancecoupon";

	}

	public static String getSortDistance(int category, int filter) {

		// An empty string is returned for categories 7 and 8, and filter is never used here.
		if (category == 7)
			return "";

		if (category == 8)
			return "";

		return "distance";

	}

	public static String getSortMap(int category, int filter) {

		// Category 7 loses the map sort only for filter 1. This matches the cases where canHaveMap
		// is false.
		if (category == 7 && filter == 1)
			return "";

		if (category == 8)
			return "";

		return "map";

	}

	public static String getSortNew(int category, int filter) {

		// Always "date", whatever the category or filter.
		return "date";

	}

	public static String getSortOnlyCoupon(int category, int filter) {

		// Uses the same category conditions as canHaveCoupon, but tests filter where that method
		// tests subcategory.
		if (category == 3 && filter == 0)
			return "";

		if (category == 4 && filter == 0)
			return "";
		if (category == 6) {
			return "";
		}

		if (category == 7)
			return "";

		if (category == 8) {
			return "";
		}

		return "onlycoupondate";

	}

	public static boolean canHaveMap(int category, int filter) {

		// Returns false in exactly the cases where getSortMap returns an empty string.
		if (category == 7 && filter == 1)
			return false;

		if (category == 8)
			return false;

		return true;

	}

}
