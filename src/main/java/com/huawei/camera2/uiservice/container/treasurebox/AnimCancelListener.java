/*
 * Forwards an animator's cancel event to an optional AnimationControllerBase cancel callback. End,
 * start and repeat events fall through to the adapter's empty defaults.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.huawei.camera2.ui.container.effectbar.AnimationControllerBase;

final class AnimCancelListener extends AnimatorListenerAdapter
{
    final AnimationControllerBase.AnimCancelCallback callback;

    AnimCancelListener(AnimationControllerBase.AnimCancelCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onAnimationCancel(Animator animation)
    {
        // A null callback is accepted and turns cancellation into a no-op.
        if (callback != null)
        {
            callback.onAnimCancelCallback();
        }
    }
}
