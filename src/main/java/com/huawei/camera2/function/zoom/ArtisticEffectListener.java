package com.huawei.camera2.function.zoom;

import com.huawei.camera2.api.plugin.configuration.ZoomType;

/**
 * Supplies the zoom type to use depending on whether the artistic effect is switched on.
 */
public interface ArtisticEffectListener {
    /**
     * Zoom type
     * @param isArtisticEffectOn is artistic effect on
     * @return zoom type
     */
    ZoomType getZoomType(boolean isArtisticEffectOn);
}
