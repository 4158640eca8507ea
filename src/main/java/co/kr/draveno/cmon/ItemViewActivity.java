/*
 * Shows the detail screen for one item, seeded with the entity passed in the starting intent and
 * then reloaded from the server on every resume. refreshEntity fetches the item and its
 * recommendations, then refreshContents redraws the description, date, map marker, image pager,
 * recommendation pager, coupon panel and favorite state from that response. Favorite toggles and
 * coupon claims post to the server, and a successful reply triggers refreshEntity again, so the
 * screen is always redrawn from server data rather than patched locally. Any of the three requests
 * that gets a 401 closes this screen and opens sign-in, and a transport failure shows the message
 * and closes the screen. The requests share the entity, the recommendations list, the progress
 * dialog and the AQuery instance.
 */
package co.kr.draveno.cmon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.draveno.cmon.entity.ItemCouponEntity;
import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.util.ImageSlideAdapter;
import co.kr.draveno.cmon.util.ItemRecommendationAdapter;
import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.PageIndicator;
import co.kr.draveno.cmon.util.PageIndicator2;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;
import co.kr.draveno.cmon.util.WorkaroundMapFragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemViewActivity extends ActionbarItemViewActivity implements View.OnClickListener {

	RelativeLayout layoutRecommendation;
	TextView txtDescription;
	TextView txtDate;
	TextView txtMapDescription;
	TextView txtMapTitle;
	TextView txtRecommendation;
	LinearLayout layoutCouponView;
	ImageView imgCouponThumb;
	TextView txtCouponTitle;
	TextView txtCouponPromotion;
	ImageView btnCouponGet;
	/**
	 * Current item; it starts as the intent's copy and is replaced by each successful GetItem
	 * response, so handlers read whatever the server last returned.
	 */
	ItemEntity entity;
	ImageSlideAdapter pagerAdapter;

	ItemRecommendationAdapter recommAdapter;
	ViewPager pagerRecommendation;
	ViewPager imgPager;
	TextView txtCouponItemTitle;
	/**
	 * Shared progress dialog; each request shows it on start and every callback path dismisses it.
	 */
	LoadProgressDialog pd;
	AQuery aq;
	PageIndicator pageIndicator;
	PageIndicator2 pageIndicator2;
	/**
	 * Recommendations parsed from the last GetItem response; it is rebuilt in refreshEntity and
	 * copied into recommAdapter by refreshContents.
	 */
	ArrayList<ItemEntity> recommendations;
	GoogleMap googleMap;
	ScrollView scrollView;
	GestureDetector tapGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A language value of 0 selects the first layout and any other value the alternate one;
		// the same test picks the string resources in the dialogs and error messages below.
		if (ResourceManager.getLanguage(this) == 0)
			setContentView(R.layout.activity_itemview);
		else
			setContentView(R.layout.activity_itemview_lao);

		layoutRecommendation = (RelativeLayout) findViewById(R.id.layoutRecommendation);
		txtRecommendation = (TextView) findViewById(R.id.txtRecommendation);
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		txtMapDescription = (TextView) findViewById(R.id.txtMapDescription);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		txtDate = (TextView) findViewById(R.id.txtDate);

		// getExtras() must be non-null and hold an "entity" extra, or this line throws before any
		// view is wired.
		entity = (ItemEntity) getIntent().getExtras().getSerializable("entity");

		pagerAdapter = new ImageSlideAdapter(this);

		// Tapping a recommendation opens a fresh instance of this screen for that item and
		// finishes the current one, so walking through recommendations does not stack up screens.
		recommAdapter = new ItemRecommendationAdapter(this) {

			@Override
			public void onItemEntityClick(ItemEntity item) {
				Intent i = new Intent(ItemViewActivity.this,
						ItemViewActivity.class);
				i.putExtra("entity", item);
				startActivity(i);
				finish();
			}
		};

		pagerRecommendation = (ViewPager) findViewById(R.id.pagerRecommendation);
		pagerRecommendation.setAdapter(recommAdapter);
		// Keeps the second dot indicator in step with the recommendation pager; its dot count is
		// set later in refreshContents.
		pagerRecommendation
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						pageIndicator2.setActiveDot(position);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		imgPager = (ViewPager) findViewById(R.id.imgPager);
		imgPager.setAdapter(pagerAdapter);
		// A confirmed single tap, which excludes double taps and swipes, opens the image grid with
		// the pager's current image list and the item title.
		tapGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Intent i = new Intent(ItemViewActivity.this,
						ImageGridActivity.class);
				i.putExtra("images", pagerAdapter.getItems());
				i.putExtra("title", entity.getTitle());
				startActivity(i);
				return false;
			}
		});
		// The listener only feeds events to the gesture detector and returns false, so the
		// ViewPager still receives every touch and swiping keeps working.
		imgPager.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tapGestureDetector.onTouchEvent(event);
				return false;	
			}
		});
		imgPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageIndicator.setActiveDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		layoutCouponView = (LinearLayout) findViewById(R.id.layoutCouponView);
		layoutCouponView.setVisibility(View.GONE);
		imgCouponThumb = (ImageView) findViewById(R.id.imgCouponThumb);
		txtCouponItemTitle = (TextView) findViewById(R.id.txtCouponItemTitle);
		txtCouponPromotion = (TextView) findViewById(R.id.txtCouponPromotion);
		txtCouponTitle = (TextView) findViewById(R.id.txtCouponTitle);
		btnCouponGet = (ImageView) findViewById(R.id.btnCouponGet);
		txtMapTitle = (TextView) findViewById(R.id.txtMapTitle);
		btnCouponGet.setOnClickListener(this);

		// The map fragment is looked up twice by the same id. Its touch listener stops the
		// enclosing ScrollView from intercepting events, so dragging the map pans it instead of
		// scrolling the page.
		googleMap = ((WorkaroundMapFragment)this.getSupportFragmentManager().findFragmentById(R.id.googleMap))
				.getMap();
		((WorkaroundMapFragment)this.getSupportFragmentManager().findFragmentById(R.id.googleMap)).setListener(new WorkaroundMapFragment.OnTouchListener() {
			
			@Override
			public void onTouch() {
				scrollView.requestDisallowInterceptTouchEvent(true);
			}
		});

		pd = new LoadProgressDialog(this);

		aq = new AQuery(this);

		// Both indicators start with a single active dot until refreshContents sets the real
		// counts from the adapters.
		pageIndicator = (PageIndicator)findViewById(R.id.pageIndicator);
		pageIndicator.setTotalNoOfDots(1);
		pageIndicator.setActiveDot(0);
		pageIndicator.setDotSpacing(5);
		
		pageIndicator2 = (PageIndicator2)findViewById(R.id.pageIndicator2);
		pageIndicator2.setTotalNoOfDots(1);
		pageIndicator2.setActiveDot(0);
		pageIndicator2.setDotSpacing(5);
		recommendations = new ArrayList<ItemEntity>();
	}
	
	/**
	 * Refreshing on every resume means the screen reloads after returning from sign-in, the image
	 * grid or a call, as well as on first display.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshEntity();
	}

	/**
	 * Sends the inverse of the last server-reported favorite state; the new state appears only
	 * after the follow-up refresh.
	 */
	@Override
	public void onFavoriteButtonClicked() {
		super.onFavoriteButtonClicked();

		requestFavorite(!entity.isFavorite());
	}

	/**
	 * Both language branches build the same dialog and differ only in string resources. Confirming
	 * starts ACTION_CALL with the trimmed phone number as a tel: URI, and cancel simply closes the
	 * dialog.
	 */
	@Override
	public void onCallButtonClicked() {
		super.onCallButtonClicked();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (ResourceManager.getLanguage(this) == 0) {
			builder.setTitle(R.string.common_call);
			builder.setMessage(entity.getPhone());

			builder.setPositiveButton(R.string.common_call,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String number = "tel:"
									+ entity.getPhone().trim();
							Intent callIntent = new Intent(
									Intent.ACTION_CALL, Uri.parse(number));
							startActivity(callIntent);
						}
					});
			builder.setNegativeButton(R.string.common_cancel, null);
		} else {
			builder.setTitle(R.string.common_call_lao);
			builder.setMessage(entity.getPhone());

			builder.setPositiveButton(R.string.common_call_lao,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String number = "tel:"
									+ entity.getPhone().trim();
							Intent callIntent = new Intent(
									Intent.ACTION_CALL, Uri.parse(number));
							startActivity(callIntent);
						}
					});

			builder.setNegativeButton(R.string.common_cancel_lao, null);
		}

		builder.create().show();
	}

	
	/**
	 * Claims the item's coupon with a GET carrying the coupon id, so getCoupon() must be non-null
	 * when this runs; onClick checks that before offering the dialog.
	 */
	private void requestCoupon() {
		pd.show();

		String url = ServerInfo.getAddress("GetCoupon");
		url += "?id=" + entity.getCoupon().getId();

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);

				pd.dismiss();

				// optInt defaults to -1, so a reply with no "error" key counts as a failure, the
				// same as a non-zero value.
				if (object != null
						&& object.optInt("error", -1) == 0) {
					refreshEntity();
				} else {
					// The 401 branch closes this screen before starting sign-in, so after logging
					// in the user returns to whatever screen was below this one.
					if (status.getCode() == 401) {
						finish();

						Intent i = new Intent(ItemViewActivity.this,
								SigninActivity.class);
						startActivity(i);

						Toast.makeText(ItemViewActivity.this, "need login",
								Toast.LENGTH_SHORT).show();
					} else {
						// The server's "code" field picks the message. For example, code 0 shows
						// coupon_error_code1 and code 1 shows coupon_error_code2, each in the
						// current language. A missing code defaults to -1 and, like any other
						// value, falls back to "network error", as does a null reply.
						String msg = "network error";
						if(object != null) {
							object.optString("reason", "network error");
							int code = object.optInt("code", -1);
							int lang = ResourceManager
									.getLanguage(ItemViewActivity.this);
							if (code == 0) {
								if (lang == 0)
									msg = getString(R.string.coupon_error_code1);
								else
									msg = getString(R.string.coupon_error_code1_l);
							} else if (code == 1) {
								if (lang == 0)
									msg = getString(R.string.coupon_error_code2);
								else
									msg = getString(R.string.coupon_error_code2_l);
							} else {
								msg = "network error";
							}
						}
						
						Toast.makeText(ItemViewActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			// A transport-level failure dismisses the dialog, shows the library's message and
			// closes the screen.
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				pd.dismiss();
				Toast.makeText(ItemViewActivity.this, message,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		// Sends the stored session id as the JSESSIONID cookie; the same cookie is attached to all
		// three requests so the server can identify the user.
		cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
		aq.ajax(url, JSONObject.class, cb);
	}
	
	/**
	 * Posts the item id and the desired state as "1" or "0" to the Favorite endpoint.
	 */
	private void requestFavorite(boolean fav) {
		pd.show();

		String url = ServerInfo.getAddress("Favorite");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", "" + entity.getId());
		params.put("fav", fav ? "1" : "0");

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);

				pd.dismiss();

				// Unlike requestCoupon, any non-null JSON reply counts as success. Success is
				// confirmed only by the refresh that follows, which reloads the favorite flag from
				// the server.
				if (object != null) {
					refreshEntity();
				} else {
					if (status.getCode() == 401) {
						finish();
						
						Intent i = new Intent(ItemViewActivity.this,
								SigninActivity.class);
						startActivity(i);

						Toast.makeText(ItemViewActivity.this, "need login",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ItemViewActivity.this, "network error",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				pd.dismiss();
				Toast.makeText(ItemViewActivity.this, message,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
		aq.ajax(url, params, JSONObject.class, cb);
	}

	/**
	 * Fetches the item by id and rebuilds all screen state from the reply. The progress dialog
	 * stays up until the callback runs, and refreshContents runs only when the reply parses into a
	 * non-null entity.
	 */
	private void refreshEntity() {

		pd.show();

		String url = ServerInfo.getAddress("GetItem");
		url += "?id=" + entity.getId();

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);

				if (object != null) {
					// A reply that does not parse into an entity closes the screen; the early
					// return skips the shared dismiss below, so the dialog is dismissed here
					// first.
					entity = ItemEntity.fromJSONObject(object);

					if (entity == null) {
						pd.dismiss();
						finish(); // error
						return;
					}
					
					// Clearing first keeps repeated refreshes from duplicating entries. When the
					// reply has no "recommendation" array the list stays empty and refreshContents
					// hides the recommendation section.
					recommendations.clear();
					JSONArray jrecomm = object.optJSONArray("recommendation");
					if (jrecomm == null)
						jrecomm = new JSONArray();
					for(int i=0;i<jrecomm.length();i++)
						recommendations.add(ItemEntity.fromJSONObject(jrecomm.optJSONObject(i)));	
					
					refreshContents();
				} else {
					if (status.getCode() == 401) {
						finish();
						Intent i = new Intent(ItemViewActivity.this,
								SigninActivity.class);
						startActivity(i);
						Toast.makeText(ItemViewActivity.this, "need login",
								Toast.LENGTH_SHORT).show();
					} else {
						finish();
					}
				}

				pd.dismiss();
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				pd.dismiss();
				Toast.makeText(ItemViewActivity.this, message,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
		aq.ajax(url, JSONObject.class, cb);
	}

	/**
	 * Renders the current entity into every view. Callers must have set entity and recommendations
	 * first, as refreshEntity does.
	 */
	private void refreshContents() {
		txtDescription.setText(entity.getDesc());
		txtMapDescription.setText(entity.getMapdesc());
		setTitle(entity.getTitle());
		// getDate() is used as epoch milliseconds and shown as day.month.year separated by dots.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		txtDate.setText(sdf.format(new Date(entity.getDate())));
		// Centers the camera on the item at zoom 15. clear() then removes the marker from any
		// earlier refresh, so only one marker is ever shown.
		CameraPosition camPos = new CameraPosition.Builder()
				.target(new LatLng(entity.getLat(), entity.getLng())).zoom(15)
				.build();
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
		googleMap.clear();
		if (entity.getCoupon() != null) {
			
			BitmapDescriptor icon;
			
			// Coupon types 0 through 8 each have their own marker drawable and any other type gets
			// the default marker. Items without a coupon get the no-coupon marker instead.
			switch (entity.getCoupon().getCouponType()) {
			case 0:
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_coupon_0);
				break;
			case 1:
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_coupon_1);
				break;

			case 2:
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_coupon_2);
				break;

			case 3:
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_coupon_3);
				break;

			case 4:
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_coupon_4);
				break;

			case 5:
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_coupon_5);
				break;

			case 6:
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_coupon_6);
				break;

			case 7:
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_coupon_7);
				break;

			case 8:
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_coupon_8);
				break;

			default:
				icon = BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker_default);
				break;
			}
			
			googleMap.addMarker(new MarkerOptions().position(
					new LatLng(entity.getLat(), entity.getLng())).icon(icon));
		} else {
			googleMap.addMarker(new MarkerOptions().position(
					new LatLng(entity.getLat(), entity.getLng())).icon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.map_marker_nocoupon)));
		}

		// Whether the map, its title and its description are shown depends only on the item's
		// category and subcategory.
		if (ResourceManager.canHaveMap(entity.getCategory(),
				entity.getSubcategory())) {
			txtMapDescription.setVisibility(View.VISIBLE);
			txtMapTitle.setVisibility(View.VISIBLE);
			getSupportFragmentManager().findFragmentById(R.id.googleMap).getView().setVisibility(View.VISIBLE);
		} else {
			txtMapDescription.setVisibility(View.GONE);
			txtMapTitle.setVisibility(View.GONE);
			getSupportFragmentManager().findFragmentById(R.id.googleMap).getView().setVisibility(View.GONE);
		}

		// Each of the six image slots is added only when it is non-null, non-empty and not the
		// literal text "null". For example, if only image1 and image3 are set, the pager gets two
		// pages and the indicator shows two dots.
		pagerAdapter.clear();
		boolean hasImage = false;
		if (!"null".equals(entity.getImage1()) && entity.getImage1() != null
				&& entity.getImage1().length() > 0) {
			hasImage = true;
			pagerAdapter.add(entity.getImage1());
		}
		if (!"null".equals(entity.getImage2()) && entity.getImage2() != null
				&& entity.getImage2().length() > 0) {
			hasImage = true;
			pagerAdapter.add(entity.getImage2());
		}
		if (!"null".equals(entity.getImage3()) && entity.getImage3() != null
				&& entity.getImage3().length() > 0) {
			hasImage = true;
			pagerAdapter.add(entity.getImage3());
		}
		if (!"null".equals(entity.getImage4()) && entity.getImage4() != null
				&& entity.getImage4().length() > 0) {
			hasImage = true;
			pagerAdapter.add(entity.getImage4());
		}
		if (!"null".equals(entity.getImage5()) && entity.getImage5() != null
				&& entity.getImage5().length() > 0) {
			hasImage = true;
			pagerAdapter.add(entity.getImage5());
		}
		if (!"null".equals(entity.getImage6()) && entity.getImage6() != null
				&& entity.getImage6().length() > 0) {
			hasImage = true;
			pagerAdapter.add(entity.getImage6());
		}
		// With no usable image, the literal "null" is added as a single entry, so the pager and
		// indicator still have one page.
		if (!hasImage) {
			pagerAdapter.add("null");
		}
		pagerAdapter.notifyDataSetChanged();
		
		if(recommendations.size() > 0) {
			txtRecommendation.setVisibility(View.VISIBLE);
			layoutRecommendation.setVisibility(View.VISIBLE);
		}
		else {
			txtRecommendation.setVisibility(View.GONE);
			layoutRecommendation.setVisibility(View.GONE);
		}
		
		// The recommendation adapter is cleared and refilled from the freshly parsed list so it
		// never mixes items from different responses.
		recommAdapter.clear();
		for(ItemEntity recomm : recommendations)
			recommAdapter.add(recomm);
		recommAdapter.notifyDataSetChanged();
		
		// Dot counts are read from the adapters after notifyDataSetChanged, so they match the
		// pages just loaded, and both indicators reset to the first dot.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pageIndicator.setTotalNoOfDots(pagerAdapter.getCount());
				pageIndicator.setActiveDot(0);
				pageIndicator.requestLayout();
				pageIndicator.refersh();
				
				pageIndicator2.setTotalNoOfDots(recommAdapter.getCount());
				pageIndicator2.setActiveDot(0);
				pageIndicator2.requestLayout();
				pageIndicator2.refersh();
			}
		});
		

		if (entity.getCoupon() != null) {
			// show coupon layout
			ItemCouponEntity coupon = entity.getCoupon();

			layoutCouponView.setVisibility(View.VISIBLE);

			// The coupon image is requested by id from the GetImage endpoint with memory and file
			// caching and a target width of 200. The thumbnail drawable serves as the fallback and
			// is also used when there is no image id.
			if (!"null".equals(coupon.getImage())
					&& coupon.getImage() != null
					&& coupon.getImage().length() > 0) {
				aq.id(imgCouponThumb)
						.image(
								ServerInfo.getAddress("GetImage") + "?id="
										+ coupon.getImage(), true, true, 200,
								R.drawable.ic_main_ad_thumb);
			} else {
				imgCouponThumb.setImageResource(R.drawable.ic_main_ad_thumb);
			}

			txtCouponItemTitle.setText(entity.getTitle());
			txtCouponTitle.setText(coupon.getTitle());
			txtCouponPromotion.setText(ResourceManager.getCouponPromotion(this,
					coupon.getCouponType()));
			// The button image shows whether this user already holds the coupon; onClick relies on
			// the same flag to block a second claim.
			if (entity.isGotCoupon())
				btnCouponGet.setImageResource(R.drawable.coupon_got);
			else
				btnCouponGet.setImageResource(R.drawable.coupon_get);
		} else {
			layoutCouponView.setVisibility(View.GONE);
		}

		// Pushes the server-reported favorite flag to the base action bar so its button matches.
		super.setFavorite(entity.isFavorite());
	}

	/**
	 * Only the coupon button is handled. The confirm dialog appears only when the item has a
	 * coupon that has not been taken yet, and confirming runs requestCoupon; otherwise the tap
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnCouponGet) {
			if (entity.getCoupon() != null && !entity.isGotCoupon()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				if (ResourceManager.getLanguage(this) == 0) {
					builder.setTitle(R.string.coupon_get_title);
					builder.setMessage(R.string.coupon_get_message);
					builder.setPositiveButton(
							R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									requestCoupon();
								}
							});
					builder.setNegativeButton(R.string.common_cancel, null);
				} else {
					builder.setTitle(R.string.coupon_get_title);
					builder.setMessage(R.string.coupon_get_message_lao);
					builder.setPositiveButton(
							R.string.common_ok_lao,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									requestCoupon();
								}
							});
					builder.setNegativeButton(R.string.common_cancel_lao, null);
				}
				AlertDialog dlg = builder.create();
				dlg.show();
			}
		}
	}
}
