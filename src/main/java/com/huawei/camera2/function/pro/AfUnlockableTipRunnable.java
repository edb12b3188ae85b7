/*
 * Turns the listener's AF lock off, then shows the AF-lock-unlockable tip with
 * "pro_param_unlockable" as its second argument, so the lock reads as released.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;

final class AfUnlockableTipRunnable implements Runnable {
    AfUnlockableTipRunnable(ProFunctionListener listener) {
        this.listener = listener;
    }

    final ProFunctionListener listener;
    @Override
    public final void run() {
        listener.setAfLock(false);
        listener.showTips(R.string.pro_af_lock_unlockable, "pro_param_unlockable");
    }
}
