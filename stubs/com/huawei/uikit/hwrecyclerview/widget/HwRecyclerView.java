/*
 * Stand-in for com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView of the maker's UI kit: a list view with
 * overscroll effects; here it is androidx's RecyclerView.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The UI kit's recycler view, run by androidx's RecyclerView; the overscroll switch maps to the platform's overscroll
 * mode.
 */
public class HwRecyclerView extends RecyclerView {
    /**
     * Creates the view.
     *
     * @param context the context
     */
    public HwRecyclerView(Context context) {
        super(context);
    }

    /**
     * Creates the view from layout attributes.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the view from layout attributes and a default style.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyleAttr the default style
     */
    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns the overscroll effect at the ends of the list on or off.
     *
     * @param enable whether to overscroll
     */
    public void enableOverScroll(boolean enable) {
        setOverScrollMode(enable ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
    }
}
