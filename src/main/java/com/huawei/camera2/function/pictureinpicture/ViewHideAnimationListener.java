/*
 * Hides its view once the animation ends, so the view stays visible while the fade-out plays; a
 * new instance is attached per run because the animation sets are shared.
 */
package com.huawei.camera2.function.pictureinpicture;

import android.view.View;
import android.view.animation.Animation;

final class ViewHideAnimationListener implements Animation.AnimationListener {
    final View view;

    ViewHideAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
