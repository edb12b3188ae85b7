package com.huawei.camera.controller.gesture;

import android.view.ScaleGestureDetector;

/**
 * Scale listener
 * <p>
 * A scale listener could get notified of the scale events via its
 * callbacks. {@code onScale} will be called when an scale event
 * happened.
 */
public interface OnScaleListener {
    /**
     * Notification of an scale event in progress.
     *
     * @param scaleGestureDetector The detector reporting the event
     * @return True if handled the event, false otherwise
     */
    boolean onScale(ScaleGestureDetector scaleGestureDetector);

    /**
     * Return true to claim the gesture; false leaves it unclaimed and moves are still allowed.
     */
    boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector);

    /**
     * After this returns, flings and slides are suppressed for 100 ms.
     */
    void onScaleEnd(ScaleGestureDetector scaleGestureDetector);
}
