/*
 * Robolectric test of the rows of ItemAdAdapter and ItemAdapter, built on a plain Activity with a
 * ListView as the parent of each row view.
 */
package co.kr.draveno.cmon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.ListView;

import co.kr.draveno.cmon.entity.ItemEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemAdAdapterTest {

	/**
	 * Each call builds a new ItemEntity, so the equality checks below need ItemEntity.equals to
	 * match two entities built with the same id and title.
	 */
	static ItemEntity item(int id) throws Exception {
		return ItemEntity.fromJSONObject(new JSONObject().put("id", id).put("title", "item " + id));
	}

	/** The ad row comes first and the items after it; a "more" row ends the list while there are more pages; an item is listed once. */
	@Test
	public void adRowItemsAndMoreRow() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(activity);
		ItemAdAdapter adapter = new ItemAdAdapter(activity);
		adapter.addItem(item(1));
		adapter.addItem(item(2));
		adapter.addItem(item(1));
		// Three rows: the ad row and two items, since the second item(1) is not added again.
		assertEquals(3, adapter.getCount());
		assertSame(adapter.adview.getView(), adapter.getView(0, null, parent));
		assertEquals(item(1), adapter.getItem(1));

		adapter.setHasMore(true);
		// Four rows: the ad row, two items and the more row at index 3.
		assertEquals(4, adapter.getCount());
		assertEquals("more", adapter.getItem(3));
		assertEquals("more", adapter.getView(3, null, parent).getTag());
		assertEquals("item", adapter.getView(2, null, parent).getTag());

		ItemAdapter plain = new ItemAdapter(activity);
		plain.addItem(item(1));
		plain.setHasMore(true);
		// Without an ad row the items start at index 0 and the more row follows at index 1.
		assertEquals(item(1), plain.getItem(0));
		assertEquals("more", plain.getItem(1));
	}
}
