package com.huawei.camera2.ui.render;

import com.huawei.camera2.utils.Log;

/**
 * This interface is implemented by class that listens
 * for changes of the zoom level
 */
public interface OnZoomChangeListener {
    /**
     * Invoked after a change is made to available zoom range or the current zoom level.
     * @param unusedZoom the unused zoom.
     * @param unusedReason whether current button is step button.
     */
    void onZoomChange(float unusedZoom, Boolean unusedReason);

    /**
     * Invoked before saving zoom level.
     * @param unusedZoom camera zoom value.
     */
    default void persistZoom(float unusedZoom) {
        // By default saving the zoom level does nothing; implementers override this only when they
        // need to persist it.
        Log.pass();
    }

    /**
     * Add zoom view visible listener
     */
    interface VisibilityChangeListener {
        /**
         * on visibility changed
         * @param unusedVisible indicate the zoom view is visible or not
         */
        public void onVisibilityChanged(boolean unusedVisible);
    }
}
