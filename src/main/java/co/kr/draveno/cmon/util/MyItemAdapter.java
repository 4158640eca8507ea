/*
 * Lists the items of the user, each with a status icon and a delete button. The owner passes in an
 * onMyItemDeleteHandler, and a tap on a row's delete button calls it with that row's item. Rows
 * show a title, a description, an optional coupon block, a price when the category has one, and a
 * server thumbnail.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.entity.ItemEntity;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class MyItemAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<ItemEntity> listItem;
	LayoutInflater mInflater;
	/**
	 * Required by the constructor. The delete click path calls it without a null check.
	 */
	onMyItemDeleteHandler handler;
	
	public MyItemAdapter(Context mContext, onMyItemDeleteHandler handler) {
		this.mContext = mContext;
		this.handler = handler;
		listItem = new ArrayList<ItemEntity>();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addItem(ItemEntity item) {
		listItem.add(item);
	}
	
	public void clear() {
		listItem.clear();
	}
	
	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int pos) {
		return listItem.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ItemEntity item = (ItemEntity) getItem(pos);
		
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.row_myitementity, parent, false);
		}
		
		AQuery aq = new AQuery(convertView);
		
		TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
		TextView txtDesc = (TextView)convertView.findViewById(R.id.txtDesc);
		TextView txtPrice = (TextView)convertView.findViewById(R.id.txtPrice);
		
		txtTitle.setText(item.getTitle());
		txtDesc.setText(item.getDesc());
		
		LinearLayout layoutCoupon = (LinearLayout)convertView.findViewById(R.id.layoutCoupon);
		ImageView imgStatus = (ImageView)convertView.findViewById(R.id.imgStatus);
		ImageView btnDelete = (ImageView)convertView.findViewById(R.id.btnDelete);
		
		// Both branches set the coupon block's visibility, so recycled rows do not keep coupon
		// content from their earlier item.
		if(item.getCoupon() != null) {
			layoutCoupon.setVisibility(View.VISIBLE);
			aq.id(R.id.txtCouponPromotion).text(ResourceManager.getCouponPromotion(mContext, item.getCoupon().getCouponType()));
			aq.id(R.id.txtCouponTitle).text(item.getCoupon().getTitle());
		} else {
			layoutCoupon.setVisibility(View.GONE);
		}
		
		// The price shows only for categories that have one, as the amount followed by a space and
		// the price type's label.
		if(ResourceManager.hasPrice(item.getCategory())) {
			txtPrice.setText(item.getPrice() + " " + ResourceManager.getPriceType(mContext, item.getPricetype()));
			txtPrice.setVisibility(View.VISIBLE);
		} else {
			txtPrice.setVisibility(View.GONE);
		}
		
		if(item.getImage1() != null && item.getImage1().length() > 0) {
			// Loaded with memory and file caching, a 200 px width and the default thumbnail as
			// fallback, with the progress view shown while loading.
			aq.id(R.id.imgThumb).progress(R.id.progress).image(ServerInfo.getAddress("GetImage") + "?id=" + item.getImage1(), true, true, 200, R.drawable.ic_main_ad_thumb);
		} else {
			aq.id(R.id.progress).visibility(View.GONE);
			aq.id(R.id.imgThumb).image(R.drawable.ic_main_ad_thumb);
		}
		
		// Status 0 shows pending and 1 shows accepted. Any other value, such as 2 or -1, shows
		// rejected.
		if(item.getStatus() == 0) {
			imgStatus.setImageResource(R.drawable.ic_status_pending);
		}
		else if(item.getStatus() == 1) {
			imgStatus.setImageResource(R.drawable.ic_status_accepted);
		} else {
			imgStatus.setImageResource(R.drawable.ic_status_rejected);
		}
		
		// The tag is reset on each bind so that a recycled button points at the row's current
		// item.
		btnDelete.setTag(item);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the item from the tag at click time, so the handler gets the row's current
				// item rather than the one bound when the listener was made.
				handler.onDelete((ItemEntity)v.getTag());
			}
		});
		
		return convertView;
	}
	
	/**
	 * Implemented by the owner of the adapter to perform the actual deletion.
	 */
	public interface onMyItemDeleteHandler {
		public void onDelete(ItemEntity item);
	}

}
