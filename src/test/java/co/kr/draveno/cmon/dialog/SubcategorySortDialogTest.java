/*
 * Shows SubcategorySortDialog on a plain Activity for two categories and checks which sort buttons
 * are enabled and which drawables they show. The first dialog overrides onSortRecommendation to
 * capture the sort its button hands on; the second is shown after ResourceManager.setLanguage
 * switches the language, so its disabled buttons use the _l drawables.
 */
package co.kr.draveno.cmon.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubcategorySortDialogTest {

	/** The sorts a category offers: unavailable ones are greyed and disabled, in both languages; the others hand on their sort. */
	@Test
	public void sortsByCategory() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> chosen = new ArrayList<String>();
		// Category 8, subcategory 0: distance, map and coupon-only must all come out disabled.
		SubcategorySortDialog market = new SubcategorySortDialog(activity, 8, 0) {
			@Override
			public void onSortRecommendation(String sort) {
				chosen.add(sort);
			}
		};
		market.show();
		assertFalse(market.btnSortDistance.isEnabled() || market.btnSortMap.isEnabled()
				|| market.btnSortOnlyCoupon.isEnabled());
		// getCreatedFromResId names the resource the drawable was built from, showing the disabled
		// button uses the off picture.
		assertEquals(R.drawable.sort_map_off, shadowOf(market.btnSortMap.getDrawable()).getCreatedFromResId());
		market.btnSortRecommendation.performClick();
		// For this category the recommendation button hands on "date".
		assertEquals("date", chosen.get(0));

		// Set on the activity before the second dialog is built, so it takes the other language's
		// drawables; the setting holds for the rest of the test.
		ResourceManager.setLanguage(activity, 1);
		SubcategorySortDialog education = new SubcategorySortDialog(activity, 3, 0);
		education.show();
		for (ImageView button : new ImageView[] { education.btnSortRecommendation, education.btnSortDistance,
				education.btnSortMap, education.btnSortNew })
			assertTrue(button.isEnabled());
		assertFalse(education.btnSortOnlyCoupon.isEnabled());
		assertEquals(R.drawable.sort_onlycoupon_off_l,
				shadowOf(education.btnSortOnlyCoupon.getDrawable()).getCreatedFromResId());
		// For category 3 the recommendation sort differs from category 8's "date".
		assertEquals("abc", education.sortrecommendation);
	}
}
