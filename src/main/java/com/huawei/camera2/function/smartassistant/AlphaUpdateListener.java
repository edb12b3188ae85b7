/*
 * Copies each float frame of a value animator into the wrapped view's alpha.
 */
package com.huawei.camera2.function.smartassistant;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final View target;

    AlphaUpdateListener(ImageView imageView) {
        this.target = imageView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
        // The cast assumes a float animator such as ValueAnimator.ofFloat; any other value type
        // throws ClassCastException.
        this.target.setAlpha(((Float) animation.getAnimatedValue()).floatValue());
    }
}
