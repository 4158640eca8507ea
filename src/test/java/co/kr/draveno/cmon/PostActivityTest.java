/*
 * Drives PostActivity through Robolectric against the CmonServer that ServerTestSupport starts for
 * each test, then checks what the server stored or what the app did instead. Each sub-screen
 * (category, filters, map, place search) is opened from the intent its caller started for a
 * result, clicked through, and its result handed back with returnResult, so each step depends on
 * the one before it having started the right activity. postAnItem signs in first so the submit
 * reaches the server with a session, while missingFieldsSendNothing never signs in. chooseCategory
 * is the shared walk through the category screen.
 */
package co.kr.draveno.cmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import co.kr.draveno.cmon.util.ServerInfo;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest extends ServerTestSupport {

	/** Posting an item: category, filters, a picture, the location, the fields, submit. */
	@Test
	public void postAnItem() throws Exception {
		// signIn stores the session in ServerInfo, which fetch also sends; without it the submit
		// ends at sign-in, as missingFieldsSendNothing shows.
		signIn();
		// Set before any screen opens; the latitude asserted at the end is this one, because the
		// map's register button is pressed without moving the point.
		ServerInfo.getInstance().setLatestLocation(new LatLng(17.9655, 102.6123));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.btnPost.performClick();
		// openNext builds the activity that btnPost started, with that intent, so its extras reach
		// it.
		PostActivity post = openNext(more);

		// Positions 5 then 0 are clicked in CategoryActivity's list; category 5 shows the price
		// row and enables filters, while category 8 in the next test hides the map button.
		chooseCategory(post, 5, 0);
		assertEquals(View.VISIBLE, post.layoutPrice.getVisibility());
		assertTrue(post.btnFilter.isEnabled());

		post.btnFilter.performClick();
		// getNextStartedActivityForResult takes the queued intent off the queue; the same intent
		// is handed back to receiveResult so the result matches its request.
		Intent filterRequest = shadowOf(post).getNextStartedActivityForResult().intent;
		FilterSelectActivity filters = open(filterRequest);
		// Picks the row at position 1; the stored item's first filter is then 1.
		filters.listItem.performItemClick(null, 1, 1);
		filters.btnOK.performClick();
		returnResult(post, filterRequest, filters);

		// imgImage1 starts a gallery pick, which pickPicture answers with the path of the seeded
		// picture.
		post.imgImage1.performClick();
		pickPicture(post);
		// the camera, with no output target, hands back only a thumbnail
		post.btnCamera.performClick();
		// After btnCamera, the image click starts ACTION_IMAGE_CAPTURE instead of a gallery pick.
		post.imgImage2.performClick();
		Intent capture = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The bitmap under the "data" extra is what the server later keeps as image2.
		shadowOf(post).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));

		post.btnMap.performClick();
		Intent mapRequest = shadowOf(post).getNextStartedActivityForResult().intent;
		LocationSelectActivity map = open(mapRequest);
		// With the point unmoved, register returns the location set at the start.
		map.btnRegister.performClick();
		returnResult(post, mapRequest, map);

		post.editMainTitle.setText("Quiet room by the Mekong");
		post.editName.setText("Noy");
		post.editContactNumber.setText("020 5551 0001");
		post.editDescription.setText("Furnished, with air conditioning.");
		post.editPrice.setText("250");
		post.editMapDescription.setText("Behind the night market");
		post.btnSubmit.performClick();
		// The upload is answered on AQuery's threads, so the main looper is pumped until the
		// activity finishes.
		waitUntil(post::isFinishing);

		// The first search result is taken, so the word "Quiet" must find the new item before any
		// other.
		JSONObject item = new JSONArray(fetch("SearchItem?query=Quiet")).getJSONObject(0);
		assertEquals(5, item.getInt("category"));
		assertEquals(1, item.getJSONArray("filters").getInt(0));
		assertEquals(250, item.getLong("price"));
		assertEquals(17.9655, item.getDouble("lat"), 1e-9);
		assertTrue(item.has("image1"));
		assertTrue(item.has("image2"));
	}

	/** A missing field sends nothing: no category, no location where there is a map, an empty field, no price where there is one; without a session the post opens sign-in. */
	@Test
	public void missingFieldsSendNothing() throws Exception {
		// No signIn here, so the session stays null as startServer left it; the last submit is
		// therefore sent and answered with sign-in.
		PostActivity post = Robolectric.buildActivity(PostActivity.class).setup().get();
		post.editMainTitle.setText("Old bicycle");
		post.editName.setText("Noy");
		post.editContactNumber.setText("020 5551 0001");
		post.editDescription.setText("Needs new tyres.");
		// No category is chosen yet, so the submit stops before anything is sent.
		post.btnSubmit.performClick();
		assertFalse(post.pd.isShowing());

		// Category 8 with subcategory 4 hides the map button, so no location is asked for even
		// though none was ever set.
		chooseCategory(post, 8, 4);
		assertEquals(View.GONE, post.btnMap.getVisibility());
		// Still refused: this category has a price and the price field is empty.
		post.btnSubmit.performClick();
		assertFalse(post.pd.isShowing());

		// A price of 900000 fills the last gap, but the emptied description keeps the submit
		// refused, so each field is checked on its own.
		post.editPrice.setText("900000");
		post.editDescription.setText("");
		post.btnSubmit.performClick();
		assertFalse(post.pd.isShowing());

		post.editDescription.setText("Needs new tyres.");
		post.btnSubmit.performClick();
		// Every field is now filled, so the request goes out; the server refuses it without a
		// session, and the app finishes, opens SigninActivity and shows "need login".
		assertTrue(post.pd.isShowing());
		waitUntil(post::isFinishing);
		assertEquals(SigninActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
		assertEquals("need login", ShadowToast.getTextOfLatestToast());
	}

	/** Picking a location starts where the user is, finds a place by text and returns the chosen point. */
	@Test
	public void pickALocation() {
		// The map camera must open exactly on this point, hence the zero tolerance below.
		ServerInfo.getInstance().setLatestLocation(new LatLng(17.9655, 102.6123));
		LocationSelectActivity map = Robolectric.buildActivity(LocationSelectActivity.class).setup().get();
		assertEquals(17.9655, map.googleMap.getCameraPosition().target.latitude, 0);

		map.editSearch.setText("patuxai");
		map.btnSearch.performClick();
		// The search starts LocationSearchResultActivity with the text; its list fills from the
		// place search address set in startServer.
		Intent searchRequest = shadowOf(map).getNextStartedActivityForResult().intent;
		LocationSearchResultActivity results = open(searchRequest);
		// The adapter fills asynchronously, so the looper is pumped until the one result is
		// listed.
		waitUntil(() -> results.adapter.getCount() == 1);
		results.listResult.performItemClick(null, 0, 0);
		returnResult(map, searchRequest, results);
		// The marker is placed after the result has been handled; without this short pump the
		// count below could still be zero.
		loadFor(java.time.Duration.ofMillis(100));
		assertEquals(1, map.googleMap.getMarkers().size());

		map.btnRegister.performClick();
		// The point under "latlng" is the search result's, not the starting one, so picking a
		// result moved the chosen point.
		LatLng chosen = shadowOf(map).getResultIntent().getParcelableExtra("latlng");
		assertEquals(17.970727, chosen.latitude, 1e-6);
		assertEquals(102.618496, chosen.longitude, 1e-6);
	}

	/**
	 * Clicks the same list twice, first at the category position and then at the subcategory
	 * position, each used as both position and id, then checks the category landed in the post's
	 * entity.
	 */
	static void chooseCategory(PostActivity post, int category, int subcategory) {
		post.btnCategory.performClick();
		Intent request = shadowOf(post).getNextStartedActivityForResult().intent;
		CategoryActivity categories = open(request);
		categories.listItem.performItemClick(null, category, category);
		categories.listItem.performItemClick(null, subcategory, subcategory);
		returnResult(post, request, categories);
		assertEquals(category, post.entity.getCategory());
	}
}
