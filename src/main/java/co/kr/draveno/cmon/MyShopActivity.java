/*
 * Lists the user's own items and lets each be opened for editing or deleted. refreshList loads the
 * item array on every resume and fills MyItemAdapter. Tapping a row starts ItemEditActivity with
 * that ItemEntity as an extra. The adapter's delete callback reaches deleteItem, which posts to
 * PostItem and reloads when a reply arrives. Both requests send the session cookie, and a 401
 * reply closes this screen and opens SigninActivity.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.util.LoadProgressDialog;
import co.kr.draveno.cmon.util.MyItemAdapter;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopActivity extends ActionbarActivity implements AdapterView.OnItemClickListener, MyItemAdapter.onMyItemDeleteHandler {

  MyItemAdapter adapter;
  ListView listItem;
  AQuery aq;
  LoadProgressDialog pd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list);
    if (ResourceManager.getLanguage(this) == 0)
      setTitle(getString(R.string.title_myshop));
    else
      setTitle(getString(R.string.title_myshop_lao));
    
    // This activity serves as the adapter's Context and as the onMyItemDeleteHandler that receives
    // its delete events.
    adapter = new MyItemAdapter(this, this);
    listItem = (ListView) findViewById(R.id.listItem);
    listItem.setAdapter(adapter);
    listItem.setOnItemClickListener(this);

    aq = new AQuery(this);
    pd = new LoadProgressDialog(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    refreshList();
  }

  /**
   * The adapter rows are replaced only when an array arrives. Entries that fail to parse, or for
   * which fromJSONObject returns null, are skipped. On a null array, a 401 redirects to sign-in
   * and any other status toasts while the old rows stay.
   */
  private void refreshList() {
    pd.show();
    String url = ServerInfo.getAddress("ListMyItem");
    AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
      public void callback(String url, JSONArray object, AjaxStatus status) {
        super.callback(url, object, status);

        if (object != null) {
          adapter.clear();
          for (int i = 0; i < object.length(); i++) {
            try {
              JSONObject jobj = object.getJSONObject(i);
              ItemEntity entity = ItemEntity.fromJSONObject(jobj);
              if (entity != null)
                adapter.addItem(entity);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          adapter.notifyDataSetChanged();
        } else if (status.getCode() == 401) {
          // finish comes before the sign-in screen starts, so back navigation does not return here
          // without a session.
          finish();
          Intent i = new Intent(MyShopActivity.this, SigninActivity.class);
          startActivity(i);
          Toast.makeText(MyShopActivity.this, "need login", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(MyShopActivity.this, "network error", Toast.LENGTH_SHORT).show();
        }
        pd.dismiss();
      }

      @Override
      public void failure(int code, String message) {
        Toast.makeText(MyShopActivity.this, message, Toast.LENGTH_SHORT).show();
        pd.dismiss();
      }
    };

    cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
    aq.ajax(url, JSONArray.class, cb);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
    // The cast holds because refreshList only adds ItemEntity rows. putExtra accepts the entity
    // only because ItemEntity is Serializable or Parcelable.
    ItemEntity entity = (ItemEntity) parent.getItemAtPosition(pos);
    Intent i = new Intent(this, ItemEditActivity.class);
    i.putExtra("entity", entity);
    startActivity(i);
  }

  @Override
  public void onDelete(ItemEntity item) {
    deleteItem(item);
  }

  @SuppressWarnings("unchecked")
  private void deleteItem(ItemEntity entity) {

    pd.show();
    String url = ServerInfo.getAddress("PostItem");
    Map<String, Object> params = new HashMap<String, Object>();

    params.put("id", entity.getId());
    params.put("delete", "1");

    AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
      public void callback(String url, JSONObject object, AjaxStatus status) {
        super.callback(url, object, status);
        pd.dismiss();

        // Any non-null reply object counts as success and triggers a reload; no field inside it is
        // checked.
        if (object == null) {
          if (status.getCode() == 401) {
            finish();
            Intent i = new Intent(MyShopActivity.this, SigninActivity.class);
            startActivity(i);
            Toast.makeText(MyShopActivity.this, "need login", Toast.LENGTH_SHORT).show();
          } else {
            // For a failure other than 401, the toast shows AQuery's error text and stays on
            // screen longer.
            Toast.makeText(MyShopActivity.this, status.getError(), Toast.LENGTH_LONG).show();
          }
        } else {
          refreshList();
        }
      }

      @Override
      public void failure(int code, String message) {
        super.failure(code, message);
        pd.dismiss();
        Toast.makeText(MyShopActivity.this, message, Toast.LENGTH_SHORT).show();
      }
    };

    cb.cookie("JSESSIONID", ServerInfo.getInstance().getSessionID());
    aq.ajax(url, params, JSONObject.class, cb);
  }
}
