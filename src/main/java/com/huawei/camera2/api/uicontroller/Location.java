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
    CENTER_BUTTON_AREA
}
