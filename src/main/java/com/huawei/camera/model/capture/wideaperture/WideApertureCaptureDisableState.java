/*
 * Capture state for when wide-aperture capture is disabled; it adds nothing to
 * AbstractCaptureState.
 */
package com.huawei.camera.model.capture.wideaperture;

import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;

public class WideApertureCaptureDisableState extends AbstractCaptureState {

    public WideApertureCaptureDisableState(CaptureMode captureMode) {
        super(captureMode);
    }
}
