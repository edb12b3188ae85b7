/*
 * Countdown timer that ticks every 100 ms and records the milliseconds left at each tick, so
 * getRemainLife reports the full duration before the first tick, the last ticked value while
 * running, and 0 after finishing.
 */
package com.huawei.camera.controller.hm;

import android.os.CountDownTimer;

/**
 * Countdown execution trigger
 *
 */
class CountDownTimerEx extends CountDownTimer {
    private static final long COUNT_DOWN_INTERVAL = 100;
    private long remainLife;

    CountDownTimerEx(long millisInFuture) {
        super(millisInFuture, COUNT_DOWN_INTERVAL);
        remainLife = millisInFuture;
    }

    public long getRemainLife() {
        return remainLife;
    }

    @Override
    public void onFinish() {
        remainLife = 0;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        remainLife = millisUntilFinished;
    }
}
