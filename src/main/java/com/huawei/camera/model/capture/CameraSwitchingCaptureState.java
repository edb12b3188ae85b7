/*
 * Capture state used while switching cameras. It keeps the inherited defaults.
 */
package com.huawei.camera.model.capture;

public class CameraSwitchingCaptureState extends AbstractCaptureState {

    public CameraSwitchingCaptureState(CaptureMode captureMode) {
        super(captureMode);
    }
}
