package com.huawei.camera2.mode.panorama;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.CameraKeyEvent;

/**
 * Turns press and release calls into shutter key events on the given bus, posting code 0 for press
 * and 1 for release along with the caller's event string.
 */
public class PanoramaShutterButtonAction {
    private Bus mBus;

    public PanoramaShutterButtonAction(Bus bus) {
        this.mBus = bus;
    }

    public void press(String triggerEvent) {
        this.mBus.post(new CameraKeyEvent.ShutterEvent(0, triggerEvent));
    }

    public void release(String releaseEvent) {
        this.mBus.post(new CameraKeyEvent.ShutterEvent(1, releaseEvent));
    }
}
