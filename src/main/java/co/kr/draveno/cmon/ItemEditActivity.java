/*
 * Loads one listing from the server, shows it in editable form, and posts the changes back. It can
 * also attach a new coupon to the listing. onResume calls refreshEntity, which fetches the item
 * and hands it to refreshContents to fill the views, the map and a fixed list of six image slots.
 * Dialogs and other screens change the shared fields entity, imageEditList and coupon in place,
 * and onActivityResult sets doRefresh to false so that returning from a picker does not reload
 * over those edits. Submitting runs checkFields, then sendItem, and only after the item post
 * succeeds does sendCoupon run.
 */
package co.kr.draveno.cmon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.draveno.cmon.dialog.CreateCouponDialog;
import co.kr.draveno.cmon.dialog.MultilineEditDialog;
import co.kr.draveno.cmon.dialog.PhoneEditDialog;
import co.kr.draveno.cmon.entity.ImageEditEntity;
import co.kr.draveno.cmon.entity.ItemCouponEntity;
import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.util.ImageSlideAdapter;
import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.PageIndicator;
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

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemEditActivity extends ActionbarItemViewActivity implements View.OnClickListener{

	/**
	 * While true, onResume reloads the item from the server; it is cleared when a picker result
	 * arrives, and nothing shown here sets it back to true.
	 */
	boolean doRefresh = true;
	GoogleMap googleMap;
	TextView txtDescription, txtMapDescription, txtDate, txtMapTitle;
	LinearLayout layoutCouponView, layoutPrice;
	ViewPager imgPager;
	
	ScrollView scrollView;
	PageIndicator pageIndicator;
	ImageSlideAdapter pagerAdapter;
	Button btnSubmit;
	EditText editTitle;
	GestureDetector tapGestureDetector;
	/**
	 * The six image slots in order, img1 to img6, each tagged with a type; sendItem reads indexes
	 * 0 to 5 directly, so the list must hold exactly six entries when submitting.
	 */
	ArrayList<ImageEditEntity> imageEditList;
	/**
	 * A coupon built locally before submit, either from the coupon dialog or from a picked
	 * thumbnail; it stays null until one of those creates it.
	 */
	ItemCouponEntity coupon;

	EditText editPrice;
	Spinner spinPriceType;
	ArrayAdapter<CharSequence> arrayPriceType;

	
	ImageView imgCouponThumb, btnCouponGet;
	TextView txtCouponItemTitle, txtCouponTitle, txtCouponPromotion;
	
	LoadProgressDialog pd;
	/**
	 * The listing being edited; it starts as the serialized extra and is replaced by each server
	 * reload, so unsaved edits to it are lost on a reload.
	 */
	ItemEntity entity;
	
	AQuery aq;
	
	
	/**
	 * The phone number is stored on entity only; nothing is sent until the user submits.
	 */
	@Override
	public void onCallButtonClicked() {
		super.onCallButtonClicked();
		
		PhoneEditDialog dialog = new PhoneEditDialog(this, entity.getPhone())
		{
			@Override
			public void onPhoneNumber(String text) {
				entity.setPhone(text);
			}
		};
		
		dialog.show();
	}


	/**
	 * Fetches the current item by id with the session cookie and redraws the screen from it; the
	 * progress dialog is dismissed on every path, and any error closes the screen.
	 */
	private void refreshEntity()
	{
		pd.show();

		String url = ServerInfo.getAddress("GetItem");
		url += "?id="+entity.getId();
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				
				// On success the whole screen is redrawn from the fresh entity. A 401 closes this
				// screen and opens sign-in, and any other empty reply closes it.
				if(object != null)
				{
					entity = ItemEntity.fromJSONObject(object);
					refreshContents();
				}
				else
				{
					if(status.getCode() == 401)
					{
						finish();
						Intent i = new Intent(ItemEditActivity.this, SigninActivity.class);
						startActivity(i);

						Toast.makeText(ItemEditActivity.this, "need login", Toast.LENGTH_SHORT).show();
					}
					else
					{
						finish();
					}
				}
				pd.dismiss();
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
			
				pd.dismiss();
				Toast.makeText(ItemEditActivity.this, message, Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		
		// The server sees the login session through this cookie; without it the request comes back
		// as a 401 and the screen is replaced by sign-in.
		cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
		
		aq.ajax(url, JSONObject.class, cb);
	}
	
	/**
	 * Pushes every field of entity into the views, rebuilds the six image slots and the pager, and
	 * picks one of three coupon panel states; it runs after each successful reload.
	 */
	private void refreshContents()
	{
		txtDescription.setText(entity.getDesc());
		txtMapDescription.setText(entity.getMapdesc());
		
		setTitle(entity.getTitle());
		
		// The price row appears only for categories that carry a price, and the spinner index is
		// the stored price type, so the pricetype array must list the types in the same order the
		// server numbers them.
		if(ResourceManager.hasPrice(entity.getCategory()))
		{
			layoutPrice.setVisibility(View.VISIBLE);
			
			editPrice.setText(""+entity.getPrice());
			spinPriceType.setSelection(entity.getPricetype());
		}else{
			layoutPrice.setVisibility(View.GONE);
		}
		
		CameraPosition camPos = new CameraPosition.Builder()
		.target(new LatLng(entity.getLat(), entity.getLng())).zoom(15)
		.build();
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));

		// Clearing after the camera move removes the previous marker, so repeated refreshes leave
		// a single marker at the item position.
		googleMap.clear();

		// entity.getDate() is used as milliseconds since the epoch and shown as day.month.year
		// with two-digit day and month.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		txtDate.setText(sdf.format(new Date(entity.getDate())));

		// The map title, map description and the map fragment view are shown or hidden together,
		// depending on the category and subcategory.
		if(ResourceManager.canHaveMap(entity.getCategory(), entity.getSubcategory()))
		{
			txtMapDescription.setVisibility(View.VISIBLE);
			txtMapTitle.setVisibility(View.VISIBLE);
			getSupportFragmentManager().findFragmentById(R.id.googleMap).getView().setVisibility(View.VISIBLE);
		}else{
			txtMapDescription.setVisibility(View.GONE);
			txtMapTitle.setVisibility(View.GONE);
			getSupportFragmentManager().findFragmentById(R.id.googleMap).getView().setVisibility(View.GONE);
		}

		// Coupon types 0 to 8 each have their own marker drawable, any other type falls back to
		// the default marker, and an item without a coupon gets the no-coupon marker.
		if(entity.getCoupon() != null)
		{
			BitmapDescriptor icon;
			switch(entity.getCoupon().getCouponType())
			{
			case 0:
				icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_coupon_0);
				break;
			case 1:
				icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_coupon_1);
				break;
			case 2:
				icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_coupon_2);
				break;
			case 3:
				icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_coupon_3);
				break;
			case 4:
				icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_coupon_4);
				break;
			case 5:
				icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_coupon_5);
				break;
			case 6:
				icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_coupon_6);
				break;
			case 7:
				icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_coupon_7);
				break;
			case 8:
				icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_coupon_8);
				break;
			default:
				icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_default);
				break;
			}
			
			googleMap.addMarker(new MarkerOptions()
			.position(new LatLng(entity.getLat(), entity.getLng()))
			.icon(icon));
		}else{
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_nocoupon);
			googleMap.addMarker(new MarkerOptions()
			.position(new LatLng(entity.getLat(), entity.getLng()))
			.icon(icon));
		}
		
		// Both lists are emptied first so that a second refresh does not append to the old slots;
		// afterwards imageEditList always holds exactly six entries.
		pagerAdapter.clear();
		imageEditList.clear();
		
		// image type 0: empty slot, 1: image already on the server
		if("null".equals(entity.getImage1()) || entity.getImage1() == null || entity.getImage1().length() <= 0)
			imageEditList.add(new ImageEditEntity(0, entity.getImage1()));
		else
			imageEditList.add(new ImageEditEntity(1, entity.getImage1()));

		if("null".equals(entity.getImage2()) || entity.getImage2() == null || entity.getImage2().length() <= 0)
			imageEditList.add(new ImageEditEntity(0, entity.getImage2()));
		else
			imageEditList.add(new ImageEditEntity(1, entity.getImage2()));

		if("null".equals(entity.getImage3()) || entity.getImage3() == null || entity.getImage3().length() <= 0)
			imageEditList.add(new ImageEditEntity(0, entity.getImage3()));
		else
			imageEditList.add(new ImageEditEntity(1, entity.getImage3()));
		
		if("null".equals(entity.getImage4()) || entity.getImage4() == null || entity.getImage4().length() <= 0)
			imageEditList.add(new ImageEditEntity(0, entity.getImage4()));
		else
			imageEditList.add(new ImageEditEntity(1, entity.getImage4()));

		if("null".equals(entity.getImage5()) || entity.getImage5() == null || entity.getImage5().length() <= 0)
			imageEditList.add(new ImageEditEntity(0, entity.getImage5()));
		else
			imageEditList.add(new ImageEditEntity(1, entity.getImage5()));
		
		if("null".equals(entity.getImage6()) || entity.getImage6() == null || entity.getImage6().length() <= 0)
			imageEditList.add(new ImageEditEntity(0, entity.getImage6()));
		else
			imageEditList.add(new ImageEditEntity(1, entity.getImage6()));
		
		// The pager shows only the filled slots, so a slot list of types 1, 0, 1, 0, 0, 0 gives a
		// pager of two pages.
		for(ImageEditEntity img : imageEditList)
		{
			if(img.getImageType() != 0)
				pagerAdapter.add(img);
		}
		
		// With no images at all, the literal string "null" is added so the pager still has one
		// page to show its placeholder.
		if(pagerAdapter.getCount() == 0)
		{
			pagerAdapter.add("null");
		}
        
		pagerAdapter.notifyDataSetChanged();

        // The dot count is reset to the pager size, and the active dot is reset to the first page.
        runOnUiThread(new Runnable(){
			@Override
			public void run() {

		        pageIndicator.setTotalNoOfDots(pagerAdapter.getCount());
		        pageIndicator.setActiveDot(0);
		        pageIndicator.requestLayout();		        
		        pageIndicator.refersh();
		        
			}
        });
        
        // An existing coupon is shown read-only with its image. An item that may carry a coupon
        // and has status 1 gets an empty panel for creating one. Otherwise the panel is hidden and
        // any locally built coupon is dropped.
        if(entity.getCoupon() != null)
        {
        	ItemCouponEntity _coupon = entity.getCoupon();

        	layoutCouponView.setVisibility(View.VISIBLE);
        	
			if("null".equals(_coupon.getImage()) || _coupon.getImage() == null || _coupon.getImage().length() <= 0)
			{
				imgCouponThumb.setImageResource(R.drawable.ic_main_ad_thumb);
			}else{
				// The coupon image is loaded from the GetImage endpoint by its id, with the ad
				// thumbnail as the fallback drawable.
				aq.id(imgCouponThumb).image(ServerInfo.getAddress("GetImage")+"?id="+_coupon.getImage(), true, true, 200, R.drawable.ic_main_ad_thumb);
			}

			txtCouponItemTitle.setText(entity.getTitle());
			txtCouponTitle.setText(_coupon.getTitle());
			txtCouponPromotion.setText(ResourceManager.getCouponPromotion(this, _coupon.getCouponType()));

			btnCouponGet.setImageResource(R.drawable.coupon_got);
			
			
        }else if(ResourceManager.canHaveCoupon(entity.getCategory(), entity.getSubcategory()) && entity.getStatus() == 1)
        {
        	layoutCouponView.setVisibility(View.VISIBLE);

			txtCouponItemTitle.setText("");
			txtCouponTitle.setText("");
			txtCouponPromotion.setText("");
        }else{
			coupon = null;
			layoutCouponView.setVisibility(View.GONE);
        }
        
        editTitle.setText(entity.getTitle());
	}

	/**
	 * Builds the views for the language setting, takes the item from the launching intent, and
	 * wires taps on the pager, map, coupon panel and text fields; the server data arrives later in
	 * onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Language 0 uses the default layout and every other value uses the Lao layout; both must
		// define the same view ids, since the lookups below do not depend on the choice.
		if(ResourceManager.getLanguage(this) == 0)
		{
			setContentView(R.layout.activity_itemedit);
		}else{
			setContentView(R.layout.activity_itemedit_lao);
		}
		
		txtDescription = (TextView)findViewById(R.id.txtDescription);
		txtMapDescription = (TextView)findViewById(R.id.txtMapDescription);
		scrollView = (ScrollView)findViewById(R.id.scrollView);

		layoutPrice = (LinearLayout)findViewById(R.id.layoutPrice);
		layoutPrice.setVisibility(View.GONE);
		editPrice = (EditText)findViewById(R.id.editPrice);
		spinPriceType = (Spinner)findViewById(R.id.spinPriceType);
		arrayPriceType = ArrayAdapter.createFromResource(this, R.array.pricetype, android.R.layout.simple_spinner_item);
		arrayPriceType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinPriceType.setAdapter(arrayPriceType);
		spinPriceType.setSelection(0);
		
		// The launching intent must carry an ItemEntity under "entity", since its id drives the
		// first reload.
		Bundle extra = getIntent().getExtras();
		entity = (ItemEntity) extra.getSerializable("entity");
		pagerAdapter = new ImageSlideAdapter(this);
		imageEditList = new ArrayList<ImageEditEntity>();
		imgPager = (ViewPager)findViewById(R.id.imgPager);
		imgPager.setAdapter(pagerAdapter);

		txtDate = (TextView)findViewById(R.id.txtDate);

		// A confirmed single tap on the pager opens the grid image editor with all six slots,
		// including empty ones, so the editor can fill any position.
		tapGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {

				Intent i = new Intent(ItemEditActivity.this, ImageGridEditActivity.class);
				i.putExtra("images", imageEditList);
				i.putExtra("title", entity.getTitle());
				
				
				// This request code is matched in onActivityResult; 0x123 has bit 0x200 clear, so
				// it never falls into the gallery branch.
				startActivityForResult(i, 0x123);
				return false;
			}
			
		});
		

		// Returning false lets the pager still receive the touches and swipe, while the detector
		// only watches them for a tap.
		imgPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
	        public boolean onTouch(View v, MotionEvent event) {
				tapGestureDetector.onTouchEvent(event);
	            return false;
	        }
		});
		
		// Keeps the dot indicator in step with the page the user swipes to.
		imgPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            	
            }

            public void onPageSelected(int position) {
                pageIndicator.setActiveDot(position);
            }

            public void onPageScrollStateChanged(int state) {
            	
            }

        });
		

		layoutCouponView = (LinearLayout)findViewById(R.id.layoutCouponView);
		layoutCouponView.setVisibility(View.GONE);
		
        editTitle = (EditText)findViewById(R.id.editTitle);

		imgCouponThumb = (ImageView)findViewById(R.id.imgCouponThumb);
		txtCouponItemTitle = (TextView)findViewById(R.id.txtCouponItemTitle);
		txtCouponPromotion = (TextView)findViewById(R.id.txtCouponPromotion);
		txtCouponTitle = (TextView)findViewById(R.id.txtCouponTitle);
		btnCouponGet = (ImageView)findViewById(R.id.btnCouponGet);

        txtMapTitle = (TextView)findViewById(R.id.txtMapTitle);
        
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		// The map is taken from the fragment in the layout. The listener stops the ScrollView from
		// intercepting touches, so a drag on the map pans the map instead of scrolling the page.
		googleMap = ((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMap();

		((WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap)).setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
		
		pd = new LoadProgressDialog(this);
		aq = new AQuery(this);
		
		setFavoriteVisible(View.INVISIBLE);
		
		
		imgCouponThumb.setOnClickListener(this);
		btnCouponGet.setOnClickListener(this);
		txtDescription.setOnClickListener(this);
		txtMapDescription.setOnClickListener(this);
		
		pageIndicator = (PageIndicator)findViewById(R.id.pageIndicator);
		
	    // Before the first reload the indicator shows one dot, which matches the placeholder page.
	    pageIndicator.setTotalNoOfDots(1);
	    pageIndicator.setActiveDot(0);
	    pageIndicator.setDotSpacing(5);
	}

	/**
	 * onActivityResult runs before onResume, so clearing doRefresh there is what keeps a returning
	 * picker from reloading the item over unsaved edits.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(doRefresh)
		{
			refreshEntity();
			doRefresh = true;
		}
	}

	/**
	 * Dispatches taps by comparing the view instance. Coupon edits are only allowed while the item
	 * has no coupon, and text edits change entity locally until submit.
	 */
	@Override
	public void onClick(View v) {
		if(v == btnCouponGet)
		{
			if(entity.getCoupon() == null)
			{
				CreateCouponDialog dialog = new CreateCouponDialog(this)
				{
					@Override
					public void onCoupon(String name, int participant, int promotion) {

						// The coupon may already exist from a thumbnail pick, so the dialog fills
						// in the title, type and capacity without losing the chosen image.
						if(coupon == null)
						{
							coupon = new ItemCouponEntity();							
						}
						
						coupon.setTitle(name);
						coupon.setCouponType(promotion);
						coupon.setCapacity(participant);
						
						txtCouponItemTitle.setText(entity.getTitle());
						txtCouponTitle.setText(coupon.getTitle());
						txtCouponPromotion.setText(ResourceManager.getCouponPromotion(ItemEditActivity.this, coupon.getCouponType()));
					}
				};
				
				dialog.show();
			}
		}
		else if(v == imgCouponThumb)
		{
			// Request code 513 is 0x201, which onActivityResult recognises by the 0x200 bit.
			if(entity.getCoupon() == null)
			{
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		        startActivityForResult(i, 513);
			}
		}
		else if(v == txtDescription)
		{
			// The description is changed on entity and on screen only; it is sent when the item is
			// submitted.
			MultilineEditDialog dialog = new MultilineEditDialog(this, entity.getDesc())
			{
				@Override
				public void onContent(String text) {
					entity.setDesc(text);
					txtDescription.setText(text);
				}
			};
			
			dialog.show();
		}
		else if(v == txtMapDescription)
		{
			MultilineEditDialog dialog = new MultilineEditDialog(this, entity.getMapdesc())
			{
				@Override
				public void onContent(String text) {
					entity.setMapdesc(text);
					txtMapDescription.setText(text);
				}
			};
			
			dialog.show();
		}
		else if(v == btnSubmit)
		{
			// A failed check returns quietly, and the screen stays open with no message.
			if(checkFields())
				sendItem();
		}
	}

	/**
	 * Handles two results. The grid editor returns the new slot list, and the gallery returns a
	 * picked coupon image, which is downscaled if needed and stored on coupon.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 0x123)
        {
        	if(resultCode == RESULT_OK && data != null)
        	{
	        	doRefresh = false;
	        	
				// The returned list replaces the slot list wholesale, and the pager is rebuilt
				// with the same rule as refreshContents: filled slots only, and the "null"
				// placeholder when none are filled.
				ArrayList<ImageEditEntity> images = (ArrayList<ImageEditEntity>)data.getSerializableExtra("images");
	    		
				imageEditList = images;
				
				pagerAdapter.clear();
				for(ImageEditEntity img : imageEditList)
				{
					if(img.getImageType() != 0)
						pagerAdapter.add(img);
				}
				
	    		if(pagerAdapter.getCount() == 0)
	    		{
	    			pagerAdapter.add("null");
	    		}
	    		
	    		pagerAdapter.notifyDataSetChanged();
	    		return;
        	}
        }
        else if((requestCode & 0x200) == 0x200 && resultCode == RESULT_OK && data != null)
        {
        	// As for the grid, onResume must not reload the item over the unsaved edits.
        	doRefresh = false;
        	
			// With request code 513, 513 & 0x200 is 0x200, so this branch runs. The gallery Uri is
			// resolved to a file path through the media DATA column.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			
			// The first decode reads only the width and height, without loading the pixels.
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, o);
			
			// downscale large images and cache them as a JPEG
			if(o.outWidth > 1024 || o.outHeight > 1024)
			{
				// The larger side divided by 1024 gives the sample size. For a 3000 by 2000
				// picture, 3000 / 1024 is 2, so it is decoded at 1500 by 1000.
				int scale;
				if(o.outWidth > o.outHeight)
					scale = o.outWidth;
				else
					scale = o.outHeight;
				scale /= 1024;
				if(scale == 0)
					scale = 1;
				
				o.inJustDecodeBounds = false;
				o.inSampleSize = scale;
				
				Bitmap bitmap = BitmapFactory.decodeFile(picturePath, o);
				
	        	try {
	                // The downscaled copy is written as a JPEG at quality 70 under a random name
	                // in the app cache, and the coupon then points at that copy.
	                File file = new File(getCacheDir(), UUID.randomUUID()+".jpg");
	                
	                try (FileOutputStream out = new FileOutputStream(file)) {
	                	bitmap
	                	   .compress(Bitmap.CompressFormat.JPEG, 70, out);
	                }
	                
	                // If decoding or writing throws, the exception is swallowed and picturePath
	                // keeps the original gallery path.
	                picturePath = file.getAbsolutePath();
	        	}catch(Exception e){}
			}

			
			// Both branches set the image and show it on the thumbnail; the first one creates the
			// coupon when the coupon dialog has not run yet.
			if(coupon == null)
			{
				coupon = new ItemCouponEntity();
    			coupon.setImage(picturePath);
    			imgCouponThumb.setImageBitmap(BitmapFactory.decodeFile(picturePath));
				
			}else{
    			coupon.setImage(picturePath);
    			imgCouponThumb.setImageBitmap(BitmapFactory.decodeFile(picturePath));
			}
        }
	}

	/**
	 * The title must not be empty, and for priced categories the price must not be empty either.
	 * The title is written to entity before the price check, so it is kept even when the check
	 * fails.
	 */
	private boolean checkFields()
	{
		boolean result = false;
		
		if(editTitle.length() >= 1)
		{
			entity.setTitle(editTitle.getText().toString());
			
			if(ResourceManager.hasPrice(entity.getCategory()))
			{
				if(editPrice.getText().length() < 1)
				{
					return result;
				}else
				{
					// The price text is parsed as a long, and the spinner position becomes the
					// price type.
					entity.setPrice(Long.parseLong(editPrice.getText().toString()));
					entity.setPricetype(spinPriceType.getSelectedItemPosition());
				}
			}

			result = true;
		}
		
		return result;
	}
	
	/**
	 * Posts the item as JSON plus one parameter per image slot, then either chains to sendCoupon
	 * or closes the screen.
	 */
	private void sendItem()
	{
		pd.show();
		
		String url = ServerInfo.getAddress("PostItem");
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("jobj", entity.toJSONObject().toString());
		// Each slot maps to img1 to img6. Type 2 sends the local file, type 0 sends the string
		// "null", and type 1, an image already on the server, sends nothing. For slot types 1, 2,
		// 0, 1, 1, 1 the request gets img2 as a file and img3 as "null".
		params.put("id", entity.getId());
		
		// image type 2: new local file to upload, 0: cleared slot
		if(imageEditList.get(0).getImageType() == 2)
		{
			params.put("img1", new File(imageEditList.get(0).getImage()));
		}
		else if(imageEditList.get(0).getImageType() == 0)
		{
			params.put("img1", "null");
		}
		
		if(imageEditList.get(1).getImageType() == 2)
		{
			params.put("img2", new File(imageEditList.get(1).getImage()));
		}
		else if(imageEditList.get(1).getImageType() == 0)
		{
			params.put("img2", "null");
		}
		
		if(imageEditList.get(2).getImageType() == 2)
		{
			params.put("img3", new File(imageEditList.get(2).getImage()));
		}
		else if(imageEditList.get(2).getImageType() == 0)
		{
			params.put("img3", "null");
		}

		if(imageEditList.get(3).getImageType() == 2)
		{
			params.put("img4", new File(imageEditList.get(3).getImage()));
		}
		else if(imageEditList.get(3).getImageType() == 0)
		{
			params.put("img4", "null");
		}
		
		if(imageEditList.get(4).getImageType() == 2)
		{
			params.put("img5", new File(imageEditList.get(4).getImage()));
		}
		else if(imageEditList.get(4).getImageType() == 0)
		{
			params.put("img5", "null");
		}
		
		if(imageEditList.get(5).getImageType() == 2)
		{
			params.put("img6", new File(imageEditList.get(5).getImage()));
		}
		else if(imageEditList.get(5).getImageType() == 0)
		{
			params.put("img6", "null");
		}

		
		// The progress dialog is closed first, because a successful post may immediately open it
		// again in sendCoupon.
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				
				pd.dismiss();
	
				if(object == null)
				{
					if(status.getCode() == 401)
					{
						finish();
						
						Intent i = new Intent(ItemEditActivity.this, SigninActivity.class);
						startActivity(i);

						Toast.makeText(ItemEditActivity.this, "need login", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(ItemEditActivity.this, status.getError(), Toast.LENGTH_LONG).show();
					}
				}else
				{
					// A coupon is registered only when one was built locally and has a non-empty
					// title; otherwise the edit is complete and the screen closes.
					if(coupon != null && coupon.getTitle().length() > 0)
					{
						sendCoupon();						
					}
					else
					{
						finish();
					}
				}
			}
			
			// On a transport failure the screen stays open, so the user can submit again.
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				
				pd.dismiss();
				
				Toast.makeText(ItemEditActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		};
		
		cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
		
		aq.ajax(url, params, JSONObject.class, cb);
	}

	/**
	 * Registers the locally built coupon against the item id, attaching its image file when a path
	 * is set, and closes the screen once the user confirms the server's success dialog.
	 */
	private void sendCoupon()
	{
		pd.show();
		
		String url = ServerInfo.getAddress("RegisterCoupon");
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("jobj", coupon.toJSONObject().toString());
		params.put("item", entity.getId());
		if(coupon.getImage() != null && coupon.getImage().length() > 0)
			params.put("img", new File(coupon.getImage()));
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				
				try
				{
					// A reply with a nonzero "error" is handled like an empty reply. Only an HTTP
					// 401 leads to sign-in; any other failure shows the status error and keeps the
					// screen open.
					if(object == null || object.getInt("error") != 0)
					{
						if(status.getCode() == 401)
						{
							finish();
							
							Intent i = new Intent(ItemEditActivity.this, SigninActivity.class);
							startActivity(i);

							Toast.makeText(ItemEditActivity.this, "need login", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(ItemEditActivity.this, status.getError(), Toast.LENGTH_LONG).show();
						}
					}else{
						// The message is formatted with the server's "count" value, which reads as
						// 0 when the key is missing; pressing OK closes the screen.
						AlertDialog.Builder builder = new AlertDialog.Builder(ItemEditActivity.this);
						if(ResourceManager.getLanguage(ItemEditActivity.this) == 0)
						{
							builder.setTitle(getString(R.string.coupon_register_title)).setMessage(String.format(getString(R.string.coupon_register_message), object.optInt("count"))).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											finish();
										}
									});
						}else{
							builder.setTitle(getString(R.string.coupon_register_title_lao)).setMessage(String.format(getString(R.string.coupon_register_message_lao), object.optInt("count"))).setPositiveButton(R.string.common_ok_lao, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											finish();
										}
									});
						}
						
						builder.create().show();	
					}
				}catch(JSONException ex)
				{
					// A reply without an "error" key lands here, so it is only logged and the
					// screen stays open.
					ex.printStackTrace();
				}
				
				pd.dismiss();
			}
			
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				
				pd.dismiss();
				
				Toast.makeText(ItemEditActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		};
		
		cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
		
		aq.ajax(url, params, JSONObject.class, cb);
	}	
}
