/*
 * Defines the surface names and numeric surface-type codes shared by the camera surface code, such
 * as the name and type fields of SurfaceWrap. Every name starting with "service_host_" begins with
 * SERVICE_HOST_TAG, so callers can test that prefix to pick out the service-host surfaces.
 */
package com.huawei.camera2.surface;

public class SurfaceAttributeConstant {
    /**
     * Prefix of each SURFACE_NAME_SERVICE_HOST_* value; keep it in step with those names if either
     * changes.
     */
    public static final String SERVICE_HOST_TAG = "service_host_";
    public static final String SURFACE_NAME_AR_DEPTH_PREVIEW = "ar_depth_preview";
    public static final String SURFACE_NAME_AR_VGA_PREVIEW = "ar_vga_preview";
    public static final String SURFACE_NAME_CLOSE_UP_PREVIEW = "close_up_preview";
    public static final String SURFACE_NAME_HIGH_SPEED_VIDEO = "high_speed_video";
    public static final String SURFACE_NAME_LIVE_PHOTO = "live_photo";
    public static final String SURFACE_NAME_NORMAL_CAPTURE = "normal_capture";
    public static final String SURFACE_NAME_NORMAL_CAPTURE_THUMBNAIL = "normal_capture_thumbnail";
    public static final String SURFACE_NAME_NORMAL_PREVIEW = "normal_preview";
    public static final String SURFACE_NAME_NORMAL_VIDEO = "normal_video";
    public static final String SURFACE_NAME_PREVIEW_CALLBACK = "preview_callback";
    public static final String SURFACE_NAME_SERVICE_HOST_CAPTURE = "service_host_capture";
    public static final String SURFACE_NAME_SERVICE_HOST_D3DPREVIEW = "service_host_d3d_preview";
    public static final String SURFACE_NAME_SERVICE_HOST_DMAP = "service_host_dmap";
    public static final String SURFACE_NAME_SERVICE_HOST_METADATA = "service_host_metadata";
    public static final String SURFACE_NAME_SERVICE_HOST_PREVIEW = "service_host_preview";
    public static final String SURFACE_NAME_SERVICE_HOST_VIDEO = "service_host_video";
    public static final String SURFACE_NAME_SMALL_SIZE_CAPTURE = "small_size_capture";
    public static final String SURFACE_NAME_SMALL_SIZE_PREVIEW = "small_size_preview";
    public static final String SURFACE_NAME_SMALL_SIZE_PREVIEW_CALLBACK = "small_size_preview_callback";
    public static final String SURFACE_NAME_YUV_FORMAT_CAPTURE = "yuv_format_capture";
    /**
     * Type codes run from 1 to 5 and are declared here out of numeric order; PREVIEW_AND_CAPTURE
     * (3) is its own code, not a bit combination of PREVIEW (1) and CAPTURE (2).
     */
    public static final int SURFACE_TYPE_CAPTURE = 2;
    public static final int SURFACE_TYPE_NONE = 5;
    public static final int SURFACE_TYPE_PREVIEW = 1;
    public static final int SURFACE_TYPE_PREVIEW_AND_CAPTURE = 3;
    public static final int SURFACE_TYPE_VIDEO = 4;

    /**
     * Private constructor so the holder is used only through its static constants.
     */
    private SurfaceAttributeConstant() {
    }
}
