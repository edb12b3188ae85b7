/*
 * Snaps a horizontally paged grid to page starts. A fling faster than 600 on either axis moves
 * from the last reported page to the next or previous one, swapped in right-to-left layouts, and
 * PageGridSmoothScroller animates it. Slower gestures settle through findSnapView and
 * calculateDistanceToFinalSnap, both of which delegate to CustGridLayoutManager's snap offset.
 */
package com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * SnapHelper implement class
 *
 */

public class PageGridSnapHelper extends SnapHelper {
    /**
     * Velocity threshold in pixels per second; onFling and findTargetSnapPosition both compare
     * against it.
     */
    private static final int FLING_THRESHOLD = 600;
    private RecyclerView currentRecyclerView;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        // Kept because createSnapScroller builds its scroller from the RecyclerView.
        currentRecyclerView = recyclerView;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        if (currentRecyclerView == null) {
            return false;
        }

        RecyclerView.LayoutManager layoutManager = currentRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }

        RecyclerView.Adapter adapter = currentRecyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }

        // Returning false leaves the fling to RecyclerView's default handling.
        if ((Math.abs(velocityY) > FLING_THRESHOLD) || (Math.abs(velocityX) > FLING_THRESHOLD)) {
            if (snapFromFling(layoutManager, velocityX, velocityY)) {
                return true;
            }
        }
        return false;
    }

    private boolean snapFromFling(@NonNull RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // GridLayoutManager provides scroll vectors, so CustGridLayoutManager passes this check.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return false;
        }
        RecyclerView.SmoothScroller smoothScroller = createSnapScroller(layoutManager);

        if (smoothScroller == null) {
            return false;
        }
        int targetPosition = findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (targetPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        smoothScroller.setTargetPosition(targetPosition);
        layoutManager.startSmoothScroll(smoothScroller);
        return true;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int targetPos = RecyclerView.NO_POSITION;
        if (!(layoutManager instanceof CustGridLayoutManager)
                || !((CustGridLayoutManager)layoutManager).canScrollHorizontally()) {
            return targetPos;
        } else {
            CustGridLayoutManager gridLayoutManager = (CustGridLayoutManager)layoutManager;
            // In left-to-right layouts a positive velocity goes to the next page's first position;
            // in right-to-left layouts the directions swap.
            if (velocityX > FLING_THRESHOLD) {
                targetPos = AppUtil.isLayoutDirectionRtl() ?
                        gridLayoutManager.findPrePageFirstPos() : gridLayoutManager.findNextPageFirstPos();
            } else if (velocityX < -FLING_THRESHOLD) {
                targetPos = AppUtil.isLayoutDirectionRtl() ?
                        gridLayoutManager.findNextPageFirstPos() : gridLayoutManager.findPrePageFirstPos();
            } else {
                // A fling fast only on the vertical axis yields NO_POSITION, so snapFromFling
                // returns false.
                Log.pass();
            }
        }
        return targetPos;
    }

    @Override
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        return new PageGridSmoothScroller(currentRecyclerView);
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return (layoutManager instanceof CustGridLayoutManager) ? ((CustGridLayoutManager)layoutManager).findSnapView() : null;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {

        // Managers other than CustGridLayoutManager get a zero distance, so no snap scroll
        // happens.
        int[] out = new int[2];
        int targetPos = layoutManager.getPosition(targetView);

        return (layoutManager instanceof CustGridLayoutManager) ? ((CustGridLayoutManager)layoutManager).getSnapOffset(targetPos) : out;
    }
}
