/*
 * Plays a capture flash on the preview: the view's background is set black, and after a 50 ms
 * delay its content fades from alpha 1 to 0 under SPRING_ANIMATION. At the end, every part is
 * reset to full alpha and the callback runs. When collaboration is supported, one animator per
 * view is cached in a static map shared by all instances and reused on later starts; otherwise
 * each start replaces this instance's animator. stop only detaches end listeners, so a running
 * fade continues.
 */
package com.huawei.camera2.ui.animation.capture.strategy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.huawei.camera2.ui.container.PreviewLayout;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.dynamicanimation.interpolator.PhysicalInterpolatorBase;
import com.huawei.dynamicanimation.interpolator.c;

import java.util.HashMap;
import java.util.Map;

import unnamed.PreviewOverlay;

public class DefaultCameraCaptureSpringAnimation implements CaptureAnimationStrategy {
    private static final c SPRING_ANIMATION = new c(300.0F, 35.0F);
    private static final String TAG = "DefaultCaptureSpringAnimation";
    private static final long BLACK_DURATION = 50L;
    private static final float MAX_ALPHA = 1.0f;
    /**
     * Holds strong references to views and animators until clearAnimatorMap runs.
     */
    private static final Map<View, ValueAnimator> VIEW_ANIMATOR_MAP = new HashMap<>();

    private ValueAnimator animation;

    public static void clearAnimatorMap() {
        if (VIEW_ANIMATOR_MAP != null) {
            Log.info(TAG, "clear animation map");
            VIEW_ANIMATOR_MAP.clear();
        }
    }

    /**
     * Applies alpha to each child of a PreviewLayout and to its background drawable; any other
     * view gets the alpha directly. With isReversal true, InverseAlphaView children get 1 - alpha:
     * at 0.3, normal children get 0.3, inverse ones get 0.7, and the background gets (int)(0.3 *
     * 255) = 76.
     */
    private void setPreviewAlpha(@NonNull View view, @FloatRange(from = 0.0, to = 1.0) float alpha, boolean isReversal) {
        if (!(view instanceof PreviewLayout)) {
            view.setAlpha(alpha);
            return;
        }
        PreviewLayout previewLayout = (PreviewLayout) view;
        for (int i = 0; i < previewLayout.getChildCount(); i++) {
            View subView = previewLayout.getChildAt(i);
            if (subView != null) {
                subView.setAlpha(subView instanceof PreviewOverlay.InverseAlphaView && isReversal ? 1.0f - alpha : alpha);
            }
        }
        Drawable drawable = previewLayout.getBackground();
        if (drawable != null) {
            drawable.setAlpha((int) (alpha * 255.0f));
        }
    }

    public void start(final View view, final Runnable onAnimationEnd) {
        if (view == null) {
            return;
        }
        if (ProductTypeUtil.isSupportCollaboration()) {
            this.animation = VIEW_ANIMATOR_MAP.get(view);
            if (this.animation == null) {
                Log.info(TAG, "create Animation for: " + view);
                this.animation = ValueAnimator.ofFloat(1.0F, 0.0F);
                this.animation.setInterpolator(SPRING_ANIMATION);
                this.animation.setDuration((long) SPRING_ANIMATION.b());
                this.animation.setStartDelay(BLACK_DURATION);
                VIEW_ANIMATOR_MAP.put(view, this.animation);
            } else {
                Log.info(TAG, "animation exist.");
                // Listeners are removed before cancel, so the old end callback does not fire for
                // the reused animator.
                this.animation.removeAllListeners();
                this.animation.removeAllUpdateListeners();
                this.animation.cancel();
            }
        } else {
            Log.info(TAG, "animation exist.");
            if (this.animation != null) {
                this.animation.removeAllListeners();
                this.animation.cancel();
            }
            this.animation = ValueAnimator.ofFloat(1.0F, 0.0F);
            this.animation.setInterpolator(SPRING_ANIMATION);
            this.animation.setDuration((long) SPRING_ANIMATION.b());
        }
        view.setBackgroundColor(Color.BLACK);
        // Starts with normal children and the background opaque, and InverseAlphaView children at
        // zero.
        setPreviewAlpha(view, 1.0f, true);

        this.animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With isReversal false, InverseAlphaView children also return to full alpha.
                setPreviewAlpha(view, 1.0f, false);
                if (onAnimationEnd != null) {
                    onAnimationEnd.run();
                }
            }
        });

        this.animation.setStartDelay(BLACK_DURATION);
        // The animated value is clamped to 0..1 before use, so for example 1.02 becomes 1 and
        // -0.05 becomes 0.
        this.animation.addUpdateListener(animation -> setPreviewAlpha(view,
                MathUtil.min(MAX_ALPHA, MathUtil.max((Float) animation.getAnimatedValue(), 0f)), true));
        this.animation.start();
    }

    @Override
    public void stop(View view) {
        if (ProductTypeUtil.isSupportCollaboration()) {
            if (view == null) {
                return;
            }
            // In collaboration mode the animator is looked up by view, so stop acts on that view's
            // cached animator rather than the last one this instance started.
            this.animation = VIEW_ANIMATOR_MAP.get(view);
        }
        if (this.animation != null) {
            this.animation.removeAllListeners();
        }
    }
}
