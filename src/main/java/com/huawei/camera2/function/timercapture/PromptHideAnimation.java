/*
 * Skips any real animation: makes the view fully opaque and runs the end callback at once on the
 * caller's thread.
 */
package com.huawei.camera2.function.timercapture;

import android.view.View;

/**
 * hide animation of prompt view
 *
 */
public class PromptHideAnimation extends PromptAnimation {

    @Override
    public void start(View view, Runnable onAnimationEnd) {
        super.start(view, onAnimationEnd);
        view.setAlpha(1.0f);
        onAnimationEnd.run();
    }

    @Override
    public void stop() {
        // does nothing
    }

}
