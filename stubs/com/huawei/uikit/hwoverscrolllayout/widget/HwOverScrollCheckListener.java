/*
 * Stand-in for com.huawei.uikit.hwoverscrolllayout.widget.HwOverScrollCheckListener of the maker's UI kit: lets the
 * app say when the content of an overscroll layout has reached an edge.
 */
package com.huawei.uikit.hwoverscrolllayout.widget;

/**
 * Decides, for content the layout cannot inspect itself, whether it has reached each edge and which way it scrolls.
 */
public interface HwOverScrollCheckListener {
    /**
     * Returns whether the content shows its top.
     *
     * @return true at the top edge
     */
    boolean isTopEdgeReached();

    /**
     * Returns whether the content shows its bottom.
     *
     * @return true at the bottom edge
     */
    boolean isBottomEdgeReached();

    /**
     * Returns whether the content shows its left end.
     *
     * @return true at the left edge
     */
    boolean isLeftEdgeReached();

    /**
     * Returns whether the content shows its right end.
     *
     * @return true at the right edge
     */
    boolean isRightEdgeReached();

    /**
     * Returns the direction the content scrolls in.
     *
     * @return HwOverScrollLayout.OVERSCROLL_HORIZONTAL or OVERSCROLL_VERTICAL
     */
    int setChildViewScrollDirection();
}
