/*
 * Builds a standalone view that summarises one item: title, description, an optional coupon block,
 * an optional price and a thumbnail. All the work happens in the constructor. getView then returns
 * that same inflated view for the caller to attach anywhere.
 */
package co.kr.draveno.cmon.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.entity.ItemEntity;
import co.kr.draveno.cmon.util.ResourceManager;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;

public class ItemInfoWindow{
	
	Context mContext;
	
	LayoutInflater mInflater;
	
	View contentView;
	
	public ItemInfoWindow(Context context, ItemEntity item) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout params are not applied until the caller
		// adds the view to a container.
		contentView = mInflater.inflate(R.layout.row_itementity, null);

		// AQuery wraps contentView, so its id() lookups search only this inflated layout.
		AQuery aq = new AQuery(contentView);
		TextView txtTitle, txtDesc, txtPrice, txtCouponCount;
		txtTitle = contentView.findViewById(R.id.txtTitle);
		txtDesc = contentView.findViewById(R.id.txtDesc);
		txtPrice = contentView.findViewById(R.id.txtPrice);
		txtCouponCount = contentView.findViewById(R.id.txtCouponCount);
		txtTitle.setText(item.getTitle());
		txtDesc.setText(item.getDesc());
		
		LinearLayout layoutCoupon = contentView.findViewById(R.id.layoutCoupon);
		ImageView imgHasCoupon = contentView.findViewById(R.id.imgHasCoupon);
		// A non-null coupon shows the coupon layout, the badge image and the count. Otherwise all
		// three are set to GONE so they take no space.
		if(item.getCoupon() != null){
			layoutCoupon.setVisibility(View.VISIBLE);
			imgHasCoupon.setVisibility(View.VISIBLE);
			txtCouponCount.setVisibility(View.VISIBLE);
			aq.id(R.id.txtCouponPromotion).text(ResourceManager.getCouponPromotion(mContext, item.getCoupon().getCouponType()));
			aq.id(R.id.txtCouponTitle).text(item.getCoupon().getTitle());
			// Shows issued over capacity; for example, 3 issued of a capacity of 10 gives "3/10".
			aq.id(R.id.txtCouponCount).text(item.getCoupon().getIssuecount() + "/" + item.getCoupon().getCapacity());
			}
		else{
			layoutCoupon.setVisibility(View.GONE);	
			imgHasCoupon.setVisibility(View.GONE);
			txtCouponCount.setVisibility(View.GONE);	
			}		
		
		// Whether the price shows depends only on the item's category, not on the price value
		// itself.
		if(ResourceManager.hasPrice(item.getCategory())){
			txtPrice.setText(item.getPrice() + " " + ResourceManager.getPriceType(mContext, item.getPricetype()));
			txtPrice.setVisibility(View.VISIBLE);
		}
		else
			txtPrice.setVisibility(View.GONE);
		// With an image id, AQuery loads it from the GetImage address using memory and file
		// caching and a target width of 200. It shows the progress view while loading and the
		// placeholder drawable on failure. A null or empty id skips the network: the progress view
		// is hidden and the placeholder is shown directly.
		if(item.getImage1() != null && item.getImage1().length() > 0)
			aq.id(R.id.imgThumb).progress(R.id.progress).image(ServerInfo.getAddress("GetImage") + "?id=" + item.getImage1(), true, true, 200, R.drawable.ic_main_ad_thumb);
		else{
			aq.id(R.id.progress).visibility(View.GONE);
			aq.id(R.id.imgThumb).image(R.drawable.ic_main_ad_thumb);
		}
	}
	/**
	 * Returns the view built once in the constructor; nothing is rebuilt per call.
	 */
	public View getView(){
		return contentView;
	}
}
