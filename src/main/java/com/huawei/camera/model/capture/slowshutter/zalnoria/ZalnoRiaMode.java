/*
 * Slow-shutter mode that installs its own states: switchToCapturingState sets a
 * ZalnoRiaCapturingState, and switchCaptureToProcess runs the base step before setting a
 * ZalnoRiaProcessState whose capture calls back into this mode.
 */
package com.huawei.camera.model.capture.slowshutter.zalnoria;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.slowshutter.AbstractSlowShutterMode;

public class ZalnoRiaMode extends AbstractSlowShutterMode {
    public ZalnoRiaMode(final CameraContext context) {
        super(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void switchToCapturingState() {
        onCaptureStateChanged(new ZalnoRiaCapturingState(this));
    }

    @Override
    public void switchCaptureToProcess() {
        super.switchCaptureToProcess();
        onCaptureStateChanged(new ZalnoRiaProcessState(this));
    }
}
