/*
 * Turns the listener's AE lock off, then shows the AE-unlock-completed tip with
 * "pro_param_locked_unlocked" as its second argument on each run.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;

final class AeUnlockRunnable implements Runnable {
    AeUnlockRunnable(ProFunctionListener listener) {
        this.listener = listener;
    }

    final ProFunctionListener listener;
    @Override
    public final void run() {
        listener.setAeLock(false);
        listener.showTips(R.string.pro_ae_unlock_completed, "pro_param_locked_unlocked");
    }
}
