/*
 * Stand-in for com.huawei.uikit.hwrecyclerview.widget.HwLinearLayoutManager of the maker's UI kit: here it is
 * androidx's LinearLayoutManager.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The UI kit's linear layout manager, run by androidx's LinearLayoutManager.
 */
public class HwLinearLayoutManager extends LinearLayoutManager {
    /**
     * Creates a vertical layout manager.
     *
     * @param context the context
     */
    public HwLinearLayoutManager(Context context) {
        super(context);
    }
}
