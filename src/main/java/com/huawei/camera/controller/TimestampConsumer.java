/*
 * Stamps one captured timestamp onto a FrameTimings as both the shutter start and the process
 * start.
 */
package com.huawei.camera.controller;

import app.timing.FrameTimings;

import java.util.function.Consumer;

public final class TimestampConsumer implements Consumer {
    public final long timestamp;

    public TimestampConsumer(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final void accept(Object obj) {
        FrameTimings timings = (FrameTimings) obj;
        long value = this.timestamp;
        // Both fields get the identical value, so their difference is zero.
        timings.setShutterStart(value);
        timings.setProcessStart(value);
    }
}
