package com.huawei.camera2.mode.d3d.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the 3D capture pages (photoing, gender choice, modeling, modeling failed). The page
 * follows the capture state through setCurrentItem, so swipes do not turn pages.
 */
public class D3DViewPager extends ViewPager {
    /**
     * Creates the pager in code.
     *
     * @param context context
     */
    public D3DViewPager(Context context) {
        super(context);
    }

    /**
     * Creates the pager from a layout.
     *
     * @param context context
     * @param attrs attributes of the layout
     */
    public D3DViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves every touch to the page's children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming touches keeps swipes from turning pages; only setCurrentItem changes the
        // page.
        return false;
    }
}
