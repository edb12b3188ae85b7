package com.huawei.camera2.impl.cameraservice.utils;

/**
 * Product switches of the camera service that the setting menu reads.
 */
public final class CameraServiceFeatureUtil {
    private CameraServiceFeatureUtil() {
    }

    /**
     * Whether the setting menu leaves out the title of its general group; a product switch read
     * from a system property, as the other switches of this package are.
     *
     * @return true if ro.hwcamera.hide_general_group is set
     */
    public static boolean shouldHideGeneralGroup() {
        // Missing property reads as false, so the general group title stays shown.
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.hide_general_group", false);
    }
}
