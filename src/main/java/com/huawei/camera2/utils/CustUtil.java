package com.huawei.camera2.utils;

import app.ui.CameraCapabilityKeys;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionCache;
import com.huawei.camera2.function.resolution.uiservice.ReadJsonUtils;
import com.huawei.camera2.function.resolution.uiservice.VideoResolutionSupport;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;

@SuppressFBWarnings("REC_CATCH_EXCEPTION")
public class CustUtil {
    private static final String TAG = CustUtil.class.getSimpleName();

    static String getBackPanoramaPreviewSize() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.BackPanoPreSize", "", String.class);
    }

    /**
     * get back support hdr
     * @return default hdr value
     */
    public static String getBackSensorHdrDefaultValue() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.back_sensor_hdr_default", "off", String.class);
    }

    /**
     * getCaptureDecoupleLvValue
     * @return int
     */
    public static int getCaptureDecoupleLvValue() {
        // Integer.MAX_VALUE is the default when the property is unset, so any light value compared
        // against it stays below the threshold.
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.capture_decouple_threshold",
                Integer.MAX_VALUE, Integer.class);
    }

    /**
     * getLightPaintingCaptureSize
     * @return String
     */
    public static String getLightPaintingCaptureSize() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.LightPaintCapSize", "", String.class);
    }

    /**
     * getLivePhotoTimeout
     * @return int
     */
    public static int getLivePhotoTimeout() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.live_timeout", 0, Integer.class);
    }

    /**
     * get power saving delay time
     * @return int
     */
    public static int getNewProductPowerSavingDelayTime() {
        // Defaults to 30 when unset, while the older ro.hwcamera.power_saving_delay property below
        // defaults to 0.
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.power_saving_delay", 30, Integer.class);
    }

    /**
     * get power saving delay time
     * @return int
     */
    public static int getPowerSavingDelayTime() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.power_saving_delay", 0, Integer.class);
    }

    /**
     * getZalnoRiaCaptureSize
     * @return String
     */
    public static String getZalnoRiaCaptureSize() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.ZalnoRiaCapSize", "", String.class);
    }

    /**
     * getSupportedPicSizeInWideApertureMode
     * @return String
     */
    public static String getSupportedPicSizeInWideApertureMode() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.aperture.picsize", "", String.class);
    }

    /**
     * The velocity of the smooth zoom on a click, which the product may set.
     *
     * @return the velocity, 100 by default
     */
    public static Integer getClickZoomVelocity() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.click_zoom_velocity", 100, Integer.class);
    }

    /**
     * Whether to disable the high-resolution key down operation
     *
     * @return true : high-resolution key down operation not supported; false : supported
     */
    public static boolean highResClickDownNotSupported() {
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        if (characteristics == null) {
            return true;
        }
        Object low = characteristics.get(CameraCapabilityKeys.highResClickDownNotSupported);
        Log.debug(TAG, "add HUAWEI_ALL_HIGH_RES_CLICK_DOWN_NOT_SUPPORTED"  + low);
        // The key must carry a byte equal to 1 for the operation to be disabled; a missing key
        // means supported. With no back camera characteristics, the result is true, so the
        // operation counts as not supported.
        return low != null && (byte) low == 1;
    }

    /**
     * ro.config.auto_display_mode
     *
     * @return the configured value, false by default
     */
    static boolean isAutoDisplaySupported() {
        return CustomConfigurationUtil.getSystemProperty("ro.config.auto_display_mode", false, Boolean.class);
    }

    /**
     * is auto and watermark support
     * @return true is support or false is not support
     */
    public static boolean isAutoWatermarkSupport() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.camera.auto_watermark_support",
                true, Boolean.class); // 默认支持快捷水印
    }

    /**
     * 查看是否需要开机开启本地保存
     * @return true if enabled, false by default
     */
    public static boolean isBoostSavingPicture() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.boot_saving_picture", false, Boolean.class);
    }

    /**
     * demo version check
     * @return true if demo rom, or false
     */
    public static boolean isDemoVersion() {
        String vendor = CustomConfigurationUtil.getSystemProperty("ro.hw.vendor", "", String.class);
        String country = CustomConfigurationUtil.getSystemProperty("ro.hw.country", "", String.class);
        // The comparison ignores case, so "DEMO" or "Demo" in either the vendor or the country
        // property marks a demo build.
        boolean isVariantDemo = "demo".equalsIgnoreCase(vendor);
        boolean isCountryDemo = "demo".equalsIgnoreCase(country);
        return isVariantDemo || isCountryDemo;
    }

    /**
     * Whether the debugging mode is turned on for dual video recording with audio.
     *
     * @return true force open
     */
    public static boolean isDualVideoAudioDebugOpen() {
        // Defaults to true, so the debug path is on unless the property sets it false.
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.dual_video_audio_debug", true, Boolean.class);
    }

    /**
     * Query whether the floating button is displayed in MP mode.
     *
     * @return true : displayed; false : not displayed
     */
    public static boolean isFloatingButtonShownDefault() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.floating_button", false, Boolean.class);
    }

    /**
     * whether leica is support.
     * 
     * @return true if support leica, or false.
     */
    public static boolean isLeicaStringSupported() {
        // Both the DM support flag and the Leica display permission must be true.
        return CustomConfigurationUtil.isDmSupported()
                && CustomConfigurationUtil.isAllowDisplayLeica();
    }

    /**
     * whether the capture sound is played while recording.
     * 
     * @return true if the capture sound is played, false by default
     */
    public static boolean isPlayCaptureSoundInRecording() {
        return CustomConfigurationUtil.getSystemProperty("ro.config.hw_capture_sound", false, Boolean.class);
    }

    /**
     * whether cross device screen control is supported.
     *
     * @return true if supported, false by default
     */
    public static boolean isSupportDistributedController() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.camera.distributed_controller", false, Boolean.class);
    }

    /**
     * isSupport dual video recording
     * 
     * @return true:support or false:not support
     */
    public static boolean isSupportDualVideo() {
        String id = GlobalCameraManager.getInstance().getCurrentCameraId();
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(id);
        if (characteristics == null) {
            return true;
        }
        Object low = characteristics.get(CameraCapabilityKeys.shortvideoAloneCreatcap);
        Log.debug(TAG, "add HUAWEI_ALL_MODE_NOT_SUPPORT_DUAL_VIDEO" + low);
        // Inverted flag: the capability byte 1 marks dual video as unsupported, so a missing key
        // or any other value counts as supported. With no characteristics for the current camera
        // the result is also true, unlike the other capability checks here.
        return !(low != null && (byte) low == 1);
    }

    /**
     * whether support slide.
     * 
     * @return true if support slide, or false.
     */
    public static boolean isSupportSlide() {
        final int slideBit = 0x01;
        // Bit 0 of the hall property marks slide support. For example, a value of 3 (binary 11)
        // returns true and a value of 2 (binary 10) returns false. The default of 0 means no
        // slide.
        int hallProp = CustomConfigurationUtil.getSystemProperty("ro.config.hw_hall_prop", 0, Integer.class);
        if ((hallProp & slideBit) != 0) {
            return true;
        }

        return false;
    }

    /**
     * isTeleTrackingEnable
     * 
     * @return boolean
     */
    public static boolean isTeleTrackingEnable(@NonNull SilentCameraCharacteristics characteristics) {
        // Guard kept even though the parameter is marked non-null, so a null argument returns
        // false instead of throwing.
        if (null == characteristics) {
            return false;
        }
        Object low = characteristics.get(CameraCapabilityKeys.telePreviewTrackingSupported);
        // Only a byte value of exactly 1 enables tele tracking; a missing key or any other byte
        // yields false.
        return (low != null && (byte) low == 1);
    }

    /**
     * isTeleTrackingSupport
     * 
     * @return boolean
     */
    public static boolean isTeleTrackingSupport() {
        Object supportTeleTracking = CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.tele_track_support",
                true, Boolean.class);
        // The property is read with Boolean.class and a true default, so a non-Boolean result
        // falls back to false.
        if (supportTeleTracking instanceof Boolean) {
            return (Boolean) supportTeleTracking;
        }
        return false;
    }

    /**
     * isTimeLapseShowVideoTime
     * 
     * @return Boolean
     */
    public static boolean isTimeLapseShowVideoTime() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.timelapse1_show_videotime", false,
                Boolean.class);
    }

    /**
     * isVlogModeAndDualVideoSupported
     * @return boolean
     */
    public static boolean isVlogModeAndDualVideoSupported() {
        // Both conditions must hold. isSupportDualVideo returns true when the current camera has
        // no characteristics, so the vlog property is then the deciding factor.
        return isSupportDualVideo() && isVlogModeSupported();
    }

    /**
     * isVlogModeSpeedSupported: the vlog mode needs the vlog high speed full screen resolution
     * among the supported preview sizes of the current camera.
     * @return boolean
     */
    public static boolean isVlogModeSpeedSupported() {
        // Fails fast when the vlog feature property is off, so camera characteristics are never
        // queried in that case.
        if (!isVlogModeSupported()) {
            return false;
        }
        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance()
                .getCameraCharacteristics(GlobalCameraManager.getInstance().getCurrentCameraId());
        if (characteristics == null) {
            return false;
        }
        Size[] supportFrameRateUpto30fpsSizes;
        // The size source depends on the resolution architecture. The new one reads the cached
        // video sizes, and the old one reads the SurfaceHolder output sizes from the stream
        // configuration map. Both must contain the vlog high speed full screen size for the check
        // to pass.
        if (ReadJsonUtils.getIsNewResolutionArch()) {
            supportFrameRateUpto30fpsSizes = PhotoResolutionCache.getInstance().getVideoSizes();
        } else {
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                return false;
            }
            supportFrameRateUpto30fpsSizes = map.getOutputSizes(SurfaceHolder.class);
        }

        if (supportFrameRateUpto30fpsSizes == null) {
            return false;
        }

        // The match uses Size.equals, so width and height must both be equal. For example
        // 1920x1080 does not match 1080x1920.
        if (Arrays.asList(supportFrameRateUpto30fpsSizes)
                .contains(VideoResolutionSupport.getVlogHighSpeedFullScreenResolution())) {
            return true;
        }
        return false;
    }

    /**
     * Query whether the vlog mode is supported.
     *
     * @return true : supported; false : not supported
     */
    public static boolean isVlogModeSupported() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.vlog_mode_support", false, Boolean.class);
    }

    /**
     * isVlogToolSupported, vlog的工具菜单，如果不支持焦段切换和剧场效果，则不显示工具菜单
     * @return boolean
     */
    public static boolean isVlogToolSupported() {
        if (!isVlogModeSupported()) {
            return false;
        }
        // The tool menu needs vlog mode plus at least one of portrait focus switching or
        // exhibition mode; without either, there is nothing to show.
        return CameraUtilHelper.isSupportPortraitFocus() || CameraUtil.isSupportExibitionMode();
    }

    /**
     * isWatermarkSupported
     * @return boolean
     */
    public static boolean isWatermarkSupported() {
        return CustomConfigurationUtil.getSystemProperty("ro.feature.hwcamera.watermark", true, Boolean.class);
    }
}
