/*
 * Waits for the user's decision after an early capture was started on touch-down. A click confirms
 * the capture and a cancel cancels it. A long click cancels it and queues a burst for afterwards.
 * If nothing arrives within one second, a main-looper timer posted on entry cancels it; exit
 * removes that timer.
 */
package com.huawei.camera2.controller.shutter.state;

import android.os.Handler;
import android.os.Looper;

import app.mode3.ModePluginWrap;

public class ShutterEarlyCapturedState extends ShutterState
{
    /**
     * One second without a click or cancel cancels the early capture.
     */
    private static final int CANCEL_CLICK_DOWN_CAPTURE_DELAY_MS = 1000;

    /**
     * Bound to the main looper, so the timeout runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ShutterEarlyCapturedState(ShutterStateParameter parameter, ShutterStateControllerInterface stateController)
    {
        super(parameter, stateController);
    }

    @Override
    public void onCancelled()
    {
        stateController.switchState(new ShutterEarlyCapturedCancelledState(parameter, stateController, null, false));
    }

    @Override
    public void onClick(String trigger)
    {
        stateController.switchState(new ShutterEarlyCapturedConfirmedState(parameter, stateController));
    }

    @Override
    public void onEnter()
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                stateController.switchState(new ShutterEarlyCapturedCancelledState(parameter, stateController, null, false));
            }
        }, CANCEL_CLICK_DOWN_CAPTURE_DELAY_MS);
    }

    @Override
    public void onExit()
    {
        // Removing every pending callback means that once a click, cancel or long click has
        // switched state, the timeout can no longer fire a second switch.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onLongClickToBurst(String trigger, ModePluginWrap burstModePlugin)
    {
        // The burst plugin is handed to the cancelled state, which enters burst through a fresh
        // idle state once the cancel finishes; returning true marks the long click as handled.
        stateController.switchState(new ShutterEarlyCapturedCancelledState(parameter, stateController, burstModePlugin, false));

        return true;
    }
}
