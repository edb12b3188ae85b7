/*
 * Completes an early capture that the user confirmed with a click. On entry it tells the capture
 * flow to confirm the pending click-down capture. Either completion or failure of the capture
 * process then returns to idle with focus unlock on entry.
 */
package com.huawei.camera2.controller.shutter.state;

import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;

public class ShutterEarlyCapturedConfirmedState extends ShutterState
{
    public ShutterEarlyCapturedConfirmedState(final ShutterStateParameter parameter,
                                              final ShutterStateControllerInterface stateController)
    {
        super(parameter, stateController);
    }

    @Override
    public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result)
    {
        // The method parameter named parameter shadows the field, so this.parameter is needed to
        // pass the shared state parameter.
        stateController.switchState(new ShutterIdleState(this.parameter, stateController, true));
    }

    @Override
    public void onCaptureProcessFailed(CaptureFailure failure)
    {
        stateController.switchState(new ShutterIdleState(parameter, stateController, true));
    }

    @Override
    public void onEnter()
    {
        Mode.CaptureFlow captureFlow = parameter.getCurrentMode().getModePlugin().getMode().getCaptureFlow();
        // Only CaptureFlowImpl exposes clickDownCaptureConfirm; with other flows the state just
        // waits for the capture callbacks.
        if (captureFlow instanceof CaptureFlowImpl)
        {
            ((CaptureFlowImpl) captureFlow).clickDownCaptureConfirm();
        }
    }
}
