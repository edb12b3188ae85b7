/*
 * Holds the settings a capsule drawable animation reads: the zoom direction and its scale bounds,
 * the zoom and fade timings, and whether zoom is the main animation. Setters return this so calls
 * can be chained. The update overloads reset groups of fields at once, and updateIsZoomMain
 * derives the main-zoom flag from timings set earlier.
 */
package com.huawei.camera2.ui.element.drawable.configuration;

import android.view.animation.Interpolator;

/**
 * CapsuleDrawableConfiguration.
 */
public class CapsuleDrawableConfiguration extends DrawableConfiguration {
    private float maxRatio;
    private float minRatio;
    private long fadeDuration;
    private long fadeDelay;
    private long zoomDelay;
    private boolean isMainZoom;

    public CapsuleDrawableConfiguration() {
        super();
        // The defaults scale between 0.9 and 1.0, which are the two targets getToRatio chooses
        // from.
        maxRatio = 1.0f;
        minRatio = 0.9f;
    }

    public float getMaxRatio() {
        return maxRatio;
    }

    public float getMinRatio() {
        return minRatio;
    }

    public boolean isMainZoom() {
        return isMainZoom;
    }

    /**
     * Sets the zoom duration.
     *
     * @param duration duration
     * @return ref of CapsuleDrawableConfiguration
     */
    public CapsuleDrawableConfiguration setZoomDuration(long duration) {
        setDuration(duration);
        return this;
    }

    public CapsuleDrawableConfiguration setZoomDelay(long zoomDelay) {
        this.zoomDelay = zoomDelay;
        return this;
    }

    public CapsuleDrawableConfiguration setFadeDelay(long fadeDelay) {
        this.fadeDelay = fadeDelay;
        return this;
    }

    public CapsuleDrawableConfiguration setFadeDuration(long fadeDuration) {
        this.fadeDuration = fadeDuration;
        return this;
    }

    public CapsuleDrawableConfiguration setMinRatio(float minRatio) {
        this.minRatio = minRatio;
        return this;
    }

    public CapsuleDrawableConfiguration setMaxRatio(float maxRatio) {
        this.maxRatio = maxRatio;
        return this;
    }

    public CapsuleDrawableConfiguration setMainZoom(boolean mainZoom) {
        isMainZoom = mainZoom;
        return this;
    }

    /**
     * Writes the fields directly instead of going through the base update, so a null interpolator
     * is stored and the duration is always replaced. Fade is switched off and zoom is made main,
     * while fade delay and fade duration keep their values.
     */
    public void update(int zoomType, Interpolator interpolator, long duration, float minRatio) {
        this.zoomType = zoomType;
        this.interpolator = interpolator;
        setDuration(duration);
        this.minRatio = minRatio;
        fadeType = FADE_NO;
        zoomDelay = 0;
        isMainZoom = true;
    }

    public void update(int zoomType, int fadeType, Interpolator interpolator, long durationInMs, float minRatio) {
        super.update(zoomType, fadeType, interpolator, durationInMs);
        this.minRatio = minRatio;
        // Both delays are cleared and the fade takes the zoom's length, so zoom is treated as
        // main.
        zoomDelay = 0;
        fadeDelay = 0;
        fadeDuration = durationInMs;
        isMainZoom = true;
    }

    @Override
    public void update(int zoomType, int fadeType, Interpolator interpolator, long zoomDuration) {
        super.update(zoomType, fadeType, interpolator, zoomDuration);
        // Delays, fade duration and minRatio stay as they were; zoom is main whenever a zoom type
        // other than ZOOM_NO is set.
        isMainZoom = zoomType != ZOOM_NO;
    }

    public void updateIsZoomMain() {
        // Compares duration minus delay for zoom and for fade. With duration 300, zoomDelay 50,
        // fadeDuration 200 and fadeDelay 0 this gives 250 >= 200, so zoom is main; a tie also
        // favours zoom. The timing setters do not refresh this flag.
        isMainZoom = getDuration() - zoomDelay >= fadeDuration - fadeDelay;
    }

    public float getToRatio() {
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
    public CapsuleDrawableConfiguration setZoomType(int zoomType) {
        super.setZoomType(zoomType);
        return this;
    }

    @Override
    public CapsuleDrawableConfiguration setFadeType(int fadeType) {
        super.setFadeType(fadeType);
        return this;
    }

    @Override
    public CapsuleDrawableConfiguration setInterpolator(Interpolator interpolator) {
        super.setInterpolator(interpolator);
        return this;
    }
}
