/*
 * Turns the listener's AF lock off, then shows the AF-unlock-detected tip with
 * "pro_param_locked_unlocked" as its second argument on each run.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;

final class AfUnlockRunnable implements Runnable {
    AfUnlockRunnable(ProFunctionListener listener) {
        this.listener = listener;
    }

    final ProFunctionListener listener;
    @Override
    public final void run() {
        listener.setAfLock(false);
        listener.showTips(R.string.pro_af_unlock_detected, "pro_param_locked_unlocked");
    }
}
