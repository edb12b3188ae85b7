/*
 * Computes dot sizes, scales, interpolation curves, measured dimensions and touch decisions for a
 * dot page indicator, and keeps one process-wide record of swipe timing. A dot's growth factor
 * shrinks as its index rises and stops shrinking at index 10. The touch helpers read the drag
 * start and threshold from a SwipeState, and the bounds and dot centres from an
 * IndicatorLayoutState. updateSwipeTiming must run on each touch event before isFastEvent or
 * isSlowEvent is read, because those two only return what the last update stored.
 */
package com.huawei.uikit.hwdotspageindicator.widget;

import android.animation.TimeInterpolator;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwcommon.anim.HwCubicBezierInterpolator;

/**
 * Helper class for indicator
 */
class DotIndicatorHelper {
    private static final float BEZIER_X1 = 0.33f;
    private static final float ZERO_FLOAT = 0.0f;
    private static final float BEZIER_X2 = 0.67f;
    private static final float SHRINK_X1 = 0.2f;
    private static final float ORIGIN_Y = 0.0f;
    private static final float ORIGIN_X = 0.0f;
    private static final float SPRING_X1 = 0.1f;
    private static final float SPRING_Y1 = 0.2f;
    private static final float SPRING_X2 = 0.48f;
    private static final int MAX_DOT_STEP = 10;
    private static final float SCALE_MAX = 1.0f;
    private static final float SCALE_MARGIN = 0.05f;
    private static final float BASE_SCALE = 0.225f;
    private static final float DOT_SIZE_STEP = 0.0125f;
    private static final float UNIT_VALUE = 1.0f;
    private static final int TWO_STEP = 2;
    private static final String LOG_TAG = "HwIndicatorHelper";
    private static final boolean DEBUG_ENABLED = false;
    private static final float WAVE_X1 = 0.37f;
    private static final float WAVE_Y1 = 0.16f;
    private static final float WAVE_X2 = 0.57f;
    private static final float WAVE_Y2 = 0.88f;
    private static final float DECELERATE_X1 = 0.7f;
    private static final float DECELERATE_Y1 = 0.12f;
    private static final float DECELERATE_X2 = 0.78f;
    private static final float DECELERATE_Y2 = 0.27f;
    private static final float FADE_X1 = 0.97f;
    private static final float FADE_X2 = 0.96f;
    private static final float FADE_Y2 = 0.51f;
    private static final float SNAP_X1 = 0.37f;
    private static final float SNAP_Y1 = 0.16f;
    private static final float SNAP_X2 = 0.0f;
    private static final float SNAP_Y2 = 1.03f;
    private static final float SLIDE_X1 = 0.05f;
    private static final float SLIDE_X2 = 0.45f;
    private static final float SLIDE_Y2 = 1.13f;
    private static final float SETTLE_X1 = 0.65f;
    private static final float BOUNCE_CONTROL_Y = -0.04f;
    private static final float OVERSHOOT_X2 = 0.57f;
    private static final float OVERSHOOT_Y2 = 2f;
    private static final float MIN_SCALE_RATIO = 0.8f;

    private static final int NO_INDEX = -1;
    private static final long FAST_INTERVAL_MS = 100;
    private static final long SLOW_INTERVAL_MS = 200;

    private static final int SAMPLE_STEP = 5;
    private static final int SAMPLE_COUNT = 100;

    private static long lastEventTime = 0;
    private static boolean fastEvent = false;
    private static boolean slowEvent = false;

    private DotIndicatorHelper() {
    }

    /**
     * The growth factor is 0.225 minus 0.0125 per index, with the index capped at 10. Width is (1
     * + 2 × factor) × baseSize, truncated by the int cast. Example: index 0 with baseSize 20 gives
     * 1.45 × 20 = 29, and any index of 10 or more gives about 1.2 × 20 = 24.
     */
    public static int computeDotWidth(int dotIndex, float baseSize) {
        float rawScale = BASE_SCALE - DOT_SIZE_STEP * Math.min(dotIndex, MAX_DOT_STEP);
        return (int) ((UNIT_VALUE + rawScale * TWO_STEP) * baseSize);
    }

    /**
     * Returns a pair of dot scale and position shift. The scale uses the raw progress, baseScale ×
     * (1 + |rawProgress| × growth factor), so negative progress grows a dot just as positive
     * progress does. The shift uses the interpolated p, baseWidthUnit × ((1 − p) × 0.2 + 0.8).
     * Example: index 0, rawProgress 1 with p = 1, baseScale 1 and baseWidthUnit 10 give scale
     * 1.225 and shift 8.
     */
    public static Pair<Float, Float> computeDotScaleAndOffset(@NonNull TimeInterpolator interpolator,
                                                              float rawProgress, int dotIndex,
                                                              float baseScale, float baseWidthUnit) {
        float step = BASE_SCALE - DOT_SIZE_STEP * Math.min(dotIndex, MAX_DOT_STEP);
        float progress = interpolator.getInterpolation(rawProgress);
        float scaleAdjust = (SCALE_MAX - progress) * (SCALE_MAX - MIN_SCALE_RATIO) + MIN_SCALE_RATIO;
        float positionShift = baseWidthUnit * scaleAdjust;
        float dotScale = baseScale + Math.abs(rawProgress) * step * baseScale;
        return new Pair<>(dotScale, positionShift);
    }

    /**
     * A result at or above 1.0 is pulled back to 0.95, not to 1.0. Example: 0.98 with delta 1
     * gives 1.03, which is returned as 0.95. No lower bound is applied.
     */
    public static float clampScale(float rawScale, float progressDelta) {
        float updated = rawScale + progressDelta * SCALE_MARGIN;
        return Float.compare(updated, SCALE_MAX) >= 0 ? (SCALE_MAX - SCALE_MARGIN) : updated;
    }

    /**
     * Samples t = 0.00, 0.05 … 0.95, which is twenty points, and never samples t = 1. Only a
     * strictly larger difference replaces the best, so ties keep the earliest t. Curves that never
     * differ return 0, as does a null argument.
     */
    public static float findPeakDivergence(TimeInterpolator interpA, TimeInterpolator interpB) {
        float bestT = ZERO_FLOAT;
        float maxDiff = ZERO_FLOAT;

        if (interpA == null || interpB == null) {
            return bestT;
        }

        for (int i = 0; i < SAMPLE_COUNT; i += SAMPLE_STEP) {
            float percent = i / (float) SAMPLE_COUNT;
            float valA = interpA.getInterpolation(percent);
            float valB = interpB.getInterpolation(percent);
            float diff = Math.abs(valA - valB);

            if (diff > maxDiff) {
                maxDiff = diff;
                bestT = percent;
            }
        }

        return bestT;
    }

    /**
     * Each factory builds a new instance from its constants on every call, so two calls never
     * return the same object.
     */
    public static TimeInterpolator createEaseInOutInterpolator() {
        return new HwCubicBezierInterpolator(BEZIER_X1, ZERO_FLOAT, BEZIER_X2, UNIT_VALUE);
    }

    public static TimeInterpolator createEaseInInterpolator() {
        return new HwCubicBezierInterpolator(SCALE_MAX, ZERO_FLOAT, SCALE_MAX, SCALE_MAX);
    }

    public static TimeInterpolator createAccelerateInterpolator() {
        return new HwCubicBezierInterpolator(SHRINK_X1, ORIGIN_X, SCALE_MAX, SCALE_MAX);
    }

    public static TimeInterpolator createWaveInterpolator() {
        return new HwCubicBezierInterpolator(WAVE_X1, WAVE_Y1, WAVE_X2, WAVE_Y2);
    }

    public static TimeInterpolator createSpringInterpolator() {
        return new HwCubicBezierInterpolator(SPRING_X1, SPRING_Y1, SPRING_X2, SCALE_MAX);
    }

    public static TimeInterpolator createDecelerateInterpolator() {
        return new HwCubicBezierInterpolator(DECELERATE_X1, DECELERATE_Y1, DECELERATE_X2, DECELERATE_Y2);
    }

    public static TimeInterpolator createFadeOutInterpolator() {
        return new HwCubicBezierInterpolator(FADE_X1, ZERO_FLOAT, FADE_X2, FADE_Y2);
    }

    public static TimeInterpolator createSettleInterpolator() {
        return new HwCubicBezierInterpolator(SETTLE_X1, BOUNCE_CONTROL_Y, OVERSHOOT_X2, OVERSHOOT_Y2);
    }

    public static TimeInterpolator createSlideInterpolator() {
        return new HwCubicBezierInterpolator(SHRINK_X1, SLIDE_X1, SLIDE_X2, SLIDE_Y2);
    }

    public static TimeInterpolator createSnapInterpolator() {
        return new HwCubicBezierInterpolator(SNAP_X1, SNAP_Y1, SNAP_X2, SNAP_Y2);
    }

    /**
     * Under AT_MOST the given desiredWidth is kept; under any other mode the width becomes the
     * spec size. For height, EXACTLY takes the spec size, while AT_MOST and UNSPECIFIED take the
     * smaller of the spec size and desiredHeight. Example: a height of AT_MOST 40 with desired 60
     * becomes 40.
     */
    public static Pair<Integer, Integer> measureDimensions(int widthSpec, int heightSpec, int desiredWidth,
                                                           int desiredHeight) {
        int measuredWidth = View.MeasureSpec.getSize(widthSpec);
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        if (widthMode != View.MeasureSpec.AT_MOST) {
            desiredWidth = measuredWidth;
        }
        int measuredHeight = View.MeasureSpec.getSize(heightSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        if (heightMode == View.MeasureSpec.AT_MOST || heightMode == View.MeasureSpec.UNSPECIFIED) {
            desiredHeight = Math.min(measuredHeight, desiredHeight);
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            desiredHeight = measuredHeight;
        }
        return new Pair<>(desiredWidth, desiredHeight);
    }

    /**
     * A drag counts once its distance reaches the threshold; a distance equal to the threshold
     * passes. In LTR a rightward drag needs canGoRight and a leftward drag needs canGoLeft, and
     * RTL swaps the pairs. Example: start 100, touchX 160, threshold 50, LTR with canGoRight gives
     * true. A zero delta always gives false.
     */
    public static boolean isSwipeBeyondThreshold(@NonNull SwipeState state, float touchX, boolean rtlLayout, boolean canGoLeft, boolean canGoRight) {
        float delta = touchX - state.getTouchStartX();
        float distance = Math.abs(delta);

        if (distance < state.getSwipeThreshold()) {
            return false;
        }
        if (delta > 0 && canGoRight && !rtlLayout) return true;
        if (delta < 0 && canGoLeft && !rtlLayout) return true;
        if (delta < 0 && canGoRight && rtlLayout) return true;
        return delta > 0 && canGoLeft && rtlLayout;
    }

    /**
     * Applies the same direction rule as isSwipeBeyondThreshold but skips the distance check, so
     * any nonzero drag toward an allowed side returns true.
     */
    public static boolean shouldScrollForward(@NonNull SwipeState state, float touchX, boolean rtlLayout,
                                              boolean canGoLeft, boolean canGoRight) {
        float delta = touchX - state.getTouchStartX();
        return (!rtlLayout && canGoRight && delta > 0)
                || (rtlLayout && canGoRight && delta < 0)
                || (!rtlLayout && canGoLeft && delta < 0)
                || (rtlLayout && canGoLeft && delta > 0);
    }

    /**
     * When rtlLayout matches the state's own rtl flag, the swapped bound getters and the swapped
     * comparisons cancel out. Either way the test becomes viewBounds.left ≤ x < viewBounds.right
     * and top ≤ y < bottom.
     */
    public static boolean isInsideTrack(@NonNull IndicatorLayoutState data, boolean rtlLayout, float x, float y) {
        float right = data.getRightBound();
        float top = data.getTopBound();
        float left = data.getLeftBound();
        float bottom = data.getBottomBound();

        if (rtlLayout) {
            return x >= left && x < right && y >= top && y < bottom;
        }
        return x >= right && x < left && y >= top && y < bottom;
    }

    /**
     * Returns the first hit in index order, or −1. Each centre is (dotPositions[idx],
     * getDotRadius()). The selected dot hits within the larger of offsetY and threshold; every
     * other dot uses threshold, and both bounds are inclusive. Example: a dot at x 30 with radius
     * value 10 and a touch at (33, 14) give distance 5, which is a hit when threshold is 5.
     */
    public static int findHitDotIndex(@NonNull IndicatorLayoutState data, float offsetY,
                                      float threshold, float touchX, float touchY) {
        float[] dotPositions = data.getDotPositions();
        if (dotPositions == null) {
            return NO_INDEX;
        }
        int total = dotPositions.length;
        for (int idx = 0; idx < total; idx++) {
            double distX = Math.pow(dotPositions[idx] - touchX, TWO_STEP);
            double distY = Math.pow(data.getDotRadius() - touchY, TWO_STEP);
            float distance = (float) Math.sqrt(distY + distX);
            if ((data.getSelectedIndex() == idx && Float.compare(distance, offsetY) <= 0)
                    || Float.compare(distance, threshold) <= 0) {
                return idx;
            }
        }
        return NO_INDEX;
    }

    /**
     * The static fields are shared by every caller. The first call only records the time. A
     * non-moving event clears both flags but keeps the stored time, so gaps are measured between
     * moving events. Example gaps: 80 ms sets both flags, 150 ms sets only slow, and 250 ms clears
     * both.
     */
    public static void updateSwipeTiming(boolean moving) {
        long currentTime = SystemClock.uptimeMillis();

        if (lastEventTime == 0) {
            lastEventTime = currentTime;
            return;
        }
        if (!moving) {
            fastEvent = false;
            slowEvent = false;
            return;
        }
        long diff = currentTime - lastEventTime;

        if (diff < SLOW_INTERVAL_MS) {
            slowEvent = true;
        } else {
            slowEvent = false;
        }

        if (diff < FAST_INTERVAL_MS) {
            fastEvent = true;
        } else {
            fastEvent = false;
        }

        lastEventTime = currentTime;
    }

    public static boolean isFastEvent() {
        return fastEvent;
    }

    public static boolean isSlowEvent() {
        return slowEvent;
    }

    /**
     * The helpers read only touchStartX and swipeThreshold; the other fields are just stored and
     * returned. With the default threshold of 0, any nonzero drag passes the distance check.
     */
    static class SwipeState {
        private boolean enabled = true;
        private float touchStartX;
        private float touchSlop;
        private float swipeDistance;
        private float swipeThreshold;
        private float swipeEnd;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public float getTouchStartX() {
            return touchStartX;
        }

        public void setTouchStartX(float touchStartX) {
            this.touchStartX = touchStartX;
        }

        public float getTouchSlop() {
            return touchSlop;
        }

        public void setTouchSlop(float touchSlop) {
            this.touchSlop = touchSlop;
        }

        public float getSwipeEnd() {
            return swipeEnd;
        }

        public void setSwipeEnd(float swipeEnd) {
            this.swipeEnd = swipeEnd;
        }

        public float getSwipeThreshold() {
            return swipeThreshold;
        }

        public void setSwipeThreshold(float swipeThreshold) {
            this.swipeThreshold = swipeThreshold;
        }

        public float getSwipeDistance() {
            return swipeDistance;
        }

        public void setSwipeDistance(float swipeDistance) {
            this.swipeDistance = swipeDistance;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
