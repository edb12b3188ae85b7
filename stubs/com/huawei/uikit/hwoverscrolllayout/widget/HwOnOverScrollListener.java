/*
 * Stand-in for com.huawei.uikit.hwoverscrolllayout.widget.HwOnOverScrollListener of the maker's UI kit: told how far
 * the overscroll layout is pulled past each edge.
 */
package com.huawei.uikit.hwoverscrolllayout.widget;

/**
 * Told the overscroll distance at each edge (0 when back in place).
 */
public interface HwOnOverScrollListener {
    /**
     * Called with the distance pulled past the left edge.
     *
     * @param distance the distance in pixels
     */
    void onLeftOverScroll(int distance);

    /**
     * Called with the distance pulled past the right edge.
     *
     * @param distance the distance in pixels
     */
    void onRightOverScroll(int distance);

    /**
     * Called with the distance pulled past the top edge.
     *
     * @param distance the distance in pixels
     */
    void onTopOverScroll(int distance);

    /**
     * Called with the distance pulled past the bottom edge.
     *
     * @param distance the distance in pixels
     */
    void onBottomOverScroll(int distance);
}
