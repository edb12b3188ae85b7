package com.huawei.camera2.uiservice.widget.ex;

import android.view.View;

import com.huawei.camera2.api.plugin.function.FeatureId;

/**
 * The class used for an expandable menu layout.
 */
public interface ToggleExpandableView {

    /**
     * Add toggle view and expanded view to an expandable menu layout.
     * @param toggleView      toggle view
     * @param contentView     expanded view
     * @param featureId       featureId
     */
    void addContentView(View toggleView, View contentView, FeatureId featureId);
}
