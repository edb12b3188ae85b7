/*
 * Holds the event bus passed in at construction and defines no other behavior.
 */
package com.huawei.camera2.mode.documentrecognition;

import com.huawei.camera2.api.platform.Bus;

public class DRShutterButtonAction {
    private Bus mBus;

    public DRShutterButtonAction(Bus bus) {
        this.mBus = bus;
    }
}
