/*
 * Holds the size, starting scale and drawing style of a rectangle drawable, with sizes kept as dp
 * counts.
 */
package com.huawei.camera2.ui.element.drawable.configuration;

/**
 * RectDrawableConfiguration is used to describe the properties of drawable.
 */
public class RectDrawableConfiguration extends DrawableConfiguration {
    public static final int STYLE_ROUND_RECT = 0;
    public static final int STYLE_CANCEL_X = 1;
    private float startRatio;
    private int maxDpSize;
    private int expandMaxDpSize;

    private int style;

    public RectDrawableConfiguration(){
        // The defaults are 22 dp, 30 dp when expanded, an unscaled start and the rounded style.
        // expandMaxDpSize has no setter, so it stays 30.
        maxDpSize = 22;
        expandMaxDpSize = 30;
        startRatio = 1f;
        style = STYLE_ROUND_RECT;
    }

    public float getStartRatio() {
        return startRatio;
    }

    public int getMaxDpSize() {
        return maxDpSize;
    }

    public int getExpandMaxDpSize() {
        return expandMaxDpSize;
    }

    public void setMaxDpSize(int maxSize) {
        maxDpSize = maxSize;
    }

    public void setStartRatio(float ratio) {
        startRatio = ratio;
    }

    /**
     * Any int is stored here, though only STYLE_ROUND_RECT and STYLE_CANCEL_X are defined.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
