/*
 * Shows the AE-lock-unlockable tip with "pro_param_unlockable" as its second argument and leaves
 * every lock state unchanged.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;

final class UnlockableTipRunnableA implements Runnable {
    UnlockableTipRunnableA(ProFunctionListener listener) {
        this.listener = listener;
    }

    final ProFunctionListener listener;
    @Override
    public final void run() {
        listener.showTips(R.string.pro_ae_lock_unlockable, "pro_param_unlockable");
    }
}
