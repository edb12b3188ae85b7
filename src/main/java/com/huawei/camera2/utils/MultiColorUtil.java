package com.huawei.camera2.utils;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Builds ColorStateLists that map checked states to the control color and their negated states to
 * a fallback color.
 */
public class MultiColorUtil {
    private static final String TAG = "MultiColorUtil";
    private static final int COLOR_STATE_PRESSED_AND_SELECTED = 2;
    private static final int COLOR_STATE_PRESSED_AND_SELECTED_AND_FOCUSED = 3;

    private MultiColorUtil() {
    }

    /**
     * Get pressed and selected and focused ColorStateList.
     *
     * @param context           to get control color and unChecked color
     * @param unCheckedColorRes unChecked color
     * @return ColorStateList for pressed and selected and focused
     */
    public static ColorStateList getAllColorStateList(Context context, int unCheckedColorRes) {
        return getStateColorStateList(context, unCheckedColorRes, android.R.attr.state_pressed,
                android.R.attr.state_selected, android.R.attr.state_focused);
    }

    /**
     * Get control color.
     *
     * @param context to get control color and unChecked color
     * @return control color
     */
    public static int getControlColor(Context context) {
        // Always returns 0, so every "checked" entry built from it is fully transparent black.
        return 0;
    }

    /**
     * Get pressed ColorStateList.
     *
     * @param context to get control color and unChecked color
     * @return ColorStateList for pressed
     */
    public static ColorStateList getPressedColorStateList(Context context) {
        // The fallback color is a literal ARGB value, opaque white, not a resource id.
        return getStateColorStateList(context, 0xffffffff, android.R.attr.state_pressed);
    }

    /**
     * Get pressed ColorStateList.
     *
     * @param context           to get control color and unChecked color
     * @param unCheckedColorRes unChecked color
     * @return ColorStateList for pressed
     */
    public static ColorStateList getPressedColorStateList(Context context, int unCheckedColorRes) {
        return getStateColorStateList(context, unCheckedColorRes, android.R.attr.state_pressed);
    }

    /**
     * Get pressed ColorStateList.
     *
     * @param context           to get control color and unChecked color
     * @param checkedColorRes   checked color
     * @param unCheckedColorRes unChecked color
     * @return ColorStateList for pressed
     */
    public static ColorStateList getPressedColorStateList(Context context, int checkedColorRes, int unCheckedColorRes) {
        // The pressed entry comes first. ColorStateList returns the first matching state set, so
        // order decides the result.
        int[][] states = new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_pressed}};
        int[] colors = new int[]{checkedColorRes, unCheckedColorRes};
        // The context is not used by this overload.
        return new ColorStateList(states, colors);
    }

    /**
     * Get pressed and selected ColorStateList.
     *
     * @param context           to get control color and unChecked color
     * @param unCheckedColorRes unChecked color
     * @return ColorStateList for pressed and selected
     */
    public static ColorStateList getSelectedColorStateList(Context context, int unCheckedColorRes) {
        return getStateColorStateList(context, unCheckedColorRes, android.R.attr.state_selected,
                android.R.attr.state_pressed);
    }

    /**
     * Get checked color colorStateList.
     *
     * @param context           to get control color and unChecked color
     * @param unCheckedColorRes unChecked color res
     * @param stateArr          color state array, only android.R.attr.state_pressed, android.R.attr.state_selected
     *                          and android.R.attr.state_focused are supported
     * @return the ColorStateList for all conditions
     */
    public static ColorStateList getStateColorStateList(Context context, int unCheckedColorRes, int... stateArr) {
        int controlColor = getControlColor(context);
        int unCheckedColor = unCheckedColorRes;
        ColorStateList colorStateList = null;
        int[][] states;
        int[] colors;
        // Only 1, 2 or 3 states are handled. With one state, only pressed or selected produce a
        // list. Any other input returns null, which callers must handle.
        switch (stateArr.length) {
            case 1:
                if (stateArr[0] == android.R.attr.state_pressed) {
                    states = new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_pressed}};
                    colors = new int[]{controlColor, unCheckedColor};
                    colorStateList = new ColorStateList(states, colors);
                }

                if (stateArr[0] == android.R.attr.state_selected) {
                    states = new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}};
                    colors = new int[]{controlColor, unCheckedColor};
                    colorStateList = new ColorStateList(states, colors);
                }
                break;
            // The positive states are listed before the negative ones, so any single active state
            // wins over the fallback color.
            case COLOR_STATE_PRESSED_AND_SELECTED:
                states = new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected},
                        {-android.R.attr.state_pressed}, {-android.R.attr.state_selected}};
                colors = new int[]{controlColor, controlColor, unCheckedColor, unCheckedColor};
                colorStateList = new ColorStateList(states, colors);
                break;
            case COLOR_STATE_PRESSED_AND_SELECTED_AND_FOCUSED:
                states = new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected},
                        {android.R.attr.state_focused}, {-android.R.attr.state_pressed}, {-android.R.attr.state_selected},
                        {-android.R.attr.state_focused}};
                colors = new int[]{controlColor, controlColor, controlColor, unCheckedColor, unCheckedColor, unCheckedColor};
                colorStateList = new ColorStateList(states, colors);
                break;
            default:
        }
        if (null == colorStateList) {
            Log.error(TAG, "illegal params, colorStateList is null");
        }
        return colorStateList;
    }
}
