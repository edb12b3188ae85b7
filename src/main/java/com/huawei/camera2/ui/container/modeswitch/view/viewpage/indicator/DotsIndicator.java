/*
 * Drives a page-dots indicator from a pager whose pages are plain inflated dot views. The
 * constructor builds two pages and an adapter over the shared page list, then connects pager,
 * adapter and indicator when both widgets exist. addListDatas adds a page, which adds a dot, and
 * the other methods move the current page or show and hide the indicator.
 */
package com.huawei.camera2.ui.container.modeswitch.view.viewpage.indicator;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;

/**
 * modeswitch switch onto DotsIndicator.<br>
 *
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class DotsIndicator {
    private static final String TAG = "DotsIndicator";

    private HwViewPager hwViewPager;
    private HwDotsPageIndicator dotsPageIndicator;
    private Context context;
    /**
     * Backs the adapter: its size is the page count and so the dot count.
     */
    private ArrayList<View> viewLists = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private HwPagerAdapter adapter;

    public DotsIndicator(HwViewPager viewPager, HwDotsPageIndicator dotsPageIndicator, Context context) {
        this.hwViewPager = viewPager;
        this.dotsPageIndicator = dotsPageIndicator;
        this.context = context;
        viewLists.clear();

        // Without an Activity no inflater, pages or adapter are made, so addListDatas then does
        // nothing.
        if (!(this.context instanceof Activity)) {
            return;
        }
        layoutInflater = ((Activity) this.context).getLayoutInflater();
        // The indicator starts with two dots.
        viewLists.add(layoutInflater.inflate(R.layout.dots_view, null, false));
        viewLists.add(layoutInflater.inflate(R.layout.dots_view, null, false));
        adapter = new HwPagerAdapter() {
            @Override
            public int getCount() {
                return viewLists.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // An in-range page is attached to the container. Otherwise a new view is returned
                // without being attached.
                if (position >= 0 && position < viewLists.size()) {
                    container.addView(viewLists.get(position));
                    return viewLists.get(position);
                } else {
                    return layoutInflater.inflate(R.layout.dots_view, null, false);
                }
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                if (position >= 0 && position < viewLists.size()) {
                    container.removeView(viewLists.get(position));
                }
            }
        };

        // The adapter is still kept here, so addListDatas can add pages and notify even when it
        // was never set on a pager.
        if (this.dotsPageIndicator == null || this.hwViewPager == null) {
            return;
        }
        this.hwViewPager.setAdapter(adapter);
        this.dotsPageIndicator.setViewPager(this.hwViewPager);
    }

    /**
     * Each call adds one page, so the indicator gains one dot after the notify.
     */
    public void addListDatas() {
        if (layoutInflater == null) {
            return;
        }
        viewLists.add(layoutInflater.inflate(R.layout.dots_view, null, false));
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    public void setCurrentItem(int position) {
        // Nothing moves unless both the pager and the indicator exist.
        if (this.hwViewPager == null || this.dotsPageIndicator == null) {
            return;
        }
        this.hwViewPager.setCurrentItem(position);
    }

    /**
     * Only the indicator's visibility changes; the pager is left alone.
     */
    public void setVisibility(int visiblity) {
        View rootView = this.dotsPageIndicator;
        if (rootView == null) {
            return;
        }
        rootView.setVisibility(visiblity);
    }
}
