/*
 * Shows the main recommendation screen: a sticky-header grid of items grouped by category, plus
 * ads, loaded from the server's MainRecommendation endpoint. Each onResume starts an AQuery JSON
 * request. Its callback clears the RecommendationGridAdapter, adds one group for each nameable
 * category in the "recomm" array, passes the parsed "ad" array to the adapter and then notifies
 * the grid. Tapping a grid cell opens ItemViewActivity with the ItemEntity at that position as an
 * extra. The adapter and the AQuery instance are created in onCreateView, which must have run
 * before onResume starts a refresh.
 */
package co.kr.draveno.cmon.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.kr.draveno.cmon.ItemViewActivity;
import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.entity.MainAdvertiseEntity;
import co.kr.draveno.cmon.util.RecommendationGridAdapter;
import co.kr.draveno.cmon.util.RecommendationGridEntity;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements AdapterView.OnItemClickListener {
    LinearLayout layoutAd;
    StickyGridHeadersGridView gridView;
    RecommendationGridAdapter adapter;

    AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        layoutAd = (LinearLayout) v.findViewById(R.id.layoutAd);
        gridView = (StickyGridHeadersGridView) v.findViewById(R.id.gridView);
        adapter = new RecommendationGridAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);


        // AQuery is bound to the activity rather than to the view built here, and the request
        // callbacks use it after this method has returned.
        aq = new AQuery(getActivity());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The refresh runs on every resume, so returning from ItemViewActivity refetches and
        // rebuilds the whole grid.
        refreshRecommendation();
    }

    private void refreshRecommendation() {
        String url = ServerInfo.getAddress("MainRecommendation");
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                // An answer that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null)
                    return;
                if (object != null) {
                    // The grid is cleared only once a response object arrives, so a request that
                    // yields no object leaves the previous grid in place.
                    adapter.clear();

                    JSONArray jrecomm = object.optJSONArray("recomm");
                    JSONArray jad = object.optJSONArray("ad");
                    // A missing array counts as an empty one.
                    if (jrecomm == null)
                        jrecomm = new JSONArray();
                    if (jad == null)
                        jad = new JSONArray();

                    // Each category entry is parsed inside its own try, so a malformed entry is
                    // logged and skipped while the remaining entries still load.
                    for (int n = 0; n < jrecomm.length(); n++) {
                        try {
                            JSONObject jobj = jrecomm.getJSONObject(n);
                            int category = jobj.getInt("category");
                            jobj.getInt("subcategory");

                            // A category that ResourceManager cannot name (a null title) is
                            // dropped together with all its items.
                            String title = ResourceManager.getCategoryName(getActivity(), category);

                            if (title != null) {
                                RecommendationGridEntity entity = new RecommendationGridEntity(title);

                                // getJSONArray throws when "item" is missing, which sends the
                                // entry to the catch. A bad element partway through the loop also
                                // discards the entry's whole group, because addEntity is reached
                                // only after the loop finishes.
                                JSONArray jitems = jobj.getJSONArray("item");
                                for (int i = 0; i < jitems.length(); i++) {
                                    ItemEntity itemEntity = ItemEntity.fromJSONObject(jitems.getJSONObject(i));
                                    entity.list.add(itemEntity);
                                }
                                adapter.addEntity(entity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    ArrayList<MainAdvertiseEntity> listAd = new ArrayList<MainAdvertiseEntity>();
                    for (int i = 0; i < jad.length(); i++) {
                        // When fromJSONObject returns null, that ad is left out below, so listAd
                        // holds only parsed ads.
                        JSONObject jobj = jad.optJSONObject(i);
                        MainAdvertiseEntity entity = MainAdvertiseEntity.fromJSONObject(jobj);
                        if (entity != null)
                            listAd.add(entity);
                    }

                    adapter.setAdvertise(listAd);

                    // A single notify runs after all groups and ads are set, so the grid redraws
                    // once per response.
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "network error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(int code, String error) {
                // Shows the error text that AQuery passes in and leaves the grid unchanged.
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // The cast requires getItem to return an ItemEntity for every position that can be
        // clicked.
        ItemEntity entity = (ItemEntity) adapter.getItem(pos);

        Intent i = new Intent(getActivity(), ItemViewActivity.class);
        // The entity is sent as an extra, so ItemEntity must be Serializable or Parcelable for a
        // putExtra overload to accept it.
        i.putExtra("entity", entity);
        startActivity(i);
    }


}
