package com.huawei.camera2.plugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * Used for CameraKit plugin information parser
 */

public class CameraKitPluginChecker {
    private static final String TAG = CameraKitPluginChecker.class.getSimpleName();

    /**
     * Static helpers only; never instantiated.
     */
    private CameraKitPluginChecker() {
    }

    /**
     * Camera kit plugin info parser.
     * the plugin should write the metadata in manifest xml.
     * example:
     *     <meta-data
     *         android:name="mMinCameraKitVersion"
     *         android:value="0.10.00">
     *     </meta-data>
     * 
     * @param apkPath the plugin apk file path
     * 
     * @return plugin info from the plugin apk
     */
    public static CameraKitPluginInfo parsePluginInfo(String apkPath) {
        // Always returns a non-null info; when the archive cannot be parsed, every field stays
        // null.
        CameraKitPluginInfo pluginInfo = new CameraKitPluginInfo();
        PackageInfo packageInfo = AppUtil.getContext().getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        if (packageInfo != null) {
            // metaData is null when the manifest declares no meta-data, so the min version then
            // stays null while the package fields are still filled.
            if (packageInfo.applicationInfo != null && packageInfo.applicationInfo.metaData != null) {
                pluginInfo.mMinCameraKitVersion = packageInfo.applicationInfo.metaData.getString(CameraKitPluginInfo.MIN_CAMERA_KIT_VERSION_TAG);
            }
            pluginInfo.mPackageName = packageInfo.packageName;
            pluginInfo.mVersionName = packageInfo.versionName;
            pluginInfo.mSharedUserId = packageInfo.sharedUserId;
        }

        Log.debug(TAG, "parsePluginInfo " + apkPath + " => " + pluginInfo);
        return pluginInfo;
    }
}
