package com.huawei.camera.ui.pageAnimation;

import android.view.View;

/**
 * Camera switching animation that dims the main page
 * when the camera starts switching (the switching page is resumed).
 */
public class CameraSwitchingMainPageResumeAnimation extends AbstractCameraSwitchingPageAnimation {

    /**
     * Creates the animation.
     *
     * @param view the page's root view
     */
    public CameraSwitchingMainPageResumeAnimation(View view) {
        // True: fades to 0.5 and keeps that alpha after it ends.
        super(view, true);
    }
}
