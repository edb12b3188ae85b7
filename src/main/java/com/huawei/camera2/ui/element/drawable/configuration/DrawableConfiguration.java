package com.huawei.camera2.ui.element.drawable.configuration;

import android.view.animation.Interpolator;

/**
 * Base drawable configuration.
 */
public class DrawableConfiguration {
    public static final int ZOOM_NO = 0;
    public static final int ZOOM_IN = 1;
    public static final int ZOOM_OUT = 2;

    public static final int FADE_NO = 0;
    public static final int FADE_IN = 1;
    public static final int FADE_OUT = 2;
    public static final int FADE_LOADING = 3;
    protected int zoomType;
    protected int fadeType;
    /**
     * A null argument to update() keeps the current interpolator, because update only replaces it
     * with a non-null one.
     */
    protected Interpolator interpolator = null;
    protected Runnable startRunnable = null;
    protected Runnable endRunnable = null;
    /**
     * In milliseconds; the default is 125.
     */
    private long duration = 125;        // ms

    /**
     * Updates zoom type, fade type, interpolator and duration.
     *
     * @param zoomType   enum zoom type.
     * @param fadeType   enum fade type
     * @param interpolator for zoom and fade
     * @param duration for zoom and fade
     */
    public void update(int zoomType, int fadeType, Interpolator interpolator, long duration) {
        this.zoomType = zoomType;
        this.fadeType = fadeType;
        // The check is on the argument: a null argument keeps the current interpolator.
        if (interpolator != null) {
            this.interpolator = interpolator;
        }
        // The check is on the current duration, not the new one: a duration that reaches 0 or
        // below is frozen for update(), while setDuration still writes it.
        if (this.duration > 0) {
            this.duration = duration;
        }
    }

    public DrawableConfiguration setZoomType(int zoomType) {
        this.zoomType = zoomType;
        return this;
    }

    public DrawableConfiguration setFadeType(int fadeType) {
        this.fadeType = fadeType;
        return this;
    }

    public DrawableConfiguration setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /**
     * Sets the duration.
     *
     * @param duration new duration.
     * @return DrawableConfiguration
     */
    public DrawableConfiguration setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public DrawableConfiguration setStartRunnable(Runnable startRunnable) {
        this.startRunnable = startRunnable;
        return this;
    }

    public DrawableConfiguration setEndRunnable(Runnable endRunnable) {
        this.endRunnable = endRunnable;
        return this;
    }

    /**
     * The type is widened to long although it is stored as an int.
     */
    public long getZoomType() {
        return zoomType;
    }

    public int getFadeType() {
        return fadeType;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public Runnable getStartRunnable() {
        return startRunnable;
    }

    public Runnable getEndRunnable() {
        return endRunnable;
    }

    public long getDuration() {
        return duration;
    }
}
