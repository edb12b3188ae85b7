/*
 * Stand-in for com.huawei.uikit.hwrecyclerview.widget.HwLinearLayoutManagerEx of the maker's UI kit: the layout
 * manager that keeps a reference item in place; only its listener type is used by the app.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.view.View;

/**
 * Layout manager that asks a listener whether the layout around a reference item must be refreshed.
 */
public class HwLinearLayoutManagerEx extends HwLinearLayoutManager {
    /**
     * Creates a vertical layout manager.
     *
     * @param context the context
     */
    public HwLinearLayoutManagerEx(Context context) {
        super(context);
    }

    /**
     * Decides about the reference item of a layout pass.
     */
    public interface OnReferenceItemListener {
        /**
         * Returns whether the layout around the given reference view must be refreshed.
         *
         * @param view the reference view
         * @return true to refresh
         */
        boolean isNeedRefreshReferenceLayout(View view);
    }
}
