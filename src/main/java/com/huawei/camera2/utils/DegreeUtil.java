package com.huawei.camera2.utils;

/**
 * Classifies rotation degrees. Only the exact values 0, 90, 180 and 270 match. Any other value,
 * such as -90 or 360, is neither landscape nor portrait.
 */
public class DegreeUtil {
    private DegreeUtil() {
    }

    /**
     * To determine whether the current screen is horizontal.
     *
     * @param degree parameters, according to the degree are the horizontal screen.
     * @return {@code true} if the screen is a horizontal screen and degree={@code 90} or degree={@code 270}, {@code false} otherwise.
     */
    public static boolean isLandscape(int degree) {
        return degree == 90 || degree == 270;
    }

    /**
     * To determine whether the current screen is vertical.
     *
     * @param degree parameters, according to the degree are the vertical screen.
     * @return {@code true} if the screen is a vertical screen and degree={@code 0} or degree={@code 180}, {@code false} otherwise.
     */
    public static boolean isPortrait(int degree) {
        return degree == 0 || degree == 180;
    }
}
