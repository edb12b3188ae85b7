/*
 * Contract for capture animations: animate a view, run a callback, and detach.
 */
package com.huawei.camera2.ui.animation.capture.strategy;

import android.view.View;

public interface CaptureAnimationStrategy {
    void start(View view, Runnable onAnimationEnd);

    void stop(View view);
}
