package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The pro mode menu bar: holds the stacked level layouts of the pro menu and brings the one in use
 * to the front.
 */
public class ProMenuBar extends FrameLayout {
    /**
     * Creates the bar.
     *
     * @param context context
     */
    public ProMenuBar(Context context) {
        super(context);
    }

    /**
     * Creates the bar from xml.
     *
     * @param context context
     * @param attrs attributes
     */
    public ProMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the child above the other levels; a view that is not a child is left alone.
     *
     * @param child the level layout
     */
    public void bringViewToFront(View child) {
        // A null view or one that is not a child is ignored, so the order of the levels is left
        // unchanged.
        if (child == null || indexOfChild(child) < 0) {
            return;
        }
        bringChildToFront(child);
        // This redraws so the new drawing order shows even if no layout pass follows.
        invalidate();
    }
}
