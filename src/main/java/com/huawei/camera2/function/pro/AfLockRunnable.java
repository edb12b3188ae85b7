/*
 * Turns the listener's AF lock on, then shows the AF-lock-detected tip with
 * "pro_param_locked_unlocked" as its second argument on each run.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;

final class AfLockRunnable implements Runnable {
    AfLockRunnable(ProFunctionListener listener) {
        this.listener = listener;
    }

    final ProFunctionListener listener;
    @Override
    public final void run() {
        listener.setAfLock(true);
        listener.showTips(R.string.pro_af_lock_detected, "pro_param_locked_unlocked");
    }
}
