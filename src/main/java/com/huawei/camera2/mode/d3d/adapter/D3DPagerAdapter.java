package com.huawei.camera2.mode.d3d.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.camera2.mode.d3d.ui.BasePager;

import java.util.List;

/**
 * Adapter of the 3D capture pager: each page shows the view of one BasePager, in list order.
 */
public class D3DPagerAdapter extends PagerAdapter {
    private final List<BasePager> pagers;

    /**
     * Creates the adapter over the given pages.
     *
     * @param pagers the pages, in the order they are shown
     */
    public D3DPagerAdapter(List<BasePager> pagers) {
        this.pagers = pagers;
    }

    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Page views are reused across instantiations, so a view may still sit in an old parent.
        View view = pagers.get(position).getView();
        ViewParent parent = view.getParent();
        // A view can have only one parent; addView throws IllegalStateException unless the old one
        // lets go first.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
