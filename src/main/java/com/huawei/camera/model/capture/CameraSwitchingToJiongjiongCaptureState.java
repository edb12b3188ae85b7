/*
 * Capture state with only the inherited defaults. Its onStart reports it to the camera manager.
 */
package com.huawei.camera.model.capture;

public class CameraSwitchingToJiongjiongCaptureState extends AbstractCaptureState {
    public CameraSwitchingToJiongjiongCaptureState(CaptureMode captureMode) {
        super(captureMode);
    }
}
