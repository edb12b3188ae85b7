/*
 * Turns the listener's AWB lock on, then shows the AWB-lock-completed tip with
 * "pro_param_locked_unlocked" as its second argument on each run.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;

final class AwbLockRunnable implements Runnable {
    AwbLockRunnable(ProFunctionListener listener) {
        this.listener = listener;
    }

    final ProFunctionListener listener;
    @Override
    public final void run() {
        listener.setAwbLock(true);
        listener.showTips(R.string.pro_awb_lock_completed, "pro_param_locked_unlocked");
    }
}
