/*
 * Placeholder container that satisfies the Container interface with a blank View made from the
 * given context. Orientation, UI type and element updates are ignored, and getView returns the
 * same view instance every time.
 */
package com.huawei.camera2.uiservice.container;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;

import java.util.List;

/**
 * The EmptyContainer View
 */

public class EmptyContainer implements Container {
    private final View view;

    public EmptyContainer(Context context) {
        this.view = new View(context);
    }

    @Override
    public void onOrientationChanged(final int orientation, boolean isAtMenu) {

    }

    @Override
    public void onUiType(UiType uiType, boolean isAtMenu) {

    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> results) {

    }

    @Override
    public View getView() {
        return this.view;
    }
}
