/*
 * Capturing state for ZalnoRiaMode that adds nothing to AbstractSlowShutterCapturingState and only
 * passes its mode to the base constructor.
 */
package com.huawei.camera.model.capture.slowshutter.zalnoria;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.slowshutter.AbstractSlowShutterCapturingState;

public class ZalnoRiaCapturingState extends AbstractSlowShutterCapturingState {
    public ZalnoRiaCapturingState(final CaptureMode captureMode) {
        super(captureMode);
    }
}
