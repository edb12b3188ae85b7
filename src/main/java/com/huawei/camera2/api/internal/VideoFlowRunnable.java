/*
 * Holds a receiver and a code so that one of two calls can run later: code 0 runs a
 * VideoFlow.FlowCallback, and any other code passes the receiver to
 * TipManager.doFadeOut2ImageView.
 */
package com.huawei.camera2.api.internal;

/* Runs the action selected by type on the receiver. */
public final class VideoFlowRunnable implements Runnable {
    public final Object receiver;
    public final int type;

    public VideoFlowRunnable(Object receiver, int type) {
        this.type = type;
        this.receiver = receiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                VideoFlow.FlowCallback.runCallback((VideoFlow.FlowCallback) this.receiver);
                break;
            default:
                TipManager.doFadeOut2ImageView((TipManager) this.receiver);
                break;
        }
    }
}
