/*
 * Holds the working state for filtering photo sizes by aspect ratio as plain mutable fields with
 * getters and setters. The state is a fallback flag and size, a full-screen threshold, the screen
 * ratio, the wide sensor ratio, and a current count and a display count for each of four ratio
 * groups (screen, 1:1, 4:3 and wide). No method computes or checks anything; callers set and read
 * each field, and every value stays at its Java default until set.
 */
package com.huawei.camera2.function.resolution.photo;

import android.util.Size;

public class FilterSupportRatioState {
    /**
     * False until setNeedFallback is called; nothing here ties it to fallbackSize, which may still
     * be null when this is true.
     */
    private boolean needFallback;
    /**
     * Null until setFallbackSize is called.
     */
    private Size fallbackSize;

    private double fullScreenThreshold;
    private double screenRatio;
    /**
     * Kept as float, unlike the two double ratio fields, so arithmetic mixing it with them widens
     * it to double.
     */
    private float wideSensorRatio;

    /**
     * Each current count pairs with a display count for the same group; all eight start at zero
     * and the setters accept any int, including negatives.
     */
    private int currentCountScreen;
    private int currentCount1To1;
    private int currentCount4To3;
    private int currentCountWide;
    private int displayCountScreen;
    private int displayCount1To1;
    private int displayCount4To3;
    private int displayCountWide;

    public int getCurrentCount1To1() {
        return currentCount1To1;
    }

    public int getCurrentCount4To3() {
        return currentCount4To3;
    }

    public int getCurrentCountScreen() {
        return currentCountScreen;
    }

    public int getCurrentCountWide() {
        return currentCountWide;
    }

    public int getDisplayCount1To1() {
        return displayCount1To1;
    }

    public int getDisplayCount4To3() {
        return displayCount4To3;
    }

    public int getDisplayCountScreen() {
        return displayCountScreen;
    }

    public int getDisplayCountWide() {
        return displayCountWide;
    }

    public Size getFallbackSize() {
        return fallbackSize;
    }

    public double getFullScreenThreshold() {
        return fullScreenThreshold;
    }

    public double getScreenRatio() {
        return screenRatio;
    }

    public float getWideSensorRatio() {
        return wideSensorRatio;
    }

    public boolean isNeedFallback() {
        return needFallback;
    }

    public void setCurrentCount1To1(int currentCount1To1) {
        this.currentCount1To1 = currentCount1To1;
    }

    public void setCurrentCount4To3(int currentCount4To3) {
        this.currentCount4To3 = currentCount4To3;
    }

    public void setCurrentCountScreen(int currentCountScreen) {
        this.currentCountScreen = currentCountScreen;
    }

    public void setCurrentCountWide(int currentCountWide) {
        this.currentCountWide = currentCountWide;
    }

    public void setDisplayCount1To1(int displayCount1To1) {
        this.displayCount1To1 = displayCount1To1;
    }

    public void setDisplayCount4To3(int displayCount4To3) {
        this.displayCount4To3 = displayCount4To3;
    }

    public void setDisplayCountScreen(int displayCountScreen) {
        this.displayCountScreen = displayCountScreen;
    }

    public void setDisplayCountWide(int displayCountWide) {
        this.displayCountWide = displayCountWide;
    }

    public void setFallbackSize(Size fallbackSize) {
        this.fallbackSize = fallbackSize;
    }

    public void setFullScreenThreshold(double fullScreenThreshold) {
        this.fullScreenThreshold = fullScreenThreshold;
    }

    public void setNeedFallback(boolean needFallback) {
        this.needFallback = needFallback;
    }

    public void setScreenRatio(double screenRatio) {
        this.screenRatio = screenRatio;
    }

    public void setWideSensorRatio(float wideSensorRatio) {
        this.wideSensorRatio = wideSensorRatio;
    }
}
