/*
 * Zoom type for the beauty white-black group: APERTURE_LOSSLESS in a sub-mode, otherwise
 * LOSSY_ONLY, the type that group is configured with.
 */
package com.huawei.camera2.function.zoom;

import com.huawei.camera2.api.plugin.configuration.ZoomType;

final class ApertureOrLossyZoomTypeListener implements VariableZoomTypeListener {
    ApertureOrLossyZoomTypeListener() {
    }

    @Override
    public final ZoomType getZoomType(boolean isSubMode) {
        if (isSubMode) {
            return ZoomType.APERTURE_LOSSLESS;
        }
        return ZoomType.LOSSY_ONLY;
    }
}
