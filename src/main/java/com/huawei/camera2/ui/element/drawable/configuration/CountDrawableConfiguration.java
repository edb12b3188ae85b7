/*
 * Holds count-ring settings: whether the count ends with a fade, how long that fade lasts, the
 * ring's direction, and the base duration.
 */
package com.huawei.camera2.ui.element.drawable.configuration;

/**
 * Count Drawable Configuration.
 */
public class CountDrawableConfiguration extends DrawableConfiguration {
    private boolean isHasEndFade;
    private long endFadeDuration;
    private boolean isClockwise;

    public CountDrawableConfiguration() {
        // The defaults are a 1000 ms count with a 250 ms end fade; the no-argument form leaves
        // both end fade and clockwise false.
        endFadeDuration = 250;
        setDuration(1_000);
    }

    public CountDrawableConfiguration(boolean isHasEndFade, boolean isClockwise) {
        endFadeDuration = 250;
        setDuration(1_000);
        this.isHasEndFade = isHasEndFade;
        this.isClockwise = isClockwise;
    }

    public CountDrawableConfiguration(boolean isHasEndFade, boolean isClockwise, long durationInMs) {
        endFadeDuration = 250;
        setDuration(durationInMs);
        this.isHasEndFade = isHasEndFade;
        this.isClockwise = isClockwise;
    }

    public boolean isHasEndFade() {
        return isHasEndFade;
    }

    public long getEndFadeDuration() {
        return endFadeDuration;
    }

    public boolean isClockwise() {
        return isClockwise;
    }

    /**
     * Despite its name, this changes only the end fade length and not the base duration.
     */
    public void setFadeDuration(long durationInMs) {
        endFadeDuration = durationInMs;
    }

    public void setClockwise(boolean clockwise) {
        isClockwise = clockwise;
    }
}
