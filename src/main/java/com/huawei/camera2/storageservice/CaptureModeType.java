package com.huawei.camera2.storageservice;

/**
 * capture mode type
 */
public enum CaptureModeType {
    /**
     * capture mode which normal image save process
     */
    TYPE_NORMAL,
    /**
     * capture mode for refocus
     */
    TYPE_REFOCUS,
    /**
     * capture mode for normal hdr
     */
    TYPE_NORMAL_HDR,
    /**
     * capture mode for jpeg hdr images
     */
    TYPE_JPEG_HDR,
    /**
     * capture mode for aperture mode
     */
    TYPE_APERTURE,
    /**
     * capture mode for extended aperture mode
     */
    TYPE_EXTENED_APERTURE,
    /**
     * capture mode for smart capture mode
     */
    TYPE_SMART_CAPTURE,
    /**
     * capture mode for fair light mode
     */
    TYPE_FAIR_LIGHT,
    /**
     * capture mode for extended westalgo aperture mode
     */
    TYPE_EXTENED_WESTALGO_APERTURE,
    /**
     * capture mode for fair v2 or foto light
     */
    TYPE_FAIR_V2_OR_FOTO_LIGHT,
    /**
     * capture mode for video bokeh spot shape
     */
    TYPE_VIDEO_BOKEH_SPOT_SHAPE,
    /**
     * capture mode for fair light and video bokeh spot shape
     */
    TYPE_FAIR_LIGHT_AND_VIDEO_BOKEH_SPOT_SHAPE,
    /**
     * capture mode for beauty fair light mode
     */
    TYPE_BEAUTY_FAIR_LIGHT,
    /**
     * capture mode for video buffer snapshot
     */
    TYPE_VIDEO_BUFFER_SNAPSHOT
}
