/*
 * Builds a new item listing (category, filters, up to six photos, optional map location, contact
 * details and price) and uploads it to the server as one request. onCreate picks the layout by
 * language and routes every tappable view to the shared onClick, which starts picker activities
 * with distinct request codes. onActivityResult decodes those codes, writes each result into the
 * shared ItemEntity and refreshes the matching view, downsampling large photos into cached JPEGs
 * first. Submit runs checkFields, which copies the text fields into the entity only when every
 * check passes, and then sendItem posts the entity JSON and image files with the session cookie.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PostActivity extends ActionbarActivity implements View.OnClickListener
{
	/**
	 * Set only when the location picker returns a point; checkFields requires it for categories
	 * that can have a map.
	 */
	boolean hasLocation;
	ImageView imgImage1, imgImage2, imgImage3, imgImage4, imgImage5, imgImage6;
	/**
	 * Decides whether tapping an image slot opens the gallery or the camera; it starts true and is
	 * switched by btnAlbum and btnCamera.
	 */
	boolean isAlbum;
	ImageView btnAlbum, btnCamera;
	Button btnCategory;
	Button btnFilter;
	Button btnMap;
	Button btnSubmit;
	EditText editName;
	EditText editContactNumber;
	/**
	 * The listing under construction, filled piecemeal by picker results and by checkFields, then
	 * serialized by sendItem.
	 */
	ItemEntity entity;
	EditText editMainTitle;
	EditText editDescription;
	EditText editMapDescription;
	LoadProgressDialog pd;
	LinearLayout layoutPrice;
	EditText editPrice;
	Spinner spinPriceType;
	ArrayAdapter<CharSequence> arrayPriceType;
	AQuery aq;
	/**
	 * 0 selects the default layouts and drawables; any other value selects the _lao variants.
	 */
	int language;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The language is read once here, so the layout and icon choice stays fixed for the life
		// of this screen.
		language = ResourceManager.getLanguage(this);
		if(language==0)
			setContentView(R.layout.activity_post);
		else
			setContentView(R.layout.activity_post_lao);
		
		hasLocation = false;
		entity = new ItemEntity();
		pd = new LoadProgressDialog(this);
		aq = new AQuery(this);
		isAlbum = true;
		
		btnAlbum = (ImageView)findViewById(R.id.btnAlbum);
		btnCamera = (ImageView)findViewById(R.id.btnCamera);
		
		btnAlbum.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		
		imgImage1 = (ImageView)findViewById(R.id.imgImage1);
		imgImage1.setOnClickListener(this);
		
		imgImage2 = (ImageView)findViewById(R.id.imgImage2);
		imgImage2.setOnClickListener(this);
		
		imgImage3 = (ImageView)findViewById(R.id.imgImage3);
		imgImage3.setOnClickListener(this);
		
		imgImage4 = (ImageView)findViewById(R.id.imgImage4);
		imgImage4.setOnClickListener(this);
		
		imgImage5 = (ImageView)findViewById(R.id.imgImage5);
		imgImage5.setOnClickListener(this);
		
		imgImage6 = (ImageView)findViewById(R.id.imgImage6);
		imgImage6.setOnClickListener(this);
		
		btnCategory = (Button)findViewById(R.id.btnCategory);
		btnCategory.setOnClickListener(this);
		
		btnFilter = (Button)findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(this);
		// Filters depend on the category, so this stays disabled until a category with a filter
		// list is chosen.
		btnFilter.setEnabled(false);
		
		btnMap = (Button)findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);
		
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		layoutPrice = (LinearLayout)findViewById(R.id.layoutPrice);
		// Hidden until a category that carries a price is chosen; checkFields only reads the price
		// field for such categories.
		layoutPrice.setVisibility(View.GONE);
		
		editPrice = (EditText)findViewById(R.id.editPrice);
		spinPriceType = (Spinner)findViewById(R.id.spinPriceType);
		
		editName = (EditText)findViewById(R.id.editName);
		editContactNumber = (EditText)findViewById(R.id.editContactNumber);
		editMainTitle = (EditText)findViewById(R.id.editMainTitle);
		editDescription = (EditText)findViewById(R.id.editDescription);
		editMapDescription = (EditText)findViewById(R.id.editMapdescription);
		
		arrayPriceType = ArrayAdapter.createFromResource(this, R.array.pricetype, android.R.layout.simple_spinner_item);
		arrayPriceType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinPriceType.setAdapter(arrayPriceType);
		spinPriceType.setSelection(0);
	}
	
	@Override
	public void onClick(View v) 
	{
		// Views are matched by identity against the fields set in onCreate, so any new clickable
		// view needs its own branch here.
		if(v==btnCategory)
		{
			Intent i = new Intent(this, CategoryActivity.class);
			// 0x0100 and 0x0101 are matched exactly in onActivityResult before any of the bit
			// tests run.
			startActivityForResult(i,0x0100);
		}
		else if(v==btnFilter)
		{
			Intent i = new Intent(this, FilterSelectActivity.class);
			// The filter names are resolved from the current category and subcategory, and the
			// current selection is passed so the picker can show it.
			String[] filters = getResources().getStringArray(ResourceManager.getFilter(this, entity.getCategory(),entity.getSubcategory()));
			i.putExtra("filters", filters);
			i.putIntegerArrayListExtra("selected", entity.getFilters());
			startActivityForResult(i,0x0101);
		}
		else if(v==imgImage1)
		{
			// Slot n (0 to 5) uses request code 0x0200+n for the gallery and 0x0800+n for the
			// camera; onActivityResult uses the high bit to pick the source and the full code to
			// pick the slot.
			if(isAlbum)
			{
				Intent i = new Intent(Intent.ACTION_PICK,
				           android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i,0x0200);
			}
			else
			{
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i,0x0800);
				
			}
		}
		else if(v==imgImage2)
		{
			if(isAlbum)
			{
				Intent i = new Intent(Intent.ACTION_PICK,
				           android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i,0x0201);
			}
			else
			{
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i,0x0801);
				
			}
		}
		else if(v==imgImage3)
		{
			if(isAlbum)
			{
				Intent i = new Intent(Intent.ACTION_PICK,
				           android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i,0x0202);
			}
			else
			{
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i,0x0802);
				
			}
		}
		else if(v==imgImage4)
		{
			if(isAlbum)
			{
				Intent i = new Intent(Intent.ACTION_PICK,
				           android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i,0x0203);
			}
			else
			{
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i,0x0803);
				
			}
		}
		else if(v==imgImage5)
		{
			if(isAlbum)
			{
				Intent i = new Intent(Intent.ACTION_PICK,
				           android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i,0x0204);
			}
			else
			{
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i,0x0804);
				
			}
		}
		else if(v==imgImage6)
		{
			if(isAlbum)
			{
				Intent i = new Intent(Intent.ACTION_PICK,
				           android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i,0x0205);
			}
			else
			{
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(i,0x0805);
				
			}
		}
		else if(v==btnSubmit)
		{
			// checkFields shows nothing when it fails, so an incomplete form makes this tap do
			// nothing.
			if(checkFields())
			{
				sendItem();
				
			}
		}
		else if(v==btnMap)
		{
			Intent i = new Intent(this, LocationSelectActivity.class);
			startActivityForResult(i,0x0401);
		}
		else if(v==btnAlbum)
		{
			// Only the mode and the two toggle icons change here; an image already picked keeps
			// its slot.
			isAlbum = true;
			
			if(language==0)
			{
				btnAlbum.setImageResource(R.drawable.ic_post_album_sel);
				btnCamera.setImageResource(R.drawable.ic_post_camera_nor);
			}
			else
			{
				btnAlbum.setImageResource(R.drawable.ic_post_album_sel_l);
				btnCamera.setImageResource(R.drawable.ic_post_camera_nor_l);
			}
		}
		else if(v==btnCamera)
		{
			isAlbum = false;
			
			if(language==0)
			{
				btnAlbum.setImageResource(R.drawable.ic_post_album_nor);
				btnCamera.setImageResource(R.drawable.ic_post_camera_sel);
			}
			else
			{
				btnAlbum.setImageResource(R.drawable.ic_post_album_nor_l);
				btnCamera.setImageResource(R.drawable.ic_post_camera_sel_l);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Exact codes are tested first, then single bits. For example, 0x0203 & 0x0200 equals
		// 0x0200 and is handled as a gallery pick for slot 4, while 0x0803 lacks that bit and
		// reaches the 0x0800 test. The location code 0x0401 matches neither photo bit.
		if(requestCode==0x0100)
		{
			if(resultCode==RESULT_OK)
			{
				int category = data.getIntExtra("category", -1);
				int subcategory = data.getIntExtra("subcategory", -1);
				Log.d("CMON",category+"/"+subcategory);
				// A missing extra falls back to -1, so the selection is accepted only when both
				// values are present.
				if(category>=0&& subcategory>=0 )
				{
					entity.setCategory(category);
					entity.setSubcategory(subcategory);
					btnCategory.setText(ResourceManager.getCategoryName(this, category));
					
					// A filter resource id of 0 or less means the category has no filter list.
					int tmpfilter = ResourceManager.getFilter(this, category, subcategory);
					if(tmpfilter<=0)
						btnFilter.setEnabled(false);
					else
						btnFilter.setEnabled(true);
					
					if( ResourceManager.hasPrice(category))
						layoutPrice.setVisibility(View.VISIBLE);
					else
						layoutPrice.setVisibility(View.GONE);
					
					// This reads the entity just updated above, so the map controls follow the
					// newly chosen category.
					if(ResourceManager.canHaveMap(entity.getCategory(), entity.getSubcategory()))
					{
						btnMap.setVisibility(View.VISIBLE);
						editMapDescription.setVisibility(View.VISIBLE);
					}
					else
					{
						btnMap.setVisibility(View.GONE);
						editMapDescription.setVisibility(View.GONE);
					}
				}
			}
		}
		else if(requestCode==0x0101)
		{
			if(resultCode==RESULT_OK)
			{
				ArrayList<Integer> filters = data.getIntegerArrayListExtra("filters");
				entity.setFilters(filters);
				String[] strfilters = getResources().getStringArray(ResourceManager.getFilter(this, entity.getCategory(),entity.getSubcategory()));
				String tmp = "";
				// Each selected index points into the filter name array; the names are joined with
				// spaces, leaving a trailing space.
				for(Integer idx: filters)
				{
					tmp += strfilters[idx] + " ";
				}
				
				btnFilter.setEllipsize(TextUtils.TruncateAt.END);
				btnFilter.setSingleLine(true);
				btnFilter.setText(tmp);
			}
		}
		else if((requestCode&0x0200)==0x0200)
		{
			if(resultCode==RESULT_OK)
			{
				if(null!=data)
				{
	                // The returned content URI is turned into a file path through the MediaStore
	                // DATA column.
	                Uri selectedImage = data.getData();            

	                String[] filePathColumn = { MediaStore.Images.Media.DATA };
	                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	                cursor.moveToFirst();

	                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                String picturePath = cursor.getString(columnIndex);
	                cursor.close();
	                
	                BitmapFactory.Options options = new BitmapFactory.Options();
	                // The first decode reads only the dimensions, without allocating pixels, to
	                // decide whether downsampling is needed.
	                options.inJustDecodeBounds = true;
	                BitmapFactory.decodeFile(picturePath, options);
	                
	                // Downsample large pictures into a cached JPEG before use
	                if(options.outWidth>1024||options.outHeight>1024)
    				{
	                	int scale = 0;
    					// The sample size is the longer side divided by 1024. For example,
    					// 3000x2000 gives 2 and 5000x800 gives 4. BitmapFactory uses a power of
    					// two for the final factor.
    					if(options.outWidth>options.outHeight)
    						scale = options.outWidth;
    					else
    						scale = options.outHeight;
    					
    					scale /= 1024;
                    	if(scale==0)
                    		scale = 1;
    					
    					options.inJustDecodeBounds = false;
    	                options.inSampleSize = scale;
    	                // This second decode loads the reduced pixels that are re-encoded below.
    	                Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
    	                
                    	try 
                    	{
                    		File destination = new File(this.getCacheDir(),UUID.randomUUID() + ".jpg");
                    		
          		          	try (FileOutputStream out = new FileOutputStream(destination))
          		          	{
          		          		// The JPEG is written at quality 70 into a uniquely named file in
          		          		// the app cache directory.
          		          		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
          		          	}

          		          	// The path is replaced only after the write completes; if anything
          		          	// throws first, the original file path is kept.
          		          	picturePath = destination.getAbsolutePath();
          		          
						} 
                    	catch (Exception e) 
                    	{
						}
    				} 
                  
		            // The slot is chosen by the exact request code; the file at the final path is
		            // decoded again for the thumbnail view.
		            if(requestCode==0x0200)
		            {
		            	entity.setImage1(picturePath);
		                imgImage1.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
		            else if(requestCode==0x0201)
		            {
		            	entity.setImage2(picturePath);
		                imgImage2.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
		            else if(requestCode==0x0202)
		            {
		            	entity.setImage3(picturePath);
		                imgImage3.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
		            else if(requestCode==0x0203)
		            {
		            	entity.setImage4(picturePath);
		                imgImage4.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
		            else if(requestCode==0x0204)
		            {
		            	entity.setImage5(picturePath);
		                imgImage5.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
		            else if(requestCode==0x0205)
		            {
		            	entity.setImage6(picturePath);
		                imgImage6.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
				}

			}
		}
		else if((requestCode&0x0800)==0x0800)
		{		
			if(resultCode==RESULT_OK)
			{
				if(null!=data)
				{
	                Uri selectedImage = data.getData();            
	                String picturePath = null;
	                // When the capture returns no URI, the image has to come from the result
	                // extras.
	                if(selectedImage==null)
	                {
	                	// A capture without an output target hands back only a thumbnail, which is kept
	                	// as a cached JPEG.
	                	File destination = new File(this.getCacheDir(),UUID.randomUUID() + ".jpg");
	                	try (FileOutputStream out = new FileOutputStream(destination))
	                	{
	                		((Bitmap)data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
	                		// The path is assigned only after a successful compress; on an
	                		// exception it stays null.
	                		picturePath = destination.getAbsolutePath();
	                	}
	                	catch (Exception e)
	                	{
	                	}
	                }
	                else
	                {
	                	// A capture that returns a URI is resolved to a path the same way as a
	                	// gallery pick.
	                	String[] filePathColumn = { MediaStore.Images.Media.DATA };
	                	Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	                	cursor.moveToFirst();

	                	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                	picturePath = cursor.getString(columnIndex);
	                	cursor.close();
	                }
	                
	                BitmapFactory.Options options = new BitmapFactory.Options();
	                options.inJustDecodeBounds = true;
	                BitmapFactory.decodeFile(picturePath, options);
	                
	                // Downsample large pictures into a cached JPEG before use
	                if(options.outWidth>1024||options.outHeight>1024)
    				{
	                	int scale = 0;
    					if(options.outWidth>options.outHeight)
    						scale = options.outWidth;
    					else
    						scale = options.outHeight;
    					
    					scale /= 1024;
                    	if(scale==0)
                    		scale = 1;
    					
    					options.inJustDecodeBounds = false;
    	                options.inSampleSize = scale;
    	                Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
    	                
                    	try 
                    	{
                    		File destination = new File(this.getCacheDir(),UUID.randomUUID() + ".jpg");
                    		
          		          	try (FileOutputStream out = new FileOutputStream(destination))
          		          	{
          		          		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
          		          	}

          		          	picturePath = destination.getAbsolutePath();
          		          
						} 
                    	catch (Exception e) 
                    	{
						}
    				} 
                  
		            // The low bits of the camera code select the slot, mirroring the gallery
		            // branch.
		            if(requestCode==0x0800)
		            {
		            	entity.setImage1(picturePath);
		                imgImage1.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
		            else if(requestCode==0x0801)
		            {
		            	entity.setImage2(picturePath);
		                imgImage2.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
		            else if(requestCode==0x0802)
		            {
		            	entity.setImage3(picturePath);
		                imgImage3.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
		            else if(requestCode==0x0803)
		            {
		            	entity.setImage4(picturePath);
		                imgImage4.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
		            else if(requestCode==0x0804)
		            {
		            	entity.setImage5(picturePath);
		                imgImage5.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
		            else if(requestCode==0x0805)
		            {
		            	entity.setImage6(picturePath);
		                imgImage6.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		            }
				}
			}			
		}
		else if((requestCode&0x0400)==0x0400)
		{
			// A returned point sets the coordinates and marks the location as present for
			// checkFields.
			if(resultCode==RESULT_OK&&data!=null)
			{
				LatLng latlng = data.getParcelableExtra("latlng");
				entity.setLat(latlng.latitude);
				entity.setLng(latlng.longitude);
				hasLocation = true;
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * This returns false at the first check that fails, without telling the user why. On success
	 * it has also copied every text field into the entity, so it must run before sendItem.
	 */
	private boolean checkFields()
	{
		// Categories that can have a map require a picked location before any other field is
		// checked.
		if(ResourceManager.canHaveMap(entity.getCategory(), entity.getSubcategory()))
		{
			if(!hasLocation)
				return false;
		}
		
		// The remaining checks only test that each required field is non-empty; the price is
		// required only for priced categories.
		if(entity.getCategory()<0||entity.getSubcategory()<0)
			return false;
		else if(editContactNumber.length()<1)
			return false;
		else if(editDescription.length()<1)
			return false;
		else if(editMainTitle.length()<1)
			return false;
		else if(editName.length()<1)
			return false;
		else if(ResourceManager.hasPrice(entity.getCategory())&&editPrice.length()<1)
			return false;
				
		// Fields are copied only after every check has passed, so a failed check leaves the
		// entity's text fields unchanged.
		entity.setPhone(editContactNumber.getText().toString());
		entity.setDesc(editDescription.getText().toString());
		entity.setMapdesc(editMapDescription.getText().toString());
		entity.setName(editName.getText().toString());
		if(ResourceManager.hasPrice(entity.getCategory()))
		{
			// The spinner position is stored as the price type index.
			entity.setPrice(Long.parseLong(editPrice.getText().toString()));
			entity.setPricetype(spinPriceType.getSelectedItemPosition());
		}
		else
		{
			// For categories without a price, any price typed earlier is reset to zero.
			entity.setPrice(0);
			entity.setPricetype(0);
		}
		entity.setTitle(editMainTitle.getText().toString());
		return true;
	}
	
	private void sendItem()
	{
		// The dialog is dismissed in either the callback or the failure handler.
		pd.show();
		String url = ServerInfo.getAddress("PostItem");
		Map<String, Object> params = new HashMap<String, Object>();
	
		// The entity's text and selections travel as one JSON string under the key jobj.
		params.put("jobj", entity.toJSONObject().toString());
		
		// Empty slots are left out. AQuery sends File values in the params map as multipart file
		// parts.
		if(entity.getImage1()!=null&&entity.getImage1().length()>0)
			params.put("img1", new File(entity.getImage1()));
		
		if(entity.getImage2()!=null&&entity.getImage2().length()>0)
			params.put("img2", new File(entity.getImage2()));
		
		if(entity.getImage3()!=null&&entity.getImage3().length()>0)
			params.put("img3", new File(entity.getImage3()));
		
		if(entity.getImage4()!=null&&entity.getImage4().length()>0)
			params.put("img4", new File(entity.getImage4()));
		
		if(entity.getImage5()!=null&&entity.getImage5().length()>0)
			params.put("img5", new File(entity.getImage5()));
		
		if(entity.getImage6()!=null&&entity.getImage6().length()>0)
			params.put("img6", new File(entity.getImage6()));
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>()
		{
	        @Override
	        public void callback(String url, JSONObject object, AjaxStatus status)
	        {
	        	// A null object means no JSON came back; a 401 is sorted out separately from other
	        	// errors below.
	        	super.callback(url, object, status);
	        	// A null result shows the status error. A 401, which AQuery also hands over as a null
	        	// result, sends the user to sign in.
	        	if(object==null && status.getCode()!=401)
	        	{
	        		Toast.makeText(PostActivity.this, status.getError(), Toast.LENGTH_LONG).show();
	        	}
	        	else
	        	{
	        		if(status.getCode()==401)
	        		{
	        			// On a 401 this screen closes and sign-in opens.
	        			finish();
	        			Intent i = new Intent(PostActivity.this, SigninActivity.class);
	        			startActivity(i);
	        			Toast.makeText(PostActivity.this, "need login", Toast.LENGTH_SHORT).show();
	        		}
	        	}
        		// After any callback, whether it succeeded, errored or needs sign-in, the dialog
        		// closes and the screen finishes.
        		pd.dismiss();
        		finish();
	        }
	        
	        @Override
	        public void failure(int code, String message) 
	        {
	        	super.failure(code, message);
	        	// Here the screen stays open, so the filled form can be submitted again.
	        	pd.dismiss();
	        	Toast.makeText(PostActivity.this, message, Toast.LENGTH_SHORT).show();
	        }
	    };
	    // The session id held by ServerInfo is sent as the JSESSIONID cookie so the server can
	    // identify the user.
	    cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
	    aq.ajax(url,params, JSONObject.class, cb);
	}
}
