/*
 * Lists the capture and video modes passed to createAnimateDrawable in the UI service interface to
 * request a shutter button animation drawable.
 */
package com.huawei.camera2.api.uiservice;

public enum DrawableModeType {
    MODE_CAPTURE,
    MODE_VIDEO,
    MODE_DOCUMENT_RECOGNITION_CAPTURE,
    MODE_LIGHTPAINTING_CAPTURE,
    MODE_PANORAMA_CAPTURE,
    /** PRO mode */
    MODE_PROPHOTO,
    MODE_ZALNORIA_CAPTURE,
    MODE_SUPERSLOW_VIDEO,
    /**
     * Front camera SuperSlowMotion.
     */
    MODE_FRONT_SUPERSLOW_VIDEO,
    MODE_TIMELAPSE_VIDEO,
    MODE_ARCAPTURE,
    MODE_ARVIDEO,
    /**
     * AR mode, dynamic sticker gif mode
    */
    MODE_ARGIF,
    MODE_CAPTURE_IN_VIDEO,
    MODE_MIVOVIA,
    MODE_LIVEPHOTO,
    MODE_GARBERIX,
    MODE_SUPERCAMERA_CAPTURE,
    MODE_APERTURE,
    MODE_STORY
}
