package com.huawei.camera.ui.pageAnimation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a page's view in when the page is shown.
 */
public class CommonShowPageAnimation extends AbstractPageAnimation {

    /**
     * Creates the show animation for a page's root view.
     *
     * @param view the page's root view
     */
    public CommonShowPageAnimation(View view) {
        super(view);
    }

    @Override
    protected Animation createAnimation() {
        // Runs from fully transparent to fully opaque, so the page appears over
        // PAGE_ANIMATION_DURATION milliseconds.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(PAGE_ANIMATION_DURATION);
        return animation;
    }
}
