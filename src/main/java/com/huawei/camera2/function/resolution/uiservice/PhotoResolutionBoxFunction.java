/*
 * Turns the photo resolution function into a treasure-box entry under its own feature id. It keeps
 * PhotoResolutionFunction's other behavior. It replaces the UI with an unfixed element whose
 * title, category and description all use the treasure-box resolution string, and it refuses every
 * set call.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.huawei.camera.R;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.beauty.ModeRequestHelper;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;

public class PhotoResolutionBoxFunction extends PhotoResolutionFunction {
    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // The element has a view id but no fixed values, so it only opens the resolution main view
        // rather than listing choices.
        return ModeRequestHelper.setTreasureBoxText(context, R.string.treasure_box_resolution, new UnfixedUiElements()
                .setTitleId(R.string.treasure_box_resolution)
                .setCategoryId(R.string.treasure_box_resolution).setViewId(R.id.resolution_main_view)
                .setDescriptionString(context.getResources().getString(R.string.treasure_box_resolution)));
    }

    @Override
    public boolean set(@NonNull String value, boolean needPersist, boolean needChangeUi, boolean needResetZoom) {
        // Always returns false and never stores, persists or applies the value, so real resolution
        // changes have to go through the parent's own feature.
        return false;
    }

    @Override
    public FeatureId getFeatureId() {
        // This id keeps the box registered apart from the parent function's feature.
        return FeatureId.PHOTO_RESOLUTION_BOX;
    }
}
