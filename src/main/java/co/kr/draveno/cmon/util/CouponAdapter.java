/*
 * Lists a customer's coupons; each row shows a thumbnail, two titles, a promotion label and one
 * action button. addItem and clear change the list without notifying, so callers must call
 * notifyDataSetChanged themselves. getView reuses row views, loads the thumbnail through AQuery
 * from the server's GetImage endpoint, and picks the button image from the coupon's used and
 * expired flags. A button click hands the row's coupon to the CouponButtonHandelr given to the
 * constructor, which decides what the action does.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.entity.CustomerCouponEntity;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    ArrayList<CustomerCouponEntity> listItem;
    /**
     * Receives each button click; what the click does with the coupon is left to the handler.
     */
    CouponButtonHandelr handler;

    public interface CouponButtonHandelr {
        public void onCouponAction(CustomerCouponEntity entity);
    }

    public CouponAdapter(Context context, CouponButtonHandelr handler) {
        mContext = context;
        this.handler = handler;
        listItem = new ArrayList<CustomerCouponEntity>();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(CustomerCouponEntity entity) {
        listItem.add(entity);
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
        final CustomerCouponEntity entity = (CustomerCouponEntity) getItem(pos);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_couponentity, parent,
                    false);
        }

        AQuery aq = new AQuery(convertView);

        // A "null" string, a null value or an empty image id all fall back to the bundled
        // thumbnail. "null".equals cannot throw on null, and the == null test comes before
        // length(), so length() is never called on null.
        if ("null".equals(entity.getImage()) || entity.getImage() == null || entity.getImage().length() <= 0) {
            aq.id(R.id.imgCouponThumb).image(R.drawable.ic_main_ad_thumb);
        } else {
            // The image id is appended as a query string to the resolved GetImage address.
            String path = ServerInfo.getAddress("GetImage") + "?id="
                    + entity.getImage();
            aq.id(R.id.imgCouponThumb).image(path, true, true, 200,
                    R.drawable.ic_main_ad_thumb);
        }

        aq.id(R.id.txtCouponTitle).text(entity.getTitle());
        aq.id(R.id.txtCouponItemTitle).text(entity.getItemTitle());

        aq.id(R.id.txtCouponPromotion).text(ResourceManager.getCouponPromotion(mContext, entity.getCouponType()));

        ImageView imgButton = (ImageView) convertView.findViewById(R.id.btnCouponGet);
        // The coupon travels on the view's tag and is read at click time, so a recycled row
        // reports the coupon it was most recently bound to.
        imgButton.setTag(entity);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onCouponAction((CustomerCouponEntity) v.getTag());
            }
        });

        // Used takes precedence over expired, so a coupon that is both shows the plain delete
        // image; only a coupon that is neither gets the redeem image.
        if (entity.isUsed()) {
            aq.id(imgButton).image(R.drawable.coupon_delete);
        } else if (entity.isExpired()) {
            aq.id(imgButton).image(R.drawable.coupon_delete_expire);
        } else {
            aq.id(imgButton).image(R.drawable.coupon_redeem);
        }

        return convertView;
    }
}
