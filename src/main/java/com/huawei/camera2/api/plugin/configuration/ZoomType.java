/*
 * Enumerates five zoom types, one of which marks zoom as unsupported.
 */
package com.huawei.camera2.api.plugin.configuration;

/**
 * Zooming type
 *
 */
public enum ZoomType {
    LOSSY_AND_LOSSLESS, APERTURE_LOSSLESS, LOSSY_ONLY, UNSUPPORTED, NORMAL_VIDEO
}
