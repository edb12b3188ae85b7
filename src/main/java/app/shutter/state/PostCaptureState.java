/*
 * Waits for the outcome of an executed capture; each of the three outcomes returns to
 * ShutterIdleState with the flag true. Completion and failure release focus first, while a cancel
 * releases nothing and only cancels capture preparation.
 */
package app.shutter.state;

import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;

/**
 * The state after capture is executed.
 *
 */
public final class PostCaptureState extends ShutterState
{

    /**
     * Construction method of PostCaptureState.
     *
     * @param context    context
     * @param controller shutter control interface
     */
    public PostCaptureState(ShutterStateContext context, ShutterStateControllerInterface controller)
    {
        super(context, controller);
    }

    @Override
    public void onCaptureProcessCanceled()
    {
        ShutterStateContext shutterContext = this.context;
        // Preparation is cancelled only when the shutter is no longer pressed; while it is still
        // held it is left in place.
        if (!shutterContext.isShutterPressed())
        {
            cancelPrepareCapture();
        }
        this.controller.switchState(new ShutterIdleState(shutterContext, this.controller, true));
    }

    @Override
    public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result)
    {
        // releaseFocus(false) runs before the switch, so focus is released while this state is
        // still current.
        releaseFocus(false);
        ShutterStateContext shutterContext = this.context;
        this.controller.switchState(new ShutterIdleState(shutterContext, this.controller, true));
    }

    @Override
    public void onCaptureProcessFailed(CaptureFailure failure)
    {
        releaseFocus(false);
        ShutterStateContext shutterContext = this.context;
        this.controller.switchState(new ShutterIdleState(shutterContext, this.controller, true));
    }
}
