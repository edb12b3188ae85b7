/*
 * Runnable that runs one of two deferred actions chosen by an integer kind: opening the VIP page
 * for a watermark manager, or reporting a capture timing duration.
 */
package app.watermark.tasks;

import com.huawei.himie.vision.watermark.WmManager;

import app.shortcut.CaptureTimingTracker;

import unnamed.WatermarkResourceUtils;

public final class TaskDispatcher implements Runnable {
    public final int kind;
    public final Object payload;

    /**
     * Arguments come payload first, kind second. Nothing checks that the payload type matches the
     * kind, so a mismatch surfaces as a ClassCastException only when run.
     */
    public TaskDispatcher(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        // Kind 0 carries a WmManager; any other kind carries a CaptureTimingTracker
        switch (kind) {
            case 0:
                WmManager manager = (WmManager) payload;
                WatermarkResourceUtils.openVipPage(manager.appContext, manager.vipExtra);
                return;
            default:
                CaptureTimingTracker.reportEightyGradeDuration((CaptureTimingTracker) payload);
                return;
        }
    }
}
