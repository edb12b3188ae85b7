/*
 * Groups integer rank constants for camera UI elements: settings menu entries, effect bars, the
 * center button area, the control bar and the tab bar. The nested types only hold values. Nothing
 * here sorts or compares them, so ties and gaps are left to whatever code reads them. The outer
 * class cannot be instantiated because its only constructor is private.
 */
package com.huawei.camera2.utils.constant;

public class UiRankConstant {
    /**
     * Sentinel rank of -1. The same number is the SettingsMenu rank field's initial value and
     * EffectBar.PERSISTENT_WITH_TOGGLE_START, so a -1 read back cannot tell these apart.
     */
    public static final int INVALID = -1;

    private UiRankConstant() {
    }

    /**
     * Declaration order is not rank order. SMART_ZOOM is declared last, so its ordinal() is 42,
     * yet its rank is 16, which fills the gap between SMART_COMPOSITION (15) and ASSISTANT_LINE
     * (17). Sorting by ordinal() or values() order would place it after VIDEO_HDR_BUTTON instead
     * of before ASSISTANT_LINE.
     */
    public enum SettingsMenu {
        GROUP_TITLE_GENERAL(0),
        RESOLUTION(1),
        RAW(2),
        LOCATION(3),
        PREFER_STORAGE_PATH(4),
        STATUS_BAR(5),
        COLOR_MODE(6),
        AUTO_WATERMARK(7),
        GROUP_TITLE_ADVANCE(8),
        METERING(9),
        FOCUS(10),
        AF_LIGHT(11),
        FLASH_ASSIST_FOCUS(12),
        MEIWO(13),
        SMART_ASSISTANT(14),
        SMART_COMPOSITION(15),
        ASSISTANT_LINE(17),
        SUDOKU(18),
        HORIZONTAL_LEVEL(19),
        MIRROR(20),
        MUTE(21),
        HIGH_QUALITY_MODE_CAPTURE(22),
        TIMER(23),
        VOICE_CAPTURE(24),
        TOUCH_CAPTURE(25),
        SMILE_CAPTURE(26),
        FRONT_GESTURE_CAPTURE(27),
        TARGET_TRACKING(28),
        MOTION_TRACKING(29),
        MOTION_DETECT(30),
        LONG_PRESS_SHUTTER(31),
        VOLUME_KEY(32),
        RAPID_CAPTURE(33),
        LOCK_SCREEN_VOLUME_DOWN_KEY(34),
        WHITE_BALANCE(35),
        ISO(36),
        IMAGE_ADJUST(37),
        OIS(38),
        VIDEO_STABILIZER(39),
        HDR_MOVIE(40),
        RESTORE_DEFAULT(41),
        VIDEO_HDR_BUTTON(42),
        SMART_ZOOM(16);
        /**
         * The -1 initializer is always replaced, since the only constructor assigns rank.
         */
        private int rank = -1;

        private SettingsMenu(int rank) {
            this.rank = rank;
        }
    }

    /**
     * Several ranks are shared, for example FILTER_LEVEL_BAR, MIVOVIA_BAR and PANORAM_DIRECTION
     * are all 18. Their relative order then depends on the code that sorts them.
     */
    public static class EffectBar {
        public static final int SOFT_FLASH_LEVEL_BAR = 30;
        public static final int APERTURE_LEVEL_BAR = 15;
        public static final int ISO_BAR = 16;
        public static final int AR_BAR = 2;
        public static final int FILTER_LEVEL_BAR = 18;
        public static final int VIDEO_BOKEH_SHAPE_LEVEL_BAR = 24;
        public static final int BEAUTY_LEVEL_BAR = 13;
        /**
         * The START and END pairs bound bands of ranks: PERSISTENT_WITH_TOGGLE from -1 to 10,
         * TRANSIENT_WITH_TOGGLE from 11 to 20, TOGGLE_TYPE from 21 to 40 and TRANSIENT from 41 to
         * 60. For example, BEAUTY_LEVEL_BAR (13) falls in the 11 to 20 band and ZOOM_BAR (42) in
         * the 41 to 60 band.
         */
        public static final int TRANSIENT_WITH_TOGGLE_END = 20;
        public static final int TRANSIENT_WITH_TOGGLE_START = 11;
        public static final int ART_MENU = 27;
        public static final int MIVOVIA_MUSIC = 14;
        public static final int MIVOVIA_BAR = 18;
        public static final int AISHORTVIDEO_BAR = 3;
        public static final int ARTISTIC_BUTTON = 23;
        /**
         * AR_MUSIC shares 14 with MIVOVIA_MUSIC, a tie the class comment does not list.
         */
        public static final int AR_MUSIC = 14;
        public static final int FAIR_LIGHT_LEVEL_BAR = 25;
        public static final int PANORAM_DIRECTION = 18;
        public static final int MONOCHROME_BAR = 1;
        public static final int EFFECT_TOGGLE_BAR = 19;
        public static final int DEFAULT = 12;
        public static final int TRANSIENT_START = 41;
        public static final int SLOW_MOTION_FRAME_RATE = 28;
        public static final int TRANSIENT_END = 60;
        public static final int TOGGLE_TYPE_END = 40;
        public static final int TOGGLE_TYPE_START = 21;
        public static final int MORE_BUTTON = 22;
        public static final int SHUTTER_BAR = 17;
        public static final int LIGHT_PAINTING = 0;
        /**
         * Equals INVALID (-1), so this band's lower bound sits below LIGHT_PAINTING (0).
         */
        public static final int PERSISTENT_WITH_TOGGLE_START = -1;
        public static final int SLOW_MOTION_TRIGGER = 29;
        public static final int MF_BAR = 43;
        public static final int ZOOM_BAR = 42;
        public static final int MAKEUP_MENU = 26;
        public static final int PERSISTENT_WITH_TOGGLE_END = 10;
    }

    public static class CenterButtonArea {
        public static final int TIMER_BUTTON = 0;
        /**
         * PRO_CIRCLE and SHUTTER_BUTTON tie at Integer.MAX_VALUE, the largest int. Adding to
         * either in int arithmetic wraps to a negative number: MAX_VALUE + 1 becomes
         * Integer.MIN_VALUE.
         */
        public static final int PRO_CIRCLE = Integer.MAX_VALUE;
        public static final int SHUTTER_BUTTON = Integer.MAX_VALUE;
        public static final int VOICE_BUTTON = 1;
    }

    public static class ControlBar {
        public static final int THUMB_NAIL = 0;
    }

    /**
     * Tab ranks are listed out of order and leave gaps, with no 0, 1, 2, 4, 7 to 9 or 21 to 24.
     * The 15 constants therefore span 3 to 25 rather than 0 to 14.
     */
    public static class TabBar {
        public static final int HI_VISION = 3;
        public static final int GIF = 17;
        public static final int VIDEO_VDR = 6;
        public static final int BEAUTY = 11;
        public static final int LIVE = 12;
        public static final int PORTRAIT_MOVIE = 13;
        public static final int MASTER_AI = 16;
        public static final int SMART_CAPTURE = 15;
        public static final int LCD_COMPENSATION = 10;
        public static final int FLASH = 5;
        public static final int EFFECT = 20;
        public static final int HDR_BUTTON = 14;
        public static final int VEDIO_HDR_BUTTON = 18;
        public static final int BTN_COLOR_MODE = 19;
        public static final int SWITCHER = 25;
    }
}
