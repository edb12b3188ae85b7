package com.huawei.camera2.api.uicontroller;

/**
 * <b>Description:</b><br/>
 *     Location of UI element
 */

public enum Location {
    /// Top tab bar
    TAB_BAR,
    /// Indicator bar
    INDICATOR_BAR,
    /// Bottom capture state bar
    CAPTURE_STATE_BAR,
    /// Effect bar
    EFFECT_BAR,
    /// Pro menu
    PRO_MENU,
    /// Curve bar
    CURVE_BAR,
    /// Settings menu
    SETTINGS_MENU,
    /// Preview area
    PREVIEW_AREA,
    /// Tip screen
    TIPSSCREEN,
    /// Full center area
    FULL_CENTER_AREA,
    /// Intelligence scene area
    INTELLIGENCE_SCENE_AREA,
    /// Center button area
    CENTER_BUTTON_AREA;

    /**
     * The location of the UI service's layout that holds what this older location held, or null
     * where that layout has none (the capture state bar).
     *
     * @return the UI service's location, or null
     */
    public com.huawei.camera2.api.uiservice.Location toUiServiceLocation() {
        switch (this) {
            case TAB_BAR:
                return com.huawei.camera2.api.uiservice.Location.TAB_BAR;
            case INDICATOR_BAR:
                return com.huawei.camera2.api.uiservice.Location.INDICATOR_BAR;
            case EFFECT_BAR:
                return com.huawei.camera2.api.uiservice.Location.EFFECT_BAR;
            case PRO_MENU:
                return com.huawei.camera2.api.uiservice.Location.PRO_MEMU_BOTTOM_BAR;
            case CURVE_BAR:
                return com.huawei.camera2.api.uiservice.Location.CURVE_AREA;
            case SETTINGS_MENU:
                return com.huawei.camera2.api.uiservice.Location.SETTING_MENU;
            case PREVIEW_AREA:
                return com.huawei.camera2.api.uiservice.Location.PREVIEW_AREA;
            case TIPSSCREEN:
                return com.huawei.camera2.api.uiservice.Location.TIP_AREA;
            case FULL_CENTER_AREA:
                return com.huawei.camera2.api.uiservice.Location.FULL_PAGE_AREA;
            case INTELLIGENCE_SCENE_AREA:
                return com.huawei.camera2.api.uiservice.Location.INTELLIGENCE_AREA;
            case CENTER_BUTTON_AREA:
                return com.huawei.camera2.api.uiservice.Location.FOOTER_BAR;
            default:
                return null;
        }
    }
}
