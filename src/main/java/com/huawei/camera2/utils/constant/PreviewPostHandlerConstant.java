/*
 * Integer priorities for preview post-handlers, mostly spaced in steps of five from 10 to 55.
 */
package com.huawei.camera2.utils.constant;

/**
 * This is a constant class of preview post handler
 */
public class PreviewPostHandlerConstant {
    public static final int SHOW_TARGET = 10;
    public static final int DO_EFFECT = 15;

    public static final int DOCUMENT_RECOGNITION = 20;
    public static final int SHOW_WATCH_PREVIEW = 25;
    public static final int MEIWO_CAPTURE = 30;

    public static final int TIME_LAPSE_FRAME = 35;
    /**
     * Same value as TIME_LAPSE_FRAME, 35.
     */
    public static final int QR_CODE = 35;
    public static final int SNAPSHOT_IN_RECORDING = 40;
    public static final int FRONT_PANORAMA = 45;
    public static final int BACK_PANORAMA = 50;
    public static final int BLUR_ANIMATION = 55;
    /**
     * At 56, directly after BLUR_ANIMATION and off the step-of-five spacing.
     */
    public static final int DISTRIBUTED_REPORTER = 56;

    private PreviewPostHandlerConstant() {
    }
}
