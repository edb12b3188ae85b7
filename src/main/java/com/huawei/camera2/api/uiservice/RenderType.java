/*
 * Kinds of control a feature can be drawn as, from popup and image buttons to lists, seek bars and
 * full pages.
 */
package com.huawei.camera2.api.uiservice;

public enum RenderType {
    POPUP_BUTTON,
    ANIMATION_BUTTON,
    IMAGE_BUTTON,
    TEXT_BUTTON,
    RADIO_LIST,
    TOGGLE_ITEM,
    RANGE_VALUE,
    EFFECT_TOGGLE,
    CUSTOM_VIEW,
    DIALOG_CHOICE,
    OPTION_VALUE,
    ROTATE_OPTION_IMAGE,
    AUTO_BUTTON,
    RULER_SEEK_BAR,
    FULL_PAGE,
    TABBED_RULER_SEEK_BAR
}
