/*
 * Cancels the click-down capture on entry and, once capture processing finishes, returns to idle;
 * when a burst mode was handed in, the new idle state is also asked to start a burst with it.
 */
package app.shutter.state;

import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;

import app.mode3.ModePluginWrap;

/**
 * The state after switching to burst mode.
 *
 */
public final class PendingModeState extends ShutterState
{
    /**
     * Mode for a burst requested during the early capture; null means none, and onInterrupted
     * clears it.
     */
    private ModePluginWrap pendingMode;

    /**
     * Construction method of PendingModeState.
     *
     * @param context    context
     * @param controller shutter control interface
     */
    public PendingModeState(
            ShutterStateContext context,
            ShutterStateControllerInterface controller,
            ModePluginWrap modePluginWrap)
    {
        super(context, controller);
        this.pendingMode = modePluginWrap;
    }

    @Override
    public void onEnter()
    {
        Mode.CaptureFlow captureFlowImpl = context.getMode().getModePlugin().getMode().getCaptureFlow();
        if (captureFlowImpl instanceof CaptureFlowImpl)
        {
            ((CaptureFlowImpl) captureFlowImpl).clickDownCaptureCancel();
        }
    }

    @Override
    public void onCaptureProcessFinished()
    {
        if (this.pendingMode != null)
        {
            ShutterIdleState idleState = new ShutterIdleState(this.context, this.controller, false);
            this.controller.switchState(idleState);
            // The idle state is current before it receives the request, and the trigger passed is
            // null.
            idleState.startBurstCapture(null, this.pendingMode);
        }
        else
        {
            // Without a pending mode the idle state is created with true rather than false.
            this.controller.switchState(new ShutterIdleState(this.context, this.controller, true));
        }
    }

    @Override
    public void onInterrupted()
    {
        pendingMode = null;
    }
}
