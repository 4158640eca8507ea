/*
 * Shows a paged list of items for one category and subcategory, fetched as JSON from the server,
 * with a filter panel and a sort dialog. refreshList rebuilds the list from the first page and
 * resets page to 0. loadMoreList runs when scrolling reaches the end and appends the next page.
 * Both build the same query from category, subcategory, the checked filter positions, sort and the
 * last known location. The adapter's hasMore flag and flag_loading decide whether a scroll may
 * start another load, and onResume calls refreshList each time the screen returns.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.kr.draveno.cmon.dialog.SubcategorySortDialog;
import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.util.FilterAdapter;
import co.kr.draveno.cmon.util.ItemAdapter;
import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubcategoryActivity extends ActionbarSubcategoryActivity implements View.OnClickListener
{
	RelativeLayout layoutFilter;
	ListView listItem;
	ListView listFilter;
	/**
	 * Changing this flag does not move the panel by itself; checkFilterVisiblility must be called
	 * afterwards to apply it to layoutFilter.
	 */
	boolean isFilterVisible = false;
	LoadProgressDialog pd;
	AQuery aq;
	ItemAdapter adapter;
	
	FilterAdapter filteradapter;
	ImageView btnFilterDone;

	/**
	 * Both come from the intent extras and default to 0 when missing.
	 */
	int category, subcategory;
	/**
	 * Sent unchanged as the sort parameter; it starts as ResourceManager's recommendation value
	 * and is replaced by the sort dialog choices.
	 */
	String sort;
	/**
	 * Stays null if ServerInfo had no location when the activity was created; the lat and lng
	 * parameters are then left out of the requests.
	 */
	LatLng lastLocation;
	/**
	 * Index of the last page appended; it is 0 after a refresh, so the first scroll load asks for
	 * page=1.
	 */
	int page;
    @Override
	public void onBackPressed()
	{
		// Back first closes an open filter panel, so leaving the activity takes a second press.
		if(isFilterVisible)
		{
			isFilterVisible = false;
			checkFilterVisiblility();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onFilterButtonClicked()
	{
		super.onFilterButtonClicked();
		// This button only opens the panel; it is closed by back or by the done button.
		if(!isFilterVisible)
		{
			isFilterVisible = true;
			checkFilterVisiblility();
		}
	}

	@Override
	public void onSortButtonClicked()
	{
		super.onSortButtonClicked();

		// Every handler dismisses the dialog first; all but the map choice store the new sort and
		// reload from the first page.
		SubcategorySortDialog dialog = new SubcategorySortDialog(this, category, subcategory)
		{
			@Override
			public void onSortDistance(String sort)
			{
				dismiss();
				SubcategoryActivity.this.sort = sort;
				refreshList();
			}

			@Override
			public void onSortOnlyCoupon(String sort)
			{
				dismiss();
				SubcategoryActivity.this.sort = sort;
				refreshList();
			}

			@Override
			public void onSortRecommendation(String sort)
			{
				dismiss();
				SubcategoryActivity.this.sort = sort;
				refreshList();
			}

			@Override
			public void onSortMap(String sort)
			{
				dismiss();
				// The map choice leaves sort unchanged and opens the map with the same category
				// and subcategory.
				Intent i =	new Intent(SubcategoryActivity.this, ItemMapActivity.class);
				
				i.putExtra("category", category);
				i.putExtra("subcategory", subcategory);
				startActivity(i);
			}

			@Override
			public void onSortNew(String sort)
			{
				dismiss();
				SubcategoryActivity.this.sort = sort;
				refreshList();
			}
		};

		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subcategory);
		
		page = 0;

		layoutFilter = (RelativeLayout) findViewById(R.id.layoutFilter);
		btnFilterDone = (ImageView) findViewById(R.id.btnFilterDone);
		btnFilterDone.setOnClickListener(this);
		
		// A language value of 0 picks one done image, and any other value picks the alternate one.
		if(ResourceManager.getLanguage(this) == 0)
			btnFilterDone.setImageResource(R.drawable.subcategory_done);
		else
			btnFilterDone.setImageResource(R.drawable.subcategory_done_lao);
		
		
		listItem = (ListView) findViewById(R.id.listItem);
		listFilter = (ListView) findViewById(R.id.listFilter);

		category = getIntent().getIntExtra("category", 0);
		subcategory = getIntent().getIntExtra("subcategory", 0);
		sort = ResourceManager.getSortRecommendation(category, subcategory);

		setTitle(ResourceManager.getSubcategoryName(this, category, subcategory));

		pd = new LoadProgressDialog(this);
		aq = new AQuery(this);

		adapter = new ItemAdapter(SubcategoryActivity.this);
		filteradapter = new FilterAdapter(SubcategoryActivity.this, true);

		LatLng location = ServerInfo.getInstance().getLatestLocation();
		if(location != null)
		{
			lastLocation = location;
		}
		listItem.setAdapter(adapter);
		listItem.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
			{
				Object item = parent.getItemAtPosition(pos);
				// A row can hold the string "more", which is not an ItemEntity; clicking it does
				// nothing, so the cast below is reached only for item rows.
				if("more".equals(item) == false)
				{
					ItemEntity entity = (ItemEntity) parent.getItemAtPosition(pos);
	
					Intent i = new Intent(SubcategoryActivity.this, ItemViewActivity.class);
					i.putExtra("entity", entity);
					startActivity(i);
				}
			}
		});
		
		flag_loading = false;
		listItem.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// load the next page once the end of the list becomes visible
				if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount!=0)
					if(flag_loading == false)
						if(adapter.getHasMore() == true)
						{
							// Set before the request so later scroll callbacks don't start a
							// second load; its answer clears it again.
							flag_loading  = true;
							
							loadMoreList();
						}
						
			}
		});
	
		// getFilter returns a string-array resource id, and a value of 0 or less means this
		// subcategory has no filters.
		if(ResourceManager.getFilter(this, category, subcategory) > 0)
		{
			String[] filters = SubcategoryActivity.this.getResources().getStringArray
							(ResourceManager.getFilter(SubcategoryActivity.this,
							category, subcategory));
			for(String filter : filters)
			{
				filteradapter.addItem(filter);
			}
		}
		else
		{
			filteradapter.clear();
		}
		listFilter.setAdapter(filteradapter);
		listFilter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
			{
				FilterAdapter.StringWithBoolean item = (FilterAdapter.StringWithBoolean) parent.getItemAtPosition(pos);
				// Toggling only changes the panel; the server sees the new selection at the next
				// refreshList, which the done button triggers.
				item.checked = !item.checked;

				filteradapter.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// This also runs right after onCreate, so it performs the first load and reloads each time
		// the activity comes back to the front.
		refreshList();
	}
	
	private void checkFilterVisiblility()
	{
		if(isFilterVisible)
			layoutFilter.setVisibility(View.VISIBLE);
		else
			layoutFilter.setVisibility(View.GONE);
	}

	private void refreshList()
	{
		// The progress dialog stays up until callback or failure dismisses it.
		pd.show();
		// Filters are sent as the positions of checked rows; with rows 0 and 2 checked the
		// parameter becomes [0,2].
		ArrayList<Integer> filters = new ArrayList<Integer>();
		for(int i = 0;i < filteradapter.getCount();i++)
		{
			FilterAdapter.StringWithBoolean item = (FilterAdapter.StringWithBoolean) filteradapter.getItem(i);
			if(item.checked)
			{
				filters.add(i);
			}
		}

		JSONArray jfilters = new JSONArray(filters);
		String parmfilters = jfilters.toString();

		// No page parameter is sent here, so the server returns its first page.
		String url = ServerInfo.getAddress("ListItem");

		url += "?category=" + category;
		url += "&subcategory=" + subcategory;
		url += "&filters=" + parmfilters;
		url += "&sort=" + sort;
		if(lastLocation != null)
		{
			url += "&lat=" + lastLocation.latitude;
			url += "&lng=" + lastLocation.longitude;
		}

		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status)
			{
				super.callback(url, object, status);

				if(object != null)
				{
					// Old items are dropped only once a response object arrives; on a network
					// error the list keeps its current contents.
					adapter.clear();
					page = 0;
					
					JSONArray jarr = object.optJSONArray("items");
					if(jarr == null)
						jarr = new JSONArray();
					for(int i = 0;i < jarr.length();i++)
					{
						try
						{
							JSONObject jobj = jarr.getJSONObject(i);
							ItemEntity entity = ItemEntity.fromJSONObject(jobj);
							if(entity != null)
								adapter.addItem(entity);
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
					}

					// hasMore is true whenever the page returned at least one item, so paging
					// stops only after an empty page comes back.
					if(jarr.length()>0)
						adapter.setHasMore(true);
					else
						adapter.setHasMore(false);
					
					adapter.notifyDataSetChanged();
				}
				else
				{

					Toast.makeText(SubcategoryActivity.this, "network error", Toast.LENGTH_SHORT).show();
				}

				pd.dismiss();
			}

			@Override
			public void failure(int code, String message)
			{
				Toast.makeText(SubcategoryActivity.this, message, Toast.LENGTH_SHORT).show();

				pd.dismiss();
			}
		});
	}
	
	/**
	 * True while a next-page request is in flight; the scroll listener checks it so the load is
	 * not started twice.
	 */
	boolean flag_loading;
	private void loadMoreList()
	{
		// Incremented before the request is sent; a failed request takes it back.
		page++;
		ArrayList<Integer> filters = new ArrayList<Integer>();
		for(int i = 0;i < filteradapter.getCount();i++)
		{
			FilterAdapter.StringWithBoolean item = (FilterAdapter.StringWithBoolean) filteradapter.getItem(i);
			if(item.checked)
			{
				filters.add(i);
			}
		}

		JSONArray jfilters = new JSONArray(filters);
		String parmfilters = jfilters.toString();

		String url = ServerInfo.getAddress("ListItem");

		url += "?category=" + category;
		url += "&subcategory=" + subcategory;
		url += "&filters=" + parmfilters;
		url += "&sort=" + sort;
		// The page incremented above is added here; refreshList's query has no such parameter.
		url += "&page="+page;
		
		if(lastLocation != null)
		{
			url += "&lat=" + lastLocation.latitude;
			url += "&lng=" + lastLocation.longitude;
		}

		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status)
			{
				super.callback(url, object, status);

				if(object != null)
				{
					JSONArray jarr = object.optJSONArray("items");
					if(jarr == null)
						jarr = new JSONArray();
					for(int i = 0;i < jarr.length();i++)
					{
						try
						{
							JSONObject jobj = jarr.getJSONObject(i);
							ItemEntity entity = ItemEntity.fromJSONObject(jobj);
							if(entity != null)
								adapter.addItem(entity);
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
					}

					// The same rule as in refreshList: an empty page ends further scroll loads
					// until the next refresh.
					if(jarr.length()>0)
						adapter.setHasMore(true);
					else
						adapter.setHasMore(false);
					
					flag_loading = false;
					adapter.notifyDataSetChanged();
				}
				else
				{
					// The same page is asked for again on the next scroll.
					page--;
					flag_loading = false;
					Toast.makeText(SubcategoryActivity.this, "network error", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(int code, String message)
			{
				Toast.makeText(SubcategoryActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Only the done button is handled: it closes the panel and reloads with the checked filters.
	 */
	@Override
	public void onClick(View v)
	{
		if(v==btnFilterDone)
		{
			isFilterVisible = false;
			checkFilterVisiblility();
			refreshList();
		}
	}
}
