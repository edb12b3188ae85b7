/*
 * Handles the shutter being pressed down: entering starts a capture flagged as click-down, and
 * later events move the controller on. A started capture leads to EarlyCapturedState, a cancelled
 * capture to idle, a click to EarlyCapturedState or IdleReturnState, and a burst request is handed
 * to a new idle state.
 */
package app.shutter.state;

import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;
import com.huawei.camera2.utils.Log;

import app.mode3.ModePluginWrap;

/**
 * The state state after clicking down on the shutter button.
 *
 */
public final class ClickDownState extends ShutterState
{
    /**
     * Passed to createCaptureParameter when the click-down capture starts.
     */
    private final String captureKey;

    /**
     * Construction method of ClickDownState.
     *
     * @param context    context
     * @param controller shutter control interface
     * @param captureKey capture key
     */
    public ClickDownState(
            ShutterStateContext context,
            ShutterStateControllerInterface controller,
            String captureKey)
    {
        super(context, controller);
        this.captureKey = captureKey;
    }

    @Override
    public void onEnter()
    {
        boolean captureResult = context.getMode().getModePlugin().capture(
                createCaptureParameter(captureKey).setClickDownCapture(true));
        // A false return from capture sends the shutter straight back to idle with the flag true.
        if (!captureResult)
        {
            controller.switchState(new ShutterIdleState(context, controller, true));
        }
    }

    @Override
    public boolean startBurstCapture(String trigger, ModePluginWrap modePluginWrap)
    {
        // The pending pre-capture is cancelled first, then the new idle state is made current
        // before it receives the burst request; this method always reports the request as handled.
        ShutterStateContext context = this.context;
        ((CaptureFlowImpl) (context.getMode().getModePlugin().getMode()
                .getCaptureFlow())).cancelPreCaptureHandler();

        ShutterIdleState idleState = new ShutterIdleState(context, this.controller, false);
        this.controller.switchState(idleState);
        idleState.startBurstCapture(trigger, modePluginWrap);
        return true;
    }

    @Override
    public void onCancelled()
    {
        // Cancelling the gesture only undoes the pre-capture and the click-down lock, and only on
        // a CaptureFlowImpl; the state itself does not change here.
        Mode.CaptureFlow captureFlow = context.getMode().getModePlugin().getMode().getCaptureFlow();
        if (captureFlow instanceof CaptureFlowImpl)
        {
            CaptureFlowImpl captureFlowImpl = (CaptureFlowImpl) captureFlow;
            captureFlowImpl.cancelPreCaptureHandler();
            captureFlowImpl.resetClickDownLock();
        }
    }

    @Override
    public void onCaptureProcessCanceled()
    {
        controller.switchState(new ShutterIdleState(context, controller, false));
    }

    @Override
    public void onCaptureProcessStarted(Mode.UserEventType userEventType)
    {
        this.controller.switchState(new EarlyCapturedState(this.context, this.controller));
    }

    @Override
    public void onClick(String trigger)
    {
        ShutterStateControllerInterface stateControllerInterface = this.controller;
        ShutterState idleState;
        // A click during capture processing while focused moves to EarlyCapturedState; otherwise
        // IdleReturnState waits for the capture to start or finish.
        if (stateControllerInterface.isInCaptureProcessing()
                && stateControllerInterface.isFocused())
        {
            Log.warn("d", "isInCaptureProcessing && isFocused,change state to ShutterEarlyCapturedState onclick.");
            idleState = new EarlyCapturedState(this.context, stateControllerInterface);
        }
        else
        {
            idleState = new IdleReturnState(this.context, stateControllerInterface);
        }
        stateControllerInterface.switchState(idleState);
    }
}
