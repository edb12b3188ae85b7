package com.huawei.camera2.controller.shutter.state;

import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.utils.Log;

/**
 * A class control the GIF transformation 2s limit.
 */

public class ShutterCosplayGifState extends ShutterState {
    private static final String TAG = ShutterCosplayGifState.class.getSimpleName();
    /**
     * Holds over 5000 ms end without capture; holds between 2000 and 5000 ms capture at once;
     * shorter holds wait out the rest of 2000 ms, e.g. a 500 ms hold waits 1500 ms more.
     */
    private static final long TIME_STAMP_DURATION = 5000L;
    private final long mintime = 2000L;
    private final String trigger;

    /**
     * Constructor to init shutter state information.
     * @param parameter The information that shutter need.
     * @param stateController A class to control state and callback.
     * @param trigger Obtain the trigger for capture.
     */
    public ShutterCosplayGifState(ShutterStateParameter parameter,
                                  ShutterStateControllerInterface stateController,
                                  final String trigger) {
        super(parameter, stateController);
        this.trigger = trigger;
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable ungifdelayRunnable = new Runnable() {
        @Override
        public void run() {
            gifdelay(true);
        }
    };

    /**
     * Ends the GIF long click and returns to the idle state.
     * @param ifgifdelay Whether to capture the GIF before going idle.
     */
    public void gifdelay(boolean ifgifdelay) {
        // When the capture call returns false, focus is unlocked; the switch to idle happens
        // either way.
        if (ifgifdelay) {
            if (!parameter.getCurrentMode().getModePlugin().capture(generateCaptureParameter(trigger,
                    "longclick"))) {
                unlockFocus(true);
            }
        }
        ShutterIdleState idleState = new ShutterIdleState(parameter, stateController, true);
        stateController.switchState(idleState);
        isHanderPending = false;
    }

    @Override
    public void onInterrupted() {
        // Only GIF-type modes react to the release; in any other mode this state stays as it is.
        if ("com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode".equals(parameter.getCurrentMode().getModeConfiguration().getName())
                || "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode".equals(parameter.getCurrentMode().getModeConfiguration().getName())
                || "com.huawei.camera2.mode.animoji.AnimojiGIFMode".equals(parameter.getCurrentMode().getModeConfiguration().getName())) {
            Log.debug(TAG,"Release the shutterbutton after onLongClickInCosplayGif");
            setDurationendtime(System.currentTimeMillis());
            setDurationtime(getDurationendtime()-getDurationstarttime());
            if (getDurationtime() > TIME_STAMP_DURATION) {
                gifdelay(false);
            } else if (getDurationtime() >= mintime) {
                gifdelay(true);
            } else {
                isHanderPending = true;
                handler.postDelayed(ungifdelayRunnable,mintime - getDurationtime());
            }
            Log.debug(TAG, "the start time:" + getDurationstarttime() + "and the end time:"
                    + getDurationendtime() + ".duration:" + getDurationtime());
        }
    }

    /**
     * Cancels a pending delayed GIF capture when the state is left.
     */
    @Override
    public void onExit() {
        handler.removeCallbacksAndMessages(null);
    }
}
