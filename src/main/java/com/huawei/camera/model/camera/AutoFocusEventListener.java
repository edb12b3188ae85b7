package com.huawei.camera.model.camera;

import android.graphics.Point;

/**
 * Provide callbacks for auto focus.
 * @see CameraOperator
 */
public interface AutoFocusEventListener {

    /**
     * Called when an autoFocus operation is started.
     * @param focusPoint The focus point in the frame.
     */
    public abstract void onAutoFocusStart(Point focusPoint);

    /**
     * Called when an autoFocus operation is finished.
     * @param success True: focus succeeded. False: focus failed.
     */
    public abstract void onAutoFocus(boolean success);

    /**
     * Called when auto focus is stopped.
     */
    public abstract void onAutoFocusStop();
}
