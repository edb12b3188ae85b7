/*
 * Static helpers that gather the device and system conditions the rapid-capture code checks:
 * camera characteristics of the first listed camera, a vendor capability flag, overlay permission,
 * a system setting that turns the feature off, the factory run mode, which package is on top,
 * screen and secure-keyguard state, and a short wake lock. The shared state is a characteristics
 * cache guarded by cacheLock and a rapidEnabled flag written by setRapidEnabled and read by
 * isRapidEnabled. isSecureKeyguardCameraShowing builds on isScreenOn, so its checks stop early
 * when the screen is off.
 */
package com.huawei.rapidcapture;

import app.ui.VendorKeys;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.ReflectMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RapidUtil {
    public static final int DEFAULT_MODE = 0;

    private static final Object cacheLock = new Object();
    /**
     * Holds the characteristics once a lookup succeeds; stays null until then, so a failed lookup
     * is retried on the next call.
     */
    private static CameraCharacteristics cameraCharacteristics = null;
    private static boolean rapidEnabled;

    /**
     * Lookups run inside cacheLock, so only one thread queries CameraManager at a time, and later
     * calls return the cached object. Only the first id from getCameraIdList is used. A missing
     * manager, an empty id list or a thrown CameraAccessException or IllegalArgumentException all
     * end in a null return with nothing cached.
     */
    public static CameraCharacteristics getCachedCameraCharacteristics(@NonNull Context context) {
        CameraCharacteristics copy;
        synchronized (cacheLock) {
            if (cameraCharacteristics != null) {
                return cameraCharacteristics;
            }
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            ArrayList<String> cameraIds = new ArrayList<>(0);
            if (manager == null) {
                Log.error("RapidUtil", "manager is null");
                return null;
            }
            try {
                cameraIds.addAll(Arrays.asList(manager.getCameraIdList()));
                if (cameraIds.size() > 0) {
                    cameraCharacteristics = manager.getCameraCharacteristics(cameraIds.get(0));
                } else {
                    Log.error("RapidUtil", "cameraIds size 0");
                    return null;
                }
            } catch (CameraAccessException | IllegalArgumentException e) {
                Log.error("RapidUtil", "getCameraCharacteristics error! msg = " + e.getMessage());
            }
            // The value to return is read while the lock is still held.
            copy = cameraCharacteristics;
        }
        return copy;
    }

    static boolean isRapidEnabled() {
        return rapidEnabled;
    }

    /**
     * A missing key gives null, which counts as unsupported; the null check also keeps the Byte
     * from being unboxed while null. Only a value equal to 1 returns true.
     */
    static boolean isSuperFastCaptureSupported(SilentCameraCharacteristics characteristics) {
        Byte superFastCaptureMode = characteristics.get(VendorKeys.CameraCapabilityKeys.superfastshotModeSupported);
        Log.debug("RapidUtil", "superFastCaptureMode = {}", superFastCaptureMode);
        return superFastCaptureMode != null && superFastCaptureMode == 1;
    }

    static boolean canDrawOverlays(Context context) {
        boolean overEnable = Settings.canDrawOverlays(context);
        CaptureFlowUtil.logInfo("canDrawOverlays : ", overEnable, "RapidUtil");
        return overEnable;
    }

    static boolean isRapidCaptureDisabled(Context context) {
        String disableRapidCapture =
                Settings.System.getString(context.getContentResolver(), "disableRapidCapture");
        Log.info("RapidUtil", "disableRapidCapture : {}", disableRapidCapture);
        // An absent setting gives null, and equals on the literal then returns false; only the
        // exact lowercase text "true" disables the feature.
        return "true".equals(disableRapidCapture);
    }

    static boolean isFactoryVersion() {
        // SystemProperties is reached by reflection through get(key, default); with the default
        // "normal", an unset ro.runmode reads as not factory.
        ReflectClass systemProperties = new ReflectClass("android.os.SystemProperties");
        ReflectMethod getMethod = new ReflectMethod(systemProperties, "get", String.class, String.class);
        String isFactory = (String) getMethod.invokeS("ro.runmode", "normal");
        Log.info("RapidUtil", "isFactoryVersion : {}", isFactory);
        return "factory".equals(isFactory);
    }

    static boolean isCameraOrMmiTestForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is requested, so just the top activity is checked.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks == null) {
            return false;
        }
        if (runningTasks.size() == 0) {
            return false;
        }
        if (runningTasks.get(0).topActivity == null) {
            return false;
        }
        // Both checks compare the package of that top activity, so a match further down the task
        // stack does not count.
        boolean isHwCameraForeground = "com.huawei.camera".equals(runningTasks.get(0).topActivity.getPackageName());
        boolean isMmiTestForeground = "com.huawei.mmitest".equals(runningTasks.get(0).topActivity.getPackageName());
        Log.info("RapidUtil", "isHwCameraForeground : {}, isMmiTestForeground : {}", isHwCameraForeground, isMmiTestForeground);
        return isHwCameraForeground || isMmiTestForeground;
    }

    public static boolean isScreenOn(Context context) {
        // A null context or a missing PowerManager is reported as screen off rather than throwing.
        if (context == null) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            Log.error("RapidUtil", "isScreenOn pm is null");
            return false;
        }
        boolean isScreenOn = pm.isInteractive();
        Log.info("RapidUtil", "isScreenOn : {}", isScreenOn);
        return isScreenOn;
    }

    /**
     * Returns true only when the screen is interactive, the keyguard is secure, and the top
     * activity's class name contains "Secure"; any earlier failure returns false without querying
     * tasks.
     */
    static boolean isSecureKeyguardCameraShowing(Context context) {
        if (!isScreenOn(context)) {
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.isKeyguardSecure()) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        boolean isHwCameraForeground = false;
        if (runningTasks != null && runningTasks.size() != 0) {
            if (runningTasks.get(0).topActivity != null) {
                isHwCameraForeground = runningTasks.get(0).topActivity.getClassName().contains("Secure");
                Log.info("RapidUtil", "isHwCameraForeground : {}", isHwCameraForeground);
            }
        }
        return isHwCameraForeground;
    }

    static void setRapidEnabled(boolean enabled) {
        rapidEnabled = enabled;
    }

    /**
     * The lock is not kept in a field, so nothing here releases it; the 3000 ms timeout passed to
     * acquire bounds how long the CPU stays awake.
     */
    static void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock =
                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.huawei.camera:RapidCapture");
        wakeLock.acquire(3000L);
        wakeLock.setReferenceCounted(false);
    }
}
