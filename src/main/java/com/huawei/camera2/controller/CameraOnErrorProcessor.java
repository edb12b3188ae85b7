/*
 * Turns camera device errors and exceptions into either an error dialog that finishes the activity
 * or a scheduled restart of the camera process. For state code 4, onError asks
 * isNeedRecreateActivity, which keeps a persisted "time,count" string of consecutive errors and
 * allows restarts up to a configured limit. It then resets slow-motion preferences, and
 * restartCamera schedules an alarm and kills the process. Other error codes, and exceptions with
 * reopen set, pick a dialog string. Errors and disconnects are reported to the monitor and radar
 * helpers. A paused CameraActivity ignores errors; onException only reports open failures in that
 * state.
 */
package com.huawei.camera2.controller;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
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
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.util.ErrorDialogUtil;

/**
 * Handles camera errors and exceptions.
 */
public class CameraOnErrorProcessor {
    private static final String TAG = "CameraOnErrorProcessor";
    private static final int ERROR_INFO_ARRAY_LENGTH = 2;
    private static final int MAX_RECREATE_TIMES_DEFAULT = 3;
    /**
     * Two errors less than 15000 ms apart count toward the same run; a larger gap restarts the
     * count at 1.
     */
    private static final long CONTINUES_ERROR_INTERNAL = 1000 * 15; // if the inteval of two continues error is less than 15s, consider it as continues error.

    private static final String TIME_TIMES_SPLIT = ",";

    private static final String CREATE_ACTIVITY_ON_ERROR = "create_activity_on_error";

    /**
     * Minimum restart delay. A larger HAL restart time from the back camera characteristics
     * replaces it.
     */
    private static final long RESTART_DELAY_MS = 3000;

    private Activity activity;

    public CameraOnErrorProcessor(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows an error dialog from ErrorDialogUtil that finishes the activity. Without a UI service
     * or dialog wrapper it silently does nothing: no dialog and no finish.
     */
    private void showCameraDialog(int resId) {
        UiServiceInterface uiService = ActivityUtil.getUiService(activity);
        if (uiService == null) {
            return;
        }
        DialogWrapper dialogWrapper = uiService.getDialogWrapper();
        if (dialogWrapper == null) {
            return;
        }
        dialogWrapper.bind(resId, ErrorDialogUtil.showErrorAndFinish(activity, resId), null);
    }

    /**
     * Same as the one-argument form but also passes a bottom button string, used for the
     * camera-in-use cases.
     */
    private void showCameraDialog(int resId, int bottomBtn) {
        UiServiceInterface uiService = ActivityUtil.getUiService(activity);
        if (uiService == null) {
            return;
        }
        DialogWrapper dialogWrapper = uiService.getDialogWrapper();
        if (dialogWrapper == null) {
            return;
        }
        dialogWrapper.bind(resId, ErrorDialogUtil.showCustomizeErrorAndFinish(activity, resId, bottomBtn), null);
    }

    /**
     * Decides whether another restart is allowed and updates the persisted count as a side effect.
     * A negative configured limit always allows a restart; zero never does; otherwise the stored
     * count decides. Example with limit 3: errors at 0 s, 5 s and 10 s store counts 1, 2 and 3 and
     * are allowed. A fourth at 14 s finds 3 >= 3, stores count 1 and is refused, so a further
     * quick error is allowed again.
     */
    private boolean isNeedRecreateActivity() {
        final int maxReCreateTimes = CustomConfigurationUtilHelper.getMaxRecreateTime(MAX_RECREATE_TIMES_DEFAULT);
        if (maxReCreateTimes < 0) {
            return true;
        }
        if (maxReCreateTimes == 0) {
            return false;
        }
        String persist = PreferencesUtil.readString("persist_forever", CREATE_ACTIVITY_ON_ERROR, null);
        long currentTime = System.currentTimeMillis();
        if (persist == null) {
            persistErrorInfo(currentTime, 1);
            return true;
        } else {
            // A value that does not split into exactly two parts is treated like having no
            // history.
            String[] times = persist.split(TIME_TIMES_SPLIT);
            if (times.length != ERROR_INFO_ARRAY_LENGTH) {
                persistErrorInfo(currentTime, 1);
                return true;
            }
            long lastTime = SecurityUtil.parseLong(times[0]);
            int totalTimes = SecurityUtil.parseInt(times[1]);
            Log.debug(TAG, "lastTime ={}, currentTime= {}, totalTimes ={}", lastTime, currentTime, totalTimes);
            // The gap is measured from the previous error, not from the first in the run, because
            // every call stores currentTime.
            if ((currentTime - lastTime) < CONTINUES_ERROR_INTERNAL) {
                if (totalTimes >= maxReCreateTimes) {
                    // data: current time
                    persistErrorInfo(currentTime, 1);
                    return false;
                } else {
                    // data: totalTimes + 1
                    persistErrorInfo(currentTime, totalTimes + 1);
                    return true;
                }
            } else {
                persistErrorInfo(currentTime, 1);
                return true;
            }
        }
    }

    /**
     * The stored format must match the split in isNeedRecreateActivity: time in millis, one comma,
     * then the count.
     */
    private void persistErrorInfo(long currentTime, int totalTimes) {
        PersistInfo persistInfo = new PersistInfo();
        persistInfo.setPersistType("persist_forever");
        persistInfo.setName(CREATE_ACTIVITY_ON_ERROR);
        PreferencesUtil.writeString(persistInfo, 3, 55,
                currentTime + TIME_TIMES_SPLIT + totalTimes, true);
    }

    /**
     * Rewrites the persisted slow-motion mode, rear frame rate and resolution. The true branch
     * selects SuperSlowMotionMode with the default back fps, and copies the stored back default
     * resolution only when it starts with 1280x720 or 1920x1080. The false branch selects
     * SlowMotionMode at 120 fps and 1920x1080.
     */
    private void resetSlowMotionParameter(boolean isSuperSlowMotion) {
        PersistInfo persistMode = new PersistInfo();
        persistMode.setPersistType("persist_on_awhile");
        persistMode.setName("slowmotion_video_state");
        if (isSuperSlowMotion) {
            PreferencesUtil.writeString(persistMode, 2, 48,
                    "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", true);
        } else {
            PreferencesUtil.writeString(persistMode, 2, 48,
                    "com.huawei.camera2.mode.slowmotion.SlowMotionMode", true);
        }

        PersistInfo rearFrameRate = new PersistInfo();
        rearFrameRate.setPersistType("persist_on_awhile");
        rearFrameRate.setName("high_speed_slow_motion_fps");
        if (isSuperSlowMotion) {
            PreferencesUtil.writeString(rearFrameRate, 3, 55, CameraUtil.getDefaultBackSlowMotionFps(), true);
        } else {
            PreferencesUtil.writeString(rearFrameRate, 3, 55, String.valueOf(120), true);
        }
        PersistInfo resolution = new PersistInfo();
        resolution.setPersistType("persist_on_awhile");
        resolution.setName("high_speed_video_resolution_extension");

        String backResolution;
        if (isSuperSlowMotion) {
            // With no stored default, the empty string fails both prefix checks, so the resolution
            // preference is left unchanged.
            backResolution = PreferencesUtil.readString("persist_forever", "high_speed_video_back_default_resolution", "");
            if (backResolution != null && backResolution.startsWith("1280x720")) {
                PreferencesUtil.writeString(resolution, 2, 48, "1280x720", true);
                Log.debug(TAG, "setResolution: back 720");
            } else if (backResolution != null && backResolution.startsWith("1920x1080")) {
                PreferencesUtil.writeString(resolution, 2, 48, "1920x1080", true);
                Log.debug(TAG, "setResolution: back 1080");
            } else {
                Log.debug(TAG, "setResolution: " + backResolution);
            }
        } else {
            PreferencesUtil.writeString(resolution, 2, 48, "1920x1080", true);
        }
    }

    /**
     * reset high-speed video
     */
    private void resetSlowMotionStatusIfNeed() {
        Log.debug(TAG, "resetSlowMotionStatusIfNeed: " + PreferencesUtil.getPersistMode());
        // Only acts when the persisted mode is one of the two slow-motion modes; any other mode is
        // left untouched.
        if ("com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(PreferencesUtil.getPersistMode())
                || "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(PreferencesUtil.getPersistMode())) {
            // True only when slow motion 2 is supported, isSuperSlowMotionDisable(0) returns true
            // and the default back fps is at least 480. Example: all three hold with 960 fps, so
            // plain SlowMotionMode at 120 fps is written. If any fails, say fps 240, the super
            // slow motion settings are written.
            boolean isRearSlowMotion = CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())
                    && AppUtil.isSuperSlowMotionDisable(0)
                    && SecurityUtil.parseInt(CameraUtil.getDefaultBackSlowMotionFps())
                    >= 480;
            if (!isRearSlowMotion) {
                resetSlowMotionParameter(true);
                Log.debug(TAG, "resetSlowMotionStatusIfNeed: " + CameraUtil.getDefaultBackSlowMotionFps());
            } else {
                resetSlowMotionParameter(false);
                Log.debug(TAG, "resetSlowMotionStatusIfNeed: low memory");
            }
        }
    }

    /**
     * onError
     *
     * @param errorStateCode errorStateCode
     */
    public void onError(int errorStateCode) {
        if (activity == null) {
            return;
        }

        // Errors arriving while the camera activity is paused are dropped without any report.
        if (activity instanceof CameraActivity && ((CameraActivity) activity).isPaused()) {
            return;
        }

        // Code 4 is ERROR_CAMERA_DEVICE. It leads to a process restart instead of a dialog and
        // skips the reports below. When the limit refuses a restart, it returns with no dialog
        // either.
        if (errorStateCode == 4) {
            if (!isNeedRecreateActivity()) {
                return;
            }
            // Slow-motion preferences are rewritten before the restart, so the relaunched process
            // reads the reset values.
            resetSlowMotionStatusIfNeed();
            // got an exception from hal will recreate camera
            Log.warn(TAG, "got an exception from hal the camera will be recreated.");
            restartCamera(activity);
            return;
        } else if (errorStateCode == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE /* 2 */) {
            // Both in-use codes share one dialog with the camera-in-use bottom button.
            showCameraDialog(R.string.Dialog_StartCamera_DialogContent, R.string.camera_in_use_title);
        } else if (errorStateCode == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
            showCameraDialog(R.string.Dialog_StartCamera_DialogContent, R.string.camera_in_use_title);
        } else if (errorStateCode == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
            showCameraDialog(R.string.camera_disabled);
        } else {
            // Any other code, including ERROR_CAMERA_SERVICE, gets the generic cannot-connect
            // dialog.
            showCameraDialog(R.string.cannot_connect_camera);
        }
        // Reached only on the dialog paths, so restarts and refused restarts are not reported
        // here.
        CameraBusinessMonitor.reportCameraErrorEvent(0, errorStateCode, null);
        CameraBusinessRadar.saveRadarWithLog("103", "1104", "SS2006", 65, "Got camera error callback(" + errorStateCode + ")");
    }

    /**
     * onException
     *
     * @param exception exception
     * @param reopen reopen
     */
    public void onException(@NonNull Exception exception, boolean reopen) {
        // Open failures are reported before the paused check, so they are counted even while the
        // activity is paused.
        if (exception instanceof CameraAccessException
                || exception instanceof UnsupportedOperationException || exception instanceof SecurityException) {
            CameraBusinessMonitor.reportCameraOpenFailedEvent(0, exception.getMessage());
        }

        if(activity instanceof CameraActivity && ((CameraActivity)activity).isPaused()) {
            return;
        }

        Log.warn(TAG, "isOpenException = " + reopen + ", onException exception msg = " + exception.getMessage());
        // Without reopen the exception is only logged, with no dialog.
        if (!reopen) {
            return;
        }

        if (exception instanceof CameraAccessException) {
            int reason = ((CameraAccessException) exception).getReason();
            Log.warn(TAG, "exception CameraAccessException reason=" + reason);
            // ErrorDialogUtil maps the reason and message to a string resource, with
            // cannot_connect_camera passed as the default. The in-use string also gets the bottom
            // button.
            int dialogResId = ErrorDialogUtil.getResId(reason, exception.getMessage(), R.string.cannot_connect_camera);
            if (dialogResId == R.string.Dialog_StartCamera_DialogContent) {
                showCameraDialog(dialogResId, R.string.camera_in_use_title);
            } else {
                showCameraDialog(dialogResId);
            }
        } else if (exception instanceof IllegalArgumentException || exception instanceof IllegalStateException) {
            showCameraDialog(R.string.cannot_connect_camera);
        } else if (exception instanceof UnsupportedOperationException) {
            showCameraDialog(R.string.cannot_connect_camera);
        } else {
            // Any other exception type shows no dialog and leaves the activity running.
            Log.error(TAG, "New error");
        }
    }

    /**
     * CameraDisconnectedCallBack
     */
    public void onDisconnected() {
        // Only reports the disconnect; no dialog, finish or restart follows.
        CameraBusinessMonitor.reportCameraErrorEvent(0, 1001, null);
        CameraBusinessRadar.saveRadarWithLog("103", "1104", "SS2005", 65, "camera device disconnected.");
    }

    /**
     * Uses the back camera's HAL restart time when present and at least 3000 ms. Example: 5000
     * gives 5000, while 2000 or a missing value gives 3000.
     */
    private static long getRestartDelayTime() {
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (cameraCharacteristics == null) {
            return RESTART_DELAY_MS;
        }
        Integer cameraHalServerRestartTime = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_CAMERA_RESTART_TIME);
        if (cameraHalServerRestartTime != null && cameraHalServerRestartTime >= RESTART_DELAY_MS) {
            Log.debug(TAG, "cameraHalServerRestartTime: " + cameraHalServerRestartTime);
            return cameraHalServerRestartTime;
        } else {
            return RESTART_DELAY_MS;
        }
    }

    /**
     * Restart camera.<br>
     *
     * @param context
     *            Activity context
     */
    public static void restartCamera(@NonNull Context context) {
        Intent intent = new Intent();
        // An explicit component makes the alarm relaunch the main camera activity after the
        // process dies. FLAG_CANCEL_CURRENT replaces any earlier pending intent of this kind.
        intent.setComponent(new ComponentName("com.huawei.camera", "com.huawei.camera.controller.CameraActivity"));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr;

        long restartDealyTime = getRestartDelayTime();
        mgr = context.getSystemService(Context.ALARM_SERVICE) instanceof AlarmManager
                ? (AlarmManager) context.getSystemService(Context.ALARM_SERVICE) : null;
        if (mgr != null) {
            // ELAPSED_REALTIME is a non-wakeup alarm, so on a sleeping device the relaunch waits
            // until the device wakes.
            mgr.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + restartDealyTime,
                    pendingIntent);
        }
        // The process is killed right after scheduling. If no AlarmManager was obtained, it still
        // dies with no relaunch scheduled.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
