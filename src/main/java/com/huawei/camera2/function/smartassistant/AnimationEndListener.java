/*
 * Forwards the end of an animation to an optional MasterAiAnimationUtils listener.
 */
package com.huawei.camera2.function.smartassistant;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class AnimationEndListener extends AnimatorListenerAdapter {
    final MasterAiAnimationUtils.AnimationListener listener;

    AnimationEndListener(MasterAiAnimationUtils.AnimationListener listener) {
        this.listener = listener;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation, boolean isReverse) {
        // A null listener is allowed and simply makes the end callback a no-op.
        if (this.listener != null) {
            this.listener.animationEnd();
        }
    }
}
