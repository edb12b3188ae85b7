/*
 * Keeps process-wide camera mode state tied to the service host global session. getSupportedModes
 * tests each single-bit flag in a static table against the session's supported-mode mask and
 * caches the matching class names. resetServiceHostSession rebuilds the session with one shared
 * listener, which records the snapshot count read by getSnapshotNum and forwards saved pictures to
 * the callback stored by the last reset.
 */
package camera.runtime;

import modemapping.SurfaceChangeRequest;

import android.os.Bundle;

import vendor.VendorKeys;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.ability.HwPostStorageInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.servicehost.ServiceHostGlobalSession;

import surfaceinfo.FeatureSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CameraModeRegistry {
    /**
     * Starts at Integer.MAX_VALUE and changes only when the session listener reports a count, so
     * it reads MAX_VALUE until that first update.
     */
    private static int snapshotNum = Integer.MAX_VALUE;
    /**
     * Built lazily by getSupportedModes and then reused; callers get this same list object, so
     * their changes alter the cache.
     */
    private static ArrayList supportedModeList;
    private static HwPostStorageInterface.PostPictureCallback postPictureCallback;

    public static final int MODE_NONE;

    private static final HashMap modeClassNames;
    private static ServiceHostGlobalSession.GlobalListener globalListener;
    private static SurfaceChangeRequest sessionConfig;
    static {
        MODE_NONE = 0;
        modeClassNames = new HashMap(10);
        modeClassNames.put(Integer.valueOf(1), "com.huawei.camera2.mode.photo.PhotoMode");
        modeClassNames.put(Integer.valueOf(2), "com.huawei.camera2.mode.beauty.BeautyMode");
        modeClassNames.put(Integer.valueOf(4), "com.huawei.camera2.mode.hdr.HdrMode");
        modeClassNames.put(Integer.valueOf(8), "com.huawei.camera2.mode.d3d.D3dMode");
        modeClassNames.put(Integer.valueOf(65536), "com.huawei.camera2.mode.video.VideoMode");
        modeClassNames.put(Integer.valueOf(131072), "com.huawei.camera2.mode.nortarel.NortaRelMode");
        modeClassNames.put(32, "com.huawei.camera2.mode.food.FoodMode");
        modeClassNames.put(16, "com.huawei.camera2.mode.filtereffect.FilterEffectMode");
        modeClassNames.put(128, "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
        modeClassNames.put(512, "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
        modeClassNames.put(1024, "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode");
        modeClassNames.put(2048, "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode");
        modeClassNames.put(4096, "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode");
        modeClassNames.put(262144, "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode");
        globalListener = new ServiceHostGlobalSession.GlobalListener() {

            @Override
            public final void onSnapshotNumUpdate(int numOfSnapshoring) {
                CameraModeRegistry.snapshotNum = numOfSnapshoring;
            }

            @Override
            public final void onPictureSaved(Bundle resultData) {
                // The callback is set only by resetServiceHostSession; a picture saved before that
                // call is logged and dropped.
                if (postPictureCallback == null) {
                    Log.error("GlobalSessionCamera", "onPictureSaved postPictureCallback == null");
                } else {
                    postPictureCallback.onPictureSaved(resultData);
                }
            }
        };
        sessionConfig = new SurfaceChangeRequest();
    }

    public static int getSnapshotNum() {
        return snapshotNum;
    }

    /**
     * Synchronized so two first callers cannot both build the cache. Returns null when the feature
     * flag is set or the table is empty. Example: a mask of 65537 sets bits 1 and 65536, so the
     * list holds the photo and video names in HashMap order, and video is then removed if the
     * camera check fails.
     */
    public static synchronized List<String> getSupportedModes() {
        if (FeatureSupport.isManagerFlagSet()) {
            return null;
        }
        if (modeClassNames == null || modeClassNames.size() == 0) {
            return null;
        }
        if (supportedModeList != null) {
            // The video check runs again on each cached call, so a later negative answer still
            // removes the name; once removed, it is never added back.
            if (supportedModeList.contains("com.huawei.camera2.mode.video.VideoMode") && !isVideoModeAvailable()) {
                supportedModeList.remove("com.huawei.camera2.mode.video.VideoMode");
            }
            return supportedModeList;
        }
        supportedModeList = new ArrayList(10);
        int supportedMode = ServiceHostGlobalSession.getInstance().getSupportedMode();
        for (Map.Entry entry : (Set<Map.Entry>) modeClassNames.entrySet()) {
            if ((((Integer) entry.getKey()).intValue() & supportedMode) != 0) {
                supportedModeList.add((String) entry.getValue());
            }
        }
        if (supportedModeList.contains("com.huawei.camera2.mode.video.VideoMode") && !isVideoModeAvailable()) {
            supportedModeList.remove("com.huawei.camera2.mode.video.VideoMode");
        }
        return supportedModeList;
    }

    /**
     * Answers true only when isVideoMode is true and className appears in the supported list; a
     * null list counts as unsupported.
     */
    public static boolean isModeSupported(String className, boolean isVideoMode) {
        if (!isVideoMode) {
            return false;
        }
        List supported = getSupportedModes();
        if (supported == null || !supported.contains(className)) {
            return false;
        }
        return true;
    }

    /**
     * Treats missing characteristics for camera id "0", or a missing vendor key, as available;
     * only a present value other than 1 makes video unavailable.
     */
    private static boolean isVideoModeAvailable() {
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCharacteristics("0");
        if (characteristics == null) {
            return true;
        }
        Byte result = characteristics.get(VendorKeys.hwVideoModeAlgoSupported);
        if (result == null || result.intValue() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Acts only for the camera app's package name; any other name leaves the session and stored
     * callback untouched. The old session is released before the new one is initialized with the
     * shared listener and config, and each step is wrapped in a Log begin/end pair.
     */
    public static void resetServiceHostSession(String appName, HwPostStorageInterface.PostPictureCallback postPictureCallback) {
        if ("com.huawei.camera".equals(appName)) {
            Log releaseSession = Log.begin("GlobalSessionCamera", null, "releaseServiceHostSession");
            ServiceHostGlobalSession.getInstance().release();
            releaseSession.end();
            Log setUpSession = Log.begin("GlobalSessionCamera", null, "setUpServiceHostSession");
            ServiceHostGlobalSession.getInstance().initialize(globalListener, sessionConfig);
            CameraModeRegistry.postPictureCallback = postPictureCallback;
            Log.info("GlobalSessionCamera", "Link ServiceHost death.");
            setUpSession.end();
        }
    }
}
