package com.huawei.camera2.function.mireno;

/**
 * Start sets timerRunning in AbstractMireNoService; stop and cancel clear it.
 */
public interface TimerEventListener {
    void onTimerCancel();

    void onTimerStart();

    void onTimerStop();
}
