/*
 * Makes its view visible as the animation starts, so the fade-in can be seen; the end does
 * nothing, so the view stays visible.
 */
package com.huawei.camera2.function.pictureinpicture;

import android.view.View;
import android.view.animation.Animation;

final class ViewShowAnimationListener implements Animation.AnimationListener {
    final View view;

    ViewShowAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
