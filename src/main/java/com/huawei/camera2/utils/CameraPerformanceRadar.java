/*
 * Reports camera performance milestones such as launch, capture, shot-to-see, session, recording
 * and mode or camera switches to a platform logger that is reached only through reflection. The
 * static initializer looks up android.util.Jlog and its two overloads named by RADAR_METHOD_NAME.
 * It also looks up, for each entry of names, the static field of the same name in
 * android.util.JlogConstants, storing it in the parallel fields array. Each public report method
 * funnels into reportPerformanceRadar or reportPerformanceRadarWithParam, which map the tag to its
 * field, read the field's int and pass it with the message to the resolved method. All state is
 * static: the resolved methods and fields, the capture mode name used by capture reports, and a
 * flag that pairs shot-to-see begin with end.
 */
package com.huawei.camera2.utils;

import app.belmetra.CameraLogHelper;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.PathJoiner;

/**
 * The camera performance radar log utility.<br>
 * Invoke hidden methods at runtime with reflection mechanism.
 */
public class CameraPerformanceRadar {

    /**
     * Class and method names are resolved by string at class load, so nothing here links against
     * the logger at compile time.
     */
    private static final String JLOG_CLAZZ_NAME = "android.util.Jlog";
    private static final String JLOG_CONSTANTS_CLAZZ_NAME = "android.util.JlogConstants";
    private static final String RADAR_METHOD_NAME = "d";

    private static final String TAG = "CameraPerformanceRadar";
    /**
     * Resolved handle taking (int, String); it stays null when the lookup fails, and isInit then
     * guards against its use.
     */
    private static Method logMethod;
    /**
     * Resolved handle taking (int, int, String), used by reportPerformanceRadarWithParam to pass
     * an extra integer between the id and the message.
     */
    private static Method logMethodWithParam;
    /**
     * Becomes true only when both classes and both method overloads resolve; individual missing
     * constant fields do not clear it.
     */
    private static boolean isInit;

    /**
     * Each constant serves both as the lookup key into names and, in most wrappers, as the message
     * text itself, so renaming one changes both the resolved field and the logged text.
     */
    public static final String JLID_CAMERA_AF_BEGIN = "JLID_CAMERA_AF_BEGIN";
    public static final String JLID_CAMERA_AF_END = "JLID_CAMERA_AF_END";
    public static final String JLID_CAMERAAPP_CAPTURE_BEGIN = "JLID_CAMERAAPP_CAPTURE_BEGIN";
    public static final String JLID_CAMERAAPP_CAPTURE_END = "JLID_CAMERAAPP_CAPTURE_END";
    public static final String JLID_CAMERAAPP_BURST_CAPTURE_BEGIN = "JLID_CAMERAAPP_BURST_CAPTURE_BEGIN";
    public static final String JLID_CAMERAAPP_BURST_CAPTURE_END = "JLID_CAMERAAPP_BURST_CAPTURE_END";
    public static final String JLID_CAMERAAPP_VIDEO_RECORDING_BEGIN = "JLID_CAMERAAPP_VIDEO_RECORDING_BEGIN";
    public static final String JLID_CAMERAAPP_VIDEO_RECORDING_END = "JLID_CAMERAAPP_VIDEO_RECORDING_END";
    public static final String JLID_CAMERAAPP_TAF_BEGIN = "JLID_CAMERAAPP_TAF_BEGIN";
    public static final String JLID_CAMERAAPP_TAF_END = "JLID_CAMERAAPP_TAF_END";
    public static final String JLID_CAMERAAPP_SAVEPHOTO_BEGIN = "JLID_CAMERAAPP_SAVEPHOTO_BEGIN";
    public static final String JLID_CAMERAAPP_SAVEPHOTO_END = "JLID_CAMERAAPP_SAVEPHOTO_END";
    public static final String JLID_CAMERA_HOT_START_BEGIN = "JLID_CAMERA_HOT_START_BEGIN";
    public static final String JLID_CAMERA_HOT_START_END = "JLID_CAMERA_HOT_START_END";
    public static final String JLID_CAMERA_COLD_START_BEGIN = "JLID_CAMERA_COLD_START_BEGIN";
    public static final String JLID_CAMERA_COLD_START_END = "JLID_CAMERA_COLD_START_END";
    public static final String JLID_CAMERA_HARD_START_BEGIN = "JLID_CAMERA_HARD_START_BEGIN";
    public static final String JLID_CAMERA_HARD_START_END = "JLID_CAMERA_HARD_START_END";
    public static final String JLID_CAMERA_SHUTTERLAG_ZSL_BEGIN = "JLID_CAMERA_SHUTTERLAG_ZSL_BEGIN";
    public static final String JLID_CAMERA_SHUTTERLAG_ZSL_END = "JLID_CAMERA_SHUTTERLAG_ZSL_END";
    public static final String JLID_CAMERA_SHUTTERLAG_NOZSL_BEGIN = "JLID_CAMERA_SHUTTERLAG_NOZSL_BEGIN";
    public static final String JLID_CAMERA_SHUTTERLAG_NOZSL_END = "JLID_CAMERA_SHUTTERLAG_NOZSL_END";
    public static final String JLID_CAMERA_LAUNCH_BEGIN = "JLID_CAMERA_LAUNCH_BEGIN";
    public static final String JLID_CAMERA_LAUNCH_END = "JLID_CAMERA_LAUNCH_END";
    public static final String JLID_CAMERA_SHOT_TO_SEE_BEGIN = "JLID_CAMERA_SHOT_TO_SEE_BEGIN";
    public static final String JLID_CAMERA_SHOT_TO_SEE_END = "JLID_CAMERA_SHOT_TO_SEE_END";
    public static final String JLID_CAMERA_REAR_SHOT_TO_SEE = "JLID_CAMERA_REAR_SHOT_TO_SEE";
    public static final String JLID_CAMERA_FRONT_SHOT_TO_SEE = "JLID_CAMERA_FRONT_SHOT_TO_SEE";
    public static final String JLID_CAMERA_SEE_TO_REVIEW_BEGIN = "JLID_CAMERA_SEE_TO_REVIEW_BEGIN";
    public static final String JLID_CAMERA_SEE_TO_REVIEW_END = "JLID_CAMERA_SEE_TO_REVIEW_END";
    public static final String JLID_CAMERA_QUICK_SNAPSHOT_BEGIN = "JLID_CAMERA_QUICK_SNAPSHOT_BEGIN";
    public static final String JLID_CAMERA_QUICK_SNAPSHOT_END = "JLID_CAMERA_QUICK_SNAPSHOT_END";
    public static final String JLID_CAMERA_START_RECORDING_BEGIN = "JLID_CAMERA_START_RECORDING_BEGIN";
    public static final String JLID_CAMERA_START_RECORDING_END = "JLID_CAMERA_START_RECORDING_END";
    public static final String JLID_CAMERA_ONRESUME = "JLID_CAMERA_ONRESUME";
    public static final String JLID_CAMERA_ONCREATE = "JLID_CAMERA_ONCREATE";
    public static final String JLID_CAMERA_OPENCAMERA_BEGIN = "JLID_CAMERA_OPENCAMERA_BEGIN";
    public static final String JLID_CAMERA_OPENCAMERA_END = "JLID_CAMERA_OPENCAMERA_END";
    public static final String JLID_CAMERA_STARTPREVIEW_BEGIN = "JLID_CAMERA_STARTPREVIEW_BEGIN";
    public static final String JLID_CAMERA_STARTPREVIEW_END = "JLID_CAMERA_STARTPREVIEW_END";
    public static final String JLID_CAMERA_CLOSECAMERA_BEGIN = "JLID_CAMERA_CLOSECAMERA_BEGIN";
    public static final String JLID_CAMERA_CLOSECAMERA_END = "JLID_CAMERA_CLOSECAMERA_END";
    public static final String JLID_CAMERA_SWITCH_MODE_BEGIN = "JLID_CAMERA_SWITCH_MODE_BEGIN";
    public static final String JLID_CAMERA_SWITCH_MODE_END = "JLID_CAMERA_SWITCH_MODE_END";
    public static final String JLID_CAMERAAPP_SWITCH_CAMERA_END = "JLID_CAMERAAPP_SWITCH_CAMERA_END";
    public static final String JLID_CAMERAAPP_CREATESESSION_BEGIN = "JLID_CAMERAAPP_CREATESESSION_BEGIN";
    public static final String JLID_CAMERAAPP_CREATESESSION_END = "JLID_CAMERAAPP_CREATESESSION_END";
    public static final String JLID_CAMERAAPP_DESTROYSESSION_BEGIN = "JLID_CAMERAAPP_DESTROYSESSION_BEGIN";
    public static final String JLID_CAMERAAPP_DESTROYSESSION_END = "JLID_CAMERAAPP_DESTROYSESSION_END";
    public static final String JLID_CAMERAAPP_SURFACE_AVALIABLE = "JLID_CAMERAAPP_SURFACE_AVALIABLE";
    public static final String JLID_CAMERAAPP_SWITCH_CAMERA_BEGIN = "JLID_CAMERAAPP_SWITCH_CAMERA_BEGIN";

    /**
     * Shared between reportShot2SeeBegin and reportShot2SeeEnd so that an end is reported at most
     * once per begin.
     */
    private static boolean isShot2SeeTriggered = false;
    /**
     * Position matters: index i here pairs with fields[i]. JLID_CAMERA_ONRESUME is listed twice,
     * and getFieldByName stops at the first match, so both entries resolve to the same lookup
     * result.
     */
    private static String[] names = new String[] {
            JLID_CAMERA_LAUNCH_BEGIN,
            JLID_CAMERA_LAUNCH_END,
            JLID_CAMERA_AF_BEGIN,
            JLID_CAMERA_AF_END,
            JLID_CAMERA_SHUTTERLAG_ZSL_BEGIN,
            JLID_CAMERA_SHUTTERLAG_ZSL_END,
            JLID_CAMERA_SHUTTERLAG_NOZSL_BEGIN,
            JLID_CAMERA_SHUTTERLAG_NOZSL_END,
            JLID_CAMERA_SHOT_TO_SEE_BEGIN,
            JLID_CAMERA_SHOT_TO_SEE_END,
            JLID_CAMERA_REAR_SHOT_TO_SEE,
            JLID_CAMERA_FRONT_SHOT_TO_SEE,
            JLID_CAMERA_SEE_TO_REVIEW_BEGIN,
            JLID_CAMERA_SEE_TO_REVIEW_END,
            JLID_CAMERA_QUICK_SNAPSHOT_BEGIN,
            JLID_CAMERA_QUICK_SNAPSHOT_END,
            JLID_CAMERA_START_RECORDING_BEGIN,
            JLID_CAMERA_START_RECORDING_END,
            JLID_CAMERA_ONRESUME,
            JLID_CAMERA_HARD_START_END,
            JLID_CAMERA_HARD_START_BEGIN,
            JLID_CAMERA_COLD_START_END,
            JLID_CAMERA_COLD_START_BEGIN,
            JLID_CAMERA_HOT_START_END,
            JLID_CAMERA_HOT_START_BEGIN,
            JLID_CAMERAAPP_CAPTURE_BEGIN,
            JLID_CAMERAAPP_CAPTURE_END,
            JLID_CAMERAAPP_TAF_BEGIN,
            JLID_CAMERAAPP_TAF_END,
            JLID_CAMERAAPP_BURST_CAPTURE_BEGIN,
            JLID_CAMERAAPP_BURST_CAPTURE_END,
            JLID_CAMERAAPP_VIDEO_RECORDING_BEGIN,
            JLID_CAMERAAPP_VIDEO_RECORDING_END,
            JLID_CAMERAAPP_SAVEPHOTO_BEGIN,
            JLID_CAMERAAPP_SAVEPHOTO_END,
            JLID_CAMERA_ONCREATE,
            JLID_CAMERA_OPENCAMERA_BEGIN,
            JLID_CAMERA_OPENCAMERA_END,
            JLID_CAMERAAPP_SURFACE_AVALIABLE,
            JLID_CAMERAAPP_CREATESESSION_BEGIN,
            JLID_CAMERAAPP_CREATESESSION_END,
            JLID_CAMERA_STARTPREVIEW_BEGIN,
            JLID_CAMERA_STARTPREVIEW_END,
            JLID_CAMERA_ONRESUME,
            JLID_CAMERAAPP_SWITCH_CAMERA_BEGIN,
            JLID_CAMERA_CLOSECAMERA_BEGIN,
            JLID_CAMERA_CLOSECAMERA_END,
            JLID_CAMERA_SWITCH_MODE_BEGIN,
            JLID_CAMERA_SWITCH_MODE_END,
            JLID_CAMERAAPP_SWITCH_CAMERA_END,
            JLID_CAMERAAPP_DESTROYSESSION_BEGIN,
            JLID_CAMERAAPP_DESTROYSESSION_END };

    /**
     * Parallel to names; a slot stays null when its constant is absent from JlogConstants or when
     * initialization stopped before reaching it.
     */
    private static Field[] fields = new Field[names.length];

    /**
     * Linear scan over names that returns the field at the first matching index. It returns null
     * for a tag not in names or for one whose field failed to resolve. The name must be non-null
     * because equals is called on it.
     */
    private static Field getFieldByName(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (name.equals(names[i])) {
                return fields[i];
            }
        }
        return null;
    }

    /**
     * Stays null until setCaptureModeName is called, in which case capture messages carry the text
     * "null" in brackets.
     */
    private static String captureMode = null;

    static {
        // Timing helper for the static initializer; the finally block ends it on every path,
        // including the failure paths.
        Log helper = Log.begin (TAG, "CameraPerformanceRadar static init") ;
        try {
            Class<?> clazz = Class.forName(JLOG_CLAZZ_NAME);
            // Looks up the (int, String) overload; if it is missing, NoSuchMethodException skips
            // straight to the catch, leaving the fields unresolved and isInit false.
            logMethod = clazz.getDeclaredMethod(RADAR_METHOD_NAME, Integer.TYPE, String.class);
            logMethodWithParam = clazz.getDeclaredMethod(RADAR_METHOD_NAME, Integer.TYPE, Integer.TYPE, String.class);
            Class<?> clazzField = Class.forName(JLOG_CONSTANTS_CLAZZ_NAME);
            // Each field lookup has its own try, so one constant missing from the platform class
            // leaves only its own slot null instead of aborting the loop.
            for (int i = 0; i < names.length; i++) {
                try {
                    fields[i] = clazzField.getDeclaredField(names[i]);
                } catch (NoSuchFieldException e) {
                    Log.warn(TAG, "NoSuchFieldException android.util.JLogConstants Not supported:" + CameraUtil.getExceptionMessage(e));
                }
            }
            // Reached only after both methods and the constants class resolved, even if some
            // fields were not found.
            isInit = true;
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException android.util.JLog Not supported~: " + CameraUtil.getExceptionMessage(e));
            isInit = false;
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException android.util.JLog Not supported~:" + CameraUtil.getExceptionMessage(e));
            isInit = false;
        } finally {
            helper.end();
        }
    }

    /**
     * Private and empty because every member is static and no instance is needed.
     */
    private CameraPerformanceRadar() {

    }

    /**
     * report performance radar event.
     */
    public static void reportPerformanceRadar(String tag, String log) {
        // Cheap exit before any logging or lookup when the platform logger was not found at class
        // load.
        if (!isInit) {
            return;
        }
        // Empty or null tags and messages are dropped silently before the timing helper starts, so
        // they leave no trace in the log.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(log)) {
            return;
        }

        Log helper = PathJoiner.beginLog("reportPerformanceRadar ", tag, TAG);
        try {
            // A tag that is not in names, or whose constant the platform lacks, is logged as a
            // warning and skipped.
            Field f = getFieldByName(tag);
            if(f == null) {
                Log.warn(TAG, tag + " not found");
                return;
            }
            // The field is static, so the receiver is null; a field that cannot be read as an int
            // raises IllegalArgumentException, which is caught below.
            int value = f.getInt(null);
            // Passes the platform's integer id with the message; an exception thrown inside the
            // target arrives wrapped as InvocationTargetException.
            logMethod.invoke(null, value, log);
            // Reached only after a successful invoke, so this line confirms delivery rather than
            // intent.
            Log.info(TAG, tag + ", " + log);
        } catch (IllegalAccessException e) {
            // Reflection failures are logged and swallowed so that a broken logger never
            // interrupts the camera flow that called it.
            CameraLogHelper.logException(e, new StringBuilder("IllegalAccessException when reportPerformanceRadar: "), TAG);
        } catch (InvocationTargetException e) {
            CameraLogHelper.logException(e, new StringBuilder("InvocationTargetException when reportPerformanceRadar: "), TAG);
        } catch (IllegalArgumentException e) {
            CameraLogHelper.logException(e, new StringBuilder("IllegalArgumentException when reportPerformanceRadar: "), TAG);
        } finally {
            helper.end();
        }
    }

    /**
     * Works like reportPerformanceRadar with param inserted between id and message. It has no
     * empty-text check, and it returns without a warning when the tag has no resolved field.
     */
    public static void reportPerformanceRadarWithParam(String tag, int param, String log) {
        if (!isInit) {
            return;
        }

        Log helper = PathJoiner.beginLog("reportPerformanceRadarWithParam ", tag, TAG);
        try {
            Field f = getFieldByName(tag);
            // Returns quietly here, unlike the warning in reportPerformanceRadar; the finally
            // block still ends the helper.
            if(f == null) {
                return;
            }
            int value = f.getInt(null);
            logMethodWithParam.invoke(null, value, param, log);
            // Logs tag, message and param in that order, and only after the invoke succeeded.
            Log.info(TAG, " : " + tag + " , " + log + " , " + param);
        } catch (IllegalAccessException e) {
            CameraLogHelper.logException(e, new StringBuilder("IllegalAccessException when reportPerformanceRadar: "), TAG);
        } catch (InvocationTargetException e) {
            CameraLogHelper.logException(e, new StringBuilder("InvocationTargetException when reportPerformanceRadar: "), TAG);
        } catch (IllegalArgumentException e) {
            CameraLogHelper.logException(e, new StringBuilder("IllegalArgumentException when reportPerformanceRadar: "), TAG);
        } finally {
            helper.end();
        }
    }

    /**
     * Stores the name read later by reportCaptureStart and reportCaptureEnd; it is not reset by
     * either, so it persists across captures until replaced.
     */
    public static void setCaptureModeName(String name) {
        captureMode = name;
    }

    /**
     * Uses the constant as both tag and message, as most wrappers below do.
     */
    public static void reportLaunchBegin() {
        reportPerformanceRadar(JLID_CAMERA_LAUNCH_BEGIN, JLID_CAMERA_LAUNCH_BEGIN);
    }

    public static void reportRearShot2See() {
        reportPerformanceRadar(JLID_CAMERA_REAR_SHOT_TO_SEE, JLID_CAMERA_REAR_SHOT_TO_SEE);
        // This extra log runs even when isInit is false, because reportPerformanceRadar returns
        // early without an exception.
        Log.info(TAG, JLID_CAMERA_REAR_SHOT_TO_SEE);
    }

    public static void reportQuickSnapshotPhotoStart() {
        reportPerformanceRadar(JLID_CAMERA_QUICK_SNAPSHOT_BEGIN, JLID_CAMERA_QUICK_SNAPSHOT_BEGIN);
    }

    /**
     * The caller's result code travels as the integer parameter of the three-argument overload.
     */
    public static void reportQuickSnapshotPhotoEnd(int result) {
        reportPerformanceRadarWithParam(JLID_CAMERA_QUICK_SNAPSHOT_END, result, JLID_CAMERA_QUICK_SNAPSHOT_END);
    }

    public static void reportFrontShot2See() {
        reportPerformanceRadar(JLID_CAMERA_FRONT_SHOT_TO_SEE, JLID_CAMERA_FRONT_SHOT_TO_SEE);
        Log.info(TAG, JLID_CAMERA_FRONT_SHOT_TO_SEE);
    }

    public static void reportCaptureStart() {
        // Appends the current capture mode in brackets; with mode "photo" the message becomes
        // "JLID_CAMERAAPP_CAPTURE_BEGIN [photo]". The debug line afterwards uses a tag built from
        // the class name and event name.
        reportPerformanceRadar(JLID_CAMERAAPP_CAPTURE_BEGIN, JLID_CAMERAAPP_CAPTURE_BEGIN + " [" + captureMode + "]");
        Log.debug("CameraPerformanceRadar" + JLID_CAMERAAPP_CAPTURE_BEGIN + ":", captureMode);
    }

    public static void reportCaptureEnd() {
        // Uses the same mode value as reportCaptureStart, so a mode changed between start and end
        // shows different brackets in the two messages.
        reportPerformanceRadar(JLID_CAMERAAPP_CAPTURE_END, JLID_CAMERAAPP_CAPTURE_END + " [" + captureMode + "]");
        Log.debug("CameraPerformanceRadar" + JLID_CAMERAAPP_CAPTURE_END + ":", captureMode);
    }

    public static void reportShot2SeeBegin() {
        // Set before reporting and regardless of isInit, so the pairing still works when the radar
        // is unavailable.
        isShot2SeeTriggered = true;
        reportPerformanceRadar(JLID_CAMERA_SHOT_TO_SEE_BEGIN, JLID_CAMERA_SHOT_TO_SEE_BEGIN);
        Log.info(TAG, JLID_CAMERA_SHOT_TO_SEE_BEGIN);
    }

    /**
     * report shot to see end, only once after a shot to see begin.
     */
    public static void reportShot2SeeEnd() {
        // An end without a preceding begin, or a second end after one begin, reports nothing.
        if (isShot2SeeTriggered) {
            reportPerformanceRadar(JLID_CAMERA_SHOT_TO_SEE_END, JLID_CAMERA_SHOT_TO_SEE_END);
            // Cleared after the report attempt whether or not it reached the logger, so a failed
            // delivery is not retried by a later end.
            isShot2SeeTriggered = false;
            Log.info(TAG, JLID_CAMERA_SHOT_TO_SEE_END);
        }
    }

    /**
     * Like most wrappers, this has no pairing guard, so repeated start calls each produce a
     * report.
     */
    public static void reportVideoRecordingStart() {
        reportPerformanceRadar(JLID_CAMERAAPP_VIDEO_RECORDING_BEGIN, JLID_CAMERAAPP_VIDEO_RECORDING_BEGIN);
    }

    public static void reportVideoRecordingEnd() {
        reportPerformanceRadar(JLID_CAMERAAPP_VIDEO_RECORDING_END, JLID_CAMERAAPP_VIDEO_RECORDING_END);
    }

    /**
     * Marks the start of saving a photo.
     */
    public static void reportSavePhotoStart() {
        reportPerformanceRadar(JLID_CAMERAAPP_SAVEPHOTO_BEGIN, JLID_CAMERAAPP_SAVEPHOTO_BEGIN);
    }

    /**
     * Marks the end of saving a photo.
     */
    public static void reportSavePhotoEnd() {
        reportPerformanceRadar(JLID_CAMERAAPP_SAVEPHOTO_END, JLID_CAMERAAPP_SAVEPHOTO_END);
    }

    /**
     * Plain begin and end wrappers with no shared state; the caller is responsible for calling
     * them in order.
     */
    public static void reportTafStart() {
        reportPerformanceRadar(JLID_CAMERAAPP_TAF_BEGIN, JLID_CAMERAAPP_TAF_BEGIN);
    }

    public static void reportTafEnd() {
        reportPerformanceRadar(JLID_CAMERAAPP_TAF_END, JLID_CAMERAAPP_TAF_END);
    }

    public static void reportBurstCaptureStart() {
        reportPerformanceRadar(JLID_CAMERAAPP_BURST_CAPTURE_BEGIN, JLID_CAMERAAPP_BURST_CAPTURE_BEGIN);
    }

    public static void reportBurstCaptureEnd() {
        reportPerformanceRadar(JLID_CAMERAAPP_BURST_CAPTURE_END, JLID_CAMERAAPP_BURST_CAPTURE_END);
    }

    /**
     * Session creation and destruction markers follow the same pattern: the constant is both the
     * tag and the message.
     */
    public static void reportCameraCreateCaptureSessionStart() {
        reportPerformanceRadar(JLID_CAMERAAPP_CREATESESSION_BEGIN, JLID_CAMERAAPP_CREATESESSION_BEGIN);
    }

    public static void reportCameraCreateCaptureSessionEnd() {
        reportPerformanceRadar(JLID_CAMERAAPP_CREATESESSION_END, JLID_CAMERAAPP_CREATESESSION_END);
    }

    public static void reportCameraDestroyCaptureSessionStart() {
        reportPerformanceRadar(JLID_CAMERAAPP_DESTROYSESSION_BEGIN, JLID_CAMERAAPP_DESTROYSESSION_BEGIN);
    }

    public static void reportCameraDestroyCaptureSessionEnd() {
        reportPerformanceRadar(JLID_CAMERAAPP_DESTROYSESSION_END, JLID_CAMERAAPP_DESTROYSESSION_END);
    }

    /**
     * Tag spelling must match the name listed in names exactly for the field lookup to succeed.
     */
    public static void reportCameraSurfaceAvailable() {
        reportPerformanceRadar(JLID_CAMERAAPP_SURFACE_AVALIABLE, JLID_CAMERAAPP_SURFACE_AVALIABLE);
    }

    public static void reportCameraOnResume() {
        reportPerformanceRadar(JLID_CAMERA_ONRESUME, JLID_CAMERA_ONRESUME);
    }

    /**
     * The cold, hard and hot start wrappers each add an info log that runs even when the radar is
     * unavailable.
     */
    public static void reportCameraColdStartBegin() {
        reportPerformanceRadar(JLID_CAMERA_COLD_START_BEGIN, JLID_CAMERA_COLD_START_BEGIN);
        Log.info(TAG, JLID_CAMERA_COLD_START_BEGIN);
    }

    public static void reportCameraColdStartEnd() {
        reportPerformanceRadar(JLID_CAMERA_COLD_START_END, JLID_CAMERA_COLD_START_END);
        Log.info(TAG, JLID_CAMERA_COLD_START_END);
    }

    public static void reportCameraHardStartBegin() {
        reportPerformanceRadar(JLID_CAMERA_HARD_START_BEGIN, JLID_CAMERA_HARD_START_BEGIN);
        Log.info(TAG, JLID_CAMERA_HARD_START_BEGIN);
    }

    public static void reportCameraHardStartEnd() {
        reportPerformanceRadar(JLID_CAMERA_HARD_START_END, JLID_CAMERA_HARD_START_END);
        Log.info(TAG, JLID_CAMERA_HARD_START_END);
    }

    public static void reportCameraHotStartBegin() {
        reportPerformanceRadar(JLID_CAMERA_HOT_START_BEGIN, JLID_CAMERA_HOT_START_BEGIN);
        Log.info(TAG, JLID_CAMERA_HOT_START_BEGIN);
    }

    public static void reportCameraHotStartEnd() {
        reportPerformanceRadar(JLID_CAMERA_HOT_START_END, JLID_CAMERA_HOT_START_END);
        Log.info(TAG, JLID_CAMERA_HOT_START_END);
    }

    /**
     * Distinct from reportVideoRecordingStart, which uses a different constant and adds no info
     * log.
     */
    public static void reportStartRecordingBegin() {
        reportPerformanceRadar(JLID_CAMERA_START_RECORDING_BEGIN, JLID_CAMERA_START_RECORDING_BEGIN);
        Log.info(TAG, JLID_CAMERA_START_RECORDING_BEGIN);
    }

    public static void reportStartRecordingEnd() {
        reportPerformanceRadar(JLID_CAMERA_START_RECORDING_END, JLID_CAMERA_START_RECORDING_END);
        Log.info(TAG, JLID_CAMERA_START_RECORDING_END);
    }

    /**
     * The caller's camera name is appended in brackets; a null name gives "[null]". The debug line
     * repeats the name under an event-specific tag.
     */
    public static void reportSwitchCameraStart(String name) {
        reportPerformanceRadar(JLID_CAMERAAPP_SWITCH_CAMERA_BEGIN, JLID_CAMERAAPP_SWITCH_CAMERA_BEGIN + " ["+ name + "]");
        Log.debug("CameraPerformanceRadar" + JLID_CAMERAAPP_SWITCH_CAMERA_BEGIN +":", name);
    }

    /**
     * Formatted the same way as reportSwitchCameraStart, so a start and end pair with the same
     * name can be matched in the log.
     */
    public static void reportSwitchCameraEnd(String name) {
        reportPerformanceRadar(JLID_CAMERAAPP_SWITCH_CAMERA_END, JLID_CAMERAAPP_SWITCH_CAMERA_END+ " ["+ name + "]");
        Log.debug("CameraPerformanceRadar" + JLID_CAMERAAPP_SWITCH_CAMERA_END +":", name);
    }

    /**
     * Mode switch markers, each followed by an info log that is written whether or not the radar
     * report was delivered.
     */
    public static void reportSwitchModeStart() {
        reportPerformanceRadar(JLID_CAMERA_SWITCH_MODE_BEGIN, JLID_CAMERA_SWITCH_MODE_BEGIN);
        Log.info(TAG, JLID_CAMERA_SWITCH_MODE_BEGIN);
    }

    public static void reportSwitchModeEnd() {
        reportPerformanceRadar(JLID_CAMERA_SWITCH_MODE_END, JLID_CAMERA_SWITCH_MODE_END);
        Log.info(TAG, JLID_CAMERA_SWITCH_MODE_END);
    }

}
