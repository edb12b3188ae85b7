package com.huawei.camera.ui.pageAnimation;

import android.view.View;

/**
 * Camera switching animation that dims the shutter button page
 * when the camera starts switching (the switching page is resumed).
 */
public class CameraSwitchingShutterButtonPageResumeAnimation extends AbstractCameraSwitchingPageAnimation {

    /**
     * Creates the animation.
     *
     * @param view the page's root view
     */
    public CameraSwitchingShutterButtonPageResumeAnimation(View view) {
        // True: fades to 0.5 and keeps that alpha after it ends.
        super(view, true);
    }
}
