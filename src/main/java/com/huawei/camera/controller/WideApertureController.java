package com.huawei.camera.controller;

import android.app.Activity;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.WideApertureCaptureDisableParameter;

/**
 * The Class WideApertureController.
 */
public class WideApertureController {
    private Activity mActivity;

    /**
     * Instantiates a new wide aperture controller.
     * @param activity the activity
     */
    public WideApertureController(Activity activity) {
        mActivity = activity;
    }

    /**
     * Check whether need intercept touch and key event.
     * @return true, if successful
     */
    public boolean needInterceptTouchAndKeyEvent() {
        if (mActivity == null) {
            return false;
        }
        CameraContext cameraContext = ((CameraActivity) mActivity).getCameraContext();
        if (cameraContext == null) {
            return false;
        }
        WideApertureCaptureDisableParameter param = cameraContext
                .getParameter(WideApertureCaptureDisableParameter.class);
        return param != null && "on".equals(param.get());
    }
}
