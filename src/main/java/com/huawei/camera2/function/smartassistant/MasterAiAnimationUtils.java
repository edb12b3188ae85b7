/*
 * Runs paired alpha and scale animations on a view and keeps every started AnimatorSet in one
 * static list, so that cancelAnimations can stop them all at once. Both start methods build two
 * float animators, play them together in an AnimatorSet with a shared interpolator and duration,
 * and record the set. One start method updates both scale axes through anonymous listeners. The
 * other uses ScaleUpdateListener and AlphaUpdateListener and reports the end through
 * AnimationEndListener.
 */
package com.huawei.camera2.function.smartassistant;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.anim.AnimationInterpolator;

import com.huawei.camera2.utils.Log;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

final class MasterAiAnimationUtils {
    /**
     * Shared across all callers and emptied only by cancelAnimations; copy-on-write lets the
     * cancel loop iterate while another thread adds a set.
     */
    private static CopyOnWriteArrayList<AnimatorSet> runningAnimations = new CopyOnWriteArrayList<>();

    /**
     * Holds the start and end values for both animators plus a single duration in milliseconds
     * that applies to the whole set.
     */
    static final class AnimationParams {
        float alphaFrom;
        float alphaTo;
        long duration;
        float scaleFrom;
        float scaleTo;

        AnimationParams(float scaleFrom, float scaleTo, float alphaFrom, float alphaTo, long duration) {
            this.scaleFrom = scaleFrom;
            this.scaleTo = scaleTo;
            this.alphaFrom = alphaFrom;
            this.alphaTo = alphaTo;
            this.duration = duration;
        }
    }

    interface AnimationListener {
        void animationEnd();
    }

    static void startScaleAlphaAnimation(View view, AnimationParams params) {
        // Null view or params makes the call a no-op, and nothing is added to the running list.
        if (view == null || params == null) {
            return;
        }
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(params.scaleFrom, params.scaleTo);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Scale is applied to both axes, so the view grows or shrinks uniformly.
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(params.alphaFrom, params.alphaTo);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AnimationInterpolator());
        // Alpha and scale start together; the set's duration set next overrides each child's own
        // duration.
        animatorSet.play(alphaAnimator).with(scaleAnimator);
        animatorSet.setDuration(params.duration);
        runningAnimations.add(animatorSet);
        animatorSet.start();
    }

    static void cancelAnimations() {
        Iterator<AnimatorSet> it = runningAnimations.iterator();
        while (it.hasNext()) {
            it.next().cancel();
        }
        Log.info("MasterAiAnimationUtils", "cancelAnimation");
        // Clearing after cancelling keeps the list from holding finished sets; a set started
        // afterwards is tracked again from an empty list.
        runningAnimations.clear();
    }

    static void startAnimationWithListener(ImageView view, AnimationParams animationParams, AnimationListener listener) {
        if (view == null || animationParams == null) {
            return;
        }
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(animationParams.scaleFrom, animationParams.scaleTo);
        // ScaleUpdateListener changes only scaleX, so this variant stretches horizontally instead
        // of scaling uniformly.
        scaleAnimator.addUpdateListener(new ScaleUpdateListener(view));
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(animationParams.alphaFrom, animationParams.alphaTo);
        alphaAnimator.addUpdateListener(new AlphaUpdateListener(view));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AnimationInterpolator());
        animatorSet.play(alphaAnimator).with(scaleAnimator);
        animatorSet.setDuration(animationParams.duration);
        // The listener may be null; AnimationEndListener then ignores the end event.
        animatorSet.addListener(new AnimationEndListener(listener));
        animatorSet.start();
        runningAnimations.add(animatorSet);
    }
}
