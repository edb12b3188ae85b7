package com.huawei.camera2.api.uiservice;

/**
 * Kind of a center tip; passed to showCenterTip and reported back through
 * OnCenterTipShownListener.
 */
public enum TipType {
    MODE_SWITCH,
    RECORDING_PAUSE_RESUME,
    LIST_PREVIEW,
    BURST_COUNT,
    ZOOM,
    ZOOM_WIDE_ANGLE,
    ZOOM_MAIN_LENS,
    BEAUTY_LEVEL, // mode : portrait,beauty
    BLACK_WHITE_MODE,
    PRO_MENU_TWO,
    PRO_MENU_THREE,
    FRONT_BEAUTY_LEVEL,
    /**Slow motion tip area*/
    SLOW_MOTION,
    APERTURE,
    TIMER_CAPTURE,
    SUPER_NIGHT,
    FILTER_LEVEL,
    /**time lapse recording tip*/
    TIME_LAPSE_INTERVAL,
    TIME_LAPSE_KEEP_TIME,
    /**
     * Slow motion move tips
     */
    SLOW_MOTION_MODE
}
