package com.huawei.camera2.function.timercapture;

import com.huawei.camera2.utils.Log;

/**
 * Owns the count down of a timer capture; ShowDispatchTask cancels a running count through it.
 */
public final class TimerCaptureController {
    private static final String TAG = "TimerCaptureController";

    private final CountDownTimer countDownTimer;

    /**
     * Creates the controller for a count down timer.
     *
     * @param countDownTimer the timer whose count this controller cancels
     */
    public TimerCaptureController(CountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    /**
     * Cancels the running count, if any, without taking the picture.
     *
     * @param controller the controller whose timer is cancelled
     */
    public static void cancelTimer(TimerCaptureController controller) {
        // A null timer or one that is not counting makes this a no-op, so it may be called at any
        // time; only a running count is cancelled.
        if (controller.countDownTimer == null || !controller.countDownTimer.isCountingDown()) {
            return;
        }
        Log.debug(TAG, "cancel timer capture count down");
        controller.countDownTimer.cancel();
    }
}
