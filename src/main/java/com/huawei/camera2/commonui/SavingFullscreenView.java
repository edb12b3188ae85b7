/*
 * Supplies an empty full-screen view shown while saving. It takes no events, disables capture,
 * answers true to back presses and hides all main UI areas except the shutter button. It is
 * dismissed on pause.
 */
package com.huawei.camera2.commonui;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.api.platform.FullScreenView;

import java.util.ArrayList;
import java.util.List;

/**
 * Saving full screen view
 */
public class SavingFullscreenView implements FullScreenView {
    private static final int LIST_SIZE = 1;
    private final View mEmptyView;

    public SavingFullscreenView(Context context) {
        // A bare View that draws nothing and serves only as the full-screen placeholder.
        mEmptyView = new View(context);
    }

    @Override
    public View getView() {
        return mEmptyView;
    }

    @Override
    public boolean canAcceptEvent() {
        // Returns false, so the view takes no events.
        return false;
    }

    @Override
    public boolean isHideOnPause() {
        return true;  // Saving full screen view should be dismissed before preview paused.
    }

    @Override
    public boolean isNeedDisableFlash() {
        return false;
    }

    @Override
    public boolean hasPreview() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press and performs no other action.
        return true;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
    }

    @Override
    public List<MainUiAears> needHideAreas() {
        // Holds exactly one area, hence the capacity of 1.
        List<MainUiAears> list = new ArrayList<>(LIST_SIZE);
        list.add(MainUiAears.MAIN_UI_AEARS_EXCEPT_SHUTTER_BUTTON);
        return list;
    }

    @Override
    public boolean isEnableCapture() {
        // Capture stays disabled while this view is shown.
        return false;
    }
}
