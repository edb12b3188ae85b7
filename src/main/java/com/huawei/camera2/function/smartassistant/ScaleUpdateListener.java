/*
 * Copies each float frame of a value animator into the wrapped view's horizontal scale only.
 */
package com.huawei.camera2.function.smartassistant;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final View target;

    ScaleUpdateListener(ImageView imageView) {
        this.target = imageView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
        // scaleY is left untouched; the animator must produce Float values or the cast fails.
        this.target.setScaleX(((Float) animation.getAnimatedValue()).floatValue());
    }
}
