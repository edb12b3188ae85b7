/*
 * Temporarily hides views that overlap a given rectangle in one or more UI locations, and shows
 * them again later. After init supplies the UiController, hideOverlappedViews first restores the
 * previous batch, then collects and hides the new one. The overlappedViews list is shared between
 * hiding and restoring. An OverlappedView that something else hides while it is in the list is
 * dropped from the list, so restoreHiddenViews will not make it visible again.
 */
package com.huawei.camera2.utils.processor;

import android.graphics.Rect;
import android.view.View;

import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.ui.element.OverlappedView;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class OverlapBetweenLocationProcessor {
    private static final String TAG = OverlapBetweenLocationProcessor.class.getSimpleName();
    private List<View> overlappedViews = new ArrayList<View>();
    private UiController uiController;

    public void init(UiController uiController) {
        this.uiController = uiController;
    }

    /**
     * Hide the overlapped views which in this {@link OverlapBetweenLocationProcessor} 's {@link UIController} with the
     * specified <tt>bound</tt> and the <tt>locations</tt> intersection range
     * 
     * @param bound
     *            bound of the views
     * @param locations
     *            Location to find overlapped views
     */
    public void hideOverlappedViews(Rect bound, Location... locations) {
        // Restoring first means only the views from the latest call stay hidden; calls do not pile
        // up.
        restoreHiddenViews();
        if (uiController != null) {
            for (Location location : locations) {
                // With no UiController nothing is collected, so after the restore above the hide
                // loop does nothing.
                overlappedViews.addAll(uiController.getOverlappedViewsIn(location.toUiServiceLocation(), bound));
            }
        }
        for (final View view : overlappedViews) {
            view.setVisibility(View.INVISIBLE);
            // The listener is attached after setVisibility above, so this class's own INVISIBLE
            // call does not trigger it. Only a later change to a non-visible state from elsewhere
            // removes the view from the list and detaches the listener.
            if (view instanceof OverlappedView) {
                ((OverlappedView) view).setOnSetVisibilityListener(new OverlappedView.SetVisibilityListener() {
                    @Override
                    public void onSetVisibility(int visibility) {
                        if (visibility != View.VISIBLE) {
                            Log.d(TAG, "overlappedViews remove " + view);
                            overlappedViews.remove(view);
                            ((OverlappedView) view).setOnSetVisibilityListener(null);
                        }
                    }
                });
            }
        }
        Log.d(TAG, " hideOverlappedViews " + Integer.toHexString(this.hashCode()) + " overlappedViews: "
                + overlappedViews.size());
    }

    /**
     * Restore all hidden view
     */
    public void restoreHiddenViews() {
        Log.d(TAG,
                "restoreHiddenViews " + Integer.toHexString(this.hashCode()) + " overlappedViews: "
                        + overlappedViews.size());
        for (View view : overlappedViews) {
            // The listener is detached before the view is shown again, so visibility changes after
            // restoring no longer change the list.
            if (view instanceof OverlappedView) {
                ((OverlappedView) view).setOnSetVisibilityListener(null);
            }
            view.setVisibility(View.VISIBLE);
        }
        // The list is cleared after the loop, not inside it, so the loop never changes the list
        // while walking through it.
        overlappedViews.clear();
    }

}
