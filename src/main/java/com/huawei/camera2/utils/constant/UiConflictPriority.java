/*
 * Integer priorities for UI controls that compete for the same screen area, with one nested class
 * per area or control set. Values repeat within several groups, so controls that share a number
 * hold equal rank. VisibleConflictId is different: all its values are distinct.
 */
package com.huawei.camera2.utils.constant;

/**
 * This class is used for managing the priority of UIControls that displayed in same areas.
 */
public class UiConflictPriority {
    /**
     * The moveable area constants
     */
    public static class MoveableArea {
        /**
         * At 4, this sits between level 3 (mode switcher, curve bar) and level 5 (recorder timer).
         */
        public static final int SMART_ASSISTANT = 4;
        public static final int PRO_MENU = 1;
        /**
         * 0 is the lowest value in this group.
         */
        public static final int SMART_SCROLL_BAR = 0;
        public static final int MOVIE_BORDER = 1;

        public static final int PREVIEW = 2;

        /**
         * Shares level 1 with PRO_MENU and MOVIE_BORDER. The transient bar, toggle holder, mode
         * switcher and curve bar all share level 3.
         */
        public static final int EFFECT_BAR_PERSISTANT = 1;
        public static final int EFFECT_BAR_TRANSISENT = 3;
        public static final int EFFECT_BAR_TOGGLE_HOLDER = 3;
        public static final int MODE_SWITCHER = 3;
        public static final int CURVEBAR = 3;

        public static final int RECORDER_TIMER = 5;
        public static final int UNDER_WATER_SIDE_BUTTON = 5;

        /**
         * At 6, the highest value in this group.
         */
        public static final int TIP_AREA = 6;
    }

    /**
     * the uiControl of more menu cross.
     */
    public static class CrossRegionMoreMenu {
        /**
         * MORE_MENU alone holds 1, and the five other controls share 3.
         */
        public static final int MORE_MENU = 1;
        public static final int EFFECT_BAR_TOGGLE_BUTTON = 3;
        public static final int PRO_MENU = 3;
        public static final int SMART_ASSISTANT = 3;
        public static final int EFFECT_BAR_PERSISTENT_VIEW = 3;
        public static final int EFFECT_BAR_TRANSIENT_VIEW = 3;
    }

    /**
     * bar alpha
     */
    public static class TabBarAlpha {
        /**
         * Two values only: 0 for the more menu and 1 for a full-screen page.
         */
        public static final int MORE_MENU = 0;
        public static final int FULL_SCREEN_PAGE = 1;
    }

    /**
     * the tip screen area
     */
    public static class TipScreenArea {
        /**
         * The tips view takes 0, the custom view 1 and the button 2, so declaration order differs
         * from value order.
         */
        public static final int TIPSCUSTVIE = 1;
        public static final int TIPSBUTTON = 2;
        public static final int TIPSVIEW = 0;
    }

    /**
     * effect bar
     */
    public static class EffectBar {
        /**
         * Values run from 0 to 2: transient show, then transient fading, then persistent show.
         */
        public static final int HWSEEKBAR_TRANSIENT_SHOW = 0;
        public static final int HWSEEKBAR_TRANSIENT_FADING = 1;
        public static final int HWSEEKBAR_PERSISTENT_SHOW = 2;
    }

    /**
     * the preview area
     */
    public static class PreviewArea {
        /**
         * Values rise from 1 (user) to 7 (focus from elsewhere). Three indicators share 4 and
         * three share 6.
         */
        public static final int PRIORITY_FROM_USER = 1;
        public static final int PRIORITY_TOUCH = 2;
        public static final int TARGETTRACK_INDICATOR = 3;
        public static final int SMART_FOCUS_INDICATOR_DEFAULT = 4;
        public static final int SMART_ZOOM_INDICATOR_DEFAULT = 4;
        public static final int MOTION_INDICATOR = 4;
        public static final int EYE_INDICATOR = 5;
        public static final int SMART_CAMERA_INDICATOR = 6;
        public static final int FACE_INDICATOR = 6;
        public static final int FOCUS_INDICATOR_DEFAULT = 6;
        public static final int FOCUS_INDICATOR_FROM_ELSE = 7;
    }

    /**
     * the indicator bar
     */
    public static class IndicatorBar {
        /**
         * Time and number indicators share 1; the group uses no 3 or 4.
         */
        public static final int TIME_INDICATOR = 1;
        public static final int NUMBER_INDICATOR = 1;
        public static final int MODE_SWITCHER = 2;
        public static final int MODE_INDICATOR = 5;
    }

    /**
     * the managed ui controls
     */
    public static class VisibleConflictId {
        /**
         * Every value in this group is distinct and covers 0 to 12 and 14 to 17; 13 is not used,
         * and BAL_HALF takes 17.
         */
        public static final int MORE_MENU = 0;
        public static final int EFFECT_BAR_TRANSIENT_BAR = 1;
        public static final int TIP_MANAGER = 2;
        public static final int CONFLICT_MANAGER = 3;

        public static final int BAL_HALF = 17;
        public static final int EFFECT_BAR_PERSISTENT_BAR = 4;
        public static final int EFFECT_BAR_ZOOM_MF = 5;
        public static final int MAIN_VIEW_PAGE = 7;
        public static final int FOOTER_BAR = 8;
        public static final int SCROLLBAR_RENDER = 9;
        public static final int EFFECTBAR_TOGGLE_HOLDER = 10;
        public static final int BEAUTY_EXTENSION = 11;
        public static final int BIG_TEXT_AREA = 12;

        public static final int PIP_VIEW = 14;
        public static final int TAH_PRODUCT = 15;
        public static final int ZOOM_OPEN_STATE = 16;

        /**
         * Fills 6, even though it is declared last.
         */
        public static final int PREVIEW_MOVE_CONTROLLER = 6;

    }
}
