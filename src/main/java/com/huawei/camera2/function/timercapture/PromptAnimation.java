package com.huawei.camera2.function.timercapture;

import android.view.View;

import com.huawei.camera2.api.uicontroller.ViewAnimation;

/**
 * animation of prompt view
 *
 */
public class PromptAnimation extends ViewAnimation {

    /**
     * Base class that does nothing. Subclasses add their effect on top.
     */
    @Override
    public void start(View view, Runnable onAnimationEnd) {
        // does nothing
    }

    @Override
    public void stop() {
        // does nothing
    }

}
