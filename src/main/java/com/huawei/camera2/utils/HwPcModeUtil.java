/*
 * Decides whether the device is currently casting in PC desk mode by calling static methods of
 * android.util.HwPCUtils through reflection. A landscape-product check runs first, then a support
 * check whose result is computed once and cached in static fields, and only then the live
 * cast-mode query. Any reflection failure is logged and treated as false.
 */
package com.huawei.camera2.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hw pc mode util
 */
public class HwPcModeUtil {
    private static final String TAG = "HwPcModeUtil";
    private static Method isPcCastMode = null;
    private static Method enabled = null;
    private static Method enabledInPad = null;
    /**
     * Cached result and its computed-once flag; the flag is set even when the lookup failed, so a
     * failure is remembered as unsupported.
     */
    private static boolean isPcModeSupported = false;
    private static boolean isInitPcModeSupportInfo = false;

    private HwPcModeUtil() {
    }

    public static boolean isInPcDeskCurrent() {
        // Products that are not landscape products return false without any reflection.
        if (!ProductTypeUtil.isLandScapeProduct()) {
            return false;
        }

        if (!isPcModeSupported()) {
            return false;
        }

        boolean isCastMode = false;
        try {
            // The cast-mode method is resolved and invoked anew on every call; the receiver passed
            // to invoke is ignored for a static method.
            Class<?> hwPCUtils = Class.forName("android.util.HwPCUtils");
            isPcCastMode = hwPCUtils.getMethod("isPcCastMode");
            isCastMode = (Boolean) isPcCastMode.invoke(hwPCUtils);
        } catch (ClassNotFoundException classNotFound) {
            Log.error(TAG, CameraUtil.getExceptionMessage(classNotFound));
        } catch (SecurityException securityException) {
            Log.error(TAG, CameraUtil.getExceptionMessage(securityException));
        } catch (NoSuchMethodException noSuchMethod) {
            Log.error(TAG, CameraUtil.getExceptionMessage(noSuchMethod));
        } catch (IllegalArgumentException illegalArgument) {
            Log.error(TAG, CameraUtil.getExceptionMessage(illegalArgument));
        } catch (IllegalAccessException illegalAccess) {
            Log.error(TAG, CameraUtil.getExceptionMessage(illegalAccess));
        } catch (InvocationTargetException invocationTarget) {
            Log.error(TAG, CameraUtil.getExceptionMessage(invocationTarget));
        }

        // The repeated support check only reads the cached value at this point.
        return (isCastMode && isPcModeSupported());
    }

    private static boolean isPcModeSupported() {
        if (isInitPcModeSupportInfo) {
            return isPcModeSupported;
        }
        try {
            Class<?> hwPCUtils = Class.forName("android.util.HwPCUtils");
            enabled = hwPCUtils.getMethod("enabled");
            enabledInPad = hwPCUtils.getMethod("enabledInPad");
            // Both enabled and enabledInPad must return true; the && short-circuits, so
            // enabledInPad is not invoked when enabled returns false.
            isPcModeSupported = (Boolean) enabled.invoke(hwPCUtils)
                    && (Boolean) enabledInPad.invoke(hwPCUtils);
        } catch (ClassNotFoundException classNotFound) {
            Log.error(TAG, CameraUtil.getExceptionMessage(classNotFound));
        } catch (SecurityException securityException) {
            Log.error(TAG, CameraUtil.getExceptionMessage(securityException));
        } catch (NoSuchMethodException noSuchMethod) {
            Log.error(TAG, CameraUtil.getExceptionMessage(noSuchMethod));
        } catch (IllegalArgumentException illegalArgument) {
            Log.error(TAG, CameraUtil.getExceptionMessage(illegalArgument));
        } catch (IllegalAccessException illegalAccess) {
            Log.error(TAG, CameraUtil.getExceptionMessage(illegalAccess));
        } catch (InvocationTargetException invocationTarget) {
            Log.error(TAG, CameraUtil.getExceptionMessage(invocationTarget));
        }
        isInitPcModeSupportInfo = true;
        return isPcModeSupported;
    }
}
