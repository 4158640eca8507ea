/*
 * Builds a swipeable ad banner from the row_category_ad layout: a ViewPager fed by an
 * ImageSlideAdapter, with a PageIndicator of dots beneath it. The constructor inflates the layout
 * once and seeds the pager with the "null" placeholder, so one default image and one dot show
 * before any data arrives. setAd later replaces the content, and the page-change listener keeps
 * the active dot in step with the page the user swipes to. getView hands the inflated root to
 * whatever container hosts it.
 */
package co.kr.draveno.cmon.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.util.ImageSlideAdapter;
import co.kr.draveno.cmon.util.PageIndicator;

import java.util.List;

public class CategoryAdView {

    Context mContext;
    LayoutInflater mInflater;
    View view;

    ImageSlideAdapter adapter;
    ViewPager pagerAd;
    PageIndicator pageIndicator;

    public CategoryAdView(Context context) {
        mContext = context;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = mInflater.inflate(R.layout.row_category_ad, null, false);
        pagerAd = (ViewPager) view.findViewById(R.id.pagerAd);
        pageIndicator = (PageIndicator) view.findViewById(R.id.pageIndicator);

        adapter = new ImageSlideAdapter(mContext);
        // The seed keeps the pager from starting with zero pages; setAd rebuilds the same
        // placeholder when it is given an empty list.
        adapter.add("null");
        pageIndicator.setTotalNoOfDots(1);
        pageIndicator.setActiveDot(0);

        pagerAd.setAdapter(adapter);
        pagerAd.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // pos is the adapter index, which matches the dot index because setAd sizes the
                // indicator to adapter.getCount().
                pageIndicator.setActiveDot(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public void setAd(List<String> list) {
        adapter.clear();
        for (String image : list) {
            adapter.add(image);
        }

        // "null" shows the default ad image when there is nothing to display
        if (adapter.getCount() == 0)
            adapter.add("null");

        // Dots are counted after the placeholder fallback, so an empty list still yields one dot,
        // and three images yield three dots with dot 0 active.
        pageIndicator.setTotalNoOfDots(adapter.getCount());
        pageIndicator.setActiveDot(0);
        pageIndicator.requestLayout();

        // The adapter is notified before setCurrentItem so the pager jumps to page 0 of the new
        // list; the adapter answers POSITION_NONE, so every existing page is rebuilt.
        adapter.notifyDataSetChanged();
        pagerAd.setCurrentItem(0);

    }

    public View getView() {
        return view;
    }
}
