package com.huawei.camera2.ui.element.bubbleview;

import android.graphics.Rect;

/**
 * A view drawn as a bubble whose arrow points at an anchor.
 */
public interface BubbleStyle {
    /**
     * Where the arrow of the bubble points: Auto picks the side facing the anchor, None draws no
     * arrow.
     */
    enum ArrowDirection {
        None,
        /**
         * Auto must be turned into a concrete side by the view; BubbleDrawable draws no arrow and
         * keeps no room for it.
         */
        Auto,
        Up,
        Down,
        Left,
        Right
    }

    /**
     * Sets the anchor the arrow points at, in window coordinates.
     *
     * @param rect the anchor
     */
    void setAnchorRect(Rect rect);

    /**
     * Sets the side of the arrow.
     *
     * @param arrowDirection the side
     */
    void setArrowDirection(ArrowDirection arrowDirection);

    /**
     * Sets the drawing parameters of the bubble.
     *
     * @param bubbleParam the parameters
     */
    void setBubbleParam(BubbleParam bubbleParam);
}
