/*
 * A horizontal LinearLayoutManager whose smooth scrolls run at a fixed speed set by screen
 * density. It keeps a single scroller, gives it the target position and starts it on each request.
 */
package com.huawei.camera2.ui.container.modeswitch.view.viewpage;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollLinearLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds per pixel at a density of one dpi; it is divided by the screen's densityDpi
     * below.
     */
    private static final float SPEED_PER_PIXEL = 200f;
    private RecyclerView.SmoothScroller smoothScroller;

    public ScrollLinearLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    public void smoothScrollToPosition(@NonNull RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The scroller is built lazily from the first RecyclerView's context and reused for later
        // scrolls.
        if (smoothScroller == null) {
            smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        }
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * Changes only the scroll speed; where the target comes to rest keeps LinearSmoothScroller's
     * default.
     */
    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // At 480 dpi this is about 0.417 ms per pixel, so a 1000-pixel scroll takes roughly
            // 417 ms.
            return SPEED_PER_PIXEL / displayMetrics.densityDpi;
        }
    }
}
