/*
 * Names and type codes for camera output surfaces, held as string and int constants. The service
 * host names are built by prefixing SERVICE_HOST_TAG, so changing that tag renames all six of them
 * at once, while the other names are plain literals.
 */
package com.huawei.camera2.utils.constant;

public class SurfaceAttributeConstant {
    public static final String SERVICE_HOST_TAG = "service_host_";
    public static final String SURFACE_NAME_SERVICE_HOST_PREVIEW = SERVICE_HOST_TAG + "preview";
    public static final String SURFACE_NAME_SERVICE_HOST_CAPTURE = SERVICE_HOST_TAG + "capture";
    public static final String SURFACE_NAME_SERVICE_HOST_VIDEO = SERVICE_HOST_TAG + "video";
    public static final String SURFACE_NAME_SERVICE_HOST_DMAP = SERVICE_HOST_TAG + "dmap";
    public static final String SURFACE_NAME_SERVICE_HOST_D3DPREVIEW = SERVICE_HOST_TAG + "d3d_preview";
    public static final String SURFACE_NAME_SERVICE_HOST_METADATA = SERVICE_HOST_TAG + "metadata";
    /**
     * These names carry no prefix, so none of them start with SERVICE_HOST_TAG.
     */
    public static final String SURFACE_NAME_SMALL_SIZE_PREVIEW = "small_size_preview";
    public static final String SURFACE_NAME_SMALL_SIZE_CAPTURE = "small_size_capture";
    public static final String SURFACE_NAME_NORMAL_VIDEO = "normal_video";
    public static final String SURFACE_NAME_NORMAL_PREVIEW = "normal_preview";
    public static final String SURFACE_NAME_NORMAL_CAPTURE = "normal_capture";
    public static final String SURFACE_NAME_HIGH_SPEED_VIDEO = "high_speed_video";
    public static final String SURFACE_NAME_AR_VGA_PREVIEW = "ar_vga_preview";
    public static final String SURFACE_NAME_AR_DEPTH_PREVIEW = "ar_depth_preview";
    public static final String SURFACE_NAME_LIVE_PHOTO = "live_photo";
    public static final String SURFACE_NAME_PREVIEW_CALLBACK = "preview_callback";

    /**
     * Codes run from 1 to 5. PREVIEW_AND_CAPTURE equals PREVIEW plus CAPTURE, and NONE is 5 rather
     * than 0, so an int left at 0 matches no code.
     */
    public static final int SURFACE_TYPE_PREVIEW = 1;
    public static final int SURFACE_TYPE_CAPTURE = 2;
    public static final int SURFACE_TYPE_PREVIEW_AND_CAPTURE = 3;
    public static final int SURFACE_TYPE_VIDEO = 4;
    public static final int SURFACE_TYPE_NONE = 5;

}
