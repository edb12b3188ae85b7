/*
 * Stand-in for com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper of the maker's UI kit: ties a scrollbar view
 * to a list.
 */
package com.huawei.uikit.hwscrollbarview.widget;

import android.widget.AbsListView;

import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;

/**
 * Ties a scrollbar view to a list: the bar follows the list's scroll position.
 */
public final class HwScrollbarHelper {
    private HwScrollbarHelper() {
    }

    /**
     * Makes the scrollbar follow the list; the list's own scrollbar is hidden.
     *
     * @param listView the list
     * @param scrollbarView the scrollbar, or null for none
     * @return true when bound
     */
    public static boolean bindListView(AbsListView listView, HwScrollbarView scrollbarView) {
        if (listView == null || scrollbarView == null) {
            return false;
        }
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollbarView.onScrollChanged(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        return true;
    }
}
