/*
 * Keeps the camera app's process-wide state in static fields and offers static helpers that read
 * it. initialize, or at least setContext, has to run first: most helpers read the stored Context,
 * and several of them return 0, null or false while it is null. One group of methods enters and
 * leaves a collaboration display mode. It goes either through reflective ActivityManagerEx calls
 * or, when ProductTypeUtil.isBaliProduct() holds, through a launcher content provider, and it is
 * guarded by entering and exiting flags and mirrored into the "persist_on_awhile" preferences.
 * Other helpers convert between dp and pixels with the stored density, probe audio, telephony,
 * Bluetooth and memory, and work out screen and notch geometry.
 */
package com.huawei.camera2.utils;

import com.huawei.camera.R;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import mivovia.material.HwCameraAdapterWrap;

import intents.BundleReader;

import app.ui.container.SettingMenuContainer;

import com.huawei.android.util.NoExtAPIException;
import com.huawei.camera.controller.CollaborationActivity;
import com.huawei.camera2.api.external.controller.CollaborationServiceManager;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.plugin.info.ModeEntries;
import com.huawei.camera2.processer.MaterialData;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.pluginmanager.PluginUpdateManager;
import com.huawei.secure.android.common.intent.SafeIntent;

import dalvik.system.BaseDexClassLoader;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.Map;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import surfaceinfo.CameraSessionUtil;
import surfaceinfo.FeatureGate;
import surfaceinfo.FeatureSwitch;

/**
 * Has only static members, and the private constructor keeps it from being instantiated, so every
 * field below is shared by the whole process.
 */
public class AppUtil {
    /**
     * Display-mode values that setDisplayMode stores. isDisplayMain counts DISP_MAIN and
     * DISP_COLLABORATE as the main display, and the navigation helpers treat DISP_SECOND on its
     * own; they compare against the literals 2, 4 and 3.
     */
    public static final int  DISP_COLLABORATE = 4;
    public static final int  DISP_FULL = 1;
    public static final int  DISP_MAIN = 2;
    public static final int  DISP_SECOND = 3;
    /**
     * Fold-state values for setFoldState. foldState starts at FOLD_STATE_FOLDED, and
     * isBackForFrontCaptureState tests the literal 1, which is FOLD_STATE_EXPAND.
     */
    public static final int  FOLD_STATE_EXPAND = 1;
    public static final int  FOLD_STATE_FOLDED = 2;
    public static final int  FOLD_STATE_HALF_FOLDED = 3;
    public static final int  FOLD_STATE_UNKNOWN = 0;
    /**
     * Value of the secure_gesture_navigation setting that the navigation helpers compare with,
     * written there as the literal 1; getGestureStatus also returns 1 when the setting is missing.
     */
    public static final int  GESTURE_NAVIGATION_OPEN = 1;
    /**
     * Values of the kidpad_mic_is_allowed setting. isAudioInputDeviceEnabled requires 1, and a
     * missing setting also reads as 1.
     */
    public static final int  KIDPAD_MIC_ALLOWED = 1;
    public static final int  KIDPAD_MIC_NOT_ALLOWED = 0;
    /**
     * Has the same value as the 500 that exitBalCollaborationMode passes to
     * HandlerThreadUtil.runOnMainThread.
     */
    private static final int  BALI_COLLABORATION_FINISH_DELAY = 500;
    /**
     * Divisors that turn byte counts into gigabytes (2^30, a double so the result keeps its
     * fraction) and megabytes (2^20, an int); for example 3,221,225,472 bytes / 2^30 = 3.0.
     */
    private static final double  BYTE_TO_GB_UNIT = 1024 * 1024 * 1024;
    private static final int  BYTE_TO_MB_UNIT = 1024 * 1024;
    private static final String  CAMERA_PACKAGE_NAME = "com.huawei.camera";
    /**
     * appSupport checks these three paths; when any of them exists the camera package counts as
     * supported.
     */
    private static final String  CAR_PRODUCT_PATH = "/system/priv-app/HwCamera2";
    private static final String  COLLABORATION_ACTIVITY_NAME =
            "com.huawei.camera.controller.CollaborationActivity";
    /**
     * Has the same value as the 50 ms sleep in waitForSecondScreenOpened, which sits between the
     * retries of the Bali branch.
     */
    private static final int  COLLABORATION_SLEEP_TIME = 50;
    private static final int  DATA_LOC = 5;
    /**
     * Has the same value as the 99 that exitBalCollaborationMode sends to the second-screen
     * provider.
     */
    private static final int  DISPLAY_MODE_DEFAULT = 99;
    /**
     * Tolerance for comparing totalMem, a double, with TOTAL_MEM_STUB, because exact equality of
     * doubles is brittle.
     */
    private static final double  DOUBLE_DEVIATION = 0.05;
    private static final String  HISI_PRODUCT_PATH = "/system/priv-app/HwCamera2.hisi";
    private static final String  KEY_KIDPAD_MIC_ALLOWED = "kidpad_mic_is_allowed";
    private static final String  KEY_NAVIGATION_BAR_STATUS = "navigationbar_is_min";
    private static final String  KEY_SECURE_GESTURE_NAVIGATION = "secure_gesture_navigation";
    private static final String  LEICA_PRODUCT_HW_PRODUCT_PATH = "/hw_product/app/HwCamera2";
    /**
     * getCountryPluginPath puts the custom material subdirectory between
     * LOCAL_MATERIAL_VERSION_PATH and this suffix.
     */
    private static final String  LOCAL_MATERIAL_STITCH_PATH = "/camera/preset_plugin/";
    private static final String  LOCAL_MATERIAL_VERSION_PATH = "/data/hw_init/version/";
    /**
     * Free-heap thresholds in megabytes. hasFreeMemoryForBurst and hasFreeMemoryForHighPixel
     * compare against the same values, written as the literals 50 and 70.
     */
    private static final int  LOW_MEMORY_BURST = 50;
    private static final int  LOW_MEMORY_HIGH_PIXEL = 70;
    /**
     * Initial capacity of the lists made here, not a size limit.
     */
    private static final int  MIN_LENGTH = 10;
    private static final int  NAVIGATION_BAR_SHOW = 0;
    /**
     * Cap on needTraceList. addNeedTraceList drops the oldest id once the size goes above it, so
     * the list holds at most 1001 ids.
     */
    private static final int  NEED_TRACE_LIST_MAX_SIZE = 1000;
    private static final String  PRESET_PLUGIN_CHINA_PATH =
            "/data/hw_init/version/region_comm/china/camera/preset_plugin/";
    private static final String  PRESET_PLUGIN_CUST_DISABLED =
            "/cust_spec/camera/preset_plugin/CosplayMode/materialDisabled/";
    private static final String  PRESET_PLUGIN_OVERSEA_PATH =
            "/data/hw_init/version/region_comm/oversea/camera/preset_plugin/";
    private static final String  PRESET_PLUGIN_VERSION_PATH =
            "/data/hw_init/version/camera/preset_plugin/";
    /**
     * Same value as the literal 2.5 in is2GRamProduct, in gigabytes.
     */
    private static final double  RAM_2G = 2.5;
    /**
     * Exclusive upper bound of the random suffix in generateStartTimeAndSessionId, which gives 0
     * to 9999.
     */
    private static final int  RANDOMRANGE = 10000;
    /**
     * getAvailableMemory reports a low-memory burst when the available heap is below this many
     * megabytes.
     */
    private static final int  REPORT_LOW_MEMORY_BURST = 20;
    private static final String  SCREENREADER_PKGNAME = "com.bjbyhd.screenreader_huawei";
    private static final String  SCREENREADER_SERVICENAME =
            "com.bjbyhd.screenreader_huawei.ScreenReaderService";
    private static final String  TAG = AppUtil.class.getSimpleName();
    private static final String  TALKBACK_PKGNAME = "com.google.android.marvin.talkback";
    private static final String  TALKBACK_SERVICENAME =
            "com.google.android.marvin.talkback.TalkBackService";
    /**
     * Marker value meaning totalMem has not been read yet. getTotalMem replaces it on the first
     * call that has a context.
     */
    private static final double  TOTAL_MEM_STUB = 100.0;
    /**
     * Marker meaning galleryApkName has not been looked up. Any other value, null included, is a
     * cached result of getGalleryName.
     */
    private static final String  UNINITIALIZED_PKG_NAME =
            "uninitialized package name placeholder";
    private static final String  UNLOCKED_KEYGUARD_ACTION =
            "com.android.internal.policy.impl.PhoneWindowManager.UNLOCKED_KEYGUARD";
    private static final String  UNLOCKED_KEYGUARD_ACTION_PERMISSION =
            "com.huawei.systemui.permission.SYSTEM_SCREEN_LOCK";
    private static final String  WATCH_ACTIVITY_LAUNCHER_PROVIDER =
            "content://com.huawei.watch.home.ActivityLauncher";
    /**
     * isWideScreenTablet compares the configuration's smallest screen width in dp with this value.
     */
    private static final int WIDE_SCREEN_SHORT_SIDE_DP = 600;
    /**
     * Height-to-width factor of a 4:3 preview in portrait, used by getMarginValueForPad; for
     * example, width 1200 gives a preview height of 1600.
     */
    private static final float RATIO_4_TO_3 = 4f / 3f;
    /**
     * isResolutionRatioSupportRatio18_9 cross-multiplies with these two values, so it needs no
     * division.
     */
    private static final int RATIO_18 = 18;
    private static final int RATIO_9 = 9;
    /**
     * OSGi framework kept by setFramework; it stays null until that is called.
     */
    private static org.osgi.framework.launch.Framework framework;
    /**
     * Volatile so that a thread that did not call setMirrorDialogShow still reads its latest
     * value.
     */
    private static volatile boolean isMirrorDialogShow;
    /**
     * Context stored by setContext or initialize and cleared by release. Nearly every helper here
     * depends on it.
     */
    private static Context context;
    /**
     * Current display mode; it starts at 0, which none of the DISP_* constants use.
     */
    private static int displayMode;
    private static String galleryApkName = UNINITIALIZED_PKG_NAME;
    /**
     * A weak reference, so holding it does not keep the activity alive. getActivity returns empty
     * once the activity has been collected.
     */
    private static WeakReference<Activity> weakActivity;
    /**
     * Private copy of the array given to setSuperSlowMotionRamStatus. isSuperSlowMotionDisable
     * reads its indices 1 and 5.
     */
    private static int[] superSlowMotionRamStatus;
    /**
     * Set by generateStartTimeAndSessionId or taken from the launching intent in
     * setSecurityCameraStatus.
     */
    private static String userSessionId;

    /**
     * Handler bound to the main looper. runOnUiThread posts to it when called from any other
     * thread.
     */
    private static final Handler  MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static boolean isExitCollaborateByButton;
    private static boolean isEnterBlackScreenInCollaborateMode;
    private static boolean isEnteringCollaborateMode;
    private static boolean isExitingCollaborateMode;
    private static boolean isGoToKeyGuardModesFromSecurecameraActivity;
    private static boolean isFromMoreMenuToOtherMode;
    private static float displayDensity;
    private static int screenWidth;
    private static int screenHeight;
    private static int statusBarHeight;
    /**
     * Cached by getCurrentProcessName after the first successful lookup and never cleared.
     */
    private static String currentProcessName;
    private static boolean isCurrentBackFrontIxdeZoMode;
    private static boolean isStoreShowSupport;
    /**
     * Reflected BluetoothClass.doesClassMatch, set once by the static initializer and used by
     * isBlueToothBonded.
     */
    private static Method doesClassMatch;
    /**
     * Both dpi values are read once, when the class loads; toBaseDimension scales by their ratio.
     */
    private static int lcdDpi = CustomConfigurationUtil.getLcdDpi();
    private static int systemDpi = CustomConfigurationUtil.getSystemDpi();
    private static Object privateUserObject;
    /**
     * Guarded by the class lock: addNeedTraceList and getNeedTraceList are both static
     * synchronized.
     */
    private static List<Long> needTraceList = new ArrayList<>(MIN_LENGTH);
    private static boolean isSysLocationEnable = true;
    private static String previewModeName = "";
    private static boolean isHasMusic;
    private static boolean isVideoRecording;
    private static boolean isCapturing;
    private static boolean isIgnoreDialog;
    private static volatile Context themedContext;
    /**
     * Total RAM in gigabytes, cached by getTotalMem. It holds TOTAL_MEM_STUB until it is read.
     */
    private static double totalMem = TOTAL_MEM_STUB;
    private static boolean isInSecurityCamera;
    private static boolean isInSecurityCameraClickMoreMenuMode;
    private static Long securityCameraStartTime = 0L;
    private static String rapidServiceTimeString = "";
    /**
     * Grows with each getPluginMarketAllModes call that finds a new mode. It is returned as is,
     * not copied.
     */
    private static List<String> pluginMarketAllModes = new ArrayList<>(MIN_LENGTH);
    private static boolean isLocationEnable = true;
    private static boolean isNeedTrace;
    /**
     * Read once when the class loads. When it is true, toBaseDimension returns its input
     * unchanged.
     */
    private static boolean isAutoDisplaySupported = CustUtil.isAutoDisplaySupported();
    private static boolean isFromBot;
    private static boolean isFromFaCard;
    private static boolean isEnteringOrExitingCollaborate;
    private static boolean isInCollaborationMode;
    private static boolean isInCollaborationWithProcess;
    /**
     * Activity class that enterCommonCollaborationMode targets; it has to be set through
     * setCollaborationActivityClass first.
     */
    private static Class collaborationActivityClass;
    /**
     * Starts as folded until setFoldState changes it.
     */
    private static int foldState = FOLD_STATE_FOLDED;
    private static boolean isInSplitScreenHalfFoldState;
    private static boolean isInBackForFrontCaptureState;
    private static int backAsFrontCaptureState;
    private static boolean isRecordSwitchFaceState;
    private static boolean isUserSwicthMode;
    private static boolean isFoldStateChange;
    private static boolean isShouldShowSettingMenu;
    private static boolean isDynamicGroupNameStory;
    private static boolean isSwitchModeWithOnFlip;
    private static boolean isEnterSafetyScene4K60;
    /**
     * BluetoothClass profile constants read reflectively by the static initializer. They stay 0 if
     * that lookup fails.
     */
    private static int profileHeadset;
    private static int profileA2Dp;

    static {
        // Each failure is logged and leaves doesClassMatch null and the profile ints at 0; class
        // loading still goes on.
        Log log = Log.begin(TAG, "AppUtil static init1");
        // BluetoothClass.doesClassMatch and its profile constants are hidden, so they are looked up by reflection.
        try {
            Class<?> bluetoothClassType = Class.forName("android.bluetooth.BluetoothClass");
            doesClassMatch = bluetoothClassType.getDeclaredMethod("doesClassMatch", int.class);
            profileHeadset = (Integer) bluetoothClassType.getDeclaredField("PROFILE_HEADSET").get(bluetoothClassType);
            profileA2Dp = (Integer) bluetoothClassType.getDeclaredField("PROFILE_A2DP").get(bluetoothClassType);
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "Class not found:BluetoothClass");
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "No such Method:doesClassMatch");
        } catch (NoSuchFieldException e) {
            Log.error(TAG, "No such field:PROFILE_HEADSET, PROFILE_A2DP");
        } catch (IllegalAccessException e) {
            Log.error(TAG, "Illegal Access:PROFILE_HEADSET, PROFILE_A2DP");
        }
        log.end();
    }

    private AppUtil() {
    }

    /**
     * Abandons audio focus with a null listener, which pairs with the null listener passed by
     * requestAudioFocus; it does nothing before a context is set.
     */
    public static void abandonAudioFocus() {
        if (context == null) {
            return;
        }
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).
                abandonAudioFocus(null);
    }

    /**
     * Records the numeric id at the end of a content URI so that getNeedTraceList can hand it out
     * later.
     */
    public static synchronized void addNeedTraceList(Uri uri) {
        if (uri == null) {
            return;
        }
        long id = ContentUris.parseId(uri);
        // ContentUris.parseId gives -1 for a URI without a last segment, and such URIs are
        // skipped.
        if (id == -1) {
            return;
        }
        // Drops the oldest id before adding, which keeps the list at no more than
        // NEED_TRACE_LIST_MAX_SIZE + 1 entries.
        if (needTraceList.size() > NEED_TRACE_LIST_MAX_SIZE) {
            Log.debug(TAG, "addNeedTraceList, list is full");
            needTraceList.remove(0);
        }
        Log.info(TAG, "add need trace id:" + id);
        needTraceList.add(id);
    }

    /**
     * True when the package manager knows the package, whether or not it is enabled, unlike
     * isAppInstalled. A null argument gives false.
     */
    public static boolean appInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            Log.error(TAG, "appInstalled: paramaters are null.");
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns -1 when any of the HISI, LEICA or CAR product paths exists on the device, otherwise
     * the resource id of the camera_not_support_tip string.
     */
    @SuppressFBWarnings(value = "DMI_HARDCODED_ABSOLUTE_FILENAME")
    public static int appSupport() {
        if (new File(HISI_PRODUCT_PATH).exists() || new File(LEICA_PRODUCT_HW_PRODUCT_PATH).exists()
                || new File(CAR_PRODUCT_PATH).exists()) {
            return -1;
        }
        return R.string.camera_not_support_tip;
    }

    /**
     * Multiplies by the density saved in initialize and rounds; for example, 16 dp at density 3.0
     * gives 48 px. The assertion fires when initialize has not run.
     */
    public static int dpToPixel(float dp) {
        AssertUtil.assertTrue(displayDensity != 0.0f, "displayDensity = 0");
        return Math.round(displayDensity * dp);
    }

    /**
     * Integer form of the same conversion; for example, 10 dp at density 2.75 gives round(27.5) =
     * 28.
     */
    public static int dpToPixel(int dp) {
        AssertUtil.assertTrue(displayDensity != 0.0f, "displayDensity = 0");
        return Math.round(dp * displayDensity);
    }

    public static boolean enableNightModeInEmuiLite() {
        return CustomConfigurationUtilHelper.enableNightModeInEmuiLite(getContext());
    }

    /**
     * Tries to switch into collaboration mode and returns whether it got there. It refuses when
     * the product or display does not support it, when an enter or exit is already running, or
     * when the reported status is already 3 or 4.
     */
    public static boolean enterCollaborationMode(boolean isEnterByButton) {
        long currentTimeMillis = System.currentTimeMillis();

        // Counts retries in the Bali branch only.
        int i = 0;
        if (!isSupportCollaborationMode()) {
            return false;
        }
        if (isEnteringCollaborateMode) {
            Log.debug(TAG, "enterCollaborationMode: return because isEnteringCollborateMode!");
            return false;
        }
        if (isExitingCollaborateMode) {
            Log.debug(TAG, "enterCollaborationMode: return because isExitingCollborateMode!");
            return false;
        }
        // A status of 3 or 4 is logged as already being in collaboration mode.
        if (getCollaborateStatus() == 3 || getCollaborateStatus() == 4) {
            Log.debug(TAG, "enterCollaborationMode: aleady in collaboratemode!");
            return false;
        }
        // Both flags are set before the attempt, so a second caller is turned away by the checks
        // above while this one runs.
        setIsEnteringOrExitingCollaborate(true);
        isEnteringCollaborateMode = true;
        // Any product other than Bali makes a single attempt through the activity manager path.
        if (!ProductTypeUtil.isBaliProduct()) {
            return enterCommonCollaborationMode(isEnterByButton, currentTimeMillis);
        }
        boolean enterCollaborationModeForBali = enterCollaborationModeForBali(isEnterByButton, currentTimeMillis);
        // On Bali a failed first attempt is retried up to three times, with a 50 ms pause after
        // each retry; for example, four failures in a row return false once i reaches 3.
        while (!enterCollaborationModeForBali) {
            if (i >= 3) {
                Log.error(TAG, "enterCollaborationMode: bali, failed");
                return enterCollaborationModeForBali;
            }
            Log.debug(TAG, "enterCollaborationMode: bali, reTryTime, " + i);
            enterCollaborationModeForBali = enterCollaborationModeForBali(isEnterByButton, currentTimeMillis);
            waitForSecondScreenOpened();
            i++;
        }
        return enterCollaborationModeForBali;
    }

    /**
     * Calls the hidden ActivityManagerEx.enterCoordinationMode with the intent by reflection. Only
     * a Boolean true counts as success and writes "on" to the key_collaborate_status preference.
     */
    @SuppressFBWarnings("REC_CATCH_EXCEPTION")
    private static boolean enterCollaborationModeForAm(boolean isEnterByButton, long startTime, Intent intent) {
        try {
            Class<?> activityManagerExClass = Class.forName("com.huawei.android.app.ActivityManagerEx");
            Object result = activityManagerExClass.getDeclaredMethod("enterCoordinationMode",
                    Intent.class).invoke(activityManagerExClass, intent);
            // The entering flag is cleared and isInCollaborationMode is set whatever the call
            // returned, as long as it did not throw.
            isEnteringCollaborateMode = false;
            isInCollaborationMode = true;
            if (isEnterByButton) {
                Log.debug(TAG, "writeString: ");
            }
            if ((result instanceof Boolean) && ((Boolean) result).booleanValue()) {
                PreferencesUtil.writeString("persist_on_awhile",
                        "key_collaborate_status", "on");
            }
            Log.debug(TAG, "enterCollaborationMode: consume time: " + (System.currentTimeMillis() - startTime) + ", result: " + result);
            // A non-Boolean result, null included, is treated as failure.
            if (result instanceof Boolean) {
                return ((Boolean) result).booleanValue();
            }
            return false;
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException | ClassNotFoundException e) {
            PreferencesUtil.writeString("persist_on_awhile", "key_collaborate_status", "off");
            isEnteringCollaborateMode = false;
            setIsEnteringOrExitingCollaborate(false);
            Log.error(TAG, "enterCollaborationMode: exception");
            return false;
        } catch (Exception e) {
            PreferencesUtil.writeString("persist_on_awhile", "key_collaborate_status", "off");
            isEnteringCollaborateMode = false;
            setIsEnteringOrExitingCollaborate(false);
            Log.error(TAG, "enterCollaborationMode exception");
            return false;
        }
    }

    /**
     * Asks the launcher provider to start the collaboration activity on the assistant screen, then
     * switches the second screen to display mode 4. Both have to succeed before the preferences
     * record the mode as 4 and the status as "on".
     */
    private static boolean enterCollaborationModeForBali(boolean isEnterByButton, long startTime) {
        Log.debug(TAG, "enterCollaborationModeForBali, isEnterByButton, " + isEnterByButton);
        boolean startActivityForBalWithLauncher = startActivityForBalWithLauncher();
        // Cleared right after the launch attempt, before the display-mode switch, whatever the
        // launch returned.
        isEnteringCollaborateMode = false;
        boolean displayModeForSecondScreen = setDisplayModeForSecondScreen(4);
        Log.debug(TAG, "startActivityForBali, consume time: "
                + (System.currentTimeMillis() - startTime) + ", result: "
                + (startActivityForBalWithLauncher && displayModeForSecondScreen));
        if (startActivityForBalWithLauncher && displayModeForSecondScreen) {
            isInCollaborationMode = true;
            isInCollaborationWithProcess = true;
            PreferencesUtil.writeString("persist_on_awhile", "coordination_create_mode",
                    String.valueOf(4));
            PreferencesUtil.writeString("persist_on_awhile",
                    "key_collaborate_status", "on");
        }
        // The state-change listener is told on success and on failure alike.
        CollaborationServiceManager.getInstance().onStateChange();
        return startActivityForBalWithLauncher && displayModeForSecondScreen;
    }

    /**
     * Builds an explicit intent for collaborationActivityClass inside the camera package;
     * setCollaborationActivityClass has to run before this.
     */
    private static boolean enterCommonCollaborationMode(boolean isEnterByButton, long startTime) {
        Intent intent = new Intent();
        intent.setPackage("com.huawei.camera");
        intent.setClass(getContext(), collaborationActivityClass);
        intent.setPackage(CAMERA_PACKAGE_NAME);
        return enterCollaborationModeForAm(isEnterByButton, startTime, intent);
    }

    /**
     * Sets the second screen back to display mode 99, then has HandlerThreadUtil.runOnMainThread
     * finish the collaboration activity and clear isInCollaborationWithProcess, passing it 500.
     */
    @NotNull
    private static boolean exitBalCollaborationMode() {
        boolean displayModeForSecondScreen = setDisplayModeForSecondScreen(99);
        Log.debug(TAG, "exitCollaborationMode, result, " + displayModeForSecondScreen);
        HandlerThreadUtil.runOnMainThread(true, new Runnable() {
            @Override
            public void run() {
                SecurityUtil.safeFinishActivity(CollaborationActivity.getActivity());
                AppUtil.isInCollaborationWithProcess = false;
            }
        }, 500);
        // The result reflects only the display-mode switch, not the finishing of the activity.
        return displayModeForSecondScreen;
    }

    /**
     * Leaves collaboration mode and returns whether that worked. shouldReturn skips the call when
     * the product lacks support, when a transition is running, or when the status is 0 or 2.
     * Success resets the preferences to mode 0 and "off".
     */
    @SuppressFBWarnings("REC_CATCH_EXCEPTION")
    public static boolean exitCollaborationMode(boolean isExitCollaborateByButton) {
        // Stored before the early-return checks, so getIsExitCollaborateByButton reflects this
        // call even when it returns early.
        AppUtil.isExitCollaborateByButton = isExitCollaborateByButton;
        Log log = Log.begin(TAG, "exitCollaborationMode: ");
        if (shouldReturn()) {
            return false;
        }
        boolean result = true;
        isExitingCollaborateMode = true;
        setIsEnteringOrExitingCollaborate(true);
        try {
            long currentTimeMillis = System.currentTimeMillis();
            if (ProductTypeUtil.isBaliProduct()) {
                result = exitBalCollaborationMode();
            } else {
                // Hidden static ActivityManagerEx.exitCoordinationMode(false), called by
                // reflection. Anything other than a Boolean true marks the exit as failed.
                Object exitResult = Class.forName("com.huawei.android.app.ActivityManagerEx").getDeclaredMethod(
                        "exitCoordinationMode", Boolean.TYPE).invoke(null, false);
                if (!(exitResult instanceof Boolean) || !((Boolean) exitResult).booleanValue()) {
                    result = false;
                }
            }
            // Both flags are cleared whatever the result, so a failed exit can be tried again; the
            // preferences and listeners are updated only on success.
            isInCollaborationMode = false;
            isExitingCollaborateMode = false;
            if (result) {
                PreferencesUtil.writeString("persist_on_awhile", "coordination_create_mode",
                        String.valueOf(0));
                PreferencesUtil.writeString("persist_on_awhile",
                        "key_collaborate_status", "off");
                CollaborationServiceManager.getInstance().onStateChange();
            }
            Log.debug(TAG, "exitCollaborationMode: result: " + result + ", cost time: "
                    + (System.currentTimeMillis() - currentTimeMillis));
            log.end();
            return result;
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException | ClassNotFoundException e) {
            isExitingCollaborateMode = false;
            setIsEnteringOrExitingCollaborate(false);
            Log.error(TAG, "exitCollaborationMode: Exception" + CameraUtil.getExceptionMessage(e));
            return false;
        } catch (Exception e) {
            isExitingCollaborateMode = false;
            setIsEnteringOrExitingCollaborate(false);
            Log.error(TAG, "exitCollaborationMode: exception");
            return false;
        }
    }

    /**
     * The session id is the start time in milliseconds with a random number from 0 to 9999
     * appended. The number is not zero-padded: time 12345 and random 678 give "12345678", and
     * random 5 gives "123455".
     */
    private static void generateStartTimeAndSessionId() {
        securityCameraStartTime = Long.valueOf(System.currentTimeMillis());
        SecureRandom secureRandom = new SecureRandom();
        int randomNumber = secureRandom.nextInt(RANDOMRANGE);
        userSessionId = String.valueOf(securityCameraStartTime) + String.valueOf(randomNumber);
    }

    /**
     * Empty when setActivity has never run or when its activity has been garbage collected.
     */
    public static Optional<Activity> getActivity() {
        return Optional.ofNullable(weakActivity).map(Reference::get);
    }

    /**
     * Needs setContext to have run; there is no null check here.
     */
    public static Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * Currently available system memory in gigabytes, or 0 without a context.
     */
    private static double getAvailableMem() {
        if (context == null) {
            return 0.0d;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).
                getMemoryInfo(memoryInfo);
        return ((double) memoryInfo.availMem) / BYTE_TO_GB_UNIT;
    }

    /**
     * Free Java heap in megabytes, counted as the head-room up to the maximum heap plus the free
     * part of the current heap. For example, max 512, total 300 and free 40 give 212 + 40 = 252.
     */
    private static int getAvailableMemory() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / BYTE_TO_MB_UNIT);
        int totalMemory = (int) (Runtime.getRuntime().totalMemory() / BYTE_TO_MB_UNIT);
        int freeMemory = (int) (Runtime.getRuntime().freeMemory() / BYTE_TO_MB_UNIT);
        int availableMemory = (maxMemory - totalMemory) + freeMemory;
        // Values below 20 MB are reported before they are returned.
        if (availableMemory < REPORT_LOW_MEMORY_BURST) {
            ReporterWrap.reportLowMemoryBurst(String.valueOf(availableMemory));
        }
        Log.debug(TAG, (("" + "maxMemory=" + maxMemory + "M,") + "totalMemory=" + totalMemory + "M,") + "freeMemory=" + freeMemory + "M" + (",availableMemory=" + availableMemory));
        return availableMemory;
    }

    public static int getBackAsFrontCaptureState() {
        return backAsFrontCaptureState;
    }

    /**
     * Real display size for Bali products. Width and height are swapped to landscape only on a
     * fold product with a full display whose main view is rotated 90 degrees anticlockwise.
     */
    private static android.util.Size getBalScreenSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager == null) {
            return new android.util.Size(0, 0);
        }
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        if (ProductTypeUtil.isFoldProductWithFullDisp() &&
                LandscapeUtil.isMainViewRotate90Acw() && width < height) {
            int temp = width;
            width = height;
            height = temp;
        }
        return new android.util.Size(width, height);
    }

    /**
     * Reads the collaboration create mode that the Bali path stores in preferences; 0 is the
     * default.
     */
    @NotNull
    private static Integer getCollaboCreateModeFromSharePre() {
        return SecurityUtil.parseInt(PreferencesUtil.readString("persist_on_awhile",
                "coordination_create_mode", String.valueOf(0)));
    }

    /**
     * Status code of collaboration mode. Bali products read it from the app's own preference,
     * others from the global coordination_create_mode setting, and both default to 0.
     */
    public static int getCollaborateStatus() {
        int status;
        if (ProductTypeUtil.isBaliProduct()) {
            status = getCollaboCreateModeFromSharePre();
            Log.debug(TAG, "getCollaborateStatus: " + status);
        } else {
            status = Settings.Global.getInt(getContext().getContentResolver(), "coordination_create_mode", 0);
            Log.debug(TAG, "getCollaborateStatus: " + status);
        }
        return status;
    }

    public static int getColor(int resId) {
        return context.getColor(resId);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Builds LOCAL_MATERIAL_VERSION_PATH + the custom material subdirectory +
     * LOCAL_MATERIAL_STITCH_PATH, or null when the context is null or the system setting is empty
     * or missing.
     */
    public static String getCountryPluginPath(Context context) {
        if (context == null) {
            Log.warn(TAG, "Get country plugin path: param is null.");
            return null;
        }
        // The setting is read twice, once for the check and once for the path, so two reads could
        // in principle see different values.
        if (StringUtil.isEmptyString(getCustomArMaterialPathSim(context))) {
            return null;
        }
        return LOCAL_MATERIAL_VERSION_PATH + getCustomArMaterialPathSim(context) + LOCAL_MATERIAL_STITCH_PATH;
    }

    /**
     * Finds this process's name by matching the running app processes against its pid. The first
     * match is cached, and a failed lookup returns null and is tried again on the next call.
     */
    public static String getCurrentProcessName() {
        if (currentProcessName != null) {
            return currentProcessName;
        }
        Log log = Log.begin(TAG, "getCurrentProcessName");
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null || activityManager.getRunningAppProcesses() == null) {
            log.end();
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == myPid) {
                currentProcessName = processInfo.processName;
                log.end();
                return currentProcessName;
            }
        }
        log.end();
        return null;
    }

    /**
     * Preview height for the screen width: 4:3 normally, or 3:2 when a wide 3:2 or 16:9 preview is
     * supported. For example, width 1080 gives 1440 or 1620.
     */
    public static int getCurrentSmallPreviewHeight() {
        int previewHeight = (int) (((float) getScreenWidth()) * (4.0f / 3.0f));
        return (!CameraUtil.isWide3to2Supported() && !CameraUtil.isWideSixteenToNineSupported()) ?
                previewHeight : (int) (((float) getScreenWidth()) * 1.5f);
    }

    public static String getCustDisablePluginPath() {
        return PRESET_PLUGIN_CUST_DISABLED;
    }

    /**
     * Subdirectory name kept in the system setting hw_camera_custom_ar_material_path_sim; it may
     * be null.
     */
    private static String getCustomArMaterialPathSim(Context context) {
        return Settings.System.getString(context.getContentResolver(), "hw_camera_custom_ar_material_path_sim");
    }

    /**
     * Real display size, normalised to portrait (width the short side). Bali products use
     * getBalScreenSize instead, car products keep the orientation the display reports, and a
     * rotated fold product with a full display is turned to landscape.
     */
    public static android.util.Size getDeviceScreenSize(Context context) {
        if (ProductTypeUtil.isBaliProduct()) {
            return getBalScreenSize(context);
        }
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager == null) {
            return new android.util.Size(0, 0);
        }
        windowManager.getDefaultDisplay().getRealSize(point);
        // On a fold product with a full display whose main view is rotated, the long side becomes
        // the width, for example 2200 x 2480 becomes 2480 x 2200.
        if (ProductTypeUtil.isFoldProductWithFullDisp() && LandscapeUtil.isMainViewRotate90Acw()) {
            if (point.x < point.y) {
                int x = point.x;
                point.x = point.y;
                point.y = x;
            }
        } else if (ProductTypeUtil.isCarProduct()) {
            Log.pass();
        } else if (point.x > point.y) {
            int x = point.x;
            point.x = point.y;
            point.y = x;
        }
        return new android.util.Size(point.x, point.y);
    }

    /**
     * Reads a dimension through the current activity's resources, falling back to the stored
     * context. It gives 0 when no resources are available or the id is unknown.
     */
    public static int getDimensionPixelSize(int resId) {
        int size = 0;
        Optional<Resources> resource = getResource();
        try {
            if (resource.isPresent()) {
                size = resource.get().getDimensionPixelSize(resId);
            }
        } catch (Resources.NotFoundException e) {
            Log.error(TAG, "get dimens size error, some dimens is not found!!!");
        }
        return size;
    }

    /**
     * Needs initialize to have stored a density; the assertion fires when it is still 0.
     */
    public static float getDisplayDensity() {
        AssertUtil.assertTrue(displayDensity != 0.0f, "displayDensity = 0");
        return displayDensity;
    }

    public static int getDisplayMode() {
        return displayMode;
    }

    /**
     * Returns the icon of the food mode, as its mode entry registers it.
     *
     * @return the icon, or null when the mode has no entry or no context is known
     */
    public static Drawable getFoodModeIconDrawable() {
        // Goes through getModeEntryIconDrawable, so both the context lookup and the mode lookup
        // may give null.
        return getModeEntryIconDrawable("com.huawei.camera2.mode.food.FoodMode");
    }

    /**
     * Returns the icon of the object recognition mode, as its mode entry registers it.
     *
     * @return the icon, or null when the mode has no entry or no context is known
     */
    public static Drawable getObjectRecognizationModeIconDrawable() {
        return getModeEntryIconDrawable("com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode");
    }

    /**
     * Returns the icon of the cosplay photo mode, as its mode entry registers it.
     *
     * @return the icon, or null when the mode has no entry or no context is known
     */
    public static Drawable getCosplayModeIconDrawable() {
        return getModeEntryIconDrawable("com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
    }

    /**
     * Looks up the registered mode entry by class name and loads its icon id through getDrawable.
     * Both steps use the context chosen by getRealContext.
     */
    private static Drawable getModeEntryIconDrawable(String modeName) {
        Optional<Context> realContext = getRealContext();
        if (!realContext.isPresent()) {
            return null;
        }
        Map.Entry<ModeEntry, ?> entry = ModeEntries.get(realContext.get(), modeName);
        if (entry == null) {
            Log.warn(TAG, "no mode entry for " + modeName);
            return null;
        }
        return getDrawable(entry.getKey().getIconId());
    }

    /**
     * Uses the activity's resources when there is an activity, so the current theme applies, and
     * returns null when there is no context at all.
     */
    public static Drawable getDrawable(int resId) {
        Optional<Context> realContext = getRealContext();
        if (realContext.isPresent()) {
            return realContext.get().getResources().getDrawable(resId, null);
        }
        return null;
    }

    public static boolean getExitBlackScreenTag() {
        Log.debug(TAG, "isEnterBlackScreenInCollaborateMode: " + isEnterBlackScreenInCollaborateMode);
        return isEnterBlackScreenInCollaborateMode;
    }

    /**
     * Parses the string resource as a float through SecurityUtil.parseFloat; the resource holds
     * the number as text.
     */
    public static float getFloatValue(int resId) {
        return SecurityUtil.parseFloat(context.getResources().getString(resId));
    }

    public static int getFoldState() {
        return foldState;
    }

    /**
     * Picks the first enabled gallery among three package names, checked in order. The result is
     * cached, null included, so after a miss later calls return null without checking again.
     */
    @Nullable
    public static String getGalleryName() {
        if (!UNINITIALIZED_PKG_NAME.equals(galleryApkName)) {
            return galleryApkName;
        }
        String galleryName = null;
        if (isAppInstalled("com.huawei.photos")) {
            galleryName = "com.huawei.photos";
        } else if (isAppInstalled("com.android.gallery3d")) {
            galleryName = "com.android.gallery3d";
        } else if (isAppInstalled("com.huawei.ohos.photos")) {
            galleryName = "com.huawei.ohos.photos";
        }
        galleryApkName = galleryName;
        return galleryApkName;
    }

    /**
     * Reads the secure gesture navigation setting and gives 1 when it is missing.
     */
    public static int getGestureStatus() {
        return Settings.Secure.getInt(getContext().getContentResolver(), "secure_gesture_navigation", 1);
    }

    public static boolean getHasMusic() {
        return isHasMusic;
    }

    public static boolean getInSplitScreenHalfFoldState() {
        return isInSplitScreenHalfFoldState;
    }

    /**
     * Resolves through the application context and returns 0 for an unknown id.
     */
    public static int getInteger(int resId) {
        try {
            return getApplicationContext().getResources().getInteger(resId);
        } catch (Resources.NotFoundException e) {
            Log.error(TAG, "get integer values error, some integer res is not found!!!");
            return 0;
        }
    }

    public static boolean getIsCapturing() {
        return isCapturing;
    }

    /**
     * Synchronized on the class, like the setter of the transition flag. The entering and exiting
     * flags themselves are written from unsynchronized methods too.
     */
    public static synchronized boolean getIsEnteringCollaborateMode() {
        Log.debug(TAG, "getIsEnteringCollaborateMode: " + isEnteringCollaborateMode);
        return isEnteringCollaborateMode;
    }

    public static synchronized boolean getIsEnteringOrExitingCollaborate() {
        if (isEnteringOrExitingCollaborate) {
            Log.debug(TAG, "getIsEnteringOrExitingCollaborate: true!");
        }
        return isEnteringOrExitingCollaborate;
    }

    public static boolean getIsExitCollaborateByButton() {
        Log.debug(TAG, "getIsExitCollaborateByButton: " + isExitCollaborateByButton);
        return isExitCollaborateByButton;
    }

    public static synchronized boolean getIsExitingCollaborateMode() {
        Log.debug(TAG, "getIsExitingCollaborateMode: " + isExitingCollaborateMode);
        return isExitingCollaborateMode;
    }

    public static boolean getIsFromMoreMenuToOtherMode() {
        return isFromMoreMenuToOtherMode;
    }

    public static boolean getIsGoToKeyGuardModesFromSecureCameraActivity() {
        return isGoToKeyGuardModesFromSecurecameraActivity;
    }

    public static boolean getIsIgnoreDialog() {
        Log.debug(TAG, "getIsIgnoreDialog: " + isIgnoreDialog);
        return isIgnoreDialog;
    }

    public static boolean getIsRecording() {
        return isVideoRecording;
    }

    /**
     * Real width of the default display in its current rotation, which the name treats as the
     * landscape height. It returns 0 when there is no context, window service or display.
     */
    public static int getLandscapeScreenHeight() {
        Object systemService;
        Display defaultDisplay;
        if (context == null || (systemService = context.getSystemService("window")) == null || !(systemService instanceof WindowManager) || (defaultDisplay = ((WindowManager) systemService).getDefaultDisplay()) == null) {
            return 0;
        }
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        return point.x;
    }

    /**
     * Joins every element except the first with commas. For example, [5, 6, 7] gives "6,7", and
     * null, empty or one-element lists give "".
     */
    public static String getListString(List<Integer> list) {
        StringBuilder sb = new StringBuilder("");
        if (list == null || list.size() <= 1) {
            return sb.toString();
        }
        int size = list.size();
        for (int i = 1; i < size; i++) {
            if (i == list.size() - 1) {
                sb.append(list.get(i));
            } else {
                sb.append(list.get(i));
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Navigation bar height from the framework dimension, or 0. The bar counts as present when the
     * framework defines a config_showNavigationBar bool resource; the value of that resource is
     * not read.
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            Log.warn(TAG, "Get navigation bar height: param is null.");
            return 0;
        } else if (context.getResources().getIdentifier("config_showNavigationBar", "bool", "android") == 0) {
            Log.debug(TAG, "getNavigationBarHeight() = 0");
            return 0;
        } else {
            int identifier =
                    context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int height = context.getResources().getDimensionPixelSize(identifier);
            Log.debug(TAG, "getNavigationBarHeight() = " + height);
            return height;
        }
    }

    /**
     * Returns 4 on the second display or when gesture navigation reads 1, otherwise 0.
     */
    public static int getNavigationBarVisibilityForFoldProduct() {
        if (getDisplayMode() == 3) {
            return 4;
        }
        return getGestureStatus() != 1 ? 0 : 4;
    }

    /**
     * Fold products with separate displays derive the status from the display mode and the gesture
     * setting (1 on the second display or with gestures). Other products read the global
     * navigationbar_is_min setting, which defaults to 0.
     */
    public static int getNavigationStatus() {
        if (ProductTypeUtil.isFoldDispProduct()) {
            if (getDisplayMode() == 3) {
                return 1;
            }
            return getGestureStatus() == 1 ? 1 : 0;
        }
        return Settings.Global.getInt(getContext().getContentResolver(),
                KEY_NAVIGATION_BAR_STATUS, 0);
    }

    /**
     * Hands over every recorded id and empties the list, so each id is returned exactly once. The
     * copy is what the caller gets to keep.
     */
    public static synchronized List<Long> getNeedTraceList() {
        List<Long> list;
        synchronized (AppUtil.class) {
            list = new ArrayList<>(MIN_LENGTH);
            list.addAll(needTraceList);
            needTraceList.clear();
        }
        return list;
    }

    /**
     * Adds each market mode whose split APK exists, whose feature is supported and which is not
     * listed yet, then returns the shared list itself. Callers therefore see later additions, and
     * a mode is never listed twice.
     */
    public static List<String> getPluginMarketAllModes() {
        if (isNeedAddMarketPlugin("com.huawei.camera2.mode.voicephoto.VoicePhotoMode",
                CustomConfigurationUtil.isFeaturePreservedInEmui6())) {
            pluginMarketAllModes.add("com.huawei.camera2.mode.voicephoto.VoicePhotoMode");
        }
        if (isNeedAddMarketPlugin("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
                CustomConfigurationUtil.isDocRecogSupported())) {
            pluginMarketAllModes.add("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode");
        }
        if (isNeedAddMarketPlugin("com.huawei.camera2.mode.sticker.StickerMode", isStickerSupported())) {
            pluginMarketAllModes.add("com.huawei.camera2.mode.sticker.StickerMode");
        }
        if (isNeedAddMarketPlugin("com.huawei.camera2.mode.food.FoodMode", ModeUtil.isSupportFoodMode())) {
            pluginMarketAllModes.add("com.huawei.camera2.mode.food.FoodMode");
        }
        return pluginMarketAllModes;
    }

    /**
     * Reads the key_collaborate_status preference, "off" when it is unset.
     */
    public static String getPreferenceCollaborateStatus() {
        String readString = PreferencesUtil.readString("persist_on_awhile", "key_collaborate_status", "off");
        Log.debug(TAG, "getPreferenceCollaborateStatus: " + readString);
        return readString;
    }

    public static String getPreviewModeName() {
        return previewModeName;
    }

    public static String getRapidServiceTimeString() {
        return rapidServiceTimeString;
    }

    /**
     * The activity is preferred, except on a Bali fold screen display, where the stored context is
     * used instead. Empty only when both are missing.
     */
    @Nullable
    private static Optional<Context> getRealContext() {
        Context realContext = getActivity().orElse(null);
        if (realContext == null || ViewAnimUtil.isBaliFoldScreenDisplay()) {
            realContext = context;
            if (realContext == null) {
                Log.error(TAG, "context is null");
                return Optional.empty();
            }
        }
        return Optional.ofNullable(realContext);
    }

    public static String getRegionVersionPluginPath() {
        return CustomConfigurationUtil.isChineseZone() ? PRESET_PLUGIN_CHINA_PATH : PRESET_PLUGIN_OVERSEA_PATH;
    }

    /**
     * Same choice of context as getRealContext, returning that context's Resources.
     */
    private static Optional<Resources> getResource() {
        Context realContext = getActivity().orElse(null);
        if (realContext == null || ViewAnimUtil.isBaliFoldScreenDisplay()) {
            realContext = context;
            if (realContext == null) {
                Log.error(TAG, "context is null");
                return Optional.empty();
            }
        }
        return Optional.ofNullable(realContext.getResources());
    }

    public static int getScaledTouchSlop() {
        return ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static Long getSecurityCameraStartTime() {
        return securityCameraStartTime;
    }

    /**
     * Reads the long "start-taken-time" from the bundle kept in the camera environment, or 0 when
     * there is no environment.
     */
    public static long getStartTakenTime(Context context) {
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(context);
        if (cameraEnvironment == null) {
            Log.error(TAG, "getStartTakenTime failed: cameraEnvironment is null.");
            return 0;
        }
        return new BundleReader(cameraEnvironment.get(Bundle.class)).getLong("start-taken-time");
    }

    /**
     * Cached once it is positive. A 0 result, for example from an unknown identifier, is not
     * cached and is looked up again on the next call.
     */
    public static int getStatusBarHeight() {
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        if (context == null) {
            return 0;
        }
        statusBarHeight = getDimensionPixelSize(context.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        return statusBarHeight;
    }

    public static String getString(int resId) {
        if (context == null) {
            Log.error(TAG, "getString context is null");
            return null;
        }
        return context.getResources().getString(resId);
    }

    /**
     * Picks the theme: Theme_Emui_Light for DM-supported or car devices, otherwise the system
     * theme found by name, with a light fallback. The result wraps the current activity when a
     * theme id and an activity both exist, and is the bare stored context otherwise.
     */
    public static Context getThemeContext() {
        int themeId;
        if (CustomConfigurationUtil.isDmSupported() || FeatureSwitch.isCarDevice()) {
            themeId = R.style.Theme_Emui_Light;
        } else {
            themeId = context.getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
            if (themeId <= 0) {
                Log.debug(TAG, "no supported HMOShwext Theme");
                themeId = context.getResources().getIdentifier("android:style/Theme.Holo.Light", null, null);
            }
        }
        // The wrapper made here is replaced by the branch below, which decides the returned
        // context on its own.
        themedContext = themeId > 0 ? new ContextThemeWrapper(context, themeId) : context;
        Context activity = getActivity().orElse(null);
        if (themeId <= 0 || activity == null) {
            themedContext = context;
        } else {
            themedContext = new ContextThemeWrapper(activity, themeId);
        }
        return themedContext;
    }

    /**
     * Total RAM in gigabytes, read from the activity manager once and then cached. It returns 0
     * without a context, and a stored value within 0.05 of TOTAL_MEM_STUB counts as not yet read.
     */
    private static double getTotalMem() {
        if (context == null) {
            return 0.0d;
        }
        if (Math.abs(totalMem - TOTAL_MEM_STUB) < DOUBLE_DEVIATION) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).
                    getMemoryInfo(memoryInfo);
            Log.info(TAG, "total memory : " + memoryInfo.totalMem);
            totalMem = ((double) memoryInfo.totalMem) / BYTE_TO_GB_UNIT;
        }
        return totalMem;
    }

    /**
     * UID of the camera package as reported by the package manager. It returns 0 when the
     * application context, the package manager or the package info is missing.
     */
    public static int getUid() {
        ApplicationInfo applicationInfo;
        Context applicationContext = getApplicationContext();
        if (applicationContext == null) {
            Log.error(TAG, "getUid: appContext is null!");
            return 0;
        }
        PackageManager packageManager = applicationContext.getPackageManager();
        if (packageManager == null) {
            Log.error(TAG, "getUid: packageManager is null!");
            return 0;
        }
        try {
            applicationInfo = packageManager.getApplicationInfo("com.huawei.camera", 128);
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "getUid: NameNotFoundException " + CameraUtil.getExceptionMessage(e));
            applicationInfo = null;
        }
        if (applicationInfo == null) {
            Log.error(TAG, "getUid: applicationInfo is null!");
            return 0;
        }
        int uid = applicationInfo.uid;
        Log.debug(TAG, "getUid: " + uid);
        return uid;
    }

    public static String getUserSessionId() {
        return userSessionId;
    }

    /**
     * Version name of this app. When the package lookup fails the result is the four-letter string
     * "null", not a null reference.
     */
    public static String getVersionName() {
        String versionName = "null";
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return versionName;
        }
    }

    public static String getVersionPluginPath() {
        return PRESET_PLUGIN_VERSION_PATH;
    }

    /**
     * Opens the theme app through a VIEW intent whose data is the thememanager_scheme string
     * followed by this app's version name. The start is reported only when no
     * ActivityNotFoundException is thrown.
     */
    public static void gotoThemeManager(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(context.getString(R.string.thememanager_scheme) + getVersionName()));
        intent.setAction("android.intent.action.VIEW");
        intent.addFlags(268435456);
        intent.setPackage("com.huawei.android.thememanager");
        try {
            context.startActivity(intent);
            ReporterWrap.reportThemeManagerStart();
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "Exception caught, The theme app not found");
        }
    }

    /**
     * True when more than 50 MB of heap is free, using the same measure as getAvailableMemory,
     * which may also report low memory.
     */
    public static boolean hasFreeMemoryForBurst() {
        return getAvailableMemory() > 50;
    }

    /**
     * Same check with a 70 MB threshold, for high-pixel capture.
     */
    public static boolean hasFreeMemoryForHighPixel() {
        return getAvailableMemory() > 70;
    }

    /**
     * Reflectively asks whether the current user is a hidden space. It gets the user id from
     * UserHandle.myUserId, turns it into a UserInfoEx, and passes that to
     * UserManagerEx.isHwHiddenSpace. On any failure privateUserObject stays unset.
     */
    @SuppressFBWarnings("REC_CATCH_EXCEPTION")
    private static void initPrivateUserStatus() {
        try {
            UserManager userManager = (UserManager) context.getSystemService("user");
            int userId = ((Integer) UserHandle.class.getMethod("myUserId").invoke(null)).intValue();
            Class<?> userInfoExClass = Class.forName("com.huawei.android.content.pm.UserInfoEx");
            Class<?> userManagerExClass = Class.forName("com.huawei.android.os.UserManagerEx");
            privateUserObject = userManagerExClass.getDeclaredMethod("isHwHiddenSpace", userInfoExClass).invoke(null, userManagerExClass.getDeclaredMethod("getUserInfoEx", UserManager.class, Integer.TYPE).invoke(null, userManager, Integer.valueOf(userId)));
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException | SecurityException e) {
            Log.error(TAG, "initPrivateUserStatus reflection error " + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Stores the context and the display density that the dp and pixel conversions need. A null
     * context changes nothing.
     */
    public static void initialize(Context context) {
        if (context == null) {
            return;
        }
        setContext(context);
        displayDensity = context.getResources().getDisplayMetrics().density;
        Log.debug(TAG, "initialize displayDensity=" + displayDensity);
    }

    /**
     * True when total RAM is under 2.5 GB. Without a context getTotalMem gives 0, so this returns
     * true then.
     */
    public static boolean is2GRamProduct() {
        return getTotalMem() - 2.5d < 0.0d;
    }

    /**
     * Unlike appInstalled, a package that is installed but disabled counts as not installed here.
     */
    public static boolean isAppInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            Log.debug(TAG, "check " + packageName + ": " + packageInfo.applicationInfo.enabled);
            return packageInfo.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the microphone is free to record. On API 30 and lower it asks the hidden
     * AudioSystem.isSourceActive about sources 1 and 7; newer versions scan the active recording
     * configurations for the same two sources. Car products count as free unless source 7 is
     * active, and other products only when neither is.
     */
    public static boolean isAudioInputDeviceAvailable() {
        boolean isMicActive;
        boolean isVoipActive;
        boolean isAvailable = false;
        if (Build.VERSION.SDK_INT <= 30) {
            ReflectMethod reflectMethod = new ReflectMethod(new ReflectClass("android.media.AudioSystem"), "isSourceActive", Integer.TYPE);
            Object micActiveObj = reflectMethod.invokeS(1);
            Object voipActiveObj = reflectMethod.invokeS(7);
            Log.debug(TAG, "isAudioInputDeviceAvailable isMicActiveObj:" + micActiveObj + ",isVoipActiveObj:" + voipActiveObj);
            // A failed reflective call gives a non-Boolean result, which counts as inactive, so
            // the device then reports the input as available.
            if (micActiveObj instanceof Boolean) {
                isMicActive = ((Boolean) micActiveObj).booleanValue();
            } else {
                isMicActive = false;
            }
            if (voipActiveObj instanceof Boolean) {
                isVoipActive = ((Boolean) voipActiveObj).booleanValue();
            } else {
                isVoipActive = false;
            }
            if (ProductTypeUtil.isCarProduct()) {
                if (!isVoipActive) {
                    return true;
                }
                return false;
            } else if (isMicActive || isVoipActive) {
                return false;
            } else {
                return true;
            }
        } else {
            // When the audio service is missing or of another type, the input counts as
            // unavailable.
            Object systemService = context.getSystemService("audio");
            if (!(systemService instanceof AudioManager)) {
                Log.debug(TAG, "isAudioInputDeviceAvailable not AudioManager return false");
                return false;
            }
            List<AudioRecordingConfiguration> activeRecordingConfigurations = ((AudioManager) systemService).getActiveRecordingConfigurations();
            // No active recording at all means the input is free, on car and other products alike.
            if (activeRecordingConfigurations.isEmpty()) {
                Log.debug(TAG, "isAudioInputDeviceAvailable isEmpty return true");
                return true;
            }
            boolean isMicSourceActive = false;
            boolean isVoipSourceActive = false;
            for (AudioRecordingConfiguration audioRecordingConfiguration : activeRecordingConfigurations) {
                if (audioRecordingConfiguration.getAudioSource() == 1) {
                    isMicSourceActive = true;
                }
                if (audioRecordingConfiguration.getAudioSource() == 7) {
                    isVoipSourceActive = true;
                }
            }
            Log.debug(TAG, "isAudioInputDeviceAvailable 2 isMicActive:" + isMicSourceActive + ",isVoipActive:" + isVoipSourceActive);
            if (ProductTypeUtil.isCarProduct()) {
                if (!isVoipSourceActive) {
                    isAvailable = true;
                }
                return isAvailable;
            } else if (isMicSourceActive || isVoipSourceActive) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The kids' microphone switch applies only when the kidpad feature is enabled; otherwise input
     * is always allowed.
     */
    public static boolean isAudioInputDeviceEnabled() {
        if (!FeatureGate.isKidpadFeatureEnabled()) {
            return true;
        }
        return Settings.Secure.getInt(getContext().getContentResolver(), KEY_KIDPAD_MIC_ALLOWED, 1) == 1;
    }

    /**
     * API 30 and lower: occupied when VoIP (7), downlink (3) or uplink (2) is active, checked in
     * that order. Newer: any active recording counts, except on car products, where only a VoIP
     * recording counts.
     */
    public static boolean isAudioOccupied() {
        boolean isOccupied = false;
        if (Build.VERSION.SDK_INT <= 30) {
            ReflectClass reflectClass = new ReflectClass("android.media.AudioSystem");
            ReflectMethod reflectMethod =
                    new ReflectMethod(reflectClass, "isSourceActive", Integer.TYPE);
            Object voipActive = reflectMethod.invokeS(7);
            // Each source is queried only when the one before it is not active, and a non-Boolean
            // result counts as not active.
            if (!(voipActive instanceof Boolean) || !((Boolean) voipActive).booleanValue()) {
                Object downlinkActive = reflectMethod.invokeS(3);
                if (!(downlinkActive instanceof Boolean) || !((Boolean) downlinkActive).booleanValue()) {
                    Object uplinkActive = reflectMethod.invokeS(2);
                    if ((uplinkActive instanceof Boolean) && ((Boolean) uplinkActive).booleanValue()) {
                        isOccupied = true;
                    }
                    return isOccupied;
                }
            }
            return true;
        }
        // Without an AudioManager the audio counts as free.
        Object systemService = context.getSystemService("audio");
        if (!(systemService instanceof AudioManager)) {
            return false;
        }
        List<AudioRecordingConfiguration> activeRecordingConfigurations = ((AudioManager) systemService).getActiveRecordingConfigurations();
        if (!ProductTypeUtil.isCarProduct()) {
            return !activeRecordingConfigurations.isEmpty();
        }
        for (AudioRecordingConfiguration audioRecordingConfiguration : activeRecordingConfigurations) {
            if (audioRecordingConfiguration.getAudioSource() == 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * Result of the camera ability for the stored context; it is only logged here.
     */
    public static boolean isAutoPopupCamera() {
        boolean isAutoPopupCamera = HwCameraAdapterWrap.getCameraAbility().isAutoPopupCamera(context);
        Log.debug(TAG, "initAutoPopupCamera: isAutoPopupCamera = {}", Boolean.valueOf(isAutoPopupCamera));
        return isAutoPopupCamera;
    }

    /**
     * True for capture state 1, or for state 2 while the display mode is DISP_MAIN.
     */
    public static boolean isBackAsFrontState() {
        return getBackAsFrontCaptureState() == 1 || (getBackAsFrontCaptureState() == 2 && getDisplayMode() == 2);
    }

    /**
     * Fold products with an infolding, landscape front camera are true when the display is
     * DISP_MAIN and either the capture state is neither 0 nor 3 or the fold state is 1. Other
     * products are true when they have a second display, or when they are Teton products expanded
     * (state 1) on the main display.
     */
    public static boolean isBackForFrontCaptureState() {
        boolean isTetonBackState = true;
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            return (getBackAsFrontCaptureState() != 0 && getBackAsFrontCaptureState() != 3 && getDisplayMode() == 2) || (getFoldState() == 1 && getDisplayMode() == 2);
        }
        boolean isFoldProductWithSecondDisp = ProductTypeUtil.isFoldProductWithSecondDisp();
        if (!ProductTypeUtil.isTetonProduct() || getFoldState() != 1 || getDisplayMode() != 2) {
            isTetonBackState = false;
        }
        return isFoldProductWithSecondDisp || isTetonBackState;
    }

    public static boolean isBackFrontIxdeZoMode() {
        return isCurrentBackFrontIxdeZoMode;
    }

    /**
     * True as soon as one bonded device's class matches the headset or A2DP profile. A missing
     * adapter, a missing permission or no match gives false, and a reflection error on one device
     * is logged before the loop moves on to the next device.
     */
    public static boolean isBlueToothBonded() {
        Set<BluetoothDevice> bondedDevices;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        String tag = TAG;
        if (defaultAdapter == null) {
            return false;
        }
        try {
            bondedDevices = defaultAdapter.getBondedDevices();
        } catch (SecurityException e) {
            Log.error(tag, "permission error: no bluetooth permission");
            bondedDevices = null;
        }
        if (bondedDevices != null) {
            for (BluetoothDevice bluetoothDevice : bondedDevices) {
                BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
                if (bluetoothClass != null) {
                    try {
                        boolean isHeadset = ((Boolean) doesClassMatch.invoke(bluetoothClass, Integer.valueOf(profileHeadset))).booleanValue();
                        boolean isA2dp = ((Boolean) doesClassMatch.invoke(bluetoothClass, Integer.valueOf(profileA2Dp))).booleanValue();
                        if (isHeadset || isA2dp) {
                            return true;
                        }
                    } catch (IllegalAccessException e) {
                        Log.error(tag, "IllegalAccessException");
                    } catch (InvocationTargetException e) {
                        Log.error(tag, "InvocationTargetException");
                    }
                }
            }
        }
        return false;
    }

    /**
     * Calls BluetoothAdapter's hidden getConnectionState by reflection and returns true only for
     * the value 2.
     */
    public static boolean isBlueToothDeviceConnected() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            return false;
        }
        try {
            Method declaredMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", new Class[0]);
            declaredMethod.setAccessible(true);
            int intValue = ((Integer) declaredMethod.invoke(defaultAdapter, new Object[0])).intValue();
            if (intValue == 2) {
                return true;
            }
            return false;
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "Get bluetooth state NoSuchMethodException: " + CameraUtil.getExceptionMessage(e));
            return false;
        } catch (IllegalAccessException e) {
            Log.error(TAG, "Get bluetooth state IllegalAccessException: " + CameraUtil.getExceptionMessage(e));
            return false;
        } catch (InvocationTargetException e) {
            Log.error(TAG, "Get bluetooth state InvocationTargetException: " + CameraUtil.getExceptionMessage(e));
            return false;
        }
    }

    /**
     * True only when a context exists and AudioManager reports A2DP as on.
     */
    public static boolean isBluetoothA2dpOn() {
        if (context == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        if (audioManager == null || !audioManager.isBluetoothA2dpOn()) {
            return false;
        }
        return true;
    }

    /**
     * Compares the call state with CALL_STATE_IDLE, which gives the same result as
     * isPhoneCalledIdleState. A missing telephony service gives false.
     */
    public static boolean isCallIdle() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    public static boolean isCalledRinging() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    public static boolean isCalling() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    /**
     * The plugin market is available only outside the security camera, when online plugins are
     * supported and the plugin update manager can be created. Missing classes or extension APIs
     * give false.
     */
    public static boolean isCameraPluginSupport() {
        Context applicationContext = getApplicationContext();
        if (applicationContext == null) {
            return false;
        }
        if (isInSecurityCamera()) {
            return false;
        }
        if (!ArUtil.isPluginOnlineSupported()) {
            return false;
        }
        try {
            PluginUpdateManager.getInstance(applicationContext);
            return true;
        } catch (NoClassDefFoundError | NoExtAPIException e) {
            return false;
        }
    }

    /**
     * Keeps the bits of uiMode selected by mask 48 and requires exactly 32.
     */
    public static boolean isDarkMode() {
        return (context.getResources().getConfiguration().uiMode & 48) == 32;
    }

    /**
     * Both DISP_MAIN and DISP_COLLABORATE count as the main display, and that decides whether
     * collaboration mode may be entered.
     */
    public static boolean isDisplayMain() {
        boolean isMain;
        if (getDisplayMode() == 2 || getDisplayMode() == 4) {
            isMain = true;
        } else {
            isMain = false;
        }
        Log.debug(TAG, "isDisplayMain: " + isMain);
        return isMain;
    }

    /**
     * All of these are required: the dual-video audio debug switch, a context, front-back video
     * support, and the audio HAL answering exactly "true" for DUAL_VIDEO_DIR_SUPPORT.
     */
    public static boolean isDualVideoDirectAudioSupport() {
        if (!CustUtil.isDualVideoAudioDebugOpen()) {
            Log.debug(TAG, "dual_video_audio_debug is false");
            return false;
        } else if (context == null || !CameraUtil.isFrontBackVideoSupported()) {
            return false;
        } else {
            Object systemService = context.getSystemService("audio");
            if (!(systemService instanceof AudioManager)) {
                return false;
            }
            String parameters = ((AudioManager) systemService).getParameters("DUAL_VIDEO_DIR_SUPPORT");
            Log.debug(TAG, "DUAL_VIDEO_DIR_SUPPORT = " + parameters);
            return "true".equals(parameters);
        }
    }

    public static boolean isEnterSafetyScene4K60() {
        return isEnterSafetyScene4K60;
    }

    /**
     * The stored flag matters only on products that support a full-display front camera; on any
     * other product this is false.
     */
    public static boolean isFoldStateChange() {
        if (!ProductTypeUtil.isSupportedFrontCameraDisplayFull()) {
            return false;
        }
        return isFoldStateChange;
    }

    public static boolean isFromBot() {
        return isFromBot;
    }

    public static boolean isFromFaCard() {
        return isFromFaCard;
    }

    /**
     * A device name counts when it starts with "OM"; null gives false.
     */
    public static boolean isGimbalDevice(String deviceName) {
        return deviceName != null && deviceName.startsWith("OM");
    }

    /**
     * True when any bonded Bluetooth device has a name that isGimbalDevice accepts. No adapter, no
     * permission or no bonded devices give false.
     */
    public static boolean isGimbalDeviceBonded() {
        Set<BluetoothDevice> bondedDevices;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        String tag = TAG;
        if (defaultAdapter == null) {
            return false;
        }
        try {
            bondedDevices = defaultAdapter.getBondedDevices();
        } catch (SecurityException e) {
            Log.error(tag, "permission error: no bluetooth permission");
            bondedDevices = null;
        }
        if (bondedDevices == null || bondedDevices.size() <= 0) {
            return false;
        }
        for (BluetoothDevice bluetoothDevice : bondedDevices) {
            if (isGimbalDevice(bluetoothDevice.getName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressFBWarnings(value = "DMI_HARDCODED_ABSOLUTE_FILENAME")
    public static boolean isHisiVersion() {
        return new File(HISI_PRODUCT_PATH).exists();
    }

    public static boolean isInBackForFrontCaptureState() {
        return isInBackForFrontCaptureState;
    }

    public static boolean isInBaliCollaborationWithProcess() {
        return isInCollaborationWithProcess;
    }

    public static boolean isInCollaborationMode() {
        return isInCollaborationMode;
    }

    /**
     * True when accessibility is enabled and the list of enabled services names either of the two
     * screen reader components.
     */
    public static boolean isInScreenReadMode() {
        boolean isAccessibilityEnabled = false;
        if (Settings.Secure.getInt(context.getContentResolver(), "accessibility_enabled", 0) == 1) {
            isAccessibilityEnabled = true;
        }
        if (!isAccessibilityEnabled) {
            return false;
        }
        String string = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
        if (string == null) {
            return false;
        }
        // Each component is checked in both flattened forms, full "package/class" and short
        // "package/.Class", because the setting may store either one.
        boolean hasTalkBack = string.contains(new ComponentName("com.google.android.marvin.talkback", "com.google.android.marvin.talkback.TalkBackService").flattenToString());
        boolean hasScreenReader = string.contains(new ComponentName("com.bjbyhd.screenreader_huawei", "com.bjbyhd.screenreader_huawei.ScreenReaderService").flattenToString());
        boolean hasTalkBackShort = string.contains(new ComponentName("com.google.android.marvin.talkback", "com.google.android.marvin.talkback.TalkBackService").flattenToShortString());
        boolean hasScreenReaderShort = string.contains(new ComponentName("com.bjbyhd.screenreader_huawei", "com.bjbyhd.screenreader_huawei.ScreenReaderService").flattenToShortString());
        if (hasTalkBack || hasScreenReader || hasTalkBackShort || hasScreenReaderShort) {
            return true;
        }
        return false;
    }

    public static boolean isInSecurityCamera() {
        return isInSecurityCamera;
    }

    public static boolean isInSecurityCameraClickMoreMenuMode() {
        return isInSecurityCameraClickMoreMenuMode;
    }

    public static boolean isIsDynamicGroupNameStory() {
        return isDynamicGroupNameStory;
    }

    /**
     * Depends on the stored context's configuration, not on the activity's.
     */
    public static boolean isLayoutDirectionRtl() {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Same as {@link #isLayoutDirectionRtl()}.
     *
     * @return true for a right-to-left layout
     */
    public static boolean isLayoutDirectionRTL() {
        return isLayoutDirectionRtl();
    }

    /**
     * Loads an interpolator resource.
     *
     * @param resId the interpolator's resource id
     * @return the interpolator
     */
    public static android.view.animation.Interpolator getInterpolator(int resId) {
        return android.view.animation.AnimationUtils.loadInterpolator(context, resId);
    }

    /**
     * Returns the density of the display, in dots per inch.
     *
     * @return the density
     */
    public static int getSystemDpi() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Returns the size of the display's notch (cutout) of the current activity.
     *
     * @return width and height, {0, 0} without a notch
     */
    public static int[] getNotchSize() {
        Activity activity = getActivity().orElse(null);
        android.view.WindowInsets insets = activity == null || activity.getWindow() == null ? null
                : activity.getWindow().getDecorView().getRootWindowInsets();
        android.view.DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        // Only the first bounding rect of the cutout is measured.
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return new int[] {0, 0};
        }
        android.graphics.Rect rect = cutout.getBoundingRects().get(0);
        return new int[] {rect.width(), rect.height()};
    }

    /**
     * Whether the system's setting hides the notch.
     *
     * @return true when hidden
     */
    public static boolean isEMUINotchSwitchOpen() {
        return CameraUtilHelper.isEmuiSettingNotchSwitchOn(context);
    }

    /**
     * True when the app's dex class loader can resolve the native library to a non-blank path. A
     * missing context or a loader that is not dex-based gives false.
     */
    public static boolean isLibraryExisted(String libName) {
        Context context = getContext();
        if (context == null) {
            Log.error(TAG, "isLibExisted " + libName + " failed, context has not initialized");
            return false;
        } else if (context.getClassLoader() instanceof BaseDexClassLoader) {
            String libraryPath = ((BaseDexClassLoader) context.getClassLoader()).findLibrary(libName);
            return libraryPath != null && libraryPath.trim().length() > 0;
        } else {
            Log.error(TAG, "isLibExisted " + libName + " failed, class loader error " + context.getClassLoader());
            return false;
        }
    }

    /**
     * Compares the two lists as sets through containsAll in both directions, so duplicates are
     * ignored: [1, 1, 2] and [1, 2, 2] count as equal. A null list gives false.
     */
    public static boolean isListEqualIgnoreOrder(List<Integer> first, List<Integer> second) {
        return first != null && second != null && first.containsAll(second) && second.containsAll(first);
    }

    public static boolean isLocationEnable() {
        return isLocationEnable;
    }

    /**
     * A location is invalid when it is null, or when it has no provider and sits at exactly 0,0.
     * For example, (0, 0) from "gps" is still valid.
     */
    public static boolean isLocationInvalid(Location location) {
        if (location == null) {
            return true;
        }
        boolean isZeroCoordinate = location.getLatitude() == 0.0d && location.getLongitude() == 0.0d;
        if (location.getProvider() != null || !isZeroCoordinate) {
            return false;
        }
        return true;
    }

    /**
     * A mode is added only once, only when its split APK is present and only when the feature is
     * supported.
     */
    private static boolean isNeedAddMarketPlugin(String modeName, boolean isSupported) {
        return !pluginMarketAllModes.contains(modeName) && ModeUtil.isSplitApkFileExist(modeName) && isSupported;
    }

    /**
     * The exclusive or mirrors the layout once for right-to-left text and once for a folded Alta
     * product; when both hold, the two cancel out.
     */
    public static boolean isNeedReverseLayout() {
        return isLayoutDirectionRtl() ^ AltProductUtil.isAltaFolded();
    }

    public static synchronized boolean isNeedTrace() {
        return isNeedTrace;
    }

    /**
     * True when the active network reports itself available; no context, no service or no active
     * network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = null;
        if (!(context == null)) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            if (!(networkInfo == null)) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean isPhoneCalledIdleState() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * The product type string "default" is treated as a phone, and "tablet" in isTabletProduct as
     * a tablet.
     */
    public static boolean isPhoneProduct() {
        return "default".equals(CustomConfigurationUtilHelper.getProductType());
    }

    /**
     * Reads the hidden-space status lazily. As long as the reflective lookup has not produced a
     * value, every call tries again, and a non-Boolean result gives false.
     */
    public static boolean isPrivateUser() {
        if (privateUserObject == null) {
            initPrivateUserStatus();
        }
        Object status = privateUserObject;
        if (!(status instanceof Boolean)) {
            Log.error(TAG, "isHwHiddenSpace method is not supported");
            return false;
        }
        return ((Boolean) status).booleanValue();
    }

    public static boolean isRecordSwitchFaceState() {
        return isRecordSwitchFaceState;
    }

    /**
     * Checks that the UI service is the concrete UiServiceImpl, that its setting menu container is
     * a SettingMenuContainer, and that the container's view is VISIBLE.
     */
    public static boolean isSettingMenuPageShowing(Context context) {
        if (context == null) {
            Log.warn(TAG, "getSettingMenuPage failed, context is null ");
            return false;
        }
        // The instanceof check also rules out null, so the null check after the cast cannot fire
        // for this call.
        if (!(ActivityUtil.getUiService(context) instanceof UiServiceImpl)) {
            Log.warn(TAG, "getSettingMenuPage failed, UiService is error");
            return false;
        }
        UiServiceImpl uiServiceImpl = (UiServiceImpl) ActivityUtil.getUiService(context);
        if (uiServiceImpl == null) {
            Log.warn(TAG, "getSettingMenuPage failed, uiServiceInterface is null");
            return false;
        }
        Container settingMenu = uiServiceImpl.getUiLayoutManager()
                .getContainer(com.huawei.camera2.api.uiservice.Location.SETTING_MENU);
        if (!(settingMenu instanceof SettingMenuContainer)) {
            return false;
        }
        return settingMenu.getView() != null && settingMenu.getView().getVisibility() == View.VISIBLE;
    }

    public static boolean isShouldShowSettingMenu() {
        return isShouldShowSettingMenu;
    }

    /**
     * Whether the telephony service reports SMS capability; a null context gives false.
     */
    public static boolean isSmsCapable(Context context) {
        boolean isCapable = false;
        if (context == null) {
            Log.warn(TAG, "Is SMS capable: param is null.");
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.isSmsCapable()) {
            isCapable = true;
        }
        return isCapable;
    }

    public static boolean isStickerSupported() {
        return CustUtil.isWatermarkSupported();
    }

    public static boolean isStoreShowSupport() {
        return isStoreShowSupport;
    }

    public static boolean isStringListEqualIgnoreOrder(List<String> first, List<String> second) {
        return first != null && second != null && first.containsAll(second) && second.containsAll(first);
    }

    /**
     * Only devices whose back camera supports slow motion 2 check at all. Types 4 and 8 are
     * disabled when index 1 of the saved RAM status is 0, and types 0, 16, 32, 64, 128 and 256
     * when index 5 is 0. Any other type, and an array shorter than 10, gives false.
     */
    public static boolean isSuperSlowMotionDisable(int type) {
        Log.debug(TAG, "isSuperSlowMotionDisable: " + type);
        if (!CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())) {
            return false;
        }
        boolean isDisable = false;
        if (superSlowMotionRamStatus != null && superSlowMotionRamStatus.length >= 10) {
            if (type == 4 || type == 8) {
                if (superSlowMotionRamStatus[1] == 0) {
                    isDisable = true;
                }
            } else if (type == 0 || type == 16 || type == 32 || type == 64 || type == 128 || type == 256) {
                if (superSlowMotionRamStatus[5] == 0) {
                    isDisable = true;
                }
            }
            Log.debug(TAG, "isSuperSlowMotionDisable: " + isDisable);
            return isDisable;
        }
        Log.debug(TAG, "isSuperSlowMotionDisable: null!");
        return false;
    }

    /**
     * Needs both product support and the main display, so the second display can never start
     * collaboration.
     */
    private static boolean isSupportCollaborationMode() {
        return ProductTypeUtil.isSupportCollaboration() && isDisplayMain();
    }

    public static boolean isSwitchModeWithFlip() {
        return isSwitchModeWithOnFlip;
    }

    public static boolean isSysLocationEnable() {
        return isSysLocationEnable;
    }

    /**
     * True when the package is installed and the lowest bit of its ApplicationInfo.flags is set.
     * Empty names, a missing context or an unknown package give false.
     */
    public static boolean isSystemApplication(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        Context context = AppUtil.context;
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo == null || (applicationInfo.flags & 1) <= 0) {
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.warn(TAG, "package " + packageName + " not found");
            return false;
        }
    }

    public static boolean isTabletProduct() {
        return "tablet".equals(CustomConfigurationUtilHelper.getProductType());
    }

    public static boolean isUserSwitchMode() {
        return isUserSwicthMode;
    }

    /**
     * Runs on the single-thread executor through printDebugInfo and logs total and available
     * memory in gigabytes.
     */
    private static void printMemInfo() {
        Log log = Log.begin(TAG, "printMemInfo");
        Log.begin(TAG, "printDebugInfo totalMem=" + getTotalMem() + ",getAvailableMem=" + getAvailableMem()).end();
        log.end();
    }

    /**
     * Registers the observer for the global navigationbar_is_min setting, without descendant URIs,
     * or unregisters it. Unregistering removes the observer from every URI it watches.
     */
    public static void onNavStatusChangedObserver(Context context, ContentObserver contentObserver, boolean isRegister) {
        if (context == null || context.getContentResolver() == null) {
            Log.error(TAG, "context or content resolver is invalid.");
        } else if (contentObserver == null) {
            Log.error(TAG, "observer is invalid.");
        } else {
            Uri uriFor = Settings.Global.getUriFor(KEY_NAVIGATION_BAR_STATUS);
            if (uriFor != null) {
                ContentResolver contentResolver = context.getContentResolver();
                if (isRegister) {
                    contentResolver.registerContentObserver(uriFor, false, contentObserver);
                } else {
                    contentResolver.unregisterContentObserver(contentObserver);
                }
            }
        }
    }

    /**
     * Broadcasts the unlock-keyguard action to the system UI package as the owner user. Only
     * receivers holding the system screen lock permission get it.
     */
    public static void openSecurityKeyGuard(Activity activity) {
        Log.debug(TAG, "openSecurityKeyGuard");
        if (activity == null) {
            Log.warn(TAG, "Open security keygurad: param is null.");
            return;
        }
        // UserHandle.OWNER is read through ReflectClass.
        UserHandle userHandle = (UserHandle) new ReflectClass("android.os.UserHandle").getStaticField("OWNER");
        Intent intent = new Intent(UNLOCKED_KEYGUARD_ACTION);
        intent.setPackage("com.android.systemui");
        activity.sendBroadcastAsUser(intent, userHandle, UNLOCKED_KEYGUARD_ACTION_PERMISSION);
    }

    public static void openSecurityKeyGuardIfNeed(Activity activity) {
        Log.debug(TAG, "openSecurityKeyGuardIfNeed");
        // Only entry type 32 asks the keyguard to open.
        if (ActivityUtil.getCameraEntryType(activity) == 32) {
            openSecurityKeyGuard(activity);
        }
    }

    /**
     * Package of the short-video app whose effects the AI video "bytedancedownload" entries offer.
     */
    private static final String BYTEDANCE_VIDEO_APP_PACKAGE = "com.ss.android.ugc.aweme";

    /**
     * Opens the app market's page of the short-video app that provides the AI video effects, so the
     * user can download it. As the app is offered in the Chinese zone only, nothing opens elsewhere.
     *
     * @param context the context that starts the market page
     */
    public static void showByteDanceDownloadPage(Context context) {
        Log.debug(TAG, "showByteDanceDownloadPage");
        // The trailing true is handed on unchanged to AppMarketUtil.goToAppMarket.
        AppMarketUtil.goToAppMarket(context, BYTEDANCE_VIDEO_APP_PACKAGE, true);
    }

    /**
     * Divides by the density and rounds; for example, 50 px at density 3.0 gives round(16.67) = 17
     * dp.
     */
    public static int pixelToDp(int pixel) {
        AssertUtil.assertTrue(displayDensity != 0.0f, "displayDensity = 0");
        return Math.round(((float) pixel) / displayDensity);
    }

    /**
     * Moves the memory queries off the calling thread.
     */
    public static void printDebugInfo() {
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(
                () -> printMemInfo());
    }

    /**
     * Only the context is cleared. From then on the helpers that check it return their defaults,
     * and the others need setContext to be called again.
     */
    public static void release() {
        context = null;
    }

    /**
     * Takes audio focus with a null listener, with stream and focus arguments 3 and 2;
     * abandonAudioFocus gives it back.
     */
    public static void requestAudioFocus() {
        if (context == null) {
            return;
        }
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).
                requestAudioFocus(null, 3, 2);
    }

    /**
     * On the main thread the runnable runs at once, before this returns; from any other thread it
     * is queued on the main handler and runs later.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            Log.warn(TAG, "Run on UI thread: param is null.");
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void setActivity(@NonNull Activity activity) {
        weakActivity = new WeakReference<>(activity);
    }

    public static void setBackAsFrontCaptureState(int backAsFrontCaptureState) {
        AppUtil.backAsFrontCaptureState = backAsFrontCaptureState;
        Log.debug(TAG, "setBackAsFrontCaptureState =" + AppUtil.backAsFrontCaptureState);
    }

    public static void setBackFrontIxdeZoMode(boolean isCurrentBackFrontIxdeZoMode) {
        AppUtil.isCurrentBackFrontIxdeZoMode = isCurrentBackFrontIxdeZoMode;
    }

    public static void setCollaborationActivityClass(Class collaborationActivityClass) {
        AppUtil.collaborationActivityClass = collaborationActivityClass;
    }

    public static void setContext(Context context) {
        AppUtil.context = context;
    }

    /**
     * Only a different mode is stored; setting the same value again does nothing.
     */
    public static void setDisplayMode(int displayMode) {
        if (displayMode == AppUtil.displayMode) {
            return;
        }
        AppUtil.displayMode = displayMode;
    }

    /**
     * Asks the launcher's content provider, through its SetDisplayMode call, to switch the second
     * screen, and returns the "result" boolean of the reply.
     */
    @NotNull
    private static boolean setDisplayModeForSecondScreen(int displayMode) {
        Log.debug(TAG, "setDisplayModeForSecondScreen, displayMode, " + displayMode);
        Uri uri = Uri.parse("content://com.huawei.watch.home.ActivityLauncher");
        Bundle bundle = new Bundle();
        bundle.putInt("displayMode", displayMode);
        return context.getContentResolver().call(uri, "SetDisplayMode", null, bundle).getBoolean("result");
    }

    public static void setEnterBlackScreenInCollaborateModeTag(boolean isEnterBlackScreenInCollaborateMode) {
        Log.debug(TAG, "setEnterBlackScreenInCollaborateModeTag: " + isEnterBlackScreenInCollaborateMode);
        AppUtil.isEnterBlackScreenInCollaborateMode = isEnterBlackScreenInCollaborateMode;
    }

    public static void setEnterSafetyScene4K60(boolean isEnterSafetyScene4K60) {
        AppUtil.isEnterSafetyScene4K60 = isEnterSafetyScene4K60;
    }

    /**
     * Logs and stores only when the state differs from the current one.
     */
    public static void setFoldState(int foldState) {
        if (foldState == AppUtil.foldState) {
            return;
        }
        Log.debug(TAG, "setFoldState: " + foldState);
        AppUtil.foldState = foldState;
    }

    public static void setFoldStateChange(boolean isFoldStateChange) {
        AppUtil.isFoldStateChange = isFoldStateChange;
    }

    /**
     * Ignores its argument and stores nothing.
     */
    public static void setFromWatchFlag(boolean isFromWatch) {
    }

    public static void setInBackForFrontCaptureState(boolean isInBackForFrontCaptureState) {
        AppUtil.isInBackForFrontCaptureState = isInBackForFrontCaptureState;
        Log.debug(TAG, "setInBackForFrontCaptureState =" + AppUtil.isInBackForFrontCaptureState);
    }

    public static void setInSplitScreenHalfFoldState(boolean isInSplitScreenHalfFoldState) {
        AppUtil.isInSplitScreenHalfFoldState = isInSplitScreenHalfFoldState;
    }

    public static void setIsCapturing(boolean isCapturing) {
        Log.debug(TAG, "setIsCapturing: " + isCapturing);
        AppUtil.isCapturing = isCapturing;
    }

    public static void setIsDynamicGroupNameStory(boolean isDynamicGroupNameStory) {
        AppUtil.isDynamicGroupNameStory = isDynamicGroupNameStory;
    }

    /**
     * Makes sure the AR mode group name is set: while it is still empty, the AR mode ranks are
     * initialised, which records the group of the first AR mode found.
     */
    public static void setARModeGroupName() {
        // An empty group name starts the AR mode rank setup, which is expected to fill it in; the
        // name is logged whether or not that happened.
        if (StringUtil.isEmptyString(ArUtil.getArModeGroupName())) {
            MaterialData.initArModeRank(getContext());
        }
        Log.debug(TAG, "setARModeGroupName: " + ArUtil.getArModeGroupName());
    }

    /**
     * Clearing the flag inside the security camera also clears its more-menu click mode, so the
     * two are reset together when a transition ends.
     */
    public static synchronized void setIsEnteringOrExitingCollaborate(boolean isEnteringOrExitingCollaborate) {
        AppUtil.isEnteringOrExitingCollaborate = isEnteringOrExitingCollaborate;
        if (!isEnteringOrExitingCollaborate && isInSecurityCamera()) {
            setSecurityCameraMoreMenuClick(false);
        }
        Log.debug(TAG, "setIsEnteringOrExitingCollaborate: " + AppUtil.isEnteringOrExitingCollaborate);
    }

    public static void setIsFromBot(boolean isFromBot) {
        AppUtil.isFromBot = isFromBot;
        Log.info(TAG, "setIsFromBot = " + AppUtil.isFromBot);
    }

    public static void setIsFromFaCard(boolean isFromFaCard) {
        AppUtil.isFromFaCard = isFromFaCard;
        Log.info(TAG, "setIsFromFaCard = " + AppUtil.isFromFaCard);
    }

    public static void setIsFromMoreMenuToOtherMode(boolean isFromMoreMenuToOtherMode) {
        AppUtil.isFromMoreMenuToOtherMode = isFromMoreMenuToOtherMode;
    }

    public static void setIsGoToKeyGuardModesFromSecureCameraActivity(boolean isGoToKeyGuardModesFromSecurecameraActivity) {
        AppUtil.isGoToKeyGuardModesFromSecurecameraActivity = isGoToKeyGuardModesFromSecurecameraActivity;
    }

    public static void setIsIgnoreDialog(boolean isIgnoreDialog) {
        AppUtil.isIgnoreDialog = isIgnoreDialog;
        Log.debug(TAG, "setIsIgnoreDialog: " + AppUtil.isIgnoreDialog);
    }

    public static synchronized void setIsNeedTrace(boolean isNeedTrace) {
        AppUtil.isNeedTrace = isNeedTrace;
    }

    public static void setIsRecording(boolean isVideoRecording) {
        Log.debug(TAG, "setIsRecording: " + isVideoRecording);
        AppUtil.isVideoRecording = isVideoRecording;
    }

    public static void setIsShouldShowSettingMenu(boolean isShouldShowSettingMenu) {
        AppUtil.isShouldShowSettingMenu = isShouldShowSettingMenu;
    }

    public static void setIsStoreShowSupport(boolean isStoreShowSupport) {
        AppUtil.isStoreShowSupport = isStoreShowSupport;
    }

    public static void setIsUserSwitchMode(boolean isUserSwicthMode) {
        Log.debug(TAG, "setIsUserSwitchMode:" + isUserSwicthMode);
        AppUtil.isUserSwicthMode = isUserSwicthMode;
    }

    public static void setLocationEnable(boolean isLocationEnable) {
        AppUtil.isLocationEnable = isLocationEnable;
    }

    public static void setMaterialHasMusic(boolean isHasMusic) {
        AppUtil.isHasMusic = isHasMusic;
    }

    public static void setPreviewModeName(String previewModeName) {
        AppUtil.previewModeName = previewModeName;
    }

    public static void setRapidServiceTimeString(String rapidServiceTimeString) {
        AppUtil.rapidServiceTimeString = rapidServiceTimeString;
    }

    public static void setRecordSwitchFaceState(boolean isRecordSwitchFaceState) {
        Log.debug(TAG, "setRecordSwitchFaceState:" + isRecordSwitchFaceState);
        CameraSessionUtil.setRecordSwitchFaceState(isRecordSwitchFaceState);
        AppUtil.isRecordSwitchFaceState = isRecordSwitchFaceState;
    }

    public static void setScreenHeight(int screenHeight) {
        AppUtil.screenHeight = screenHeight;
    }

    public static void setScreenWidth(int screenWidth) {
        AppUtil.screenWidth = screenWidth;
    }

    public static void setSecurityCameraMoreMenuClick(boolean isInSecurityCameraClickMoreMenuMode) {
        AppUtil.isInSecurityCameraClickMoreMenuMode = isInSecurityCameraClickMoreMenuMode;
    }

    /**
     * Stores the security camera status and, given an activity, sets the session id. Entering from
     * the outer screen reuses the id passed in the intent; entering any other way, or leaving
     * while a Bali fold screen display is active, makes a new start time and id.
     */
    public static void setSecurityCameraStatus(Activity activity, boolean isInSecurityCamera) {
        AppUtil.isInSecurityCamera = isInSecurityCamera;
        if (activity != null) {
            SafeIntent safeIntent = new SafeIntent(activity.getIntent());
            boolean isOuterToInner = safeIntent.getBooleanExtra("outerToInner", false);
            if (isInSecurityCamera) {
                if (isOuterToInner) {
                    userSessionId = safeIntent.getStringExtra("bali_sub_screen_security_camera_string");
                } else {
                    generateStartTimeAndSessionId();
                }
            } else if (!ViewAnimUtil.isBaliFoldScreenDisplay()) {
                Log.pass();
            } else {
                generateStartTimeAndSessionId();
            }
            Log.debug(TAG, "isInSecurityCamera: {}, userSessionId: {}", Boolean.valueOf(AppUtil.isInSecurityCamera),
                    userSessionId);
        }
    }

    /**
     * Stores a copy, so later changes to the caller's array do not affect
     * isSuperSlowMotionDisable.
     */
    public static void setSuperSlowMotionRamStatus(int[] ramStatus) {
        superSlowMotionRamStatus = ramStatus != null ? ramStatus.clone() : null;
    }

    public static void setSwitchModeWithFlip(boolean isSwitchModeWithOnFlip) {
        AppUtil.isSwitchModeWithOnFlip = isSwitchModeWithOnFlip;
    }

    public static void setSysLocationEnable(boolean isSysLocationEnable) {
        AppUtil.isSysLocationEnable = isSysLocationEnable;
    }

    /**
     * Decides whether exitCollaborationMode should stop before doing anything. A status of 0 also
     * resets the status preference to "off" so that it agrees with the system.
     */
    private static boolean shouldReturn() {
        if (!ProductTypeUtil.isSupportCollaboration()) {
            Log.debug(TAG, "exitCollaborationMode: !isFoldDispProduct, just return!");
            return true;
        }
        if (isEnteringCollaborateMode) {
            Log.debug(TAG, "exitCollaborationMode: isEnteringCollaborateMode!");
            return true;
        }
        if (isExitingCollaborateMode) {
            Log.debug(TAG, "exitCollaborationMode: isExitingCollaborateMode!");
            return true;
        }
        if (getCollaborateStatus() == 0) {
            Log.debug(TAG, "exitCollaborationMode: aleady EXIT_COLLABORATION_MODE!");
            PreferencesUtil.writeString("persist_on_awhile", "key_collaborate_status", "off");
            return true;
        }
        // A status of 2 is logged as an exit already in progress.
        if (getCollaborateStatus() == 2) {
            Log.debug(TAG, "exitCollaborationMode: is exiting collaborate!" + getCollaborateStatus());
            return true;
        }
        return false;
    }

    /**
     * Asks the launcher's content provider to start CollaborationActivity of the camera package on
     * the assistant screen, passing 268435456 as the activity flag, and returns the reply's
     * "result" boolean.
     */
    private static boolean startActivityForBalWithLauncher() {
        Uri uri = Uri.parse("content://com.huawei.watch.home.ActivityLauncher");
        Bundle bundle = new Bundle();
        bundle.putString("packageName", "com.huawei.camera");
        bundle.putString("className", "com.huawei.camera.controller.CollaborationActivity");
        bundle.putInt("activityFlag", 268435456);
        return context.getContentResolver().call(uri, "StartActivityOnAssistantScreen", null, bundle).getBoolean("result");
    }

    /**
     * Asks the FM radio service to stop. Only receivers holding the outside-stop permission get
     * the broadcast, and nothing is sent without a context.
     */
    public static void stopFmRadioPlay() {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("com.huawei.android.FMRadio.fmradioservicecommand.stop");
        context.sendBroadcast(intent, "com.android.huawei.permission.OUTSIDE_STOP_FM");
    }

    /**
     * Scales a dimension by lcdDpi / systemDpi unless auto display is supported or the two are
     * equal; for example, 42 at 480 / 420 gives 48. The integer division truncates.
     */
    public static int toBaseDimension(int dimension) {
        if (isAutoDisplaySupported) {
            return dimension;
        }
        int currentLcdDpi = lcdDpi;
        int currentSystemDpi = systemDpi;
        return currentLcdDpi != currentSystemDpi ? (dimension * currentLcdDpi) / currentSystemDpi : dimension;
    }

    /**
     * A fixed 50 ms pause between the Bali collaboration retries. An interrupt is logged and the
     * pause ends early.
     */
    private static void waitForSecondScreenOpened() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Log.error(TAG, "sleep exception: " + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Keeps the OSGi framework that runs the camera's plugin bundles, for the plugins' helpers to look up services.
     *
     * @param osgiFramework the started framework
     */
    public static void setFramework(org.osgi.framework.launch.Framework osgiFramework) {
        framework = osgiFramework;
    }

    /**
     * Returns the OSGi framework that runs the camera's plugin bundles.
     *
     * @return the framework, or null before the bundle manager has started it
     */
    public static org.osgi.framework.launch.Framework getFramework() {
        return framework;
    }

    /**
     * Returns the screen's size in portrait: the short side as width and the long side as height.
     *
     * @return the size in pixels
     */
    public static android.util.Size getScreenPixel() {
        int width = getScreenWidth();
        int height = getScreenHeight();
        // Built from the sizes given to setScreenWidth and setScreenHeight, so it is 0 x 0 until
        // those are set.
        return new android.util.Size(Math.min(width, height), Math.max(width, height));
    }

    /**
     * Returns the margin above and below a 4:3 preview on a tablet: half of what the screen's long side has beyond
     * the preview's height.
     *
     * @return the margin in pixels, never negative
     */
    public static int getMarginValueForPad() {
        android.util.Size screen = getScreenPixel();
        // The cast to int comes before the halving; for example, 1600 x 2560 gives (int) (2560 -
        // 2133.3) = 426, then 213. A screen shorter than 4:3 gives 0.
        return Math.max(0, (int) (screen.getHeight() - screen.getWidth() * RATIO_4_TO_3) / 2);
    }

    /**
     * Whether the product is a tablet whose short side is wide (at least 600 dp).
     *
     * @return true for a wide-screen tablet
     */
    public static boolean isWideScreenTablet() {
        // Reads the configuration's smallest screen width in dp, for example 800 on a tablet,
        // which passes the 600 threshold.
        return isTabletProduct() && context != null
                && context.getResources().getConfiguration().smallestScreenWidthDp >= WIDE_SCREEN_SHORT_SIDE_DP;
    }

    /**
     * Whether the screen is at least as long as 18:9 (long side at least twice the short side).
     *
     * @return true for an 18:9 or longer screen
     */
    public static boolean isResolutionRatioSupportRatio18_9() {
        android.util.Size screen = getScreenPixel();
        // For example, 1080 x 2160 gives 19440 >= 19440, true, while 1080 x 1920 gives 17280 <
        // 19440, false. A zero width gives false.
        return screen.getWidth() > 0 && screen.getHeight() * RATIO_9 >= screen.getWidth() * RATIO_18;
    }

    /**
     * Loads an animator set and gives it an interpolator, both from resources.
     *
     * @param animatorResId the animator set's resource
     * @param interpolatorResId the interpolator's resource
     * @return the animator set
     */
    public static android.animation.AnimatorSet getAnimatorSetWithInterpolate(int animatorResId,
            int interpolatorResId) {
        android.animation.AnimatorSet set =
                (android.animation.AnimatorSet) android.animation.AnimatorInflater.loadAnimator(context, animatorResId);
        // The cast above needs the animator resource to be an animator set.
        set.setInterpolator(getInterpolator(interpolatorResId));
        return set;
    }

    /**
     * Records whether the mirror dialog is showing.
     *
     * @param isShowing true while the dialog shows
     */
    public static void setMirrorDialogShow(boolean isShowing) {
        isMirrorDialogShow = isShowing;
    }

    /**
     * Whether the mirror dialog is showing.
     *
     * @return true while the dialog shows
     */
    public static boolean getMirrorDialogShow() {
        return isMirrorDialogShow;
    }

    /**
     * Whether the phone is over hot: the last thermal broadcast to the camera asked it to disable modes.
     *
     * @return true when over hot
     */
    public static boolean isOverHot() {
        if (context == null) {
            return false;
        }
        // Registering a null receiver only returns the last sticky broadcast that matches the
        // filter. Null means none has been sent, which counts as not over hot.
        Intent thermal = context.registerReceiver(null,
                new android.content.IntentFilter("huawei.intent.action.THERMAL_TO_CAMERA"));
        return thermal != null && thermal.getIntExtra("camera_mode_disable", 0) == 1;
    }

    /**
     * Whether the product is a tablet shown in portrait.
     *
     * @return true for a tablet in portrait
     */
    public static boolean isPortraitTabProduct() {
        return isTabletProduct() && context != null && context.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns the margin beside the preview on a tablet (see {@link #getMarginValueForPad()}).
     *
     * @return the margin in pixels
     */
    public static int getPreviewMargin() {
        return getMarginValueForPad();
    }

    /**
     * Returns the top margin of the back panorama guide bar's hint in portrait.
     *
     * @return the margin in pixels
     */
    public static int getBackPanoramaGuideBarMaignTop() {
        return getDimensionPixelSize(R.dimen.panorama_back_hint_margin_top);
    }

    /**
     * Returns the screen's width in portrait (its short side).
     *
     * @return the width in pixels
     */
    public static int getAmendatoryWidth() {
        return getScreenPixel().getWidth();
    }

    /**
     * Returns the screen's width on a tablet held in landscape (its long side).
     *
     * @return the width in pixels
     */
    public static int getPadAmendatoryWidth() {
        return getScreenPixel().getHeight();
    }

    /**
     * Reads the cutout from the root window insets of the activity's decor view, or gives null
     * when there is no activity, window or insets.
     */
    private static android.view.DisplayCutout getDisplayCutout(Activity activity) {
        android.view.WindowInsets insets = activity == null || activity.getWindow() == null ? null
                : activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    /**
     * Whether the current activity lays its window out over the display's notch.
     *
     * @return true when the screen has a notch and the window uses its area
     */
    public static boolean isNotchAreaUsed() {
        Activity activity = getActivity().orElse(null);
        // Needs a notch of positive height from getNotchSize and a window cutout mode of short
        // edges or always.
        if (activity == null || activity.getWindow() == null || getNotchSize()[1] <= 0) {
            return false;
        }
        int cutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
        return cutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                || cutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    /**
     * Whether the notch of the front camera is in the horizontal center of the screen.
     *
     * @param activity the activity
     * @return true when the notch is centered
     */
    public static boolean frontNotchIsHorizontalCenter(Activity activity) {
        android.view.DisplayCutout cutout = getDisplayCutout(activity);
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return false;
        }
        android.graphics.Rect rect = cutout.getBoundingRects().get(0);
        int width = activity.getWindow().getDecorView().getWidth();
        // The notch counts as centered when the middle of its first rect lies within half its
        // width of the decor view's middle. For example, in a 1080-wide view a rect spanning 500
        // to 580 has center 540 and passes, while one spanning 20 to 100 has center 60, which is
        // 480 away, and fails.
        return Math.abs(rect.centerX() - width / 2) <= rect.width() / 2;
    }

    /**
     * Returns the real size of the display, status bar and notch included, in portrait.
     *
     * @return the size in pixels
     */
    public static android.util.Size getCasioScreenPixel() {
        // Real display size in portrait, with the short side as width; without a context or window
        // manager it falls back to the stored screen size.
        WindowManager windowManager = context == null ? null
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return getScreenPixel();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new android.util.Size(Math.min(metrics.widthPixels, metrics.heightPixels),
                Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Returns the volume of an audio stream.
     *
     * @param streamType the stream
     * @return the volume
     */
    public static int getVolumeFromChannel(int streamType) {
        // Returns 0 when there is no context or audio service.
        AudioManager manager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager == null ? 0 : manager.getStreamVolume(streamType);
    }

    /**
     * Sets the volume of an audio stream.
     *
     * @param volume the volume
     * @param streamType the stream
     */
    public static void setVolumeToChannel(int volume, int streamType) {
        AudioManager manager = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            // The last argument 0 passes no flags to setStreamVolume; without a context or audio
            // service nothing happens.
            manager.setStreamVolume(streamType, volume, 0);
        }
    }

    /**
     * Asks other apps to stop using audio (voice recording included), by taking the audio focus.
     */
    public static void stopVoiceRecording() {
        // Does nothing more than requestAudioFocus, so it also does nothing while the context is
        // null.
        requestAudioFocus();
    }

    /**
     * Whether a camera has dual video.
     *
     * @param characteristics the camera's characteristics
     * @return true when it has
     */
    public static boolean isDualVideoSupported(com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics
            characteristics) {
        // A null characteristics object gives false, without querying the capability.
        return characteristics != null && characteristics.isCapabilitySupported(
                com.huawei.camera2ex.CameraCharacteristicsEx.HUAWEI_DUAL_VIDEO_SUPPORT);
    }
}
