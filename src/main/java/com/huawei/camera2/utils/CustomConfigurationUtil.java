/*
 * Reads the camera app's device customisation from Android system properties, Settings.System
 * values, camera characteristics and stored preferences, and turns it into typed defaults and
 * feature flags. Most methods go through getSystemProperty. It calls android.os.SystemProperties
 * through the properties handle and keeps each result in systemPropertiesMaps, keyed by property
 * name, so repeated reads of a key come from memory under the class lock. A few reads pass
 * isRealKey, or call properties directly, so that they see the current value on every call.
 * Product checks compare ro.build.product or ro.hardware with fixed codes, and the Settings-based
 * methods return a fixed fallback when the Context is null.
 */
package com.huawei.camera2.utils;

import app.ui.CameraCapabilityKeys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import surfaceinfo.CameraSessionUtil;

import surfaceinfo.FeatureSupport;

import app.plugin.cache.ModeRegistry;

@SuppressFBWarnings({"REC_CATCH_EXCEPTION"})
public class CustomConfigurationUtil {
    public static final int ZOOM_DEFAULT_VALUE = 100;
    public static final int HIGH_TEXT_CONTRAST_ENABLE = 1;
    private static final int BEAUTY_DEFAULT_VALUE = 5;
    // Field positions in the comma-separated curved-side property that getCurvedSidePadding
    // parses: field 0 is the left width, field 2 the right width and field 3 the screen length the
    // widths were measured against.
    private static final int PADDING_LEFT_INDEX = 0;
    private static final int PADDING_BASE_LENGTH_INDEX = 3;
    private static final int PADDING_RIGHT_INDEX = 2;
    private static final String SHOW_THUMBNAIL = "hw_mc.hwcamera.show_thumbnail";
    private static final int SUPPORTED_THUMBNAIL = 1;
    // Fallback for both default video resolution getters when the product sets nothing; it is
    // upper case, unlike the "auto" fallback of getVideoFpsDefaultValue, so callers must compare
    // each getter's value with its own spelling.
    private static final String VIDEO_NOCONFIG_DEFAULT_VALUE = "AUTO";
    // Codes compared with ro.build.product by the is...Product checks; each comparison is an
    // exact, case-sensitive equals, so an unset (empty) product matches none of them.
    private static final String DVC_PRODUCT = "DVC";
    private static final String OCE_PRODUCT = "OCE";
    private static final String NOP_PRODUCT = "NOP";
    private static final String NOH_PRODUCT = "NOH";
    private static final String LIO_PRODUCT = "LIO";
    private static final String FOA_PRODUCT = "FOA";
    private static final String PAL_PRODUCT = "PAL";
    private static final String PCT_PRODUCT = "PCT";
    private static final String TAS_PRODUCT = "TAS";
    private static final String GOA_PRODUCT = "GOA";
    private static final String ELS_PRODUCT = "ELS";
    private static final String RNA_PRODUCT = "RNA";
    private static final String GLA_PRODUCT = "GLA";
    private static final String NAM_PRODUCT = "NAM";
    private static final String NCO_PRODUCT = "NCO";
    private static final String MRX_PRODUCT = "MRX";
    private static final String MXY_PRODUCT = "MXY";
    private static final String MRR_PRODUCT = "MRR";
    private static final String JAD_PRODUCT = "JAD";
    private static final String JER_PRODUCT = "JER";
    private static final String OXF_PRODUCT = "OXF";
    private static final String EBG_PRODUCT = "EBG";
    private static final String ANA_PRODUCT = "ANA";
    private static final String RVL_PRODUCT = "RVL";
    private static final String BUILD_PRODUCT_CONFIG_KEY = "ro.build.product";
    private static final String METHOD_NAME_GET_BOOLEAN = "getBoolean";
    private static final String CURVED_SIDE = "ro.config.hw_curved_side_disp";
    private static final String SPLIT_SIGNAL = ",";
    private static final String HARDWARE_PROP = "ro.hardware";
    private static final String OXFAN10_PRODUCT = "OXF-AN10";
    // Returned by getSdFileMaxSize whenever the maximum file size cannot be learned;
    // getSdcardFormat then answers fat, because only a size of exactly 0 selects ntfs.
    private static final long UNKNOWN_TYPE = -1L;
    private static final String OPTB_CONFIG_KEY = "ro.config.hw_optb";
    // isChineseZone compares ro.config.hw_optb with this value, while isMuteSupported compares the
    // same property with HW_OPTB_392 and HW_OPTB_410; an unset property reads as 0 and matches
    // none of them.
    private static final int CHINESE_ZONE_VALUE = 156;
    private static final int HW_OPTB_392 = 392;

    private static final int HW_OPTB_410 = 410;

    private static final String NONE_SDCARD_TYPE = "none";
    private static final String NTFS = "ntfs";
    private static final String FAT = "fat";
    // Defaults for the over-hot ISO and elapsed thresholds, returned when ro.overhot.iso or
    // ro.overhot.elapsed is unset.
    private static final int CUST_OVER_HOT_ISO_THRESHOLD = 300;
    private static final int CUST_OVER_HOT_ELAPSED_THRESHOLD = 120;
    private static final String TAG = CustomConfigurationUtil.class.getSimpleName();
    private static final String KIRIN_710 = "kirin710";
    // DXO custom
    private static final float DXO_ZOOM_CUSTOM_VALUE = 2.0f;
    // isHwPhyScreenProduct requires hw_sc.display.phy_screen_rotate to equal this value exactly;
    // the default of 0 never matches.
    private static final int HW_PHY_SCREEN_PRODUCT_ORIENTATION = 3;
    private static final String STORAGE_LOCATION_MEMORY_CARD = "memorycard";
    // Serves as both the default and the limit of isHighPixels, so an unset property yields false
    // and only a value strictly above 800 yields true.
    private static final int HIGH_PIXELS_VALUE = 800;
    // Compared with the configuration's smallestScreenWidthDp; 800 dp or more passes
    // isSmallestWidthDpLargeThanWgr.
    private static final int WGR_SW = 800;
    // When both aperture zoom flags are set, getDxoZoomDefaultValue prefers this product value
    // over DXO_ZOOM_CUSTOM_VALUE.
    private static final float DXO_ZOOM_PROD_CUSTOM_VALUE = 1.5f;
    // Used only when the back camera gives no resolution-threshold characteristic and the property
    // is also unset.
    private static final int DEFAULT_RESOLUTION_THRESHOLD = 17;
    // Build products that pass isNeedAdvanceQuickStartRepeating outright; other products can still
    // pass through the hardware test in that method.
    private static final List<String> isNeedAdvanceQuickStartRepeating = Arrays.asList("OCE", "FOA", "GOA", "NAM", "RNA", "GLA", "NCO", "ELS", "TAS", "LIO", "EBG", "OXF");
    private static final List<String> needMoveFootBarProducts = Arrays.asList("ANA");
    private static final List<String> needMoveTreasureBoxProducts = Arrays.asList("ANA");
    // Starts at -1; while it holds -1, getTabooIconsConfig reads the setting afresh on each call.
    private static int tabooConfig = -1;
    // Cache shared by every getSystemProperty call, keyed by property name only; it may hold null
    // or a value of another type, and the synchronized getters guard access to it.
    private static Map<String, Object> systemPropertiesMaps = new HashMap<>();
    // Reflection handle on android.os.SystemProperties; getSystemProperty and the direct reads in
    // isDumpMemoryEnabled, isLowTempToFlash and getSystemDpi all depend on it.
    private static ReflectClass properties;

    static {
        try {
            // The static initializer assigns properties before any static method of the class can
            // run, so the getters can use it without a null check.
            properties = new ReflectClass("android.os.SystemProperties");
        } catch (SecurityException exception) {
            Log.error(TAG, "Initialize mHwDeliverInfoClass failed.");
        }
        properties = new ReflectClass("android.os.SystemProperties");
    }
    private CustomConfigurationUtil() {
    }

   /**
     * @return Whether lite camera feature is disabled or not.
     */
    public static boolean disaleLiteCameraFeature() {
        // True only when ro.build.hw_camera2G.enable reads as true; an unset property gives false,
        // and the result is cached after the first call.
        return getSystemProperty("ro.build.hw_camera2G.enable", false, Boolean.class);
    }

    /**
     * Whether tapping the mode tab bar may switch the mode by sliding (a debug switch of the product).
     *
     * @return true when the property is set
     */
    public static boolean debugIsSlideSwitchModeSupported() {
        return getSystemProperty("ro.hwcamera.slide_switch_mode", false, Boolean.class);
    }

    /**
     * Whether the plugin market's debug configuration is on (a debug switch of the product).
     *
     * @return true when the property is set
     */
    public static boolean isDebugCameraPluginmarketConfig() {
        return getSystemProperty("debug.camera.pluginmarket", false, Boolean.class);
    }

    /**
     * Returns the EMUI version of the system, for example "EmotionUI_10.0.0".
     *
     * @return the version, empty when the system does not say
     */
    public static String getEMUIVersion() {
        return getSystemProperty("ro.build.version.emui", "", String.class);
    }

    public static boolean dumpLivePhoto() {
        // Cached like the other flags, so changing ro.hwcamera.dump_live while the process runs
        // has no effect after the first read.
        return getSystemProperty("ro.hwcamera.dump_live", false, Boolean.class);
    }

    /**
     * @param context
     * @return The default back photo size.
     */
    public static String getBackDefaultPhotoResolutionIndex(final Context context) {
        // A null context gives null, the same result Settings.System.getString gives for an absent
        // key, so callers treat both as "no custom size".
        if (context == null) {
            Log.warn(TAG, "getBackDefaultPhotoResolutionIndex context == null");
            return null;
        }
        return Settings.System.getString(context.getContentResolver(), "photo_backsize_cust");
    }

    // Every is...Product check goes through here and shares one cache entry; an unset property
    // gives an empty string, which matches no product code.
    public static String getBuildProduct() {
        return getSystemProperty(BUILD_PRODUCT_CONFIG_KEY, "", String.class);
    }

    /**
     * @return resolution threshold
     */
    public static int getCameraResThreshold() {
        // The back camera's characteristic takes priority, and the property, with a default of 17,
        // decides only when the characteristics or the key are missing. Example: a characteristic
        // byte of 20 returns 20 even if the property says 25.
        SilentCameraCharacteristics backCharacteristics = CameraUtil.getBackCameraCharacteristics();
        if (backCharacteristics != null) {
            Byte resolutionThreshold = backCharacteristics.get(CameraCapabilityKeys.roHwcameraResolutionThreshold);
            if (resolutionThreshold != null) {
                Log.info(TAG, "roHwcameraResolutionThreshold = " + resolutionThreshold);
                // The Byte is unboxed and widened to int, so its signed value is kept as it is.
                return resolutionThreshold;
            }
        }
        return getSystemProperty("ro.hwcamera.resolution_threshold", DEFAULT_RESOLUTION_THRESHOLD, Integer.class);
    }


    // Returns the total curved-edge padding, left plus right, from a property of at least four
    // comma-separated integers. The widths are used as they are when the display's long side
    // equals the base length in field 3 or when that base is 0. Otherwise each width is scaled by
    // longSide/base and floored on its own. Example: "40,0,40,2340" gives 80 on a 2340-pixel long
    // side, and floor(53.33)+floor(53.33)=106 on 3120.
    public static int getCurvedSidePadding(@NonNull final Context context) {
        int curveDefaultLength = 0;
        String curvedSideConfig = getSystemProperty(CURVED_SIDE, "", String.class);
        // An unset property means a flat screen, so the padding is 0 and nothing is split.
        if ("".equals(curvedSideConfig)) {
            return curveDefaultLength;
        }
        String[] curvedSideLength = curvedSideConfig.split(SPLIT_SIGNAL);
        int dispWidth = SecurityUtil.parseInt(curvedSideLength[PADDING_LEFT_INDEX]);
        int disRightWidth = SecurityUtil.parseInt(curvedSideLength[PADDING_RIGHT_INDEX]);
        curveDefaultLength = dispWidth + disRightWidth;
        Point outSize = new Point();
        Object windowSvc = context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the display size is unknown, and the unscaled sum is returned.
        if (!(windowSvc instanceof WindowManager)) {
            return curveDefaultLength;
        }
        Display defaultDis = ((WindowManager) windowSvc).getDefaultDisplay();
        defaultDis.getRealSize(outSize);
        // Taking the longer side makes the result the same in portrait and landscape.
        int realHeight = outSize.y > outSize.x ? outSize.y : outSize.x;
        int curvedSideBaseLength = SecurityUtil.parseInt(curvedSideLength[PADDING_BASE_LENGTH_INDEX]);
        // A base of 0 skips scaling, which also keeps the division below from dividing by zero.
        if (realHeight != curvedSideBaseLength && curvedSideBaseLength != 0) {
            float leftPercent = (float) (SecurityUtil.parseInt(curvedSideLength[PADDING_LEFT_INDEX]) * realHeight) / curvedSideBaseLength;
            float rightPercent = (float) (SecurityUtil.parseInt(curvedSideLength[PADDING_RIGHT_INDEX]) * realHeight) / curvedSideBaseLength;
            curveDefaultLength = (int) Math.floor(leftPercent) + (int) Math.floor(rightPercent);
        }
        return curveDefaultLength;
    }

    public static int getCustOverHotElapsedThreshold() {
        return getSystemProperty("ro.overhot.elapsed", CUST_OVER_HOT_ELAPSED_THRESHOLD, Integer.class);
    }

    /**
     * The front camera's timer default that the product customises, from the settings like the other custom defaults.
     *
     * @param context the context whose content resolver is read
     * @return the timer value in seconds, 0 when the product sets none
     */
    public static int getCustDefaultFrontTimerValue(final Context context) {
        // A null context gives 0, the same as an absent setting, so the caller sees no custom
        // timer.
        if (context == null) {
            Log.warn(TAG, "getCustDefaultFrontTimerValue context == null");
            return 0;
        }
        return Settings.System.getInt(context.getContentResolver(), "hw_front_timer_cust", 0);
    }

    public static int getCustOverHotIsoThreshold() {
        return getSystemProperty("ro.overhot.iso", CUST_OVER_HOT_ISO_THRESHOLD, Integer.class);
    }

    public static String getDefaultBackVideoResolutionValue() {
        return getSystemProperty("ro.hwcamera.back_video_default_value", VIDEO_NOCONFIG_DEFAULT_VALUE, String.class);
    }

    public static int getDefaultBeautyLevel() {
        // Ranged values are not checked; whatever integer the product sets is returned, and 5 when
        // unset.
        return getSystemProperty("ro.hwcamera.def_beauty_level", BEAUTY_DEFAULT_VALUE, Integer.class);
    }

    /**
     * @return The default front video resolution.
     */
    public static String getDefaultFrontVideoResolutionValue() {
        return getSystemProperty("ro.hwcamera.front_video_default_value", VIDEO_NOCONFIG_DEFAULT_VALUE, String.class);
    }

    // Package-private; a null context or an absent setting gives null, which means no front photo
    // mode is customised.
    static String getDefaultPhotoModeForFrontCamera(final Context context) {
        if (context == null) {
            Log.warn(TAG, "getDefaultPhotoModeForFrontCamera context == null");
            return null;
        }
        return Settings.System.getString(context.getContentResolver(), "hw_front_cam_photomode");
    }

    // Picks the default zoom ratio in a fixed order: 1.0 in back-for-front capture state, else 1.5
    // when ro.config.aperture_zoom_prod_custom is positive, else 2.0 when
    // ro.config.aperture_zoom_custom is positive, else 1.0. Example: both flags at 1 give 1.5, and
    // only the second flag at 1 gives 2.0.
    public static float getDxoZoomDefaultValue() {
        if (AppUtil.isBackForFrontCaptureState()) {
            return 1.0f;
        }
        // Both flags are read even when the first decides, so both land in the cache for
        // isSupportDxo.
        int dxoZoomProdCustomFlag = getSystemProperty("ro.config.aperture_zoom_prod_custom", 0, Integer.class);
        int dxoZoomCustomFlag = getSystemProperty("ro.config.aperture_zoom_custom", 0, Integer.class);
        if (dxoZoomProdCustomFlag > 0) {
            return DXO_ZOOM_PROD_CUSTOM_VALUE;
        } else if (dxoZoomCustomFlag > 0) {
            return DXO_ZOOM_CUSTOM_VALUE;
        }
        return 1.0f;
    }

    /**
     * The ui control item disappearance time is controlled by the hwcamera.extend_uicontrol_disappearance_time flag.
     *
     * @return true if the disappearance time should be extended, otherwise false
     */
    public static boolean getExtendUiControlDisappearanceTime() {
        return getSystemProperty("ro.hwcamera.extend_uicontrol_disappearance_time", false, Boolean.class);
    }

    public static String getFrontDefaultPhotoResolutionIndex(final Context context) {
        if (context == null) {
            Log.warn(TAG, "getFrontDefaultPhotoResolutionIndex context == null");
            return null;
        }
        return Settings.System.getString(context.getContentResolver(), "photo_frontsize_cust");
    }

    // getSystemProperty already gives "on" when the property is unset or not a String, and the
    // null check keeps "on" as the answer in every case.
    private static String getFrontNorraToDefaultValue() {
        String defaultFrontNorraToStatus = getSystemProperty("ro.camera.front_ai_default", "on", String.class);
        if (defaultFrontNorraToStatus != null) {
            return defaultFrontNorraToStatus;
        }
        return "on";
    }

    /**
     * Returns the customised modes to install at first start, as a comma-separated list of mode
     * names; empty when none are customised.
     */
    public static String custModePosition() {
        return getSystemProperty("ro.config.hwcamera.cust_mode_position", "", String.class);
    }

    /**
     * @return the configured enlargement of the detected face box, or an empty string when none is
     *     configured
     */
    public static String getFaceDetectionScaleSize() {
        return getSystemProperty("ro.config.hwcamera.face_detection_scale", "", String.class);
    }

    public static String getIntroMode() {
        // The hw_mc prefix is read like the ro properties and cached after the first call; empty
        // means no intro mode.
        return getSystemProperty("hw_mc.hwcamera.intro_mode", "", String.class);
    }

    // The real density wins, with the plain LCD density as its default and 0 when neither is set.
    // Example: real unset and plain 480 gives 480.
    static int getLcdDpi() {
        int defaultValue = getSystemProperty("ro.sf.lcd_density", 0, Integer.class);
        return getSystemProperty("ro.sf.real_lcd_density", defaultValue, Integer.class);
    }

    /**
     * @return The device manufacturer, HUAWEI by default.
     */
    public static String getManufacturer() {
        return getSystemProperty("ro.product.manufacturer", "HUAWEI", String.class);
    }

    /**
     * @param context
     * @return The default value of master AI, or null if the context is null.
     */
    public static String getMasterAiDefaultValue(final Context context) {
        // The null check runs before the property read, so a null context gives null rather than
        // the property's "on" default; the context is not used otherwise.
        if (context == null) {
            Log.warn(TAG, "getMasterAiDefaultValue context == null");
            return null;
        }
        return getSystemProperty("ro.camera.master_ai_default", "on", String.class);
    }

    public static int getMaxZoomValueToShow() {
        // 0, the default, means no display cap; isNeedHideMaxZoomValue treats only a positive
        // value as one.
        return getSystemProperty("hw_mc.hwcamera.max_show_zoom_value", 0, Integer.class);
    }

    public static String getPortraitMode() {
        return getSystemProperty("ro.hwcamera.portrait_mode", "off", String.class);
    }

    public static String getProductMarketName() {
        return getSystemProperty("ro.config.marketing_name", "", String.class);
    }

    public static String getRunmode() {
        // Defaults to "normal" when ro.runmode is unset; the value is cached after the first read.
        return getSystemProperty("ro.runmode", "normal", String.class);
    }

    // Finds StorageManager.getVolumeList and StorageVolume.getMaxFileSize by name at run time and
    // calls them through reflection. A null context, a missing storage service, a non-array result
    // or any of the caught reflection failures returns UNKNOWN_TYPE.
    private static long getSdFileMaxSize(final Context context) {
        if (context == null) {
            return UNKNOWN_TYPE;
        }
        Object storageSvc = context.getSystemService(Context.STORAGE_SERVICE);
        if (!(storageSvc instanceof StorageManager)) {
            return UNKNOWN_TYPE;
        }
        StorageManager storageManager = (StorageManager) storageSvc;
        long maxFileSize = 0;
        try {
            Method getVolumeListMethod = Class.forName("android.os.storage.StorageManager").getMethod("getVolumeList");
            Object volumes = getVolumeListMethod.invoke(storageManager);
            Object[] volumeInfoArray = null;
            if (volumes instanceof Object[]) {
                volumeInfoArray = (Object[]) volumes;
            }
            Method getMaxFileSizeMethod = Class.forName("android.os.storage.StorageVolume").getMethod("getMaxFileSize");
            if (volumeInfoArray != null) {
                // Each pass overwrites maxFileSize, so the value returned is the last volume's; an
                // empty array leaves it at 0.
                for (Object volumeInfo : volumeInfoArray) {
                    maxFileSize = (long) getMaxFileSizeMethod.invoke(volumeInfo);
                }
            } else {
                return UNKNOWN_TYPE;
            }
        } catch (InvocationTargetException ex) {
            Log.debug(TAG, "InvocationTargetException ex" + ex.getLocalizedMessage());
            return UNKNOWN_TYPE;
        } catch (NoSuchMethodException ex) {
            Log.debug(TAG, "NoSuchMethodException ex" + ex.getLocalizedMessage());
            return UNKNOWN_TYPE;
        } catch (IllegalAccessException ex) {
            Log.debug(TAG, "IllegalAccessException ex" + ex.getLocalizedMessage());
            return UNKNOWN_TYPE;
        } catch (ClassNotFoundException ex) {
            Log.debug(TAG, "ClassNotFoundException ex" + ex.getLocalizedMessage());
            return UNKNOWN_TYPE;
        }
        return maxFileSize;
    }

    // Reads vold.sdcard_format with isRealKey set, which skips the cache so that each call sees
    // the current value. Only the value "none" starts the probe: a maximum file size of 0 gives
    // ntfs, and any other result, UNKNOWN_TYPE included, gives fat. Any other property value is
    // returned unchanged.
    public static String getSdcardFormat() {
        String sdcardFormat = getSystemProperty("vold.sdcard_format", NONE_SDCARD_TYPE, String.class, true);
        if (NONE_SDCARD_TYPE.equals(sdcardFormat)) {
            long maxFileSize = getSdFileMaxSize(AppUtil.getContext());
            String defaultValue = NTFS;
            if (maxFileSize == 0) {
                return defaultValue;
            }
            defaultValue = FAT;
            return defaultValue;
        }
        return sdcardFormat;
    }

    // persist.sys.dpi is read straight through properties on each call, not from the cache, with
    // the LCD density as its default; a result that is not an Integer also falls back to that
    // density.
    static int getSystemDpi() {
        int recordSystemDpi = getLcdDpi();
        Object realRootDevice = properties.invokeS("getInt", "persist.sys.dpi", recordSystemDpi);
        if (!(realRootDevice instanceof Integer)) {
            return recordSystemDpi;
        }
        return (Integer) realRootDevice;
    }

    /**
     * @param key The key string.
     * @param def The default value.
     * @param type The expected return type.
     * @param <T> Expected return type.
     * @return Return the object stored in the SystemProperties using given key string. If the object doesn't exist, return def. If the object is stored using the key string,
     *     and its type is equal to the given type, then return the object.
     */
    public static synchronized <T> T getSystemProperty(String key, T def, Class<T> type) {
        // Public entry point with caching on: a key read before with a matching type is served
        // from systemPropertiesMaps without touching SystemProperties.
        return getSystemProperty(key, def, type, false);
    }

    // Serves from the cache when the stored object already matches type and isRealKey is false;
    // otherwise it reads through get, getBoolean or getInt, chosen by type. Because the cache is
    // keyed by name alone, a later call for a cached key with another default still gets the
    // stored value, while a call asking for another type reads again and overwrites the entry.
    // Types other than String, Boolean and Integer return def without reading or caching.
    private static synchronized <T> T getSystemProperty(String key, T def, Class<T> type, boolean isRealKey) {
        Object objData = systemPropertiesMaps.get(key);
        // isInstance is false for null, so a stored null never counts as a hit and the key is read
        // again on the next call.
        boolean isBuffer = type.isInstance(objData);
        if (!isRealKey && isBuffer) {
            return type.cast(objData);
        } else {
            Object objValue = null;
            if (type == String.class) {
                // String reads go through a ReflectMethod with explicit (String, String) parameter
                // types, while Boolean and Integer reads pass the method name, key and default
                // straight to invokeS.
                ReflectMethod reflect = new ReflectMethod(properties, "get", String.class, String.class);
                objValue = reflect.invokeS(key, (String) def);
            } else if (type == Boolean.class) {
                objValue = properties.invokeS(METHOD_NAME_GET_BOOLEAN, key, (Boolean) def);
            } else if (type == Integer.class) {
                objValue = properties.invokeS("getInt", key, (Integer) def);
            } else {
                Log.error(TAG, "getSystemProperty error key :" + key);
                return def;
            }
            // The fresh result is stored even when it is null or of the wrong type, and the caller
            // still receives def in that case.
            systemPropertiesMaps.put(key, objValue);
            if (type.isInstance(objValue)) {
                return type.cast(objValue);
            } else {
                return def;
            }
        }
    }

    // A null context gives 0. While tabooConfig is -1 the setting is read on each call, an absent
    // setting gives 0 and any other string is parsed by SecurityUtil.parseInt.
    public static int getTabooIconsConfig(final Context context) {
        if (context == null) {
            Log.warn(TAG, "isTabooIconFlag context == null");
            return 0;
        }
        if (tabooConfig == -1) {
            String configValue = Settings.System.getString(context.getContentResolver(), "hw_camera2_tabooicon_forbidden");
            if (configValue == null) {
                return 0;
            }
            return SecurityUtil.parseInt(configValue);
        } else {
            return tabooConfig;
        }
    }

    // The null check comes before the property read, so a null context gives null instead of the
    // "auto" default.
    public static String getVideoFpsDefaultValue(final Context context) {
        if (context == null) {
            Log.warn(TAG, "getVideoFpsDefaultValue context == null");
            return null;
        }
        return getSystemProperty("ro.camera.video_fps_default", "auto", String.class);
    }

    // After the first read, both ro.hardware reads come from the same cache entry; each match is
    // exact and case-sensitive against one of two fixed hardware names.
    public static boolean is9000Product() {
        return (getSystemProperty(HARDWARE_PROP, "", String.class)).equals("kirin9000")
                || (getSystemProperty(HARDWARE_PROP, "", String.class)).equals("kirin9000E");
    }

    // equals is case-sensitive, so each of the two accepted names matches only in exactly the
    // capitalisation written here.
    public static boolean is9000sProduct() {
        return (getSystemProperty(HARDWARE_PROP, "", String.class)).equals("kirin9000s")
                || (getSystemProperty(HARDWARE_PROP, "", String.class)).equals("Kirin9000SL");
   }

    public static boolean is985Product() {
        return (getSystemProperty(HARDWARE_PROP, "", String.class)).equals("kirin985");
    }

    public static boolean is990Product() {
        return (getSystemProperty(HARDWARE_PROP, "", String.class)).equals("kirin990")
                || (getSystemProperty(HARDWARE_PROP, "", String.class)).equals("kirin990E");
    }

    /**
     * Whether the product is an R one, which uses the system location.
     *
     * @return the product property, false by default
     */
    public static boolean isROne() {
        return getSystemProperty("ro.hwcamera.r_one", false, Boolean.class);
    }

    /**
     * Whether the product records video at 1080p by default.
     *
     * @return the product property, false by default
     */
    public static boolean isUse1080PVideoSize() {
        return getSystemProperty("ro.hwcamera.use_1080p_video_size", false, Boolean.class);
    }

    public static boolean isANAProduct() {
        // Exact match against ANA_PRODUCT; the same code also drives needMoveFootBarProducts and
        // needMoveTreasureBoxProducts.
        return ANA_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isAdaptiveUiEnabled() {
        return getSystemProperty("hw_mc.camera.adaptive_ui_enable", false, Boolean.class);
    }

    /**
     * Get the ai status by camera characteristics
     *
     * @return true if AI is enable
     */
    public static boolean isAiAvailable(Context context, SilentCameraCharacteristics characteristics) {
        // True only when four checks all pass: the characteristic is 1 or 2, the front or back
        // property enables the feature, the activity's entry type has either bit of 0x30 set, and
        // isAiSwitchOn allows it for this camera id. A null context, null characteristics or a
        // missing characteristic gives false first. The context is cast to Activity, so it must be
        // one.
        if (context == null || characteristics == null) {
            return false;
        }
        Byte norraToSupportedValue = characteristics.get(CameraCapabilityKeys.norraToSupported);
        if (norraToSupportedValue == null) {
            return false;
        }
        boolean isShootSupported = norraToSupportedValue == 1 || norraToSupportedValue == 2;
        boolean enableByConfig = CameraUtil.isFrontCamera(characteristics) ? isFrontNorraToEnabled() : isNorraToEnabled();
        // Example: an entry type of 0x10 or 0x20 passes this mask test, while 0x01 does not.
        boolean isEntryMatched = (ActivityUtil.getCameraEntryType((Activity) context) & 0x30) != 0;
        boolean aiSwitchOn = isAiSwitchOn(CameraUtil.getCameraId(characteristics));
        return enableByConfig && isShootSupported && isEntryMatched && aiSwitchOn;
    }

    public static boolean isAiMagicSkyModeEnabled() {
        // Any nonzero value enables the mode, negative values included.
        int mivoviaSkyEnabled = getSystemProperty("ro.hwcamera.mivovia_sky_enable", 0, Integer.class);
        return mivoviaSkyEnabled != 0;
    }

    public static boolean isAiMovieEnabled() {
        // Only a strictly positive value enables the feature, so 0 and negative values both
        // disable it.
        return getSystemProperty("ro.hwcamera.aimovie_enable", 0, Integer.class) > 0;
    }

    public static boolean isAiProducerEnable() {
        return getSystemProperty("hw_mc.gallery3d.ai_producer_enable", false, Boolean.class);
    }

    /**
     * Get the ai status by camera id
     * if ai can be enable in product but user not enable, will return false
     *
     * @return true if AI is enable
     */
    public static boolean isAiSwitchOn(int cameraId) {
        // Returns false unless the selected camera has both the NorraTo capability and its
        // enabling property. A stored per-camera switch then decides on its own, and only "on"
        // gives true. With no switch stored, the back camera needs the mode-enable preference not
        // to be "off" and its default mode to be the NorraTo photo mode. The front camera needs
        // only that preference not to be "off", and uses getFrontNorraToDefaultValue when it is
        // unset. Any id other than CAMERA_BACK_ID counts as front.
        boolean isAvailable = false;
        boolean backCameraAiEnabled, frontCameraAiEnabled;
        boolean isBackCamera = cameraId == ConstantValue.CAMERA_BACK_ID;
        String persistForeverValue = isBackCamera ? "key_ai_switch_back" : "key_ai_switch_front";
        String switchStatus = PreferencesUtil.readString("persist_forever", persistForeverValue, null);
        backCameraAiEnabled = CameraUtil.isNorraToSupported(CameraUtil.getBackCameraCharacteristics()) && isNorraToEnabled();
        frontCameraAiEnabled = CameraUtil.isNorraToSupported(CameraUtil.getFrontCameraCharacteristics()) && isFrontNorraToEnabled();
        if (isBackCamera && backCameraAiEnabled) {
            if (switchStatus != null) {
                isAvailable = "on".equals(switchStatus);
            } else {
                String modeEnableStatus = PreferencesUtil.readString("persist_forever",
                        "com.huawei.camera2.mode.smartcapturephoto.NorraToPhotoMode_Enable", null);
                boolean isDefaultNorraTo = "com.huawei.camera2.mode.smartcapturephoto.NorraToPhotoMode"
                        .equals(CustomConfigurationUtilHelper.getDefaultModeForBackCamera());
                // Example: no preference stored (null) and a back default mode equal to the
                // NorraTo mode give true; a stored "off" gives false whatever the default mode is.
                isAvailable = !"off".equals(modeEnableStatus) && isDefaultNorraTo;
            }
        } else if (!isBackCamera && frontCameraAiEnabled) {
            if (switchStatus != null) {
                isAvailable = "on".equals(switchStatus);
            } else {
                // When the preference is unset, the property-based default stands in, so an unset
                // property ("on") makes the front result true.
                isAvailable = !"off".equals(PreferencesUtil.readString("persist_forever",
                        "com.huawei.camera2.mode.smartcapturephoto.NorraToPhotoMode_Enable",
                        getFrontNorraToDefaultValue()));
            }
        }
        return isAvailable;
    }

    public static boolean isAllowDisplayLeica() {
        // Defaults to true, so the logo is allowed unless the property is explicitly false.
        return getSystemProperty("hw_mc.hwcamera.allow_display_leica_logo", true, Boolean.class);
    }

    public static boolean isNortaRelSupported() {
        return getSystemProperty("ro.feature.hwcamera.nortarel", true, Boolean.class);
    }

    public static boolean isBlueToothUnderWaterSupported() {
        return getSystemProperty("hw_mc.hwcamera.bluetooth_underwater_enable", 0, Integer.class) > 0;
    }

    // A true ro.build.hardware_expose short-circuits to false. Otherwise ro.build.hide is read
    // with isRealKey, which skips the cache, and it defaults to false.
    public static boolean isBuildHide() {
        boolean defaultValue = false;
        if (getSystemProperty("ro.build.hardware_expose", defaultValue, Boolean.class)) {
            return defaultValue;
        }
        return getSystemProperty("ro.build.hide", defaultValue, Boolean.class, true);
    }

    public static boolean isBurstCaptureSupported() {
        return getSystemProperty("ro.feature.hwcamera.burstmode", true, Boolean.class);
    }

    public static boolean isCameraCustomMade(final Context context) {
        if (context == null) {
            Log.warn(TAG, "isCameraCustomMade context == null");
            return false;
        }
        // Only the exact string "true" counts; an absent setting or a null context gives false.
        return "true".equals(Settings.System.getString(context.getContentResolver(), "hw_camera2_video_cust_1080p"));
    }

    public static boolean isChineseZone() {
        // Unset reads as 0, which is not CHINESE_ZONE_VALUE, so an unconfigured device is not in
        // the zone.
        return getSystemProperty(OPTB_CONFIG_KEY, 0, Integer.class) == CHINESE_ZONE_VALUE;
    }

    public static boolean isDVCProduct() {
        return DVC_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isDefaultFlashModeOff() {
        // The default is 1, so a device that does not set the property starts with the flash off.
        return getSystemProperty("ro.hwcamera.flashoff", 1, Integer.class) == 1;
    }

    /**
     * @param context
     * @return The default photo size is max.
     */
    public static boolean isDefaultPhotoResolutionMax(final Context context) {
        if (context == null) {
            Log.warn(TAG, "isDefaultPhotoResolutionMax context == null");
            return false;
        }
        return "true".equals(Settings.System.getString(context.getContentResolver(), "hw_default_max_photo_resolution"));
    }

    /**
     * @param context
     * @return Whether the default storage location is on phone.
     */
    public static boolean isDefaultStorageLocOnPhone(final Context context) {
        if (context == null) {
            Log.warn(TAG, "isDefaultStorageLocOnPhone context == null");
            return false;
        }
        // Any value other than the memory-card string, an absent setting included, means the
        // phone.
        return !STORAGE_LOCATION_MEMORY_CARD.equals(Settings.System.getString(context.getContentResolver(), "hw_default_camera_save_loc"));
    }

    public static boolean isDefaultVideoResolutionMax(final Context context) {
        if (context == null) {
            Log.warn(TAG, "isDefaultVideoResolutionMax context == null");
            return false;
        }
        return "true".equals(Settings.System.getString(context.getContentResolver(), "hw_default_max_video_resolution"));
    }

    public static boolean isDmSupported() {
        return getSystemProperty("ro.config.isDmProduct", false, Boolean.class);
    }

    public static boolean isDocRecogSupported() {
        return getSystemProperty("ro.hwcamera.documentrecognition", true, Boolean.class);
    }

    static boolean isDumpMemoryEnabled() {
        // Read directly rather than through getSystemProperty, so each call sees the current
        // value; null or a result that is not a Boolean gives false.
        Object realRootDevice = properties.invokeS(METHOD_NAME_GET_BOOLEAN, "persist.hwcamera.dump_memory", false);
        if (realRootDevice == null) {
            return false;
        }
        if (realRootDevice instanceof Boolean) {
            return (Boolean) realRootDevice;
        }
        return false;
    }

    public static boolean isELSProduct() {
        return ELS_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isEmuiLite() {
        return getSystemProperty("ro.build.hw_emui_lite.enable", false, Boolean.class);
    }

    /**
     * @return whether the product enables the portrait movie feature
     */
    public static boolean isPortraitMovieEnabled() {
        return getSystemProperty("ro.hwcamera.portrait_movie_enable", false, Boolean.class);
    }

    public static boolean isExternalFlashSupported() {
        return getSystemProperty("ro.hwcamera.external_flash_enable", 0, Integer.class) > 0;
    }

    public static boolean isFaceFadeDisabled() {
        // Only the exact value 1 disables face fade; other nonzero values leave it enabled.
        return getSystemProperty("camera.facefade.disable", 0, Integer.class) == 1;
    }

    public static boolean isFeaturePreservedInEmui6() {
        return getSystemProperty("ro.features_preserved_6.0", false, Boolean.class);
    }

    /**
     * @return To support front camera zoom.
     */
    public static boolean isFrontCameraSupportZoom() {
        // The property decides first; only when it is not positive do the front camera's
        // characteristics get asked, and then only a value of 1 enables zoom. Missing
        // characteristics leave the result false.
        boolean enabled = getSystemProperty("ro.hwcamera.frontzoom_enable", 0, Integer.class) > 0;
        if (!enabled) {
            SilentCameraCharacteristics frontCharacteristics = CameraUtil.getFrontCameraCharacteristics();
            if (frontCharacteristics == null) {
                Log.warn("b", "isFrontZoomSupported, characteristics == null.");
            } else {
                Byte frontZoomSupported = frontCharacteristics.get(CameraCapabilityKeys.frontZoomSupport);
                enabled = frontZoomSupported != null && frontZoomSupported.intValue() == 1;
            }
        }
        return enabled;
    }

    /**
     * @return To support front panorama capture.
     */
    public static boolean isFrontPanoramaSupported() {
        return getSystemProperty("ro.hwcamera.front_panorama_enable", true, Boolean.class);
    }

    public static boolean isFrontNorraToEnabled() {
        return getSystemProperty("ro.hwcamera.frontsr_enable", false, Boolean.class);
    }

    public static boolean isGoaOrFoa() {
        final String mProdCustom = getBuildProduct();
        return GOA_PRODUCT.equals(mProdCustom) || FOA_PRODUCT.equals(mProdCustom);
    }

    public static boolean isHighPixels() {
        // Strictly greater than the default, so a product must set a value above 800 to count.
        int configHighPixel = getSystemProperty("ro.hwcamera.back.pixels", HIGH_PIXELS_VALUE, Integer.class);
        return configHighPixel > HIGH_PIXELS_VALUE;
    }

    public static boolean isHisiPlatform() {
        // Decided purely by exclusion: any platform that is neither of the two FeatureSupport
        // platforms passes, an unknown one included.
        return !FeatureSupport.isMtkPlatform() && !FeatureSupport.isQcomPlatform();
    }

    /**
     * @return whether the platform is hisilicon
     */
    public static boolean isHisiPlatformL() {
        // Matches when ro.product.chiptype, lowercased with English rules, starts with a fixed
        // prefix; an empty value gives false. A NoClassDefFoundError raised while reading is
        // caught and also gives false.
        boolean isHisi;

        try {
            String chipType = getSystemProperty("ro.product.chiptype", "", String.class);
            isHisi = chipType != null && !chipType.isEmpty() && chipType.toLowerCase(Locale.ENGLISH).startsWith("sirius");
        } catch (NoClassDefFoundError ex) {
            isHisi = false;
            Log.error(TAG, "No class defined found on hisi platform: " + ex.getLocalizedMessage());
        }
        return isHisi;
    }

    public static boolean isHonorBrand() {
        return "HONOR".equals(getSystemProperty("ro.product.brand", "", String.class));
    }

    public static boolean isHuaweiProduct() {
        // The default is one of the two accepted names, so a device with no manufacturer property
        // counts as a match.
        String productManufacturer = getSystemProperty("ro.product.manufacturer", "HUAWEI", String.class);
        return "HUAWEI".equals(productManufacturer) || "HONOR".equals(productManufacturer);
    }

    public static boolean isHwPhyScreenProduct() {
        int phyProductOrientation = getSystemProperty("hw_sc.display.phy_screen_rotate", 0, Integer.class);
        return (phyProductOrientation == HW_PHY_SCREEN_PRODUCT_ORIENTATION);
    }

    public static boolean isJADHisiProduct() {
        // Both conditions are needed: the build product code and a platform that passes
        // isHisiPlatform's exclusion test.
        return isJADProduct() && isHisiPlatform();
    }

    public static boolean isJADProduct() {
        return JAD_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isJERProduct() {
        return JER_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isLIOProduct() {
        return LIO_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isLightLeakMaskEnabled() {
        int lightLeakMaskVersion = getSystemProperty("hw_mc.hwcamera.light_leak_mask", 0, Integer.class);
        return lightLeakMaskVersion != 0;
    }

    static boolean isLivePhotoSupported() {
        return getSystemProperty("ro.hwcamera.livephoto_enable", true, Boolean.class);
    }

    public static boolean isLowTempToFlash() {
        // Read directly on each call, not cached, so the current state is seen; a non-Boolean
        // result gives false.
        Object realRootDevice = properties.invokeS(METHOD_NAME_GET_BOOLEAN, "hw.flash.disabled.by.low_temp", false);
        if (!(realRootDevice instanceof Boolean)) {
            return false;
        }
        return (Boolean) realRootDevice;
    }

    public static boolean isMRRProduct() {
        return MRR_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isMarxProduct() {
        return MRX_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isMarxRProduct() {
        return MXY_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isMiamiProduct() {
        String cpuModel = getSystemProperty(HARDWARE_PROP, "", String.class);
        // A prefix match, so any hardware name that begins with KIRIN_710 counts, suffixed
        // variants included.
        return cpuModel.startsWith(KIRIN_710);
    }

    public static boolean isMonochromeModeTailor() {
        return getSystemProperty("hw_mc.hwcamera.monochrome_mode_tailor", true, Boolean.class);
    }

    public static boolean isMuteIgnoreVolume(final Context context) {
        if (context == null) {
            Log.warn(TAG, "isMuteIgnoreVolume context == null");
            return false;
        }
        return "true".equals(Settings.System.getString(context.getContentResolver(), "isMuteIgnoreVolume"));
    }

    // Unlike the other Settings-based checks, a null context gives true. Otherwise three gates
    // apply in order: either listed ro.config.hw_optb value forbids muting, then a false
    // ro.hwcamera.sound.muteable forbids it, then the setting forbids it only when it is exactly
    // "false"; an absent setting allows muting.
    public static boolean isMuteSupported(final Context context) {
        if (context == null) {
            Log.warn(TAG, "isMuteSupported context == null");
            return true;
        }
        int optb = getSystemProperty(OPTB_CONFIG_KEY, 0, Integer.class);
        if (optb == HW_OPTB_392 || optb == HW_OPTB_410) {
            return false;
        }
        boolean configAllowMuteMode = getSystemProperty("ro.hwcamera.sound.muteable", true, Boolean.class);
        if (!configAllowMuteMode) {
            return false;
        }
        return !"false".equals(Settings.System.getString(context.getContentResolver(), "hw_camera2_sound_muteable"));
    }

    public static boolean isNeedAdvanceQuickStartRepeating() {
        // && binds tighter than ||, so this reads: a listed product, or else (one of the two
        // hardware families and not a landscape product and not isHisiPlatformL).
        return isNeedAdvanceQuickStartRepeating.contains(getBuildProduct()) || (is985Product() || is9000Product()) && !ProductTypeUtil.isLandScapeProduct() && !isHisiPlatformL();
    }

    // Out-fold products without a front camera return the inverse of the second-display check and
    // ignore the flag. isTetonProduct products return false in back-for-front capture state. Every
    // other case returns the negation of the flag, so passing true gives false.
    public static boolean isNeedDisableMirrorFunction(final boolean currentCameraId) {
        if (ProductTypeUtil.isOutFoldWithoutFrontCamera()) {
            return !ProductTypeUtil.isFoldProductWithSecondDisp();
        } else if (ProductTypeUtil.isTetonProduct()) {
            if (AppUtil.isBackForFrontCaptureState()) {
                return false;
            } else {
                return !currentCameraId;
            }
        }
        return !currentCameraId;
    }

    public static boolean isNeedDisableSmileCaptureFunction(boolean isFrontCamera) {
        // Only car products can disable smile capture, and then only when the flag is false.
        if (ProductTypeUtil.isCarProduct()) {
            return !isFrontCamera;
        }
        return false;
    }

    /**
     * Check if need hide max zoom value
     *
     * @return true if need to hide max zoom value
     */
    public static boolean isNeedHideMaxZoomValue() {
        // Hidden only when the real watermark is not shown and a positive display cap is
        // configured; a cap of 0 never hides.
        return !isShowRealWatermark() && getMaxZoomValueToShow() > 0;
    }

    public static boolean isNeedMoveDownTreasureBoxProduct() {
        return needMoveTreasureBoxProducts.contains(getBuildProduct());
    }

    /**
     * move up capture button product
     *
     * @return true if the capture button needs to be moved up
     */
    public static boolean isNeedMoveUpCaptureBtnProduct() {
        return needMoveFootBarProducts.contains(getBuildProduct());
    }

    public static boolean isNeoOrClt() {
        String product = getBuildProduct();
        return "NEO".equals(product) || "CLT".equals(product);
    }

    public static boolean isNohProduct() {
        return NOH_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isNopProduct() {
        return NOP_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isNormalApertureShowInMainPage() {
        return getSystemProperty("ro.config.aperture_main_page", true, Boolean.class);
    }

    public static boolean isNova() {
        // True when ro.config.isDmProduct is false and CustomConfigurationUtilHelper reports the
        // brand match.
        return !isDmSupported() && CustomConfigurationUtilHelper.isHuaWeiBrand();
    }

    public static boolean isOCEProduct() {
        return OCE_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isOXFAN10Product() {
        // Compares the full product name from CustomConfigurationUtilHelper, not ro.build.product,
        // with the complete model string.
        return OXFAN10_PRODUCT.equals(CustomConfigurationUtilHelper.getProductName());
    }

    public static boolean isOverSeaHonor() {
        return isOversea() && isHonorBrand();
    }

    public static boolean isOversea() {
        // Locale.CHINA's country is "CN", compared ignoring case; an unset region is empty, so it
        // too counts as overseas.
        String regionCode = getSystemProperty("ro.product.locale.region", "", String.class);
        return !Locale.CHINA.getCountry().equalsIgnoreCase(regionCode);
    }

    public static boolean isPctProduct() {
        return PCT_PRODUCT.equals(getBuildProduct());
    }

    public static boolean isPreviewOverlay() {
        return getSystemProperty("ro.hwcamera.preview_overlay", true, Boolean.class);
    }

    public static boolean isProVideoSupported() {
        return getSystemProperty("ro.feature.hwcamera.provideo", true, Boolean.class);
    }

    public static boolean isQcomEmuiLite() {
        return getSystemProperty("ro.build.hw_emui_ultra_lite", false, Boolean.class);
    }

    public static boolean isQualcommPlatform() {
        return FeatureSupport.isQcomPlatform();
    }

    public static boolean isRealfullEnabled() {
        int realfullVersion = getSystemProperty("ro.hwcamera.realfull_enable", 0, Integer.class);
        return realfullVersion > 0;
    }

    // Here ro.build.hide defaults to true, so a missing property means hidden, and then the
    // watermark shows only when hardware_expose is true. Both reads of ro.build.hide skip the
    // cache, so this default and isBuildHide's never affect each other. Example: hide unset and
    // expose false give false; hide false gives true.
    static boolean isShowRealWatermark() {
        boolean isBuildHide = getSystemProperty("ro.build.hide", true, Boolean.class, true);
        boolean isBuildHardwareExpose = getSystemProperty("ro.build.hardware_expose", false, Boolean.class);
        return !isBuildHide || isBuildHardwareExpose;
    }

    public static boolean isSlowMotionSupported() {
        return getSystemProperty("ro.hwcamera.slowmotion", true, Boolean.class);
    }

    public static boolean isSmallestWidthDpLargeThanWgr(final Context context) {
        if (context == null) {
            return false;
        }
        // A null context gives false rather than throwing.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= WGR_SW;
    }

    public static boolean isNorraToEnabled() {
        return getSystemProperty("ro.hwcamera.smartshoot_enable", false, Boolean.class);
    }

    /**
     * @return support smoothZoom and specialZoom
     */
    public static boolean isSmoothAndSpecialZoomSupport(Context context, boolean isFront) {
        // Picks the front or back characteristics by isFront; missing characteristics give false.
        boolean isSupport = false;
        SilentCameraCharacteristics characteristics = isFront ? CameraUtil.getFrontCameraCharacteristics()
                : CameraUtil.getBackCameraCharacteristics();

        if (characteristics == null) {
            return isSupport;
        }

        Byte smoothZoomSpportByte = characteristics.get(CameraCapabilityKeys.smoothZoomSupported);
        Byte specialZoomSupportByte = characteristics.get(CameraCapabilityKeys.specialZoomCaptureSupported);

        boolean smoothZoomSupport = smoothZoomSpportByte != null && smoothZoomSpportByte == 1;
        boolean specialZoomSupport = specialZoomSupportByte != null && specialZoomSupportByte == 1;


        // Either the characteristic or CameraSessionUtil may enable special zoom, but both paths
        // still need the request-queue-size method. Example: a characteristic of 0 with session
        // support and the method defined passes this part.
        specialZoomSupport = specialZoomSupport || CameraSessionUtil.isSpecialZoomSupported();
        specialZoomSupport = specialZoomSupport && CapturePreviewUtil.isRequestQueueSizeMethodDefined();

        // Smooth zoom must read exactly 1 and the algorithm-architecture check must be false; the
        // context is cast to Activity for the entry check, so it must be one.
        isSupport = smoothZoomSupport && !Util.isAlgoArch1() && specialZoomSupport && ActivityUtil.isEntryMain((Activity) context);
        return isSupport;
    }

    /**
     * @return support smoothZoom
     */
    public static boolean isSmoothZoomSupport(final Context context) {
        // Looks at the back camera only, and takes the special-zoom side from CameraSessionUtil
        // alone, never from the characteristic that isSmoothAndSpecialZoomSupport also accepts.
        boolean isSupport = false;
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();

        if (characteristics == null) {
            return isSupport;
        }

        Byte smoothZoomSpportByte = characteristics.get(CameraCapabilityKeys.smoothZoomSupported);

        boolean smoothZoomSupport = smoothZoomSpportByte != null && smoothZoomSpportByte == 1;

        boolean sessionZoomSupport = CameraSessionUtil.isSpecialZoomSupported()
                && CapturePreviewUtil.isRequestQueueSizeMethodDefined();

        isSupport = smoothZoomSupport && !Util.isAlgoArch1() && sessionZoomSupport && ActivityUtil.isEntryMain((Activity) context);
        return isSupport;
    }

    public static boolean isSplitScreenSupport() {
        return getSystemProperty("hw_mc.camera.split_screen_enable", false, Boolean.class);
    }

    public static boolean isStartCameraProcessOnBoot() {
        return getSystemProperty("ro.hwcamera.start_on_boot", false, Boolean.class);
    }

    public static boolean isZalnoRiaShowInMainPage() {
        return getSystemProperty("ro.config.sn_main_page", false, Boolean.class);
    }

    /**
     * Whether the product's DSL configuration drops the artist filter mode.
     *
     * @return true when the artist filter mode is removed
     */
    public static boolean isReduceArtistfilterByDsl() {
        return getSystemProperty("hw_mc.camera.reduce_artistfilter_by_dsl", false, Boolean.class);
    }

    /**
     * Whether the product is configured to remove the pro photo mode.
     *
     * @return true when the pro mode is removed
     */
    public static boolean isRemovePro() {
        return getSystemProperty("hw_mc.camera.remove_pro", false, Boolean.class);
    }

    public static boolean isSupportArcsoftPanorama() {
        // The split must be registered in ModeRegistry before CustomConfigurationUtilHelper's
        // configuration is asked at all.
        if (!ModeRegistry.isSplitNameSupported("ArcsoftPanoramaSoLib")) {
            return false;
        }
        return CustomConfigurationUtilHelper.isSupportArcsoftPanoramaByCfg();
    }

    public static boolean isSupportDxo() {
        // Reads the same two flags as getDxoZoomDefaultValue, so outside back-for-front state it
        // is true exactly when that method picks 1.5 or 2.0.
        int dxoZoomCustomFlag = getSystemProperty("ro.config.aperture_zoom_custom", 0, Integer.class);
        int dxoZoomProdCustomFlag = getSystemProperty("ro.config.aperture_zoom_prod_custom", 0, Integer.class);
        return dxoZoomCustomFlag > 0 || dxoZoomProdCustomFlag > 0;
    }

    public static boolean isSupportRotation() {
        return getSystemProperty("ro.hwcamera.rotateable", true, Boolean.class);
    }

    public static boolean isSupportStagedCapture() {
        return getSystemProperty("hw_mc.camera.support_stage_capture", false, Boolean.class);
    }

    public static boolean isSupportedLightPainting() {
        return getSystemProperty("ro.hwcamera.lightpainting", true, Boolean.class);
    }

    public static boolean isSupportedRapidCapture() {
        return getSystemProperty("ro.hwcamera.fastcapture", true, Boolean.class);
    }

    public static boolean isSupportedRawSaved() {
        // The lite check overrides the property, so a lite build never saves raw photos, whatever
        // ro.hwcamera.rawphoto.save says.
        if (isEmuiLite()) {
            return false;
        }
        return getSystemProperty("ro.hwcamera.rawphoto.save", true, Boolean.class);
    }

    /**
     * @return Whether it supports soft flash on the phone. Check if the property returns 1.
     */
    public static boolean isSupportedSoftFlashAndLcd() {
        // Only the exact value 1 counts; other nonzero values give false.
        return getSystemProperty("ro.config.softflash_lcd_flag", 0, Integer.class) == 1;
    }

    public static boolean isSupportedSupperNight() {
        return getSystemProperty("ro.hwcamera.suppernight", true, Boolean.class);
    }

    /**
     * @return true if supports the thumbnail feature for service host.
     */
    public static boolean isSupportedThumbnailForServiceHost() {
        // True only when the property equals SUPPORTED_THUMBNAIL; the default of 0 gives false.
        return getSystemProperty(SHOW_THUMBNAIL, 0, Integer.class) == SUPPORTED_THUMBNAIL;
    }

    public static boolean isSupportedTimeLapse() {
        return getSystemProperty("ro.hwcamera.timelapse", true, Boolean.class);
    }

    public static boolean isSwingFaceDirectionEnabled() {
        return getSystemProperty("hw_mc.hwcamera.swing_facedirection_enable", false, Boolean.class);
    }

    public static boolean isMireNo() {
        return getSystemProperty("ro.hwcamera.mireno_enable", true, Boolean.class);
    }

    public static boolean isZoomQuickResponseSupport(final SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        // This key yields an Integer, not a Byte like the other capability keys read in this
        // class; only 1 counts, and null gives false.
        Integer result = characteristics.get(CameraCapabilityKeys.zoomQuickResponseSupported);
        if (result == null) {
            return false;
        }
        return result == 1;
    }

    /**
     * @return Whether need reduce mode and setting.
     */
    public static boolean needReduceModeAndsetting() {
        // The default is true, so reduction applies unless the product sets the property to false.
        return getSystemProperty("ro.camera_features_reduce_9.0", true, Boolean.class);
    }

    public static boolean needShowArInMainPage() {
        return getSystemProperty("ro.config.ar_main_page", false, Boolean.class);
    }

    public static boolean testMockEnable() {
        // Defaults to false, so mocking is on only when the property is explicitly true; it is
        // cached after the first read.
        return getSystemProperty("HW.Camera.Mock", false, Boolean.class);
    }

    /**
     * Whether the product is a landscape product (same as {@link ProductTypeUtil#isLandScapeProduct()}).
     *
     * @return true for a landscape product
     */
    public static boolean isLandScapeProduct() {
        return ProductTypeUtil.isLandScapeProduct();
    }

    /**
     * Whether the product has a foldable display (same as {@link ProductTypeUtil#isFoldDispProduct()}).
     *
     * @return true for a foldable display
     */
    public static boolean isFoldDispProduct() {
        return ProductTypeUtil.isFoldDispProduct();
    }

    /**
     * Same as {@link #isDmSupported()}.
     *
     * @return true when supported
     */
    public static boolean isDMSupported() {
        return isDmSupported();
    }

    /**
     * Whether the product's brand is HUAWEI (same as {@link CustomConfigurationUtilHelper#isHuaWeiBrand()}).
     *
     * @return true for the brand
     */
    public static boolean isHuaWeiBrand() {
        return CustomConfigurationUtilHelper.isHuaWeiBrand();
    }

    /**
     * Whether the smart capture may recognise dogs, as the product configures.
     *
     * @return true when allowed
     */
    public static boolean isDogAllowed() {
        return getSystemProperty("hw_mc.hwcamera.smart_capture_dog", true, Boolean.class);
    }

    /**
     * Whether the cosplay mode is enabled on the product (see {@link ArUtil#isCosplayModeEnabled()}).
     *
     * @return true when enabled
     */
    public static boolean isCosplayModeEnabled() {
        return ArUtil.isCosplayModeEnabled();
    }

    /**
     * Whether the animoji mode is enabled (see {@link ArUtil#isAnimojiModeEnabled()}).
     *
     * @return true when enabled
     */
    public static boolean isAnimojiModeEnabled() {
        return ArUtil.isAnimojiModeEnabled();
    }

    /**
     * Whether the 3D animoji mode is enabled (see {@link ArUtil#isAr3dAnimojiModeEnabled()}).
     *
     * @return true when enabled
     */
    public static boolean isAR3DAnimojiModeEnabled() {
        return ArUtil.isAr3dAnimojiModeEnabled();
    }

    /**
     * Whether the AR cartoon mode is enabled (see {@link ArUtil#isArCartoonModeEnabled()}).
     *
     * @return true when enabled
     */
    public static boolean isARCartoonModeEnabled() {
        return ArUtil.isArCartoonModeEnabled();
    }

    /**
     * Whether the AR object mode is enabled (see {@link ArUtil#isArObjectModeEnabled()}).
     *
     * @return true when enabled
     */
    public static boolean isARObjectModeEnabled() {
        return ArUtil.isArObjectModeEnabled();
    }

    /**
     * Whether the AR star mode is enabled: it ships in the AR object modes' plugin.
     *
     * @return true when enabled
     */
    public static boolean isARStarPhotoEnabled() {
        return ArUtil.isArObjectModeEnabled();
    }

    /**
     * Whether the AR gesture mode is enabled (see {@link ArUtil#isArGestureModeEnabled()}).
     *
     * @return true when enabled
     */
    public static boolean isARGestureModeEnabled() {
        return ArUtil.isArGestureModeEnabled();
    }

    /**
     * Whether the product's DSL configuration drops the 3D (d3d) mode.
     *
     * @return true when the d3d mode is removed
     */
    public static boolean isReduceD3dByDsl() {
        return getSystemProperty("hw_mc.camera.reduce_d3d_by_dsl", false, Boolean.class);
    }

    /**
     * Whether the product is an RVL product.
     *
     * @return true for an RVL product
     */
    public static boolean isRvlProduct() {
        return RVL_PRODUCT.equals(getBuildProduct());
    }
}
