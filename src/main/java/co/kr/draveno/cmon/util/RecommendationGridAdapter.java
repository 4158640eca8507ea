/*
 * Shows sections of items in a sticky-header grid, where each section has a header title and a
 * list of items. Header 0 is reserved for an ad banner and has no items under it. Header k (k ≥ 1)
 * maps to data[k-1]. Grid positions run across all sections in order, so getCount and getItem
 * translate a flat position into a section and an offset by summing section sizes. Callers rebuild
 * the content with clear and addEntity, and the same ad view instance is reused on every header-0
 * request.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.entity.MainAdvertiseEntity;
import co.kr.draveno.cmon.fragment.MainAdView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendationGridAdapter extends BaseAdapter implements
		StickyGridHeadersBaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<RecommendationGridEntity> data;
	MainAdView adView;

	public RecommendationGridAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = new ArrayList<RecommendationGridEntity>();
		adView = new MainAdView(context);

	}

	public void clear() {
		data.clear();
	}

	public void addEntity(RecommendationGridEntity entity) {
		data.add(entity);
	}

	public void setAdvertise(List<MainAdvertiseEntity> ads) {
		adView.setAd(ads);

	}

	@Override
	public int getCount() {
		int count = 0;

		// The total is the sum of every section's item count. The ad header adds nothing, because
		// it has zero items.
		for (RecommendationGridEntity entity : data) {
			count += entity.list.size();
		}

		return count;
	}

	@Override
	public Object getItem(int pos) {

		int tmpcount = 0;

		// Walks the sections, keeping tmpcount as the number of items before the current one. With
		// sections of sizes 3 and 2 and pos 4, the first test is 3+0>4 (false), so tmpcount
		// becomes 3. The next test is 2+3>4 (true), which returns index 1 of the second section. A
		// position past the end returns null.
		for (RecommendationGridEntity entity : data) {
			if (entity.list.size() + tmpcount > pos) {
				return entity.list.get(pos - tmpcount);
			}

			tmpcount += entity.list.size();
		}

		return null;
	}

	@Override
	public long getItemId(int pos) {
		// The id is simply the flat grid position.
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.row_item_main_recommendation, parent, false);
		}

		ItemEntity item = (ItemEntity) getItem(pos);

		AQuery aq = new AQuery(convertView);

		if (item.getImage1() != null && item.getImage1().length() > 0) {

			// Loads the thumbnail through AQuery from the server's GetImage endpoint, using the
			// item's image id. Memory and file caching are on, the target width is 200, and the
			// placeholder drawable is shown on failure.
			aq.id(R.id.imgThumb).image(
					ServerInfo.getAddress("GetImage") + "?id="
							+ item.getImage1(), true, true, 200,
					R.drawable.ic_main_ad_thumb, new BitmapAjaxCallback() {

						@Override
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							iv.setImageBitmap(bm);

							Log.d("meh", status.getRefresh() + "");
						}

					});

		} else {
			aq.id(R.id.imgThumb).image(R.drawable.ic_main_ad_thumb);
		}

		aq.id(R.id.txtTitle).text(item.getTitle());
		aq.id(R.id.txtDescription).text(item.getDesc());
		LinearLayout layoutCoupon = (LinearLayout) convertView
				.findViewById(R.id.layoutCoupon);

		// Both branches set the visibility explicitly, because a recycled row may still show the
		// previous item's coupon.
		if (item.getCoupon() != null) {
			aq.id(R.id.txtCouponPromotion)
					.text(ResourceManager.getCouponPromotion(mContext, item
							.getCoupon().getCouponType()));
			aq.id(R.id.txtCouponTitle).text(item.getCoupon().getTitle());
			layoutCoupon.setVisibility(View.VISIBLE);
		} else {
			layoutCoupon.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCountForHeader(int header) {
		// Header 0 owns zero items, so the ad banner sits alone above the first real section.
		return header == 0 ? 0 : data.get(header - 1).list.size();
	}

	@Override
	public View getHeaderView(int pos, View convertView, ViewGroup parent) {

		if (pos == 0) {
			return adView.getView();
		} else {

			// The tag marks views inflated here. A recycled view without it, such as the ad view
			// returned for header 0, is not reused as a title row.
			if (convertView == null
					|| !"header".equals(convertView.getTag())) {
				convertView = mInflater.inflate(
						R.layout.row_header_main_recommendation, parent,
						false);
				convertView.setTag("header");
			}

			TextView tv = (TextView) convertView.findViewById(R.id.txtTitle);
			tv.setText(data.get(pos - 1).header);
		}

		return convertView;
	}

	@Override
	public int getNumHeaders() {
		// One extra header for the ad banner in front of the section headers.
		return data.size() + 1;
	}

}
