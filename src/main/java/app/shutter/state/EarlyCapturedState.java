/*
 * Waits after an early capture start for a click, a cancel or a burst request, with a 1000 ms
 * limit. The timeout and a cancel both go to PendingModeState without a mode, and a click goes to
 * ClickDownConfirmState.
 */
package app.shutter.state;

import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;

import app.mode3.ModePluginWrap;

import surfaceinfo.FeatureSwitch;

/**
 * The state when wait capture time out.
 *
 */
public final class EarlyCapturedState extends ShutterState
{
    private static final int DELAY_TIME = 1000;

    /**
     * Main-looper handler used only for the timeout, so onExit can clear it without touching other
     * work.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Construction method of EarlyCapturedState.
     *
     * @param context    context
     * @param controller shutter control interface
     */
    public EarlyCapturedState(ShutterStateContext context, ShutterStateControllerInterface controller)
    {
        super(context, controller);
    }

    @Override
    public void onEnter()
    {
        delayHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                controller.switchState(new PendingModeState(context, controller, null));
            }
        }, DELAY_TIME);
    }

    @Override
    public void onExit()
    {
        // Without this removal the timeout could switch state 1000 ms after entry even though
        // another state is current.
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean startBurstCapture(final String trigger, final ModePluginWrap modePluginWrap)
    {
        // Car devices confirm the click-down capture instead of bursting; other devices keep the
        // mode in PendingModeState, which starts the burst once capture processing finishes.
        controller.switchState(
                FeatureSwitch.isCarDevice() ? new ClickDownConfirmState(context, controller)
                        : new PendingModeState(context, controller, modePluginWrap));
        return true;
    }

    @Override
    public void onCancelled()
    {
        controller.switchState(new PendingModeState(context, controller, null));
    }

    @Override
    public void onClick(String trigger)
    {
        controller.switchState(new ClickDownConfirmState(context, controller));
    }
}
