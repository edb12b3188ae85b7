/*
 * Wraps a delayed call so it can run on another thread. Index 0 updates a ClipsTimeAxis's progress
 * with the offset, and any other index reports the offset as device status together with a string.
 */
package app.nordaren;

import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;

import app.shortcut.RemoteCallConfirmUtil;

/**
 * Deferred call encapsulated
 */
public final class DeferredCall implements Runnable {
    public final int method;
    public final Object timeAxis;
    public final int timeOffset;

    /**
     * The arguments arrive in the order time, index, target, unlike the field order.
     */
    public DeferredCall(int time, int method, Object timeAxis) {
        this.method = method;
        this.timeAxis = timeAxis;
        this.timeOffset = time;
    }

    @Override
    public final void run() {

        switch (method) {
            case 0:
                ClipsTimeAxis.updateProgress((ClipsTimeAxis) timeAxis, timeOffset);
                break;
            default:
                // In this branch the held object must be a String, not a time axis.
                RemoteCallConfirmUtil.setDeviceStatus(timeOffset, (String) timeAxis);
                break;
        }
    }
}
