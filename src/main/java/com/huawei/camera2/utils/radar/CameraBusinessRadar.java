/*
 * Reports camera failure events to the platform's HwLogException class, whose methods are looked
 * up by reflection when this class loads; if a lookup fails, the reporting paths log a warning and
 * stop. The saveRadarWithLog overloads start one background HandlerThread on first use and post
 * each report to it, while reportRadarWithLevel reports on the caller's thread. Each report first
 * passes RadarFrequencyController's once-per-day gate for its scene key. It is then sent as a
 * shared header (package and APK version) plus recent key messages from the shared
 * CameraBusinessRadarMsgBuffer, which appendKeyMsg fills in advance.
 */
package com.huawei.camera2.utils.radar;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.huawei.camera.controller.hm.MultiArgActionRunnable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reports camera business exception events through HwLogException.
 */
public class CameraBusinessRadar {

    public static final String CAMERA_BUG_TYPE_FUNCTION = "100";
    public static final String CAMERA_BUG_TYPE_STABILITY = "103";
    public static final String CAMERA_BUG_TYPE_PERFORMANCE = "104";
    /**
     * Messages buffered under this bug type go into every dump, whatever bug type and scene the
     * report carries.
     */
    public static final String CAMERA_BUG_TYPE_COMMON = "bug_type_common";

    public static final String CAMERA_SCENE_TYPE_PERFORMANCE = "1103";
    public static final String CAMERA_SCENE_TYPE_ON_ERROR = "1104";
    public static final String CAMERA_SCENE_TYPE_SAVE_PIC_FAIL = "1101";
    public static final String CAMERA_SCENE_TYPE_CAPTURE_FAIL = "1107";
    public static final String CAMERA_SCENE_TYPE_CAPTURE_NO_RESPONSE = "1108";
    public static final String CAMERA_SCENE_TYPE_COMMON = "scene_type_common";
    /**
     * Levels pass unchanged as the second argument of HwLogException.msg; TimeoutRadarCallback
     * always uses level A and the three-argument saveRadarWithLog always uses level B.
     */
    public static final int CAMERA_RADAR_LEVEL_A = 65;
    public static final int CAMERA_RADAR_LEVEL_B = 66;

    /**
     * Sub-scene IDs are joined to the scene ID to form the frequency key, put before the message
     * body, and mapped to short reason strings by CaptureNoResponseReasonMap.
     */
    public static final String CAMERA_SUB_SCENE_TYPE_STORAGE_DIR_ERR = "SS2001";
    public static final String CAMERA_SUB_SCENE_TYPE_STORAGE_ACCESS_ERR = "SS2002";
    public static final String CAMERA_SUB_SCENE_TYPE_FOCUS_HANG = "SS2003";
    public static final String CAMERA_SUB_SCENE_TYPE_HAL_SNAPSHOT_NUM_ERR = "SS2004";
    public static final String CAMERA_SUB_SCENE_TYPE_CAMERA_DISCONNECT = "SS2005";
    public static final String CAMERA_SUB_SCENE_TYPE_CAMERA_ERROR = "SS2006";
    public static final String CAMERA_SUB_SCENE_TYPE_CAPTURE_CALL_FAIL = "SS2007";
    public static final String CAMERA_SUB_SCENE_TYPE_CAPTURE_SESSION_FAIL = "SS2009";
    public static final String CAMERA_SUB_SCENE_TYPE_CAPTURE_SESSION_ABORT = "SS2010";
    public static final String CAMERA_SUB_SCENE_TYPE_CAPTURE_SESSION_HANG = "SS2011";
    public static final String CAMERA_SUB_SCENE_TYPE_RESAVE_PIC_FAIL = "SS2012";
    public static final String CAMERA_SUB_SCENE_TYPE_SAVE_RAW_FAIL = "SS2013";

    public static final long FOCUS_WAIT_TIMEOUT = 10000L;
    public static final long CAPTURE_WAIT_TIMEOUT = 20000L;
    public static final long TIME_COST_MS_CAMERA_TIMEOUT = 5000L;
    public static final long SHOT_TO_SEE_TIME = 1000L;
    public static final long STOP_RECORDING_TIME = 1200L;
    public static final long SWITCH_CAMERA_TIME = 1500L;
    public static final long PRE_CAPTURE_HANDLER_TIMEOUT = 2000L;
    public static final long START_VIDEO_DELAY_TIMEOUT = 800L;
    public static final long STOP_VIDEO_DELAY_TIMEOUT = 1500L;
    public static final long SHOW_FIRST_PREVIEW_TIME = 4000L;

    private static final String TAG = "CameraBusinessRadar";
    private static final int SYSTEM_CODE = 2;
    private static final int EVENT_CODE = 4;
    private static final String CLAZZ_NAME = "android.util.HwLogException";
    private static final String RADAR_METHOD_NAME = "msg";
    private static final String CATEGORY = "camera";
    private static final int KEY_MSG_CODE = 16;
    /**
     * 4 and 2 already lie inside 0x07, so the mask evaluates to 0x17 (23).
     */
    private static final int LOG_MASK = 0x07 | KEY_MSG_CODE  | EVENT_CODE | SYSTEM_CODE;

    /**
     * These stay null when the reflective lookup fails; appendKeyMsg and reportNeedLog check them
     * together with logExceptionObject before doing anything.
     */
    private static Method saveRadarWithLogMethod = null;
    private static Method saveRadarWithoutLogMethod = null;
    private static Object logExceptionObject = null;

    /**
     * Completed once in the static block by adding the version name and a line separator; if the
     * package is not found, the text "null" is appended.
     */
    private static String head = "Package: com.huawei.camera" + System.lineSeparator() + "APK version: ";
    private static Handler cameraBusinessRadarHandler = null;
    private static CameraBusinessRadarMsgBuffer cameraBusinessRadarMsgBuffer = new CameraBusinessRadarMsgBuffer();
    /**
     * Set by init only after the handler exists, so a true value means posting can proceed.
     */
    private static boolean isInit = false;

    static {
        try {
            // The lookups run in order and one failure skips the rest: if the first msg overload
            // is missing, the instance is never created either, and every report returns early.
            Class<?> c = Class.forName(CLAZZ_NAME);
            saveRadarWithLogMethod = c.getDeclaredMethod(RADAR_METHOD_NAME, String.class,
                    int.class, int.class, String.class, String.class);
            saveRadarWithoutLogMethod = c.getDeclaredMethod(RADAR_METHOD_NAME, String.class,
                    int.class, String.class, String.class);
            logExceptionObject = c.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "NoSuchMethodException " + CLAZZ_NAME + " Not supported~: " + e.getMessage());
        } catch (InstantiationException e) {
            Log.error(TAG, "InstantiationException " + CLAZZ_NAME + " Not supported~: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.error(TAG, "IllegalAccessException " + CLAZZ_NAME + " Not supported~: " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.error(TAG, "InvocationTargetException " + CLAZZ_NAME + " Not supported~: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "ClassNotFoundException " + CLAZZ_NAME + " Not supported~: " + e.getMessage());
        }

        {
            String versionName;
            try {
                PackageInfo packageInfo = AppUtil.getContext().getPackageManager().getPackageInfo("com.huawei.camera", 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.error(TAG, "NameNotFoundException: " + e.getMessage());
                versionName = null;
            }

            head += versionName;
            head += System.lineSeparator();
        }
    }

    private CameraBusinessRadar() {
    }

    /**
     * Runs the whole report on the calling thread, including the SharedPreferences commits in the
     * frequency check, unlike the saveRadarWithLog overloads, which post to the background
     * handler.
     */
    public static void reportRadarWithLevel(String bugType, int level, String radarSceneID, String eventLog) {
        reportNeedLogWithoutSubScene(bugType, radarSceneID, level, eventLog);
    }

    /**
     * Only buffers the message for later dumps; nothing is reported here, and null arguments are
     * dropped by the buffer.
     */
    public static void appendKeyMsg(String bugType, String radarSceneID, String key) {
        if (logExceptionObject == null || saveRadarWithoutLogMethod == null) {
            Log.warn(TAG, "HwLogException not support");
            return;
        }
        cameraBusinessRadarMsgBuffer.appendMsg(bugType, radarSceneID, key);
    }

    // Does not append the head string to the dumped message buffer
    private static String getDumpMsgBufferString(String bugType,String radarSceneID, String subSceneID, String body){
        // Builds the first dump line: sub-scene SS2003 with body "timeout" gives "SS2003:timeout",
        // and without a sub-scene the body alone is used.
        String keyInfo;
        if (subSceneID != null) {
            if (body != null) {
                keyInfo = subSceneID + ":" + body;
            } else {
                keyInfo = subSceneID;
            }
        } else {
            keyInfo = body;
        }
        return cameraBusinessRadarMsgBuffer.dumpMsgBuffer(bugType, radarSceneID, keyInfo);
    }

    /**
     * Synchronized so that concurrent first reports create only one background HandlerThread and
     * handler.
     */
    private static synchronized void init() {
        if (cameraBusinessRadarHandler == null) {
            HandlerThread thread = new HandlerThread("CameraBusinessRadarHandler", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            cameraBusinessRadarHandler = new Handler(thread.getLooper());
            isInit = true;
        }
    }

    private static void reportNeedLogWithoutSubScene(String bugType, String radarSceneID, int level, String eventLog) {
        reportNeedLog(bugType, radarSceneID, null, level,  eventLog);
    }

    private static void reportNeedLog(String bugType, String radarSceneID, String subSceneID, int level, String body){
        Log.verbose(TAG, "reportNeedLog:" + "(scene id)" + radarSceneID + " (sub scene id)" + subSceneID
                + ":" + body);

        if (logExceptionObject == null || saveRadarWithLogMethod == null) {
            Log.warn(TAG, "HwLogException not support");
            return;
        }

        String key;
        // For example, scene 1108 with sub-scene SS2001 gives "1108_SS2001", so each sub-scene is
        // throttled apart from its bare scene.
        if (subSceneID != null) {
            key = radarSceneID + "_" + subSceneID;
        } else {
            key = radarSceneID;
        }
        // A negative result means the key was already accepted within the last day, or there was
        // no context. Otherwise the result is one more than the number of requests suppressed
        // since then.
        int ignoreTimes = RadarFrequencyController.checkRadarReadyByCase(AppUtil.getContext(), key);
        if (ignoreTimes < 0) {
            Log.warn(TAG, "Ignore this radar request " + key);
            return;
        }

        // The header text goes in the fourth msg argument, and the buffered key messages go in the
        // fifth.
        String dumpList = head + "Bug type: " + bugType + System.lineSeparator();
        dumpList += "Scene def:" + radarSceneID + System.lineSeparator();
        dumpList += "Ignored Times:" + ignoreTimes;

        String msgString = getDumpMsgBufferString(bugType, radarSceneID, subSceneID, body);

        try {
            // Reflection failures while invoking are logged and the report is dropped.
            saveRadarWithLogMethod.invoke(logExceptionObject, CATEGORY, level, LOG_MASK, dumpList, msgString);
        } catch (InvocationTargetException e) {
            Log.error(TAG, "InvocationTargetException HwLogException got exception: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.error(TAG, "IllegalAccessException HwLogException got exception: " + e.getMessage());
        }
    }

    public static void saveInternalStorageErrRadar(long errorCode, String log) {
        String subScene;
        // Only codes -4 and -3 are reported, as sub-scenes of the capture-no-response scene with
        // the stability bug type at level A.
        if (errorCode == -4L) {
            subScene = CAMERA_SUB_SCENE_TYPE_STORAGE_DIR_ERR;
        } else if (errorCode == -3L) {
            subScene = CAMERA_SUB_SCENE_TYPE_STORAGE_ACCESS_ERR;
        } else {
            Log.error(TAG, "reportInternalStorageErrRadar get *NO* crital error: " + errorCode);
            return;
        }

        // The monitor event is sent on the calling thread before the radar is queued; code -4
        // gives the reason storage_dir_err.
        CameraBusinessMonitor.reportCaptureNoResponseEvent(
                CaptureNoResponseReasonMap.getReportFailReason(subScene), log);

        saveRadarWithLog(CAMERA_BUG_TYPE_STABILITY, CAMERA_SCENE_TYPE_CAPTURE_NO_RESPONSE,
                subScene, CAMERA_RADAR_LEVEL_A, log);
    }

    /**
     * Posts a MultiArgActionRunnable that carries the four arguments and the value 2, instead of a
     * runnable that calls reportNeedLog directly.
     */
    public static void saveRadarWithLog(String bugType, String radarSceneID,
                                        int radarLevel, String eventLog) {
        if (!isInit) {
            init();
        }
        cameraBusinessRadarHandler.post(new MultiArgActionRunnable(bugType, radarSceneID, radarLevel,
                eventLog, 2));
    }

    public static void saveRadarWithLog(final String bugType, final String radarSceneID, final String eventLog) {
        if (!isInit) {
            init();
        }
        cameraBusinessRadarHandler.post(new Runnable() {
            @Override
            public void run() {
                reportNeedLog(bugType, radarSceneID, null, CAMERA_RADAR_LEVEL_B, eventLog);
            }
        });
    }

    public static void saveRadarWithLog(final String bugType, final String radarSceneID, final String subSceneID,
                                   final int level, final String eventLog) {
        if (!isInit) {
            init();
        }
        cameraBusinessRadarHandler.post(new Runnable() {
            @Override
            public void run() {
                reportNeedLog(bugType, radarSceneID, subSceneID, level, eventLog);
            }
        });
    }

    /**
     * Runnable that queues a level-A radar to the background handler. For capture-fail and
     * capture-no-response scenes it then sends the matching CameraBusinessMonitor event on
     * whichever thread runs it; other scenes get only the radar.
     */
    public static class TimeoutRadarCallback implements Runnable {
        String radarBug;
        String radarSceneId;
        String radarSubSceneId;
        String radarBody;

        public TimeoutRadarCallback(String bugType, String sceneId, String subSceneId, String body) {
            radarBug = bugType;
            radarSceneId = sceneId;
            radarSubSceneId = subSceneId;
            radarBody = body;
        }

        @Override
        public void run() {
            saveRadarWithLog(radarBug, radarSceneId, radarSubSceneId, CAMERA_RADAR_LEVEL_A, radarBody);
            switch (radarSceneId) {
                case CAMERA_SCENE_TYPE_CAPTURE_FAIL:
                    CameraBusinessMonitor.reportNoPictureBackEvent(radarBody);
                    break;
                case CAMERA_SCENE_TYPE_CAPTURE_NO_RESPONSE:
                    // The reason is looked up from the sub-scene ID; SS2011, for example, gives
                    // cpt_sess_hang.
                    CameraBusinessMonitor.reportCaptureNoResponseEvent(
                            CaptureNoResponseReasonMap.getReportFailReason(radarSubSceneId), radarBody);
                    break;
                default:
                    break;
            }
        }
    }

}
