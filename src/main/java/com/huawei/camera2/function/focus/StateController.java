package com.huawei.camera2.function.focus;

import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.function.focus.operation.focus.state.BaseState;

/**
 * State Controller is used to operate state switching.
 */
public abstract class StateController extends FocusService.FocusStateCallback {
    /**
     * Switch to the given state.
     * @param nextState the state to switch to.
     */
    public abstract void switchState(BaseState nextState);

    /**
     * Called when the pre-capture finishes.
     */
    public abstract void onPreCaptureFinish();

    /**
     * Unlock the exposure.
     */
    public abstract void unlockExposure();
}
