/*
 * Holds shared numeric values as public static final fields of a class that cannot be
 * instantiated, since its only constructor is private. The groups are plain ints, long values
 * named as durations, int view status codes 0, 1 and 2, float zoom and press ratios, and alpha
 * levels on the 0 to 255 scale. These primitive constants are inlined at compile time into the
 * classes that read them, so a changed value takes effect there only after those classes are
 * recompiled.
 */
package com.huawei.camera2.ui.element;

/**
 * DrawableConstantValues
 */
public class DrawableConstantValues {

    // common int values
    public static final int CONSTANT_VALUES_60 = 60;
    /**
     * Holds the same value as NUM_2.
     */
    public static final int CONSTANT_VALUES_2 = 2;
    public static final int CONSTANT_VALUES_11 = 11;
    /**
     * These DP_SIZE_ fields are ints, so arithmetic with them stays integer; DP_SIZE_16F further
     * down gives 16 as a float.
     */
    public static final int DP_SIZE_30 = 30;
    public static final int DP_SIZE_22 = 22;
    public static final int DP_SIZE_16 = 16;
    public static final int NUM_2 = 2;
    public static final int ANGLE_SIZE_59 = 59;
    public static final int ANGLE_SIZE_15 = 15;
    /**
     * Named for its use rather than its value, unlike the DURATION_ fields around it.
     */
    public static final long COUNT_DOWN_REPEAT_DURATION = 6000;
    public static final long DURATION_500 = 500;
    public static final long DURATION_250 = 250;
    public static final long DURATION_100 = 100;
    public static final long DURATION_300 = 300;
    public static final long DURATION_200 = 200;
    public static final long DURATION_1000 = 1000;
    public static final long DURATION_1500 = 1500;
    public static final long DURATION_10000 = 10000;
    /**
     * view status: no
     */
    public static final int STATUS_NO = 0;
    /**
     * view status: showing
     */
    public static final int STATUS_SHOWING = 1;
    /**
     * view status: recording
     */
    public static final int STATUS_RECORDING = 2;
    /**
     * DP_SIZE_3, value is 3
     */
    public static final float DP_SIZE_3 = 3.0f;
    /**
     * constant of 1.25
     */
    public static final float ZOOM_RATIO_125 = 1.25f;
    /**
     * zoom to 0.5
     */
    public static final float ZOOM_RATIO_50 = 0.5f;
    /**
     * zoom to 0.7
     */
    public static final float ZOOM_RATIO_70 = 0.7f;
    /**
     * zoom to 0.85
     */
    public static final float ZOOM_RATIO_85 = 0.85f;

    /**
     * zoom to 0.9
     */
    public static final float ZOOM_RATIO_90 = 0.9f;
    /**
     * zoom to 0.95
     */
    public static final float ZOOM_RATIO_95 = 0.95f;
    /**
     * zoom to 1.0
     */
    public static final float ZOOM_RATIO_100 = 1.0f;
    /**
     * constant of 175
     */
    public static final long DURATION_175 = 175;
    /**
     * An int, while DURATION_150 holds the same 150 as a long.
     */
    public static final int DELAY_150 = 150;
    /**
     * constant of int 100
     */
    public static final int DELAY_100 = 100;
    /**
     * DP_SIZE_16F, value is 16
     */
    public static final float DP_SIZE_16F = 16.0f;
    /**
     * MAX_ALPHA
     */
    public static final int MAX_ALPHA = 255;
    /**
     * the delay.
     */
    public static final int DELAY_20 = 20;
    /**
     * DP_VALUE_28
     */
    public static final int DP_VALUE_28 = 28;
    /**
     * DP_VALUE_24
     */
    public static final int DP_VALUE_24 = 24;
    /**
     * DP_VALUE_0
     */
    public static final int DP_VALUE_0 = 0;
    /**
     * DP_VALUE_26
     */
    public static final int DP_VALUE_26 = 26;
    /**
     * DP_VALUE_31
     */
    public static final float DP_VALUE_31 = 31.5f;
    /**
     * PRESS_ZOOM_RATIO_PHOTO
     */
    public static final float PRESS_ZOOM_RATIO_PHOTO = 0.8f;
    /**
     * PRESS_ZOOM_RATIO_VIDEO
     */
    public static final float PRESS_ZOOM_RATIO_VIDEO = 0.8f;
    /**
     * DURATION_5250 below equals this value plus DURATION_250.
     */
    public static final long DURATION_5000 = 5000;
    /**
     * DURATION_125
     */
    public static final long DURATION_125 = 125;
    /**
     * DURATION_150
     */
    public static final long DURATION_150 = 150;
    /**
     * DURATION_5250
     */
    public static final long DURATION_5250 = 5250;
    /**
     * the constructor.
     *
     * @see Object#Object()
     */
    private DrawableConstantValues() {
    }

    /**
     * About half of MAX_ALPHA: 128 out of 255 is roughly 50 percent opacity, while
     * SIDE_BUTTON_MIN_ALPHA is 153 out of 255, exactly 60 percent.
     */
    public static final int LOADING_ALPHA = 128;
    /**
     * min alpha of side button
     */
    public static final int SIDE_BUTTON_MIN_ALPHA = 153;

}
