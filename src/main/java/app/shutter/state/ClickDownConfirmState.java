/*
 * Waits for a click-down capture to be confirmed: entering confirms it on the mode's capture flow,
 * and whether the capture completes or fails, the shutter returns to ShutterIdleState with the
 * flag true.
 */
package app.shutter.state;

import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;

/**
 * The state state when waiting for click down confirmation.
 *
 */
public final class ClickDownConfirmState extends ShutterState
{

    /**
     * Construction method of ClickDownConfirmState.
     *
     * @param context    context
     * @param controller shutter control interface
     */
    public ClickDownConfirmState(
            ShutterStateContext context,
            ShutterStateControllerInterface controller)
    {
        super(context, controller);
    }

    @Override
    public void onEnter()
    {
        // Only a CaptureFlowImpl receives the confirmation; with another flow type nothing is sent
        // and the state just waits for the capture result.
        Mode.CaptureFlow captureFlow = this.context.getMode().getModePlugin().getMode().getCaptureFlow();
        if (captureFlow instanceof CaptureFlowImpl)
        {
            ((CaptureFlowImpl) captureFlow).clickDownCaptureConfirm();
        }
    }

    @Override
    public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result)
    {
        this.controller.switchState(new ShutterIdleState(this.context, this.controller, true));
    }

    @Override
    public void onCaptureProcessFailed(CaptureFailure failure)
    {
        // Failure ends the same way as completion, so either outcome leaves this state.
        this.controller.switchState(new ShutterIdleState(this.context, this.controller, true));
    }
}
