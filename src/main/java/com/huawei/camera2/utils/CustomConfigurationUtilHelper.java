package com.huawei.camera2.utils;

import android.content.Context;
import android.media.CameraProfile;
import android.os.Build;
import android.provider.Settings;
import android.util.Range;

import androidx.annotation.NonNull;

import com.huawei.system.BuildEx;

/**
 * Static accessors for device customization values. Each reads a system property, or a settings
 * entry, and falls back to the default shown when the value is unset. The class cannot be
 * instantiated.
 */
public class CustomConfigurationUtilHelper {
    private static final String TAG = CustomConfigurationUtilHelper.class.getSimpleName();
    private static final int CAPTURE_IGNORE_TIME_DEFAULT = 500;
    private static final int DEFAULT_LONG_CLICK_TIME = 800;
    private static final int SLIDE_DEFAULT_DISTANCE = 32;
    private static final int VOLUME_UP_KEY_DEFAULT_VALUE = 161;
    private static final int VOLUME_DOWN_KEY_DEFAULT_VALUE = 224;
    private static final int POWER_KEY_DEFAULT_VALUE = 303;
    private static final int MAGNET_DEFAULT_VALUE = 100;
    private static final int FULL_THUMBNAIL_ANIMATION = 0;
    private static final int SOUND_INTERVAL_THRESHOLD = 12;
    private static final String SPLIT_SIGNAL = ",";
    private static final String HARDWARE_PROP = "ro.hardware";
    private static final String VIDEO_NOCONFIG_DEFAULT_VALUE = "AUTO";
    private static final int LCD_LIGHT_CIRCLE_AE_LEVEL = 10;
    private static final int LCD_LIGHT_FULL_AE_LEVEL = 5;
    private static final int LCD_SCREEN_BRIGHT_VALUE = 255;
    private static final int VOICE_CAPTURE_DEFAULT_SENSITIVITY = 26;
    private static final float SMOOTH_ZOOM_CHANGE_COEF = 0.045f;
    private static final long SMOOTH_ZOOM_CMD_DELAY_30FPS = 25;
    private static final long SMOOTH_ZOOM_CMD_DELAY_60FPS = 16;
    private static final long SMOOTH_ZOOM_CMD_DELAY_WHEN_CHANGE_CAMERA = 100;
    private static final long SMOOTH_ZOOM_GEAR_NUM = 5;
    private static final String CURVED_SIDE = "ro.config.hw_curved_side_disp";
    private static final int PADDING_LEFT_INDEX = 0;
    private static final int PADDING_RIGHT_INDEX = 2;
    private static final String KEEP_ZOOM_SAME = "ro.config.keep_zoom_same";
    private static final int DEFAULT_RAPID_START_TAKE = 0;
    private static final int DEFAULT_RAPID_START_OFF = 2;
    private static final String REMEMBER_COLD_STARTMODE_ENABLE = "ro.hwcamera.remember_startmode";
    /**
     * constructor
     */
    private CustomConfigurationUtilHelper() {
    }

    private static final int DEFAULT_EXPSION_VALUE = 25;
    private static final int RANGE_DEFAULT_LENGTH = 2;
    private static final int DEFAULT_GPS_SLEEP_TIME = 30000;

    /**
     * @return the value whether default zoom ratio is diy
     */
    public static boolean diyDefaultZoomRatio() {
        // Any positive value enables the custom default zoom. Zero or a negative value disables
        // it.
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.zoom_default_enable", 0, Integer.class) > 0;
    }

    /**
     * @return the value whether long click time is diy
     */
    public static boolean diyLongClickTime() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.diy.longclick.time", true, Boolean.class);
    }

    /**
     * @return the long click time
     */
    public static int getLongClickTime() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.longclick.time", DEFAULT_LONG_CLICK_TIME, Integer.class);
    }

    /**
     * the value to enable night mode of emui Lite
     *
     * @param context application's context
     * @return the value to enable night mode of emui Lite
     */
    public static boolean enableNightModeInEmuiLite(Context context) {
        // A null context cannot reach the settings provider, so the feature is reported as
        // disabled.
        if (context == null) {
            Log.warn(TAG, "enableNightModeInEmuiLite context == null");
            return false;
        }
        // The settings value takes precedence over the system property whenever it is present. Any
        // present value other than "true", including "TRUE", disables night mode.
        String enable = Settings.System.getString(context.getContentResolver(), "hw_camera2_nightmode_enable");
        if (enable != null) {
            return "true".equals(enable);
        }
        // Used only when the setting has never been written, meaning getString returned null.
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.nightmode_enable", false, Boolean.class);
    }

    /**
     * @return the default resolution configuration
     */
    public static String getDefaultResolutionConfiguration() {
        // Returns null when unset, so callers must check for null.
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.resolution_default_config", null, String.class);
    }

    /**
     * @return the default mode for back camera
     */
    public static String getDefaultModeForBackCamera() {
        // Returns null when unset, so callers must check for null.
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.default_back_mode", null, String.class);
    }

    /**
     * @return default value for slide distance
     */
    public static int getSlideDistance() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.slide_distance", SLIDE_DEFAULT_DISTANCE, Integer.class);
    }

    /**
     * get limit duration for 4k video recording
     *
     * @return the configured minutes converted to seconds
     */
    public static int getVideo4kLimitDuration() {
        // The property holds minutes and the result is in seconds, so 5 gives 300. The default of
        // 0 gives 0 seconds.
        return 60 * CustomConfigurationUtil.getSystemProperty("ro.hwcamera.4k_video_limit_duration", 0, Integer.class);
    }

    /**
     * @return the value whether hdr vivid is on by default
     */
    public static boolean isDefaultValueHdrVivid() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.camera.hdrvivid", false, Boolean.class);
    }

    /**
     * @return delay time configuration enables
     */
    public static boolean isDelayTimeConfigEnabled() {
        boolean isConfigEnabled = CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.capturedelay_config_enable",
                false, Boolean.class);
        // EMUI Lite always enables delay time configuration, whatever the property says.
        return CustomConfigurationUtil.isEmuiLite() || isConfigEnabled;
    }

    /**
     * @return the value whether hdr tailor
     */
    public static boolean isHdrModeTailor() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.hdr_mode_tailor", true, Boolean.class);
    }

    /**
     * the value whether the underwater enable
     *
     * @return the value whether the underwater enable
     */
    public static boolean isUnderWaterSupported() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.underwater_enable", false, Boolean.class);
    }

    /**
     * the value whether the performance mode is enabled on the product
     *
     * @return the value whether the performance mode is enabled
     */
    public static boolean isPerformanceModeEnable() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.camera.performance_mode_enable", false, Boolean.class);
    }

    /**
     * the sleep time of gps
     *
     * @return the sleep time of gps
     */
    public static int getGpsSleepTime() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.gps_sleep_time", DEFAULT_GPS_SLEEP_TIME, Integer.class);
    }

    /**
     * @return the video recording resolution supported when the distribute camera is supported
     */
    public static int getDistributeCamVideoRes() {
        // The default of -1 matches DISTRIBUTE_RESOLUTION_INVALID_INT and means that no resolution
        // is configured.
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.DistributeCameraResolution", -1, Integer.class);
    }

    /**
     * @return the thumbnail animation style
     */
    public static int getThumbnailAnimationStyle() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.thumbnail_animation_style", FULL_THUMBNAIL_ANIMATION, Integer.class);
    }

    /**
     * @return the value whether full spec is forced
     */
    public static boolean isForceFullSpec() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.diy.full_spec", false, Boolean.class);
    }

    /**
     * @return the value whether network location is used
     */
    public static boolean isNetworkLocation() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.networklocation", true, Boolean.class);
    }

    /**
     * the default value for volume up key press
     *
     * @return the default value for volume up key press
     */
    public static int getVolumeUpKeyPosition() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.volume_up_pos", VOLUME_UP_KEY_DEFAULT_VALUE, Integer.class);
    }

    /**
     * the default value for volume down key press
     *
     * @return the default value for volume down key press
     */
    public static int getVolumeDownKeyPosition() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.volume_down_pos", VOLUME_DOWN_KEY_DEFAULT_VALUE, Integer.class);
    }

    /**
     * the default value for power key press
     *
     * @return the default value for power key press
     */
    public static int getPowerKeyPosition() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.power_pos", POWER_KEY_DEFAULT_VALUE, Integer.class);
    }

    /**
     * whether the hardware is hi3660
     *
     * @return whether the hardware is hi3660
     */
    public static boolean is960Product() {
        // Requires an exact match with the hardware property, unlike the kirin checks below, which
        // only compare a prefix.
        return "hi3660".equals(CustomConfigurationUtil.getSystemProperty(HARDWARE_PROP, "", String.class));
    }

    /**
     * whether the hardware is kirin970
     *
     * @return whether the hardware is kirin970
     */
    public static boolean is970Product() {
        // The empty default keeps startsWith from being called on null when the property is unset.
        return CustomConfigurationUtil.getSystemProperty(HARDWARE_PROP, "", String.class).startsWith("kirin970");
    }

    /**
     * whether the hardware is kirin710
     *
     * @return whether the hardware is kirin710
     */
    public static boolean is710Product() {
        return CustomConfigurationUtil.getSystemProperty(HARDWARE_PROP, "", String.class).startsWith("kirin710");
    }

    /**
     * the default front touch snapshot value
     *
     * @return the default front touch snapshot value
     */
    public static String getFrontTouchSnapshotEnabledDefault() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.front_touch_shot", "", String.class);
    }

    /**
     * the value whether the video is 720P 21:9 supported
     *
     * @return the value whether the video is 720P 21:9 supported
     */
    public static boolean is720P21to9Supported() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.support_720p_21_9", false, Boolean.class);
    }

    /**
     * at brand cust
     *
     * @return whether brand cust is used
     */
    public static boolean isBrandCust() {
        return CustomConfigurationUtil.getSystemProperty("hw_sc.product.useBrandCust", false, Boolean.class);
    }

    /**
     * get max recreate times
     *
     * @param originalTime the default value
     * @return the max recreate times
     */
    public static int getMaxRecreateTime(int originalTime) {
        // The caller's value is used only when the property is unset.
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.maxRecreateTimes", originalTime, Integer.class);
    }

    /**
     * @return the value whether filter effect feature enable
     */
    public static boolean isFilterEffectSupported() {
        return CustomConfigurationUtil.getSystemProperty("ro.feature.hwcamera.filtereffect", true, Boolean.class);
    }

    /**
     * @return the value whether SmileCapture feature enable
     */
    public static boolean isSmileCaptureSupported() {
        return CustomConfigurationUtil.getSystemProperty("ro.feature.hwcamera.smilecapture", true, Boolean.class);
    }

    /**
     * @return the flag whether VideoStabilization feature enable
     */
    public static boolean isVideoStabSupported() {
        return CustomConfigurationUtil.getSystemProperty("ro.feature.hwcamera.videostabilization", true, Boolean.class);
    }

    /**
     * check the product model name
     *
     * @return the product model name
     */
    public static String getProductModelName() {
        return CustomConfigurationUtil.getSystemProperty("ro.product.model", "", String.class);
    }

    /**
     * check the product name
     *
     * @return the product name
     */
    public static String getProductName() {
        return CustomConfigurationUtil.getSystemProperty("ro.product.name", "", String.class);
    }

    /**
     * the product type
     *
     * @return the build characteristics
     */
    public static String getProductType() {
        // Returns "default" when the build has no characteristics property.
        return CustomConfigurationUtil.getSystemProperty("ro.build.characteristics", "default", String.class);
    }

    /**
     * whether the ai video is in main page
     *
     * @return whether the ai video is in main page
     */
    public static boolean isMivoViaInMainPage() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.mivovia_sky_in_main", true, Boolean.class);
    }

    /**
     * the recommended back video resolution
     *
     * @return the recommended back video resolution
     */
    public static String getBackRecommendVideoResolutionValue() {
        // Returns "AUTO" when no recommended resolution is configured.
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.back_video_recommend_value", VIDEO_NOCONFIG_DEFAULT_VALUE, String.class);
    }

    /**
     * get jpeg quality, default value is the high quality of the camera
     *
     * @param value the camera id
     * @return the jpeg quality
     */
    public static int getJpegQuality(int value) {
        // When the property is unset, the quality comes from CameraProfile at level 2, which is
        // CameraProfile.QUALITY_HIGH, for the given camera id.
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.jpeg.quality", CameraProfile.getJpegEncodingQualityParameter(value, 2), Integer.class);
    }

    /**
     * Huawei brand
     *
     * @return the Huawei brand
     */
    public static boolean isHuaWeiBrand() {
        // The brand must match "HUAWEI" exactly, including upper case.
        return "HUAWEI".equals(CustomConfigurationUtil.getSystemProperty("ro.product.brand", "", String.class));
    }

    /**
     * whether the snapshot size is limited to video size when backcamera video record
     *
     * @return whether the snapshot size is limited to video size when backcamera video record
     */
    public static boolean isBackVideoSnapshotSizeLimitToVideoSize() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.BackSnapShotLimit", false, Boolean.class);
    }

    /**
     * whether the snapshot size is limited to video size when frontcamera video record
     *
     * @return whether the snapshot size is limited to video size when frontcamera video record
     */
    public static boolean isFrontVideoSnapshotSizeLimitToVideoSize() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.fvsnapsizelimit", true, Boolean.class);
    }

    /**
     * Whether the AR Mode support Arcsoft Panorama by configure
     *
     * @return Whether the AR Mode support Arcsoft Panorama by configure
     */
    public static boolean isSupportArcsoftPanoramaByCfg() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.backpanorama.v2", true, Boolean.class);
    }

    /**
     * Whether to support soft fill light animation
     *
     * @return Whether to support soft fill light animation
     */
    public static boolean isSupportSoftAnimation() {
        return CustomConfigurationUtil.getSystemProperty("hw_sc.camera_photo_softlight_animation", false, Boolean.class);
    }


    /**
     * BeautyMode does't support Max dot 3X Zoom
     *
     * @return whether BeautyMode support Max dot 3x Zoom
     */
    public static boolean isBeautyModeMaxZoomDotLimit() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.beauty_max_3x_zoom_dot", false, Boolean.class);
    }

    /**
     * @return the value whether newsimple is supported
     */
    static boolean isNewSimpleModeSupported() {
        return CustomConfigurationUtil.getSystemProperty("ro.config.hw_newsimple", false, Boolean.class);
    }

    /**
     * @return the value whether there is simple mode switcher
     */
    static boolean isSimpleModeSwitcherSupported() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.simple_mode_switcher", true, Boolean.class);
    }

    /**
     * @return whether exist immersive configuration in the machine
     */
    static boolean isImmersiveProduct() {
        return CustomConfigurationUtil.getSystemProperty("ro.config.hw_tint", false, Boolean.class);
    }

    /**
     * @return whether exist optimize vibrator configuration in the machine
     */
    static boolean isNeedOptimizeVibrate() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.vibrator_optimize_enable", false, Boolean.class);
    }

    public static boolean isNeedHideMyFavorite() {
        return CustomConfigurationUtil.getSystemProperty("ro.huawei.ar_hide_myfavorite", false, Boolean.class);
    }

    /**
     * Whether Need Do Blur
     *
     * @return value need do blur
     */
    public static boolean needDoBlur() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.do_blur", true, Boolean.class);
    }


    /**
     * @return the real capture ignore time;if it can't get the time return default value:500ms
     */
    public static int getCaptureIgnoreTime() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.capture_ignore_time", CAPTURE_IGNORE_TIME_DEFAULT, Integer.class);
    }

    /**
     * @return footerbar Margin Bottom Cust
     */
    public static int getFooterbarMarginBottomCust(@NonNull Context context) {
        // Unlike the null-checked readers in this class, this one requires a non-null context.
        return Settings.System.getInt(context.getContentResolver(), "hw_camera2_fb_margin_bottom", 0);
    }

    /**
     * @return video stabilization option value
     */
    public static int getVideoStabOptionValue(@NonNull Context context) {
        // Requires a non-null context. A missing setting gives 0.
        return Settings.System.getInt(context.getContentResolver(), "hw_camera2_videosta_value", 0);
    }

    /**
     * get value of Preview Command Delay
     *
     * @return Preview Command Delay
     */
    public static long getPreviewCommandDelay() {
        // Defaults to the same delay as the 30 fps zoom bar command.
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.smooth_zoom_command_delay", SMOOTH_ZOOM_CMD_DELAY_30FPS, Long.class);
    }

    /**
     * @return value of smooth Zoom Bar command Delay 30 fps
     */
    public static long getSmoothZoomBarCommandDelay30Fps() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.smooth_zoom_command_delay_30fps", SMOOTH_ZOOM_CMD_DELAY_30FPS, Long.class);
    }

    /**
     * @return value of smooth Zoom Bar command Delay 60 fps
     */
    public static long getSmoothZoomBarCommandDelay60Fps() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.smooth_zoom_command_delay_60fps", SMOOTH_ZOOM_CMD_DELAY_60FPS, Long.class);
    }

    /**
     * @return value of smooth Zoom Command Delay When Change Camera
     */
    public static long getSmoothZoomCommandDelayWhenChangeCamera() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.smooth_zoom_command_delay_change_camera", SMOOTH_ZOOM_CMD_DELAY_WHEN_CHANGE_CAMERA, Long.class);
    }

    /**
     * @return value of smooth Zoom Gear Number
     */
    public static long getSmoothZoomGearNum() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.smooth_zoom_gear_num", SMOOTH_ZOOM_GEAR_NUM, Long.class);
    }

    /**
     * @return value of smooth Zoom Change Coef
     */
    public static float getSmoothZoomChangeCoef() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.smooth_zoom_change_coef", SMOOTH_ZOOM_CHANGE_COEF, Float.class);
    }

    /**
     * Whether the osgi framework is supported
     *
     * @return whether the osgi framework is supported
     */
    public static boolean isOsgiFrameworkSupported() {
        return CustomConfigurationUtil.getSystemProperty("ro.feature.hwcamera.osgiframework", true, Boolean.class);
    }

    /**
     * @return product app contain smart assistant
     */
    public static boolean isSupportedSmartAssistant() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.modesuggest_enable", false, Boolean.class);
    }

    /**
     * @return smart focus os-bool property
     */
    public static boolean isSmartFocusEnabled() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.smart_focus_enable", false, Boolean.class);
    }

    /**
     * @return whether the product enables target tracking
     */
    public static boolean isSupportedTargetTracking() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.target_tracking_enable", false, Boolean.class);
    }

    /**
     * @return whether the product enables smart zoom
     */
    public static boolean isSmartZoomEnabled() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.smart_zoom_enable", false, Boolean.class);
    }

    /**
     * @return whether the smart assistant dump file is enabled
     */
    public static boolean dumpSmartAssistant() {
        return CustomConfigurationUtil.getSystemProperty("ro.huawei.camera.smartcamera.dumpfile", false, Boolean.class);
    }

    /**
     * Whether the small preview position is on the right
     *
     * @return whether the small preview position is on the right
     */
    public static boolean isFrontGestureRightPosition() {
        // Only the exact value "right" counts. An unset property falls back to "left", and any
        // other value also means left.
        return "right".equals(CustomConfigurationUtil.getSystemProperty("ro.config.small.previewpos", "left", String.class));
    }

    /**
     * Ai resolution
     *
     * @return the configured ai resolution
     */
    public static String getAiResolution() {
        // Returns null when unset, so callers must check for null.
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.ai_resolution", null, String.class);
    }

    /**
     * No net function config
     *
     * @return the value of the no net function config
     */
    public static boolean isNetFunction() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcfg.nonetfunc", false, Boolean.class);
    }

    /**
     * Whether swing eye gaze is enabled
     *
     * @return whether swing eye gaze is enabled
     */
    public static boolean isSwingEyeGazeEnabled() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.swing_eyegaze_enable", false, Boolean.class);
    }

    /**
     * Gets the magnet value
     *
     * @return magnet value
     */
    public static int getMagnetValue() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.magnet_value", MAGNET_DEFAULT_VALUE, Integer.class);
    }

    /**
     * Gets the sound interval threshold
     */
    public static int getSoundIntervalThreshold() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.soundIntervalThreshold", SOUND_INTERVAL_THRESHOLD, Integer.class);
    }

    /**
     * Whether the hdr menu is enabled
     *
     * @return the hdr menu enable value
     */
    public static int getSensorHdrEnable() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.hdr_menu_enable", 0, Integer.class);
    }

    /**
     * the value whether the speical things need to cust or not
     *
     * @return the value whether the speical things need to cust or not
     */
    public static boolean needCustSpecialQuickChoice() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.cust_special_quick_choice", false, Boolean.class);
    }

    /**
     * whether the product name is HDL-L0J
     *
     * @return whether the product name is HDL-L0J
     */
    public static boolean isHdlL0jProduct() {
        // Compares the product name exactly, so the match is case-sensitive.
        return "HDL-L0J".equals(getProductName());
    }

    /**
     * Whether to wait for the first valid frame
     */
    static boolean needProcessFirstValidFrameAvailable() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.wait_first_valid_frame", true, Boolean.class);
    }

    /**
     * Whether the resolution needs to be reduced
     * @return whether the resolution needs to be reduced
     */
    static boolean needReduceResolution() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.reduce_resolution", true, Boolean.class);
    }


    /**
     * Whether to check the thread state
     *
     * @return whether to check the thread state
     */
    static boolean needCheckThreadState() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.check_thread_state", false, Boolean.class);
    }

    public static String getRatioCount() {
        // Comma-separated counts. When unset, the value is "1,1,1".
        return CustomConfigurationUtil.getSystemProperty("ro.camera.cos_ratio_count", "1,1,1", String.class);
    }

    /**
     * Whether the test network is used
     *
     * @return test Network
     */
    public static boolean isTestNetwork() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.ar_dl_test_network", false, Boolean.class);
    }

    /**
     * "ro.config.recordstereo"
     *
     * @return true can record stereo
     */
    public static boolean isStereoSupported() {
        return CustomConfigurationUtil.getSystemProperty("ro.config.recordstereo", true, Boolean.class);
    }

    /**
     * @return low battery information
     */
    public static int getLowBatteryLevel() {
        // This fallback must stay equal to the first field of the default property string so that
        // a parse failure and an unset property agree.
        int level = 2;
        String powerInfo = CustomConfigurationUtil.getSystemProperty("hw_mc.low_battery.power_off_control", "2_0_30", String.class);
        try {
            // Only the first "_"-separated field is read, so the default "2_0_30" gives 2. The
            // other fields are ignored here.
            level = Integer.parseInt(powerInfo.split("_")[0]);
        } catch (NumberFormatException e) {
            Log.error(TAG, "Parse exception: " + e.getMessage());
        }
        return level;
    }

    /**
     * @return rapid capture size
     */
    public static Size getRapidCapturePictureSize() {
        String sizeStr = CustomConfigurationUtil.getSystemProperty("ro.hwcamera.fastcapture.size", "", String.class);
        // An empty property means no rapid capture size is configured, so null is returned without
        // attempting to parse it.
        if (sizeStr.isEmpty()) {
            return null;
        }
        android.util.Size size = SizeUtil.convertSizeStringToSize(sizeStr);
        // The size string did not convert, so callers get null just as for an unset property. They
        // must check for null before using the result.
        if (size == null) {
            return null;
        }
        // Converts the platform Size into this package's Size type, which is the type callers
        // expect.
        return new Size(size.getWidth(), size.getHeight());
    }

    public static String getStorageDir() {
        // The storage path defaults to "/DCIM/Camera" when the property is unset.
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.directory", "/DCIM/Camera", String.class);
    }

    /**
     * @return the video format
     */
    public static String getVideoFormat() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.video.format", "", String.class);
    }

    /**
     * whether high resolution mode supports super iso mode
     *
     * @return high resolution mode supports super mode
     */
    public static boolean isHighResSuperIsoProduct() {
        return CustomConfigurationUtil.getSystemProperty(
                "hw_mc.hwcamera.highres_superiso_enable", 0, Integer.class) == 1;
    }

    /**
     * get the value of rapid start mode
     *
     * @return Current rapid mode corresponding to Cust
     */
    public static String getRapidCaptureDefaultValue() {
        // The default of 1 falls into the default branch, so an unset property gives "startonly".
        // Any unknown value also maps to "startonly".
        int option = CustomConfigurationUtil.getSystemProperty("ro.config.rapid_capture_default_value",
                1, Integer.class);
        // The case labels are compile-time constants: DEFAULT_RAPID_START_TAKE is 0 and
        // DEFAULT_RAPID_START_OFF is 2. Changing them changes which property value selects each
        // mode.
        switch (option) {
            case DEFAULT_RAPID_START_TAKE:
                return "startwithtake";
            case DEFAULT_RAPID_START_OFF:
                return "rapidoff";
            default:
                return "startonly";
        }
    }

    /**
     * @return whether the cold start mode is remembered
     */
    public static boolean isRememberColdStartmode() {
        return CustomConfigurationUtil.getSystemProperty(REMEMBER_COLD_STARTMODE_ENABLE, true, Boolean.class);
    }

    /**
     * Whether to do mode switcher color animation
     *
     * @return whether to do mode switcher color animation
     */
    public static boolean shouldDoModeSwitcherColorAnim() {
        return CustomConfigurationUtil.getSystemProperty("ro.camera.do_color_anim", false, Boolean.class);
    }

    public static Range<Integer> getScreenBrightnessRange() {
        String rangeKey = "ro.hwcamera.brightness_range";
        String rangeStr = CustomConfigurationUtil.getSystemProperty(rangeKey, "", String.class);
        // The limit of RANGE_DEFAULT_LENGTH makes split return at most two parts, so "10,200"
        // gives lower 10 and upper 200. With "10,200,300" the second part is "200,300", which
        // fails to parse and leads to null.
        String[] array = rangeStr.split(",", RANGE_DEFAULT_LENGTH);
        Range<Integer> range = null;
        // An empty or single-value property gives fewer than two parts, and the method returns
        // null without logging. Callers must handle null as "no brightness range configured".
        if (array.length == RANGE_DEFAULT_LENGTH) {
            try {
                Integer lower = Util.convertIntegerToInt(Integer.valueOf(array[0]));
                Integer upper = Util.convertIntegerToInt(Integer.valueOf(array[1]));
                // Range requires lower not to exceed upper. Reversed bounds make the constructor
                // throw IllegalArgumentException, which this catch block does not handle.
                range = new Range<>(lower, upper);
            } catch (NumberFormatException e) {
                Log.error(TAG, "Error translating brightness_range: " + rangeStr + System.lineSeparator() + e.getMessage());
            }
        }

        return range;
    }

    /**
     * Whether to use new high contrast characters
     *
     * @return newHighTextContrastStatus
     */
    public static int getHighTextContrastStatus(Context context) {
        // Without a context the secure setting cannot be read, so 0 is returned, which is the same
        // as the setting's own default.
        if (context == null) {
            return 0;
        }
        return Settings.Secure.getInt(context.getContentResolver(), "high_text_contrast_enabled", 0);
    }

    /**
     * Ae level of the lcd light enhance circle mode
     *
     * @return the ae level of the circle mode
     */
    public static int getLcdLightEnhanceCircleModeAeLevel() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.lcdlight_enhance_circle_mode_ae_level", LCD_LIGHT_CIRCLE_AE_LEVEL, Integer.class);
    }

    /**
     * Ae level of the lcd light enhance full mode
     *
     * @return the ae level of the full mode
     */
    public static int getLcdLightEnhanceFullModeAeLevel() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.lcdlight_enhance_full_mode_ae_level", LCD_LIGHT_FULL_AE_LEVEL, Integer.class);
    }

    /**
     * Lcd compensate bright value
     *
     * @return the lcd compensate bright value
     */
    public static int getLcdCompensateBrightValue() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.lcd_compensate_bright", LCD_SCREEN_BRIGHT_VALUE, Integer.class);
    }

    /**
     * Whether smart follow debug is open
     *
     * @return whether smart follow debug is open
     */
    public static boolean isSmartFollowDebugOpen() {
        return CustomConfigurationUtil.getSystemProperty("ro.hwcamera.smart_follow_debug", false, Boolean.class);
    }

    public static int getSmartFollowExpsion() {
        String propKey = "ro.hwcamera.smart_follow_exposion";
        return CustomConfigurationUtil.getSystemProperty(propKey, DEFAULT_EXPSION_VALUE, Integer.class);
    }

    /**
     * @return customization for voice capture sensitivity level
     */
    public static int getMireNoSensitivity() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.voice_capture_sensitivity", VOICE_CAPTURE_DEFAULT_SENSITIVITY, Integer.class);
    }

    /**
     * Whether shadow remove is enabled
     *
     * @return whether shadow remove is enabled
     */
    public static boolean isShadowRemoveEnable() {
        String propKey = "hw_mc.gallery3d.ai_producer2_enable";
        return CustomConfigurationUtil.getSystemProperty(propKey, false, Boolean.class);
    }

    /**
     * width of the curved side screen
     *
     * @return the sum of the configured left and right curved side values
     */
    public static int getCurvedSideScreenWidth() {
        // The result is held as Object and type-checked before the cast, so a non-String result
        // gives 0 instead of a ClassCastException.
        Object result = CustomConfigurationUtil.getSystemProperty(CURVED_SIDE, "", String.class);
        if (!(result instanceof String)) {
            return 0;
        }
        String curvedSide = (String) result;
        // An unset property gives the empty default, which means no curved side, so the width is
        // 0.
        if ("".equals(curvedSide)) {
            return 0;
        }
        String[] strs = curvedSide.split(SPLIT_SIGNAL);
        // The value is read as comma-separated integers at positions PADDING_LEFT_INDEX and
        // PADDING_RIGHT_INDEX, and the returned width is their sum, so "10,20,30" gives 40. Each part goes through
        // SecurityUtil.parseInt instead of Integer.parseInt.
        int left = SecurityUtil.parseInt(strs[PADDING_LEFT_INDEX]);
        int widthLeft = left;
        return widthLeft + SecurityUtil.parseInt(strs[PADDING_RIGHT_INDEX]);
    }

    private static final String SINGLE_HAND_MODE = "single_hand_mode";
    private static final String SINGLE_HAND_MODE_LEFT = "left";
    private static final String SINGLE_HAND_MODE_RIGHT = "right";

    public static boolean isInSingleHandMode(Context context) {
        // Without a context the settings cannot be read, so single hand mode is reported as off.
        if (context == null) {
            return false;
        }
        // Either side of single hand mode counts. A missing setting returns null, which matches
        // neither side, so the result is false.
        String status = Settings.Global.getString(context.getContentResolver(), SINGLE_HAND_MODE);
        return SINGLE_HAND_MODE_LEFT.equals(status) || SINGLE_HAND_MODE_RIGHT.equals(status);
    }

    /**
     * The value that getDistributeCamVideoRes returns when the property is unset.
     */
    public static final int DISTRIBUTE_RESOLUTION_INVALID_INT = -1;

    public static boolean getArModeRankCustom() {
        // Any positive value enables the custom rank. Zero or a negative value leaves it off.
        return CustomConfigurationUtil.getSystemProperty("ro.config.armode_rank_custom", 0, Integer.class) > 0;
    }

    /**
     * Whether third party apps support the distribute camera
     *
     * @return whether third party apps support the distribute camera
     */
    public static boolean isThridAPPSupportDistributeCamera() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.isThridAPPSupportDistributeCamera", true, Boolean.class);
    }

    /**
     * @return whether audio stops when switching to video
     */
    public static boolean isStopAudioWhenSwitch2Video() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.stop_audio_when_switch_2_video", false, Boolean.class);
    }

    /**
     * @return whether zoom is kept the same
     */
    public static boolean isZoomThroughSupported() {
        return CustomConfigurationUtil.getSystemProperty(KEEP_ZOOM_SAME, true, Boolean.class);
    }

    public static String getSystemVersionCode() {
        // Stays empty when the class is not available, because the catch block leaves it
        // unchanged.
        String os_version = "";
        try {
            // Both lookups fall back to build constants, so an unset property still yields a
            // version string. The market name is then stripped from the front.
            os_version = CustomConfigurationUtil.getSystemProperty("hwouc.hwpatch.version", BuildEx.DISPLAY, String.class);
            String marketName = CustomConfigurationUtil.getSystemProperty("ro.config.product_version_pre", Build.MODEL, String.class);
            // The market name is used as a regex prefix followed by any non-word characters. Only
            // the first match is removed, so "MODEL 1.0" with market name "MODEL" becomes "1.0". A
            // market name containing regex metacharacters is read as a pattern, not as literal
            // text.
            os_version = os_version.replaceFirst(marketName + "[\\W]*", "");
        } catch (NoClassDefFoundError e) {
            Log.pass();
        }
        return os_version;
    }

    public static boolean isTwoPicturesEnabled() {
        // Any non-zero value enables the feature, including a negative one.
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwgallery.wideFOV", 0, Integer.class) != 0;
    }

    private static final String OPTB_CONFIG_KEY = "ro.config.hw_optb";
    private static final int HW_OPTA_389 = 389;
    private static final int HW_OPTB_840 = 840;

    public static boolean isOptaOptbBoth() {
        int opta = CustomConfigurationUtil.getSystemProperty("ro.config.hw_opta", 0, Integer.class);
        int optb = CustomConfigurationUtil.getSystemProperty(OPTB_CONFIG_KEY, 0, Integer.class);
        // Both properties must hold their exact expected values. Each defaults to 0, so an unset
        // property always gives false.
        return (opta == HW_OPTA_389) && (optb == HW_OPTB_840);
    }

    /**
     * Whether the product's configuration removes the 3D panorama mode.
     *
     * @return true when removed
     */
    public static boolean isRemovePanorama3d() {
        return CustomConfigurationUtil.getSystemProperty("hw_mc.hwcamera.remove_panorama3d", false, Boolean.class);
    }
}
