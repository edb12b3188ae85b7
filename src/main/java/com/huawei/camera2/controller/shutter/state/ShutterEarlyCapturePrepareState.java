package com.huawei.camera2.controller.shutter.state;

import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.plugin.core.Mode;
import app.mode3.ModePluginWrap;

/**
 * Change the state of the shutter button when the capture occurs earlier.
 * This class process the state during the state change progress and control the capture.
 */
public class ShutterEarlyCapturePrepareState extends ShutterState {
    private final String trigger;

    /**
     * Constructor to init shutter state information.
     * @param parameter The information that shutter need.
     * @param stateController A class to control state and callback.
     * @param trigger Obtain the trigger for capture.
     */
    public ShutterEarlyCapturePrepareState(ShutterStateParameter parameter,
                                           ShutterStateControllerInterface stateController, String trigger) {
        super(parameter, stateController);
        this.trigger = trigger;
    }

    /**
     * Starts a click-down capture on entry; if the plugin rejects it, the state goes straight back
     * to idle.
     */
    @Override
    public void onEnter() {
        if (!parameter.getCurrentMode().getModePlugin().capture(generateCaptureParameter(trigger)
                .setClickDownCapture(true))) {
            ShutterIdleState idleState = new ShutterIdleState(parameter, stateController, true);
            stateController.switchState(idleState);
        }
    }

    /**
     * A click while the early capture is pending confirms it; the capture proceeds in the
     * confirmed state.
     */
    @Override
    public void onClick(String eventId) {
        ShutterEarlyCapturePrepareConfirmedState shutterEarlyCapturePrepareConfirmedState =
                new ShutterEarlyCapturePrepareConfirmedState(parameter, stateController);
        stateController.switchState(shutterEarlyCapturePrepareConfirmedState);
    }

    @Override
    public void onCancelled() {
        Mode.CaptureFlow captureFlow = parameter.getCurrentMode().getModePlugin().getMode().getCaptureFlow();
        if (captureFlow instanceof CaptureFlowImpl) {
            ((CaptureFlowImpl) captureFlow).cancelPreCaptureHandler();
        }
    }

    /**
     * The cast assumes the capture flow is a CaptureFlowImpl. The pending pre-capture is
     * cancelled, then the long click is passed to a fresh idle state so burst starts from idle.
     */
    @Override
    public boolean onLongClickToBurst(String eventId, ModePluginWrap currentMode) {
        ((CaptureFlowImpl) parameter.getCurrentMode().getModePlugin().getMode().getCaptureFlow())
                .cancelPreCaptureHandler();
        ShutterIdleState shutterIdleState = new ShutterIdleState(parameter, stateController, false);
        stateController.switchState(shutterIdleState);
        return shutterIdleState.onLongClickToBurst(eventId, currentMode);
    }

    @Override
    public void onCaptureProcessStarted(Mode.UserEventType event) {
        ShutterEarlyCapturedState shutterEarlyCapturedState = new ShutterEarlyCapturedState(parameter, stateController);
        stateController.switchState(shutterEarlyCapturedState);
    }

    @Override
    public void onCaptureProcessCanceled() {
        ShutterIdleState shutterIdleState = new ShutterIdleState(parameter, stateController, false);
        stateController.switchState(shutterIdleState);
    }
}
