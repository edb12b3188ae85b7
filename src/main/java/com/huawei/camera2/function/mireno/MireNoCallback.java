/*
 * Gates the shutter start and stop events posted on the Bus through ShutterEventHelper; while
 * silenced, both play methods post nothing. enable and reset both clear the flag, disable sets it,
 * and a new instance starts unsilenced.
 */
package com.huawei.camera2.function.mireno;

import modemapping.ShutterEventHelper;

import com.huawei.camera2.api.platform.Bus;

public final class MireNoCallback {
    private Bus bus;
    private boolean silenced;

    public MireNoCallback(Bus bus) {
        this.bus = bus;
        this.silenced = false;
    }

    public final void enable() {
        this.silenced = false;
    }

    public final void disable() {
        this.silenced = true;
    }

    public final void reset() {
        this.silenced = false;
    }

    final void playStartSound(String soundTag) {
        if (!this.silenced) {
            ShutterEventHelper.postShutterEvent(0, soundTag, this.bus);
        }
    }

    final void playStopSound(String soundTag) {
        if (!this.silenced) {
            ShutterEventHelper.postShutterEvent(1, soundTag, this.bus);
        }
    }
}
