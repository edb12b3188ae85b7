/*
 * Stand-in for com.huawei.uikit.hwoverscrolllayout.widget.HwLinkageViewInfoCallBack of the maker's UI kit: tells the
 * overscroll layout about a linked (collapsing) view.
 */
package com.huawei.uikit.hwoverscrolllayout.widget;

/**
 * Information about the view linked to an overscroll layout (such as a collapsing header).
 */
public interface HwLinkageViewInfoCallBack {
    /**
     * Returns whether there is a linked view.
     *
     * @return true when there is one
     */
    boolean hasLinkageView();

    /**
     * Returns the state of the linked view (HwOverScrollLayout.LINKAGEVIEW_EXPANDED or another LINKAGEVIEW_ state).
     *
     * @return the state
     */
    int getLinkageViewState();

    /**
     * Returns whether the linked view is overscrolled.
     *
     * @return true when it is
     */
    boolean isLinkageViewOverScrolled();
}
