/*
 * Builds diagnostic event maps for camera failures, timeouts and slow operations, and passes each
 * one with a numeric event id to CameraBusinessMonitorService.sendEvent. Most free-text fields are
 * cut to fixed maximum lengths first. reportEvent is a separate path that takes a ready map and
 * writes its entries into an IMonitorEx event stream, remembering the last id it sent. APK_VERSION
 * is resolved once when the class loads. The save-picture report reads whatever storage service
 * setStorageService last stored. All state is static and the class cannot be instantiated.
 */
package com.huawei.camera2.utils.radar;

import app.belmetra.CameraLogHelper;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.android.util.IMonitorEx;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.radarservice.CameraBusinessMonitorService;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.HashMap;

public class CameraBusinessMonitor {
    private static final int AB_EVENT_MAP_SIZE = 2;
    /**
     * Set once by the static initializer; falls back to VERSION_NAME when the package lookup
     * throws.
     */
    public static final String APK_VERSION;
    public static final int CAMERA_DEFAULT_ID = 0;
    public static final int CAMERA_PROCESS_TYPE_QUICK_TO_KILLED = 1;
    public static final int CAMERA_PROCESS_TYPE_SHOT_TO_SEE = 0;
    private static final int CAMERA_TIMEOUT_EVENT_MAP_SIZE = 2;
    private static final int DOWNLOAD_FAIL_EVENT_MAP_SIZE = 3;
    /**
     * Picture type codes, passed as the pictureType argument of reportSavePictureFailedEvent and
     * sent as text under "TYPE".
     */
    public static final short E907012002_PICTURE_TYPE_DNG = 2;
    public static final short E907012002_PICTURE_TYPE_REALPICTURE = 1;
    public static final int E907012003_ERROR_CODE_CAMERA_CHARACTERISTICS_ERROR = 1002;
    public static final int E907012003_ERROR_CODE_DISCONNECTED = 1001;
    public static final String E907012005_FAIL_REASON_CAPTURE_CALL_FAIL = "cpt_call_fail";
    public static final String E907012005_FAIL_REASON_CAPTURE_SESSION_ABORT = "cpt_sess_abt";
    public static final String E907012005_FAIL_REASON_CAPTURE_SESSION_FAIL = "cpt_sess_fail";
    public static final String E907012005_FAIL_REASON_CAPTURE_SESSION_HANG = "cpt_sess_hang";
    public static final String E907012005_FAIL_REASON_FOCUS_HANG = "focus_hang";
    public static final String E907012005_FAIL_REASON_HAL_SNAPSHOT_NUM_ERR = "snapshot_num_err";
    public static final String E907012005_FAIL_REASON_STORAGE_ACCESS_ERR = "storage_acc_err";
    public static final String E907012005_FAIL_REASON_STORAGE_DIR_ERR = "storage_dir_err";
    public static final String E907012006_FAIL_REASON_NO_TMP_VIDEO_FILE = "no_vdo_tmp_file";
    public static final String E907012006_FAIL_REASON_RENAME_VIDEO_FILE_FAIL = "rename_vdo_fail";
    public static final String E907012007_ABNORMAL_SCENE_SHOW_FIRST_PREVIEW = "show_1st_preview";
    public static final String E907012010_PLUGIN_FILENAME = "PLUGIN_FILENAME";
    public static final String E907012010_PLUGIN_INSTALL_PATH = "PLUGIN_INSTALL_PATH";
    private static final int ERROR_EVENT_MAP_SIZE = 4;
    /**
     * Same value as the id that reportEvent refuses to send.
     */
    private static final int ERROR_NUM = -1;
    public static final int EVENT_ID_CAMERA_ABNORMAL_PERFORMANCE = 907012107;
    public static final int EVENT_ID_CAMERA_ERROR = 907012003;
    public static final int EVENT_ID_CAMERA_OPEN_FAILED = 907012001;
    public static final int EVENT_ID_CAPTURE_NO_PIC_BACK = 907012004;
    public static final int EVENT_ID_CAPTURE_NO_RESPONSE = 907012105;
    public static final int EVENT_ID_DOWNLOADED_CAMERA_MODE_INSTALL_FAIL = 907012010;
    public static final int EVENT_ID_EXTERNAL_INTERACTION_TIMEOUT = 907012110;
    public static final int EVENT_ID_JPEG_TIMEOUT = 907012109;
    public static final int EVENT_ID_SAVE_PICTURE_FAILED = 907012002;
    public static final int EVENT_ID_SAVE_VIDEO_FAIL = 907012106;
    public static final int EVENT_ID_SHOT_TO_SEE_TIMEOUT = 907012108;
    public static final int EVENT_ID_START_STOP_RECORDING_TIMEOUT = 907012009;
    public static final int EVENT_ID_SWITCH_CAMERA_TIMEOUT = 907012008;
    public static final String EVENT_INFO_KEY_APK_VERSION = "APK_VERSION";
    public static final String EVENT_INFO_KEY_CAMERA_CURSCENE = "CUR_SCENE";
    public static final String EVENT_INFO_KEY_CAMERA_DELAYTIME = "DELAY_TIME";
    public static final String EVENT_INFO_KEY_CAME_ID = "CAMERAID";
    public static final String EVENT_INFO_KEY_CURRENT_CAMERA_ID = "CURRENT_CAMERAID";
    public static final String EVENT_INFO_KEY_DETAIL = "DETAIL";
    public static final String EVENT_INFO_KEY_DURATION = "DURATION";
    public static final String EVENT_INFO_KEY_ERROR_CODE = "ERRORCODE";
    public static final String EVENT_INFO_KEY_EXTRA_INFO = "EXTRA_INFO";
    public static final String EVENT_INFO_KEY_FAIL_REASON = "FAIL_REASON";
    public static final String EVENT_INFO_KEY_JPEG_FILE_ID = "JPEG_FILE_ID";
    public static final String EVENT_INFO_KEY_PICTURE_NAME = "PICTURENAME";
    public static final String EVENT_INFO_KEY_PICTURE_TYPE = "TYPE";
    public static final String EVENT_INFO_KEY_PREFER_STORAGE_POS = "PREFERSTORAGEPOS";
    /**
     * Shares the key "TYPE" with EVENT_INFO_KEY_PICTURE_TYPE, but the two are sent under different
     * event ids.
     */
    private static final String EVENT_INFO_KEY_PROCESS_TYPE = "TYPE";
    public static final String EVENT_INFO_KEY_SCENE_MODE_NUMB = "SCENE_MODE_NUMB";
    public static final String EVENT_INFO_KEY_STORAGE_PATH = "STORAGEPATH";
    public static final String EVENT_INFO_KEY_VIDEO_MODE_DELAYTIME = "DELAYTIME";
    public static final String EVENT_INFO_KEY_VIDEO_MODE_NAME = "MODE_NAME";
    public static final String EVENT_INFO_KEY_VIDEO_MODE_RECORDING_STATUS = "STATUS";
    public static final String EXTRA_INFO_KEY_ABNORMAL_SCENE = "ABNORMAL_SCENE";
    private static final int FAILED_EVENT_MAP_SIZE = 3;
    private static final int JPEG_TIME_OUT_SIZE = 4;
    /**
     * Maximum lengths used with getAvailableInfo to cut fields before they are put into an event
     * map.
     */
    public static final int MONITOR_APK_VERSION_MAX_LENGTH = 64;
    public static final int MONITOR_DETAIL_INFO_MAX_LENGTH = 128;
    private static final int MONITOR_EVENT_MAP_SIZE = 2;
    public static final int MONITOR_PICTURE_NAME_MAX_LENGTH = 64;
    public static final int MONITOR_PICTURE_STORAGE_PATH_MAX_LENGTH = 64;
    public static final int MONITOR_SCENE_INFO_MAX_LENGTH = 16;
    private static final int NO_PICTURE_EVENT_MAP_SIZE = 2;
    public static final int OPEN_OR_CLOSE_TIMEOUT_SIZE = 2;
    private static final int PICTURE_ERROR_EVENT_MAP_SIZE = 6;
    private static final int SHOT_TO_SEE_TIME_SIZE = 5;
    private static final String TAG = "CameraBusinessMonitor";
    private static final String VERSION_NAME = "8.0.0.1";
    /**
     * Id of the last event that reportEvent sent and closed; stays 0 until the first one succeeds.
     */
    private static int reportEventId;
    /**
     * Null until setStorageService is called; only reportSavePictureFailedEvent reads it.
     */
    private static StorageService storageService;

    static {
        // Runs once, on the first use of the class, so every report sends the same version string.
        APK_VERSION = getApkVersion(AppUtil.getApplicationContext());
    }

    /**
     * Static-only utility; no instances.
     */
    private CameraBusinessMonitor() {
    }

    /**
     * Reads versionName from the package info of the context's own package, with no flags.
     * NameNotFoundException or any other Exception thrown inside the try is logged, and the
     * constant VERSION_NAME is returned instead.
     */
    public static String getApkVersion(@NonNull Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            return manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CameraLogHelper.logException(e, new StringBuilder("package name not found: "), TAG);
            return VERSION_NAME;
        } catch (Exception e2) {
            CameraLogHelper.logException(e2, new StringBuilder("package name not found: "), TAG);
            return VERSION_NAME;
        }
    }

    /**
     * Makes a field fit for an event map: null becomes the empty string, and text longer than
     * maxSize is cut to its first maxSize characters. For example, a 20-character scene with a
     * maximum of 16 keeps only its first 16 characters. Shorter text is returned unchanged.
     */
    private static String getAvailableInfo(String info, int maxSize) {
        if (info == null) {
            return "";
        }
        if (info.length() > maxSize) {
            return info.substring(0, maxSize);
        }
        return info;
    }

    /**
     * Returns the id recorded by reportEvent, or 0 if no event has gone through that path yet.
     */
    public static int getEventId() {
        return reportEventId;
    }

    /**
     * Sends the scene cut to 16 characters and the extra info cut to 128 characters under event
     * 907012107.
     */
    public static void reportAbnormalPerformanceEvent(String abnormalScene, String extraInfo) {
        HashMap<String, Object> eventMap = new HashMap(2);
        eventMap.put("ABNORMAL_SCENE", getAvailableInfo(abnormalScene, 16));
        eventMap.put("EXTRA_INFO", getAvailableInfo(extraInfo, 128));
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, 907012107);
    }

    /**
     * Camera id and error code go out as decimal strings. For example, errorCode 1001
     * (E907012003_ERROR_CODE_DISCONNECTED) is sent as "1001" next to the version and the truncated
     * detail.
     */
    public static void reportCameraErrorEvent(int id, int errorCode, String detail) {
        HashMap<String, Object> eventMap = new HashMap(4);
        eventMap.put("APK_VERSION", getAvailableInfo(APK_VERSION, 64));
        eventMap.put("DETAIL", getAvailableInfo(detail, 128));
        eventMap.put("CAMERAID", String.valueOf(id));
        eventMap.put("ERRORCODE", String.valueOf(errorCode));
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, 907012003);
    }

    /**
     * Same layout as the camera error event, without an error code.
     */
    public static void reportCameraOpenFailedEvent(int id, String detail) {
        HashMap<String, Object> eventMap = new HashMap(3);
        eventMap.put("APK_VERSION", getAvailableInfo(APK_VERSION, 64));
        eventMap.put("DETAIL", getAvailableInfo(detail, 128));
        eventMap.put("CAMERAID", String.valueOf(id));
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, 907012001);
    }

    /**
     * Unlike most reports, the numbers here are put in as boxed values, not strings. processType
     * is expected to be CAMERA_PROCESS_TYPE_SHOT_TO_SEE (0) or CAMERA_PROCESS_TYPE_QUICK_TO_KILLED
     * (1). The map is also written to the info log after sending.
     */
    public static void reportCameraProcessDurationEvent(long duration, int sceneModeNumb, int cameraId, String jpegFileId, int processType) {
        HashMap<String, Object> eventMap = new HashMap(5);
        eventMap.put("TYPE", processType);
        eventMap.put("DURATION", duration);
        eventMap.put("SCENE_MODE_NUMB", sceneModeNumb);
        eventMap.put("CURRENT_CAMERAID", cameraId);
        eventMap.put("JPEG_FILE_ID", getAvailableInfo(jpegFileId, 128));
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, 907012108);
        Log.info(TAG, "Camera process report event" + eventMap);
    }

    /**
     * Delegates to reportMonitorEvent, so the reason is cut to 16 characters and the extra info to
     * 128.
     */
    public static void reportCaptureNoResponseEvent(String failReason, String extraInfo) {
        reportMonitorEvent(failReason, extraInfo, 907012105);
    }

    /**
     * The plugin file name and install path are each cut to 64 characters, the detail to 128.
     */
    public static void reportDownloadedCameraModeInstallFailEvent(String pluginFilename, String pluginInstallPath, String detail) {
        HashMap<String, Object> eventMap = new HashMap(3);
        eventMap.put("DETAIL", getAvailableInfo(detail, 128));
        eventMap.put(E907012010_PLUGIN_FILENAME, getAvailableInfo(pluginFilename, 64));
        eventMap.put(E907012010_PLUGIN_INSTALL_PATH, getAvailableInfo(pluginInstallPath, 64));
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, 907012010);
    }

    /**
     * Generic sender. It does nothing when the map is null or the id is -1. A null stream returns
     * early, without sending and without touching reportEventId. String keys are set with their
     * value object, and Short keys are set with the value converted by String.valueOf. Keys of any
     * other type are skipped without notice. NoClassDefFoundError is caught so that, when
     * IMonitorEx is not present at runtime, the failure is only logged.
     */
    public static <K, V> void reportEvent(HashMap<K, V> eventMap, int id) {
        IntLog.debugInt("reportEvent eventId=", id, TAG);
        if (eventMap != null && id != -1) {
            try {
                IMonitorEx.EventStreamEx stream = IMonitorEx.openEventStream(id);
                if (stream == null) {
                    return;
                }
                eventMap.forEach((key, value) -> {
                    if (key instanceof String) {
                        stream.setParam(stream, (String) key, value);
                    } else if (key instanceof Short) {
                        stream.setParam(stream, ((Short) key).shortValue(), String.valueOf(value));
                    }
                });
                // The event is sent before the stream is closed, and reportEventId is updated only
                // after both calls return.
                IMonitorEx.sendEvent(stream);
                IMonitorEx.closeEventStream(stream);
                reportEventId = id;
            } catch (NoClassDefFoundError e) {
                Log.error(TAG, "IMonitorEx not exist:" + e.getMessage());
            }
        }
    }

    /**
     * The scene is put in as given, without truncation, and the delay as a boxed long. The map is
     * logged after sending.
     */
    public static void reportExternalInteractionTimeoutEvent(long delayTime, String scene) {
        HashMap<String, Object> eventMap = new HashMap(2);
        eventMap.put("DELAY_TIME", delayTime);
        eventMap.put("CUR_SCENE", scene);
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, 907012110);
        Log.info(TAG, "External interaction timeout report event" + eventMap);
    }

    /**
     * Same fields as the process-duration event minus the type, sent under the JPEG timeout id.
     */
    public static void reportJpegTimeoutEvent(long duration, int sceneModeNumb, int cameraId, String jpegFileId) {
        HashMap<String, Object> eventMap = new HashMap(4);
        eventMap.put("DURATION", duration);
        eventMap.put("SCENE_MODE_NUMB", sceneModeNumb);
        eventMap.put("CURRENT_CAMERAID", cameraId);
        eventMap.put("JPEG_FILE_ID", getAvailableInfo(jpegFileId, 128));
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, 907012109);
        Log.info(TAG, "Jpeg timeout report event" + eventMap);
    }

    /**
     * Shared by the capture-no-response and save-video-fail reports. The reason is capped at 16
     * characters: "snapshot_num_err" is exactly 16 and passes whole, while any longer reason would
     * be cut.
     */
    private static void reportMonitorEvent(String failReason, String extraInfo, int eventId) {
        HashMap<String, Object> eventMap = new HashMap(2);
        eventMap.put("FAIL_REASON", getAvailableInfo(failReason, 16));
        eventMap.put("EXTRA_INFO", getAvailableInfo(extraInfo, 128));
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, eventId);
    }

    /**
     * Only the version and the truncated detail are sent for a capture whose picture never
     * arrived.
     */
    public static void reportNoPictureBackEvent(String detail) {
        HashMap<String, Object> eventMap = new HashMap(2);
        eventMap.put("APK_VERSION", getAvailableInfo(APK_VERSION, 64));
        eventMap.put("DETAIL", getAvailableInfo(detail, 128));
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, 907012004);
    }

    /**
     * preferStoragePos is 1 when the preferred storage path is not internal. It is 0 when that
     * path is internal, or when no storage service has been set. The picture name and the storage
     * path are each cut to 64 characters, and the type goes out as a string, e.g. "2" for a DNG
     * picture.
     */
    public static void reportSavePictureFailedEvent(String path, String storagePath, int pictureType, String detail) {
        int preferStoragePos = 0;
        if (storageService != null) {
            preferStoragePos = !StorageUtil.isInternalStoragePath(storageService.getCameraPreferStoragePath()) ? 1 : 0;
        }
        HashMap<String, Object> eventMap = new HashMap(6);
        eventMap.put("APK_VERSION", getAvailableInfo(APK_VERSION, 64));
        eventMap.put("DETAIL", getAvailableInfo(detail, 128));
        eventMap.put("PICTURENAME", getAvailableInfo(path, 64));
        eventMap.put("PREFERSTORAGEPOS", String.valueOf(preferStoragePos));
        eventMap.put("STORAGEPATH", getAvailableInfo(storagePath, 64));
        eventMap.put("TYPE", String.valueOf(pictureType));
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, 907012002);
    }

    /**
     * Delegates with the same 16 and 128 character limits as the capture-no-response report.
     */
    public static void reportSaveVideoFailEvent(String failReason, String extraInfo) {
        reportMonitorEvent(failReason, extraInfo, 907012106);
    }

    /**
     * modeName and status are put in without truncation, and the delay as a boxed long.
     */
    public static void reportStartStopRecordingTimeoutEvent(@NonNull String modeName, @NonNull String status, long delay) {
        HashMap<String, Object> eventMap = new HashMap(5);
        eventMap.put("MODE_NAME", modeName);
        eventMap.put("STATUS", status);
        eventMap.put("DELAYTIME", delay);
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, 907012009);
    }

    /**
     * The camera id is sent as a string under CURRENT_CAMERAID, next to the detail cut to 128
     * characters.
     */
    public static void reportSwitchCameraTimeoutEvent(int cameraId, String detail) {
        HashMap<String, Object> eventMap = new HashMap(2);
        eventMap.put("DETAIL", getAvailableInfo(detail, 128));
        eventMap.put("CURRENT_CAMERAID", String.valueOf(cameraId));
        CameraBusinessMonitorService.sendEvent(AppUtil.getContext(), eventMap, 907012008);
    }

    /**
     * Must be called before a save failure is reported; otherwise the preferred storage position
     * is reported as 0.
     */
    public static void setStorageService(StorageService service) {
        storageService = service;
    }
}
