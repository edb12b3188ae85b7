package com.huawei.camera2.function.fairlight;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * Handles the touches and item clicks of a FairLightView: a click marks the clicked item
 * selected, and sliding a finger along the row selects the item under it.
 */
final class LayoutProcessor {
    private static final String TAG = "LayoutProcessor";

    private final FairLightView fairLightView;
    private final int touchSlop;
    private float downX = 0.0f;
    private boolean isSliding = false;
    private String slidValue = null;

    LayoutProcessor(FairLightView fairLightView) {
        this.fairLightView = fairLightView;
        // A move has to pass this slop before sliding starts, so a plain tap stays a click.
        this.touchSlop = ViewConfiguration.get(fairLightView.getContext()).getScaledTouchSlop();
    }

    /**
     * Follows a touch on the bar; the coordinates are those of the view that holds the row.
     *
     * @param ev the touch event
     */
    void handleTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Centers are measured once per gesture, on the down event, and reused by every
                // move.
                downX = ev.getX();
                isSliding = false;
                // Cleared so the first item reached in a new gesture is always reported, even if
                // it was the last one slid to.
                slidValue = null;
                updateItemCenters();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isSliding && Math.abs(ev.getX() - downX) > touchSlop) {
                    isSliding = true;
                }
                if (isSliding) {
                    selectItemAt(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isSliding = false;
                slidValue = null;
                break;
            default:
                break;
        }
    }

    /**
     * Marks the item of a value selected.
     *
     * @param value    the value of the item
     * @param fromUser whether the user clicked it
     */
    void onItemClicked(String value, boolean fromUser) {
        if (value == null) {
            return;
        }
        Log.debug(TAG, "onItemClicked value = " + value + ", fromUser = " + fromUser);
        fairLightView.setViewSelected(value);
    }

    private void updateItemCenters() {
        for (FairLightViewHolder holder : fairLightView.getViewHolders()) {
            // Center in the coordinates of the bar's parent. For example, a bar left of 100 with
            // an item at left 40 and width 60 gives 170.
            holder.setXPot(fairLightView.getLeft() + holder.view.getLeft() + holder.view.getWidth() / 2);
        }
    }

    private void selectItemAt(float x) {
        List<FairLightViewHolder> holders = fairLightView.getViewHolders();
        FairLightViewHolder nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (FairLightViewHolder holder : holders) {
            float distance = Math.abs(holder.getXPot() - x);
            // The strict comparison means a tie goes to the earlier holder; an empty list leaves
            // nearest null.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = holder;
            }
        }
        // A slide reports each item once while the finger stays over it.
        if (nearest == null || nearest.getValue() == null || nearest.getValue().equals(slidValue)) {
            return;
        }
        slidValue = nearest.getValue();
        fairLightView.setViewSelected(slidValue);
        fairLightView.onSelectedValueChange(slidValue);
    }
}
