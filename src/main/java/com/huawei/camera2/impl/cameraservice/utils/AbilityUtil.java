/*
 * Answers camera capability questions from three sources: the characteristics of camera 0, a
 * platform query made by reflection, and fixed lists of mode class names. The two platform answers
 * are computed on first use and cached in static Boolean fields. Every failure path yields false
 * or a default value rather than an exception, except where the named characteristic read is left
 * uncaught. isAlgoArch1 and isAlgoArch2 split devices by architecture, with the second taking
 * precedence.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import shared.util.text.helper.LogHelper;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Ability utility.
 *
 */
public class AbilityUtil {

    private static final String TAG = "AbilityUtil";

    /**
     * Fallback values used by getHdrExposureParam when camera 0 gives no parameter list.
     */
    private static final float HDR_POSITIVE_VALUE = 2.0F;

    private static final float HDR_NEGATIVE_VALUE = -2.0F;

    /**
     * Cache for isMtkPlatform; null means not yet checked. Once set, it is never recomputed, even
     * if the reflective check failed and produced false.
     */
    private static Boolean isMtkPlatform;

    private static Boolean isQualcommPlatform;

    private AbilityUtil() {
    }

    /**
     * get the HDR exposure params of camera 0.
     * @return HDR Exposure param
     */
    public static float[] getHdrExposureParam() {
        // Each int entry becomes a float with the same value: a list [-2, 0, 2] yields [-2.0, 0.0,
        // 2.0]. Without a list, the result is the four-entry fallback [-2.0, 0.0, 2.0, 0.0].
        float[] hdrCompArr;

        // Like the other lookups, a null characteristics object for camera 0 is treated as a
        // missing list.
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(0);
        int[] hdrParamList = characteristics == null ? null
                : characteristics.get(CameraCharacteristicsEx.HUAWEI_HDR_EXPOSURE_PARAM_LIST);

        // fall back to a default array when the characteristic is missing
        if (hdrParamList != null) {
            hdrCompArr = new float[hdrParamList.length];

            for (int i = 0, len = hdrParamList.length; i < len; i++) {
                hdrCompArr[i] = hdrParamList[i];
            }
        } else {
            hdrCompArr = new float[]{HDR_NEGATIVE_VALUE, 0, HDR_POSITIVE_VALUE, 0};
        }

        return hdrCompArr;
    }

    /**
     * is the algorithm in the arch 1
     * @return isAlgoArch1
     */
    public static boolean isAlgoArch1() {
        // False whenever the new architecture is reported, whatever the platform, so the two arch
        // checks are never both true.
        return (isMtkPlatform() || isQualcommPlatform()) && !isAlgoArch2();
    }

    /**
     * is the algorithm in the arch 2
     * @return isAlgoArch2
     */
    public static boolean isAlgoArch2() {
        return GlobalCameraManager.getInstance().isNewArchitecture();
    }

    /**
     * True only when camera 0 reports the mono mode characteristic with the byte value 2. A
     * missing value or missing characteristics gives false.
     */
    private static boolean isJalteRoSupportSecond() {
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(0);

        if (characteristics == null) {
            Log.error(TAG, "characteristics is null");
            return false;
        }

        Byte isDualPrimarySecond = characteristics.get(CameraCharacteristicsEx.HUAWEI_MONO_MODE_SUPPORTED);

        boolean result = isDualPrimarySecond != null
                && isDualPrimarySecond == 2;
        Log.info(TAG, "isDualPrimarySecond=" + result);
        return result;
    }

    /**
     * check mtk algorithm
     * @return isMtkPlatform
     */
    public static boolean isMtkPlatform() {
        // The unsynchronized lazy check can run more than once on concurrent first calls; each run
        // stores the same kind of result.
        if (isMtkPlatform == null) {
            isMtkPlatform = checkPlatform("isMTKPlatform");
        }

        return isMtkPlatform;
    }

    /**
     * check mono mode method
     * @param modeClass is the current mode
     * @return true if the physical camera id needs to be added
     */
    public static boolean isNeedAddPhysicalCameraId(String modeClass) {
        // Exact, case-sensitive match against two mode class names.
        boolean isBnWMode = "com.huawei.camera2.mode.whiteblack.WhiteBlackMode".equals(modeClass)
                || "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(modeClass);

        // isStreamFromPhysicalCameraSupported always returns true, so the result depends on the
        // mono id, the mode and the camera 0 check. That check comes last, so its lookup and log
        // run only when the first three conditions hold.
        return isStreamFromPhysicalCameraSupported() && (GlobalCameraManager.getInstance().getMonoId() != null)
                && isBnWMode && isJalteRoSupportSecond();
    }

    /**
     * check Qualcomm algorithm
     * @return isQualcommPlatform
     */
    public static boolean isQualcommPlatform() {
        if (isQualcommPlatform == null) {
            isQualcommPlatform = checkPlatform("isQcomPlatform");
        }

        return isQualcommPlatform;
    }

    /**
     * is SlowMotion Buffer Uncombined
     * @return isSlowMotion
     */
    public static boolean isSlowMotionBufferUncombined() {
        // True only when the characteristic equals 1. A missing value, missing characteristics, or
        // an IllegalArgumentException from the lookup all give false.
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(0);

        if (characteristics == null) {
            return false;
        }

        boolean ret = false;
        try {
            Integer isSlowMotionUncombined = characteristics.get(
                    CameraCharacteristicsEx.HUAWEI_SLOW_MOTION_BUFFER_UNCOMBINED);
            Log.debug(TAG, "IsSlowMotionBufferUncombined = " + (isSlowMotionUncombined != null && isSlowMotionUncombined == 1));
            if (isSlowMotionUncombined != null && isSlowMotionUncombined == 1) {
                ret = true;
            }
        } catch (IllegalArgumentException e) {
            Log.debug(TAG, "isSlowMotionBufferUncombined = false");
        }
        return ret;
    }

    /**
     * Is support service host ultra mode
     * @return isSupportServiceHostUltraMode
     */
    public static boolean isSupportServiceHostUltraMode() {
        // The new architecture rules this out before any characteristics are read.
        if (isAlgoArch2()) {
            Log.error(TAG, "isAlgoArch2");
            return false;
        }

        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(0);
        if (characteristics == null) {
            Log.error(TAG, "characteristics is null");
            return false;
        }
        Byte ultra = characteristics.get(CameraCharacteristicsEx.HUAWEI_ULTRA_MODE_SUPPORT_SERVICE_HOST);
        Log.debug(TAG, "HUAWEI_ULTRA_MODE_SUPPORT_SERVICE_HOST" + ultra);

        // Only the byte value 1 counts as support; null or any other value gives false.
        return ultra != null && ultra == 1;
    }

    /**
     * is twins video mode method
     * @param modeClass the current mode info
     * @return isIxdeZoMode
     */
    public static boolean isIxdeZoMode(String modeClass) {
        // Covers four mode class names: the two split-screen names and the two picture-in-picture
        // names.
        return isIxdeZoSplitScreenMode(modeClass) || isIxdeZoPicInPicMode(modeClass);
    }

    /**
     * Tells whether the mode is one of the twins video modes of the wbtwinsvideo family.
     *
     * @param modeClass the current mode info
     * @return true for a twins video mode
     */
    public static boolean isWBIxdeZo(String modeClass) {
        return surfaceinfo.FeatureSupport.isWbIxdeZoMode(modeClass);
    }

    /**
     * WBIxdeZoFrontBackMode is matched both here and by isIxdeZoSplitScreenMode.
     */
    public static boolean isIxdeZoModeWithFrontBackCamera(String modeClass) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(modeClass)
                || isIxdeZoPicInPicMode(modeClass);
    }

    public static boolean isIxdeZoPicInPicMode(String modeClass) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(modeClass)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(modeClass);
    }

    public static boolean isIxdeZoSplitScreenMode(String modeClass) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeClass)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(modeClass);
    }

    /**
     * Unparsable input returns 0, which cannot be told apart from the input "0": "12" gives 12,
     * and "abc" gives 0 after logging.
     */
    public static int parseInt(@NonNull String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            Log.error(TAG, " int parse exception. ");
        } catch (UnsupportedOperationException ex) {
            Log.error(TAG, " int parse unsupportedOperationException.");
        }
        return 0;
    }

    public static boolean isSessionConfigurationSupported() {
        return true;
    }

    private static boolean isStreamFromPhysicalCameraSupported() {
        return true;
    }

    /**
     * Loads the telephony manager class by reflection, obtains its instance through the static
     * no-argument getDefault, then calls the named no-argument method on it. Only a Boolean result
     * is passed through. A null instance, a null or non-Boolean result, or any of the four caught
     * reflection exceptions gives false.
     */
    private static boolean checkPlatform(String methodName) {
        try {
            Class<?> hwTelephonyManager = Class.forName("android.telephony.HwTelephonyManager");
            Method getDefaultMethod = hwTelephonyManager.getDeclaredMethod("getDefault");
            Object hwTelephonyManagerInstance = getDefaultMethod.invoke(null);

            if (hwTelephonyManagerInstance == null) {
                return false;
            }
            Method checkPlatformMethod = hwTelephonyManager.getDeclaredMethod(methodName);
            Object isTargetPlatform = checkPlatformMethod.invoke(hwTelephonyManagerInstance);
            if (isTargetPlatform == null) {
                return false;
            }
            if (isTargetPlatform instanceof Boolean) {
                return (boolean) isTargetPlatform;
            }
        } catch (ClassNotFoundException ex) {
            Log.error(TAG, LogHelper.newBuilder("checkPlatform ClassNotFoundException").append(ex.getMessage()).toString());
        } catch (IllegalAccessException ex) {
            Log.error(TAG, LogHelper.newBuilder("checkPlatform IllegalAccessException").append(ex.getMessage()).toString());
        } catch (InvocationTargetException ex) {
            Log.error(TAG, LogHelper.newBuilder("checkPlatform InvocationTargetException").append(ex.getMessage()).toString());
        } catch (NoSuchMethodException ex) {
            Log.error(TAG, LogHelper.newBuilder("checkPlatform NoSuchMethodException").append(ex.getMessage()).toString());
        }
        return false;
    }
}
