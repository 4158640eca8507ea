/*
 * Shows the items of one category, given by the "category" extra, as a list that grows on scroll,
 * with a row of subcategory labels above it. onResume calls refreshList, which fetches the first
 * page and replaces the adapter's items and ads. The scroll listener then calls loadMore each time
 * the last row comes into view, and loadMore appends the next page. The page counter and
 * flag_loading are shared by these calls, so only one scroll load is pending at a time and pages
 * are requested in order. Tapping a numbered subcategory label opens SubcategoryActivity, and
 * tapping an item opens ItemViewActivity.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.entity.MainAdvertiseEntity;
import co.kr.draveno.cmon.util.ItemAdAdapter;
import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItemActivity extends ActionbarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Read from the intent once; getInt gives 0 when the "category" key is absent.
	 */
	int category;
	/**
	 * Set to -1 in onCreate and not reassigned in this class, so every request sends
	 * subcategory=-1.
	 */
	int subcategory;
	/**
	 * Number of the last page loaded: refreshList resets it to 0 and loadMore moves it up one per
	 * request.
	 */
	int page;
	LoadProgressDialog pd;
	ListView listItem;
	LinearLayout layoutSubcategory;
	ItemAdAdapter adapter;

	/**
	 * Index 0 is the "all" label, tagged -1; after it comes one label per subcategory name, tagged
	 * with that name's array index.
	 */
	ArrayList<TextView> subcategories;

	AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_list);
		// getExtras() must not be null here, or onCreate throws before any view is set up.
		category = getIntent().getExtras().getInt("category");
		subcategory = -1;
		page = 0;

		setTitle(ResourceManager.getCategoryName(this, category));
		pd = new LoadProgressDialog(this);
		aq = new AQuery(this);
		adapter = new ItemAdAdapter(this);
		layoutSubcategory = (LinearLayout) findViewById(R.id.layoutSubcategory);
		listItem = (ListView) findViewById(R.id.listItem);

		listItem.setAdapter(adapter);
		listItem.setOnItemClickListener(this);
		flag_loading = false;

		listItem.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// True once the last row is visible; for example, first 10, visible 5 and total 15
				// gives 10 + 5 == 15.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// Skips the empty list shown before the first refresh has returned, when 0 + 0
					// == 0 would otherwise start a load.
					if (totalItemCount != 0) {
						// onScroll fires repeatedly while a request is pending, so flag_loading
						// blocks duplicates; getHasMore turns false once a page came back with no
						// items.
						if (!flag_loading && adapter.getHasMore()) {
							flag_loading = true;
							loadMore();
						}
					}
				}
			}

		});

		subcategories = new ArrayList<TextView>();
		// Cleared first so the labels are never added twice to the layout.
		layoutSubcategory.removeAllViews();
		String strSubcategory[] = ResourceManager.getSubcategories(this,
				category);
		// A language setting of 0 uses one "all" string; any other value uses the alternative
		// resource.
		if (ResourceManager.getLanguage(this) == 0)
			subcategories
					.add(getSubcategoryView(getString(R.string.category_all),
							-1));
		else
			subcategories.add(getSubcategoryView(
					getString(R.string.category_all_lao), -1));

		for (int i = 0; i < strSubcategory.length; i++) {
			subcategories.add(getSubcategoryView(strSubcategory[i], i));
		}
		for (final View txtview : subcategories) {
			layoutSubcategory.addView(txtview);
		}
	}

	/**
	 * Builds one clickable label whose Integer tag is the subcategory index, later read by onClick
	 * and selectSubcategory. Density-scaled padding and minimum width are rounded to pixels, so at
	 * density 2.0, 10 * 2 + 0.5 = 20.5 becomes 20 px and 80 dp becomes 160 px.
	 */
	TextView getSubcategoryView(String name, int subcategory) {
		float scale = getResources().getDisplayMetrics().density;
		int dp = (int) (10 * scale + 0.5f);
		int dp2 = (int) (80 * scale + 0.5f);

		final TextView txtSubcategory = new TextView(this);
		// TableLayout.LayoutParams is a subclass of LinearLayout.LayoutParams, so this assignment
		// compiles; both dimensions wrap the text.
		LinearLayout.LayoutParams params = new TableLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtSubcategory.setPadding(dp, dp, dp, dp);
		txtSubcategory.setMinimumWidth(dp2);

		txtSubcategory.setLayoutParams(params);
		txtSubcategory.setText(name);
		txtSubcategory.setTextAppearance(this,
				android.R.style.TextAppearance_Large);
		txtSubcategory.setGravity(Gravity.CENTER);
		txtSubcategory.setOnClickListener(this);
		txtSubcategory.setTag(subcategory);
		// Recolours only the labels already in subcategories; the label built here is not in that
		// list until its caller adds it.
		selectSubcategory(-1);
		return txtSubcategory;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the list is reloaded from page 0 each time.
		refreshList();
	}

	/**
	 * Tags are Integers, so equals compares them with the boxed selected value; selecting -1 turns
	 * the "all" label red and every other label black.
	 */
	public void selectSubcategory(int selected) {
		for (final TextView v : subcategories) {
			if (v.getTag().equals(selected))
				v.setTextColor(Color.rgb(255, 0, 0));
			else
				v.setTextColor(Color.rgb(0, 0, 0));
		}
	}

	/**
	 * Requests the first page with no page parameter. The dialog is dismissed both on a parsed
	 * reply and on failure.
	 */
	private void refreshList() {
		pd.show();

		String url = ServerInfo.getAddress("ListItem");
		url += "?category=" + category;
		url += "&subcategory=" + subcategory;

		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				// A null object means the request or the JSON parse failed; the current list is
				// then left as it was.
				if (object != null) {
					page = 0;
					adapter.clear();

					JSONArray jarr = object.optJSONArray("items");
					JSONArray jad = object.optJSONArray("ad");
					// A missing "items" or "ad" array counts as an empty one.
					if (jarr == null)
						jarr = new JSONArray();
					if (jad == null)
						jad = new JSONArray();
					// Entries that throw JSONException are logged and skipped, as are those for
					// which fromJSONObject returns null.
					for (int i = 0; i < jarr.length(); i++) {
						try {
							JSONObject jobj = jarr.getJSONObject(i);
							ItemEntity entity = ItemEntity.fromJSONObject(jobj);
							if (entity != null)
								adapter.addItem(entity);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ArrayList<String> ads = new ArrayList<String>();
					for (int i = 0; i < jad.length(); i++) {
						JSONObject jobj = jad.optJSONObject(i);
						MainAdvertiseEntity entity = MainAdvertiseEntity
								.fromJSONObject(jobj);
						if (entity != null)
							ads.add(entity.getImage());
					}

					// A page with at least one item allows further scroll loads; an empty page
					// stops them.
					if (jarr.length() > 0)
						adapter.setHasMore(true);
					else
						adapter.setHasMore(false);
					adapter.notifyDataSetChanged();
					adapter.setAd(ads);
				} else {
					Toast.makeText(CategoryItemActivity.this, "network error",
							Toast.LENGTH_SHORT).show();
				}
				pd.dismiss();
			}

			@Override
			public void failure(int code, String message) {
				Toast.makeText(CategoryItemActivity.this, message,
						Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
		});
	}

	/**
	 * True from the moment the scroll listener starts loadMore until that request's callback
	 * clears it.
	 */
	boolean flag_loading = false;

	/**
	 * Appends the next page to the adapter without clearing it, reusing the same category and
	 * subcategory as refreshList.
	 */
	private void loadMore() {
		// Incremented before the request, so the first scroll load asks for page 1 after
		// refreshList loaded page 0; a failed request takes it back.
		page++;

		String url = ServerInfo.getAddress("ListItem");
		url += "?category=" + category;
		url += "&subcategory=" + subcategory;
		// With page 2 the query ends in "?category=3&subcategory=-1&page=2" when the category is
		// 3.
		url += "&page=" + page;

		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				super.callback(url, object, status);
				if (object != null) {
					JSONArray jarr = object.optJSONArray("items");
					JSONArray jad = object.optJSONArray("ad");
					if (jarr == null)
						jarr = new JSONArray();
					for (int i = 0; i < jarr.length(); i++) {
						try {
							JSONObject jobj = jarr.getJSONObject(i);
							ItemEntity entity = ItemEntity.fromJSONObject(jobj);
							if (entity != null)
								adapter.addItem(entity);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (jarr.length() > 0)
						adapter.setHasMore(true);
					else
						adapter.setHasMore(false);
					// Cleared only after the items are added, so the next time the list bottom is
					// reached another page can load.
					flag_loading = false;
					adapter.notifyDataSetChanged();
				} else {
					// The same page is asked for again on the next scroll.
					page--;
					flag_loading = false;
					Toast.makeText(CategoryItemActivity.this, "network error",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(int code, String message) {
				Toast.makeText(CategoryItemActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the subcategory labels register this listener, and each carries an Integer tag.
		if (v.getTag() != null && (v.getTag() instanceof Integer)) {
			int _subcategory = (Integer) v.getTag();

			// Numbered subcategories open their own screen; the "all" label, tagged -1, reloads
			// this list instead.
			if (_subcategory >= 0) {
				Intent i = new Intent(CategoryItemActivity.this,
						SubcategoryActivity.class);
				i.putExtra("category", category);
				i.putExtra("subcategory", _subcategory);
				startActivity(i);
			} else {
				refreshList();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// A row whose item equals the string "more" opens nothing; any other item is cast to
		// ItemEntity and passed on as the "entity" extra.
		Object item = parent.getItemAtPosition(pos);
		if(!"more".equals(item)) {
			ItemEntity entity = (ItemEntity) parent.getItemAtPosition(pos);
			Intent i = new Intent(CategoryItemActivity.this,
					ItemViewActivity.class);
			i.putExtra("entity", entity);
			startActivity(i);
		}
	}

}
