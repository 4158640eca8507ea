/*
 * Inflates a header with one large and one small ad image and fills both from a list of ad
 * entities through AQuery. For each slot, setAd takes the image of the first entity of the
 * matching type and loads it from the server's GetImage endpoint. When no entity of that type is
 * present, it shows the bundled default drawable instead. The view is built once in the
 * constructor and returned by getView, so setAd can be called again to refresh the same images.
 */
package co.kr.draveno.cmon.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.entity.MainAdvertiseEntity;
import co.kr.draveno.cmon.util.ServerInfo;

import com.androidquery.AQuery;

import java.util.List;

public class MainAdView {
    Context mContext;
    LayoutInflater mInflater;
    View view;

    ImageView imgAdBig;
    ImageView imgAdSmall;

    AQuery aq;

    public MainAdView(Context context) {
        mContext = context;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = mInflater.inflate(R.layout.row_header_main_recommendation_ad, null, false);
        aq = new AQuery(view);

        imgAdBig = (ImageView) view.findViewById(R.id.imgAdBig);
        imgAdSmall = (ImageView) view.findViewById(R.id.imgAdSmall);
    }

    public void setAd(List<MainAdvertiseEntity> ads) {
        String strBig = null;
        String strSmall = null;

        // Only the first entity of each type counts. Type 0 fills the big slot and any other type
        // value fills the small one, so for types [1, 0, 0] the small slot takes entry 0 and the
        // big slot takes entry 1.
        for (MainAdvertiseEntity entity : ads) {
            if (entity.getType() == 0) //big
            {
                if (strBig == null)
                    strBig = entity.getImage();
            } else { //small
                if (strSmall == null)
                    strSmall = entity.getImage();
            }
        }

        if (strBig != null) {
            // The AQuery arguments turn on the memory cache and the file cache, set a target width
            // of 500, and give the drawable shown while loading or on failure.
            aq.id(R.id.imgAdBig).image(ServerInfo.getAddress("/GetImage?id=" + strBig), true, true, 500, R.drawable.ic_main_ad_big);
        } else {
            aq.id(R.id.imgAdBig).image(R.drawable.ic_main_ad_big);
        }

        if (strSmall != null) {
            aq.id(R.id.imgAdSmall).image(ServerInfo.getAddress("/GetImage?id=" + strSmall), true, true, 500, R.drawable.ic_main_ad_big);
        } else {
            aq.id(R.id.imgAdSmall).image(R.drawable.ic_main_ad_big);
        }
    }

    public View getView() {
        return view;
    }
}
