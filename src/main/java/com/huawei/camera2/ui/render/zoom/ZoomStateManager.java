/*
 * Moves the zoom bar between its INIT, SLIDE and OPEN display states, each drawn by its own
 * drawable, and animates each change. switchState filters a request, updateTargetState records the
 * target and prepares its drawable, and processAnimation picks the fade-in, fade-out or
 * scale-gesture animator. All three animators share one listener that counts running animations;
 * when the count returns to zero, it copies the target state and drawable into the current ones
 * and notifies the ZoomBar. draw paints both drawables while they differ, and setCurrentValue
 * routes zoom values to them. A delayed automatic return to INIT is posted on a main-looper
 * handler and is cancelled whenever a new target is set.
 */
package com.huawei.camera2.ui.render.zoom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.internal.DispatchRunnable2;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import norrato.ProgressFlipAlphaUpdater;
import unnamed.AnimationUpdateDispatcher;

/**
 * The Zoom Bar Panel state manager
 */
public class ZoomStateManager {
    /**
     * The constant SWITCH_STATE_DELTA_X.
     */
    public static final float SWITCH_STATE_DELTA_X = 4;
    /**
     * The constant SWITCH_STATE_DELTA_Y.
     */
    public static final float SWITCH_STATE_DELTA_Y = AppUtil.dpToPixel(50);
    /**
     * The value is computed in pixels from 50 dp when the class is loaded.
     */
    private static final String TAG = ZoomStateManager.class.getSimpleName();
    private static final long FADE_IN_OUT_ANIMATION_TIME = 200;
    /**
     * The constant ANIMATION_OPEN_SCALE_DURATION.
     */
    public static final long ANIMATION_OPEN_SCALE_DURATION = 350;
    /**
     * The constant ALPHA_ANIMATION_START_VALUE.
     */
    public static final float ALPHA_ANIMATION_START_VALUE = 0.0f;
    /**
     * The constant ALPHA_ANIMATION_END_VALUE.
     */
    public static final float ALPHA_ANIMATION_END_VALUE = 1.0f;
    private static final long OPEN_STATE_AUTO_SWITCH_TIME = 1600;
    /**
     * This field is static, so every ZoomStateManager instance and the static getCurrentState
     * share one value, and the constructor leaves it unchanged.
     */
    private static ZoomUtils.State currentState = ZoomUtils.State.INIT;
    private static OnZoomStateChangeListener onZoomStateChangeListener;
    private ZoomDrawableInterface currentStateDrawable;
    /**
     * Stays null until the first updateTargetState, which is why getActionDrawable and draw check
     * it for null.
     */
    private ZoomDrawableInterface targetStateDrawable;
    private ZoomUtils.State targetState = ZoomUtils.State.INIT;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator scaleGestureAnimator;
    private ValueAnimator fadeOutAnimator;
    private ZoomInitStateDrawable initState;
    private ZoomOpenStateDrawable openState;
    private ZoomGestureStateDrawable gestureState;
    private ZoomBar zoomBar;
    private ZoomAnim zoomAnim;
    private ZoomDataManager zoomDataManager;
    /**
     * Bound to the main looper, so the delayed auto-switch runnable always runs on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by autoSwitch and removed both by rmvAutoSwitchRunnable and by every
     * updateTargetState call.
     */
    private Runnable autoSwitchRunnable = new DispatchRunnable2(this, 19);
    /**
     * The number of shared-listener animators that have started and not yet ended; the state
     * commit waits until it drops back to zero.
     */
    private int animatingCount = 0;
    /**
     * This one listener is attached to all three animators, so overlapping animations delay the
     * commit until the last one ends.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            animatingCount++;
            Log.debug(TAG, "animation start: " + animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel as well, so the count is
            // decremented only here and not in the cancel callback.
            animatingCount--;
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("animation end: ").append(animation.toString())
                    .append(", current animation count: "), animatingCount, TAG);
            // When two animators overlap, for example scale-gesture and fade-out, the first end
            // brings the count to 1 and only the second end reaches 0 and commits the state.
            if (animatingCount == 0) {
                Log.debug(TAG, "finish from state: " + currentState + " switch to target state: " + targetState);
                // The commit copies whatever target is set at end time, so a target changed during
                // the animation is the one that takes effect.
                currentState = targetState;
                currentStateDrawable = targetStateDrawable;
                zoomBar.invalidate();
                zoomBar.notifyStateChanged(currentState);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("animation cancel: ").append(animation.toString())
                    .append(", current animation count: "), animatingCount, TAG);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public ZoomStateManager(ZoomBar zoomBar, ZoomDataManager zoomDataManager, ZoomAnim zoomAnim, Bus bus) {
        this.zoomBar = zoomBar;
        this.zoomAnim = zoomAnim;
        this.zoomDataManager = zoomDataManager;
        initState = new ZoomInitStateDrawable(this.zoomBar, this, this.zoomDataManager, zoomAnim);
        openState = new ZoomOpenStateDrawable(this.zoomBar, this, this.zoomDataManager, zoomAnim, bus);
        gestureState = new ZoomGestureStateDrawable(this.zoomBar, this, this.zoomDataManager, zoomAnim);
        currentStateDrawable = initState;
        initAnimator();
    }

    // entry points used by the generated runnable and update listener classes
    public static void runAutoSwitchToInit(ZoomStateManager manager) {
        manager.autoSwitchToInit();
    }

    public static void runCrossFadeUpdate(ZoomStateManager manager, ValueAnimator animator) {
        manager.crossFadeUpdate(animator);
    }

    public static void runFadeOutUpdate(ZoomStateManager manager, ValueAnimator animator) {
        manager.fadeOutUpdate(animator);
    }

    /**
     * Cross-fades the two drawables: at fraction 0.3 the target is drawn at 0.3 and the current
     * drawable at 0.7, so the two values always sum to 1.
     */
    private void crossFadeUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        targetStateDrawable.fadeInOut(fraction);
        currentStateDrawable.fadeInOut(1 - fraction);
        zoomBar.invalidate();
    }

    /**
     * Only the target's alpha changes here; processAnimation sets the current drawable to 0 before
     * it starts the fade-in.
     */
    private void fadeInUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        targetStateDrawable.fadeInOut(fraction);
        zoomBar.invalidate();
    }

    /**
     * The current drawable's alpha follows the falling fraction, and the target stays hidden until
     * the last frame: at fraction 0.4 the current is 0.4 and the target 0, and at fraction 0 the
     * current is 0 and the target is shown at 1.
     */
    private void fadeOutUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        currentStateDrawable.fadeInOut(fraction);
        targetStateDrawable.fadeInOut(fraction > 0 ? 0 : 1);
        zoomBar.invalidate();
    }

    private void autoSwitchToInit() {
        Log.debug(TAG, "auto switch to init state");
        switchState(ZoomUtils.State.INIT);
    }

    /**
     * All three animators share the same 200 ms duration, the same interpolator and the counting
     * listener; only scale-gesture and fade-in run from 0 to 1, while fade-out runs from 1 to 0.
     */
    private void initAnimator() {
        scaleGestureAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        scaleGestureAnimator.setDuration(FADE_IN_OUT_ANIMATION_TIME);
        scaleGestureAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        scaleGestureAnimator.addListener(animatorListener);
        scaleGestureAnimator.addUpdateListener(new ProgressFlipAlphaUpdater(this, 4));
        fadeInAnimator = ValueAnimator.ofFloat(ALPHA_ANIMATION_START_VALUE, ALPHA_ANIMATION_END_VALUE);
        fadeInAnimator.setDuration(FADE_IN_OUT_ANIMATION_TIME);
        fadeInAnimator.addListener(animatorListener);
        fadeInAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        fadeInAnimator.addUpdateListener(animator -> fadeInUpdate(animator));
        fadeOutAnimator = ValueAnimator.ofFloat(ALPHA_ANIMATION_END_VALUE, ALPHA_ANIMATION_START_VALUE);
        fadeOutAnimator.setDuration(FADE_IN_OUT_ANIMATION_TIME);
        fadeOutAnimator.addListener(animatorListener);
        fadeOutAnimator.setInterpolator(DevkitUiUtil.getInterpolator(2130772025));
        fadeOutAnimator.addUpdateListener(new AnimationUpdateDispatcher(this, 1));
    }

    public static ZoomUtils.State getCurrentState() {
        return currentState;
    }

    /**
     * Returns null for any other State value, and updateTargetState dereferences the result
     * directly, so only these three states may be passed in.
     */
    private ZoomDrawableInterface getStateDrawable(ZoomUtils.State state) {
        ZoomBaseDrawable drawable = null;
        switch (state) {
            case INIT:
                drawable = initState;
                break;
            case SLIDE:
                drawable = gestureState;
                break;
            case OPEN:
                drawable = openState;
                break;
        }
        return drawable;
    }

    /**
     * Process state switch animation.
     */
    private void processAnimation() {
        // A running scale-gesture animator means a switch involving SLIDE is already under way.
        if (scaleGestureAnimator.isRunning()) {
            switch (currentState) {
                case SLIDE:
                case INIT:
                    // Reversing plays the gesture animation back toward its start rather than
                    // starting a second animation.
                    scaleGestureAnimator.reverse();
                    break;
                case OPEN:
                    // cross fade animation
                    scaleGestureAnimator.end();
                    fadeOutAnimator.start();
                    break;
            }
        } else if (fadeInAnimator.isRunning() && targetState == ZoomUtils.State.SLIDE) {
            // switch to slide state immediately
            fadeInAnimator.reverse();
            currentStateDrawable = gestureState;
            currentState = ZoomUtils.State.SLIDE;
        } else if (!fadeOutAnimator.isRunning()) {
            // Neither side is SLIDE here, so this is an INIT and OPEN change.
            if (currentStateDrawable != gestureState && targetStateDrawable != gestureState) {
                // cross fade animation
                if (targetStateDrawable instanceof ZoomOpenStateDrawable) {
                    // Hiding the current drawable first means only the incoming OPEN drawable
                    // fades in, from alpha 0 to 1.
                    currentStateDrawable.fadeInOut(0);
                    fadeInAnimator.start();
                } else if (currentStateDrawable instanceof ZoomOpenStateDrawable) {
                    fadeOutAnimator.start();
                }
            } else {
                // scale gesture animation
                scaleGestureAnimator.start();
            }
        }
    }

    /**
     * Works only from a settled OPEN state and commits INIT at once without an animator, so
     * animatingCount is not touched.
     */
    protected void setInitWithoutAnimation() {
        if (currentState != ZoomUtils.State.OPEN || targetState != ZoomUtils.State.OPEN) {
            Log.error(TAG, "current state or target state is not open");
            return;
        }

        updateTargetState(ZoomUtils.State.INIT);
        currentState = targetState;
        currentStateDrawable = targetStateDrawable;
        currentStateDrawable.fadeInOut(1);
        zoomBar.notifyStateChanged(currentState);
        zoomBar.invalidate();
    }

    /**
     * Sets on zoom state change listener.
     *
     * @param listener the listener
     */
    public static void setOnZoomStateChangeListener(OnZoomStateChangeListener listener) {
        Log.debug(TAG, "setOnZoomStateChangeListener");
        onZoomStateChangeListener = listener;
    }

    private void updateTargetState(ZoomUtils.State newState) {
        // Listeners are notified before the target fields change, so during these calls
        // targetState still holds the previous target.
        zoomBar.notifyStateWillChange(newState);
        zoomBar.slideSmoothZoomProcess(newState, false);
        if (onZoomStateChangeListener != null) {
            Log.debug(TAG, "slideSmoothZoomProcess newState = " + newState);
            onZoomStateChangeListener.onZoomStateChangeListener(newState);
        }
        Log.debug(TAG, "Current state: " + currentState + ", target state: " + newState);
        // Any pending auto-switch is dropped, so a switch made by the user is not overridden 1600
        // ms later.
        rmvAutoSwitchRunnable();
        targetState = newState;
        targetStateDrawable = getStateDrawable(newState);
        // The drawable gets the current zoom value and colour before processAnimation starts an
        // animator, so its first frame draws up-to-date data.
        targetStateDrawable.setCurrentValue(zoomDataManager.getCurrentValue());
        targetStateDrawable.setPaintColor(zoomDataManager.getPaintColor());
        targetStateDrawable.init(true);

        if (UiUtil.isNewZoomSupported()) {
            zoomBar.setCurrentState(targetState);
            zoomBar.initCircleChildView();
        }
    }

    /**
     * Start auto switch to init after 1600ms.
     */
    public void autoSwitch() {
        // The runnable is posted again on every call without first removing a pending copy, so two
        // calls before a state change leave two posts queued.
        handler.postDelayed(autoSwitchRunnable, OPEN_STATE_AUTO_SWITCH_TIME);
    }

    /**
     * Draws the target and current state drawables.
     *
     * @param canvas the canvas used for rendering
     */
    public void draw(@NonNull Canvas canvas) {
        // The target is painted first and the current drawable second, so the current drawable is
        // drawn on top during a transition.
        if (targetStateDrawable != null) {
            if (targetStateDrawable != currentStateDrawable) { // avoid draw twice.
                targetStateDrawable.draw(canvas);
            }
        }

        if (currentStateDrawable != null) {
            currentStateDrawable.draw(canvas);
        }
    }

    /**
     * Fast forward the current animation to its end frame synchronously
     */
    protected void finishAnimation() {
        // Only the fade-out is fast-forwarded; a running fade-in or scale-gesture animator keeps
        // playing.
        if (fadeOutAnimator.isRunning()) {
            fadeOutAnimator.end();
        }
    }

    /**
     * Gets the drawable that handles actions: the target state drawable if set, else the current one.
     *
     * @return drawable
     */
    public ZoomDrawableInterface getActionDrawable() {
        // Before the first switch, targetStateDrawable is null and the init drawable set in the
        // constructor is returned.
        ZoomDrawableInterface drawable = targetStateDrawable;
        if (drawable == null) {
            drawable = currentStateDrawable;
        }
        return drawable;
    }

    /**
     * Gets current state drawable, for rendering
     *
     * @return current state drawable
     */
    public ZoomDrawableInterface getCurrentStateDrawable() {
        return currentStateDrawable;
    }

    /**
     * Gets main looper handler
     *
     * @return main looper handler
     */
    public Handler getMainHandler() {
        return handler;
    }

    /**
     * Gets target state drawable, for rendering
     *
     * @return target state drawable
     */
    public ZoomDrawableInterface getTargetStateDrawable() {
        return targetStateDrawable;
    }

    /**
     * Whether a state switch is in progress.
     *
     * @return state switching ? true : false;
     */
    public boolean isSwitchAnimating() {
        // Compares states, not animators: after the SLIDE shortcut in processAnimation both states
        // are SLIDE, so this returns false even while the reversed fade-in is still playing.
        return targetState != currentState;
    }

    /**
     * Call when the view size changed.
     */
    public void onSizeChanged() {
        initState.onSizeChanged();
        openState.onSizeChanged();
        gestureState.onSizeChanged();
    }

    /**
     * Switches from open state back to init state with the fade out animation.
     */
    public void resetToInit() {
        if (currentState == ZoomUtils.State.OPEN && targetState == ZoomUtils.State.OPEN) {
            updateTargetState(ZoomUtils.State.INIT);
            // The fade-out is started without checking whether it is already running; the guard
            // above passes only when no switch is pending.
            fadeOutAnimator.start();
        }
    }

    /**
     * remove auto switch to init runnable
     */
    public void rmvAutoSwitchRunnable() {
        handler.removeCallbacks(autoSwitchRunnable);
    }

    /**
     * Update the relate data immediately.
     *
     * @param value newValue
     */
    public void setCurrentValue(float value) {
        // During a transition the target always receives the value; the current drawable also
        // receives it unless it is the OPEN drawable. For example, during OPEN to INIT only the
        // init drawable is updated, while during INIT to OPEN both are updated.
        if (targetStateDrawable != null) {
            if (targetStateDrawable != currentStateDrawable) {
                targetStateDrawable.setCurrentValue(value);
                if (currentStateDrawable instanceof ZoomOpenStateDrawable) {
                    return; // avoid set twice
                }
            }
        }
        currentStateDrawable.setCurrentValue(value);
    }

    /**
     * Switch state.
     *
     * @param newState new state
     */
    public boolean switchState(ZoomUtils.State newState) {
        // Requests are compared with the target rather than the current state, so repeating an
        // in-flight target returns false without restarting its animation.
        if (targetState == newState) {
            return false;
        }

        // disable gesture, but allow switch to INIT state
        if (!zoomBar.isEnabled() && newState != ZoomUtils.State.INIT) {
            Log.debug(TAG, "zoom is disable absolutely");
            return false;
        }

        // open state not supported
        if (!zoomBar.isSupportOpenState() && newState == ZoomUtils.State.OPEN) {
            return false;
        }

        // do not switch from SLIDE state to OPEN state directly
        if (newState == ZoomUtils.State.OPEN && targetState == ZoomUtils.State.SLIDE) {
            return false;
        }

        updateTargetState(newState);
        processAnimation();
        // true means a new target was recorded and its animation chosen; it does not mean the
        // switch has finished.
        return true;
    }

    /**
     * The interface Zoom state change listener.
     */
    public interface OnZoomStateChangeListener {
        /**
         * Zoom state new state.
         *
         * @param state new state
         */
        void onZoomStateChangeListener(ZoomUtils.State state);
    }
}
