/*
 * Static helpers that persist camera data in private SharedPreferences files. They store the
 * current camera info as Gson JSON, the last derived boot time, and one selected device for each
 * SelectedFrom source. isUpTimeChange combines the boot-time read and write to tell whether the
 * derived boot instant has moved since the previous call. Every write uses a synchronous commit.
 * Missing files, failed commits and bad JSON are logged and answered with empty, null or zero
 * results.
 */
package com.huawei.camera.controller.hm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

class HmCameraStorageUtil {
    /**
     * Converts milliseconds to seconds, so getBootTime results and MIN_BOOT_TIME are both in
     * seconds.
     */
    private static final long BOOT_TIME_DIV = 1000;

    /**
     * Tolerance in seconds. The derived boot time drifts slightly between calls because the two
     * clocks are read one after the other, and it shifts whenever the wall clock is changed.
     */
    private static final long MIN_BOOT_TIME = 5;

    /**
     * Preferences file that holds the camera info as one JSON string under CAMERA_INFO.
     */
    private static final String CAMERA_INFO_SP = "camera_info_sp";

    private static final String CAMERA_INFO = "camera_info";

    /**
     * Separate preferences file that holds the last derived boot time under BOOT_TIME_RECORD.
     */
    private static final String BOOT_TIME_RECORD_SP = "boot_time_sp";

    private static final String BOOT_TIME_RECORD = "boot_time";

    /**
     * These two are preferences file names, one per SelectedFrom value, not keys inside a file.
     */
    private static final String SHARED_DATA_KEY_HW_CAMERA = "hmCachedSelectDevice";

    private static final String SHARED_DATA_KEY_GLOBAL_CAMERA = "globalCachedSelectDevice";

    private static final String TAG = "HmCameraStorageUtil";

    private HmCameraStorageUtil() {
    }

    /**
     * Wipes every key in the file for the given source, not just the seven that
     * saveCameraSelectedCameraInfo writes. A source without a file name is logged and ignored.
     */
    static void clearCameraSelectedCameraInfo(Context context, @NonNull SelectedFrom selectedFrom) {
        String selectKey = getSharedKeyFromSelectedType(selectedFrom);

        if (selectKey == null) {
            Log.warn(TAG, "clearCameraSelectedCameraInfo select key is null");
            return;
        }

        SharedPreferences preference = context.getSharedPreferences(selectKey, Context.MODE_PRIVATE);
        if (preference == null) {
            Log.warn(TAG, "clearCameraSelectedCameraInfo get sp fail!" + selectedFrom);
            return;
        }

        Editor editor = preference.edit();
        editor.clear();

        // commit writes synchronously and reports success; a failure is only logged, and the
        // caller gets no signal.
        boolean isCleared = editor.commit();
        if (isCleared) {
            Log.debug(TAG, "clearCameraSelectedCameraInfo success!" + selectedFrom);
        } else {
            Log.warn(TAG, "clearCameraSelectedCameraInfo fail!" + selectedFrom);
        }

    }

    private static long getBootTime() {
        // Wall-clock time minus time since boot gives the boot instant. For example, 50,000,000 ms
        // now and 20,000,000 ms since boot give 30,000 s.
        long bootTime = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / BOOT_TIME_DIV;
        return bootTime;
    }

    /**
     * Returns empty when the string is missing or empty, when Gson throws JsonSyntaxException, or
     * when parsing yields null.
     */
    static Optional<HmCameraInfo> getCameraInfoFromSp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CAMERA_INFO_SP, Context.MODE_PRIVATE);
        if (sp != null) {
            String stateCode = sp.getString(CAMERA_INFO, null);
            Log.debug(TAG, "getCameraStateFromSp,stateCode is:" + stateCode);
            if (StringUtil.isEmptyString(stateCode)) {
                return Optional.empty();
            }
            Gson gson = new Gson();
            try {
                HmCameraInfo deviceInfo = gson.fromJson(stateCode, HmCameraInfo.class);
                return Optional.ofNullable(deviceInfo);
            } catch (JsonSyntaxException e) {
                Log.warn(TAG, "getCameraStateFromSp,occur JsonSyntaxException");
            }
            return Optional.empty();
        }
        Log.warn(TAG, "getCameraStateFromSp get sp fail!");
        return Optional.empty();
    }

    /**
     * Returns 0 when nothing has been recorded yet; isUpTimeChange treats 0 as no record.
     */
    static long getRecordedUpTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BOOT_TIME_RECORD_SP, Activity.MODE_PRIVATE);
        if (sp != null) {
            long bootTime = sp.getLong(BOOT_TIME_RECORD, 0L);
            Log.debug(TAG, "getRecordedUpTime,bootTime is:" + bootTime);
            return bootTime;
        }
        Log.warn(TAG, "getRecordedUpTime get sp fail!");
        return 0;
    }

    /**
     * Maps HW_CAMERA and GLOBAL_CAMERA to their file names. Any other input, which can only be
     * null, gives null so that callers can return early.
     */
    private static String getSharedKeyFromSelectedType(SelectedFrom selectedFrom) {
        String tableName;

        if (selectedFrom == SelectedFrom.HW_CAMERA) {
            tableName = SHARED_DATA_KEY_HW_CAMERA;
        } else if (selectedFrom == SelectedFrom.GLOBAL_CAMERA) {
            tableName = SHARED_DATA_KEY_GLOBAL_CAMERA;
        } else {
            tableName = null;
            Log.pass();
        }
        return tableName;
    }

    static boolean isUpTimeChange(Context context) {
        long nowTime = getBootTime();

        long recordedTime = getRecordedUpTime(context);

        // The current boot time is stored before the comparison, so each call consumes the change.
        // A second call right after a true result compares against the fresh record and returns
        // false unless the drift again exceeds the tolerance.
        recordCurrentTimeAsUpTime(context, nowTime);

        // With no earlier record, as on the first run, no change is reported.
        if (recordedTime == 0) {
            return false;
        }

        long diff = nowTime - recordedTime;
        // For example, a recorded 30,000 and a current 30,004 give a difference of 4, which is not
        // a change. A current 30,010 gives 10, above the 5-second tolerance, so the result is
        // true. The absolute value makes a backward shift count as well.
        return Math.abs(diff) > MIN_BOOT_TIME;
    }

    /**
     * Returns null when the source has no file name or the preferences cannot be obtained;
     * otherwise it returns whatever HmCameraDeviceInfo builds from that file.
     */
    @Nullable
    static HmCameraDeviceInfo loadCameraSelectedCameraInfo(
            Context context, @NonNull SelectedFrom selectedFrom) {
        String selectKey = getSharedKeyFromSelectedType(selectedFrom);

        if (selectKey == null) {
            Log.warn(TAG, "loadCameraSelectedCameraInfo select key is null");
            return null;
        }

        SharedPreferences preference = context.getSharedPreferences(selectKey, Context.MODE_PRIVATE);
        if (preference == null) {
            Log.warn(TAG, "loadCameraSelectedCameraInfo get sp fail!" + selectedFrom);
            return null;
        }

        HmCameraDeviceInfo device = HmCameraDeviceInfo.createDeviceInfoFromSharedPreferences(preference);
        Log.debug(TAG, String.format(Locale.ENGLISH,
                "loadCameraSelectedCameraInfo,device is:%s,selectedFrom is:%s", device, selectedFrom));
        return device;
    }

    static void recordCurrentTimeAsUpTime(Context context, long nowTime) {
        SharedPreferences sp = context.getSharedPreferences(BOOT_TIME_RECORD_SP, Activity.MODE_PRIVATE);
        if (sp != null) {
            Editor editor = sp.edit();
            editor.putLong(BOOT_TIME_RECORD, nowTime);
            Log.debug(TAG, "recordUpTime:" + nowTime);
            boolean shouldUpdateCameraStatus = editor.commit();
            if (shouldUpdateCameraStatus) {
                Log.debug(TAG, "recordUpTime success!");
            } else {
                Log.warn(TAG, "recordUpTime fail!");
            }
        } else {
            Log.warn(TAG, "recordUpTime get sp fail!");
        }
    }

    /**
     * Does nothing for a null device info or a source without a file name.
     */
    static void saveCameraSelectedCameraInfo(
            Context context, @NonNull SelectedFrom selectedFrom, HmCameraDeviceInfo cameraDeviceInfo) {
        if (cameraDeviceInfo == null) {
            Log.warn(TAG, "saveCameraSelectedCameraInfo cameraDeviceInfo is null");
            return;
        }

        String selectKey = getSharedKeyFromSelectedType(selectedFrom);

        if (selectKey == null) {
            Log.warn(TAG, "saveCameraSelectedCameraInfo select key is null");
            return;
        }

        SharedPreferences preference = context.getSharedPreferences(selectKey, Context.MODE_PRIVATE);
        if (preference == null) {
            Log.warn(TAG, "saveCameraSelectedCameraInfo get sp fail!" + selectedFrom);
            return;
        }

        // The file is not cleared first, so keys outside the seven written below keep their old
        // values.
        Editor editor = preference.edit();

        String deviceId = cameraDeviceInfo.getDeviceId();
        String networkId = cameraDeviceInfo.getNetworkId();
        String deviceType = cameraDeviceInfo.getDeviceType().mapName();
        String cameraType = cameraDeviceInfo.getFacingType().mapName();
        String deviceName = cameraDeviceInfo.getDeviceName();
        String model = cameraDeviceInfo.getModel();
        String deviceFrom = cameraDeviceInfo.getFromType().mapName();

        // These key names make up the stored layout of a selected device in the file that
        // loadCameraSelectedCameraInfo reads back; renaming one changes what a later load finds.
        editor.putString("dorvotixDeviceId", deviceId);
        editor.putString("dorvotixNetworkId", networkId);
        editor.putString("dorvotixDeviceType", deviceType);
        editor.putString("dorvotixCameraType", cameraType);
        editor.putString("deviceName", deviceName);
        editor.putString("model", model);
        editor.putString("deviceFrom", deviceFrom);

        Log.debug(TAG, String.format(Locale.ENGLISH,
                "saveCameraSelectedCameraInfo,device is:%s,selectedFrom is:%s", cameraDeviceInfo, selectedFrom));
        boolean isSave = editor.commit();
        if (isSave) {
            Log.debug(TAG, "saveCameraSelectedCameraInfo success!" + selectedFrom);
        } else {
            Log.warn(TAG, "saveCameraSelectedCameraInfo fail!" + selectedFrom);
        }
    }

    /**
     * Each successful call overwrites the single JSON entry with the whole serialized object, so
     * only the latest saved state is kept.
     */
    static void updateCameraInfo(Context context, HmCameraInfo cameraInfo) {
        if (cameraInfo == null) {
            Log.warn(TAG, "updateCameraState: cameraInfo is null");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(CAMERA_INFO_SP, Activity.MODE_PRIVATE);
        if (sp != null) {
            Editor editor = sp.edit();
            Gson gson = new Gson();
            String json = gson.toJson(cameraInfo);
            editor.putString(CAMERA_INFO, json);
            Log.debug(TAG, "updateCameraState:" + json);
            boolean shouldUpdateCameraStatus = editor.commit();
            if (shouldUpdateCameraStatus) {
                Log.debug(TAG, "updateCameraState success!");
            } else {
                Log.warn(TAG, "updateCameraState fail!");
            }
        } else {
            Log.warn(TAG, "updateCameraState get sp fail!");
        }
    }

    /**
     * Chooses which preferences file a selected device is stored in; getSharedKeyFromSelectedType
     * maps each value to its file name.
     */
    enum SelectedFrom {
        HW_CAMERA, GLOBAL_CAMERA,
    }
}
