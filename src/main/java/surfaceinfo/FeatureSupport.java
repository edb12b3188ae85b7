package surfaceinfo;

import app.ui.VendorKeys;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.lang.reflect.InvocationTargetException;

/*
 * camera support util, check the ability of hardware or feature
 * supported.
 *
 */
public final class FeatureSupport {
    public static final int NONE = 0;

    /**
     * Cached platform answers. Null means not yet queried. After the first query the value is kept
     * for the life of the process.
     */
    private static Boolean mtkPlatform = null;
    private static Boolean qcomPlatform = null;

    private static Boolean flag = false;

    /**
     * Calls a no-argument method, chosen by name, on the default instance of
     * android.telephony.HwTelephonyManager through reflection. It returns false if the class or
     * method is missing, if getDefault gives null, if the call throws, or if the result is not a
     * Boolean.
     */
    private static boolean queryTelephonyFlag(String methodName) {
        try {
            Class<?> telephonyManagerEx = Class.forName("android.telephony.HwTelephonyManager");
            Class<?>[] noParemeters = {};
            Object[] noParemetersValue = {};
            // getDefault is static, so invoke receives null as its target.
            Object telephonyManagerExInstance = telephonyManagerEx.getDeclaredMethod("getDefault").invoke(null);
            if (telephonyManagerExInstance == null) {
                return false;
            }
            Object object = telephonyManagerEx.getDeclaredMethod(methodName, noParemeters).invoke(telephonyManagerExInstance, noParemetersValue);
            if (object == null) {
                return false;
            } else if (object instanceof Boolean) {
                return (Boolean) object;
            } else {
                return false;
            }
        } catch (ClassNotFoundException e) {
            Log.error("AbilityUtil", "checkPlatform ClassNotFoundException" + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.error("AbilityUtil", "checkPlatform IllegalAccessException" + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.error("AbilityUtil", "checkPlatform InvocationTargetException" + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.error("AbilityUtil", "checkPlatform NoSuchMethodException" + e.getMessage());
        }
        return false;
    }

    /**
     * camera2 compat feature is supported or not: MTK or Qcom platform,
     * not a car device and the new architecture is not in use.
     *
     * @return true if camera2 compat feature is support
     */
    public static boolean isCompatPlatform() {
        // Car devices never count as compat platforms, whatever chip they run on.
        if (FeatureSwitch.isCarDevice()) {
            return false;
        }
        // isMtkPlatform is evaluated first. Either check may do a reflective lookup the first time
        // it runs.
        return ((isMtkPlatform() || isQcomPlatform())
                && !isManagerFlagSet());
    }

    /**
     * Whether requests may carry the vendor hwCamera2Flag: every product but a car, as the quick
     * start preview sets it.
     *
     * @return true if the flag is supported
     */
    public static boolean isHwFlagSupported() {
        return !ProductTypeUtil.isCarProduct();
    }

    /**
     * whether the flag of new architecture has been set.
     *
     * @return true if the flag is set to true
     */
    public static boolean isManagerFlagSet() {
        return GlobalCameraManager.getInstance().isNewArchitecture();
    }

    /**
     * whether the given characteristics describe front camera.
     *
     * @param characteristics the CameraCharacteristics to check for
     * @return true if the given characteristics is front camera.
     */
    public static boolean isFrontCamera(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.warn("AbilityUtil", "isFrontCamera characteristics == null");
            return false;
        }
        int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
        return (lensFacing == CameraCharacteristics.LENS_FACING_FRONT);
    }

    /**
     * check if MTK platform.
     *
     * @return true if MTK platform
     */
    public static boolean isMtkPlatform() {
        // A false result is cached as well, so the reflective query runs at most once.
        if (mtkPlatform == null) {
            mtkPlatform = queryTelephonyFlag("isMTKPlatform");
        }
        return mtkPlatform;
    }

    // begin For dual primary camera
    /**
     * check if the mode is DualPrimarySecond
     *
     * @param modeName name of the mode
     */
    public static boolean isDualPrimarySecondMode(String modeName) {
        // Only these two mode class names qualify, and only when a master camera id exists. The
        // vendor key is read after both checks pass.
        boolean iseCommonjgpEnabled
                = "com.huawei.camera2.mode.whiteblack.WhiteBlackMode".equals(modeName)
                || "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(modeName);
        boolean isDualPrimarySecond
                = GlobalCameraManager.getInstance().getMasterCameraId() != null
                && iseCommonjgpEnabled;
        if (!isDualPrimarySecond) {
            return false;
        }
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance()
                .getCharacteristicsByType(0);
        if (characteristics == null) {
            Log.error("AbilityUtil", "characteristics is null");
            return false;
        }
        // A missing value gives false. Only the value 2 gives true.
        Byte supportDualPrimarySecond = characteristics.get(VendorKeys.CameraCapabilityKeys.jalteRoSupported);
        isDualPrimarySecond = supportDualPrimarySecond != null
                && (supportDualPrimarySecond == 2);
        Log.info("AbilityUtil", "isDualPrimarySecond=" + isDualPrimarySecond);
        return isDualPrimarySecond;
    }
    // end For dual primary camera

    /**
     * check if Qcom platform.
     *
     * @return true if Qcom platform
     */
    public static boolean isQcomPlatform() {
        // The telephony flag is read first. Then an ro.hardware value of "qcom" forces true, so
        // the property can only raise the result, never lower it.
        if (qcomPlatform == null) {
            qcomPlatform = queryTelephonyFlag("isQcomPlatform");
            String cpuModelName = PreferenceUtil.getProperty("ro.hardware", "");
            if ("qcom".equals(cpuModelName)) {
                Log.info("AbilityUtil", "isQcomPlatform: getCpuModelName is qcom");
                qcomPlatform = true;
            }
        }
        return qcomPlatform;
    }

    /**
     * This function is to query whether slowMotionBufferUncombined is 1.
     *
     * @return true if the key is 1
     */
    public static boolean isSlowMotionBufferUncombined() {
        GlobalCameraManager manager = GlobalCameraManager.getInstance();
        SilentCameraCharacteristics characteristics =
                manager.getCharacteristicsByType(0);
        if (null == characteristics) {
            return false;
        }

        // An IllegalArgumentException from the key lookup is treated the same as an unsupported
        // key.
        try {
            Integer slowMotionBufferUncombined = characteristics.get(
                    VendorKeys.CameraCapabilityKeys.slowMotionBufferUncombined);
            Log.debug("AbilityUtil",
                    "IsSlowMotionBufferUncombined = " + (slowMotionBufferUncombined != null
                            && slowMotionBufferUncombined == 1));
            // Only exactly 1 counts. Null or any other value returns false.
            if (slowMotionBufferUncombined != null
                    && slowMotionBufferUncombined == 1) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            Log.debug("AbilityUtil", "isSlowMotionBufferUncombined = false");
        }
        return false;
    }

    /**
     * Whether the product removes the round-mode mask a moment later instead of on the next loop
     * after a mode switch on the second display; a product switch read from a system property.
     *
     * @return true if the mask removal is delayed
     */
    public static boolean needDelayRemoveMask() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.delay_remove_mask", false);
    }

    /**
     * Whether the product lets the pro mode use the lens's focus distance range.
     *
     * @return the value of the product's focus distance switch, true when unset
     */
    public static boolean isFocusDistanceSupported() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.focus_distance_enable", true);
    }

    /**
     * getFlag returns the flag stored by setFlag.
     *
     * @return the stored flag
     */
    public static boolean getFlag() {
        // Process-wide static value. It is false until setFlag is called.
        return flag;
    }

    /**
     * setFlag
     *
     * @param newFlag the new value of the flag.
     */
    public static void setFlag(boolean newFlag) {
        flag = newFlag;
    }

    /**
     * True for exactly these nine fully qualified mode names. Null or any other string returns
     * false.
     */
    public static boolean isWbIxdeZoMode(String mode) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(mode)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(mode)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode".equals(mode)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(mode)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(mode)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode".equals(mode)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode".equals(mode)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode".equals(mode)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode".equals(mode);
    }

    /**
     * A subset of the twin-video names: the front-back mode and the two base picture-in-picture
     * modes.
     */
    public static boolean isWbTwinsFrontBackOrPicInPic(String mode) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(mode)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(mode)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(mode);
    }

    /**
     * parseIntSafe("12") gives 12. "12a" or "" gives 0 and logs an error, so the result cannot be
     * told apart from a parsed "0".
     */
    public static int parseIntSafe(@NonNull String rawStr) {
        // This default message applies to UnsupportedOperationException. A NumberFormatException
        // replaces it.
        String errMsg = " int parse unsupportedOperationException.";
        try {
            return Integer.parseInt(rawStr);
        } catch (NumberFormatException exception) {
            errMsg = " int parse exception. ";
        } catch (UnsupportedOperationException ignored) {
        }
        Log.error("AbilityUtil", errMsg);
        return 0;
    }

    /**
     * Whether the product has the close-up preview (a second preview stream of camera id 2).
     *
     * @return true if ro.hwcamera.closeup is set
     */
    public static boolean isCloseUpSupported() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.closeup", false);
    }

    /**
     * Whether the product shows more than one preview stream at once.
     *
     * @return true if ro.hwcamera.multipreview is set
     */
    public static boolean isMultiPreviewSupported() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.multipreview", false);
    }

    /**
     * Whether sessions can be built from output configurations, which the platform offers from
     * Android N on.
     *
     * @return true if the SDK has CameraDevice.createCaptureSessionByOutputConfigurations
     */
    public static boolean isOutputConfigSessionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Whether photo and beauty modes may use the surfaceless capture session.
     *
     * @return true if ro.hwcamera.surfaceless_photo is set
     */
    public static boolean isSurfaceLessPhotoSupported() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.surfaceless_photo", false);
    }

    /**
     * Whether the product drives several cameras in one session.
     *
     * @return true if ro.hwcamera.multicamera is set
     */
    public static boolean isMultiCameraSupported() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.multicamera", false);
    }

    /**
     * Whether each camera of a multi-camera session takes its own crop region.
     *
     * @return true if ro.hwcamera.multicamera.crop is set
     */
    public static boolean isMultiCameraCropSupported() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.multicamera.crop", false);
    }

    /**
     * Whether the mode's session is made from its surface wraps rather than from output
     * configurations; the twin-camera modes need output configurations with physical ids.
     *
     * @param modeName name of the mode
     * @return true if the session is made from surface wraps
     */
    public static boolean useSurfaceWrapSession(String modeName) {
        return !isWbIxdeZoMode(modeName);
    }

    /**
     * Whether the mode streams from physical cameras of a logical camera (the twin-camera modes).
     *
     * @param modeName name of the mode
     * @return true for the twin-camera modes
     */
    public static boolean isPhysicalCameraMode(String modeName) {
        return isWbIxdeZoMode(modeName);
    }

    /**
     * Whether the HAL reports the first valid preview frame.
     *
     * @return true if ro.hwcamera.firstvalidframe is set
     */
    public static boolean isSupportFirstValidFrame() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.firstvalidframe", false);
    }

    /**
     * Whether the audio path takes a record scene for video.
     *
     * @return true if ro.hwcamera.recordscene is set
     */
    public static boolean isRecordSceneSupported() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.recordscene", false);
    }

    /**
     * Whether the camera is opened asynchronously: a switch then fetches the characteristics and
     * opens on the background thread while the close is reported with its id.
     *
     * @return true if ro.hwcamera.open_camera_async is set
     */
    public static boolean isOpenCameraAsync() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.open_camera_async", false);
    }

    /**
     * Whether the twins modes open the alternate twins camera instead of the logical back camera.
     *
     * @return true if ro.hwcamera.alternate_twins is set
     */
    public static boolean useAlternateTwinsCamera() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.alternate_twins", false);
    }

    /**
     * Whether the super macro focus follows the physical lens that the preview runs on, reloading
     * that lens's minimum focus distance when it changes.
     *
     * @return true if ro.hwcamera.supermacro.lens_tracking is set
     */
    public static boolean isEnabled() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.supermacro.lens_tracking", false);
    }
}
