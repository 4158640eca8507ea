/*
 * Lists the signed-in user's favourite items. Each onResume fetches the "Favorite" address as a
 * JSON array, sending the stored session ID as the JSESSIONID cookie, and rebuilds the adapter
 * from the reply. A 401 status closes this screen and opens SigninActivity. Tapping an item opens
 * ItemViewActivity with it.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.util.ItemAdapter;
import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends ActionbarActivity implements AdapterView.OnItemClickListener {
	AQuery aq;
	LoadProgressDialog pd;
	ListView listItem;
	ItemAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		listItem = (ListView) findViewById(R.id.listItem);
		adapter = new ItemAdapter(this);
		listItem.setAdapter(adapter);
		listItem.setOnItemClickListener(this);
		aq = new AQuery(this);
		pd = new LoadProgressDialog(this);
		if (ResourceManager.getLanguage(this) == 0)
			setTitle(getString(R.string.title_favorite));
		else
			setTitle(getString(R.string.title_favorite_lao));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so the list matches the server at that moment.
		refreshList();
	}
	
	private void refreshList()	{
		pd.show();
		String url = ServerInfo.getAddress("Favorite");
		AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object,
					AjaxStatus status) {
				super.callback(url, object, status);
				// A null array means the request or parse failed; status.getCode() then tells a
				// login failure apart from other errors.
				if(object != null) {
					// Cleared only after a successful reply, so a failed reload keeps the previous
					// list on screen.
					adapter.clear();
					for(int i = 0; i < object.length(); i++)	{
						try {
							JSONObject jobj = object.getJSONObject(i);
							ItemEntity entity = ItemEntity.fromJSONObject(jobj);
							if(entity != null) adapter.addItem(entity);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					// For 401 the screen finishes, so going back from sign-in does not return to
					// this list.
					if(status.getCode() == 401)	{
						finish();
						Intent i = new Intent(FavoriteActivity.this, SigninActivity.class);
						startActivity(i);
						Toast.makeText(FavoriteActivity.this, "need login", Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(FavoriteActivity.this, "network error", Toast.LENGTH_SHORT).show();
				}
				pd.dismiss();
			}
			@Override
			public void failure(int code, String message) {
				Toast.makeText(FavoriteActivity.this, message, Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
		};
		// The cookie must be set on the callback before aq.ajax, which sends the request with it.
		cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
		aq.ajax(url, JSONArray.class, cb);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// The cast relies on the adapter holding ItemEntity objects alone, which is all
		// refreshList adds.
		ItemEntity entity = (ItemEntity) parent.getItemAtPosition(pos);
		Intent i = new Intent(FavoriteActivity.this, ItemViewActivity.class);
		i.putExtra("entity", entity);
		startActivity(i);
	}

}
