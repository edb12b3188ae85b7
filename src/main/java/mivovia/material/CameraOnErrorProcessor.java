/*
 * Handles camera device errors and open errors for an activity by restarting the app, showing a
 * dialog and reporting the event. For error code 4 it limits restarts with a record of the last
 * restart time and a count kept in preferences. It then resets stored slow-motion settings if the
 * saved mode is slow or super slow motion, schedules a relaunch of CameraActivity through
 * AlarmManager and kills the process. Other error codes and open exceptions map to error or
 * warning dialogs bound through the activity's DialogWrapper. While a CameraActivity is paused, no
 * dialog is shown and no restart happens.
 */
package mivovia.material;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.uiservice.DialogWrapper;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PersistInfo;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;
import app.ui.VendorKeys;
import app.shortcut.ErrorDialogUtil;

public final class CameraOnErrorProcessor  {
    private Activity activity;

    public CameraOnErrorProcessor(Activity activity) {
        this.activity = activity;
    }


    /**
     * Stores the record as "time,count" text, for example "5000,2", which onCameraError later
     * splits on the comma and parses back.
     */
    private static void saveRecreateRecord(int totalTimes, long currentTime) {
        PersistInfo persistInfo = new PersistInfo();
        persistInfo.setPersistType("persist_forever");
        persistInfo.setName("create_activity_on_error");
        PreferencesUtil
                .writeString(persistInfo, 3, 55, currentTime + "," + totalTimes, true);
    }

    /**
     * Rewrites up to three persisted slow-motion preferences: mode, capture fps and video
     * resolution. With false they become SlowMotionMode, "120" and "1920x1080". With true they
     * become SuperSlowMotionMode, the default back fps and a resolution copied from the stored
     * back default.
     */
    private static void persistSlowMotionSettings(boolean resetToSuperSlowMotion) {
        PersistInfo persistInfo = new PersistInfo();
        persistInfo.setPersistType("persist_on_awhile");
        persistInfo.setName("slowmotion_video_state");
        String mode = "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
        if (resetToSuperSlowMotion) {
            mode = "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";
        }
        PreferencesUtil
                .writeString(persistInfo, 2, 48, mode, true);

        persistInfo = new PersistInfo();
        persistInfo.setPersistType("persist_on_awhile");
        persistInfo.setName("high_speed_slow_motion_fps");
        PreferencesUtil
                .writeString(persistInfo,
                        3,
                        55,
                        resetToSuperSlowMotion ? CameraUtil.getDefaultBackSlowMotionFps() : "120",
                        true);

        PersistInfo persistInfo1 = new PersistInfo();
        persistInfo1.setPersistType("persist_on_awhile");
        persistInfo1.setName("high_speed_video_resolution_extension");
        if (resetToSuperSlowMotion) {
            String backSuperSlowMotionResolution = PreferencesUtil.readString("persist_forever",
                    "high_speed_video_back_default_resolution", "");
            String logTag = "CameraOnErrorProcessor";
            // Only defaults starting with 1280x720 or 1920x1080 are copied; any other value,
            // including the empty default, leaves the resolution preference unchanged and is only
            // logged.
            if (backSuperSlowMotionResolution != null && backSuperSlowMotionResolution.startsWith("1280x720")) {
                PreferencesUtil
                        .writeString(persistInfo1, 2, 48, "1280x720", true);

                Log.debug(logTag, "setResolution: back 720");
            } else if (backSuperSlowMotionResolution != null && backSuperSlowMotionResolution.startsWith("1920x1080")) {
                PreferencesUtil
                        .writeString(persistInfo1, 2, 48, "1920x1080", true);
                Log.debug(logTag, "setResolution: back 1080");
            } else {
                Log.debug(logTag, "setResolution: " + backSuperSlowMotionResolution);
            }
        } else {
            PreferencesUtil
                    .writeString(persistInfo1, 2, 48, "1920x1080", true);
        }
    }

    /**
     * Schedules CameraActivity to launch again after a delay, then kills the current process.
     */
    public static void restartApp(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.camera", "com.huawei.camera.controller.CameraActivity"));
        int requestCode = 0;
        // FLAG_CANCEL_CURRENT replaces any matching pending intent left by an earlier restart, and
        // FLAG_IMMUTABLE stops the sender's intent from being filled in or changed.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);

        long delay = 3000;

        SilentCameraCharacteristics silentCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (silentCameraCharacteristics != null) {
            Integer cameraHalServerRestartTime = silentCameraCharacteristics.get(VendorKeys.cameraHalServerRestartTime);
            // The delay is at least 3000 ms and becomes the HAL restart time reported by the back
            // camera when that is not smaller; a reported 5000 gives 5000 ms, a reported 2000
            // keeps 3000.
            if (cameraHalServerRestartTime != null && (delay <= cameraHalServerRestartTime)) {
                Log.debug("CameraOnErrorProcessor", "cameraHalServerRestartTime: " + cameraHalServerRestartTime);
                delay = cameraHalServerRestartTime;
            }
        }

        Object objectAlarm = context.getSystemService("alarm");
        // If the alarm service is not an AlarmManager, no relaunch is scheduled, but the process
        // is still killed below.
        if (objectAlarm instanceof AlarmManager) {
            AlarmManager alarm = (AlarmManager) objectAlarm;
            int type = 3;
            // The trigger time is based on elapsedRealtime, so wall-clock changes do not move it.
            long triggerAtMillis = SystemClock.elapsedRealtime() + delay;
            alarm.setExact(type, triggerAtMillis, pendingIntent);
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Binds the info-style dialog for this id through the activity's DialogWrapper; it does
     * nothing if the UI service or the wrapper is missing.
     */
    private void showErrorDialog(int id) {
        UiServiceInterface uiServiceInterface = ActivityUtil.getUiService(activity);
        if (uiServiceInterface == null) {
            return;
        }

        DialogWrapper dialogWrapper = uiServiceInterface.getDialogWrapper();
        if (dialogWrapper == null) {
            return;
        }

        dialogWrapper.bind(id, ErrorDialogUtil.createNeutralInfoDialog(activity, id), null);
    }

    /**
     * Same lookup as showErrorDialog, but binds the error-style dialog for the id.
     */
    private void showWarningDialog(int id) {
        UiServiceInterface uiServiceInterface = ActivityUtil.getUiService(activity);
        if (uiServiceInterface == null) {
            return;
        }

        DialogWrapper dialogWrapper = uiServiceInterface.getDialogWrapper();
        if (dialogWrapper == null) {
            return;
        }

        dialogWrapper.bind(id, ErrorDialogUtil.createNeutralErrorDialog(activity, id), null);
    }

    public void onCameraError(int errorCode) {
        if (activity == null) {
            return;
        } else if (activity instanceof CameraActivity && ((CameraActivity) activity).isPaused()) {
            return;
        }

        // Stays 1 unless the restart limit is reached; 0 means the restart is skipped.
        byte sucess = 1;
        if (errorCode == 4) {
            ReporterWrap.reportErrorProcessor();
            // A configured limit of 0 blocks every restart. A negative limit skips the check and
            // the record, so every code-4 error restarts. A positive limit caps restarts that come
            // within 15 seconds of the previous one.
            int maxRecreateTimes = CustomConfigurationUtilHelper.getMaxRecreateTime(3);
            if (maxRecreateTimes >= 0) {
                if (maxRecreateTimes == 0) {
                    sucess = 0;
                } else {
                    String record = PreferencesUtil.readString("persist_forever", "create_activity_on_error", null);
                    long currentTime = System.currentTimeMillis();
                    long maxInterval = 15000;
                    if (record != null) {
                        String[] split = record.split(",");
                        if (split.length == 2) {
                            long lastTime = SecurityUtil.parseLong(split[0]);
                            int totalTimes = SecurityUtil.parseInt(split[1]);
                            Log.debug("CameraOnErrorProcessor", "lastTime ={}, currentTime= {}, totalTimes ={}", lastTime, currentTime, totalTimes);
                            if (currentTime - lastTime < maxInterval) {
                                // Example with a limit of 3: a record with count 3 and an error 10
                                // s later blocks the restart and resets the count to 1; a count of
                                // 2 restarts and stores 3; an error 20 s later restarts and stores
                                // 1.
                                if (totalTimes >= maxRecreateTimes) {
                                    sucess = 0;
                                    saveRecreateRecord(1, currentTime);
                                } else {
                                    saveRecreateRecord(totalTimes + 1, currentTime);
                                }
                            } else {
                                saveRecreateRecord(1, currentTime);
                            }
                        } else {
                            // A record that does not split into exactly two fields starts a fresh
                            // count of 1, as does a missing record.
                            saveRecreateRecord(1, currentTime);
                        }
                    } else {
                        saveRecreateRecord(1, currentTime);
                    }
                }
            }
            if (sucess == 0) {
                return;
            }

            Log.debug("CameraOnErrorProcessor", "resetSlowMotionStatusIfNeed: " + PreferencesUtil.getPersistMode());
            boolean isSlowMotion = "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(PreferencesUtil.getPersistMode());
            boolean isSuperSlowMotion = "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(PreferencesUtil.getPersistMode());
            if (isSlowMotion || isSuperSlowMotion) {
                String logInfo;
                // If the back camera supports the second slow-motion variant and super slow motion
                // is disabled, the settings fall back to plain slow motion. Otherwise super slow
                // motion is chosen when the default back fps parses to 480 or more.
                if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics()) && AppUtil.isSuperSlowMotionDisable(0)) {
                    persistSlowMotionSettings(false);
                    logInfo = "resetSlowMotionStatusIfNeed: low memory";
                } else {
                    boolean resetToSuperSlowMotion = SecurityUtil.parseInt(CameraUtil.getDefaultBackSlowMotionFps()) >= 480;
                    persistSlowMotionSettings(resetToSuperSlowMotion);
                    logInfo = "resetSlowMotionStatusIfNeed: " + CameraUtil.getDefaultBackSlowMotionFps();
                }
                Log.debug("CameraOnErrorProcessor", logInfo);
            }
            Log.warn("CameraOnErrorProcessor", "got an exception from hal the camera will be recreated.");
            restartApp(activity);
            return;
        }
        // Codes 1 and 2 get a warning dialog; code 3 and every other code get an error dialog,
        // with a separate resource for 3. Only these non-restart paths reach the monitor and radar
        // reports below.
        if (errorCode == 2 || errorCode == 1) {
            showWarningDialog(2131886087);
        } else {
            int res = 2131886607;
            if (errorCode == 3) {
                res = 2131886586;
            }

            showErrorDialog(res);
        }
        CameraBusinessMonitor.reportCameraErrorEvent(0, errorCode, null);
        CameraBusinessRadar.saveRadarWithLog("103", "1104", "SS2006", 65, "Got camera error callback(" + errorCode + ")");
    }

    public void onCameraOpenError(@NonNull Exception exception, boolean isOpenException) {
        // Open failures of these three exception types are reported even while the activity is
        // paused, before the pause check below.
        if (exception instanceof CameraAccessException
                || exception instanceof UnsupportedOperationException
                || exception instanceof SecurityException) {

            CameraBusinessMonitor.reportCameraOpenFailedEvent(0, exception.getMessage());
        }
        if (activity instanceof CameraActivity && ((CameraActivity) activity).isPaused()) {
            return;
        }
        Log.warn("CameraOnErrorProcessor", "isOpenException = " + isOpenException);
        // A dialog is shown only when the failure came from opening the camera; otherwise the call
        // only logs.
        if (isOpenException) {
            int n;
            // The access exception's reason and message map to a resource id through
            // ErrorDialogUtil; the id shared with the warning path gets a warning dialog, and any
            // other id gets an error dialog.
            if (exception instanceof CameraAccessException) {
                int reason = ((CameraAccessException) exception).getReason();
                Log.warn("CameraOnErrorProcessor", "exception CameraAccessException reason=" + reason);
                n = ErrorDialogUtil.getErrorResId(reason, exception.getMessage());
                if (n == 2131886087) {
                    showWarningDialog(n);
                    return;
                }
            } else if ((exception instanceof IllegalArgumentException) ||
                    (exception instanceof IllegalStateException) ||
                    (exception instanceof UnsupportedOperationException)) {
                n = 2131886607;
            } else {
                Log.error("CameraOnErrorProcessor", "New error");
                return;
            }
            showErrorDialog(n);
        }
    }
}
