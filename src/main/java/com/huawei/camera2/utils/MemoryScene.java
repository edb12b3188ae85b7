/*
 * Reports camera scene events to a system memory service that is found by reflection.
 * setCameraStartFlag or setCameraSwitchFlag arms onSessionCreate, which builds SCENE_MAP once from
 * camera characteristics and reports an open event for the persisted mode. For modes other than
 * video, a further first-valid-frame report waits until onPreviewStart sees converged exposure and
 * settled focus. onSwitchModeBegin reports mode switches the same way. reportByScene looks up each
 * event's value in SCENE_MAP and passes its low 16 bits to the reflected reportData method; the
 * public entry points that touch the flags are synchronized on the class.
 */
package com.huawei.camera2.utils;

import app.ui.CameraCapabilityKeys;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
* Static camera scene to report event for iAware,
* so that release memory by app scene.
*
*/
public class MemoryScene {
    private static final String TAG = "MemoryScene";

    // sceneMap operator bit
    private static final int BIT_MASK = 0xFFFF;
    /**
     * Maps scene event ids to values taken from consecutive pairs in the characteristics array; an
     * event with no entry is logged and never reported.
     */
    private static final HashMap<Integer, Integer> SCENE_MAP = new HashMap<>();
    // camera scene event
    private static final int MEM_SCENE_START_PHOTO = 0;
    private static final int MEM_SCENE_SWITCH_OTHER_MODE = 1;
    private static final int MEM_SCENE_FIRST_VALID_FRAME = 2;
    private static final int MEM_SCENE_SWITCH_TO_VIDEO = 3;
    private static final int MEM_SCENE_SWITCH_TO_4KVIDEO = 4;
    private static final int MEM_SCENE_START_VIDEO = 5;
    private static final int MEM_SCENE_START_4KVIDEO = 6;
    private static final int MEM_SCENE_OPEN_CAMERA = 7;
    /**
     * Passed to notifyCameraSceneData, not looked up in SCENE_MAP, so their overlap with the video
     * event ids does not matter.
     */
    private static final int MEM_SCENE_SWITCH_MODE_BEGIN = 5;
    private static final int MEM_SCENE_SWITCH_MODE_END = 6;

    /**
     * Raw values of the videoModeResPersistType capability; getVideoResPersistType turns them into
     * preference persist type names.
     */
    private static final int PERSIST_NEVER_RESTORE = 0;
    private static final int PERSIST_ON_AWHILE = 2;
    private static final int PERSIST_TILL_EXIT = 3;
    private static final int PERSIST_NEVER = 4;
    private static final int MEMORY_RELEASE_EVENT_ID = 3002;

    /**
     * Stays null when the class or method is absent, which turns reportReleaseMem into a no-op.
     */
    private static Method reportDataMethod = null;
    private static boolean hasInit = false;
    private static boolean isCameraOpening = false;
    private static boolean isCameraSwitching = false;
    /**
     * Armed for photo and other modes, cleared for video, and cleared again once onPreviewStart
     * has reported, so the first valid frame is reported at most once per arming.
     */
    private static boolean needReportWhenPreviewStart = false;

    static {
        try {
            // Resolved once at class load, so later reports avoid repeated reflection lookups.
            Class<?> mClass = Class.forName("com.huawei.android.iaware.IAwareSdkEx");
            reportDataMethod = mClass.getDeclaredMethod("reportData", int.class, String.class);
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException: " + e.getMessage());
        }
    }

    private MemoryScene() {
        // prevent instantiation.
    }

    /**
     * format scene map to string
     *
     * @return String
     */
    @NonNull
    private static String getMapStr() {
        ArrayList<Integer> keyArr = new ArrayList<>(SCENE_MAP.keySet());
        StringBuilder infoBuilder = new StringBuilder("[");
        for (int key : keyArr) {
            infoBuilder
                .append(key)
                .append(": ")
                .append(SCENE_MAP.get(key))
                .append(", ");
        }
        // An empty map leaves only "[", so the text becomes "null"; otherwise the trailing ", "
        // becomes "]", e.g. {0: 10, 2: 20} gives "[0: 10, 2: 20]".
        if (infoBuilder.length() < 2) {
            infoBuilder.replace(0, infoBuilder.length(), "null");
        } else {
            infoBuilder.replace(infoBuilder.length() - 2, infoBuilder.length(), "]");
        }
        return infoBuilder.toString();
    }

    private static String getVideoResPersistType(SilentCameraCharacteristics cc) {
        // A null characteristics object, a missing key or an unlisted value such as 1 all fall
        // back to "persist_forever".
        if (null == cc) {
            return "persist_forever";
        }

        Integer persistMode = cc.get(CameraCapabilityKeys.videoModeResPersistType);
        if (null == persistMode) {
            return "persist_forever";
        }

        switch (persistMode) {
            case PERSIST_NEVER_RESTORE:
                return "persist_never_restore";
            case PERSIST_ON_AWHILE:
                return "persist_on_awhile";
            case PERSIST_TILL_EXIT:
                return "persist_till_exit";
            case PERSIST_NEVER:
                return "persist_never";
            default:
                return "persist_forever";
        }
    }

    /**
     * init scene map for report memory event
     *
     */
    private static void initSceneMap(CameraCharacteristics cc) {
        // Set before the read, so a failed or null read is not retried and the map stays empty.
        hasInit = true;
        int[] result = null;
        try {
            result = cc.get(CameraCapabilityKeys.hwCameraSceneMemoryReleasedSupported);
            Log.debug(TAG, "get result : " + Arrays.toString(result));
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "init scene map exception : " + e.getMessage());
        }

        if (result == null) {
            return;
        }
        int resultLen = result.length;
        // to ensure result[i + 1] never out of range;
        resultLen -= 1;
        for (int i = 0; i < resultLen; i = i + 2) {
            SCENE_MAP.put(result[i], result[i + 1]);
        }
    }

    public static void notifyCameraSceneData(boolean scene) {
        try {
            // Looked up on every call; true sends MEM_SCENE_SWITCH_MODE_BEGIN and false
            // MEM_SCENE_SWITCH_MODE_END through a static invoke, and any failure is only logged.
            Class<?> mClass = Class.forName("com.huawei.android.server.hyperhold.IHyperholdEx");
            Method notifyCameraSceneDataMethod = mClass.getDeclaredMethod("notifyCameraSceneData", int.class);
            if (notifyCameraSceneDataMethod != null) {
                Log.debug(TAG, "notifyCameraSceneDataMethod begin, switcher = " + scene);
                notifyCameraSceneDataMethod.invoke(null, scene ? MEM_SCENE_SWITCH_MODE_BEGIN : MEM_SCENE_SWITCH_MODE_END);
            }
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException: " + e.getMessage());
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.error(TAG, "InvocationTargetException: " + e.getMessage());
        }
    }

    public static synchronized void onPreviewStart(CaptureResult result) {
        if (result == null || !needReportWhenPreviewStart) {
            return;
        }
        Integer ae = result.get(CaptureResult.CONTROL_AE_STATE);
        Integer af = result.get(CaptureResult.CONTROL_AF_STATE);
        if (ae == null || af == null) {
            return;
        }

        // Reports only when auto exposure has converged and focus is passively focused or locked;
        // other states leave the flag armed for a later result.
        if (ae == CaptureResult.CONTROL_AE_STATE_CONVERGED &&
                (af == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED || af == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)) {
            reportByScene("onPreviewStarting", MEM_SCENE_FIRST_VALID_FRAME);
            needReportWhenPreviewStart = false;
        }
    }

    public static synchronized void onSessionCreate(CameraCharacteristics cc) {
        Log.info(TAG, "onSessionCreate with isCameraOpening " + isCameraOpening + ", isCameraSwitching " + isCameraSwitching);
        // Without a preceding start or switch flag nothing is reported; both flags are cleared
        // below, so each flag arms a single session.
        if (!(isCameraOpening || isCameraSwitching)) {
            return;
        }

        // With null characteristics the map stays uninitialized and the reports below only log a
        // warning.
        if (cc != null && !hasInit) {
            initSceneMap(cc);
        }

        needReportWhenPreviewStart = true;
        isCameraOpening = false;
        isCameraSwitching = false;
        // Reads the persisted mode name, defaulting to photo mode when none is stored.
        String modeName = PreferencesUtil.readPersistMode(
                                                    48,
                                                    "com.huawei.camera2.mode.photo.PhotoMode");
        switch (modeName) {
            case "com.huawei.camera2.mode.photo.PhotoMode":
                openCameraWithPhotoMode();
                break;
            case "com.huawei.camera2.mode.video.VideoMode":
                // Video mode reports its open event immediately and never waits for the first
                // valid frame.
                needReportWhenPreviewStart = false;
                openCameraWithVideoMode(cc);
                break;
            default:
                openCameraWithOtherMode();
        }
    }

    public static synchronized void onSwitchModeBegin(String modeName, SilentCameraCharacteristics cc, Context context) {
        // Switch events are reported only for an Activity context that ActivityUtil.isEntryMain
        // accepts.
        if (!(context instanceof Activity) || !ActivityUtil.isEntryMain((Activity) context)) {
            return;
        }

        if ("com.huawei.camera2.mode.video.VideoMode".equals(modeName)) {
            onSwitchVideoMode(cc);
            needReportWhenPreviewStart = false;
        } else {
            onSwitchOtherMode();
            needReportWhenPreviewStart = true;
        }
    }

    private static void onSwitchOtherMode() {
        reportByScene("onSwitchOtherMode", MEM_SCENE_SWITCH_OTHER_MODE);
    }

    private static void onSwitchVideoMode(SilentCameraCharacteristics cc) {
        String resPersistType = getVideoResPersistType(cc);
        // The persisted resolution is read under the persist type chosen from the capability; any
        // value containing "3840" selects the 4K event, and null selects the normal video event.
        String persistResolution = PreferencesUtil.readString(resPersistType, "video_resolution_extension",
                                                                                 3,
                                                                                 48, null);
        ValueUtil.debugLog("onSwitchVideoMode persistResolution = ", persistResolution, TAG);
        if (persistResolution != null && persistResolution.contains("3840")) {
            reportByScene("onSwitch4KVideoMode", MEM_SCENE_SWITCH_TO_4KVIDEO);
        } else {
            reportByScene("onSwitchVideoMode", MEM_SCENE_SWITCH_TO_VIDEO);
        }
    }

    private static void openCameraWithOtherMode() {
        reportByScene("openCameraWithOtherMode", MEM_SCENE_OPEN_CAMERA);
    }

    private static void openCameraWithPhotoMode() {
        reportByScene("openCameraWithPhotoMode", MEM_SCENE_START_PHOTO);
    }

    private static void openCameraWithVideoMode(CameraCharacteristics cc) {
        // Wraps the raw characteristics so getVideoResPersistType can be shared with
        // onSwitchVideoMode.
        String resPersistType = getVideoResPersistType(new SilentCameraCharacteristics(cc));
        String persistResolution = PreferencesUtil.readString(resPersistType, "video_resolution_extension",
                                                                             3,
                                                                             48, null);
        ValueUtil.debugLog("openCameraWithVideoMode persistResolution = ", persistResolution, TAG);
        if (persistResolution != null && persistResolution.contains("3840")) {
            reportByScene("openCameraWith4kVideoMode", MEM_SCENE_START_4KVIDEO);
        } else {
            reportByScene("openCameraWithVideoMode", MEM_SCENE_START_VIDEO);
        }
    }

    /**
     * Send report data if the scene is in the scene map.
     * @param trigger trigger string
     */
    private static void reportByScene(String trigger, int sceneIndex) {
        // A scene missing from the map sends nothing and logs the whole map for diagnosis.
        if (SCENE_MAP.get(sceneIndex) == null) {
            Log.warn(TAG, "report error when " + trigger
                    + " by scene " + sceneIndex + ", map is " + getMapStr());
        } else {
            // Only the low 16 bits are sent, e.g. a stored 0x12345 is reported as 0x2345.
            reportReleaseMem(SCENE_MAP.get(sceneIndex) & BIT_MASK);
            Log.info(TAG, trigger + " size =" + SCENE_MAP.get(sceneIndex));
        }
    }

    /**
     * Send report data if iAware exist.
     * @param minute value to report
     */
    private static void reportReleaseMem(int minute) {
        try {
            // Sends MEMORY_RELEASE_EVENT_ID with the value as a decimal string through a static
            // invoke; failures are logged and not rethrown.
            if (reportDataMethod != null) {
                reportDataMethod.invoke(null, MEMORY_RELEASE_EVENT_ID, Integer.toString(minute));
            }
        } catch (IllegalAccessException e) {
            Log.error(TAG, "IllegalAccessException: " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.error(TAG, "InvocationTargetException: " + e.getMessage());
        }
    }

    /**
     * Must be called before onSessionCreate for the camera-open event to be reported.
     */
    public static synchronized void setCameraStartFlag() {
        Log.debug(TAG, "setCameraStartFlag");
        isCameraOpening = true;
    }

    public static synchronized void setCameraSwitchFlag() {
        Log.debug(TAG, "setCameraSwitchFlag");
        isCameraSwitching = true;
    }
}
