package com.huawei.camera2.impl.cameraservice.utils;

/**
 * Tells which edition of the system the camera runs on.
 */
public final class VersionUtil {
    private static final String TAG = "VersionUtil";

    private VersionUtil() {
    }

    /**
     * Whether the system is the message edition, which offers no storage location choice.
     *
     * @return true when the system property marks the message edition
     */
    public static boolean isMsgVersion() {
        // Missing property reads as false, so the storage location choice stays available.
        return PreferenceUtil.getBooleanProperty("ro.build.hw_msg_version", false);
    }
}
