/*
 * Static helpers that the camera activities call to learn how the app was launched, to reach
 * per-activity services, and to adjust windows and system bars. Launch questions go through
 * getActivityAction and getActivityExtras, which read the activity's current intent.
 * getCameraEntryType turns the action into the bit values 1, 2, 4, 16 or 32, and the isEntry*,
 * finishThirdCameraInSplit and capture-limit helpers test those values. Several static flags are
 * shared process-wide: entry type, shortcut and store-show origin, simple mode, screen-off and
 * secure-resume state. The shortcut and store-show flags are set by the parse methods and cleared
 * in onPause. Task-list checks read ActivityManager.getRunningTasks and compare top or base
 * activity package names.
 */
package com.huawei.camera2.utils;

import app.belmetra.CameraLogHelper;
import app.belmetra.CameraCallbacks;

import app.beauty.FeatureViewUtil;

import intents.BundleReader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.res.ConfigurationEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.SecureCameraActivity;
import com.huawei.camera.controller.DeepLinkCaptureController;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.function.resolution.uiservice.VideoCuvaHdrUtils;
import com.huawei.camera2.ui.animation.capture.strategy.DefaultCameraCaptureSpringAnimation;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;
import com.huawei.secure.android.common.intent.SafeIntent;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import app.ui.layout.EmptyUiService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Has a private constructor and only static members, so all state below is shared by every caller
 * in the process and is never tied to one activity instance.
 */
public class ActivityUtil {
    private static final String CYBER_VERSE_TAG = "CyberVerse";
    private static final Uri URI = Uri.parse("content://com.android.systemui.toolbar.HwToolBarProvider");
    /**
     * Public and mutable: the static block fills it with nine mode class names, and callers can
     * still add or remove entries because it is not wrapped as unmodifiable.
     */
    public static final ArrayList<String> PERSIST_MODE_GROUP_STATE_MODES = new ArrayList<>(10);
    /**
     * Built once at class initialisation, so the gallery name returned by AppUtil at that moment
     * is fixed for the rest of the process; isGalleryForegroundInMultiWindow requires every
     * checked task top to be one of these packages.
     */
    private static final List<String> ACTIVITY_PACKAGE_NAME = Arrays.asList("com.huawei.camera", "com.huawei.android.launcher", AppUtil.getGalleryName());
    private static final String SET_TOOLBAR_MODE = "setToolBarMode";
    private static final String TOOLBAR_PROVIDER = "com.android.systemui.toolbar.HwToolBarProvider";
    private static final double APP_LAYER_LIGHT = 2.5d;
    private static final String ACTIVITY_PACKAGE_NAME_LAUNCHER = "com.huawei.android.launcher";
    private static final String OHOS_BACK_URI = "ohos_back_uri";
    private static final String OHOS_OUTPUT_URI = "ohos_output_uri";
    private static final String SAVE_OUTPUT = "save_output";
    /**
     * Actions that mark a launch from the store showcase; parseStoreShowAction sets
     * isFromStoreShow only when the intent action is exactly one of these strings.
     */
    private static final Set<String> STORE_SHOW_ACTIONS = Collections.unmodifiableSet(new HashSet(Arrays.asList("com.huawei.camera.store.show.FRONT_BEAUTY", "com.huawei.camera.store.show.BACK_APERTURE", "com.huawei.camera.store.show.BACK_WHITE_BLACK", "com.huawei.camera.store.show.BACK_BEAUTY", "com.huawei.camera.store.show.ZOOM_EXTENSION", "com.huawei.camera.store.show.COLOR_MODE_EXTENSION", "com.huawei.camera.store.show.BACK_HDR", "com.huawei.camera.store.show.BACK_LIVE_PHOTO", "com.huawei.camera.store.show.BACK_PANORAMA", "com.huawei.camera.store.show.BACK_DOCUMENT_RECOGNITION", "com.huawei.camera.store.show.SETTING_PAGE", "com.huawei.camera.store.show.BACK_DYNAMIC_STICKER", "com.huawei.camera.store.show.NIGHT_SCENE", "com.huawei.camera.store.show.SUPER_CAMERA_SCENE", "com.huawei.camera.store.show.FRONT_SUPER_NIGHT_SCENE", "com.huawei.camera.store.show.FRONT_RECORD", "com.huawei.camera.store.show.BACK_RECORD", "com.huawei.camera.store.show.BACK_PRO_PHOTO", "com.huawei.camera.store.show.BACK_TIME_LAPSE", "com.huawei.camera.store.show.BACK_LIGHT_PAINTING", "com.huawei.camera.store.show.BACK_ULTRA_HIGH_PIXEL", "com.huawei.camera.store.show.BACK_UNDER_WATER", "com.huawei.camera.store.show.SUPER_SLOW_ACTION", "com.huawei.camera.store.show.AI_TRACKING", "com.huawei.camera.store.show.SUPER_MACRO", "com.huawei.camera.store.show.WHITE_BLACK_VIDEO", "com.huawei.camera.store.show.ZOOM_BAR_FOCUS_DEFAULT")));
    private static final int QUALITY_DEFAULT = -1;
    /**
     * Actions treated as shortcut launches by parsShortcutAction; the set is unmodifiable, so a
     * new shortcut needs a new entry here to be recognised.
     */
    private static final Set<String> SHORTCUT_ACTIONS = Collections.unmodifiableSet(new HashSet(Arrays.asList("com.huawei.camera.shortcut.FRONT_BEAUTY", "com.huawei.camera.shortcut.SNAPSHOT", "com.huawei.camera.shortcut.BACK_VIDEO", "com.huawei.camera.shortcut.BACK_PORTRAIT", "com.huawei.camera.shortcut.STORYCREATOR", "com.huawei.camera.shortcut.AI_TRACKING", "com.huawei.camera.shortcut.SUPER_MACRO", "com.huawei.camera.shortcut.NIGHT", "com.huawei.camera.shortcut.BACK_APERTURE", "com.huawei.camera.shortcut.BACK_LIVE_PHOTO", "com.huawei.camera.shortcut.BACK_WHITE_BLACK", "com.huawei.camera.shortcut.BACK_PANORAMA", "com.huawei.camera.shortcut.BACK_PRO_PHOTO", "com.huawei.camera.shortcut.STORY_MODE", "com.huawei.camera.shortcut.VLOG_MODE", "com.huawei.camera.shortcut.STICKER_MODE", "com.huawei.camera2.mode.velsalia.VelsaLiaMode", "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion", "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse")));
    private static final String START_FROM = "startFrom";
    public static final String SCREEN_LOCK_TAG = "LockScreen";
    private static final String SCREEN_LOCK_TYPE_SECURITY = "secure_lock";
    private static final String SCREEN_LOCK_TYPE_NO_SECURITY = "no_secure_lock";
    /**
     * Maps a display rotation index (0 to 3) to the degree value that getRotation returns; it is
     * filled in the static block below.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private static final int AUTO_COLOR_MODE = 0;
    private static final int FORCE_DARK_COLOR_MODE = 1;
    private static final float IMMERSIVE_ALPHA = 0.6f;
    private static final int THREAD_MULTIPLE = 2;
    private static final int TWO = 2;
    private static final int SIMPLE_UI_MODE_NEW_SIMPLE = 5;
    /**
     * Single process-wide listener told by showSystemUi about bar visibility; setting a new one
     * replaces the old one.
     */
    private static NavigationBarVisibilityListener navigationBarVisibilityListener;
    /**
     * Weak reference so that holding it here never keeps a destroyed CameraActivity alive;
     * finishActivity does nothing once it is cleared or was never set.
     */
    private static WeakReference<CameraActivity> sActivityRef;
    private static final String TAG = ActivityUtil.class.getSimpleName();
    /**
     * Last value passed to setEntryType; 0 until the first call. isEntryTypeMain compares it with
     * the same 16 and 32 codes that getCameraEntryType produces.
     */
    private static int entryType = 0;
    private static boolean isFromShortcut = false;
    private static boolean isFromStoreShow = false;
    private static boolean sIsFromBot2 = false;
    private static boolean sIsFromAndroidVoiceAssist = false;
    private static boolean sIsNewSimpleModeOn = false;
    private static boolean sIsSimpleModeSwitcherShown = false;
    private static boolean isScreenOffOn = false;
    private static boolean isSecureCameraActivityOnResumed = false;

    /**
     * Looks up each id in the activity's view tree and skips ids that resolve to no view, so a
     * partial id list never throws; it must run on the UI thread because it changes view state
     * directly.
     */
    private static void setViewsVisibilityOnUi(int[] ids, Activity activity, int visibility) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Runs on the calling thread with no thread switch; use setViewsVisibility instead when the
     * caller may be off the main thread.
     */
    public static void applyViewsVisibility(final int[] viewIds, Activity activity, final int visibility) {
        setViewsVisibilityOnUi(viewIds, activity, visibility);
    }

    /**
     * Starts from an empty list and replaces it only when reflection succeeds, so any reflective
     * failure is logged and the caller gets an empty list, never null.
     */
    public static List<Activity> getAllActivitys() {
        List<Activity> list = new ArrayList<>();
        try {
            list = getListFromActivityMap(getActivityMapFromActivityThread());
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException | NoSuchMethodException | InvocationTargetException e) {
            Log.error(TAG, "getAllActivity exception, " + e.getMessage());
        }
        return list;
    }

    // Reads the activity records held by ActivityThread through reflection.
    private static Map<Object, Object> getActivityMapFromActivityThread() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName("android.app.ActivityThread");
        Method declaredMethod = clazz.getDeclaredMethod("currentActivityThread", new Class[0]);
        declaredMethod.setAccessible(true);
        Object currentActivityThread = declaredMethod.invoke(null, new Object[0]);
        Field declaredField = clazz.getDeclaredField("mActivities");
        declaredField.setAccessible(true);
        Object activities = declaredField.get(currentActivityThread);
        if (activities instanceof Map) {
            return (Map) activities;
        }
        return null;
    }

    /**
     * Each record in the map holds the Activity in a field named activity; a null entry is
     * skipped, and a record whose field is not an Activity is left out.
     */
    private static List<Activity> getListFromActivityMap(Map<Object, Object> activitiesFromAThread) throws IllegalAccessException, NoSuchFieldException {
        List<Activity> activities = new ArrayList<>();
        if (activitiesFromAThread == null) {
            return activities;
        }
        for (Map.Entry<Object, Object> entry : activitiesFromAThread.entrySet()) {
            if (entry != null) {
                Object value = entry.getValue();
                // A NoSuchFieldException here stops the whole loop, and getAllActivitys then
                // returns an empty list rather than the activities gathered so far.
                Field declaredField = value.getClass().getDeclaredField("activity");
                declaredField.setAccessible(true);
                Object activityClientRecord = declaredField.get(value);
                if (activityClientRecord instanceof Activity) {
                    activities.add((Activity) activityClientRecord);
                }
            }
        }
        return activities;
    }

    /**
     * Only finishes something after setCameraActivityWeakRef has stored an activity that is still
     * reachable; otherwise it returns quietly.
     */
    public static void finishActivity() {
        Reference reference = sActivityRef;
        if (reference != null) {
            CameraActivity activity = (CameraActivity) reference.get();
            if (activity != null) {
                SecurityUtil.safeFinishActivity(activity);
            }
        }
    }

    static {
        // Rotation index to degrees: 0 maps to 90, 1 to 0, 2 to 270 and 3 to 180, so a rotation
        // index of 2 makes getRotation return 270.
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(1, 0);
        ORIENTATIONS.append(2, 270);
        ORIENTATIONS.append(3, 180);
        // Nine mode class names are added, which fits the initial capacity of 10 given at the
        // declaration.
        PERSIST_MODE_GROUP_STATE_MODES.add("com.huawei.camera2.mode.livephoto.LivePhotoMode");
        PERSIST_MODE_GROUP_STATE_MODES.add("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
        PERSIST_MODE_GROUP_STATE_MODES.add("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        PERSIST_MODE_GROUP_STATE_MODES.add("com.huawei.camera2.mode.prophoto.ProPhotoMode");
        PERSIST_MODE_GROUP_STATE_MODES.add("com.huawei.camera2.mode.provideo.ProVideoMode");
        PERSIST_MODE_GROUP_STATE_MODES.add("com.huawei.camera2.mode.syrovik.SyroVikMode");
        PERSIST_MODE_GROUP_STATE_MODES.add("com.huawei.camera2.mode.smartfollow.SmartFollowMode");
        PERSIST_MODE_GROUP_STATE_MODES.add("com.huawei.camera2.mode.video.VideoMode");
        PERSIST_MODE_GROUP_STATE_MODES.add("com.huawei.camera2.mode.photo.PhotoMode");
    }

    private ActivityUtil() {
    }

    /**
     * Tests bit 16, which getCameraEntryType returns for a null action, an unknown action, or an
     * image capture started from the watch.
     */
    public static boolean isEntryMainNormal(Activity activity) {
        return (getCameraEntryType(activity) & 16) != 0;
    }

    /**
     * Mask 48 is 16 plus 32, so this holds for the normal main entry and for the secure
     * still-image entry, but not for the capture entries 1, 2 or 4.
     */
    public static boolean isEntryMain(Activity activity) {
        return (getCameraEntryType(activity) & 48) != 0;
    }

    /**
     * Exact match with 32, the value getCameraEntryType gives for the secure still-image action.
     */
    public static boolean isSecureCamera(Activity activity) {
        return getCameraEntryType(activity) == 32;
    }

    /**
     * Only an Activity can report window focus; a null context logs an error and returns false,
     * and any other context returns false.
     */
    public static boolean hasWindowFocus(Context context) {
        if (context == null) {
            Log.error(TAG, "context is null");
            return false;
        } else if (context instanceof Activity) {
            return ((Activity) context).hasWindowFocus();
        } else {
            return false;
        }
    }

    /**
     * True for the photo capture actions (plain and secure), video capture, and the combined
     * image-and-video action; each check reads the intent action again.
     */
    public static boolean isExternalCaptureIntent(Activity activity) {
        if (isPhotoCaptureIntent(activity) || isVideoCaptureIntent(activity) || isImageAndVideoCaptureIntent(activity)) {
            return true;
        }
        return false;
    }

    /**
     * The plain and the secure image-capture actions are both treated as photo capture.
     */
    private static boolean isPhotoCaptureIntent(Activity activity) {
        String cameraIntentAction = getActivityAction(activity);
        return "android.media.action.IMAGE_CAPTURE".equals(cameraIntentAction) || "android.media.action.IMAGE_CAPTURE_SECURE".equals(cameraIntentAction);
    }

    private static boolean isVideoCaptureIntent(Activity activity) {
        return "android.media.action.VIDEO_CAPTURE".equals(getActivityAction(activity));
    }

    private static boolean isImageAndVideoCaptureIntent(Activity activity) {
        return "com.huawei.media.action.IMAGE_AND_VIDEO_CAPTURE".equals(getActivityAction(activity));
    }

    /**
     * Only a context that implements BusController can supply an environment; for any other
     * context, or a null one, the result is null and a warning is logged.
     */
    public static CameraEnvironment getCameraEnvironment(Context context) {
        CameraEnvironment environment = null;
        if (context instanceof BusController) {
            environment = ((BusController) context).getCameraEnvironment();
        }
        if (environment == null) {
            Log.warn(TAG, "CamEnvironment is null, context=" + context);
        }
        return environment;
    }

    /**
     * Returns EmptyUiService when the context is null or has no camera environment, so callers do
     * not have to check for a missing UI service in those two cases.
     */
    public static UiServiceInterface getUiService(Context context) {
        if (context == null) {
            return EmptyUiService.getInstance();
        }
        CameraEnvironment cameraEnvironment = getCameraEnvironment(context);
        return cameraEnvironment != null ? cameraEnvironment.get(UiServiceInterface.class) : EmptyUiService.getInstance();
    }

    /**
     * Same rule as getCameraEnvironment: a context that is not a BusController gives null, and the
     * caller must handle that.
     */
    public static Bus getBus(@NonNull Context context) {
        Bus bus = null;
        if (context instanceof BusController) {
            bus = ((BusController) context).getBus();
        }
        if (bus == null) {
            Log.warn(TAG, "getBus returns null, context=" + context);
        }
        return bus;
    }

    /**
     * A missing bus is logged and the object is simply not registered, so its subscriptions
     * receive nothing; no exception is raised.
     */
    public static void registerBus(@NonNull Context context, @NonNull Object object) {
        Bus bus = getBus(context);
        if (bus != null) {
            bus.register(object);
        } else {
            Log.warn(TAG, "registerBus fail: " + object);
        }
    }

    /**
     * Must go through the same context that was passed to registerBus so the same bus is used; a
     * missing bus only logs.
     */
    public static void unregisterBus(@NonNull Context context, @NonNull Object object) {
        Bus bus = getBus(context);
        if (bus != null) {
            bus.unregister(object);
        } else {
            Log.warn(TAG, "unregisterBus fail: " + object);
        }
    }

    /**
     * A null activity gives a 0 by 0 size instead of throwing, so callers that divide by these
     * sizes need to handle zero.
     */
    public static Size getDefaultDisplaySize(Activity activity) {
        if (activity == null) {
            Log.warn(TAG, "Show system ui: param is null.");
            return new Size(0, 0);
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return new Size(size.x, size.y);
    }

    /**
     * A null activity yields 90, the same value a rotation index of 0 yields through ORIENTATIONS.
     */
    public static int getRotation(Activity activity) {
        if (activity == null) {
            Log.warn(TAG, "Get rotation: param is null.");
            return 90;
        }
        // An index missing from ORIENTATIONS would make SparseIntArray.get return 0; the four
        // indices 0 to 3 are all present.
        return ORIENTATIONS.get(activity.getWindowManager().getDefaultDisplay().getRotation());
    }

    public static int getDisplayRotation(Context context) {
        return 0;
    }

    /**
     * Delegates to hasPermission, so it is false when PermissionUtil supplies no core permissions.
     */
    public static boolean hasCorePermissions(Context context) {
        return hasPermission(context, PermissionUtil.getCorePermissions());
    }

    /**
     * Returns false for a null context or an empty array instead of treating an empty list as
     * granted, and stops at the first permission not granted (checkSelfPermission returns 0 only
     * when granted).
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        if (context == null) {
            return false;
        }
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * False when the context is null or the vibrator service is missing; otherwise the hardware
     * answers.
     */
    public static boolean hasVibratorHardware(Context context) {
        if (context == null) {
            Log.warn(TAG, "hasVibrator: context is null.");
            return false;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
        if (vibrator != null) {
            return vibrator.hasVibrator();
        }
        return false;
    }

    /**
     * One-shot vibration of the given length at the default amplitude; does nothing for a null
     * context or a missing vibrator service.
     */
    public static void vibrate(Context context, long milliseconds) {
        if (context == null) {
            Log.warn(TAG, "Vibrate: param is null.");
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
        if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    /**
     * Works on the decor view's system UI visibility bits and then tells the registered listener
     * the new bar state.
     */
    public static void showSystemUi(Activity activity, boolean show) {
        if (activity == null) {
            Log.warn(TAG, "Show system ui: param is null.");
            return;
        }
        // The 1024, 512 and 256 bits are always added, whether showing or hiding, so only the
        // three bits in mask 2054 change between the two states.
        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility() | 1024 | 512 | 256;
        if (show) {
            // Mask 2054 is 2048 + 4 + 2. Showing proceeds only when all three bits are set;
            // otherwise it returns before touching the view or the listener. Example: current bits
            // 1792 (1024+512+256) lack all three, so nothing happens.
            if ((visibility & 2054) != 2054) {
                return;
            }
            // XOR clears exactly the three mask bits because the check above proved they are all
            // set; starting from 3846 (1792+2054) this leaves 1792.
            visibility ^= 2054;
        } else {
            // Hiding sets all three mask bits whatever their previous state.
            visibility |= 2054;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
        NavigationBarVisibilityListener navigationBarVisibilityListener2 = navigationBarVisibilityListener;
        if (navigationBarVisibilityListener2 != null) {
            // The listener receives 0 when bars are shown and 4 when hidden, the values of
            // View.VISIBLE and View.INVISIBLE.
            navigationBarVisibilityListener2.onNavigationBarVisibilityChanged(show ? 0 : 4);
        }
        Log.verbose(TAG, "FLOW showSystemUi : " + show);
    }

    /**
     * Only runs when ProductTypeUtil.isCarProduct() holds; it sends this window's name and colour
     * and immersive state to the toolbar content provider.
     */
    public static void notifyState(boolean isDarkMode, boolean isImmersive, @NonNull Activity activity) {
        if (!ProductTypeUtil.isCarProduct()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("windowName", CameraActivity.class.getName());
        bundle.putInt("windowType", 0);
        // Matches FORCE_DARK_COLOR_MODE (1) and AUTO_COLOR_MODE (0).
        bundle.putInt("forceColorMode", isDarkMode ? 1 : 0);
        bundle.putBoolean("immersiveMode", isImmersive);
        bundle.putFloat("immersiveAlpha", IMMERSIVE_ALPHA);
        try {
            // If the provider for URI cannot be resolved, ContentResolver.call throws
            // IllegalArgumentException; it is caught so the activity keeps running.
            activity.getContentResolver().call(URI, SET_TOOLBAR_MODE, (String) null, bundle);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "invoke provider failed, catch illegalArgumentException!");
        }
    }

    /**
     * Returns null, not an exception, for a null context, a null uri or mode, or a file that
     * cannot be opened; the caller owns and must close a returned descriptor.
     */
    public static ParcelFileDescriptor openFileDescriptor(Context context, Uri uri, String mode) {
        if (context == null) {
            Log.warn(TAG, "Open file desc: context is null.");
            return null;
        } else if (uri == null || mode == null) {
            Log.warn(TAG, "Open file desc: param is null.");
            return null;
        } else {
            try {
                return context.getContentResolver().openFileDescriptor(uri, mode);
            } catch (FileNotFoundException e) {
                Log.error(TAG, "Invalid file descriptor.");
                return null;
            }
        }
    }

    /**
     * The returned stream is owned by the caller. On failure it reports a save-picture failure to
     * the business monitor and radar before returning null, so callers should not report the same
     * failure again.
     */
    public static OutputStream openOutputStream(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            Log.warn(TAG, "Open output stream: param is null.");
            return null;
        }
        try {
            return activity.getContentResolver().openOutputStream(uri);
        } catch (FileNotFoundException | SecurityException e) {
            Log.error(TAG, "openOutputStream fail: uri is invalid");
            CameraBusinessMonitor.reportSavePictureFailedEvent(null, uri.getPath(), 1, null);
            CameraBusinessRadar.saveRadarWithLog("100", "1101", 65, "openOutputStream fail: uri is invalid");
            return null;
        }
    }

    /**
     * Registers on the application context, so the receiver outlives the activity until
     * unregisterReceiver removes it; the permission and handler overload passes both straight
     * through.
     */
    public static void registerReceiver(@NonNull Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        Log begin = Log.begin(TAG, "registerReceiver " + receiver.getClass().getName());
        context.getApplicationContext().registerReceiver(receiver, filter, broadcastPermission, scheduler);
        begin.end();
    }

    /**
     * The null check guards callers that ignore the annotation; a null context logs and registers
     * nothing.
     */
    public static void registerReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        if (context == null) {
            Log.info(TAG, "context is null");
            return;
        }
        Log begin = Log.begin(TAG, "registerReceiver " + receiver.getClass().getName());
        context.getApplicationContext().registerReceiver(receiver, filter);
        begin.end();
    }

    /**
     * Unregisters through the application context to match both registerReceiver overloads;
     * unregistering a receiver that was never registered raises IllegalArgumentException, which is
     * logged and swallowed.
     */
    public static void unregisterReceiver(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        Log begin = Log.begin(TAG, "unregisterReceiver " + receiver.getClass().getName());
        if (context == null) {
            Log.info(TAG, "context is null");
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "unregisterReceiver got IllegalArgumentException: " + receiver.getClass().getName());
        }
        begin.end();
    }

    /**
     * Writes data into a file in the app's private files directory and returns a file Uri for it.
     * A null context, null data or null name gives null, and so does any IOException.
     */
    public static Uri writeDataToTempFile(Context context, byte[] data, String tempFileName) {
        if (context == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            if (data == null || tempFileName == null) {
                Log.error(TAG, "File name or data is invalid.");
            } else {
                File localFile = new File(context.getFileStreamPath(tempFileName).getPath());
                // Clears any earlier file with the same name; delete also returns false when no
                // file exists, so on a first write this logs an error that does no harm.
                if (!localFile.delete()) {
                    Log.error(TAG, "delete file failure.");
                }
                // MODE_PRIVATE truncates an existing file rather than appending.
                FileOutputStream fosUse = context.openFileOutput(tempFileName, Context.MODE_PRIVATE);
                fos = fosUse;
                fosUse.write(data);
                // The Uri points at the path from getFileStreamPath, the same file openFileOutput
                // wrote, and the finally block closes the stream after this return value is
                // computed.
                return Uri.fromFile(localFile);
            }
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            // fos is assigned only after openFileOutput succeeds, so the close is skipped when the
            // open itself failed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    FeatureViewUtil.appendIoError(e2, new StringBuilder("writeDataToTempFile output stream close exception:"), TAG);
                }
            }
        }
    }

    /**
     * Returns true only when the whole array is written. post.done() runs in the finally block
     * whenever the stream opened, on success or failure, but it is not called when a parameter is
     * null or the stream cannot be opened.
     */
    public static boolean writeDataToUri(Activity activity, byte[] data, Uri savedUri, @NonNull Promise post) {
        if (activity == null || data == null || savedUri == null) {
            return false;
        }
        OutputStream outputStream = openOutputStream(activity, savedUri);
        if (outputStream == null) {
            return false;
        }
        Log begin = Log.begin(TAG, "write data to uri");
        try {
            outputStream.write(data);
            return true;
        } catch (IOException e) {
            Log.error(TAG, "outputStream write fail");
            CameraBusinessMonitor.reportSavePictureFailedEvent(null, savedUri.getPath(), 1, null);
            CameraBusinessRadar.saveRadarWithLog("100", "1101", 65, "outputStream write fail: outputStream write fail");
            return false;
        } finally {
            try {
                outputStream.close();
            } catch (IOException e2) {
                FeatureViewUtil.appendIoError(e2, new StringBuilder("writeDataToUri output stream close exception:"), TAG);
            }
            // Signals completion after the stream is closed, so a caller waiting on the promise
            // sees the data flushed or the failure already recorded.
            post.done();
            begin.end();
        }
    }

    /**
     * Deleting a file that does not exist just logs an error; a null context does nothing.
     */
    public static void deleteTempFile(Context context, String fileName) {
        if (context == null) {
            return;
        }
        File file = context.getFileStreamPath(fileName);
        if (file == null) {
            Log.error(TAG, "Can not get the temp file path.");
        } else if (!new File(file.getPath()).delete()) {
            Log.error(TAG, "delete file failure.");
        }
    }

    /**
     * Synchronized on the class together with getActivityExtras, getVideoQuality and setIntent, so
     * reading the action cannot interleave with setIntent replacing the intent.
     */
    private static synchronized String getActivityAction(Activity activity) {
        if (activity == null) {
            Log.error(TAG, "getActivityAction:context is null");
            return null;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        return new SafeIntent(intent).getAction();
    }

    /**
     * Wraps the current intent's extras in a BundleReader through SafeIntent; returns null only
     * for a null activity.
     */
    public static synchronized BundleReader getActivityExtras(Activity activity) {
        if (activity == null) {
            Log.error(TAG, "getActivityExtras:context is null");
            return null;
        }
        return new BundleReader(new SafeIntent(activity.getIntent()).getExtras());
    }

    /**
     * Turns the launch action into an entry code: 1 video capture, 2 image capture, 4
     * image-and-video capture, 32 secure still image, 16 for anything else or a null action.
     */
    public static int getCameraEntryType(Activity activity) {
        String action = getActivityAction(activity);
        if (action == null) {
            // A missing action is treated as a normal launch from the main entry.
            return 16;
        }
        BundleReader bundle = getActivityExtras(activity);
        switch (action) {
            case "android.media.action.IMAGE_CAPTURE":
            case "android.media.action.IMAGE_CAPTURE_SECURE": {
                String from = null;
                if (bundle != null) {
                    from = bundle.getString("start_from");
                    ValueUtil.debugLog("startFrom=", from, TAG);
                }
                // An image-capture intent with start_from set to start_from_watch is treated as a
                // main launch (16) and also sets the watch flag in AppUtil as a side effect, so
                // calling this method can change that flag.
                if ("start_from_watch".equals(from)) {
                    AppUtil.setFromWatchFlag(true);
                    return 16;
                }
                return 2;
            }
            case "com.huawei.media.action.IMAGE_AND_VIDEO_CAPTURE":
                return 4;
            case "android.media.action.STILL_IMAGE_CAMERA_SECURE":
                return 32;
            case "android.media.action.VIDEO_CAPTURE":
                return 1;
            default:
                return 16;
        }
    }

    /**
     * Checks only the single top task; true when its top activity's package equals AppUtil's
     * gallery name. The context must not be null.
     */
    public static boolean isGalleryForeground(Context context) {
        ComponentName componentName;
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
        if (runningTaskInfos == null || runningTaskInfos.size() == 0 || (componentName = runningTaskInfos.get(0).topActivity) == null) {
            return false;
        }
        String topActivityPackageName = componentName.getPackageName();
        Log.info(TAG, "topActivityPackageName={}", new String[]{topActivityPackageName});
        return Objects.equals(topActivityPackageName, AppUtil.getGalleryName());
    }

    /**
     * Asks for three tasks and needs all three, so fewer than three running tasks gives false.
     */
    public static boolean isGalleryForegroundInMultiWindow(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(3);
        // The first three tasks must each have a top activity, and each top package must be in
        // ACTIVITY_PACKAGE_NAME (camera, launcher or gallery). Example: camera, gallery, launcher
        // gives true; any other app among them gives false.
        if (runningTaskInfos == null || runningTaskInfos.size() <= 2) {
            return false;
        }
        ComponentName oneTaskTopActivity = runningTaskInfos.get(0).topActivity;
        ComponentName secondTaskTopActivity = runningTaskInfos.get(1).topActivity;
        ComponentName thirdTaskTopActivity = runningTaskInfos.get(2).topActivity;
        if (secondTaskTopActivity == null || thirdTaskTopActivity == null || oneTaskTopActivity == null) {
            return false;
        }
        String oneTaskTopActivityPackageName = oneTaskTopActivity.getPackageName();
        String secondTaskTopActivityPackageName = secondTaskTopActivity.getPackageName();
        String thirdTaskTopActivityPackageName = thirdTaskTopActivity.getPackageName();
        StringBuilder sb = new StringBuilder();
        sb.append("isGalleryForegroundInSplitScreen oneTaskTopActivityPackageName: ");
        sb.append(oneTaskTopActivityPackageName);
        sb.append(", secondTaskTopActivityPackageName: ");
        sb.append(secondTaskTopActivityPackageName);
        sb.append(", thirdTaskTopActivityPackageName: ");
        androidx.constraintlayout.solver.BuilderLog.debugText(sb, thirdTaskTopActivityPackageName, TAG);
        return ACTIVITY_PACKAGE_NAME.contains(oneTaskTopActivityPackageName) && ACTIVITY_PACKAGE_NAME.contains(secondTaskTopActivityPackageName) && ACTIVITY_PACKAGE_NAME.contains(thirdTaskTopActivityPackageName);
    }

    /**
     * Returns the app's uid, or -1 when the package is not installed.
     */
    public static int getPackageUid(Context context, String packageName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                return appInfo.uid;
            }
            return -1;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * True for three music-related shortcut actions (normal, fast and slow).
     */
    public static boolean isStartFromMusic(Activity activity) {
        String cameraIntentAction = getActivityAction(activity);
        Log.debug(TAG, "isStartFromMusic: " + cameraIntentAction);
        return "com.huawei.camera.shortcut.FREEDOM_CREATION_FAST".equals(cameraIntentAction) || "com.huawei.camera.shortcut.FREEDOM_CREATION".equals(cameraIntentAction) || "com.huawei.camera.shortcut.FREEDOM_CREATION_SLOW".equals(cameraIntentAction);
    }

    public static boolean isCalledFromShortcut() {
        return isFromShortcut;
    }

    /**
     * Sets the flag from the action on every non-null intent, so a later non-shortcut intent
     * clears it; a null intent leaves it as it was, and onPause resets it.
     */
    public static void parsShortcutAction(Intent intent) {
        if (intent != null) {
            isFromShortcut = SHORTCUT_ACTIONS.contains(intent.getAction());
        }
    }

    public static boolean isCalledFromStoreShow() {
        return isFromStoreShow;
    }

    /**
     * Unlike parsShortcutAction, an intent with a null action leaves the flag unchanged; onPause
     * resets it.
     */
    public static void parseStoreShowAction(SafeIntent intent) {
        if (intent != null && intent.getAction() != null) {
            isFromStoreShow = STORE_SHOW_ACTIONS.contains(intent.getAction());
        }
    }

    /**
     * Scans up to 100 running tasks and matches by each task's base activity package, so an app
     * counts as running when it started a task.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        if (list.size() > 0) {
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.baseActivity.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Despite the name, it scans up to 200 running services and matches by uid, so a uid with no
     * running service gives false.
     */
    public static boolean isProcessRunning(Context context, int processUid) {
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningServiceInfo> processList = am.getRunningServices(200);
        if (processList.size() > 0) {
            for (ActivityManager.RunningServiceInfo info : processList) {
                if (processUid == info.uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the top task was started by the camera package but the gallery is now on top of
     * it, that is the gallery opened inside the camera's task.
     */
    public static boolean isCameraEnterGallery(Context context) {
        ComponentName topActivityName;
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
        if (runningTaskInfos == null || runningTaskInfos.size() == 0 || (topActivityName = runningTaskInfos.get(0).topActivity) == null) {
            return false;
        }
        String topActivityPackageName = topActivityName.getPackageName();
        ComponentName baseActivityName = runningTaskInfos.get(0).baseActivity;
        if (baseActivityName == null) {
            return false;
        }
        String baseActivityPackageName = baseActivityName.getPackageName();
        return Objects.equals(topActivityPackageName, AppUtil.getGalleryName()) && Objects.equals(baseActivityPackageName, "com.huawei.camera");
    }

    /**
     * Calls isInMultiWindowMode through ReflectClass; a null or non-Boolean result fails
     * Objects.equals and gives false.
     */
    public static boolean isInMultiWindow(Activity activity) {
        if (Objects.equals(new ReflectClass("android.app.Activity").invoke(activity, "isInMultiWindowMode"), true)) {
            return true;
        }
        return false;
    }

    /**
     * Set by setFromBotV2 and read back here; nothing in this class clears it.
     */
    public static boolean isFromBotV2() {
        return sIsFromBot2;
    }

    public static void setFromBotV2(boolean isFrom) {
        CaptureFlowUtil.logInfo("setFromBotV2 : ", isFrom, TAG);
        sIsFromBot2 = isFrom;
    }

    public static boolean isFromAndroidVoiceAssist() {
        return sIsFromAndroidVoiceAssist;
    }

    /**
     * Stores the flag read by isFromAndroidVoiceAssist; it stays set until set again.
     */
    public static void setFromAndroidVoiceAssist(boolean isFrom) {
        CaptureFlowUtil.logInfo("setFromHMOSVoiceAssist : ", isFrom, TAG);
        sIsFromAndroidVoiceAssist = isFrom;
    }

    /**
     * Reads the system configuration and records whether the simple UI mode equals 5 (the value of
     * SIMPLE_UI_MODE_NEW_SIMPLE). When the feature is unsupported or the read throws, the flag is
     * false.
     */
    public static void setIsNewSimpleModeOn() {
        if (!CustomConfigurationUtilHelper.isNewSimpleModeSupported()) {
            sIsNewSimpleModeOn = false;
            return;
        }
        try {
            Configuration config = new Configuration();
            config.updateFrom(ActivityManagerEx.getConfiguration());
            // The configuration is copied into a new Configuration before wrapping, so
            // ConfigurationEx reads that copy and not the object returned by ActivityManagerEx.
            sIsNewSimpleModeOn = new ConfigurationEx(config).getSimpleuiMode() == 5;
        } catch (NoExtAPIException | RemoteException e) {
            Log.error(TAG, "setNewSimpleModeStatus got Exception");
            sIsNewSimpleModeOn = false;
        }
    }

    public static boolean isNewSimpleModeOn() {
        return sIsNewSimpleModeOn;
    }

    /**
     * Depends on sIsNewSimpleModeOn, so setIsNewSimpleModeOn must run first or this uses a stale
     * value.
     */
    public static void setIsSimpleModeSwitcherShown() {
        sIsSimpleModeSwitcherShown = sIsNewSimpleModeOn && CustomConfigurationUtilHelper.isSimpleModeSwitcherSupported();
    }

    public static boolean isSimpleModeSwitcherShown() {
        return sIsSimpleModeSwitcherShown;
    }

    public static void setIsScreenOffOn(boolean shown) {
        isScreenOffOn = shown;
    }

    public static boolean isScreenOffOn() {
        return isScreenOffOn;
    }

    /**
     * Picks the display mode with the highest refresh rate and asks the window to prefer it;
     * without a current activity it does nothing.
     */
    public static void setHighestDisplayRefreshRate() {
        Optional<Activity> activity = AppUtil.getActivity();
        if (!activity.isPresent()) {
            return;
        }
        Display display = activity.get().getWindowManager().getDefaultDisplay();
        int max60DisplayModeId = -1;
        // Float.MIN_VALUE is the smallest positive float, so the first mode with any positive rate
        // is taken. Only a strictly higher rate replaces it, so on a tie the earlier mode wins:
        // rates 60, 120, 120 select the second mode.
        float maxRefreshRate = Float.MIN_VALUE;
        for (Display.Mode mode : display.getSupportedModes()) {
            if (mode.getRefreshRate() > maxRefreshRate) {
                max60DisplayModeId = mode.getModeId();
                maxRefreshRate = mode.getRefreshRate();
            }
        }
        Window window = activity.get().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // If the display lists no modes, the id stays -1 and is still written to the window.
        params.preferredDisplayModeId = max60DisplayModeId;
        window.setAttributes(params);
    }

    /**
     * Setting preferredDisplayModeId to 0 removes the preference that setHighestDisplayRefreshRate
     * made, leaving the mode choice to the system.
     */
    public static void setNormalDisplayRefreshRate() {
        Optional<Activity> activity = AppUtil.getActivity();
        if (!activity.isPresent()) {
            return;
        }
        Window window = activity.get().getWindow();
        WindowManager.LayoutParams defaultParams = window.getAttributes();
        defaultParams.preferredDisplayModeId = 0;
        window.setAttributes(defaultParams);
    }

    /**
     * Counts how many of the top three tasks have the camera package on top; exactly two means
     * camera is open in two split windows.
     */
    public static boolean isSplitWithThirdCamera(Context context) {
        if (context == null) {
            Log.error(TAG, "isSplitWithThirdCamera context is null");
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService("activity");
        if (manager == null) {
            Log.error(TAG, "isSplitWithThirdCamera manager is null");
            return false;
        }
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(3);
        if (runningTaskInfos == null || runningTaskInfos.size() <= 2) {
            Log.warn(TAG, "isSplitWithThirdCamera runningTaskInfos is invalid");
            return false;
        }
        ComponentName firstTaskActivity = runningTaskInfos.get(0).topActivity;
        ComponentName secondTaskActivity = runningTaskInfos.get(1).topActivity;
        ComponentName thirdTaskActivity = runningTaskInfos.get(2).topActivity;
        if (firstTaskActivity == null || secondTaskActivity == null) {
            Log.error(TAG, "isSplitWithThirdCamera first or second task activity is null");
            return false;
        }
        ArrayList<String> runningInfo = new ArrayList<>(10);
        runningInfo.add(firstTaskActivity.getPackageName());
        runningInfo.add(secondTaskActivity.getPackageName());
        if (thirdTaskActivity != null) {
            runningInfo.add(thirdTaskActivity.getPackageName());
        }
        // Example: top packages camera, camera, launcher give index 2 and true; three camera tops
        // give 3 and false.
        int index = 0;
        Iterator<String> it = runningInfo.iterator();
        while (it.hasNext()) {
            if ("com.huawei.camera".equals(it.next())) {
                index++;
            }
        }
        androidx.activity.result.MessageLog.debugInt("isSplitWithThirdCamera index:", index, TAG);
        if (index == 2) {
            return true;
        }
        return false;
    }

    /**
     * Finishes this activity only when the split-screen flag is set, camera occupies two task
     * tops, and the entry type has a bit in mask 7, which covers the capture codes 1, 2 and 4.
     */
    public static void finishThirdCameraInSplit(Activity activity) {
        if (AltProductUtil.isSplitScreenFlag() && isSplitWithThirdCamera(activity) && (getCameraEntryType(activity) & 7) != 0) {
            SecurityUtil.safeFinishActivity(activity);
        }
    }

    /**
     * True only when the keyguard is both locked and secure and
     * DeepLinkCaptureController.isMireNoIntent accepts the intent.
     */
    public static boolean isCalledFromBotAndSecureLock(Context context, SafeIntent intent) {
        boolean isCalledFromBotInSecureLock = isKeyguardSecureLock(context) && DeepLinkCaptureController.isMireNoIntent(intent);
        CaptureFlowUtil.logInfo("isCalledFromBotInSecureLock = ", isCalledFromBotInSecureLock, TAG);
        return isCalledFromBotInSecureLock;
    }

    /**
     * Both conditions are needed: a device locked with a swipe-only keyguard, or a secure device
     * that is unlocked, gives false.
     */
    public static boolean isKeyguardSecureLock(Context context) {
        if (context == null) {
            Log.warn(TAG, "Is keyguard secure lock: param is null.");
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        return keyguardManager.isKeyguardLocked() && keyguardManager.isKeyguardSecure();
    }

    /**
     * Returns the size-limit extra only for video or image-and-video capture; any other action, or
     * missing extras, gives 0.
     */
    public static long getMaxFileSizeLimit(Activity activity) {
        String action = getActivityAction(activity);
        if (action == null) {
            return 0;
        }
        BundleReader extras = getActivityExtras(activity);
        if (extras == null) {
            return 0;
        }
        if ("com.huawei.media.action.IMAGE_AND_VIDEO_CAPTURE".equals(action) || "android.media.action.VIDEO_CAPTURE".equals(action)) {
            return extras.getLong("android.intent.extra.sizeLimit");
        }
        return 0;
    }

    /**
     * Same action rule as getMaxFileSizeLimit; a missing duration extra reads as 0.
     */
    public static int getMaxVideoDurationLimit(Activity activity) {
        String action = getActivityAction(activity);
        if (action == null) {
            return 0;
        }
        BundleReader extras = getActivityExtras(activity);
        if (extras == null) {
            return 0;
        }
        if ("com.huawei.media.action.IMAGE_AND_VIDEO_CAPTURE".equals(action) || "android.media.action.VIDEO_CAPTURE".equals(action)) {
            return extras.getInt("android.intent.extra.durationLimit", 0);
        }
        return 0;
    }

    /**
     * Turns the videoQuality extra into -1 (no extra), 0 (zero or negative), 1 (positive) or 4
     * (exactly 4). Example: 2 gives 1, 4 gives 4, -3 gives 0.
     */
    private static int getVideoQuality(SafeIntent intent) {
        int cameraQuality = -1;
        boolean condition = intent.hasExtra("android.intent.extra.videoQuality");
        if (condition) {
            cameraQuality = 0;
            int cameraQuality2 = intent.getIntExtra("android.intent.extra.videoQuality", 0);
            if (cameraQuality2 > 0) {
                cameraQuality = 1;
            }
            if (cameraQuality2 == 4) {
                cameraQuality = 4;
            }
        }
        return cameraQuality;
    }

    /**
     * Returns -1 for a null action, missing extras, or any action other than the two video-capable
     * capture actions; needReduceResolution treats -1 as "no quality requested".
     */
    public static synchronized int getVideoQuality(@NonNull Activity activity) {
        String action = getActivityAction(activity);
        if (action == null) {
            return -1;
        }
        BundleReader extras = getActivityExtras(activity);
        if (extras == null) {
            return -1;
        }
        switch (action) {
            case "android.media.action.VIDEO_CAPTURE":
            case "com.huawei.media.action.IMAGE_AND_VIDEO_CAPTURE":
                return getVideoQuality(new SafeIntent(activity.getIntent()));
            default:
                return -1;
        }
    }

    /**
     * True only when the ohos_output_uri extra is non-empty and URLUtil accepts it as a valid URL.
     */
    public static boolean isOhosSideUrlOk(BundleReader reader) {
        if (reader == null) {
            return false;
        }
        String ohosUrl = reader.getString(OHOS_OUTPUT_URI);
        if (TextUtils.isEmpty(ohosUrl)) {
            return false;
        }
        return URLUtil.isValidUrl(ohosUrl);
    }

    /**
     * Does not check the value, so callers must call isOhosSideUrlOk first; getExtraOutput does.
     */
    public static Uri getOhosSideUrl(@NonNull BundleReader reader) {
        return Uri.parse(reader.getString(OHOS_OUTPUT_URI));
    }

    /**
     * Reads the crop extra only for the two image-capture actions and image-and-video capture;
     * video capture and other actions give null.
     */
    public static String getCropValue(Activity activity) {
        String action = getActivityAction(activity);
        if (action == null) {
            return null;
        }
        BundleReader extras = getActivityExtras(activity);
        if (extras == null) {
            return null;
        }
        switch (action) {
            case "android.media.action.IMAGE_CAPTURE":
            case "android.media.action.IMAGE_CAPTURE_SECURE":
            case "com.huawei.media.action.IMAGE_AND_VIDEO_CAPTURE":
                return extras.optString("crop");
            default:
                return null;
        }
    }

    /**
     * For the four capture actions, a valid ohos_output_uri takes priority over the standard
     * output extra, so an intent carrying both gets the ohos uri.
     */
    public static Uri getExtraOutput(Activity activity) {
        String action = getActivityAction(activity);
        if (action == null) {
            return null;
        }
        BundleReader extras = getActivityExtras(activity);
        if (extras == null) {
            return null;
        }
        switch (action) {
            case "android.media.action.IMAGE_CAPTURE":
            case "android.media.action.IMAGE_CAPTURE_SECURE":
            case "com.huawei.media.action.IMAGE_AND_VIDEO_CAPTURE":
            case "android.media.action.VIDEO_CAPTURE":
                // A present but invalid ohos value falls back to the standard output extra rather
                // than failing.
                if (isOhosSideUrlOk(extras)) {
                    return getOhosSideUrl(extras);
                }
                return (Uri) extras.getOutput();
            default:
                return null;
        }
    }

    /**
     * Reads the save_output flag only for the image-capture and image-and-video actions; video
     * capture always gives false.
     */
    public static boolean shouldSaveOutput(Activity activity) {
        String action = getActivityAction(activity);
        if (action == null) {
            return false;
        }
        BundleReader extras = getActivityExtras(activity);
        if (extras == null) {
            return false;
        }
        switch (action) {
            case "android.media.action.IMAGE_CAPTURE":
            case "android.media.action.IMAGE_CAPTURE_SECURE":
            case "com.huawei.media.action.IMAGE_AND_VIDEO_CAPTURE":
                return extras.getBoolean(SAVE_OUTPUT);
            default:
                return false;
        }
    }

    /**
     * Same action rule as shouldSaveOutput, but reads the ohos_back_uri flag and logs the action
     * first.
     */
    public static boolean shouldOhosBackUri(Activity activity) {
        String action = getActivityAction(activity);
        ValueUtil.debugLog("action : ", action, TAG);
        if (action == null) {
            return false;
        }
        BundleReader extras = getActivityExtras(activity);
        if (extras == null) {
            return false;
        }
        switch (action) {
            case "android.media.action.IMAGE_CAPTURE":
            case "android.media.action.IMAGE_CAPTURE_SECURE":
            case "com.huawei.media.action.IMAGE_AND_VIDEO_CAPTURE":
                return extras.getBoolean(OHOS_BACK_URI);
            default:
                return false;
        }
    }

    /**
     * Returns true when configuration asks for reduced resolution, unless the launch is an
     * external capture that requested a video quality. needForceReduce ignores the quality and
     * reduces even then.
     */
    public static boolean needReduceResolution(Activity activity, boolean needForceReduce) {
        boolean isImageAndVideoCapture = true;
        if (!needForceReduce && getVideoQuality(activity) != -1) {
            isImageAndVideoCapture = false;
        }
        // Trace: needForceReduce false, VIDEO_CAPTURE with quality 1, reduction configured: the
        // external capture has a quality, so false. With needForceReduce true the same intent
        // gives true.
        if (!CustomConfigurationUtilHelper.needReduceResolution() || (isExternalCaptureIntent(activity) && !isImageAndVideoCapture)) {
            return false;
        }
        return true;
    }

    /**
     * Compares the current thread with the activity's main looper thread; a null activity counts
     * as not on the UI thread.
     */
    public static boolean isInUiThread(Activity activity) {
        if (activity == null) {
            return false;
        }
        return Thread.currentThread() == activity.getMainLooper().getThread();
    }

    /**
     * Runs the action at once when already on the UI thread; otherwise posts it to the given
     * handler, which must be bound to the main looper for the action to reach the UI thread. A
     * null handler drops the action with only a debug log.
     */
    public static void runOnUiThread(Activity activity, Handler handler, Runnable action) {
        if (activity != null && action != null) {
            if (isInUiThread(activity)) {
                action.run();
                return;
            }
            if (handler == null) {
                Log.debug(TAG, "runOnUiThread: handler == null");
            } else {
                handler.post(action);
            }
        }
    }

    /**
     * Always posts, even when already on the UI thread, so the delay is kept; a null handler drops
     * the action.
     */
    public static void postDelayOnUiThread(Activity activity, Handler handler, long delay, Runnable action) {
        if (activity != null && action != null) {
            if (handler == null) {
                Log.debug(TAG, "runOnUiThread: handler == null");
            } else {
                handler.postDelayed(action, delay);
            }
        }
    }

    /**
     * Relies on Activity.runOnUiThread, which runs at once on the UI thread and posts otherwise;
     * null arguments are ignored.
     */
    public static void runOnUiThread(Activity activity, Runnable action) {
        if (activity != null && action != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Active means non-null, not finishing and not destroyed.
     */
    public static boolean isActivityActive(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    /**
     * Each precondition that fails sets a reason, which is logged once at the end: not an
     * Activity, CUVA HDR not supported on the back camera, no camera environment, or no platform
     * service. A missing ModeSwitchService returns without logging.
     */
    public static void setAppLayer(Context context) {
        String reason;
        if (!(context instanceof Activity)) {
            reason = "Activity is null.";
        } else {
            Activity activity = (Activity) context;
            if (!VideoCuvaHdrUtils.isSupportedCuvaHdr(CameraUtil.getBackCameraCharacteristics())) {
                reason = "CuvaHdr is not Supported CuvaHdr.";
            } else {
                PlatformService platformService = null;
                CameraEnvironment cameraEnvironment = getCameraEnvironment(activity);
                if (cameraEnvironment == null) {
                    reason = "cameraEnvironment is null.";
                } else {
                    Object service = cameraEnvironment.get(PlatformService.class);
                    if (service instanceof PlatformService) {
                        platformService = (PlatformService) service;
                    }
                    if (platformService == null) {
                        reason = "platformService is null.";
                    } else if (platformService.getService(ModeSwitchService.class) == null) {
                        return;
                    } else {
                        // The ratio stays 1.0 unless the current mode is one of the CUVA modes and
                        // the CUVA state is "on", which raises it to 2.5 (APP_LAYER_LIGHT).
                        double appLayerRatio = 1.0d;
                        if (VideoCuvaHdrUtils.SUPPORT_CUVA_MODES.contains(platformService.getService(ModeSwitchService.class).getCurrentModeName())) {
                            String cuvaSwitchValue = VideoCuvaHdrUtils.getCurrentCuvaState(CameraUtil.getBackCameraCharacteristics());
                            Log.debug(TAG, "cuva state : " + cuvaSwitchValue);
                            if ("on".equals(cuvaSwitchValue)) {
                                appLayerRatio = APP_LAYER_LIGHT;
                            }
                        }
                        Log.info(TAG, "set AppLayer Ratio : " + appLayerRatio);
                        // WindowManagerEx is only present on the vendor framework, so it is reached by reflection.
                        try {
                            // setAppLayerRatio is static, so invoke gets null as the receiver and
                            // passes the decor view and the ratio; each reflective failure is
                            // logged and the method returns.
                            Class<?> cls = Class.forName("com.huawei.android.view.WindowManagerEx");
                            Method method = cls.getDeclaredMethod("setAppLayerRatio", new Class[]{View.class, Double.TYPE});
                            Object result = method.invoke(null, new Object[]{activity.getWindow().getDecorView(), Double.valueOf(appLayerRatio)});
                            StringBuilder sb = new StringBuilder();
                            sb.append("result setAppLayerRatio : ");
                            sb.append(result.toString());
                            Log.info(TAG, sb.toString());
                            return;
                        } catch (ClassNotFoundException e) {
                            Log.error(TAG, "no class name is com.huawei.android.view.ViewEx");
                            return;
                        } catch (NoSuchMethodException e2) {
                            Log.error(TAG, "no method name is setAppLayerRatio");
                            return;
                        } catch (IllegalAccessException e3) {
                            Log.error(TAG, "illegal access error");
                            return;
                        } catch (InvocationTargetException e4) {
                            Log.error(TAG, "invocation target error");
                            return;
                        }
                    }
                }
            }
        }
        // Reached only through the early precondition failures above; the reflective path always
        // returns before this point.
        Log.info(TAG, reason);
    }

    /**
     * Synchronized with getActivityAction and getActivityExtras so readers never see the intent
     * mid-replacement; a null activity is ignored.
     */
    public static synchronized void setIntent(Activity activity, Intent intent) {
        if (activity != null) {
            activity.setIntent(intent);
        }
    }

    /**
     * Posts the change to the main thread through HandlerThreadUtil, so it may run after this
     * method returns; applyViewsVisibility is the synchronous form.
     */
    public static void setViewsVisibility(final Activity activity, final int visibility, final int... viewIds) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ActivityUtil.setViewsVisibilityOnUi(viewIds, activity, visibility);
            }
        });
    }

    /**
     * Logs every HandlerThread in the current thread group whose message queue is not idle; it
     * runs only when configuration asks for thread checks.
     */
    public static void checkThreadInfo() {
        if (!CustomConfigurationUtilHelper.needCheckThreadState()) {
            return;
        }
        Log.debug(TAG, "check Thread info");
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        // The array is twice activeCount because the count is only an estimate and threads can
        // start before enumerate; slots not filled stay null, and instanceof rejects them in the
        // loop.
        int count = threadGroup.activeCount() * 2;
        Thread[] threads = new Thread[count];
        threadGroup.enumerate(threads);
        for (int i = 0; i < count; i++) {
            Thread thread = threads[i];
            // A busy queue only produces a debug line; nothing is stopped or changed.
            if ((thread instanceof HandlerThread) && !((HandlerThread) thread).getLooper().getQueue().isIdle()) {
                Log.debug(TAG, " ThreadName\uff1a" + thread.getName() + " is not Idle");
            }
        }
    }

    /**
     * Stores the code read by getEntryType and isEntryTypeMain; callers are expected to pass the
     * same codes that getCameraEntryType returns.
     */
    public static void setEntryType(int eType) {
        IntLog.debugInt("setEntryType: ", eType, TAG);
        entryType = eType;
    }

    public static int getEntryType() {
        return entryType;
    }

    /**
     * True for the normal main entry (16) and the secure entry (32), matching the bits in the 48
     * mask of isEntryMain.
     */
    public static boolean isEntryTypeMain() {
        int type = entryType;
        return type == 16 || type == 32;
    }

    /**
     * True only for a still-image or video camera action that has no startFrom extra, outside the
     * Chinese zone; a null intent gives false.
     */
    public static boolean isCalledFromSmartAssistantInterface(SafeIntent safeIntent) {
        if (safeIntent == null) {
            return false;
        }
        String intentAtion = safeIntent.getAction();
        // The action check is grouped first, so any other action returns false before the extras
        // or zone are read.
        if ((!"android.media.action.STILL_IMAGE_CAMERA".equals(intentAtion) && !"android.media.action.VIDEO_CAMERA".equals(intentAtion)) || intentHasExtraString(safeIntent, START_FROM) || CustomConfigurationUtil.isChineseZone()) {
            return false;
        }
        return true;
    }

    /**
     * Counts the extra as present when optString gives a non-null value, so an extra that is set
     * to null reads as absent.
     */
    private static boolean intentHasExtraString(SafeIntent safeIntent, String extraName) {
        return new BundleReader(safeIntent.getExtras()).optString(extraName) != null;
    }

    /**
     * Matches start_from against LockScreen exactly; other values or a missing extra give false.
     */
    public static boolean isCalledFromScreenLock(@NonNull SafeIntent safeIntent) {
        return SCREEN_LOCK_TAG.equals(safeIntent.getStringExtra("start_from"));
    }

    /**
     * Both a LockScreen start and a lock_state of secure_lock are required; no_secure_lock or a
     * missing state gives false.
     */
    public static boolean isCalledFromSecurityScreenLock(@NonNull SafeIntent safeIntent) {
        if (!isCalledFromScreenLock(safeIntent)) {
            return false;
        }
        return SCREEN_LOCK_TYPE_SECURITY.equals(safeIntent.getStringExtra("lock_state"));
    }

    /**
     * Flag set by setSecureCameraActivityOnResumed; this class does not clear it by itself.
     */
    public static boolean isSecureCameraActivityOnResumed() {
        return isSecureCameraActivityOnResumed;
    }

    public static void setSecureCameraActivityOnResumed(boolean shown) {
        isSecureCameraActivityOnResumed = shown;
    }

    /**
     * Replaces any earlier listener; passing null stops showSystemUi from notifying anyone.
     */
    public static void setNavigationBarVisibilityListener(NavigationBarVisibilityListener listener) {
        navigationBarVisibilityListener = listener;
    }

    /**
     * True only for the TAH_FULL and LAND_PAD UI types; null gives false.
     */
    public static boolean isPadOrFull(UiType uiType) {
        if (uiType == null) {
            return false;
        }
        if (uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD) {
            return true;
        }
        return false;
    }

    /**
     * True when the start_from extra equals CyberVerse; a null activity gives false because
     * getActivityExtras returns null.
     */
    public static boolean isFromCyberVerse(Activity activity) {
        BundleReader bundle = getActivityExtras(activity);
        if (bundle != null) {
            return CYBER_VERSE_TAG.equals(bundle.getString("start_from"));
        }
        return false;
    }

    /**
     * Logs each extra as "key : value" at debug level, framed by start and end lines; a null
     * bundle only logs a warning.
     */
    public static void printBundle(BundleReader extras) {
        if (extras == null) {
            Log.warn(TAG, "saf bundle is null");
            return;
        }
        Log.debug(TAG, "start print bundle");
        for (String key : extras.keySet()) {
            Log.debug(TAG, CameraCallbacks.concatStrings(key, " : ").append(extras.get(key)).toString());
        }
        Log.debug(TAG, "end print bundle");
    }

    /**
     * Stores the activity only when ProductTypeUtil.isBaliProduct() holds, the fold-screen display
     * check is false, and it is not a SecureCameraActivity; otherwise the earlier reference is
     * kept as it was.
     */
    public static void setCameraActivityWeakRef(CameraActivity cameraActivity) {
        if (!ProductTypeUtil.isBaliProduct() || ViewAnimUtil.isBaliFoldScreenDisplay() || (cameraActivity instanceof SecureCameraActivity)) {
            return;
        }
        Log.info(TAG, "setCameraActivityWeakRef: activity={}", new CameraActivity[]{cameraActivity});
        sActivityRef = new WeakReference<>(cameraActivity);
    }

    /**
     * Empty when the context is null, has no camera environment, or the environment holds no
     * PlatformService.
     */
    public static Optional<PlatformService> getPlatformService(Context context) {
        if (context == null) {
            Log.error(TAG, "getPlatformService failed.");
            return Optional.empty();
        }
        CameraEnvironment cameraEnvironment = getCameraEnvironment(context);
        if (cameraEnvironment == null) {
            Log.error(TAG, "getCameraEnvironment failed.");
            return Optional.empty();
        }
        return Optional.ofNullable(cameraEnvironment.get(PlatformService.class));
    }

    /**
     * Uses AppUtil's current activity; with none present it reports false.
     */
    public static boolean isInSplitScreenMode() {
        Log.info(TAG, "isInSplitScreenMode");
        Optional<Activity> activity = AppUtil.getActivity();
        if (activity.isPresent() && activity.get().isInMultiWindowMode()) {
            return true;
        }
        return false;
    }

    /**
     * Clears both launch-origin flags so the next resume does not inherit the previous intent's
     * origin, and drops cached capture animators.
     */
    public static void onPause() {
        isFromShortcut = false;
        isFromStoreShow = false;
        DefaultCameraCaptureSpringAnimation.clearAnimatorMap();
    }

    /**
     * Only clears cached capture animators; launch flags are left for the parse methods to set.
     */
    public static void onResume() {
        DefaultCameraCaptureSpringAnimation.clearAnimatorMap();
    }

    /**
     * Sets up transparent system bars for the activity's window and returns true whenever the
     * activity is non-null.
     */
    public static boolean setImmersiveProductNavigationBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (ProductTypeUtil.isCarProduct()) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        CustomConfigurationUtilHelper.isImmersiveProduct();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(Integer.MIN_VALUE);
        try {
            View hwDecorView = activity.getWindow().getDecorView();
            int vis = hwDecorView.getSystemUiVisibility();
            // Car products keep their existing visibility bits and add 512 and 1024; other
            // products replace all bits with 1536, which is the same 1024 + 512 pair, so any other
            // bits are cleared.
            if (ProductTypeUtil.isCarProduct()) {
                hwDecorView.setSystemUiVisibility(vis | 512 | 1024);
            } else {
                hwDecorView.setSystemUiVisibility(1536);
            }
        } catch (SecurityException e) {
            Log.debug(TAG, "setImmersiveProductNavigationBar SecurityException");
        }
        // Car products and API level 29 or lower use the translucent navigation flag; newer
        // devices turn off navigation bar contrast enforcement instead.
        if (ProductTypeUtil.isCarProduct() || Build.VERSION.SDK_INT <= 29) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            activity.getWindow().setNavigationBarContrastEnforced(false);
        }
        // Colour 0 is fully transparent, so the navigation bar shows the camera preview behind it.
        activity.getWindow().setNavigationBarColor(0);
        return true;
    }

    /**
     * True when the top task's top activity is not a class of this package whose name contains
     * CameraActivity. A missing ActivityManager, an empty task list or a null top activity gives
     * false.
     */
    public static boolean isActivitySentToBackground(@NonNull Context context) {
        Object am = context.getSystemService("activity");
        if (!(am instanceof ActivityManager)) {
            am = null;
        }
        ActivityManager activityManager = (ActivityManager) am;
        if (activityManager == null) {
            Log.error(TAG, "isActivitySentToBackground: Error!");
            return false;
        }
        List<ActivityManager.RunningTaskInfo> runningTask = activityManager.getRunningTasks(1);
        if (runningTask == null) {
            return false;
        }
        if (runningTask.isEmpty()) {
            return false;
        }
        ComponentName componentName = runningTask.get(0).topActivity;
        if (componentName != null) {
            // Example: the gallery on top gives a different package, isTopActivityCam is false,
            // and the method returns true.
            boolean isTopActivityCam = componentName.getPackageName().equals(context.getPackageName()) && componentName.getClassName().contains("CameraActivity");
            CameraLogHelper.logDebugWithFlag("onPause, isTopActivityCam = ", isTopActivityCam, TAG);
            return !isTopActivityCam;
        }
        Log.error(TAG, "isActivitySentToBackground: topActivity == null");
        return false;
    }

    /**
     * Receives 0 when showSystemUi shows the bars and 4 when it hides them; it is not called when
     * showing is skipped because the bars were already visible.
     */
    public interface NavigationBarVisibilityListener {
        void onNavigationBarVisibilityChanged(int visibility);
    }
}
