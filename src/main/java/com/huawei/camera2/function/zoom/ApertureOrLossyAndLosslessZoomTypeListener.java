/*
 * Zoom type for the portrait group: APERTURE_LOSSLESS in a sub-mode, otherwise LOSSY_AND_LOSSLESS,
 * the type that group is configured with.
 */
package com.huawei.camera2.function.zoom;

import com.huawei.camera2.api.plugin.configuration.ZoomType;

final class ApertureOrLossyAndLosslessZoomTypeListener implements VariableZoomTypeListener {
    ApertureOrLossyAndLosslessZoomTypeListener() {
    }

    @Override
    public final ZoomType getZoomType(boolean isSubMode) {
        if (isSubMode) {
            return ZoomType.APERTURE_LOSSLESS;
        }
        return ZoomType.LOSSY_AND_LOSSLESS;
    }
}
