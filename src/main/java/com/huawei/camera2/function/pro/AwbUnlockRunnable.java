/*
 * Turns the listener's AWB lock off, then shows the AWB-unlock-completed tip with
 * "pro_param_locked_unlocked" as its second argument on each run.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;

final class AwbUnlockRunnable implements Runnable {
    AwbUnlockRunnable(ProFunctionListener listener) {
        this.listener = listener;
    }

    final ProFunctionListener listener;
    @Override
    public final void run() {
        listener.setAwbLock(false);
        listener.showTips(R.string.pro_awb_unlock_completed, "pro_param_locked_unlocked");
    }
}
