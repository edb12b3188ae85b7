/*
 * Integer priorities for capture pre-handlers, with MIN marking the lower limit. Declaration order
 * does not match numeric order. For example, START_TIMER is 3 but is declared after a 4, and
 * BEAUTY at 116 is declared far from SCENE_RECOGNITION at 115, though their values are adjacent.
 */
package com.huawei.camera2.utils.constant;

/**
 * This is a constant class of capture pre handler
 */
public class CapturePreHandlerConstant {
    /**
     * Lower limit of manager.
     */
    public static final int MIN = 0;
    public static final int CHECK_REMAINING_STORAGE_SPACE = 1;
    /**
     * Greater than START_TIMER, declared on the next line, which is 3.
     */
    public static final int FRONT_SUPER_BEAUTY_SLOW_MOTION = 4;
    public static final int START_TIMER = 3;

    public static final int VIDEO_OVER_HOT = 15;

    public static final int LCD_COMPENSATE_PRE_FOCUS = 29;
    public static final int LCD_COMPENSATE = 32;
    /**
     * At 500, far above every other value in this class.
     */
    public static final int LAST_UP_ACTION_IGNORE_TIME = 500;
    public static final int FOCUS = 30;

    public static final int SCENE_RECOGNITION = 115;
    public static final int SET_FAST_NOTIFY = 31;
    public static final int EXPOSURE = 33;
    public static final int PRO_PHOTO_EXPOSURE = 55;

    public static final int HIDE_TAB_BAR = 34;
    public static final int HIDE_FOOT_BAR = 35;
    public static final int HIDE_EFFECT_BAR = 36;
    public static final int HIDE_CENTER_BUTTON = 37;
    public static final int HIDE_IDICATOR_BAR = 38;
    public static final int SUPER_SLOW_MOTION_AUTO_TRIGGER = 39;

    public static final int SET_PROFILE = 25;
    public static final int SET_MEDIA_RECORDER_LISTENER = 40;

    public static final int SET_STORAGE_PARAMETER = 45;
    /**
     * 70 falls between HINT_USER at 60 and VIDEO_60_FPS at 80.
     */
    public static final int STORAGE_PROCESS_COUNT = 70;

    public static final int VIDEO_60_FPS = 80;

    /**
     * Shares 110 with COSPLAY_PHOTO.
     */
    public static final int PREPARE_JPEG_FILE_NAME = 110;

    public static final int HINT_USER = 60;
    public static final int BURST_MODE = 50;

    public static final int SLOW_SHUTTER = 85;
    public static final int WATERMARK = 95;
    public static final int BD_REPORTER = 100;
    public static final int SET_RAW = 90;

    public static final int COSPLAY_PHOTO = 110;

    // Set location info before capture
    public static final int SET_JPEG_LOCATION = 120;
    /**
     * 121 places orientation directly after location at 120.
     */
    public static final int SET_JPEG_ORIENTATION = 121;
    // Set for freedom creation
    public static final int STORY = 125;
    /**
     * 126 follows STORY at 125.
     */
    public static final int SCENE_FREEDOM_CREATION_SPEED = 126;
    // Set for beauty
    public static final int BEAUTY = 116;

    private CapturePreHandlerConstant() {
    }
}
