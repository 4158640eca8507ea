/*
 * Robolectric test of ResourceManager's tables for the nine categories. For each category it sets
 * language 0 and then language 1 and compares the category name, the subcategory count and, for
 * each subcategory, whether a filter array exists and how long it is.
 */
package co.kr.draveno.cmon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

	/** Each category's subcategories and each subcategory's filters exist in both languages, in the same order. */
	@Test
	public void subcategoriesAndFiltersInBothLanguages() {
		Context context = RuntimeEnvironment.getApplication();
		for (int category = 0; category < 9; category++) {
			// The language is set again before every lookup, because each lookup reads whichever
			// language was set last.
			ResourceManager.setLanguage(context, 0);
			String[] subcategories = ResourceManager.getSubcategories(context, category);
			String name = ResourceManager.getCategoryName(context, category);
			ResourceManager.setLanguage(context, 1);
			String[] lao = ResourceManager.getSubcategories(context, category);
			// A name that differs between the two languages shows that setLanguage took effect.
			assertTrue(name.length() > 0 && !name.equals(ResourceManager.getCategoryName(context, category)));
			assertEquals(subcategories.length, lao.length);
			for (int subcategory = 0; subcategory < subcategories.length; subcategory++) {
				ResourceManager.setLanguage(context, 0);
				int filter = ResourceManager.getFilter(context, category, subcategory);
				ResourceManager.setLanguage(context, 1);
				int laoFilter = ResourceManager.getFilter(context, category, subcategory);
				// A filter id above 0 names a string-array resource; -1 marks a subcategory
				// without filters.
				assertEquals(filter > 0, laoFilter > 0);
				if (filter > 0)
					assertEquals(context.getResources().getStringArray(filter).length,
							context.getResources().getStringArray(laoFilter).length);
			}
		}
		// the market has six subcategories, with filters on all but books
		assertEquals(-1, ResourceManager.getFilter(context, 8, 3));
		// The loop left language 1 set. With six subcategories the indexes run from 0 to 5, so
		// index 5 has a filter and index 6 gives null.
		assertTrue(ResourceManager.getFilter(context, 8, 5) > 0);
		assertNull(ResourceManager.getSubcategoryName(context, 8, 6));
	}
}
