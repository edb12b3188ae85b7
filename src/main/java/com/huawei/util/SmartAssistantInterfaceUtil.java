/*
 * Tracks a camera launch made through the standard still-image or video camera intents, and
 * decides whether to take a shot automatically once the camera is ready. getSmartAssistantMode
 * first ensures a list of supported mode entries exists. It then copies the intent extras into
 * static fields (front camera, clamped timer, open-only) and maps the action and mode name to a
 * mode class name. onPreviewReady and onCaptureModeAttached each set a flag, and only when both
 * are set, with no abort, does initCameraToCapture decide whether to post shutter events. onPause
 * restores every per-launch field to its initial value.
 */
package com.huawei.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.mode.photo.PhotoMode;
import com.huawei.camera2.mode.video.VideoMode;
import com.huawei.camera2.modebase.CaptureMode;
import com.huawei.camera2.plugin.info.ModeEntries;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.secure.android.common.intent.SafeIntent;

import intents.BundleReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to deal with smart assistant.
 *
 */
public class SmartAssistantInterfaceUtil {
    private static final String TAG = "SmartAssistantInterfaceUtil";
    /**
     * Bounds for TIMER_DURATION_SECONDS in getSmartAssistantMode: a value of 0 becomes 3, 45
     * becomes 30, and 10 is kept.
     */
    private static final int TIMER_MIN = 3;
    private static final int TIMER_MAX = 30;
    /**
     * Built once by initSmartAssistant and never cleared; getModeName iterates it, so it must be
     * non-null first, which getSmartAssistantMode ensures by calling initialize.
     */
    private static List<SmartAssistantModeInfo> dynamicShortcutList;
    private static List<SmartAssistantModeInfo> smartAssistantModesInfos;
    private static boolean isReadyToCapture;
    /**
     * Set by onPreviewReady and cleared by onPause; needToCapture requires it together with
     * isModeAttached.
     */
    private static boolean isPreviewReady;
    private static boolean isModeAttached;
    /**
     * True means no automatic shot; only the intent parsing clears it, and initCameraToCapture and
     * onPause set it back to true.
     */
    private static boolean isOpenCamOnly = true;
    /**
     * While true, both readiness callbacks return at once; it is cleared by onPause or
     * setCaptureAbort(false).
     */
    private static boolean isCaptureAbort;
    private static boolean isFrontCamera;
    /**
     * -1 means no timer was requested; otherwise it holds the clamped intent value or whatever
     * setSmartTimer stored.
     */
    private static int smartTimer = -1;

    private SmartAssistantInterfaceUtil() {
    }

    private static boolean checkIsSmartAssistantInitialized() {
        // Only the exact string "true", written by initSmartAssistant, counts as initialized; the
        // default "false" or any other value does not.
        String isInit = PreferencesUtil.readString("persist_never_restore", "smartassistant_initialized", "false");
        return "true".equals(isInit);
    }

    /**
     * If the version of the app has changed.
     *
     * @param context context
     * @return true if the version of the app has changed
     */
    private static boolean checkIsVersionChanged(Context context) {
        Log log = Log.begin(TAG, "checkIsVersionChange");
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            // A missing package gives false, so a lookup failure never forces a rebuild.
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            Log.debug(TAG, "versionName:{}", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "package name not found!");
            log.end();
            return false;
        }
        // On first run the stored value is the default "unknow", so any real version differs and
        // returns true. Writing the new name means each version change reports true only once.
        String oldVersionName = PreferencesUtil.readString("persist_never_restore", "version_name", "unknow");
        if (versionName != null && !versionName.equals(oldVersionName)) {
            PreferencesUtil.writeString("persist_never_restore", "version_name", versionName);
            log.end();
            return true;
        }

        log.end();
        return false;
    }

    /**
     * want start camera to which mode.
     *
     * @param action the action of start camera
     * @param smartModeName mode mapping
     * @return mode to which to start
     */
    private static String getModeName(String action, String smartModeName) {
        // Fallback when no entry matches, for example a null action, or "AIRBRUSHED" when
        // BeautyMode entries were not added or were filtered out. The first matching entry wins.
        String modeName = "com.huawei.camera2.mode.photo.PhotoMode";
        for (SmartAssistantModeInfo info : dynamicShortcutList) {
            if (info.action.equals(action) && info.smartModeName.equals(smartModeName)) {
                modeName = info.modeName;
                break;
            }
        }
        Log.debug(TAG, "getSmartAssistantMode:{}", modeName);
        return modeName;
    }

    /**
     * Get the camera id requested by the smart assistant.
     *
     * @param safeIntent safeIntent
     * @return camera id
     */
    public static String getSmartAssistantCameraId(Intent safeIntent) {
        // The intent argument is not read; the result comes only from isFrontCamera, so
        // getSmartAssistantMode must run first for it to reflect the request.
        String cameraId = ConstantValue.CAMERA_BACK_NAME;
        if (isFrontCamera) {
            cameraId = ConstantValue.CAMERA_FRONT_NAME;
        }
        Log.debug(TAG, "getSmartAssistantCameraID:{}", cameraId);
        return cameraId;
    }

    /**
     * Reads the smart assistant request from the intent and gets the mode to start.
     *
     * @param safeIntent the intent
     * @return mode of start camera
     */
    public static String getSmartAssistantMode(SafeIntent safeIntent) {
        String smartModeName = "PHOTO";
        Context context = AppUtil.getApplicationContext();
        // Passing true always reaches initSmartAssistant, which builds the list only on the first
        // call; this guarantees getModeName has a list to search.
        initialize(context, true);
        String action = null;
        if (safeIntent != null) {
            action = safeIntent.getAction();
            Log.debug(TAG, "get action = {}", action);
        } else {
            Log.verbose(TAG, "safeIntent is null");
        }
        // Extras are read only for the still-image action; the video branch ignores them and
        // forces the back camera.
        if (safeIntent != null && null != safeIntent.getExtras()
                && "android.media.action.STILL_IMAGE_CAMERA".equals(action)) {
            SafeBundle safeBundle = new SafeBundle(safeIntent.getExtras());
            ActivityUtil.printBundle(new BundleReader(safeIntent.getExtras()));
            String cameraMode = safeBundle.getString("android.intent.extra.CAMERA_MODE");
            isFrontCamera = safeBundle.getBoolean("android.intent.extra.USE_FRONT_CAMERA");
            smartTimer = safeBundle.getInt("android.intent.extra.TIMER_DURATION_SECONDS");
            isOpenCamOnly = safeBundle.getBoolean("android.intent.extra.CAMERA_OPEN_ONLY");
            // Clamp the timer into [TIMER_MIN, TIMER_MAX]; this applies even when the extra is
            // absent.
            if (smartTimer < TIMER_MIN) {
                smartTimer = TIMER_MIN;
            } else if (smartTimer > TIMER_MAX) {
                smartTimer = TIMER_MAX;
            } else {
                Log.pass();
            }
            if (cameraMode != null) {
                smartModeName = cameraMode;
                // The mode name defined in the smart assistant does not conform to the app mode name.
                if ("PORTRAIT".equals(smartModeName)) {
                    smartModeName = "AIRBRUSHED";
                } else {
                    Log.pass();
                }
            }
            Log.debug(TAG, "cameraMode:{} mFrontCamera = {} smartTimer = {} mOpenCamOnly = {}", smartModeName,
                    isFrontCamera, smartTimer, isOpenCamOnly);
        } else if ("android.media.action.VIDEO_CAMERA".equals(action)) {
            // Opens the automatic shutter path for video, subject to the voice-assist check in
            // initCameraToCapture.
            isOpenCamOnly = false;
            isFrontCamera = false;
            smartModeName = "VIDEO";
            Log.debug(TAG, "video mode");
        } else {
            Log.pass();
        }
        return getModeName(action, smartModeName);
    }

    /**
     * The information of the mode entrance defined in the smart assistant.
     *
     * @return list of SmartAssistantModeInfo.
     */
    private static List<SmartAssistantModeInfo> getSmartAssistantModesInfo() {
        // Built lazily on first use and kept for the life of the process.
        if (smartAssistantModesInfos == null) {
            initSmartAssistantModesInfo();
        }
        return smartAssistantModesInfos;
    }

    /**
     * Get count of time.
     *
     * @return count down time
     */
    public static int getSmartTimer() {
        return smartTimer;
    }

    private static void initCameraToCapture(Bus bus) {
        // In the Chinese zone it returns before any flag is touched, so no shot is posted and the
        // voice-assist flag is left as it was.
        if (CustomConfigurationUtil.isChineseZone()) {
            return;
        }

        Log.debug(TAG, "initCameraToCapture, mOpenCamOnly:{}", isOpenCamOnly);
        // Open-only requests consume the voice-assist flag without shooting.
        if (isOpenCamOnly) {
            ActivityUtil.setFromAndroidVoiceAssist(false);
            Log.info(TAG, "doStartCapture isOpenCameraOnly just return");
            return;
        }
        // Check if this takepicture behavior is from android voice assist
        if (!ActivityUtil.isFromAndroidVoiceAssist()) {
            isOpenCamOnly = true;
            Log.info(TAG, "doStartCapture, not from voice assist, just return");
            return;
        }
        //reset the camera start from android voice assist flag
        ActivityUtil.setFromAndroidVoiceAssist(false);

        // Setting open-only back before posting keeps a repeated callback from firing a second
        // shot; the two ShutterEvents with values 0 then 1 are posted in that order.
        if (!isOpenCamOnly) {
            isOpenCamOnly = true;
            bus.post(new CameraKeyEvent.ShutterEvent(0, "volumeKey"));
            bus.post(new CameraKeyEvent.ShutterEvent(1, "volumeKey"));
        }
    }

    /**
     * Add shortcut
     **/
    private static void initSmartAssistant() {
        // Only the first call in a process builds the list, so later version changes do not
        // rebuild it until the process restarts.
        if (dynamicShortcutList != null) {
            Log.debug(TAG, "initSmartAssistant ignored");
            return;
        }

        Log log = Log.begin(TAG, "initSmartAssistant");
        List<SmartAssistantModeInfo> shortcutInfos = new ArrayList<SmartAssistantModeInfo>(0);
        List<SmartAssistantModeInfo> modeInfos = getSmartAssistantModesInfo();
        for (SmartAssistantModeInfo modeInfo : modeInfos) {
            // Entries whose capture mode is unsupported on their camera id are dropped, so
            // getModeName falls back to PhotoMode for them.
            if (!CameraUtil.isCameraCaptureModeSupported(modeInfo.captureMode, modeInfo.cameraId)) {
                Log.debug(TAG, "{} is not available,not support shortcut", modeInfo.modeName);
                continue;
            }
            shortcutInfos.add(modeInfo);
        }

        dynamicShortcutList = shortcutInfos;
        // Persisting the flag lets needInitSmartAssistant skip this work on later starts when the
        // version has not changed.
        PreferencesUtil.writeString("persist_never_restore", "smartassistant_initialized", "true");

        log.end();
    }

    /**
     * A map of modes that can start camera.
     */
    private static void initSmartAssistantModesInfo() {
        // Order matters because getModeName takes the first match. Beauty entries are added only
        // when split mode is supported, and both share one mode name for the front and back
        // cameras.
        smartAssistantModesInfos = new ArrayList<SmartAssistantModeInfo>(0);
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.beauty.BeautyMode")) {
            smartAssistantModesInfos.add(new SmartAssistantInterfaceUtil.SmartAssistantModeInfo("android.media.action.STILL_IMAGE_CAMERA", "AIRBRUSHED", "com.huawei.camera2.mode.beauty.BeautyMode",
                    null, ConstantValue.CAMERA_FRONT_NAME));
            smartAssistantModesInfos.add(new SmartAssistantInterfaceUtil.SmartAssistantModeInfo("android.media.action.STILL_IMAGE_CAMERA", "AIRBRUSHED", "com.huawei.camera2.mode.beauty.BeautyMode",
                    null, ConstantValue.CAMERA_BACK_NAME));
        }
        smartAssistantModesInfos.add(new SmartAssistantInterfaceUtil.SmartAssistantModeInfo("android.media.action.STILL_IMAGE_CAMERA", "PHOTO",
                "com.huawei.camera2.mode.photo.PhotoMode", new PhotoMode(null), ConstantValue.CAMERA_BACK_NAME));  // photo
        smartAssistantModesInfos.add(new SmartAssistantInterfaceUtil.SmartAssistantModeInfo("android.media.action.VIDEO_CAMERA", "VIDEO",
                "com.huawei.camera2.mode.video.VideoMode", new VideoMode(null), ConstantValue.CAMERA_BACK_NAME));          // video
    }

    /**
     * Initialize smart assistant.
     *
     * @param context the context of application
     * @param isUpdateVersion whether initialization is forced because the app has been updated
     */
    public static void initialize(Context context, boolean isUpdateVersion) {
        // Initialization runs only when needInitSmartAssistant reports a reason; even then,
        // initSmartAssistant is a no-op once the list exists.
        if (!needInitSmartAssistant(context, isUpdateVersion)) {
            return;
        }
        initSmartAssistant();
    }

    private static boolean needInitSmartAssistant(Context context, boolean isUpdateVersion) {
        // Checks run in order and stop at the first true. checkIsVersionChanged writes the stored
        // version, so it runs only when isUpdateVersion is false.
        if (isUpdateVersion) {
            Log.debug(TAG, "need init shortcut because apk has been update");
            return true;
        }
        if (checkIsVersionChanged(context)) {
            Log.debug(TAG, "need init shortcut because version name has been update");
            return true;
        }
        if (!checkIsSmartAssistantInitialized()) {
            Log.debug(TAG, "need init shortcut because shortcut hasn't been initialized");
            return true;
        }
        return false;
    }

    /**
     * need To start camera.
     **/
    private static void needToCapture(Bus bus) {
        Log.debug(TAG, "needToCapture, mIsReadyToCapture:{}", isReadyToCapture);
        // The two readiness callbacks may arrive in either order; whichever comes second passes
        // both checks and continues.
        if (!isPreviewReady) {
            Log.error(TAG, "preview has not ready ");
            return;
        }

        if (!isModeAttached) {
            Log.error(TAG, "CaptureMode has not attached!!!");
            return;
        }

        if (bus == null) {
            Log.error(TAG, "bus is null");
            return;
        }

        initCameraToCapture(bus);
    }

    /**
     * callback after mode attached.
     *
     * @param bus the bus of the connect
     */
    public static void onCaptureModeAttached(Bus bus) {
        // An aborted launch must not mark the mode attached or trigger a shot.
        if (isCaptureAbort) {
            Log.debug(TAG, "capture abort.");
            return;
        }
        Log.info(TAG, "onAllPluginLoaded");
        // Recorded before needToCapture so the check sees this callback's own state.
        isModeAttached = true;
        needToCapture(bus);
    }

    /**
     * Initialization after pause.
     **/
    public static void onPause() {
        // Restores the same defaults as the field initializers, so the next launch starts from a
        // clean state; dynamicShortcutList is kept.
        isFrontCamera = false;
        smartTimer = -1;
        isOpenCamOnly = true;
        isReadyToCapture = false;
        isPreviewReady = false;
        isModeAttached = false;
        isCaptureAbort = false;
    }

    /**
     * callback after preview ready.
     *
     * @param bus the bus of the connect
     */
    public static void onPreviewReady(Bus bus) {
        // Skipped while aborted, mirroring onCaptureModeAttached.
        if (isCaptureAbort) {
            Log.debug(TAG, "capture abort.");
            return;
        }
        Log.info(TAG, "onPreviewReady");
        isPreviewReady = true;
        needToCapture(bus);
    }

    /**
     * The method is used to end the open camera.
     *
     * @param isStopOpenCamera the mark to stop open camera
     **/
    public static void setCaptureAbort(boolean isStopOpenCamera) {
        // Setting true also clears the voice-assist launch flag, so no automatic shot follows.
        // Setting false only lifts the block on the callbacks.
        isCaptureAbort = isStopOpenCamera;
        if (isCaptureAbort) {
            //reset camera start from android voice assist
            ActivityUtil.setFromAndroidVoiceAssist(false);
            Log.info(TAG, "setCaptureAbort reset start from android voice assist");
        }
    }

    /**
     * Sets the camera count down time.
     *
     * @param smartTimer the time of the countdown
     **/
    public static void setSmartTimer(int smartTimer) {
        // Stored as given, without the 3 to 30 clamp applied to intent values.
        SmartAssistantInterfaceUtil.smartTimer = smartTimer;
    }

    /**
     * Describes a mode entrance that the smart assistant can start.
     *
     */
    public static class SmartAssistantModeInfo {
        /**
         * Action and smartModeName are the lookup keys used by getModeName, and modeName is the
         * result it returns. captureMode and cameraId are used only for the support check in
         * initSmartAssistant.
         */
        private String action;
        private String smartModeName;
        private String modeName;
        private CaptureMode captureMode;
        private String cameraId;

        SmartAssistantModeInfo(String action, String smartModeName, String modeName, CaptureMode captureMode, String cameraId) {
            this.action = action;
            this.smartModeName = smartModeName;
            this.modeName = modeName;
            this.captureMode = captureMode;
            this.cameraId = cameraId;
        }
    }
}
