package com.huawei.camera2.controller.shutter.state;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.HandlerThreadUtil;

/**
 * Provide the status switch shutter shown at the end.
 */
public class ShutterEarlyCapturePrepareConfirmedState extends ShutterState {
    /**
     * Constructor to init shutter state information.
     * @param parameter The information that shutter need.
     * @param stateController A class to control state and callback.
     */
    public ShutterEarlyCapturePrepareConfirmedState(ShutterStateParameter parameter,
                                                    ShutterStateControllerInterface stateController) {
        super(parameter, stateController);
    }

    @Override
    public void onCaptureProcessStarted(Mode.UserEventType event) {
        ShutterEarlyCapturedConfirmedState shutterEarlyCapturedConfirmedState =
                new ShutterEarlyCapturedConfirmedState(parameter, stateController);
        stateController.switchState(shutterEarlyCapturedConfirmedState);
    }

    /**
     * Switches to idle first, then runs the idle follow-up on the main thread with that same idle
     * instance.
     */
    @Override
    public void onCaptureProcessFinished() {
        ShutterIdleState shutterIdleState = new ShutterIdleState(parameter, stateController, false);
        stateController.switchState(shutterIdleState);
        HandlerThreadUtil.runOnMainThread(true, new ShutterIdleRunnable(shutterIdleState));
    }
}
