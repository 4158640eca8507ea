/*
 * Robolectric tests of browsing against the test server from ServerTestSupport: the category
 * overlay and list, subcategory filters and sorting, the item map, search and the item screen.
 * They drive activity fields and views directly and use waitUntil to wait for server replies.
 * After answerEverything with status 500, list screens show a network error. Setting
 * ServerInfo.SERVERADDR back to server.getAddress() lets the next request succeed, so the order of
 * switching and waiting matters for the retry checks.
 */
package co.kr.draveno.cmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.util.ServerInfo;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.net.URLEncoder;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ServerTestSupport {

	/** The category overlay opens the category's list, which pages on scroll and opens subcategories. */
	@Test
	public void categoryOverlayOpensTheCategoryList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Discards the activity MainActivity starts on its own during setup, so the next started
		// activity is the one the clicks open.
		shadowOf(main).getNextStartedActivity();
		main.btnCategory.performClick();
		assertEquals(View.VISIBLE, main.layoutCategory.getVisibility());
		// Picking a category hides the overlay again before the list opens.
		main.btnCatVehicle.performClick();
		assertEquals(View.GONE, main.layoutCategory.getVisibility());

		CategoryItemActivity list = openNext(main);
		// More than one child means items have arrived below the banner row.
		waitUntil(() -> list.listItem.getChildCount() > 1);
		// the ad banner above the items is 150dp tall
		assertEquals(150 * list.getResources().getDisplayMetrics().density, list.listItem.getChildAt(0).getHeight(), 0.5);
		// scrolled to its end, the list asks for the next page; a failed one is asked for again on
		// the next scroll, which learns there is none
		answerEverything(500, "down");
		// Selecting the last row scrolls the list to its end, which triggers the next-page
		// request.
		list.listItem.setSelection(list.adapter.getCount() - 1);
		waitUntil(() -> "network error".equals(ShadowToast.getTextOfLatestToast()));
		ServerInfo.SERVERADDR = server.getAddress();
		// the list may have asked the failing server again meanwhile; the next scroll waits for its answer
		waitUntil(() -> !list.flag_loading);
		list.listItem.setSelection(list.adapter.getCount() - 1);
		// The retried page comes back with nothing further, so the count settles at 3 and hasMore
		// turns false.
		waitUntil(() -> list.adapter.getCount() == 3 && !list.adapter.getHasMore());
		assertEquals("Honda Scooter Rental", ((ItemEntity) list.adapter.getItem(1)).getTitle());
		// Only one next page succeeded in all; the failed attempt left page unchanged.
		assertEquals(1, list.page);

		// Mind the index: the third subcategory button is expected to send subcategory 1, with
		// category 4.
		list.subcategories.get(2).performClick();
		Intent sub = shadowOf(list).getNextStartedActivity();
		assertEquals(SubcategoryActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals(4, sub.getIntExtra("category", -1));
		assertEquals(1, sub.getIntExtra("subcategory", -1));
	}

	/** The subcategory list and the device location: filters and the sort dialog reload the list, the distance sorts by where the user is. */
	@Test
	public void subcategoryFiltersAndSorts() {
		startMainAt(17.9624, 102.6119);

		SubcategoryActivity sub = Robolectric.buildActivity(SubcategoryActivity.class,
				new Intent().putExtra("category", 2).putExtra("subcategory", 0)).setup().get();
		// recommendation: items with a coupon first
		waitUntil(() -> sub.adapter.getCount() >= 2);
		assertEquals("Green Garden Shop", ((ItemEntity) sub.adapter.getItem(0)).getTitle());

		sub.onSortButtonClicked();
		// The sort dialog's distance button sets sort and reloads the list, which moves the
		// nearest shop to the top.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSortDistance).performClick();
		assertEquals("distance", sub.sort);
		waitUntil(() -> "Lane Xang Laundry".equals(((ItemEntity) sub.adapter.getItem(0)).getTitle()));

		sub.onFilterButtonClicked();
		assertEquals(View.VISIBLE, sub.layoutFilter.getVisibility());
		// The filter takes effect only when btnFilterDone is pressed, which hides the panel and
		// reloads the list.
		sub.listFilter.performItemClick(null, 2, 2);
		sub.btnFilterDone.performClick();
		assertEquals(View.GONE, sub.layoutFilter.getVisibility());
		waitUntil(() -> sub.adapter.getCount() == 1);
		assertEquals("Green Garden Shop", ((ItemEntity) sub.adapter.getItem(0)).getTitle());

		sub.onSortButtonClicked();
		// The map choice starts ItemMapActivity instead of reloading the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSortMap).performClick();
		Intent map = shadowOf(sub).getNextStartedActivity();
		assertEquals(ItemMapActivity.class.getName(), map.getComponent().getClassName());
	}

	/** Nine more shops beside the two seeded ones in category 2, subcategory 0: eleven near the device. */
	void postNineShops() throws Exception {
		// Posting needs a session, so the test signs in first.
		signIn();
		// Each shop sits 0.001 degrees of latitude further from the device position, so all eleven
		// shops in this subcategory stay close to it.
		for (int i = 0; i < 9; i++)
			fetch("PostItem", "jobj=" + URLEncoder.encode(new JSONObject().put("title", "Shop " + i).put("category", 2)
					.put("subcategory", 0).put("lat", 17.9624 + i * 0.001).put("lng", 102.6119).toString(), "UTF-8"));
	}

	/** A subcategory's next page that fails is asked for again on the next scroll. */
	@Test
	public void subcategoryAsksAgainForAFailedPage() throws Exception {
		postNineShops();
		SubcategoryActivity sub = Robolectric.buildActivity(SubcategoryActivity.class,
				new Intent().putExtra("category", 2).putExtra("subcategory", 0)).setup().get();
		// Eleven rows with hasMore true: the first page is in and another page is announced.
		waitUntil(() -> sub.adapter.getCount() == 11 && sub.adapter.getHasMore());
		answerEverything(500, "down");
		// Row 10 is the last one, so this scroll asks for the next page.
		sub.listItem.setSelection(10);
		waitUntil(() -> "network error".equals(ShadowToast.getTextOfLatestToast()));
		ServerInfo.SERVERADDR = server.getAddress();
		waitUntil(() -> !sub.flag_loading);
		sub.listItem.setSelection(10);
		waitUntil(() -> sub.adapter.getCount() == 12);
		// The retry succeeded and added a row; page counts only that success.
		assertEquals(1, sub.page);
	}

	/** The map opens where the device is, shows all the nearby items as markers, and an info window opens its item. */
	@Test
	public void mapShowsNearbyItems() throws Exception {
		postNineShops();
		startMainAt(17.9624, 102.6119);
		ItemMapActivity map = Robolectric.buildActivity(ItemMapActivity.class,
				new Intent().putExtra("category", 2).putExtra("subcategory", 0)).setup().get();
		// Exact comparisons: the camera must start at the device position itself.
		assertEquals(17.9624, map.googleMap.getCameraPosition().target.latitude, 0);
		assertEquals(102.6119, map.googleMap.getCameraPosition().target.longitude, 0);
		// All eleven nearby shops become markers once the reply arrives.
		waitUntil(() -> map.googleMap.getMarkers().size() == 11);

		Marker marker = map.googleMap.getMarkers().get(0);
		// Returning true tells the map the click is handled, so its default centring and info
		// window do not run.
		assertTrue(map.onMarkerClick(marker));
		map.onInfoWindowClick(marker);
		Intent item = shadowOf(map).getNextStartedActivity();
		// The started item screen receives the marker's ItemEntity, and the comparison uses
		// equality by id.
		assertEquals(map.adapter.getItemForMarker(marker), item.getSerializableExtra("entity"));

		// a reply without an items array, as when nothing is near, clears the markers
		answerEverything(200, "{}");
		// Moving the camera makes the map request items around the new spot.
		map.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(18.1, 102.6), 16)));
		waitUntil(() -> map.googleMap.getMarkers().isEmpty());
	}

	/** The search bar opens the results of a query; an empty query opens nothing. */
	@Test
	public void searchFromTheMainBar() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Discards the activity MainActivity starts during setup, so the search result screen is
		// the next one.
		shadowOf(main).getNextStartedActivity();
		main.btnSearch.performClick();
		assertEquals(View.VISIBLE, main.layoutSearch.getVisibility());

		main.editSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(main).getNextStartedActivity());

		main.editSearch.setText("noodle");
		main.editSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ItemSearchActivity search = openNext(main);
		// The query becomes the results screen's title.
		assertEquals("noodle", search.getTitle().toString());
		waitUntil(() -> search.adapter.getCount() == 1);
		assertEquals("Khao Piak Sen Noodle House", ((ItemEntity) search.adapter.getItem(0)).getTitle());
	}

	/** The item screen shows the item, its pictures open the grid and one picture, and the call dialog calls. */
	@Test
	public void itemViewShowsTheItem() throws Exception {
		// Per the checks below, item 3 has two pictures, recommendations, one location marker and
		// a coupon.
		ItemViewActivity view = openItem(3);
		assertEquals("Morning Coffee Corner", view.getTitle().toString());
		assertEquals(2, view.pagerAdapter.getCount());
		assertTrue(view.recommAdapter.getCount() > 0);
		assertEquals(1, view.googleMap.getMarkers().size());
		assertEquals(View.VISIBLE, view.layoutCouponView.getVisibility());

		// A tap on the picture pager, not a swipe, opens the grid.
		tap(view.imgPager);
		ImageGridActivity grid = openNext(view);
		assertEquals(2, grid.adapter.getCount());
		grid.gridView.performItemClick(null, 1, 1);
		ImageActivity image = openNext(grid);
		assertEquals("3", image.getIntent().getStringExtra("image"));

		view.onCallButtonClicked();
		// The call dialog must be confirmed before the call intent is sent.
		confirm();
		Intent call = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertTrue(call.getData().toString().startsWith("tel:"));
		// The number in the tel: URI must carry no trailing space.
		assertFalse(call.getData().toString().endsWith(" "));

		// an item that comes without recommendations still shows
		JSONObject bare = get("GetItem?id=3");
		// Only the recommendation key is removed, and every request is then answered with this
		// copy.
		bare.remove("recommendation");
		answerEverything(200, bare.toString());
		assertEquals("Morning Coffee Corner", openItem(3).getTitle().toString());
	}
}
