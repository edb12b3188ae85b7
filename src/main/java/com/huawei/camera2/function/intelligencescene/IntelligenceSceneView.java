/*
 * Contract with one method that supplies the tips location as a RectF.
 */
package com.huawei.camera2.function.intelligencescene;

import android.graphics.RectF;

public interface IntelligenceSceneView {
    RectF getTipsLocation();
}
