/*
 * Shows items of one category and subcategory as markers on a Google map and reloads them from the
 * server as the camera moves. onCreate centres the camera on the latest location held by
 * ServerInfo and loads items around it. lastLocation records the point of the last load, and
 * onCameraChange compares the new camera target with it. Each response clears the map and adds a
 * marker per item, with an icon chosen by coupon type, and records which item belongs to which
 * marker in the info window adapter. Tapping a marker opens its info window, and tapping the
 * window opens the item's detail screen.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.util.ItemInfoWindowAdapter;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMapActivity extends ActionbarActivity implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener
{
    /**
     * Centre of the items currently on the map. When it is null, the next camera change reloads
     * whatever the distance.
     */
    LatLng lastLocation;
    GoogleMap googleMap;
    AQuery aq;
    
    /**
     * Read once from the intent, defaulting to 0, and sent with every list request.
     */
    int category, subcategory;
    
    /**
     * Draws the info windows and also maps markers back to items for click handling.
     */
    ItemInfoWindowAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemmap);
        
        category = getIntent().getIntExtra("category", 0);
        subcategory = getIntent().getIntExtra("subcategory", 0);
        setTitle(ResourceManager.getSubcategoryName(this, category, subcategory));
        
        aq = new AQuery(this);
        adapter = new ItemInfoWindowAdapter(this);
        
        googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                R.id.googleMap)).getMap();
        
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnCameraChangeListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setInfoWindowAdapter(adapter);
        
        LatLng location = ServerInfo.getInstance().getLatestLocation();
        if (location != null)
        {
            // Zooms five levels below the map's maximum so the area around the user is shown.
            CameraPosition camPos = new CameraPosition.Builder()
                    .target(new LatLng(location.latitude, location.longitude))
                    .zoom(googleMap.getMaxZoomLevel() - 5).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
            
            // Set before the request, so a camera change near this point stays under the 1500
            // metre threshold and does not start a second load. With no stored location, no load
            // happens here and the first camera change starts one.
            lastLocation = location;
            refreshList(lastLocation);
        }
    }
    
    @Override
    public void onCameraChange(CameraPosition pos)
    {
        LatLng location = pos.target;
        
        if (lastLocation == null)
        {
            // nothing loaded yet, load around the current camera target
            refreshList(location);
            return;
        }
        
        // distanceBetween writes the distance in metres into distance[0]; for example, panning 2
        // km from lastLocation reloads, and panning 1 km does not.
        float[] distance = new float[1];
        Location.distanceBetween(lastLocation.latitude, lastLocation.longitude, location.latitude,
                location.longitude, distance);
        if (distance[0] > 1500)
        {
            refreshList(location);
        }
    }
    
    /**
     * Every call issues a new request. lastLocation is null until one succeeds, and again after one
     * fails, so meanwhile each camera change sends another request.
     */
    private void refreshList(final LatLng location)
    {
        Log.d("meh", "refreshLocation");
        // All parameters are numbers, so they are appended without URL encoding; sort=map is sent
        // on every request.
        String url = ServerInfo.getAddress("ListItem");
        url += "?category=" + category;
        url += "&subcategory=" + subcategory;
        url += "&lat=" + location.latitude;
        url += "&lng=" + location.longitude;
        url += "&sort=" + "map";
        
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>()
        {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status)
            {
                super.callback(url, object, status);
                if (object != null)
                {
                    Log.d("meh", "got " + object.length());
                    // Markers from the previous load are removed before the new ones are added.
                    googleMap.clear();
                    // Records the location this request was made for, not the camera's current
                    // target, so the next distance check measures from the loaded area.
                    lastLocation = location;
                    
                    JSONArray jarr = object.optJSONArray("items");
                    // A missing items array counts as an empty one.
                    if (jarr == null)
                        jarr = new JSONArray();
                    
                    for (int i = 0; i < jarr.length(); i++)
                    {
                        try
                        {
                            JSONObject jobj = jarr.getJSONObject(i);
                            // Items whose parse gives null are skipped, and a malformed element
                            // skips only that item.
                            ItemEntity entity = ItemEntity.fromJSONObject(jobj);
                            
                            if (entity != null)
                            {
                                BitmapDescriptor icon;
                                // Coupon types 0 to 8 each have their own marker, any other type
                                // uses the default marker, and items without a coupon use the
                                // no-coupon marker.
                                if (entity.getCoupon() != null)
                                {
                                    switch (entity.getCoupon().getCouponType())
                                    {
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
                                    
                                    Marker marker = googleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(entity.getLat(), entity.getLng()))
                                            .icon(icon));
                                    // The adapter needs this link both to draw the info window and
                                    // to find the item when the window is tapped.
                                    adapter.setItemForMarker(marker, entity);
                                }
                                else
                                {
                                    icon = BitmapDescriptorFactory
                                            .fromResource(R.drawable.map_marker_nocoupon);
                                    
                                    Marker marker = googleMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(entity.getLat(), entity.getLng()))
                                            .icon(icon));
                                    adapter.setItemForMarker(marker, entity);
                                }
                                
                            }
                            
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    // Clearing lastLocation makes the next camera change reload regardless of
                    // distance.
                    lastLocation = null;
                    Toast.makeText(ItemMapActivity.this, "network error", Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void failure(int code, String message)
            {
                // Only a message is shown here; lastLocation is left unchanged.
                Toast.makeText(ItemMapActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // Null when the marker has no item registered in the adapter, and then nothing opens.
        ItemEntity item = adapter.getItemForMarker(marker);
        
        if (item != null)
        {
            Intent i = new Intent(this, ItemViewActivity.class);
            i.putExtra("entity", item);
            startActivity(i);
        }
    }
    
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        marker.showInfoWindow();
        // Returning true stops the map's default marker handling, so the info window is opened
        // explicitly above.
        return true;
    }
}
