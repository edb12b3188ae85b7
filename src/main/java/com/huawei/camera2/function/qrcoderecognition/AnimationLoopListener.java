/*
 * Restarts the animator it listens to after a 1900 ms delay each time that animator ends, so a
 * finite animation repeats indefinitely; start, cancel and repeat events do nothing.
 */
package com.huawei.camera2.function.qrcoderecognition;

import android.animation.Animator;

final class AnimationLoopListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation != null) {
            animation.setStartDelay(1900);
            animation.start();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
