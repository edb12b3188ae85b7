package com.huawei.himie.vision.watermark.adapter;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager of the watermark preview list whose smooth scroll runs at millisPerInch, so a
 * jump to new items can be slowed down to be seen.
 */
public final class SmoothScrollLayoutManager extends LinearLayoutManager {
    /**
     * Time the smooth scroll takes per inch.
     */
    public float millisPerInch = 25.0f;

    public SmoothScrollLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. The default of 25 ms per inch at 480 dpi gives about
                // 0.052 ms per pixel. millisPerInch is read when the scroller asks, so a change
                // applies to the next scroll.
                return millisPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
