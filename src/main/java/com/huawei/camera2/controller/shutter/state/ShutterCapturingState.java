package com.huawei.camera2.controller.shutter.state;

import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;

/**
 * A class to check the state transformation.
 * When there is capture process, capturing state is used to control
 * the unlock focus option, the switch state option, then go back to idle state shutter state.
 */
public class ShutterCapturingState extends ShutterState {
    /**
     * Constructor to init shutter state information.
     * @param parameter The information that shutter need.
     * @param stateController A class to control state and callback.
     */
    public ShutterCapturingState(ShutterStateParameter parameter,
                                 ShutterStateControllerInterface stateController) {
        super(parameter, stateController);
    }

    /**
     * On failure or completion, focus is unlocked before returning to idle so the next shot starts
     * unlocked.
     */
    @Override
    public void onCaptureProcessFailed(CaptureFailure failure) {
        unlockFocus(false);
        ShutterIdleState idleState = new ShutterIdleState(parameter, stateController, true);
        stateController.switchState(idleState);
    }

    @Override
    public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
        unlockFocus(false);
        ShutterIdleState idleState = new ShutterIdleState(parameter, stateController, true);
        stateController.switchState(idleState);
    }

    /**
     * The prepare-capture flag is cleared only if the shutter button is no longer held; a held
     * button keeps it for the next capture.
     */
    @Override
    public void onCaptureProcessCanceled() {
        if (!parameter.isShutterButtonPressed()) {
            cancelPrepareCaptureFlag();
        }
        ShutterIdleState idleState = new ShutterIdleState(parameter, stateController, true);
        stateController.switchState(idleState);
    }
}
