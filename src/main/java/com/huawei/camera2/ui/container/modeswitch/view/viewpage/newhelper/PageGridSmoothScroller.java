/*
 * Drives a page snap for CustGridLayoutManager, moving at 200 ms per inch. Once the target view is
 * laid out, the scroll distance comes from the manager's getSnapOffset, the offset to the start of
 * the target's page, instead of from aligning the view's own edges.
 */
package com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Smooth Scroller implement LinearSmoothScroller
 *
 */
public class PageGridSmoothScroller extends LinearSmoothScroller {
    private static final float MILLISECOND_PRE_INCH = 200f;
    private RecyclerView mRecyclerView;

    public PageGridSmoothScroller(@NonNull RecyclerView recyclerView) {
        super(recyclerView.getContext());
        mRecyclerView = recyclerView;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel: at 400 dpi this is 0.5, so 1000 px take about 500 ms before any
        // deceleration.
        return MILLISECOND_PRE_INCH / displayMetrics.densityDpi;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // For other layout managers the action is left unchanged.
        if (layoutManager instanceof CustGridLayoutManager) {
            int targetPosition = mRecyclerView.getChildAdapterPosition(targetView);
            int[] snapOffset = ((CustGridLayoutManager)layoutManager).getSnapOffset(targetPosition);
            int dx = snapOffset[0];
            int dy = snapOffset[1];
            // Timed by the longer axis; a zero time leaves the action unchanged.
            final int time = calculateTimeForScrolling(Math.max(Math.abs(dx), Math.abs(dy)));
            if (time > 0) {
                action.update(dx, dy, time, mDecelerateInterpolator);
            }
        }
    }
}
