/*
 * Turns the listener's AWB lock off, then shows the AWB-lock-unlockable tip with
 * "pro_param_unlockable" as its second argument, so the lock reads as released.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;

final class AwbUnlockableTipRunnable implements Runnable {
    AwbUnlockableTipRunnable(ProFunctionListener listener) {
        this.listener = listener;
    }

    final ProFunctionListener listener;
    @Override
    public final void run() {
        listener.setAwbLock(false);
        listener.showTips(R.string.pro_awb_lock_unlockable, "pro_param_unlockable");
    }
}
