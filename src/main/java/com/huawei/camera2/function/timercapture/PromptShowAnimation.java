/*
 * Only calls the inherited start, which does nothing: the view is left unchanged and the end
 * callback is never run.
 */
package com.huawei.camera2.function.timercapture;

import android.view.View;

public class PromptShowAnimation extends PromptAnimation {

    @Override
    public void start(View view, Runnable onAnimationEnd) {
        super.start(view, onAnimationEnd);
    }

    @Override
    public void stop() {
        // does nothing
    }

}
