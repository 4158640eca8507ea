/*
 * Shows a list of item entities, with an optional "load more" row after the last item when hasMore
 * is set. Items are added with addItem, which skips duplicates, and removed with clear. getView
 * either inflates the "more" row or binds an item row. An item row shows a title, a description, a
 * date, an optional coupon block, a price when the category has one, and a thumbnail fetched from
 * the server.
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

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ItemAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	ArrayList<ItemEntity> listItem;
	boolean hasMore;

	public ItemAdapter(Context mContext) {
		this.mContext = mContext;
		listItem = new ArrayList<ItemEntity>();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hasMore = false;
	}

	public void setHasMore(boolean isit) {
		hasMore = isit;
	}

	public boolean getHasMore() {
		return hasMore;
	}

	public void addItem(ItemEntity item) {
		// Duplicates are rejected through ItemEntity.equals. The list is not notified here.
		if(!listItem.contains(item)) 
			listItem.add(item);
	}

	public void clear() {
		listItem.clear();
	}

	@Override
	public int getCount() {
		// The "more" row adds one slot. For example, 4 items with hasMore gives 5 rows, and row 4
		// is "more".
		return hasMore ? listItem.size() + 1 : listItem.size();
	}

	@Override
	public Object getItem(int pos) {
		// List indexes match positions directly here, because there is no header row.
		return hasMore && pos == getCount() - 1 ? "more" : listItem.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		// The last row is re-inflated on every call and tagged "more" so that item binding can
		// tell it apart.
		if (hasMore && pos == getCount() - 1) {
			convertView = mInflater
					.inflate(R.layout.row_loadmore, parent, false);
			convertView.setTag("more");
		} else {
			ItemEntity item = (ItemEntity) getItem(pos);

			// A recycled view is replaced when it is the "more" row, because that layout has none
			// of the item views looked up below.
			if (convertView == null || "more".equals(convertView.getTag())) {
				convertView = mInflater.inflate(R.layout.row_itementity,
						parent, false);
			}

			AQuery aq = new AQuery(convertView);

			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.txtTitle);
			TextView txtDesc = (TextView) convertView
					.findViewById(R.id.txtDesc);
			TextView txtPrice = (TextView) convertView
					.findViewById(R.id.txtPrice);
			TextView txtDate = (TextView) convertView
					.findViewById(R.id.txtDate);

			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			// The item date is read as epoch milliseconds and formatted as day.month.year.
			txtDate.setText(sdf.format(new Date(item.getDate())));

			txtTitle.setText(item.getTitle());
			txtDesc.setText(item.getDesc());

			LinearLayout layoutCoupon = (LinearLayout) convertView
					.findViewById(R.id.layoutCoupon);
			RelativeLayout layoutCouponCount = (RelativeLayout) convertView
					.findViewById(R.id.layoutCouponCount);
			ImageView imgHasCoupon = (ImageView) convertView
					.findViewById(R.id.imgHasCoupon);

			// Both branches set all three coupon views, so a recycled row drops coupon content
			// from its earlier item.
			if (item.getCoupon() != null) {
				layoutCoupon.setVisibility(View.VISIBLE);
				imgHasCoupon.setVisibility(View.VISIBLE);
				layoutCouponCount.setVisibility(View.VISIBLE);
				aq.id(R.id.txtCouponPromotion).text(
						ResourceManager.getCouponPromotion(mContext,
								item.getCoupon().getCouponType()));
				aq.id(R.id.txtCouponTitle).text(item.getCoupon().getTitle());
				aq.id(R.id.txtCouponCount).text(
						item.getCoupon().getIssuecount() + "/"
								+ item.getCoupon().getCapacity());
			} else {
				layoutCoupon.setVisibility(View.GONE);
				imgHasCoupon.setVisibility(View.GONE);
				layoutCouponCount.setVisibility(View.GONE);
			}

			// Whether a price is shown depends on the category, not on the price value. The text
			// is the price followed by a space and the price type's label.
			if (ResourceManager.hasPrice(item.getCategory())) {
				txtPrice.setText(item.getPrice()
						+ " "
						+ ResourceManager.getPriceType(mContext,
								item.getPricetype()));
				txtPrice.setVisibility(View.VISIBLE);
			} else {
				txtPrice.setVisibility(View.GONE);
			}

			if (item.getImage1() != null && item.getImage1().length() > 0) {
				// Loads through AQuery with memory and file caching, a 200 px target width and the
				// default thumbnail as fallback, with the progress view shown meanwhile.
				aq.id(R.id.imgThumb)
						.progress(R.id.progress)
						.image(ServerInfo.getAddress("GetImage")
								+ "?id=" + item.getImage1(), true, true, 200,
								R.drawable.ic_main_ad_thumb);
			} else {
				// Hides the spinner and shows the default thumbnail when there is no image id.
				aq.id(R.id.progress).visibility(View.GONE);
				aq.id(R.id.imgThumb).image(R.drawable.ic_main_ad_thumb);
			}
		}
		return convertView;
	}

}
