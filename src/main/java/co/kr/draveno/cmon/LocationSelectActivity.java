/*
 * Lets the user choose a point on a map: a marker follows the camera center, and that center is
 * what gets returned to the caller. Typed text is sent to LocationSearchResultActivity under
 * request code 291, and a picked result recenters the camera at its coordinates while keeping the
 * zoom. The register button finishes with the current camera target as a "latlng" extra.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.kr.draveno.cmon.entity.GoogleSearchResultEntity;
import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationSelectActivity extends ActionbarActivity implements
		View.OnClickListener, GoogleMap.OnCameraChangeListener
{
	Button btnSearch, btnRegister;
	EditText editSearch;

	AQuery aq;
	LoadProgressDialog pd;

	GoogleMap googleMap;

	boolean firstFix = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationselect);

		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		btnRegister.setOnClickListener(this);

		editSearch = (EditText) findViewById(R.id.editSearch);
		// Pressing the keyboard's search action opens the same result screen as the search button;
		// returning false for other actions or empty text lets the default editor handling run.
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean ret = false;

				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					if (editSearch.length() > 0)
					{
						Intent i = new Intent(LocationSelectActivity.this,
								LocationSearchResultActivity.class);
						i.putExtra("query", editSearch.getText().toString());
						startActivityForResult(i, 291);

						ret = true;
					}
				}

				return ret;
			}
		});

		// 구글지도 가져오기
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.googleMap)).getMap();
		// Shows the device's own position on the map.
		googleMap.setMyLocationEnabled(true);
		googleMap.setOnCameraChangeListener(this);

		pd = new LoadProgressDialog(this);
		aq = new AQuery(this);

		// The position MainActivity last stored in ServerInfo; when it is null, the camera stays
		// at the map's default position.
		LatLng location = ServerInfo.getInstance().getLatestLocation();

		if (location != null)
		{
			// Zooms five steps in from the map's maximum, e.g. 16 when the maximum is 21.
			CameraPosition camPos = new CameraPosition.Builder()
					.target(new LatLng(location.latitude, location.longitude))
					.zoom(googleMap.getMaxZoomLevel() - 5).build();
			firstFix = false;
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 291 pairs with both startActivityForResult calls in this class; every other code goes to
		// the superclass.
		if (requestCode == 291)
		{
			if (resultCode == RESULT_OK)
			{
				// Reads back the entity LocationSearchResultActivity stored under "searchresult".
				GoogleSearchResultEntity entity = (GoogleSearchResultEntity) data.getSerializableExtra("searchresult");
				CameraPosition camPos = new CameraPosition.Builder()
						.target(new LatLng(entity.getLat(), entity.getLng()))
						.zoom(googleMap.getCameraPosition().zoom).build();
				googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnRegister)
		{
			// TODO 주소상세정보 가져오기

			Intent i = new Intent();
			// The camera center is the picked point, matching the marker drawn in onCameraChange.
			LatLng latlng = googleMap.getCameraPosition().target;
			i.putExtra("latlng", latlng);
			i.putExtra("detaillocation", "stub");
			setResult(RESULT_OK, i);

			finish();
		}
		else if (v == btnSearch)
		{
			if (editSearch.length() > 0)
			{
				Intent i = new Intent(this, LocationSearchResultActivity.class);
				i.putExtra("query", editSearch.getText().toString());
				startActivityForResult(i, 291);
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition pos)
	{
		// Clearing first keeps a single marker on the map; each camera move redraws it at the new
		// center.
		googleMap.clear();
		googleMap.addMarker(new MarkerOptions().position(pos.target));
	}
}
