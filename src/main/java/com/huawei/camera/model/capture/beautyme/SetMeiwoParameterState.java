/*
 * Capture state for beauty adjustment; it only passes the capture mode on to its base state.
 */
package com.huawei.camera.model.capture.beautyme;

import com.huawei.camera.model.capture.CaptureMode;

public class SetMeiwoParameterState extends AbstractMeiwoCaptureState {

    public SetMeiwoParameterState(CaptureMode module) {
        super(module);
    }

}
