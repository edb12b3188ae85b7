package app.shutter.state;

import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;

/**
 * The state while a long-press panorama 3D capture runs: the release captures again, which ends
 * the recording, and returns to idle.
 *
 */
public final class Panorama3dCapturingState extends ShutterState
{
    private final String trigger;

    public Panorama3dCapturingState(ShutterStateContext context, ShutterStateControllerInterface controller, String trigger)
    {
        super(context, controller);
        this.trigger = trigger;
    }

    @Override
    public void onInterrupted()
    {
        // The second capture ends the recording. It goes out before the switch to idle, while this
        // state still holds the trigger it was started with.
        this.context.getMode().getModePlugin().capture(createCaptureParameter(this.trigger));
        this.controller.switchState(new ShutterIdleState(this.context, this.controller, true));
    }
}
