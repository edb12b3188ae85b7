/*
 * Connects the camera app to the service-host global session. It installs static listeners,
 * reports burst and snapshot limits, and turns the session's bit mask of supported modes into mode
 * class names. setUpServiceHostSession acts only for the camera app's own package: it releases any
 * earlier session, initializes the singleton with the shared listeners, and stores the picture
 * callback that the listener forwards to. Snapshot counts arrive through the listener and are
 * cached in a static field that getAvailableSnapshotNum reads. The supported-mode list is built
 * once, cached, and checked again for video algorithm support on every call.
 */
package com.huawei.camera2.ability.servicehost;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.ability.HwPostStorageInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.servicehost.ServiceHostGlobalSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static state and methods; the private constructor stops anyone creating instances.
 */
public class GlobalSessionCamera {
    private static final int DEF_MAP_LIST = 10;
    private static final int THREE_TIMES = 3;

    private static final String TAG = "GlobalSessionCamera";
    private static final String HWCAMERA_PACKAGE_NAME = "com.huawei.camera";
    private static final String VIDEO_MODE_NAME = "com.huawei.camera2.mode.video.VideoMode";

    /**
     * This is a HashMap, so the order of the supported-mode list built from it follows the map's
     * iteration order, not the order of the put calls.
     */
    private static final Map<Integer, String> SERVICE_HOST_MODES_MAP = new HashMap<>(DEF_MAP_LIST);
    static {
        // Keys are service host mode bit flags, values are the matching mode class names.
        SERVICE_HOST_MODES_MAP.put(1, "com.huawei.camera2.mode.photo.PhotoMode");
        SERVICE_HOST_MODES_MAP.put(2, "com.huawei.camera2.mode.beauty.BeautyMode");
        SERVICE_HOST_MODES_MAP.put(4, "com.huawei.camera2.mode.hdr.HdrMode");
        SERVICE_HOST_MODES_MAP.put(8, "com.huawei.camera2.mode.d3d.D3dMode");
        SERVICE_HOST_MODES_MAP.put(65536, VIDEO_MODE_NAME);
        SERVICE_HOST_MODES_MAP.put(131072, "com.huawei.camera2.mode.nortarel.NortaRelMode");
        SERVICE_HOST_MODES_MAP.put(32, "com.huawei.camera2.mode.food.FoodMode");
        SERVICE_HOST_MODES_MAP.put(16, "com.huawei.camera2.mode.filtereffect.FilterEffectMode");
        SERVICE_HOST_MODES_MAP.put(128, "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
        SERVICE_HOST_MODES_MAP.put(64, "com.huawei.camera2.mode.refocus.RefocusMode");
        SERVICE_HOST_MODES_MAP.put(512, "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
        SERVICE_HOST_MODES_MAP.put(1024, "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
        SERVICE_HOST_MODES_MAP.put(2048,
                "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode");
        SERVICE_HOST_MODES_MAP.put(4096,
                "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode");
        // The ultra entry is added only when the ability check passes; otherwise a 262144 bit in
        // the session mask never maps to any mode name.
        if (AbilityUtil.isSupportServiceHostUltraMode()) {
            SERVICE_HOST_MODES_MAP.put(
                    262144, "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode");
        }
    }

    /**
     * Set by setUpServiceHostSession; while it is null, onPictureSaved logs an error and drops the
     * saved-picture event.
     */
    private static HwPostStorageInterface.PostPictureCallback postPictureCallback;
    /**
     * Notified after the cached count is updated, and only when it is non-null.
     */
    private static HwPostStorageInterface.AvailableSnapshotNumCallback snapshotNumCallback;

    private static ServiceHostGlobalSession.GlobalListener globalListener;
    private static ServiceHostGlobalSession.DeathListener deathListener;
    /**
     * Null until the first successful build in getServiceHostSupportedMode; after that, every
     * caller gets this same list, which later calls may change in place.
     */
    private static List<String> serviceHostSupportModes;
    /**
     * Starts at Integer.MAX_VALUE, so getAvailableSnapshotNum returns the largest int until the
     * session sends its first count.
     */
    private static int availableSnapshotNum = Integer.MAX_VALUE;

    private GlobalSessionCamera() {
    }

    static {
        globalListener = new ServiceHostGlobalSession.GlobalListener() {
            @Override
            public void onPictureSaved(Bundle taskInfo) {
                if (postPictureCallback == null) {
                    Log.error(TAG, "onPictureSaved postPictureCallback == null");
                    return;
                }
                postPictureCallback.onPictureSaved(taskInfo);
            }

            @Override
            public void onSnapshotNumUpdate(int snapshotNum) {
                // The count is cached before the callback is notified, so a callback that calls
                // getAvailableSnapshotNum already sees the new value.
                availableSnapshotNum = snapshotNum;
                if (snapshotNumCallback != null) {
                    snapshotNumCallback.onAvailableSnapshotNum(snapshotNum);
                }
            }
        };

        deathListener = new ServiceHostGlobalSession.DeathListener() {

            @Override
            public void onServiceGlobalSessionDead() {
            }
        };
    }

    /**
     * Return the max number of burst.
     * @return the max number of burst.
     */
    public static int getAvailableBurstNum() {
        // Reads only camera id 0; when its characteristics are missing, the method returns 0
        // instead of failing.
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(0);
        if (characteristics == null) {
            Log.info(TAG, "Available burst num is 0");
            return 0;
        }
        // The vendor key may be absent on a device; the null check below avoids a
        // NullPointerException when the Integer is unboxed on return.
        Integer availBurstNum = characteristics.get(CameraCharacteristicsEx.HUAWEI_BURST_COUNT_SUPPORTED);
        if (availBurstNum == null) {
            Log.info(TAG, "Available burst num is 0");
            return 0;
        }
        return availBurstNum;
    }

    /**
     * Return the max number of snapshot
     * @return the max number of snapshot
     */
    public static int getAvailableSnapshotNum() {
        return availableSnapshotNum;
    }

    /**
     * Return the characteristics of given camera id from service host.
     * @param cameraId the given camera id.
     * @param origin the origin characteristics
     * @return The characteristics of given camera id from service host.
     */
    public static CameraCharacteristics getCharacteristics(String cameraId, CameraCharacteristics origin) {
        ServiceHostGlobalSession instance = ServiceHostGlobalSession.getInstance();
        if (instance == null) {
            Log.error(TAG, "service host global session instance is null");
            return null;
        }
        Log.debug(TAG, "service host global session instance is not null");
        // The result may be null, either from this call or from the missing-instance branch above;
        // callers must handle null rather than expect the origin characteristics back.
        CameraCharacteristics tmpChar = instance.getCharacteristics(cameraId, origin);
        if (tmpChar == null) {
            Log.error(TAG, "camera character from service host is null");
        }
        return tmpChar;
    }

    /**
     * Return all the camera modes supported by service host
     * @return a list contains all the camera modes
     */
    public static synchronized List<String> getServiceHostSupportedMode() {
        // Returns null rather than an empty list, so isServiceHostModeSupported reports false for
        // every mode under this architecture.
        if (AbilityUtil.isAlgoArch2()) {
            return null;
        }
        if (CollectionUtil.isEmptyCollection(SERVICE_HOST_MODES_MAP)) {
            return null;
        }
        // Video support is checked again on the cached path because it depends on live
        // characteristics. For example, if camera 0 had no characteristics on the first call
        // (which counts as supported) and later reports 0, VideoMode is removed on this later
        // call.
        if (serviceHostSupportModes != null) {
            if (serviceHostSupportModes.contains(VIDEO_MODE_NAME)
                    && !isVideoModeSupportAlgo()) {
                serviceHostSupportModes.remove(VIDEO_MODE_NAME);
            }
            return serviceHostSupportModes;
        }
        // The list is assigned to the cache before it is filled; the method is synchronized, so
        // other callers never see it half built.
        serviceHostSupportModes = new ArrayList<>(DEF_MAP_LIST);
        int supportedMode = ServiceHostGlobalSession.getInstance().getSupportedMode();
        for (Map.Entry<Integer, String> entry : SERVICE_HOST_MODES_MAP.entrySet()) {
            // Each key is a single bit. For example, with supportedMode 65537 (65536 | 1), only
            // the PhotoMode and VideoMode entries match and are added.
            if ((entry.getKey() & supportedMode) != 0) {
                serviceHostSupportModes.add(entry.getValue());
            }
        }
        if (serviceHostSupportModes.contains(VIDEO_MODE_NAME)
                && !isVideoModeSupportAlgo()) {
            serviceHostSupportModes.remove(VIDEO_MODE_NAME);
        }
        return serviceHostSupportModes;
    }

    /**
     * Indicate whether the specified camera mode is supported by service host or not.
     * @param modeName The name of camera mode which needs to be queried
     * @param result The previous result of CameraModeApi
     * @return the result of specified camera mode is supported by service host
     */
    public static boolean isServiceHostModeSupported(String modeName, boolean result) {
        // A false earlier result wins at once, so the service-host list is built only when the
        // earlier check passed.
        if (!result) {
            return false;
        }
        List<String> serviceHostSupportedMode = getServiceHostSupportedMode();
        if (serviceHostSupportedMode == null) {
            return false;
        }
        if (serviceHostSupportedMode.contains(modeName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treats video algorithm support as available unless camera 0 reports the key with a value
     * other than 1; missing characteristics or a missing key both count as supported.
     */
    private static boolean isVideoModeSupportAlgo() {
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(0);
        if (characteristics == null) {
            // default support algo in video mode.
            return true;
        }
        Byte videoModeAlgo = characteristics.get(CameraCharacteristicsEx.HUAWEI_VIDEO_MODE_ALGO_SUPPORTED);
        if (videoModeAlgo == null) {
            return true;
        } else {
            return (videoModeAlgo == null || videoModeAlgo == (byte) 1);
        }
    }

    /**
     * Release ServiceHostGlobalSession
     */
    public static void releaseServiceHostSession() {
        Log.begin(TAG, "releaseServiceHostSession");
        ServiceHostGlobalSession.getInstance().release();
        Log.end(TAG, "releaseServiceHostSession");
    }

    /**
     * Create ServiceHostGlobalSession
     *
     * @param packageName   which app call mode api.
     * @param pictureCallback the callback after picture saved.
     * @param errorCallback the callback after saving picture occur error.
     */
    public static void setUpServiceHostSession(String packageName,
            HwPostStorageInterface.PostPictureCallback pictureCallback, HwPostStorageInterface.PostErrorCallback errorCallback) {
        // Any other package name is ignored entirely: no release, no initialize, and the stored
        // picture callback is left as it was.
        if (HWCAMERA_PACKAGE_NAME.equals(packageName)) {
            // Releases first so that initialize always starts from a fresh session rather than
            // adding listeners on top of an active one.
            releaseServiceHostSession();
            Log.begin(TAG, "setUpServiceHostSession");
            // setup service host session
            ServiceHostGlobalSession.getInstance().initialize(globalListener, deathListener);
            postPictureCallback = pictureCallback;
            Log.info(TAG, "Link ServiceHost death.");
            Log.end(TAG, "setUpServiceHostSession");
        }
    }
}
