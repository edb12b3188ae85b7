/*
 * Holds a receiver and a code so that one of two calls can run later as a Runnable: code 0 calls
 * show on a TipManager.Toast, and any other code passes the receiver to
 * BurstFlowImpl.showTipDeferred.
 */
package com.huawei.camera2.api.internal;

/* Runs the action selected by type on the receiver. */
public final class BurstToastRunnable implements Runnable {
    public final Object receiver;
    public final int type;

    public BurstToastRunnable(Object receiver, int type) {
        this.type = type;
        this.receiver = receiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                ((TipManager.Toast) this.receiver).show();
                break;
            default:
                BurstFlowImpl.showTipDeferred((BurstFlowImpl) this.receiver);
                break;
        }
    }
}
