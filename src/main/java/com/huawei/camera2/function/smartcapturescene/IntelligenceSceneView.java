package com.huawei.camera2.function.smartcapturescene;

import android.graphics.RectF;

/**
 * Provides the related view function.
 */
public interface IntelligenceSceneView {
    /**
     * Gets the tips location.
     * @return the location of tips
     */
    RectF getTipsLocation();
}
