/*
 * Pages through a mixed list of images in a ViewPager, one row_viewpager_image page per entry. The
 * list holds String server ids, with the "null" string standing for the default ad drawable, or
 * ImageEditEntity objects whose type selects a server id (1) or a local file path (2).
 * instantiateItem inflates a fresh page, starts an AQuery load with a progress view and adds the
 * page to the container; destroyItem removes it. Callers change the list through clear, add or
 * getItems and then call notifyDataSetChanged.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.entity.ImageEditEntity;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class ImageSlideAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * getItems returns this same list, so callers share it with the adapter.
     */
    ArrayList<Object> images = new ArrayList<Object>();

    public ImageSlideAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clear() {
        images.clear();
    }

    public void add(Object image) {
        images.add(image);
    }

    public ArrayList<Object> getItems() {
        return images;
    }


    @Override
    public int getItemPosition(Object object) {
        // Answering POSITION_NONE for every page makes notifyDataSetChanged destroy and
        // re-instantiate all pages, so a replaced list never leaves a stale picture on screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.row_viewpager_image, container, false);
        AQuery aq = new AQuery(view);

        if (images.get(position) instanceof String) {
            if("null".equals(images.get(position))) {
                // progress(R.id.progress) ties the page's progress view to the load, so AQuery
                // shows it until the image is set.
                aq.id(R.id.imgPicture).progress(R.id.progress).image(R.drawable.ic_main_ad_big);
                container.addView(view);
            } else {
                aq.id(R.id.imgPicture).progress(R.id.progress).image(ServerInfo.getAddress("/GetImage?id=" + images.get(position)), true, true, 500, R.drawable.ic_main_ad_big);
                container.addView(view);
            }
        } else {
            ImageEditEntity entity = (ImageEditEntity)images.get(position);
            if(entity.getImageType() == 1){
                aq.id(R.id.imgPicture).progress(R.id.progress).image(ServerInfo.getAddress("/GetImage?id=" + entity.getImage()), true, true, 500, R.drawable.ic_main_ad_big);
                container.addView(view);
            } else if(entity.getImageType() == 2){
                Bitmap myBitmap = BitmapFactory.decodeFile(entity.getImage());
                aq.id(R.id.imgPicture).progress(R.id.progress).image(myBitmap);
                container.addView(view);
            }
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key object.
        return view == object;
    }

}
