/*
 * Default FullScreenView that wraps a given View: it has no preview, accepts no events, does not
 * consume back presses, ignores visibility changes, hides on pause and asks for flash to be
 * disabled. Capture starts disabled and can be turned on through the chainable enableCapture. The
 * areas to hide are either just the main UI areas or a list the caller supplies. An optional tag
 * string can be stored and read back.
 */
package com.huawei.camera2.api.platform;

import android.view.View;

import java.util.Collections;
import java.util.List;

public class SimpleFullScreenView implements FullScreenView {
    private boolean isEnableCapture;
    private View fullScreenView;
    private final List<FullScreenView.MainUiAears> needHideAreasList;

    private String tag;

    @Override // com.huawei.camera2.api.platform.FullScreenView
    public boolean hasPreview() {
        return false;
    }

    @Override // com.huawei.camera2.api.platform.FullScreenView
    public boolean canAcceptEvent() {
        return false;
    }

    @Override // com.huawei.camera2.api.platform.FullScreenView
    public boolean onBackPressed() {
        return false;
    }

    @Override // com.huawei.camera2.api.platform.FullScreenView
    public void onVisibilityChanged(int visibility) {
    }

    @Override // com.huawei.camera2.api.platform.FullScreenView
    public boolean isHideOnPause() {
        return true;
    }

    @Override // com.huawei.camera2.api.platform.FullScreenView
    public boolean isEnableCapture() {
        return this.isEnableCapture;
    }

    public SimpleFullScreenView(View view) {
        this.isEnableCapture = false;
        this.fullScreenView = view;
        // Collections.singletonList is immutable, so callers of needHideAreas cannot add or remove
        // areas for views built with this constructor.
        this.needHideAreasList = Collections.singletonList(FullScreenView.MainUiAears.MAIN_UI_AEARS);
    }

    public SimpleFullScreenView(View view, List<FullScreenView.MainUiAears> hideAreas) {
        this.isEnableCapture = false;
        this.fullScreenView = view;
        // The caller's list is stored as given, not copied, so later changes to it show up in
        // needHideAreas, and a null list comes back as null.
        this.needHideAreasList = hideAreas;
    }

    @Override // com.huawei.camera2.api.platform.FullScreenView
    public View getView() {
        return this.fullScreenView;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public SimpleFullScreenView enableCapture(boolean enable) {
        this.isEnableCapture = enable;
        return this;
    }

    @Override // com.huawei.camera2.api.platform.FullScreenView
    public List<FullScreenView.MainUiAears> needHideAreas() {
        return this.needHideAreasList;
    }

    @Override // com.huawei.camera2.api.platform.FullScreenView
    public boolean isNeedDisableFlash() {
        return true;
    }
}
