/*
 * Describes a view shown over the whole screen: its View, whether it takes input, allows capture,
 * needs flash disabled or has a preview, how it handles back presses and visibility changes, and
 * which main UI areas to hide.
 */
package com.huawei.camera2.api.platform;

import android.view.View;

import java.util.List;

public interface FullScreenView {

    public enum MainUiAears {
        NONE,
        EFFECT_BAR,
        MAIN_UI_AEARS,
        MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON,
        PREVIEW_AEARS,
        FOOTER_BAR,
        TAB_BAR,
        INDICATOR_BAR,
        CURVE_BAR,
        FOOT_HEAD_BG,
        TREASURE_BOX_AREA,
        LANDSCAPE_BOX_AREA
    }

    boolean canAcceptEvent();

    View getView();

    boolean hasPreview();

    boolean isEnableCapture();

    boolean isHideOnPause();

    boolean isNeedDisableFlash();

    List<MainUiAears> needHideAreas();

    boolean onBackPressed();

    void onVisibilityChanged(int visibility);
}
