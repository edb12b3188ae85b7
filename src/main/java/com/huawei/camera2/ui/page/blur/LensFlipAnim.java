/*
 * Defines the contract for lens-flip animations: implementations get target views, a listener and
 * a flip direction, build their animators in initAnims, and then run the begin or end animations.
 * The nested enums name which animation is running and which lifecycle phase it reached.
 * FlipListenerAdapter turns Android's separate Animator callbacks into one FlipAnimListener.handle
 * call tagged with both.
 */
package com.huawei.camera2.ui.page.blur;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.util.FlipDirection;

import java.util.List;

/**
 * class <p>
 * animation process interface.
 */
public interface LensFlipAnim {
    /**
     * Init animation
     */
    void initAnims();

    /**
     * Start begin animation
     */
    void startBeginAnims();

    /**
     * Start end animation
     */
    void startEndAnims();

    /**
     * Is animation started
     *
     * @return true or false
     */
    boolean isAnimStarted();

    /**
     * Set animation listener
     *
     * @param animListener animation' listener
     */
    void setListener(FlipAnimListener animListener);

    /**
     * Set animation target view
     *
     * @param targets animation requires views
     */
    void setTargets(@NonNull List<View> targets);

    /**
     * Update flip direction
     *
     * @param flipDirection FlipDirection
     */
    void updateFlipDirection(FlipDirection flipDirection);

    /**
     * Lifecycle phases, one for each AnimatorListener callback that FlipListenerAdapter forwards.
     */
    enum AnimProgress {
        CANCEL, END, REPEAT, START, PAUSE, RESUME
    }

    /**
     * Identifies which animation a listener callback came from, so one listener can serve several
     * animations.
     */
    enum AnimType {
        FADE_OUT, SCALE_OUT, BLUR_SHOW_AND_HIDE, CAMERA_SWITCH, SIMPLE_FLIP
    }

    /**
     * Single callback that receives the animation kind, its phase and the underlying Animator.
     */
    interface FlipAnimListener {
        void handle(@NonNull AnimType animType, @NonNull AnimProgress animProgress, @NonNull Animator animation);
    }

    /**
     * Bound to one AnimType at construction, so every callback it forwards carries that same type.
     */
    class FlipListenerAdapter extends AnimatorListenerAdapter {
        private final FlipAnimListener listener;
        private final AnimType animType;

        FlipListenerAdapter(@NonNull AnimType animType, @NonNull FlipAnimListener listener) {
            this.animType = animType;
            this.listener = listener;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Each override forwards its callback with the matching AnimProgress value.
            listener.handle(animType, AnimProgress.CANCEL, animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            listener.handle(animType, AnimProgress.END, animation);
        }

        @Override
        public void onAnimationPause(Animator animation) {
            listener.handle(animType, AnimProgress.PAUSE, animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            listener.handle(animType, AnimProgress.REPEAT, animation);
        }

        @Override
        public void onAnimationResume(Animator animation) {
            listener.handle(animType, AnimProgress.RESUME, animation);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            listener.handle(animType, AnimProgress.START, animation);
        }
    }
}
