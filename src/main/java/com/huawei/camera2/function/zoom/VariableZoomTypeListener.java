/*
 * One-method callback returning a zoom type for the front or rear camera.
 */
package com.huawei.camera2.function.zoom;

import com.huawei.camera2.api.plugin.configuration.ZoomType;

public interface VariableZoomTypeListener {

    ZoomType getZoomType(boolean isFrontCamera);

}
