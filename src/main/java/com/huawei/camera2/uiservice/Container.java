package com.huawei.camera2.uiservice;

import android.view.View;

import androidx.annotation.Nullable;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.Log;

import java.util.List;

/**
 * The container interface to add and remove view.
 */
public interface Container {
    View getView();

    /**
     * isTransition tells whether the UI type change happens as part of an animated transition.
     */
    void onUiType(UiType uiType, boolean isTransition);

    /**
     * items may be null.
     */
    void updateElements(@Nullable final List<RendererItemInfo> items);

    /**
     * Handle after init start up UI layout.
     */
    default void onInitStartupLayout() {
        // Default does nothing, so containers without startup layout work need not override it.
        Log.pass();
    }

    /**
     * Called when the device orientation change.
     * @param orientation
     *          The device orientation in degrees.
     * @param isOrientationReverse
     *          Whether the orientation is reversed.
     */
    void onOrientationChanged(int orientation, boolean isOrientationReverse);
}
