/*
 * Reuses the parent function's UI element for the composition raw/resolution box feature, placing
 * it in the mode settings recycler view. It also turns off setting values through set.
 */
package com.huawei.camera2.function.resolution.uiservice;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;

public class CompositionRawAndResolutionBoxFunction extends CompositionRawAndResolutionFunction {
    public FeatureId getFeatureId() {
        return FeatureId.COMPOSITION_RAW_RESOLUTION_BOX;
    }

    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // The parent's element is kept only when it is a FixedUiElements. Any other type, or null,
        // makes this method return null, so no view id is set.
        UiElementInterface uiElement = super.getUiElements(context);
        UiElement compositionAndResolutionUiElement = null;
        if (uiElement instanceof FixedUiElements) {
            compositionAndResolutionUiElement = (UiElement) uiElement;
        }
        if (compositionAndResolutionUiElement != null) {
            compositionAndResolutionUiElement.setViewId(R.id.mode_setting_recycler_view);
        }
        return compositionAndResolutionUiElement;
    }

    /**
     * Always returns false and changes nothing, whatever key or flags are passed.
     */
    public boolean set(@NonNull String key, boolean immediately, boolean showToast, boolean persist) {
        return false;
    }
}
