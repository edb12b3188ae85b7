/*
 * Winds down an early capture that was started on touch-down and then cancelled. On entry it asks
 * the capture flow to cancel the pending click-down capture. When the capture process finishes, it
 * switches back to the idle state and may replay either a click or a burst long-click that arrived
 * while the cancel was pending. Interruption drops any pending burst.
 */
package com.huawei.camera2.controller.shutter.state;

import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.plugin.core.Mode;
import app.mode3.ModePluginWrap;

public class ShutterEarlyCapturedCancelledState extends ShutterState
{
    /**
     * When true, the finish callback replays a click on the new idle state, and this takes
     * precedence over any pending burst switch.
     */
    private final boolean isNeedDoOnClick;

    /**
     * Burst plugin to start after the cancel completes, or null when there is none; onInterrupted
     * clears it so a later finish just returns to idle.
     */
    private ModePluginWrap burstModeNeedToSwitch;

    public ShutterEarlyCapturedCancelledState(final ShutterStateParameter parameter, final ShutterStateControllerInterface stateController,
                                              final ModePluginWrap burstModeNeedToSwitch, final boolean isNeedDoOnClick)
    {
        super(parameter, stateController);
        this.burstModeNeedToSwitch = burstModeNeedToSwitch;
        this.isNeedDoOnClick = isNeedDoOnClick;
    }

    @Override
    public void onCaptureProcessFinished()
    {
        if (isNeedDoOnClick)
        {
            // The idle state is built with focus unlock off so that entering it does not unlock
            // focus before the replayed click captures.
            ShutterIdleState shutterIdleState = new ShutterIdleState(parameter, stateController, false);
            stateController.switchState(shutterIdleState);
            // The switch comes first so the replayed click is handled by the state that is now
            // current; the null trigger is recorded as "shutterButton" by
            // generateCaptureParameter.
            shutterIdleState.onClick(null);
            return;
        }

        if (burstModeNeedToSwitch != null)
        {
            ShutterIdleState shutterIdleState = new ShutterIdleState(parameter, stateController, false);
            stateController.switchState(shutterIdleState);
            shutterIdleState.onLongClickToBurst(null, burstModeNeedToSwitch);
        }
        else
        {
            // With nothing to replay, the idle state unlocks focus on entry, subject to the
            // shutter-pressed check in unlockFocus.
            stateController.switchState(new ShutterIdleState(parameter, stateController, true));
        }
    }

    @Override
    public void onEnter()
    {
        Mode.CaptureFlow captureFlow = parameter.getCurrentMode().getModePlugin().getMode().getCaptureFlow();
        // Only CaptureFlowImpl offers clickDownCaptureCancel; with any other flow type, entering
        // does nothing.
        if (captureFlow instanceof CaptureFlowImpl)
        {
            ((CaptureFlowImpl) captureFlow).clickDownCaptureCancel();
        }
    }

    @Override
    public void onInterrupted()
    {
        this.burstModeNeedToSwitch = null;
    }
}
