/*
 * Holds loading-ring settings: an optional start fade and the lengths of the start and end fades,
 * on top of the base duration.
 */
package com.huawei.camera2.ui.element.drawable.configuration;

/**
 * Configuration for drawable of loading.
 */
public class LoadingDrawableConfiguration extends DrawableConfiguration {
    private boolean isHasStartFade;
    private long startFadeDuration;
    private long endFadeDuration;

    public LoadingDrawableConfiguration() {
        // The defaults are a 1500 ms duration with a 175 ms start fade and a 150 ms end fade. No
        // setter changes the start fade length.
        startFadeDuration = 175;
        endFadeDuration = 150;
        setDuration(1_500);
    }

    public LoadingDrawableConfiguration(boolean isHasStartFade) {
        startFadeDuration = 175;
        endFadeDuration = 150;
        setDuration(1_500);
        this.isHasStartFade = isHasStartFade;
    }

    public LoadingDrawableConfiguration(boolean isHasStartFade, long durationInMs) {
        startFadeDuration = 175;
        endFadeDuration = 150;
        setDuration(durationInMs);
        this.isHasStartFade = isHasStartFade;
    }

    public boolean isHasStartFade() {
        return isHasStartFade;
    }

    public long getStartFadeDuration() {
        return startFadeDuration;
    }

    public long getEndFadeDuration() {
        return endFadeDuration;
    }

    public void setEndFadeDuration(long durationInMs) {
        endFadeDuration = durationInMs;
    }


}
