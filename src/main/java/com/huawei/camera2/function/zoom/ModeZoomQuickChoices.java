package com.huawei.camera2.function.zoom;

import java.util.Arrays;

/**
 * Zoom quick choices for specific mode
 */
public final class ModeZoomQuickChoices {
    // mode id
    int modeId;
    // zoom values
    float[] zoomValues;
    // default zoom value
    float defaultValue;

    /**
     * Constructor
     *
     * @param values value
     * @param modeId modeId
     * @param defaultValue default value
     */
    public ModeZoomQuickChoices(float[] values, int modeId, float defaultValue) {
        this.modeId = modeId;
        // The array is cloned so that later changes by the caller do not alter these choices.
        zoomValues = values.clone();
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        // For logging only.
        return "[ModeZoomQuickChoices], modeId, " + modeId + " zoomValue, "
                + Arrays.toString(zoomValues) + " defaultValue, " + defaultValue;
    }
}
