/*
 * Applies a fixed action to the consumed object, picked by kind: stamping a save-start time,
 * running a Runnable, or cancelling an animator.
 */
package com.huawei.camera.controller;

import android.animation.ValueAnimator;
import android.os.SystemClock;

import app.timing.FrameTimings;

import java.util.function.Consumer;

public final class ConsumerDispatcher implements Consumer {
    public final int kind;

    public ConsumerDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            // Elapsed realtime is monotonic, so wall-clock changes do not affect it.
            case 0: ((FrameTimings) obj).setSaveStart(SystemClock.elapsedRealtime()); break;
            case 1: ((Runnable) obj).run(); break;
            case 2: ((ValueAnimator) obj).cancel(); break;
            default: ((ValueAnimator) obj).cancel(); break;
        }
    }
}
