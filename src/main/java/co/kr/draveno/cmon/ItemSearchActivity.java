/*
 * Searches the server for the "query" extra and lists the matching items, opening the detail
 * screen for a tapped row. The search runs in onResume, so it repeats on every return to this
 * screen, for example back from an item view. A progress dialog is shown before each request and
 * dismissed in both the success and the failure callback.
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
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSearchActivity extends ActionbarActivity implements AdapterView.OnItemClickListener
{
    ListView listItem;
    ItemAdapter adapter;
    
    LoadProgressDialog pd;
    
    AQuery aq;
    
    /**
     * Used both as the screen title and as the search term.
     */
    String query;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        
        listItem = (ListView) findViewById(R.id.listItem);
        adapter = new ItemAdapter(this);
        listItem.setAdapter(adapter);
        listItem.setOnItemClickListener(this);
        
        aq = new AQuery(this);
        
        pd = new LoadProgressDialog(this);
        
        query = getIntent().getStringExtra("query");
        
        setTitle(query);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume starts a new request, so the list is refreshed each time the screen comes
        // back.
        searchItem();
    }
    
    private void searchItem()
    {
        // Falls back to the raw query if encoding throws. UTF-8 is a standard Java charset, so the
        // encoded form is normally used.
        String encodedQuery = query;
        try
        {
            // Form encoding makes spaces '+' and escapes other special characters so the query
            // fits in the URL.
            encodedQuery = URLEncoder.encode(query, "UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        
        pd.show();
        
        String url = ServerInfo.getAddress("SearchItem");
        url += "?query=" + encodedQuery;
        
        aq.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>()
        {
            @Override
            public void callback(String url, JSONArray object, AjaxStatus status)
            {
                super.callback(url, object, status);
                if (object != null)
                {
                    // Clearing first keeps repeated searches on resume from duplicating rows.
                    adapter.clear();
                    
                    for (int i = 0; i < object.length(); i++)
                    {
                        try
                        {
                            JSONObject jobj = object.getJSONObject(i);
                            // Entries that parse to null are skipped, and a malformed element
                            // skips only that one.
                            ItemEntity entity = ItemEntity.fromJSONObject(jobj);
                            
                            if (entity != null)
                                adapter.addItem(entity);
                            
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    // The previous list stays on screen when no data comes back.
                    Toast.makeText(ItemSearchActivity.this, "network error", Toast.LENGTH_SHORT)
                            .show();
                }
                
                pd.dismiss();
            }
            
            @Override
            public void failure(int code, String message)
            {
                Toast.makeText(ItemSearchActivity.this, message, Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
    {
        // The cast expects the adapter's items to be ItemEntity objects.
        ItemEntity entity = (ItemEntity) parent.getItemAtPosition(pos);
        
        Intent i = new Intent(ItemSearchActivity.this, ItemViewActivity.class);
        i.putExtra("entity", entity);
        
        startActivity(i);
    }
}
