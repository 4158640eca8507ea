/*
 * Home screen that hosts the bottom menu, a category overlay and a search panel, and starts device
 * location tracking. Two flags, isCategoryVisible and isSearchVisible, record which overlay is
 * open; handlers set them and checkCategoryVisibility applies the category flag to the layouts.
 * onCreate picks a layout by language, wires all buttons, seeds ServerInfo with the last GPS fix
 * and requests updates, then immediately opens the sign-in screen on top. Category taps open
 * CategoryItemActivity with codes 0 to 8.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.google.android.gms.maps.model.LatLng;

public class MainActivity extends ActionbarMainActivity implements
		View.OnClickListener, LocationListener {
	/**
	 * True while the category panel and its background layer are shown.
	 */
	boolean isCategoryVisible = false;
	/**
	 * True while the search panel is open; cleared by back or by the cancel button.
	 */
	boolean isSearchVisible = false;

	ImageView btnHome, btnCategory, btnMy, btnMore;

	ImageView btnCatFood, btnCatWedding, btnCatLiving, btnCatEdu,
			btnCatVehicle, btnCatApartment, btnCatReal, btnCatJob, btnCatMarket;

	ListView listSearchHistory;

	LinearLayout layoutCategory, layoutBG, layoutSearch;

	@Override
	public void onBackPressed() {
		// Back closes the category overlay first, then the search panel, and only leaves the
		// screen when neither is open.
		if (isCategoryVisible) {
			isCategoryVisible = false;
			checkCategoryVisibility();
		} else {
			if (isSearchVisible) {
				super.showSearchOption(false);
				layoutSearch.setVisibility(View.GONE);
				isSearchVisible = false;
			} else
				super.onBackPressed();
		}
	}

	@Override
	public void onSearchButtonClicked() 
	{
		super.onSearchButtonClicked();

		super.showSearchOption(true);

		// Opening search hides the category overlay so the two panels never show together.
		isCategoryVisible = false;
		checkCategoryVisibility();

		layoutSearch.setVisibility(View.VISIBLE);

		isSearchVisible = true;
	}

	@Override
	public void onSearchGoButtonClicked(String query) {
		super.onSearchGoButtonClicked(query);

		// Blank queries are ignored, so no search screen opens for empty input.
		if (query.length() > 0) {
			Intent i = new Intent(this, ItemSearchActivity.class);
			i.putExtra("query", query);
			startActivity(i);
		}
	}

	@Override
	public void onSearchCancelButtonClicked() {
		super.onSearchCancelButtonClicked();

		super.showSearchOption(false);

		layoutSearch.setVisibility(View.GONE);

		isSearchVisible = false;
	}

	@Override
	public void onFavoriteButtonClicked() {
		super.onFavoriteButtonClicked();

		Intent i = new Intent(this, FavoriteActivity.class);
		startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Language 0 uses the default layout and any other value the Lao variant; both must define
		// every view ID looked up below.
		if (ResourceManager.getLanguage(this) == 0)
			setContentView(R.layout.activity_main);
		else
			setContentView(R.layout.activity_main_lao);

		btnHome = (ImageView) findViewById(R.id.btnHome);
		btnCategory = (ImageView) findViewById(R.id.btnCategory);
		btnMy = (ImageView) findViewById(R.id.btnMy);
		btnMore = (ImageView) findViewById(R.id.btnMore);

		btnCatFood = (ImageView) findViewById(R.id.btnCatFood);
		btnCatWedding = (ImageView) findViewById(R.id.btnCatWedding);
		btnCatLiving = (ImageView) findViewById(R.id.btnCatLiving);
		btnCatEdu = (ImageView) findViewById(R.id.btnCatEducation);
		btnCatVehicle = (ImageView) findViewById(R.id.btnCatVehicle);
		btnCatApartment = (ImageView) findViewById(R.id.btnCatApt);
		btnCatReal = (ImageView) findViewById(R.id.btnCatReal);
		btnCatJob = (ImageView) findViewById(R.id.btnCatJob);
		btnCatMarket = (ImageView) findViewById(R.id.btnCatMarket);

		btnCatFood.setOnClickListener(this);
		btnCatWedding.setOnClickListener(this);
		btnCatLiving.setOnClickListener(this);
		btnCatEdu.setOnClickListener(this);
		btnCatVehicle.setOnClickListener(this);
		btnCatApartment.setOnClickListener(this);
		btnCatReal.setOnClickListener(this);
		btnCatJob.setOnClickListener(this);
		btnCatMarket.setOnClickListener(this);

		btnHome.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnCategory.setOnClickListener(this);
		btnMy.setOnClickListener(this);

		listSearchHistory = (ListView) findViewById(R.id.listSearchHistory);

		layoutCategory = (LinearLayout) findViewById(R.id.layoutCategory);
		layoutBG = (LinearLayout) findViewById(R.id.layoutBG);
		layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);

		// Both overlays start hidden to match the false flags; a tap on the background layer
		// closes the category panel.
		layoutBG.setVisibility(View.GONE);
		layoutBG.setOnClickListener(this);	
		layoutSearch.setVisibility(View.GONE);
		layoutCategory.setVisibility(View.GONE);

		// The device's position, kept in ServerInfo for the distance sorts, the item map and the
		// location picker: the last known fix now, then each update while the app runs.
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// A null fix, e.g. when GPS has never located the device, leaves ServerInfo unchanged
		// until the first update arrives.
		if (location != null)
			onLocationChanged(location);
		// Updates come at most every 60000 ms and only after a move of at least 100 m, delivered
		// to onLocationChanged here.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, this);
		
		// Sign-in opens after the main screen is set up, so this screen stays underneath it on the
		// back stack.
		Intent i = new Intent(MainActivity.this, SigninActivity.class);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		// Every menu and category tap closes the category overlay first, except btnCategory, which
		// toggles it.
		if (v == btnMore) {
			isCategoryVisible = false;
			checkCategoryVisibility();

			Intent i = new Intent(this, MoreActivity.class);
			startActivity(i);
		} else if (v == btnCategory) {
			isCategoryVisible = !isCategoryVisible;
			checkCategoryVisibility();
		} else if (v == btnHome) {
			isCategoryVisible = false;
			checkCategoryVisibility();
		} else if (v == btnMy) {
			isCategoryVisible = false;
			checkCategoryVisibility();

			Intent i = new Intent(this, MyActivity.class);
			startActivity(i);
		} else if (v == btnCatFood) {
			isCategoryVisible = false;
			checkCategoryVisibility();
			Intent i = new Intent(this, CategoryItemActivity.class);
			// Category codes follow button order: btnCatFood 0, btnCatWedding 1, btnCatLiving 2,
			// btnCatEdu 3, btnCatVehicle 4, btnCatApartment 5, btnCatReal 6, btnCatJob 7,
			// btnCatMarket 8.
			i.putExtra("category", 0);
			startActivity(i);
		} else if (v == btnCatWedding) {
			isCategoryVisible = false;
			checkCategoryVisibility();
			Intent i = new Intent(this, CategoryItemActivity.class);
			i.putExtra("category", 1);
			startActivity(i);
		} else if (v == btnCatLiving) {
			isCategoryVisible = false;
			checkCategoryVisibility();
			Intent i = new Intent(this, CategoryItemActivity.class);
			i.putExtra("category", 2);
			startActivity(i);
		} else if (v == btnCatEdu) {
			isCategoryVisible = false;
			checkCategoryVisibility();
			Intent i = new Intent(this, CategoryItemActivity.class);
			i.putExtra("category", 3);
			startActivity(i);
		} else if (v == btnCatVehicle) {
			isCategoryVisible = false;
			checkCategoryVisibility();
			Intent i = new Intent(this, CategoryItemActivity.class);
			i.putExtra("category", 4);
			startActivity(i);
		} else if (v == btnCatApartment) {
			isCategoryVisible = false;
			checkCategoryVisibility();
			Intent i = new Intent(this, CategoryItemActivity.class);
			i.putExtra("category", 5);
			startActivity(i);
		} else if (v == btnCatReal) {
			isCategoryVisible = false;
			checkCategoryVisibility();
			Intent i = new Intent(this, CategoryItemActivity.class);
			i.putExtra("category", 6);
			startActivity(i);
		} else if (v == btnCatJob) {
			isCategoryVisible = false;
			checkCategoryVisibility();
			Intent i = new Intent(this, CategoryItemActivity.class);
			i.putExtra("category", 7);
			startActivity(i);
		} else if (v == btnCatMarket) {
			isCategoryVisible = false;
			checkCategoryVisibility();
			Intent i = new Intent(this, CategoryItemActivity.class);
			i.putExtra("category", 8);
			startActivity(i);
		} else if (v == layoutBG)
		{
			isCategoryVisible = false;
			checkCategoryVisibility();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Converts to a LatLng and overwrites the shared value, so readers see only the newest
		// fix.
		ServerInfo.getInstance().setLatestLocation(
				new LatLng(location.getLatitude(), location.getLongitude()));
	}

	/**
	 * These remaining callbacks are required by LocationListener and do nothing here.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Applies isCategoryVisible to both the panel and its background so the two stay in step; call
	 * it after every change to the flag.
	 */
	private void checkCategoryVisibility() {
		if (isCategoryVisible) {
			layoutCategory.setVisibility(View.VISIBLE);
			layoutBG.setVisibility(View.VISIBLE);
		} else {
			layoutCategory.setVisibility(View.GONE);
			layoutBG.setVisibility(View.GONE);
		}
	}
}
