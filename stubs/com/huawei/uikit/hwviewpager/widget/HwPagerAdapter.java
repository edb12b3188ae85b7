/*
 * Stand-in for com.huawei.uikit.hwviewpager.widget.HwPagerAdapter of the maker's UI kit: the adapter of HwViewPager;
 * here it is androidx's PagerAdapter.
 */
package com.huawei.uikit.hwviewpager.widget;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The UI kit's pager adapter, run by androidx's PagerAdapter.
 */
public abstract class HwPagerAdapter extends PagerAdapter {
}
