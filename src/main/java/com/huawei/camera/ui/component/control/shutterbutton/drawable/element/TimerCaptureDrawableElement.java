/*
 * Forwards start and stop to the camera manager's timer callbacks. A flag ensures repeated start()
 * or stop() calls notify only once per change. The camera context must be a CameraManager, or the
 * casts throw ClassCastException.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.graphics.drawable.StateListDrawable;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;

public class TimerCaptureDrawableElement extends StateListDrawable implements DrawableElement {
    private boolean mIsRunning;
    private CameraContext mCameraContext;

    public TimerCaptureDrawableElement(CameraContext cameraContext) {
        mCameraContext = cameraContext;
    }

    @Override
    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            ((CameraManager) mCameraContext).onTimerStart();
        }
    }

    @Override
    public void stop() {
        if (mIsRunning) {
            mIsRunning = false;
            ((CameraManager) mCameraContext).onTimerStop();
        }
    }

}
