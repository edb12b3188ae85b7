package com.huawei.camera.ui.pageAnimation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a page's view out when the page is hidden.
 */
public class CommonHidePageAnimation extends AbstractPageAnimation {

    /**
     * Creates the hide animation for a page's root view.
     *
     * @param view the page's root view
     */
    public CommonHidePageAnimation(View view) {
        super(view);
    }

    @Override
    protected Animation createAnimation() {
        // Without fill-after, the view returns to its own alpha when the fade ends. The page's
        // visibility must do the hiding.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(PAGE_ANIMATION_DURATION);
        return animation;
    }
}
