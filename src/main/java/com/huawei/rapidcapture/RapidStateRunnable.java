/*
 * Runnable that, when run, calls RapidStateManager.stopSelfAndUnbind with the manager it was built
 * with.
 */
package com.huawei.rapidcapture;

public final class RapidStateRunnable implements Runnable {
    public final RapidStateManager stateManager;

    public RapidStateRunnable(RapidStateManager rapidStateManager) {
        this.stateManager = rapidStateManager;
    }

    @Override
    public final void run() {
        RapidStateManager.stopSelfAndUnbind(this.stateManager);
    }
}
