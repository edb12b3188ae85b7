/*
 * Stand-in for com.huawei.uikit.hwoverscrolllayout.utils.HwSpringBackHelper of the maker's UI kit: the spring
 * animation that brings an overscrolled layout back in place.
 */
package com.huawei.uikit.hwoverscrolllayout.utils;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Computes the scroll position of a spring-back (from an overscrolled position back to rest) or of an overfling
 * (out past the edge by the fling's momentum and back), one axis at a time, as a Scroller does.
 */
public class HwSpringBackHelper {
    private static final int AXIS_X = 1;

    private static final int AXIS_Y = 2;

    private static final long SPRING_BACK_DURATION_MS = 300L;

    private static final long OVER_FLING_DURATION_MS = 400L;

    private static final float OVER_FLING_SECONDS = 0.05f;

    private static final float MAX_OVER_FLING_RATIO = 0.25f;

    private final Interpolator interpolator = new DecelerateInterpolator();

    private int axis = AXIS_Y;

    private int start;

    private int end;

    private int amplitude;

    private boolean isOverFling;

    private long startTime;

    private long duration;

    private int current;

    private boolean finished = true;

    /**
     * Creates an idle helper.
     */
    public HwSpringBackHelper() {
    }

    /**
     * Starts a spring-back.
     *
     * @param startPos the overscrolled position
     * @param endPos the rest position
     * @param axis 1 for the x axis, 2 for the y axis
     */
    public void startScroll(int startPos, int endPos, int axis) {
        begin(axis, startPos, endPos, 0, false, SPRING_BACK_DURATION_MS);
    }

    /**
     * Starts an overfling along the x axis: out past the rest position by the fling's momentum, then back.
     *
     * @param view the overscrolling view (its width bounds the excursion)
     * @param restPos the rest position
     * @param velocity the fling velocity in pixels per second
     * @param elapsed how long the fling has run, in milliseconds (a later fling has less momentum left)
     */
    public void overFlingX(View view, int restPos, float velocity, long elapsed) {
        begin(AXIS_X, restPos, restPos, excursion(view.getWidth(), velocity, elapsed), true, OVER_FLING_DURATION_MS);
    }

    /**
     * Starts an overfling along the y axis: out past the rest position by the fling's momentum, then back.
     *
     * @param view the overscrolling view (its height bounds the excursion)
     * @param restPos the rest position
     * @param velocity the fling velocity in pixels per second
     * @param elapsed how long the fling has run, in milliseconds (a later fling has less momentum left)
     */
    public void overFlingY(View view, int restPos, float velocity, long elapsed) {
        begin(AXIS_Y, restPos, restPos, excursion(view.getHeight(), velocity, elapsed), true, OVER_FLING_DURATION_MS);
    }

    private static int excursion(int size, float velocity, long elapsed) {
        float remaining = Math.max(0f, 1f - elapsed / (float) OVER_FLING_DURATION_MS);
        float distance = -velocity * OVER_FLING_SECONDS * remaining;
        float max = size * MAX_OVER_FLING_RATIO;
        return (int) Math.max(-max, Math.min(max, distance));
    }

    private void begin(int newAxis, int startPos, int endPos, int newAmplitude, boolean overFling, long newDuration) {
        axis = newAxis;
        start = startPos;
        end = endPos;
        amplitude = newAmplitude;
        isOverFling = overFling;
        duration = newDuration;
        current = startPos;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        finished = false;
    }

    /**
     * Advances the animation to now.
     *
     * @return true while the animation runs
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }
        long passed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        if (passed >= duration) {
            current = end;
            finished = true;
            return true;
        }
        float fraction = passed / (float) duration;
        if (isOverFling) {
            current = start + (int) (amplitude * Math.sin(Math.PI * fraction));
        } else {
            current = start + Math.round((end - start) * interpolator.getInterpolation(fraction));
        }
        return true;
    }

    /**
     * Returns the current x position (the rest position 0 when the animation runs along y).
     *
     * @return the position
     */
    public int getCurrX() {
        return axis == AXIS_X ? current : 0;
    }

    /**
     * Returns the current y position (the rest position 0 when the animation runs along x).
     *
     * @return the position
     */
    public int getCurrY() {
        return axis == AXIS_Y ? current : 0;
    }

    /**
     * Returns whether the animation has ended.
     *
     * @return true when idle
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Stops the animation where it is.
     */
    public void abortAnimation() {
        finished = true;
    }

    /**
     * Damps a pull: the farther the layout is already pulled, the less a finger movement moves it.
     *
     * @param size the size of the layout along the pull
     * @param delta the finger movement
     * @param distance the current overscroll distance
     * @return the damped movement
     */
    public float getDynamicCurvedRateDelta(int size, float delta, float distance) {
        if (size <= 0) {
            return delta;
        }
        float ratio = Math.min(1f, Math.abs(distance) / size);
        float rate = (1f - ratio) * (1f - ratio);
        return delta * rate;
    }
}
