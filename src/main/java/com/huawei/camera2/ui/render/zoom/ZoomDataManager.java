package com.huawei.camera2.ui.render.zoom;

import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.circlezoom.CircleZoomUtil;
import com.huawei.camera2.utils.MathUtil;

import zoom.ZoomCapabilityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the zoom range, current/target/last zoom values and the filtered quick choices for one
 * zoom bar, and derives the big-dot positions from them.
 */
public class ZoomDataManager {
    private static final float MIN_MARGIN = 0.1f;
    private static final float ZOOM_1X = 1.0f;
    private static final float ZOOM_FLOAT_EPSINON = 0.001f;
    private static final String TAG = "ZoomDataManager";
    private float minValue;
    private float maxValue;
    private float currentValue;
    private float targetValue;
    private float lastValue;

    @NonNull
    private List<ZoomChoice> quickChoices = new ArrayList<>(0);
    /**
     * Keeps the zoom value each quick choice had when set, index-aligned with quickChoices, so
     * resetQuickChoices can restore values later changed through setZoomValue.
     */
    private List<Float> quickChoicesHalReport = new ArrayList<>(10);

    private ZoomBar zoomBar;

    private int paintColor = Color.WHITE;

    /**
     * Copy-on-write so callers holding the list from getBigDotZoomValues can iterate while
     * initBigDotZoomValues rebuilds it.
     */
    private CopyOnWriteArrayList<Float> bigDotZoomValues = new CopyOnWriteArrayList<>();
    /**
     * Starts at -1 so the first setCurrentValue always sees a changed index and refreshes the
     * virtual view.
     */
    private int currentQuickChoiceIndex = -1;
    private int orientation = 0;

    public ZoomDataManager(@NonNull ZoomBar zoomBar) {
        this.zoomBar = zoomBar;
    }

    /**
     * Find quick choices from all quick choices from platform
     *
     * @param allQuickChoices all quick choices
     * @param minValue        minimum zoom value
     * @param maxValue        maximum zoom value
     * @return filtered quick choices between minimum and maximum zoom value
     */
    public static List<ZoomChoice> filterQuickChoices(@NonNull List<ZoomChoice> allQuickChoices,
                                                      float minValue,
                                                      float maxValue) {
        // Keeps platform order; values outside [minValue, maxValue] are dropped and later
        // duplicates of an equal value are skipped, so the first one wins.
        ArrayList<ZoomChoice> inRangeQuickChoices = new ArrayList<>(allQuickChoices.size());
        for (ZoomChoice quickChoice : allQuickChoices) {
            float zoomValue = quickChoice.getZoomValue();
            if (zoomValue < minValue || zoomValue > maxValue) {
                continue;
            }

            if (isZoomValueExisted(inRangeQuickChoices, zoomValue)) {
                continue;
            }

            inRangeQuickChoices.add(quickChoice);
        }
        return inRangeQuickChoices;
    }

    /**
     * Find quick choice index in a range of quick choices by the zoom value given
     *
     * @param currentZoomValue zoom value by user select
     * @param quickChoices     quick choices supported by the platform
     * @return the quick choice index of the nearest quick choice with the highest
     * zoom value among the current zoom value and other quick choice
     */
    public static int getQuickChoiceIndex(float currentZoomValue,
                                          @NonNull List<ZoomChoice> quickChoices) {
        // Assumes choices are sorted ascending; returns the last index whose value is at or just
        // below the zoom, and 0 for an empty list or a zoom below every choice.
        int currentQuickChoiceIndex = 0;
        int quickChoiceSize = quickChoices.size();

        for (int i = 0; i < quickChoiceSize; i++) {
            // The 1e-05 tolerance lets a zoom that is a hair under a choice, e.g. 2.99999 against
            // 3.0, still count as reaching it.
            if (currentZoomValue > quickChoices.get(i).getZoomValue() - 1e-05) {
                currentQuickChoiceIndex = i;
            } else {
                break;
            }
        }
        return currentQuickChoiceIndex;
    }

    /**
     * Init the value of {@link #bigDotZoomValues}
     * Formula conditions:
     * (1) Add min value
     * (2) Add quick choices, skipping values below 1x other than the min value when front zoom is not supported
     * (3) Add max value if it is not already added
     */
    private void initBigDotZoomValues() {
        bigDotZoomValues.clear();
        bigDotZoomValues.add(getMinValue());
        for (ZoomChoice zoomChoice : quickChoices) {
            float quickChoiceValue = zoomChoice.getZoomValue();
            // The min value is kept even below 1x; other sub-1x choices appear only when front
            // zoom is supported.
            if (!MathUtil.floatEqual(quickChoiceValue, getMinValue()) &&
                    quickChoiceValue < ZOOM_1X && !ZoomCapabilityManager.isFrontZoomSupported()) {
                continue;
            }

            // Exact float match here, unlike the epsilon check used for the max value below.
            if (bigDotZoomValues.contains(quickChoiceValue)) {
                continue;
            }

            bigDotZoomValues.add(quickChoiceValue);
        }

        // Uses a 0.001 tolerance so a max of 10.0004 is not added beside an existing 10.0 dot.
        if (!isFloatZoomValueExisted(bigDotZoomValues, getMaxValue())) {
            bigDotZoomValues.add(getMaxValue());
        }
    }

    /**
     * Check if the zoom value is already exist in current quick choices or not
     *
     * @param currentChoices current quick choices
     * @param zoomValue      the zoom value by specific float value
     * @return true current choices contains this zoom value, false otherwise
     */
    private static boolean isFloatZoomValueExisted(List<Float> currentChoices, float zoomValue) {
        for (Float currentChoice : currentChoices) {
            if (MathUtil.floatEqual(currentChoice, zoomValue, ZOOM_FLOAT_EPSINON)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the zoom value is already exist in current quick choices or not
     *
     * @param currentChoices current quick choices
     * @param zoomValue      the zoom value by specific float value
     * @return true current choices contains this zoom value, false otherwise
     */
    private static boolean isZoomValueExisted(List<ZoomChoice> currentChoices, float zoomValue) {
        for (ZoomChoice currentChoice : currentChoices) {
            if (MathUtil.floatEqual(currentChoice.getZoomValue(), zoomValue)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public List<Float> getBigDotZoomValues() {
        return bigDotZoomValues;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public float getLastValue() {
        return lastValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    /**
     * Get the next zoom value by the quick choice list
     * @param scrollFactor the increment by a slide
     * @param isContinuousMode  is continuous mode by config, the function will change not any data
     * @return the next zoom value
     */
    protected float getNextValue(float scrollFactor, boolean isContinuousMode) {
        // Continuous mode returns a raw value with no clamping and no state change.
        if (isContinuousMode) {
            return currentValue + scrollFactor;
        }

        // Steps one choice per slide and clamps to the list ends; an empty quickChoices list
        // throws at the get below.
        int nextIndex = currentQuickChoiceIndex + (scrollFactor > 0 ? 1 : -1);

        if (nextIndex >= quickChoices.size()) {
            nextIndex = quickChoices.size() - 1;
        }

        if (nextIndex < 0) {
            nextIndex = 0;
        }

        return quickChoices.get(nextIndex).getZoomValue();
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public int getQuickChoiceIndex(float zoomValue) {
        return getQuickChoiceIndex(zoomValue, quickChoices);
    }

    public int getQuickChoiceSize() {
        return quickChoices.size();
    }

    public float getQuickChoiceZoomValue() {
        Log.d(TAG, "currentZoomValue: " + currentValue);
        String currentValueString = ZoomUtils.getFormattedZoomValue(currentValue);
        // Below 1x only the formatted min ratio qualifies; any other sub-1x value has no quick
        // choice.
        if (currentValue < ZOOM_1X && !currentValueString
                .equals(ZoomUtils.getFormattedZoomValue(zoomBar.getMinRatio()))) {
            return -1;
        }
        for (int i = 0; i < quickChoicesHalReport.size(); i++) {
            float tempValue = quickChoicesHalReport.get(i);
            if (MathUtil.floatEqual(currentValue, tempValue)) {
                // Exact match returns 0, not the choice value, so callers can tell "on a choice"
                // from "just past one".
                return 0;
            }
            // Matches a choice the zoom exceeds by under 0.1, e.g. 2.05 against 2.0 returns 2.0;
            // values just below a choice do not match.
            if (currentValue - tempValue >= 0 && currentValue - tempValue < MIN_MARGIN) {
                return tempValue;
            }
        }
        return -1;
    }

    @NonNull
    public List<ZoomChoice> getQuickChoices() {
        return quickChoices;
    }

    @NonNull
    public List<Float> getQuickChoicesHalReport() {
        return quickChoicesHalReport;
    }

    public float getTargetValue() {
        return targetValue;
    }

    /**
     * reset quickChoice value.
     */
    public void resetQuickChoices() {
        // Relies on quickChoicesHalReport being index-aligned with quickChoices and at least as
        // long, as setQuickChoices ensures.
        int size = quickChoices.size();
        for (int i = 0; i < size; i++) {
            quickChoices.get(i).setZoomValue(quickChoicesHalReport.get(i));
        }
    }

    public void setCurrentValue(float currentValue) {
        // The previous value becomes lastValue before overwriting, so getLastValue reflects the
        // prior setting.
        setLastValue(this.currentValue);
        this.currentValue = currentValue;
        int newIndex = getQuickChoiceIndex(currentValue);
        if (currentQuickChoiceIndex != newIndex) {
            currentQuickChoiceIndex = newIndex;
            zoomBar.updateVirtualView();
        }
    }

    public void setLastValue(float value) {
        lastValue = value;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    /**
     * Set a new zoom choice list which support by platform
     *
     * @param quickChoices the quick choices are supported by platform
     */
    public void setQuickChoices(List<ZoomChoice> quickChoices) {
        // Min and max must be set before this call, since filtering and big dots use them.
        if (quickChoices == null) {
            this.quickChoices = new ArrayList<>(10);
            this.quickChoicesHalReport = new ArrayList<>(10);
        } else {
            this.quickChoices = filterQuickChoices(quickChoices, minValue, maxValue);
            quickChoicesHalReport.clear();
            for (int i = 0; i < this.quickChoices.size(); i++) {
                quickChoicesHalReport.add(this.quickChoices.get(i).getZoomValue());
            }
        }
        // Big dots are rebuilt only here, so later min/max changes need another setQuickChoices
        // call.
        CircleZoomUtil.setQuickChoiceSize(this.quickChoices.size());
        initBigDotZoomValues();
    }

    public void setTargetValue(float targetValue) {
        this.targetValue = targetValue;
    }
}
