/*
 * Stand-in for com.huawei.uikit.phone.hwoverscrolllayout.widget.HwOverScrollLayout of the maker's UI kit: the phone
 * flavour of the overscroll layout, which is the UI kit's layout of the tree (hwoverscrolllayout.widget).
 */
package com.huawei.uikit.phone.hwoverscrolllayout.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The phone flavour of the UI kit's overscroll layout; it behaves as the generic one.
 */
public class HwOverScrollLayout extends com.huawei.uikit.hwoverscrolllayout.widget.HwOverScrollLayout {
    /**
     * Creates the layout.
     *
     * @param context the context
     */
    public HwOverScrollLayout(Context context) {
        super(context);
    }

    /**
     * Creates the layout from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public HwOverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the layout from layout attributes and a default style.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyleAttr the default style
     */
    public HwOverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
