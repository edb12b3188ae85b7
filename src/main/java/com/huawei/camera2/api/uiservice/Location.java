package com.huawei.camera2.api.uiservice;

public enum Location {
    /**
     * The Tab bar.
     */
    TAB_BAR,
    /**
     * The effect bar area.
     */
    EFFECT_BAR,
    /**
     * The Preview area.
     */
    PREVIEW_AREA,
    /**
     * The Full page area.
     */
    FULL_PAGE_AREA,
    /**
     * The Setting menu.
     */
    SETTING_MENU,
    /**
     * The Tip area.
     */
    TIP_AREA,
    /**
     * The Intelligence area.
     */
    INTELLIGENCE_AREA,
    /**
     * Touch graph area
     */
    CURVE_AREA,
    /**
     * The Footer bar.
     */
    FOOTER_BAR,
    /**
     * The Zoom bar.
     */
    ZOOM_BAR,
    /**
     * The Indicator bar.
     */
    INDICATOR_BAR,
    /**
     *Pro Mode Bottom bar
     */
    PRO_MEMU_BOTTOM_BAR,
    /**
     *Pro Mode Mid bar
     */
    PRO_MENU_MID_BAR,
    /**
     * beauty portrait Tabs
     */
    BEAUTY_PORTRAIT_TABS,
    /**
     * beauty portrait EffectBar
     */
    BEAUTY_PORTRAIT_EFFECT_BAR,
    /**
     * BlackWhite Menu
     */
    BLACK_WHITE_MENU,
    /**
     * mode bar
     */
    MODE_TAB_BAR,
    /**
     * Treasure box area
     */
    TREASURE_BOX_AREA,
    /**
     * Landscape box area
     */
    LANDSCAPE_BOX_AREA
}
