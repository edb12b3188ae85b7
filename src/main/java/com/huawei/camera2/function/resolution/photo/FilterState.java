/*
 * Holds the counters, caps, ratio targets and one remembered size for a single pass of
 * PictureSizeFilter.filterSizes, which builds a new instance per call, fills it from its
 * ratioCounts array and the sensor and fullscreen lookups, then reads and bumps the counters while
 * it walks a size list. Several fields are used differently from what their names suggest, so the
 * comments below follow how filterSizes uses each value.
 */
package com.huawei.camera2.function.resolution.photo;

import android.util.Size;

public final class FilterState {
    /**
     * Filled from ratioCounts[1] and used as the cap for sizes near wideRatio, compared against
     * ratioAltCount.
     */
    private int altRatioLimit;
    /**
     * Filled from ratioCounts[2] and used as the cap for near-square sizes, compared against
     * squareCount, not as a count.
     */
    private int fullscreenCount;
    /**
     * Filled from ratioCounts[3]; when above zero, sizes near sensorRatio are capped at this many
     * and the 4:3 group is switched off.
     */
    private int fullscreenLimit;
    private int ratioAltCount;
    private int ratioCount;
    private int ratioLimit;
    /**
     * Tolerance for matching a size against wideRatio.
     */
    private double ratioThreshold;
    private float sensorRatio;
    private Size selectedSize;
    /**
     * Starts true and turns false once any size near wideRatio is seen; selectedSize is acted on
     * after the loop only when this is false.
     */
    private boolean sizeFound;
    private int squareCount;
    /**
     * Used as a running count of sizes near sensorRatio, not as a cap; such a size stays while
     * this is at or below fullscreenLimit.
     */
    private int squareLimit;
    private double wideRatio;

    public final int getSquareCount() {
        return this.squareCount;
    }

    public final int getRatioCount() {
        return this.ratioCount;
    }

    public final int getRatioAltCount() {
        return this.ratioAltCount;
    }

    public final int getSquareLimit() {
        return this.squareLimit;
    }

    public final int getFullscreenCount() {
        return this.fullscreenCount;
    }

    public final int getRatioLimit() {
        return this.ratioLimit;
    }

    public final int getAltRatioLimit() {
        return this.altRatioLimit;
    }

    public final int getFullscreenLimit() {
        return this.fullscreenLimit;
    }

    public final Size getSelectedSize() {
        return this.selectedSize;
    }

    public final double getRatioThreshold() {
        return this.ratioThreshold;
    }

    public final double getWideRatio() {
        return this.wideRatio;
    }

    public final float getSensorRatio() {
        return this.sensorRatio;
    }

    public final boolean isSizeFound() {
        return this.sizeFound;
    }

    public final void setSquareCount(int squareCount) {
        this.squareCount = squareCount;
    }

    public final void setRatioCount(int ratioCount) {
        this.ratioCount = ratioCount;
    }

    public final void setRatioAltCount(int ratioAltCount) {
        this.ratioAltCount = ratioAltCount;
    }

    public final void setSquareLimit(int squareLimit) {
        this.squareLimit = squareLimit;
    }

    public final void setFullscreenCount(int fullscreenCount) {
        this.fullscreenCount = fullscreenCount;
    }

    public final void setRatioLimit(int ratioLimit) {
        this.ratioLimit = ratioLimit;
    }

    public final void setAltRatioLimit(int altRatioLimit) {
        this.altRatioLimit = altRatioLimit;
    }

    public final void setFullscreenLimit(int fullscreenLimit) {
        this.fullscreenLimit = fullscreenLimit;
    }

    public final void setSelectedSize(Size selectedSize) {
        this.selectedSize = selectedSize;
    }

    public final void setRatioThreshold(double ratioThreshold) {
        this.ratioThreshold = ratioThreshold;
    }

    public final void setSizeFound(boolean sizeFound) {
        this.sizeFound = sizeFound;
    }

    public final void setWideRatio(double wideRatio) {
        this.wideRatio = wideRatio;
    }

    public final void setSensorRatio(float sensorRatio) {
        this.sensorRatio = sensorRatio;
    }
}
