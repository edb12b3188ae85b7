package com.huawei.camera.ui.pageAnimation;

import android.view.View;

/**
 * Camera switching animation that brings the main page back to full opacity
 * when the camera has switched (the switching page is paused).
 */
public class CameraSwitchingMainPagePauseAnimation extends AbstractCameraSwitchingPageAnimation {

    /**
     * Creates the animation.
     *
     * @param view the page's root view
     */
    public CameraSwitchingMainPagePauseAnimation(View view) {
        // False: fades from 0.5 back to full opacity and keeps no end state.
        super(view, false);
    }
}
