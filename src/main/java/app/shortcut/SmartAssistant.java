/*
 * Turns a launching intent into a capture mode class name, a camera choice and a self-timer
 * length, and decides once the camera is up whether to fire a shutter. resolveIntentMode builds
 * the supported mode list on its first call. It then reads the intent and stores its choices in
 * static fields, which getCameraId and getTimerSeconds return later. onPreviewReady and
 * onAllPluginsLoaded each set one readiness flag and call tryStartCapture, which goes on only
 * after both are set and no abort is flagged. reset puts the flags and the timer back to their
 * starting values.
 */
package app.shortcut;

import android.os.Bundle;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.mode.photo.PhotoMode;
import com.huawei.camera2.mode.video.VideoMode;
import com.huawei.camera2.modebase.CaptureMode;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.secure.android.common.intent.SafeIntent;

import intents.BundleReader;
import app.plugin.cache.ModeRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * An assistant to implement smart capture.
 */
public final class SmartAssistant {
    /**
     * Candidate shortcut modes, built on the first resolveIntentMode call and never rebuilt, not
     * even by reset; entries keep their insertion order.
     */
    private static ArrayList modeEntries;

    /**
     * Entries of modeEntries whose capture mode CameraUtil reports as supported. Null until the
     * first resolveIntentMode call. A non-null value, even an empty list, is what skips the
     * rebuild.
     */
    private static ArrayList availableModes;

    /**
     * Whether the camera is only opened without starting a capture.
     */
    private static boolean openCamOnly = true;

    /**
     * Set by onPreviewReady. tryStartCapture goes no further until this and captureAttached are
     * both true, so the two callbacks may arrive in either order.
     */
    private static boolean previewReady;

    /**
     * Set by onAllPluginsLoaded; the other half of the readiness pair checked in tryStartCapture.
     */
    private static boolean captureAttached;

    /**
     * While true, both readiness callbacks return before setting their flag or calling
     * tryStartCapture.
     */
    private static boolean captureAbort;
    /**
     * Taken from the front-camera extra on the still-image path and forced to false on the video
     * path; getCameraId maps it to a camera name.
     */
    private static boolean frontCamera = false;
    /**
     * -1 means no timer was requested; the still-image extras path stores a value clamped to
     * 3..30.
     */
    private static int timerSeconds = -1;

    /**
     * Returns the mode class name matching the intent action and the smart assistant mode.
     *
     * @param action intent action
     * @param cameraMode smart assistant mode
     * @return mode class name
     */
    private static String getModeClassName(String action, String cameraMode) {
        // Result when no available entry matches both the action and the mode name, for example an
        // unknown mode name or a VIDEO name sent with a still-image action.
        String modeClassName = "com.huawei.camera2.mode.photo.PhotoMode";
        // Matching ignores cameraId, so the first entry with an equal action and mode name wins. A
        // null action matches nothing, because equals is called on the entry's action.
        // availableModes must already exist, and resolveIntentMode builds it before every call
        // here.
        for (Iterator localIterator = availableModes.iterator(); localIterator.hasNext(); ) {
            ModeEntry localModeEntry = (ModeEntry) localIterator.next();
            if (localModeEntry.action.equals(action) && localModeEntry.modeName.equals(cameraMode)) {
                modeClassName = localModeEntry.modeClassName;
                break;
            }
        }
        Log.debug("G", "getSmartAssistantMode:{}", new String[]{modeClassName});
        return modeClassName;
    }

    /**
     * Returns a smart assistant camera.
     *
     * @return String
     */
    public static String getCameraId() {
        // Back camera unless the still-image extras asked for the front one; the flag stays set
        // until the video path or reset clears it.
        String cameraId = ConstantValue.CAMERA_BACK_NAME;
        if (frontCamera) {
            cameraId = ConstantValue.CAMERA_FRONT_NAME;
        }
        Log.debug("G", "getSmartAssistantCameraID:{}", new String[]{cameraId});
        return cameraId;
    }

    /**
     * Find specified camera mode and return.
     *
     * @param safeIntent inputed intent
     * @return String
     */
    public static String resolveIntentMode(SafeIntent safeIntent) {
        AppUtil.getApplicationContext();
        Log.debug("G", "need init shortcut because apk has been update");
        // Mode list setup runs once per process; it is skipped whenever availableModes is
        // non-null.
        if (availableModes != null) {
            Log.debug("G", "initSmartAssistant ignored");
        } else {
            Log log = Log.begin("G", "initSmartAssistant");
            ArrayList tempModeList = new ArrayList(0);
            if (modeEntries == null) {
                modeEntries = new ArrayList(0);
                if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.beauty.BeautyMode")) {
                    // Two AIRBRUSHED entries, one per camera, so each passes or fails the support
                    // filter on its own; these entries carry no mode instance.
                    modeEntries.add(new ModeEntry("android.media.action.STILL_IMAGE_CAMERA", "AIRBRUSHED",
                            "com.huawei.camera2.mode.beauty.BeautyMode", null, ConstantValue.CAMERA_FRONT_NAME));
                    modeEntries.add(new ModeEntry("android.media.action.STILL_IMAGE_CAMERA", "AIRBRUSHED",
                            "com.huawei.camera2.mode.beauty.BeautyMode", null, ConstantValue.CAMERA_BACK_NAME));
                }
                // Photo and video entries get fresh mode instances, which the support check below
                // is given.
                modeEntries.add(new ModeEntry("android.media.action.STILL_IMAGE_CAMERA", "PHOTO",
                        "com.huawei.camera2.mode.photo.PhotoMode", new PhotoMode(null), ConstantValue.CAMERA_BACK_NAME));
                modeEntries.add(new ModeEntry("android.media.action.VIDEO_CAMERA", "VIDEO",
                        "com.huawei.camera2.mode.video.VideoMode", new VideoMode(null), ConstantValue.CAMERA_BACK_NAME));
            }
            // Only entries that pass CameraUtil's support check for their mode and camera are
            // kept; the rest are logged and left out.
            for (Iterator localIterator = modeEntries.iterator(); localIterator.hasNext(); ) {
                ModeEntry localModeEntry = (ModeEntry) localIterator.next();
                if (!CameraUtil.isCameraCaptureModeSupported(localModeEntry.captureMode, localModeEntry.cameraId)) {
                    Log.debug("G", "{} is not available,not support shortcut", new String[]{localModeEntry.modeClassName});
                } else {
                    tempModeList.add(localModeEntry);
                }
            }
            availableModes = tempModeList;
            // Records in persistent preferences that setup has run.
            PreferencesUtil.writeString("persist_never_restore", "smartassistant_initialized", "true");
            log.end();
        }

        String action = safeIntent.getAction();
        Log.debug("G", "get action = {}", new String[]{action});
        String cameraMode = "PHOTO";
        // Extras are read only for a still-image action that has extras. A video action clears
        // openCamOnly and frontCamera and asks for VIDEO. Any other action keeps PHOTO and leaves
        // every flag as it was.
        if (safeIntent.getExtras() == null || !"android.media.action.STILL_IMAGE_CAMERA".equals(action)) {
            if ("android.media.action.VIDEO_CAMERA".equals(action)) {
                openCamOnly = false;
                frontCamera = false;
                Log.debug("G", "video mode");
                cameraMode = "VIDEO";
            } else {
                Log.pass();
            }
        } else {
            Bundle extras = safeIntent.getExtras();
            BundleReader bundleReader = new BundleReader(extras);
            ActivityUtil.printBundle(bundleReader);
            boolean isFromRemote = bundleReader.getBoolean("isFromRemote");
            // Remote launches resolve straight to the PHOTO entry, leaving the camera, timer and
            // open-only flags unchanged.
            if (isFromRemote) {
                Log.info("G", "Is from remote");
                return getModeClassName(action, cameraMode);
            }
            cameraMode = bundleReader.getString("android.intent.extra.CAMERA_MODE");
            frontCamera = bundleReader.getBoolean("android.intent.extra.USE_FRONT_CAMERA");
            // A missing timer extra reads as 0 and is raised to the minimum below; for example 0
            // becomes 3, 45 becomes 30 and 10 stays 10.
            timerSeconds = bundleReader.getInt("android.intent.extra.TIMER_DURATION_SECONDS", 0);
            openCamOnly = bundleReader.getBoolean("android.intent.extra.CAMERA_OPEN_ONLY");

            if (timerSeconds < 3) {
                // Smart timer minimum value
                timerSeconds = 3;
            } else if (timerSeconds > 30) {
                // Smart timer maximum value
                timerSeconds = 30;
            } else {
                Log.pass();
            }

            // A missing mode extra falls back to PHOTO. Other names pass through unchanged, and
            // one with no entry ends in getModeClassName's PhotoMode default.
            if (cameraMode != null) {
                // The smart assistant's portrait mode is served by the beauty mode.
                if ("PORTRAIT".equals(cameraMode)) {
                    cameraMode = "AIRBRUSHED";
                } else {
                    Log.pass();
                }
            } else {
                cameraMode = "PHOTO";
            }
            Log.debug("G", "cameraMode:{} mFrontCamera = {} smartTimer = {} mOpenCamOnly = {}",
                    new Serializable[]{cameraMode, frontCamera, timerSeconds, openCamOnly});
        }
        return getModeClassName(action, cameraMode);
    }

    /**
     * Returns timer count.
     *
     * @return int
     */
    public static int getTimerSeconds() {
        // Returns -1 until still-image extras set a timer, and again after reset or resetTimer.
        return timerSeconds;
    }

    /**
     * Judge whether capture can be started.
     *
     * @param bus the bus attached
     */
    private static void tryStartCapture(Bus bus) {
        Log.debug("G", "needToCapture, mIsReadyToCapture:{}", new Boolean[]{false});
        // Each guard returns without changing state, so a later callback can try again once the
        // missing condition holds.
        if (!previewReady) {
            Log.error("G", "preview has not ready ");
            return;
        }

        if (!captureAttached) {
            Log.error("G", "CaptureMode has not attached!!!");
            return;
        }

        if (bus == null) {
            Log.error("G", "bus is null");
            return;
        }

        // When isChineseZone reports true, nothing is posted, and openCamOnly and the voice-assist
        // flag keep their values.
        if (CustomConfigurationUtil.isChineseZone()) {
            return;
        }
        Log.debug("G", "initCameraToCapture, mOpenCamOnly:{}", new Boolean[]{openCamOnly});
        // openCamOnly false means a capture was asked for, by the video action or a false
        // open-only extra. A shutter is posted only if ActivityUtil also reports a voice-assist
        // launch.
        if (!openCamOnly) {
            if (ActivityUtil.isFromAndroidVoiceAssist()) {
                ActivityUtil.setFromAndroidVoiceAssist(false);
                if (!openCamOnly) {
                    // openCamOnly goes back to true before posting, so any later call takes the
                    // open-only branch and the shutter fires once per request.
                    openCamOnly = true;
                    // Posts two shutter events in this order, the first with 0 and the second with
                    // 1, both with the volumeKey source.
                    bus.post(new CameraKeyEvent.ShutterEvent(0, "volumeKey"));
                    bus.post(new CameraKeyEvent.ShutterEvent(1, "volumeKey"));
                }
                return;
            }
            // Without a voice-assist launch the request is dropped: openCamOnly returns to true
            // and no event is posted.
            openCamOnly = true;
            Log.info("G", "doStartCapture, not from voice assist, just return");
            return;
        }
        // Clears the voice-assist mark so a later request does not find it still set.
        ActivityUtil.setFromAndroidVoiceAssist(false);
        Log.info("G", "doStartCapture isOpenCameraOnly just return");
    }

    /**
     * Inform API when all the plug-ins are loaded.
     *
     * @param bus the bus attached
     */
    public static void onAllPluginsLoaded(Bus bus) {
        if (captureAbort) {
            Log.debug("G", "capture abort.");
            return;
        }
        Log.info("G", "onAllPluginLoaded");
        // tryStartCapture continues only if the preview has already been reported ready.
        captureAttached = true;
        tryStartCapture(bus);
    }

    /**
     * Reset boolean conditions and timer count.
     */
    public static void reset() {
        // Restores each field's starting value; modeEntries and availableModes are left alone, so
        // the mode list is not rebuilt.
        frontCamera = false;
        timerSeconds = -1;
        openCamOnly = true;
        previewReady = false;
        captureAttached = false;
        captureAbort = false;
    }

    /**
     * Inform API when the preview is ready.
     *
     * @param bus the bus attached
     */
    public static void onPreviewReady(Bus bus) {
        if (captureAbort) {
            Log.debug("G", "capture abort.");
            return;
        }
        Log.info("G", "onPreviewReady");
        // tryStartCapture continues only if the plug-ins have already been reported loaded.
        previewReady = true;
        tryStartCapture(bus);
    }

    /**
     * Set captureAbort
     *
     * @param abort whether capture is aborted
     */
    public static void setCaptureAbort(boolean abort) {
        captureAbort = abort;
        // An abort also clears the voice-assist flag. Setting false only lifts the block and does
        // not call tryStartCapture, so another readiness callback is needed.
        if (captureAbort) {
            ActivityUtil.setFromAndroidVoiceAssist(false);
            Log.info("G", "setCaptureAbort reset start from android voice assist");
        }
    }

    /**
     * Reset timer count.
     */
    public static void resetTimer() {
        // Clears only the timer; the other flags keep their values.
        timerSeconds = -1;
    }

    /**
     * One shortcut: action and mode name are the lookup key and the class name is the result. The
     * mode instance (null for beauty entries) and the camera name feed the support check.
     */
    public static final class ModeEntry {
        private String action;

        private String modeName;

        private String modeClassName;

        private CaptureMode captureMode;

        private String cameraId;

        ModeEntry(String intentAction, String name, String className, CaptureMode mode, String id) {
            action = intentAction;
            modeName = name;
            modeClassName = className;
            captureMode = mode;
            cameraId = id;
        }
    }
}
