/*
 * Maps store-show intent actions to a camera name and a capture mode class name. At class load, a
 * static initializer builds an ordered list of entries for the modes this device offers. It uses
 * split-mode support checks, or mode instances created by reflection. Both lookups take the first
 * entry whose action equals the intent's action. The camera lookup defaults to the back camera.
 * The mode lookup defaults to the beauty mode, which it also returns when the matched entry's mode
 * instance cannot be checked or reports the mode unavailable.
 */
package app.shortcut;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.modebase.CaptureMode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.secure.android.common.intent.SafeIntent;

import app.plugin.cache.ModeRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public final class StoreShowRegistry {
    /**
     * Filled only by the static initializer. Several entries may share an action, and both lookups
     * stop at the first match, so insertion order decides which one is used.
     */
    private static ArrayList storeShowEntries = new ArrayList(0);

    static {
        // Entries without a mode instance are accepted by getStoreShowCameraMode without a
        // characteristics check; this front beauty entry comes ahead of the back one added further
        // down.
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.beauty.BeautyMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.FRONT_BEAUTY", "com.huawei.camera2.mode.beauty.BeautyMode", ConstantValue.CAMERA_FRONT_NAME, null));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_APERTURE", "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", ConstantValue.CAMERA_BACK_NAME, null));
        }

        // Night and super-camera actions come from one of two sources. If a SuperCameraMode
        // instance can be built and is available on the back camera's characteristics, three
        // entries share that instance. Otherwise, if the ZalnoRiaMode split mode is supported,
        // three entries without an instance are added; if neither holds, none are added.
        CaptureMode superCameraCaptureMode = createCaptureMode("com.huawei.camera2.mode.supercamera.SuperCameraMode");
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        if (superCameraCaptureMode != null && characteristics != null && superCameraCaptureMode.isAvailable(characteristics)) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.NIGHT_SCENE", "com.huawei.camera2.mode.supercamera.SuperCameraMode", ConstantValue.CAMERA_BACK_NAME, superCameraCaptureMode));
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.SUPER_CAMERA_SCENE", "com.huawei.camera2.mode.supercamera.SuperCameraMode", ConstantValue.CAMERA_BACK_NAME, superCameraCaptureMode));
            // This front entry names FrontZalnoRiaMode but holds the SuperCameraMode instance,
            // which the mode lookup checks against the front camera's characteristics.
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.FRONT_SUPER_NIGHT_SCENE", "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode", ConstantValue.CAMERA_FRONT_NAME, superCameraCaptureMode));
        } else if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.NIGHT_SCENE", "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode", ConstantValue.CAMERA_BACK_NAME, null));
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.SUPER_CAMERA_SCENE", "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode", ConstantValue.CAMERA_BACK_NAME, null));
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.FRONT_SUPER_NIGHT_SCENE", "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode", ConstantValue.CAMERA_FRONT_NAME, null));
        } else {
            Log.pass();
        }

        // Front and back recording each get their own VideoMode instance, and each entry is
        // skipped if reflection returns null.
        CaptureMode frontRecordCaptureMode = createCaptureMode("com.huawei.camera2.mode.video.VideoMode");
        if (frontRecordCaptureMode != null) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.FRONT_RECORD", "com.huawei.camera2.mode.video.VideoMode", ConstantValue.CAMERA_FRONT_NAME, frontRecordCaptureMode));
        }
        CaptureMode backRecordCaptureMode = createCaptureMode("com.huawei.camera2.mode.video.VideoMode");
        if (backRecordCaptureMode != null) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_RECORD", "com.huawei.camera2.mode.video.VideoMode", ConstantValue.CAMERA_BACK_NAME, backRecordCaptureMode));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode")) {
            // This entry uses the back VideoMode instance for its availability check; if that
            // instance is null, the mode lookup returns the class name without checking.
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.SUPER_SLOW_ACTION", "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", ConstantValue.CAMERA_BACK_NAME, backRecordCaptureMode));
        }

        CaptureMode whiteBlackCaptureMode = createCaptureMode("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        if (whiteBlackCaptureMode != null) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_WHITE_BLACK", "com.huawei.camera2.mode.whiteblack.WhiteBlackMode", ConstantValue.CAMERA_BACK_NAME, whiteBlackCaptureMode));
        }
        CaptureMode whiteBlackVideoCaptureMode = createCaptureMode("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode");
        if (whiteBlackVideoCaptureMode != null) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.WHITE_BLACK_VIDEO", "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode", ConstantValue.CAMERA_BACK_NAME, whiteBlackVideoCaptureMode));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.beauty.BeautyMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_BEAUTY", "com.huawei.camera2.mode.beauty.BeautyMode", ConstantValue.CAMERA_BACK_NAME, null));
        }

        // Three photo-based actions each get a separate PhotoMode instance, and each entry is
        // skipped when creation returns null.
        CaptureMode zoomExtensionCaptureMode = createCaptureMode("com.huawei.camera2.mode.photo.PhotoMode");
        if (zoomExtensionCaptureMode != null) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.ZOOM_EXTENSION", "com.huawei.camera2.mode.photo.PhotoMode", ConstantValue.CAMERA_BACK_NAME, zoomExtensionCaptureMode));
        }
        CaptureMode zoomFocusPhotoCaptureMode = createCaptureMode("com.huawei.camera2.mode.photo.PhotoMode");
        if (zoomFocusPhotoCaptureMode != null) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.ZOOM_BAR_FOCUS_DEFAULT", "com.huawei.camera2.mode.photo.PhotoMode", ConstantValue.CAMERA_BACK_NAME, zoomFocusPhotoCaptureMode));
        }
        CaptureMode colorModePhotoCaptureMode = createCaptureMode("com.huawei.camera2.mode.photo.PhotoMode");
        if (colorModePhotoCaptureMode != null) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.COLOR_MODE_EXTENSION", "com.huawei.camera2.mode.photo.PhotoMode", ConstantValue.CAMERA_BACK_NAME, colorModePhotoCaptureMode));
        }
        // The remaining split modes are added only when ModeRegistry reports them supported, and
        // carry no instance, so they are taken without a check.
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.hdr.HdrMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_HDR", "com.huawei.camera2.mode.hdr.HdrMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.livephoto.LivePhotoMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_LIVE_PHOTO", "com.huawei.camera2.mode.livephoto.LivePhotoMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.panorama.back.BackPanoramaMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_PANORAMA", "com.huawei.camera2.mode.panorama.back.BackPanoramaMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_DOCUMENT_RECOGNITION", "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.prophoto.ProPhotoMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_PRO_PHOTO", "com.huawei.camera2.mode.prophoto.ProPhotoMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.timelapse.TimeLapseMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_TIME_LAPSE", "com.huawei.camera2.mode.timelapse.TimeLapseMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
        // When both time-lapse modes are supported, two entries share BACK_TIME_LAPSE; the lookups
        // stop at the first, so TimeLapseMode is returned.
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.timelapse.TimeLapseProMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_TIME_LAPSE", "com.huawei.camera2.mode.timelapse.TimeLapseProMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.lightpainting.LightPaintingMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_LIGHT_PAINTING", "com.huawei.camera2.mode.lightpainting.LightPaintingMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_ULTRA_HIGH_PIXEL", "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.underwater.UnderWaterMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.BACK_UNDER_WATER", "com.huawei.camera2.mode.underwater.UnderWaterMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.smartfollow.SmartFollowMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.AI_TRACKING", "com.huawei.camera2.mode.smartfollow.SmartFollowMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.supermacro.SuperMacroMode")) {
            storeShowEntries.add(new StoreShowEntry("com.huawei.camera.store.show.SUPER_MACRO", "com.huawei.camera2.mode.supermacro.SuperMacroMode", ConstantValue.CAMERA_BACK_NAME, null));
        }
    }

    /**
     * Builds a mode by reflection through a public constructor that takes a Context, passing null
     * as the context. Returns null when the class or constructor is missing, construction throws
     * one of the caught exceptions, or the object is not a CaptureMode. Those exceptions are only
     * logged, so callers must check for null.
     */
    public static CaptureMode createCaptureMode(String className) {
        CaptureMode captureMode = null;
        try {
            Object instance = Class.forName(className).getConstructor(new Class[]{Context.class}).newInstance(new Object[]{null});
            if (instance instanceof CaptureMode) {
                captureMode = (CaptureMode) instance;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException exception) {
            Log.debug("H", "init Constructor {}", new String[]{CameraUtil.getExceptionMessage(exception)});
        } catch (IllegalAccessException | InvocationTargetException exception) {
            Log.debug("H", "init Constructor {}", new String[]{CameraUtil.getExceptionMessage(exception)});
        }
        return captureMode;
    }

    public static String getStoreShowCameraId(@NonNull SafeIntent safeIntent) {
        String action = safeIntent.getAction();
        String cameraId = ConstantValue.CAMERA_BACK_NAME;
        // Scans in insertion order and keeps the back camera when no entry matches, including when
        // the action is null.
        for (StoreShowEntry storeShowEntry : (ArrayList<StoreShowEntry>) storeShowEntries) {
            if (storeShowEntry.action.equals(action)) {
                cameraId = storeShowEntry.cameraId;
                break;
            }
        }
        Log.debug("H", " getStoreShowCameraId : {}", new String[]{cameraId});
        return cameraId;
    }

    public static String getStoreShowCameraMode(SafeIntent safeIntent) {
        // Result when no entry matches the action, or when the first match's mode instance cannot
        // be checked or reports unavailable.
        String cameraMode = "com.huawei.camera2.mode.beauty.BeautyMode";
        String action = safeIntent.getAction();
        for (StoreShowEntry entry : (ArrayList<StoreShowEntry>) storeShowEntries) {
            if (entry.action.equals(action)) {
                // Entries without a mode instance are taken as they are, by class name.
                if (entry.captureMode == null) {
                    cameraMode = entry.modeClassName;
                    break;
                }
                boolean isCharacteristicsExist = true;
                SilentCameraCharacteristics characteristics;
                // Characteristics come from the entry's camera: front for the front camera name,
                // back for any other. For example, FRONT_SUPER_NIGHT_SCENE holding the
                // SuperCameraMode instance is checked on front characteristics, and the result
                // stays BeautyMode if they are null or unavailable.
                if (ConstantValue.CAMERA_FRONT_NAME.equals(entry.cameraId)) {
                    characteristics = CameraUtil.getFrontCameraCharacteristics();
                } else {
                    characteristics = CameraUtil.getBackCameraCharacteristics();
                }
                // Missing characteristics skip the availability call and leave the default in
                // place.
                if (characteristics == null) {
                    isCharacteristicsExist = false;
                    Log.error("H", " characteristics is null");
                }
                if (isCharacteristicsExist && entry.captureMode.isAvailable(characteristics)) {
                    cameraMode = entry.modeClassName;
                    break;
                }
                // The first matching entry decides; an unavailable mode falls back to the default.
                break;
            }
        }
        Log.debug("H", " getStoreShowCameraMode:{}", new String[]{cameraMode});
        return cameraMode;
    }

    /**
     * One store-show action with its mode class name, camera name and optional mode instance, all
     * set only in the constructor.
     */
    public static final class StoreShowEntry {
        private String action;
        private String modeClassName;
        private String cameraId;
        private CaptureMode captureMode;
        StoreShowEntry(String intentAction, String modeName, String cameraId, CaptureMode mode) {
            this.action = intentAction;
            this.modeClassName = modeName;
            this.cameraId = cameraId;
            this.captureMode = mode;
        }
    }
}
