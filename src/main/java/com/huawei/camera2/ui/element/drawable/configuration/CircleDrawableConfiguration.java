/*
 * Holds the settings a circle drawable animation reads: the zoom direction and its target scale,
 * the zoom and fade timings, and a flag marking zoom as the main animation. Chained setters fill
 * the fields one by one, and the update overloads overwrite several at once. updateIsZoomMain
 * recomputes the flag from whatever timings are stored.
 */
package com.huawei.camera2.ui.element.drawable.configuration;

import android.view.animation.Interpolator;

/**
 * CircleDrawableConfiguration.
 */
public class CircleDrawableConfiguration extends DrawableConfiguration {
    private float maxRatioValue;
    private float minRatioValue;
    private long fadeDuration;
    private long fadeDelay;
    private long zoomDelay;
    private boolean isSupportMainZoom;

    public CircleDrawableConfiguration() {
        super();
        // No setter writes maxRatioValue, so it stays 1.0; only the 0.9 lower bound can be
        // changed.
        maxRatioValue = 1.0f;
        minRatioValue = 0.9f;
    }

    public float getMaxRatio() {
        return maxRatioValue;
    }

    public float getMinRatio() {
        return minRatioValue;
    }

    public boolean isSupportMainZoom() {
        return isSupportMainZoom;
    }

    /**
     * Sets the zoom duration.
     *
     * @param durationMs zoom duration in ms
     * @return CircleDrawableConfiguration
     */
    public CircleDrawableConfiguration setZoomDuration(long durationMs) {
        setDuration(durationMs);
        return this;
    }

    public CircleDrawableConfiguration setZoomDelay(long zoomDelay) {
        this.zoomDelay = zoomDelay;
        return this;
    }

    public CircleDrawableConfiguration setFadeDelay(long fadeDelay) {
        this.fadeDelay = fadeDelay;
        return this;
    }

    public CircleDrawableConfiguration setFadeDuration(long fadeDuration) {
        this.fadeDuration = fadeDuration;
        return this;
    }

    public CircleDrawableConfiguration setMinRatio(float minRatio) {
        this.minRatioValue = minRatio;
        return this;
    }

    public CircleDrawableConfiguration setMainZoom(boolean isMainZoom) {
        isSupportMainZoom = isMainZoom;
        return this;
    }

    /**
     * Skips the base update, so a null interpolator replaces the stored one and the duration is
     * set unconditionally. It also disables fading and clears only the zoom delay.
     */
    public void update(int zoomType, Interpolator interpolator, long durationMs, float minRatio) {
        this.zoomType = zoomType;
        this.interpolator = interpolator;
        setDuration(durationMs);
        this.minRatioValue = minRatio;
        fadeType = FADE_NO;
        zoomDelay = 0;
        isSupportMainZoom = true;
    }

    @Override
    public void update(int zoomType, int fadeType, Interpolator interpolator, long zoomDuration) {
        super.update(zoomType, fadeType, interpolator, zoomDuration);
        // Only the flag is recomputed here: any zoom type other than ZOOM_NO makes zoom main.
        isSupportMainZoom = zoomType != ZOOM_NO;
    }

    public void updateIsZoomMain() {
        // With a duration of 200, zoomDelay 0, fadeDuration 300 and fadeDelay 50, this compares
        // 200 with 250, so the fade is main and the flag becomes false.
        isSupportMainZoom = getDuration() - zoomDelay >= fadeDuration - fadeDelay;
    }

    public void update(int zoomType, int fadeType, Interpolator interpolator, long zoomDuration, float minRatio) {
        super.update(zoomType, fadeType, interpolator, zoomDuration);
        this.minRatioValue = minRatio;
        // The fade mirrors the zoom with the same length and no delays, so zoom counts as main.
        zoomDelay = 0;
        fadeDelay = 0;
        fadeDuration = zoomDuration;
        isSupportMainZoom = true;
    }

    public float getToRatio() {
        // ZOOM_IN targets getMinRatio and ZOOM_OUT targets getMaxRatio (1.0); any other type gives
        // -1.
        return zoomType == ZOOM_IN ? getMinRatio() : (zoomType == ZOOM_OUT ? getMaxRatio() : -1);
    }

    public long getZoomDelay() {
        return zoomDelay;
    }

    public long getFadeDelay() {
        return fadeDelay;
    }

    public long getFadeDuration() {
        return fadeDuration;
    }

    @Override
    public CircleDrawableConfiguration setZoomType(int zoomType) {
        super.setZoomType(zoomType);
        return this;
    }

    @Override
    public CircleDrawableConfiguration setFadeType(int fadeType) {
        super.setFadeType(fadeType);
        return this;
    }

    @Override
    public CircleDrawableConfiguration setInterpolator(Interpolator interpolator) {
        super.setInterpolator(interpolator);
        return this;
    }
}
