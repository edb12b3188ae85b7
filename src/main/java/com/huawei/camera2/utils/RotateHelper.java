/*
 * Animates a rotation angle and, when configured, a shrink-and-grow scale of a view followed by an
 * alpha animation. setRotation swaps 90 and 270, picks the shorter way round from the current
 * angle, and either runs degreeAnimator or applies the angle at once. onDegreeAnimationUpdate
 * passes integer animated values to setViewRotation, which stores the angle and posts it, shifted
 * up by 360 if negative, to the main thread. setAnimatorSetScale and setAlphaOrVisibilityAnimator
 * must be called before setRotation for the scale and alpha animations to join in.
 */
package com.huawei.camera2.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.camera.controller.AnimatorUpdateDispatcher;
import com.huawei.camera.controller.ZoomAnimatorListener;
import com.huawei.camera2.commonui.DevkitUiUtil;

import app.anim.AnimationInterpolator;
import app.ui.container.SwitchRunnable;

public class RotateHelper {
    private static final float ROATE_VIEW_SCALE_MAX_VALUE = 1.0f;
    private static final float ROATE_VIEW_SCALE_VALUE = 0.67f;
    private static final String ROATE_VIEW_SCALE_X = "scaleX";
    private static final String ROATE_VIEW_SCALE_Y = "scaleY";
    private static final long ROTATE_DURING_TIME_MS = 333;
    private static final long SCALE_DURING_FIRTS_TIME_MS = 130;
    private static final long SCALE_DURING_SECOND_TIME_MS = 303;
    private static final String TAG = RotateHelper.class.getSimpleName();
    private static final int UNINITED_DEGREE = -1;
    private ValueAnimator mAlphaAnimator;
    private AnimatorSet mAnimatorSetScaleFirst;
    private AnimatorSet mAnimatorSetScaleSecond;
    /**
     * The last applied angle; it can leave 0..359 while the shorter path is taken, for example -90
     * or 360, and starts at -1.
     */
    private int currentDegree = -1;
    private final ValueAnimator degreeAnimator;
    private final OnSetRotationListener onSetRotationDelegate;
    private int targetDegree = -1;

    public interface OnSetRotationListener {
        void setRotation(int degree);
    }

    public interface OnUpdateViewAnimatorListener {
        void setViewRotation(float rotation);

        void viewAnimatorStart();
    }

    public RotateHelper(OnSetRotationListener onSetRotationDelegate2) {
        this.onSetRotationDelegate = onSetRotationDelegate2;
        this.degreeAnimator = new ValueAnimator();
        this.degreeAnimator.setDuration(ROTATE_DURING_TIME_MS);
        this.degreeAnimator.setInterpolator(new AnimationInterpolator());
        this.degreeAnimator.addUpdateListener(new AnimatorUpdateDispatcher(this, 4));
    }

    /**
     * Degree and shrink start together, and the grow phase starts 130 ms in and lasts 303 ms, so
     * both end at 433 ms, the degree duration set here; the alpha animator runs after the degree
     * animation. The 433 ms stays on degreeAnimator for later plain starts too.
     */
    private void addViewAnimator() {
        AnimatorSet animatorSetReverses = new AnimatorSet();
        animatorSetReverses.setInterpolator(new AnimationInterpolator());
        this.degreeAnimator.setDuration(433);
        if (this.mAlphaAnimator != null) {
            animatorSetReverses.play(this.degreeAnimator).with(this.mAnimatorSetScaleFirst).before(this.mAlphaAnimator);
        } else {
            animatorSetReverses.play(this.degreeAnimator).with(this.mAnimatorSetScaleFirst);
        }
        animatorSetReverses.play(this.mAnimatorSetScaleSecond).after(SCALE_DURING_FIRTS_TIME_MS);
        animatorSetReverses.start();
    }

    /**
     * Non-Integer animated values are ignored; integers become the applied angle.
     */
    public static void onDegreeAnimationUpdate(RotateHelper rotateHelper, ValueAnimator it) {
        Object value = it.getAnimatedValue();
        if (value instanceof Integer) {
            rotateHelper.setViewRotation(((Integer) value).intValue());
        }
    }

    /**
     * A null view clears both sets, which makes setRotation fall back to running degreeAnimator
     * alone.
     */
    public void setAnimatorSetScale(View view) {
        if (view == null) {
            this.mAnimatorSetScaleFirst = null;
            this.mAnimatorSetScaleSecond = null;
            Log.debug(TAG, "view is null");
            return;
        }
        this.mAnimatorSetScaleFirst = new AnimatorSet();
        this.mAnimatorSetScaleSecond = new AnimatorSet();
        this.mAnimatorSetScaleFirst.setDuration(SCALE_DURING_FIRTS_TIME_MS);
        this.mAnimatorSetScaleSecond.setDuration(SCALE_DURING_SECOND_TIME_MS);
        this.mAnimatorSetScaleFirst.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        this.mAnimatorSetScaleSecond.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        // Shrinks from full size to 0.67 on both axes; the second set grows back from 0.67 to 1.0.
        ObjectAnimator scaleViewFirstX = ObjectAnimator.ofFloat(view, ROATE_VIEW_SCALE_X, new float[]{ROATE_VIEW_SCALE_MAX_VALUE, ROATE_VIEW_SCALE_VALUE});
        ObjectAnimator scaleViewFirstY = ObjectAnimator.ofFloat(view, ROATE_VIEW_SCALE_Y, new float[]{ROATE_VIEW_SCALE_MAX_VALUE, ROATE_VIEW_SCALE_VALUE});
        this.mAnimatorSetScaleFirst.play(scaleViewFirstX).with(scaleViewFirstY);
        ObjectAnimator scaleViewSecondX = ObjectAnimator.ofFloat(view, ROATE_VIEW_SCALE_X, new float[]{ROATE_VIEW_SCALE_VALUE, ROATE_VIEW_SCALE_MAX_VALUE});
        this.mAnimatorSetScaleSecond.play(scaleViewSecondX).with(ObjectAnimator.ofFloat(view, ROATE_VIEW_SCALE_Y, new float[]{ROATE_VIEW_SCALE_VALUE, ROATE_VIEW_SCALE_MAX_VALUE}));
    }

    /**
     * Handles the exact-180 cases the shorter-path check lets through: from 0 to 180 the start
     * becomes 360, so the view turns back through 270; from 180 to 360 the target becomes 0.
     */
    private int getTargetDegreeWhenRotate180(int targetDegree2) {
        if (targetDegree2 == 180 && this.currentDegree == 0) {
            this.currentDegree = 360;
        } else if (targetDegree2 == 360 && this.currentDegree == 180) {
            targetDegree2 = 0;
        }
        return targetDegree2;
    }

    public void setRotation(int targetDegree2, boolean isSetRotationWithAnimation) {
        // 90 and 270 are swapped before anything else, so getTargetDegree reports the swapped
        // value; other angles pass through unchanged.
        if (targetDegree2 == 90) {
            targetDegree2 = 270;
        } else if (targetDegree2 == 270) {
            targetDegree2 = 90;
        } else {
            Log.pass();
        }
        this.targetDegree = targetDegree2;
        // Cancelling first keeps two animations from driving the angle at once.
        if (this.degreeAnimator.isRunning()) {
            Log.debug(TAG, "setRotation cancel anim");
            this.degreeAnimator.cancel();
        }
        if (isSetRotationWithAnimation) {
            // Example: current 0, input 90 becomes 270; 270 - 0 exceeds 180, so the target becomes
            // -90 and the view turns 90 degrees the short way instead of 270.
            if (targetDegree2 == this.currentDegree) {
                return;
            }
            if (this.currentDegree - targetDegree2 > 180) {
                targetDegree2 += 360;
            } else if (targetDegree2 - this.currentDegree > 180) {
                targetDegree2 -= 360;
            } else {
                targetDegree2 = getTargetDegreeWhenRotate180(targetDegree2);
            }
            Log.debug(TAG, Log.Domain.GUI, "setRotation anim " + this.currentDegree + "=>" + targetDegree2);
            this.degreeAnimator.setIntValues(this.currentDegree, targetDegree2);
            if (this.mAnimatorSetScaleFirst == null || this.mAnimatorSetScaleSecond == null) {
                this.degreeAnimator.start();
            } else {
                addViewAnimator();
            }
        } else {
            Log.debug(TAG, "setRotation " + this.currentDegree + "=>" + targetDegree2);
            setViewRotation(targetDegree2);
        }
    }

    public int getTargetDegree() {
        return this.targetDegree;
    }

    /**
     * currentDegree keeps the raw value so the next shorter-path comparison uses the same
     * reference; only the posted copy is shifted, -90 becoming 270.
     */
    private void setViewRotation(int targetDegree2) {
        this.currentDegree = targetDegree2;
        if (targetDegree2 < 0) {
            targetDegree2 += 360;
        }
        HandlerThreadUtil.runOnMainThread(new SwitchRunnable(targetDegree2, 1, this));
    }

    public static void dispatchRotation(RotateHelper rotateHelper, int statusOrientationNeedRotate) {
        rotateHelper.onSetRotationDelegate.setRotation(statusOrientationNeedRotate);
    }

    /**
     * A null listener changes nothing. Each call adds another start listener to degreeAnimator and
     * replaces mAlphaAnimator; the alpha animation only runs through addViewAnimator, that is,
     * when both scale sets exist.
     */
    public void setAlphaOrVisibilityAnimator(OnUpdateViewAnimatorListener onUpdateViewAnimatorListener) {
        if (onUpdateViewAnimatorListener == null) {
            Log.debug(TAG, "onUpdateViewAnimatorListener is null");
            return;
        }
        ValueAnimator alphaOrVisibilityAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        alphaOrVisibilityAnimator.setDuration(ROTATE_DURING_TIME_MS);
        alphaOrVisibilityAnimator.addUpdateListener(new ZoomAnimatorListener(onUpdateViewAnimatorListener, 5));
        this.degreeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                onUpdateViewAnimatorListener.viewAnimatorStart();
            }
        });
        this.mAlphaAnimator = alphaOrVisibilityAnimator;
    }

    /**
     * Forwards the alpha animator's 0 to 1 float value to the listener's setViewRotation.
     */
    public static void onAlphaAnimationUpdate(OnUpdateViewAnimatorListener onUpdateViewAnimatorListener, ValueAnimator it) {
        Object value = it.getAnimatedValue();
        if (value instanceof Float) {
            onUpdateViewAnimatorListener.setViewRotation(((Float) value).floatValue());
        }
    }
}
