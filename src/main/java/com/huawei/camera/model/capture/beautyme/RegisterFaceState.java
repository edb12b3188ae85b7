/*
 * The capture state for face registration, adding nothing to its base class.
 */
package com.huawei.camera.model.capture.beautyme;

import com.huawei.camera.model.capture.CaptureMode;

public class RegisterFaceState extends AbstractMeiwoCaptureState {

    public RegisterFaceState(CaptureMode captureMode) {
        super(captureMode);
    }

}
