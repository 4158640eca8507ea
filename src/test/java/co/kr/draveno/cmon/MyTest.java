/*
 * Robolectric tests of the signed-in features: favorites, getting and using coupons, the profile,
 * My shop, and editing an item with its pictures and coupon. Each test drives the activities and
 * checks the result both on screen and by reading the server back with get.
 */
package co.kr.draveno.cmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import co.kr.draveno.cmon.entity.CustomerCouponEntity;
import co.kr.draveno.cmon.entity.ItemEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTest extends ServerTestSupport {

	@Before
	public void signInFirst() throws Exception {
		// Runs before every test, so each one starts with a session.
		signIn();
	}

	/**
	 * Builds MyActivity, clicks the button the function selects and returns the activity that the
	 * click started.
	 */
	static <T extends android.app.Activity> T openFromMy(java.util.function.Function<MyActivity, View> button) {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		button.apply(my).performClick();
		return openNext(my);
	}

	/** The favorite button on an item adds it, and the main bar's favorites list shows it. */
	@Test
	public void favoriteAnItem() {
		ItemViewActivity view = openItem(1);
		// Item 1 starts unfavorited, so the click must add it.
		assertFalse(view.entity.isFavorite());
		view.btnFavorite.performClick();
		waitUntil(() -> view.entity.isFavorite());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Discards the activity MainActivity starts during setup.
		shadowOf(main).getNextStartedActivity();
		main.btnFavorite.performClick();
		FavoriteActivity favorites = openNext(main);
		waitUntil(() -> favorites.adapter.getCount() == 3);
		// The new favorite comes last, after the existing ones; item(1) compares equal because
		// equality is by id.
		assertEquals(item(1), favorites.adapter.getItem(2));
	}

	/** Getting an item's coupon, once confirmed. */
	@Test
	public void getAnItemsCoupon() {
		// Item 11 has a coupon the user does not hold yet.
		ItemViewActivity view = openItem(11);
		assertFalse(view.entity.isGotCoupon());
		view.btnCouponGet.performClick();
		confirm();
		waitUntil(() -> view.entity.isGotCoupon());
	}

	/** The coupon errors: code 1 when none are left, code 0 when the user already holds one. */
	@Test
	public void couponErrorCodes() throws Exception {
		ItemViewActivity full = openItem(2);
		full.btnCouponGet.performClick();
		confirm();
		// Item 2's coupon has none left, which shows the coupon_error_code2 text.
		waitUntil(() -> full.getString(R.string.coupon_error_code2).equals(ShadowToast.getTextOfLatestToast()));

		ItemViewActivity held = openItem(10);
		// Getting the coupon directly first makes the user hold it, so the click then meets the
		// already-held error.
		assertEquals(0, get("GetCoupon?id=" + held.entity.getCoupon().getId()).getInt("error"));
		held.btnCouponGet.performClick();
		confirm();
		waitUntil(() -> held.getString(R.string.coupon_error_code1).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** My coupons: a usable one is redeemed, a used one deleted. */
	@Test
	public void redeemAndDeleteMyCoupons() {
		MyCouponActivity coupons = openFromMy(my -> my.btnMyCoupon);
		waitUntil(() -> coupons.adapter.getCount() == 3);
		// The first coupon is neither used nor expired, so its action redeems it.
		CustomerCouponEntity usable = ((CustomerCouponEntity) coupons.adapter.getItem(0));
		assertFalse(usable.isUsed() || usable.isExpired());

		coupons.onCouponAction(usable);
		confirm();
		// A redeemed coupon comes back as a new object marked used; the reference check rules out
		// the old one.
		waitUntil(() -> ((CustomerCouponEntity) coupons.adapter.getItem(0)) != usable && ((CustomerCouponEntity) coupons.adapter.getItem(0)).isUsed());

		// The action on a used coupon deletes it, dropping the count from 3 to 2.
		coupons.onCouponAction(((CustomerCouponEntity) coupons.adapter.getItem(0)));
		confirm();
		waitUntil(() -> coupons.adapter.getCount() == 2);
	}

	/** My info loads the profile and saves the edited one. */
	@Test
	public void editMyInfo() {
		MyinfoActivity info = openFromMy(my -> my.btnMyInfo);
		// The form is filled in after the profile arrives.
		waitUntil(() -> "Noy Vongsa".equals(info.editName.getText().toString()));
		assertEquals(1, info.spinSex.getSelectedItemPosition());

		info.editName.setText("Noy V.");
		info.spinSex.setSelection(0);
		info.btnSubmit.performClick();
		// Saving shows a progress dialog until the server replies.
		waitUntil(() -> !info.pd.isShowing());

		// A fresh screen loads the profile again, showing that the save reached the server.
		MyinfoActivity again = Robolectric.buildActivity(MyinfoActivity.class).setup().get();
		waitUntil(() -> "Noy V.".equals(again.editName.getText().toString()));
		assertEquals(0, again.spinSex.getSelectedItemPosition());
	}

	/** My shop lists my items, a row opens the editor, delete removes one. */
	@Test
	public void myShop() {
		MyShopActivity shop = openFromMy(my -> my.btnMyShop);
		waitUntil(() -> shop.adapter.getCount() == 3);

		// Tapping a row opens the editor, not the item view.
		shop.listItem.performItemClick(null, 0, 0);
		assertEquals(ItemEditActivity.class.getName(),
				shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

		// getView builds row 2 on its own, so its delete button can be clicked without a list
		// layout.
		shop.adapter.getView(2, null, shop.listItem).findViewById(R.id.btnDelete).performClick();
		waitUntil(() -> shop.adapter.getCount() == 2);
	}

	/** Editing my item: description and phone dialogs, price, a new picture from the grid, save. */
	@Test
	public void editMyItem() throws Exception {
		ItemEditActivity edit = Robolectric.buildActivity(ItemEditActivity.class,
				new android.content.Intent().putExtra("entity", item(15))).setup().get();
		waitUntil(() -> edit.editTitle.length() > 0);

		// Description and phone are edited in dialogs whose OK button writes back to the screen.
		edit.txtDescription.performClick();
		Dialog text = ShadowDialog.getLatestDialog();
		((EditText) text.findViewById(R.id.editContent)).setText("Bright room, 5 minutes from Patuxai.");
		text.findViewById(R.id.btnOK).performClick();
		edit.btnCall.performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.editPhone)).setText("020 5555 0202");
		phone.findViewById(R.id.btnOK).performClick();
		edit.editPrice.setText("350");

		tap(edit.imgPager);
		// The grid is started for a result, so the edited slots come back to the editor.
		android.content.Intent gridRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
		ImageGridEditActivity grid = open(gridRequest);
		// Position 1 is the second slot; picking a picture fills it, and back returns the slots.
		grid.gridView.performItemClick(null, 1, 1);
		pickPicture(grid);
		grid.onBackPressed();
		returnResult(edit, gridRequest, grid);

		edit.btnSubmit.performClick();
		waitUntil(edit::isFinishing);
		JSONObject saved = get("GetItem?id=15");
		assertEquals("Bright room, 5 minutes from Patuxai.", saved.getString("desc"));
		assertEquals("020 5555 0202", saved.getString("phone"));
		assertEquals(350, saved.getLong("price"));
		// The picture added in the second slot was saved as image2.
		assertTrue(saved.has("image2"));
	}

	/** Saving an edited item needs a title, and a price where the category has one. */
	@Test
	public void editNeedsTitleAndPrice() {
		ItemEditActivity edit = Robolectric.buildActivity(ItemEditActivity.class,
				new android.content.Intent().putExtra("entity", item(15))).setup().get();
		waitUntil(() -> edit.editTitle.length() > 0);
		// An empty price blocks saving, so no progress dialog appears.
		edit.editPrice.setText("");
		edit.btnSubmit.performClick();
		assertFalse(edit.pd.isShowing());
		edit.editPrice.setText("300");
		// With a price set but no title, saving is blocked again.
		edit.editTitle.setText("");
		edit.btnSubmit.performClick();
		assertFalse(edit.pd.isShowing());
		edit.editTitle.setText("Cozy room");
		edit.btnSubmit.performClick();
		waitUntil(edit::isFinishing);
	}

	/** A new coupon with a picture on my item that has none; picking the picture keeps the unsaved edits. */
	@Test
	public void newCouponOnMyItem() throws Exception {
		ActivityController<ItemEditActivity> controller = Robolectric.buildActivity(ItemEditActivity.class,
				new android.content.Intent().putExtra("entity", item(4))).setup();
		ItemEditActivity edit = controller.get();
		waitUntil(() -> edit.editTitle.length() > 0);
		// The coupon area shows on this item, where the new coupon is added.
		assertEquals(View.VISIBLE, edit.layoutCouponView.getVisibility());
		edit.editTitle.setText("Champa Wedding and Photo Studio");

		edit.btnCouponGet.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTitle)).setText("Free photo print");
		dialog.findViewById(R.id.btnOK).performClick();
		edit.imgCouponThumb.performClick();
		// Pausing and resuming around the picture pick, as when a picker takes over, must keep the
		// typed title and coupon title.
		controller.pause();
		pickPicture(edit);
		controller.resume();
		assertFalse(edit.pd.isShowing());
		assertEquals("Free photo print", edit.txtCouponTitle.getText().toString());

		edit.btnSubmit.performClick();
		// This save asks for confirmation before it goes through.
		confirm();
		assertTrue(edit.isFinishing());
		JSONObject saved = get("GetItem?id=4");
		assertEquals("Champa Wedding and Photo Studio", saved.getString("title"));
		JSONObject coupon = saved.getJSONObject("coupon");
		assertEquals("Free photo print", coupon.getString("title"));
		assertEquals(10, coupon.getInt("capacity"));
		// The coupon picture was saved with the item.
		assertTrue(coupon.has("image"));
	}
}
