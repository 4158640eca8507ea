/*
 * Runs a place search for the text passed in the "query" extra and lets the user pick one match to
 * hand back to the caller. onCreate wires the list and adapter, then searchQuery sends the
 * URL-encoded query as an asynchronous JSON request while a progress dialog shows. The callback
 * refills the adapter from the "results" array, and onItemClick returns the tapped entity as the
 * activity result.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.kr.draveno.cmon.entity.GoogleSearchResultEntity;
import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.LocationSearchResultAdapter;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchResultActivity extends ActionbarActivity 
								implements AdapterView.OnItemClickListener
{
	AQuery aq;
	LoadProgressDialog pd;
	ListView listResult;
	
	LocationSearchResultAdapter adapter;
	
	/**
	 * Raw search text from the launching intent; it must be non-null because URLEncoder.encode is
	 * called on it.
	 */
	String query;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		
		listResult = (ListView) findViewById(R.id.listSearchResult);
		adapter = new LocationSearchResultAdapter(this);
		listResult.setAdapter(adapter);
		listResult.setOnItemClickListener(this);
		
		query = getIntent().getStringExtra("query");
		
		aq = new AQuery(this);
		pd = new LoadProgressDialog(this);
		
		searchQuery();
	}
	
	
	private void searchQuery()
	{
		String url = "";
		try
		{
			// Percent-encodes the query so spaces and non-ASCII text survive in the URL, e.g.
			// "city hall" becomes "city+hall".
			url = ServerInfo.PLACESEARCHADDR + URLEncoder.encode(query, "UTF-8");
			pd.show();
			
			aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>()
			{
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status)
				{
					super.callback(url, object, status);
					
					if (object != null && object.has("results"))
					{
						try
						{
							JSONArray jarr = object.getJSONArray("results");
							// Cleared only once a results array is present, so a reply without one
							// leaves the previous list in place.
							adapter.clear();
							GoogleSearchResultEntity entity;
							
							for (int i = 0; i < jarr.length(); i++)
							{
								entity = GoogleSearchResultEntity.fromJSONObject(jarr.getJSONObject(i));
								
								// Entries that fail to parse or carry no coordinates are dropped,
								// since the picker returns a location to the map screen.
								if (entity != null && entity.hasGeometry())
									adapter.addItem(entity);
							}
							
							adapter.notifyDataSetChanged();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					
					// Dismissed whether or not results arrived, so the dialog also closes on an
					// empty reply.
					pd.dismiss();
				}
				
				@Override
				public void failure(int code, String message)
				{
					super.failure(code, message);
					Toast.makeText(LocationSearchResultActivity.this, "something went wrong", Toast.LENGTH_SHORT).show();
					pd.dismiss();
				}
			});
		}
		catch (UnsupportedEncodingException e)
		{
			pd.dismiss();
		}
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int pos, long id)
	{
		GoogleSearchResultEntity entity = (GoogleSearchResultEntity) adapter.getItem(pos);
		
		Intent i = new Intent();
		// The entity goes in as a serializable extra; LocationSelectActivity reads it back with
		// getSerializableExtra under the same key.
		i.putExtra("searchresult", entity);
		setResult(RESULT_OK, i);
		finish();
	}
}
