/*
 * Device configuration switches read from system properties, each with a fallback that applies
 * when the property is unset, so callers get feature flags, paths and tuning values without
 * reading properties themselves. Most methods are single lookups. getJpegQuality layers a property
 * over the platform camera profile, and isMuteSupported combines a region code check with a
 * property. A static block resolves a brand method on a device-info class by reflection, and
 * getBrand calls it or falls back to 1.
 */
package com.huawei.camera.util;

import android.media.CameraProfile;
import android.os.SystemProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomConfigurationUtil {
    private static final String TAG = "CAMERA3_" + CustomConfigurationUtil.class.getSimpleName();
    /**
     * Built once at class load as language + "_" + region, so "en" and "US" give "en_US".
     */
    private final static String sProductLocaleRegion =
            SystemProperties.get("ro.product.locale.language")  + "_" +
                SystemProperties.get("ro.product.locale.region");
    /**
     * Gets the voice recognition threshold.
     */
    public static String getVoiceRecognitionThreshold() {
        return SystemProperties.get("ro.hwcamera.voicereg.threshold", "38,31,7");
    }

    /**
     * Gets the camera photo storage path.
     */
    public static String getStorageDir() {
        return SystemProperties.get("ro.hwcamera.directory", "/DCIM/Camera");
    }

    public static String getAndroidDataPath() {
        return "/Android/data";
    }

    public static String getVideoFormat() {
        return SystemProperties.get("ro.hwcamera.video.format", "");
    }

    public static boolean isStereoSupported() {
        return SystemProperties.getBoolean("ro.config.recordstereo", true);
    }

    public static boolean isDisableOcr() {
        return SystemProperties.getBoolean("ro.config.camera.disableocr", false);
    }

    public static boolean isJiongJiongRightPosition() {
        // Only the exact string "right" counts, and the default makes an unset property give true.
        return "right".equals(SystemProperties.get(
                "ro.config.small.previewpos", "right"));
    }

    /**
     * whether China zone.
     */
    public static boolean isChineseZone() {
        // Compares the region code property with one fixed value; an unset property reads as 0 and
        // gives false.
        return SystemProperties.getInt("ro.config.hw_optb", 0) == 156 ;
    }

    public static boolean isMuteSupported() {
        int optb = SystemProperties.getInt("ro.config.hw_optb", 0);
        // Muting is ruled out for two region codes; otherwise it follows the property, which
        // defaults to allowed.
        return (optb != 392 && optb != 410 &&
                SystemProperties.getBoolean("ro.hwcamera.sound.muteable", true));
    }

    /**
     * Camera uses network location.
     */
    public static boolean isNetworkLocation() {
        return SystemProperties.getBoolean("ro.hwcamera.networklocation", true);
    }

    public static boolean isRefocusOnFavouriteMode() {
        return SystemProperties.getBoolean("ro.hwcamera.refocusfavourite", false);
    }

    /**
     * Starts from the platform's high-quality JPEG level for this camera and lets the property
     * override it when set.
     */
    public static int getJpegQuality(int cameraId) {
        int quality = CameraProfile.getJpegEncodingQualityParameter(cameraId,
                CameraProfile.QUALITY_HIGH);
        quality = SystemProperties.getInt("ro.hwcamera.jpeg.quality", quality);
        Log.i(TAG, "jpegQuality is " + quality);
        return quality;
    }

    public static boolean isHighPixels() {
        // The default of 800 sits exactly at the threshold, so an unset property gives false; only
        // values above 800 count.
        int backCameraPixels = SystemProperties.getInt("ro.hwcamera.back.pixels", 800);
        return (backCameraPixels > 800);
    }

    public static boolean isSupportedRapidCapture() {
        return SystemProperties.getBoolean("ro.hwcamera.fastcapture", true);
    }

    public static Size getRapidCapturePictureSize() {
        String sizeStr = SystemProperties.get("ro.hwcamera.fastcapture.size", "");
        // An empty property gives null; otherwise the string is parsed by
        // Util.convertSizeStringToSize.
        return sizeStr.isEmpty() ? null : Util
                .convertSizeStringToSize(sizeStr);
    }

    public static boolean isPreviewEffectsSupported() {
        // Returns false without reading any property.
        return false;
    }

    public static boolean isEffectsDistinguishCameraId() {
        return SystemProperties.getBoolean("ro.hwcamera.effectsdiscameraId",
                false);
    }

    public static boolean isAutoTest() {
        return SystemProperties.getBoolean("ro.hwcamera.autotest", false);
    }

    /**
     * These initializers come before the static block, so they run first and do not overwrite the
     * block's assignments. Both fields stay null when the lookup fails.
     */
    private static Class<?> mHwDeliverInfoClass = null;
    private static Method mgetBrandMethod = null;
    static {
        // TAG is declared above this block, so it is already set when the block logs.
        try {
            Log.i(TAG, "Initialize mHwDeliverInfoClass.");
            mHwDeliverInfoClass = Class.forName("com.huawei.deliver.info.HwDeliverInfo");
            mgetBrandMethod =  mHwDeliverInfoClass.getDeclaredMethod("getBrand");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Initialize mHwDeliverInfoClass failed, ClassNotFoundException");
        } catch (Exception e) {
            Log.e(TAG, "Initialize mHwDeliverInfoClass failed.");
        }
    }

    public static int getBrand() {
        // Falls back to 1 when the method was not found or the call fails. The method is invoked
        // with a null receiver, as a static method.
        Integer branding = 1;
        if (mgetBrandMethod != null) {
            try {
                branding = (Integer) mgetBrandMethod.invoke(null);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "mgetBrandMethod IllegalAccessException");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "mgetBrandMethod InvocationTargetException");
            }
        }
        return branding;
    }

    public static boolean isSupportedLightPainting() {
        return SystemProperties.getBoolean("ro.hwcamera.lightpainting", true);
    }
    public static boolean isSupportedTimeLapse() {
        return SystemProperties.getBoolean("ro.hwcamera.timelapse", true);
    }

    public static boolean isLowTempToFlash() {
        return SystemProperties.getBoolean("hw.flash.disabled.by.low_temp", false);
    }
}
