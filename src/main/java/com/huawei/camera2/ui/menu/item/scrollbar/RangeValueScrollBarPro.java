/*
 * Plain mutable holder for the settings of a range scroll bar, filled through setters and handed
 * to RangeValueScrollBar.init. No setter checks its input, so fields that are never set keep Java
 * defaults of 0, false or null.
 */
package com.huawei.camera2.ui.menu.item.scrollbar;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;

/**
 * The property set of the RangeValueScrollBar.
 */
public class RangeValueScrollBarPro {
    /**
     * RangeValueScrollBar.resetLayout stores the computed bar width here, not a height.
     */
    private int barHeight;
    private int rank;
    /**
     * resetLayout sets this and diffValue to 0.
     */
    private int valueDescriptionType;
    private int diffValue;
    /**
     * The setter drops the is prefix, but it still writes this field.
     */
    private boolean isStretchByWidth;
    /**
     * resetLayout gives minSize and midSize the same range minimum.
     */
    private float minSize;
    private float midSize;
    private float maxSize;
    /**
     * Left at 0 by resetLayout when the width yields no whole steps.
     */
    private float stepValue;
    /**
     * Stored as a primitive, so a null Float passed to the long init form throws while unboxing.
     */
    private float currentValue;
    private String title;
    private Drawable minusDrawable;
    private Drawable plusDrawable;
    private String minusDescription;
    private String plusDescription;
    private String valueDescription;
    /**
     * Only the long init form sets this; resetLayout leaves it null.
     */
    private MenuConfiguration menuConfiguration;

    public int getBarHeight() {
        return barHeight;
    }

    /**
     * Gets the current value.
     *
     * @return The current value.
     */
    public float getCurrentValue() {
        return currentValue;
    }

    public int getDiffValue() {
        return diffValue;
    }

    public float getMaxSize() {
        return maxSize;
    }

    public MenuConfiguration getMenuConfiguration() {
        return menuConfiguration;
    }

    public float getMidSize() {
        return midSize;
    }

    public float getMinSize() {
        return minSize;
    }

    public String getMinusDescription() {
        return minusDescription;
    }

    public Drawable getMinusDrawable() {
        return minusDrawable;
    }

    public String getPlusDescription() {
        return plusDescription;
    }

    public Drawable getPlusDrawable() {
        return plusDrawable;
    }

    public int getRank() {
        return rank;
    }

    public float getStepValue() {
        return stepValue;
    }

    /**
     * Gets the title.
     *
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    public String getValueDescription() {
        return valueDescription;
    }

    /**
     * Gets the Type of value description.
     *
     * @return The value's Type
     */
    public int getValueDescriptionType() {
        return valueDescriptionType;
    }

    public boolean isStretchByWidth() {
        return isStretchByWidth;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
    }

    public void setDiffValue(int diffValue) {
        this.diffValue = diffValue;
    }

    public void setMaxSize(float maxSize) {
        this.maxSize = maxSize;
    }

    public void setMenuConfiguration(MenuConfiguration menuConfiguration) {
        this.menuConfiguration = menuConfiguration;
    }

    public void setMidSize(float midSize) {
        this.midSize = midSize;
    }

    public void setMinSize(float minSize) {
        this.minSize = minSize;
    }

    public void setMinusDescription(String minusDescription) {
        this.minusDescription = minusDescription;
    }

    public void setMinusDrawable(Drawable minusDrawable) {
        this.minusDrawable = minusDrawable;
    }

    public void setPlusDescription(String plusDescription) {
        this.plusDescription = plusDescription;
    }

    public void setPlusDrawable(Drawable plusDrawable) {
        this.plusDrawable = plusDrawable;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStepValue(float stepValue) {
        this.stepValue = stepValue;
    }

    /**
     * Sets whether the bar is stretched by width.
     *
     * @param stretchByWidth true means stretched by width
     */
    public void setStretchByWidth(boolean stretchByWidth) {
        isStretchByWidth = stretchByWidth;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValueDescription(String valueDescription) {
        this.valueDescription = valueDescription;
    }

    /**
     * Sets the Type of ruler value description.
     *
     * @param valueDescriptionType the value's Type
     */
    public void setValueDescriptionType(int valueDescriptionType) {
        this.valueDescriptionType = valueDescriptionType;
    }
}
