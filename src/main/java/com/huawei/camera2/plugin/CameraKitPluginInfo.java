package com.huawei.camera2.plugin;

/**
 * Used for CameraKit plugin information
 */

public class CameraKitPluginInfo {

    /**
     * Must equal the android:name of the plugin's manifest meta-data entry, since the min version
     * is read under this key.
     */
    static final String MIN_CAMERA_KIT_VERSION_TAG = "mMinCameraKitVersion";

    /**
     * Package-private fields filled by CameraKitPluginChecker; any of them may be null.
     */
    String mPackageName;

    // the min version of Camera Kit required by the plugin
    String mMinCameraKitVersion;

    // the version of the plugin
    String mVersionName;

    // if a plugin need acquire some of the permission which camera have
    //, they must have the same sharedUserId can get the permission
    String mSharedUserId;

    public String getVersionName() {
        return mVersionName;
    }

    @Override
    public String toString() {
        return "CameraKitPluginInfo{" +
               "mPackageName='" + mPackageName + '\'' +
               ", mMinCameraKitVersion='" + mMinCameraKitVersion + '\'' +
               ", mVersionName='" + mVersionName + '\'' +
               ", mSharedUserId='" + mSharedUserId + '\'' +
               '}';
    }
}
