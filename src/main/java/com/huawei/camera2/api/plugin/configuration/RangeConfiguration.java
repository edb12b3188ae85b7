package com.huawei.camera2.api.plugin.configuration;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.uicontroller.ZoomChoice;

import java.util.List;

/**
 * Configuration for zoom, exposure, brightness, filter level, etc.
 *
 */
public interface RangeConfiguration extends MenuConfiguration
{

    int getMinMaxUiType();

    Type getType();

    Drawable getThumbDrawable();

    Drawable getActiveThumbDrawable();

    Drawable getProgressDrawable();

    Drawable getMinusDrawable();

    Drawable getPlusDrawable();

    List<ZoomChoice> getDefaultQuickChoices();

    /**
     * Call when the value changed while animating. eg: dragging the progress bar
     * @param progress the progress value when animating
     */
    void onSeekBarAnimationChanged(int progress);

    boolean getIsAlwaysShow();

    void setIsAlwaysShow(boolean needAlwaysShow);

    boolean getTipVisibility();

    boolean getValueVisible();

    void setValueVisible(boolean visible);

    String getShowValue(float currentValue);

    /**
     * gets the describe of the value. using at most time.
     */
    String getValueDescription();

    int getValueDescriptionType();

    String getMinusDescription();

    String getPlusDescription();

    String getMinusString();

    String getPlusString();

    @Override
    String getDefaultValue();

    void setExtraInfo(String info);

    void setTitle(String title);

    /**
     * 
     * Returns whether stretching is based on width
     *
     * @return Whether stretching is based on width
     */
    boolean getStretchByWidth();

    /**
     * Whether the slider should stop at the midpoint while it is being dragged.
     */
    boolean getNeedStopUpMid();

    void setNeedStopUpMid(boolean needStopUpMid);

    void setChoiceRatio(List<ZoomChoice> ratioList);

    List<ZoomChoice> getChoiceRatio();

    boolean getFadeAbility();

    boolean getLevelVisibility();

    /**
     * The bounds, midpoint, step and difference are returned as strings, so callers must parse
     * them.
     */
    String getSeekBarMinSize();

    String getSeekBarMaxSize();

    String getSeekBarMidSize();

    String getSeekBarStepValue();

    String getSeekBarDiffValue();

    /**
     * Sets the sub mid value of the seek bar.
     *
     * @param subMidValue the sub mid value, or null for none
     */
    void setSeekBarSubMidValue(String subMidValue);

    /**
     * update current configuration value after revised
     *
     * @param current the current value
     */
    void update(String current, String seekBarMinSize, String seekBarMaxSize, String seekBarMidSize);

    /**
     * Gets the progress while it animates, for example while the bar is being dragged.
     */
    public interface AnimationChangedListener {
        void onAnimationChanged(int progress);
    }

    /**
     * Turns a raw float value into the text shown for it.
     */
    interface ShownValueListener {
        String getShowValue(float value);
    }

    /**
     * Selects which bar widget shows this configuration; the order sets the ordinal values.
     */
    enum Type {
        SEEK_BAR_ITEM,
        WAVE_BAR_ITEM,
        VERTICAL_SEEK_BAR_ITEM,
        HORIZONTAL_SEEK_BAR_WITH_TOGGLE,
        HORIZONTAL_SEEK_BAR_ITEM,
        OPTICAL_ZOOM_BAR_ITEM;
        Type() {
        }
    }
}
