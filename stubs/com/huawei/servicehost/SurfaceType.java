/*
 * Stand-in for com.huawei.servicehost.SurfaceType of the maker's camera service host (the vendor's image-processing
 * host between the camera device and the app): the role of a surface.
 */
package com.huawei.servicehost;

/**
 * The role of a surface handed to the service host.
 */
public enum SurfaceType {
    /** The preview. */
    SURFACE_FOR_PREVIEW,
    /** The video recording. */
    SURFACE_FOR_VIDEO,
    /** The still capture. */
    SURFACE_FOR_CAPTURE,
    /** The raw still capture. */
    SURFACE_FOR_RAWCAPTURE,
    /** The metadata stream. */
    SURFACE_FOR_METADATA,
    /** The preview of the 3D modelling mode. */
    SURFACE_FOR_D3DPREVIEW
}
