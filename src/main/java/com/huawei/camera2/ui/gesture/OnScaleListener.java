package com.huawei.camera2.ui.gesture;

import android.view.ScaleGestureDetector;

/**
 * OnScaleListener{@link OnScaleListener}.
 */
public interface OnScaleListener {

    /**
     * Called when the gesture starts to scale.
     * @param scaleGestureDetector The scale gesture detector.
     * @return True continue to handle scale gesture, false otherwise.
     */
    boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector);

    /**
     * Called when the gesture scale.
     * @param scaleGestureDetector The scale gesture detector.
     * @return True continue to handle scale gesture, false otherwise.
     */
    boolean onScale(ScaleGestureDetector scaleGestureDetector);

    /**
     * Called when the gesture scale end.
     * @param scaleGestureDetector The scale gesture detector.
     */
    void onScaleEnd(ScaleGestureDetector scaleGestureDetector);
}
