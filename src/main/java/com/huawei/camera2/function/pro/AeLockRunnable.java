/*
 * Turns the listener's AE lock on, then shows the AE-lock-completed tip with
 * "pro_param_locked_unlocked" as its second argument on each run.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;

final class AeLockRunnable implements Runnable {
    AeLockRunnable(ProFunctionListener listener) {
        this.listener = listener;
    }

    final ProFunctionListener listener;
    @Override
    public final void run() {
        listener.setAeLock(true);
        listener.showTips(R.string.pro_ae_lock_completed, "pro_param_locked_unlocked");
    }
}
