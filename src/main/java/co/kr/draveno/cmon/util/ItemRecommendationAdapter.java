/*
 * Pages item entities three at a time in a ViewPager, and each page inflates a layout with three
 * thumbnail and title slots. instantiateItem picks the items for a page from its position, binds
 * each one or hides its slot, and tags each thumbnail with its item. onClick reads that tag and
 * hands the item to onItemEntityClick, which does nothing here and can be overridden. Each page
 * view serves as its own key, which isViewFromObject and destroyItem depend on.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.entity.ItemEntity;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class ItemRecommendationAdapter extends PagerAdapter implements View.OnClickListener{
	ArrayList<ItemEntity> items;
	Context mContext;
	LayoutInflater mInflater;
	
	public ItemRecommendationAdapter(Context mContext) {
		items = new ArrayList<ItemEntity>();
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void clear() {
		items.clear();
	}
	
	public void add(ItemEntity item) {
		items.add(item);
	}
	
	public ArrayList<ItemEntity> getItems() {
		// Returns the adapter's own list rather than a copy.
		return this.items;
	}
	
	@Override
	public int getCount() {
		// This is a ceiling division by three. For example, 7 items give (6 / 3) + 1 = 3 pages,
		// and 0 items give 0 pages.
		return items.size() == 0 ? 0 : ((items.size() - 1) / 3) + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.row_subrecommendation, container, false);
		ItemEntity item1 = null;
		ItemEntity item2 = null;
		ItemEntity item3 = null;
		
		Log.d("meh", "instantiateItem" + position);
		
		// Both branches read items position*3 to position*3+2 in the same way.
		if(position < getCount()) {				
			try {
				// On a partial last page the first missing index throws, and the exception is
				// caught. Items already read are kept, and the rest stay null. For example, with 7
				// items page 2 gets item 6, while item2 and item3 stay null.
				item1 = items.get(position*3 + 0);
				item2 = items.get(position*3 + 1);
				item3 = items.get(position*3 + 2);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		} else {
			try {
				item1 = items.get(position*3 + 0);
				item2 = items.get(position*3 + 1);
				item3 = items.get(position*3 + 2);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// AQuery wraps the freshly inflated page, so its id lookups find the views of this page.
		AQuery aq = new AQuery(view);			

		if(item1 != null) {
			// The literal string "null" is treated like a missing image id, as are null and empty.
			if("null".equals(item1.getImage1()) || item1.getImage1() == null || item1.getImage1().length() <= 0) {
				aq.id(R.id.imgThumb1).progress(R.id.progress).image(R.drawable.ic_main_ad_big);
			} else {
				// Loads with memory and file caching, a 500 px target width and the large default
				// image as fallback.
				aq.id(R.id.imgThumb1).image(ServerInfo.getAddress("/GetImage?id=" + item1.getImage1()), true, true, 500, R.drawable.ic_main_ad_big);
			}
			aq.id(R.id.txtTitle1).text(item1.getTitle());
			
			aq.id(R.id.imgThumb1).visibility(View.VISIBLE);
			aq.id(R.id.txtTitle1).visibility(View.VISIBLE);
			
			ImageView imgThumb1 = (ImageView)view.findViewById(R.id.imgThumb1);
			// The item is stored on the view so that the shared onClick can find out which item
			// was tapped.
			imgThumb1.setTag(item1);
			imgThumb1.setOnClickListener(this);
			Log.d("meh", "item1 set");
		} else {
			// Null slots are hidden, so a short last page shows only its real items.
			aq.id(R.id.imgThumb1).visibility(View.GONE);
			aq.id(R.id.txtTitle1).visibility(View.GONE);	
			Log.d("meh", "item1 gone");
		}
		
		if(item2 != null) {
			if("null".equals(item2.getImage1()) || item2.getImage1() == null || item2.getImage1().length() <= 0) {
				aq.id(R.id.imgThumb2).progress(R.id.progress).image(R.drawable.ic_main_ad_big);
			} else {
				aq.id(R.id.imgThumb2).image(ServerInfo.getAddress("/GetImage?id=" + item2.getImage1()), true, true, 500, R.drawable.ic_main_ad_big);
			}
			aq.id(R.id.txtTitle2).text(item2.getTitle());
			
			aq.id(R.id.imgThumb2).visibility(View.VISIBLE);
			aq.id(R.id.txtTitle2).visibility(View.VISIBLE);
			
			ImageView imgThumb2 = (ImageView)view.findViewById(R.id.imgThumb2);
			imgThumb2.setTag(item2);
			imgThumb2.setOnClickListener(this);
			Log.d("meh", "item2 set");
		} else {
			aq.id(R.id.imgThumb2).visibility(View.GONE);
			aq.id(R.id.txtTitle2).visibility(View.GONE);
			Log.d("meh", "item2 gone");
		}
		
		if(item3 != null) {
			if("null".equals(item3.getImage1()) || item3.getImage1() == null || item3.getImage1().length() <= 0) {
				aq.id(R.id.imgThumb3).progress(R.id.progress).image(R.drawable.ic_main_ad_big);
			} else {
				aq.id(R.id.imgThumb3).image(ServerInfo.getAddress("/GetImage?id=" + item3.getImage1()), true, true, 500, R.drawable.ic_main_ad_big);
			}
			aq.id(R.id.txtTitle3).text(item3.getTitle());
			
			aq.id(R.id.imgThumb3).visibility(View.VISIBLE);
			aq.id(R.id.txtTitle3).visibility(View.VISIBLE);
			
			ImageView imgThumb3 = (ImageView)view.findViewById(R.id.imgThumb3);
			imgThumb3.setTag(item3);
			imgThumb3.setOnClickListener(this);
			Log.d("meh", "item3 set");
		} else {
			aq.id(R.id.imgThumb3).visibility(View.GONE);
			aq.id(R.id.txtTitle3).visibility(View.GONE);
			Log.d("meh", "item3 gone");
		}
		
		container.addView(view);
		// The inflated view is returned as the page key, which isViewFromObject matches by
		// identity.
		return view;
	}

	@Override
	public void onClick(View view ){
		// Only views tagged with an item react. Other views that reach this listener are ignored.
		if(view.getTag() instanceof ItemEntity) {
			ItemEntity item = (ItemEntity)view.getTag();
			onItemEntityClick(item);
		}
	}
	
	/**
	 * Empty hook called with the tapped item. Behavior is added by overriding it.
	 */
	public void onItemEntityClick(ItemEntity item) {
		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page key is the page's view, so removing the key removes the page.
		container.removeView((View)object);
	}
}
