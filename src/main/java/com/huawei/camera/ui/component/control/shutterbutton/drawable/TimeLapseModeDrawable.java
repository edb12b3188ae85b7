/*
 * Drives the shutter button in time-lapse mode from capture-state changes: IdleState restores the
 * common image, CapturingState shows a TimeLapseDrawableElement, and other states leave the image
 * as it is. Presses are always accepted while capturing, refused in PostCaptureState, and
 * otherwise decided by CommonDrawable; onProcessTimerCapture always returns false.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.timelapse.CapturingState;
import com.huawei.camera.model.capture.timelapse.IdleState;
import com.huawei.camera.model.capture.timelapse.PostCaptureState;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.TimeLapseDrawableElement;
import com.huawei.camera.util.AppUtil;

/**
 * the drawable shown on shutter button in time lapse mode.
 */
public class TimeLapseModeDrawable extends CommonDrawable {

    private CameraContext mCameraContext;

    private TimeLapseDrawableElement mTimeLapseDrawableElement = null;

    /**
     * Constructor.
     * @param shutterButton the shutter button
     */
    public TimeLapseModeDrawable(ShutterButton shutterButton) {
        super(shutterButton);
        // The button's context must be a CameraActivity, otherwise this cast throws
        // ClassCastException during construction.
        CameraActivity cameraActivity = (CameraActivity) shutterButton.getContext();
        mCameraContext = cameraActivity.getCameraContext();
    }

    /**
     * @param captureState the capture state {@link CaptureState}.
     */
    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        super.onCaptureStateChanged(captureState);
        if (captureState instanceof IdleState) {
            setCommonDrawable();
        } else if (captureState instanceof CapturingState && null != mCameraContext) {
            // Reached only in CapturingState with a non-null camera context; the element is built
            // once and reused for later capture runs.
            if (mTimeLapseDrawableElement == null) {
                mTimeLapseDrawableElement = new TimeLapseDrawableElement(mShutterButton.getContext());
            }
            setDrawable(mTimeLapseDrawableElement);
        }
    }

    @Override
    protected Drawable getDefaultDrawable() {
        // Records the same id that is loaded, so getResourceId matches the image shown by default.
        setResourceId(2130838002);
        return AppUtil.getDrawable(2130838002);
    }

    @Override
    public boolean onProcessTimerCapture() {
        return false;
    }

    @Override
    public boolean needHandlePress(Point deltaEv, ShutterButtonAction.Type type) {
        // mCaptureState is inherited from CommonDrawable; for example, a press in CapturingState
        // returns true at once without consulting the base class.
        if (mCaptureState instanceof CapturingState) {
            return true;
        } else if (mCaptureState instanceof PostCaptureState) {
            return false;
        }
        return super.needHandlePress(deltaEv, type);
    }
}
