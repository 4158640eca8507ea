/*
 * Shows a list of item entities with a category ad banner as the fixed first row and an optional
 * "load more" row as the last row. Callers fill the list with addItem, or empty it with clear, and
 * turn the trailing row on with setHasMore. getCount, getItem and getView all shift list indexes
 * by one to make room for the banner. Each item row shows a title, a description, a date, an
 * optional price, an optional coupon block and a thumbnail fetched from the server.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.fragment.CategoryAdView;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemAdAdapter extends BaseAdapter{
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<ItemEntity> listItem;
	/**
	 * Built once in the constructor and returned as-is for row 0, so the banner view is never
	 * recycled through convertView.
	 */
	CategoryAdView adview;
	boolean hasMore;
	
	public ItemAdAdapter(Context mContext) {
		this.mContext = mContext;
		listItem = new ArrayList<ItemEntity>();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adview = new CategoryAdView(mContext);
		hasMore = false; 
	}
	
	public void setHasMore(boolean isit) {
		hasMore = isit;
	}
	
	public boolean getHasMore() {
		return hasMore;
	}
	
	/**
	 * Duplicates are rejected through ItemEntity.equals, so adding a page twice adds nothing new.
	 * No notify call is made here.
	 */
	public void addItem(ItemEntity item) {
		if(!listItem.contains(item)) 
			listItem.add(item);
	}
	
	public void clear() {
		listItem.clear();
	}
	
	public void setAd(List<String> ads) {
		adview.setAd(ads);
		// Invalidating, not just notifying a change, makes the list rebuild its rows, so the
		// banner shows the new ads.
		notifyDataSetInvalidated();
	}
	
	@Override
	public int getCount() {
		return hasMore ? listItem.size() + 2 : listItem.size() + 1;
	}

	@Override
	public Object getItem(int pos) {
		// Item positions are offset by one for the banner, so position 1 maps to listItem.get(0).
		return hasMore && pos == getCount() - 1? "more" : listItem.get(pos - 1);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public int getItemViewType(int position) {
	    // Type 0 is the banner and type 1 is every other row, item rows and the "more" row alike.
	    return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		if (pos == 0) {
			return adview.getView();
		} 
		
	    // The "more" row is inflated fresh on each call and tagged so that a later item bind will
	    // not reuse it.
	    if (hasMore && pos == getCount() - 1) {
	    	convertView = mInflater.inflate(R.layout.row_loadmore, parent, false);
	    	convertView.setTag("more");
	    } else {	    
	    	ItemEntity item = (ItemEntity) getItem(pos);
			
			// A recycled view is reused only if it was tagged as an item row, so a recycled "more"
			// row is never bound as an item.
			if(convertView == null || !"item".equals(convertView.getTag())) {
				convertView = mInflater.inflate(R.layout.row_itementity, parent, false);
				convertView.setTag("item");
			}
			
			AQuery aq = new AQuery(convertView);
			
			TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
			TextView txtDesc = (TextView)convertView.findViewById(R.id.txtDesc);
			TextView txtPrice = (TextView)convertView.findViewById(R.id.txtPrice);
			TextView txtDate = (TextView)convertView.findViewById(R.id.txtDate);
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			// getDate is treated as epoch milliseconds.
			txtDate.setText(sdf.format(new Date(item.getDate())));
			
			txtTitle.setText(item.getTitle());
			txtDesc.setText(item.getDesc());
			
			LinearLayout layoutCoupon = (LinearLayout)convertView.findViewById(R.id.layoutCoupon);
			RelativeLayout layoutCouponCount = (RelativeLayout)convertView.findViewById(R.id.layoutCouponCount);
			ImageView imgHasCoupon = (ImageView)convertView.findViewById(R.id.imgHasCoupon);
			
			// Visibility is set in both branches because a recycled row keeps whatever state its
			// last item left it in.
			if(item.getCoupon() != null) {
				layoutCoupon.setVisibility(View.VISIBLE);
				imgHasCoupon.setVisibility(View.VISIBLE);
				layoutCouponCount.setVisibility(View.VISIBLE);
				aq.id(R.id.txtCouponPromotion).text(ResourceManager.getCouponPromotion(mContext, item.getCoupon().getCouponType()));
				aq.id(R.id.txtCouponTitle).text(item.getCoupon().getTitle());
				// Shows issued over capacity, e.g. 3 issued of 10 gives "3/10".
				aq.id(R.id.txtCouponCount).text(item.getCoupon().getIssuecount() + "/" +  item.getCoupon().getCapacity());
			} else {
				layoutCoupon.setVisibility(View.GONE);
				imgHasCoupon.setVisibility(View.GONE);
				layoutCouponCount.setVisibility(View.GONE);
			}
			
			if(ResourceManager.hasPrice(item.getCategory())) {
				txtPrice.setText(item.getPrice() + " " + ResourceManager.getPriceType(mContext, item.getPricetype()));
				txtPrice.setVisibility(View.VISIBLE);
			} else {
				txtPrice.setVisibility(View.GONE);
			}
			
			if(item.getImage1() != null && item.getImage1().length() > 0) {
				// AQuery caches the image in memory and on file, scales it to a 200 px width and
				// falls back to the default thumbnail. The progress view shows while the image
				// loads.
				aq.id(R.id.imgThumb).progress(R.id.progress).image(ServerInfo.getAddress("GetImage") + "?id=" + item.getImage1(), true, true, 200, R.drawable.ic_main_ad_thumb);
			} else {
				// With no image id there is no load to hide the progress view, so it is hidden
				// here.
				aq.id(R.id.progress).visibility(View.GONE);
				aq.id(R.id.imgThumb).image(R.drawable.ic_main_ad_thumb);
			}
	    }
			
		return convertView;
	}
}
