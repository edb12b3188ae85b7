package com.huawei.camera.model.capture.slowshutter.zalnoria;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.slowshutter.AbstractSlowShutterProcessState;

/**
 * Process state whose capture step calls back into the owning mode.
 */
public class ZalnoRiaProcessState extends AbstractSlowShutterProcessState {

    public ZalnoRiaProcessState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public boolean onCapture() {
        // Cast assumes the state was built with a ZalnoRiaMode, which ZalnoRiaMode itself
        // guarantees.
        return ((ZalnoRiaMode)mCaptureMode).capture();
    }
}
