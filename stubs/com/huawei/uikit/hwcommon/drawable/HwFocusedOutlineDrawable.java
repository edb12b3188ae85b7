/*
 * Stand-in for com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable of the maker's UI kit: the outline that
 * shows a widget's keyboard focus.
 */
package com.huawei.uikit.hwcommon.drawable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An outline drawn only while its view has focus.
 */
public class HwFocusedOutlineDrawable extends HwOutlineDrawable {
    private final View view;

    /**
     * Creates the outline of a view.
     *
     * @param context the context
     * @param attrs the attributes, or null
     * @param view the view whose focus is shown
     * @param host the view holding the drawable (as its foreground)
     * @param hasPathPadding whether a distance from the bounds is configured
     */
    public HwFocusedOutlineDrawable(Context context, AttributeSet attrs, View view, View host, boolean hasPathPadding) {
        this.view = view;
    }

    @Override
    protected boolean isOutlineShown() {
        return view.isFocused();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        return true;
    }
}
