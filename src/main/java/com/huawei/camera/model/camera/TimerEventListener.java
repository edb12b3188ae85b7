package com.huawei.camera.model.camera;

/**
 * Timer event listener interface
 */
public interface TimerEventListener {

    /**
     * Called when the timer starts, stops or is cancelled.
     */
    void onTimerStart();

    void onTimerStop();

    void onTimerCancel();

}
