/*
 * Stand-in for com.google.android.material.internal.j_2, a shrunk (renamed) helper of the Material Components
 * library that the app's code calls and the published library doesn't hold: styled attributes, through
 * ThemeEnforcement.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Static helper of material views that reads their styled attributes, checking the theme as
 * {@link ThemeEnforcement} does.
 */
public final class j_2 {
    private j_2() {
    }

    /**
     * Reads the styled attributes of a view.
     *
     * @param context the view's context
     * @param set the view's attributes
     * @param attrs the attributes to read
     * @param defStyleAttr the default style attribute
     * @param defStyleRes the default style
     * @return the attributes read; the caller recycles them
     */
    public static TypedArray d(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        return ThemeEnforcement.obtainStyledAttributes(context, set, attrs, defStyleAttr, defStyleRes);
    }
}
