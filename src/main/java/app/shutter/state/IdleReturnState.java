/*
 * Waits for the running capture to resolve after the shutter is released: a started capture goes
 * to ClickDownConfirmState, and a finished one goes to idle.
 */
package app.shutter.state;

import androidx.appcompat.widget.CommandById;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;
import com.huawei.camera2.utils.HandlerThreadUtil;

/**
 * The state of the shutter button returning to Idle.
 *
 */
public final class IdleReturnState extends ShutterState
{
    public static final int initialValue = 0;

    /**
     * Construction method of IdleReturnState.
     *
     * @param context    context
     * @param controller shutter control interface
     */
    public IdleReturnState(ShutterStateContext context, ShutterStateControllerInterface controller)
    {
        super(context, controller);
    }

    @Override
    public void onCaptureProcessFinished()
    {
        // The new idle state is made current first, then a CommandById with id 8 on that state is
        // run through HandlerThreadUtil.runOnMainThread with true.
        ShutterIdleState idleState = new ShutterIdleState(this.context, this.controller, false);
        this.controller.switchState(idleState);
        HandlerThreadUtil.runOnMainThread(true, new CommandById(idleState, 8));
    }

    @Override
    public void onCaptureProcessStarted(Mode.UserEventType userEventType)
    {
        this.controller.switchState(new ClickDownConfirmState(this.context, this.controller));
    }

}
