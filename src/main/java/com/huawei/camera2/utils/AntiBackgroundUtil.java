package com.huawei.camera2.utils;

import android.graphics.Color;

/**
 * Provides fixed background colors.
 *     BLACK -> BLACK
 *     WHITE -> WHITE
 */
public class AntiBackgroundUtil {

    private AntiBackgroundUtil() {
    }

    /**
     * Get BackgroundColor
     *
     * @param isBlack the whether black color
     * @return background color
     */
    public static int getAntiBackgroundColor(boolean isBlack) {
        // Maps the flag to one of two fixed colors, with no theme lookup.
        return isBlack ? Color.BLACK : Color.WHITE;
    }
}
