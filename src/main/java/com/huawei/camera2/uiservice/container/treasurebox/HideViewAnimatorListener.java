/*
 * Hides the given image view with GONE once its animator stops, whether the animation runs to the
 * end or is canceled, so the view is removed from layout either way.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

final class HideViewAnimatorListener extends AnimatorListenerAdapter
{
    final ImageView imageView;

    HideViewAnimatorListener(ImageView imageView)
    {
        this.imageView = imageView;
    }

    @Override
    public final void onAnimationCancel(Animator anim)
    {
        // A canceled Animator also reports onAnimationEnd, so GONE may be set twice, which is
        // harmless.
        imageView.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationEnd(Animator anim)
    {
        imageView.setVisibility(View.GONE);
    }
}
