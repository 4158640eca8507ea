/*
 * Lists search results, and each row shows the result's name and address. Results are appended in
 * order with addItem, without any duplicate check, and emptied with clear. A list position is the
 * same as the list index.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.entity.GoogleSearchResultEntity;

import java.util.ArrayList;

public class LocationSearchResultAdapter extends BaseAdapter {
	
	Context mContext;
	ArrayList<GoogleSearchResultEntity> listSearchResult;
	LayoutInflater mInflater;
	
	public LocationSearchResultAdapter(Context mContext) {
		this.mContext = mContext;
		listSearchResult = new ArrayList<GoogleSearchResultEntity>();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addItem(GoogleSearchResultEntity item) {
		// Appends without notifying the list.
		listSearchResult.add(item);
	}
	
	public void clear() {
		listSearchResult.clear();
	}
	
	@Override
	public int getCount() {
		return listSearchResult.size();
	}

	@Override
	public Object getItem(int pos) {
		return listSearchResult.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		GoogleSearchResultEntity item = (GoogleSearchResultEntity) getItem(pos);
		
		if(convertView == null) {
			// Inflates only when there is no recycled row. A recycled row is reused and its two
			// text views are overwritten below.
			convertView = (mInflater.inflate(R.layout.row_location_search_result, parent, false));
		}
		
		TextView txtName = (TextView)convertView.findViewById(R.id.txtName);
		TextView txtAddress = (TextView)convertView.findViewById(R.id.txtAddress);
		
		txtName.setText(item.getName());
		// Both fields are set on every bind, so a reused row shows no leftover text.
		txtAddress.setText(item.getAddress());
		
		return convertView;
	}

}
