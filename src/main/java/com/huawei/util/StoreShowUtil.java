/*
 * Maps store-show intent actions to a capture mode class name and a front or back camera, so that
 * a launch intent can pick the camera and mode to open. The static initializer fills one shared
 * list once, when the class loads. It adds an entry only when its mode is reported as a supported
 * split mode or can be instantiated by getCaptureModeObjectByName, and entries built from an
 * instance keep it for a later availability check. getStoreShowCameraId and getStoreShowCameraMode
 * scan that list in insertion order and act on the first entry whose action equals the intent's
 * action, each with its own default when nothing matches.
 */
package com.huawei.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.modebase.CaptureMode;
import com.huawei.camera2.plugin.info.ModeEntries;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class StoreShowUtil {
    private static final String TAG = StoreShowUtil.class.getSimpleName();

    /**
     * Filled only by the static initializer and only read afterwards. Insertion order matters
     * because both lookups stop at the first matching action, and the same action can be added
     * more than once.
     */
    private static List<StoreShowInfo> sStoreShowInfos = new ArrayList<StoreShowInfo>(0);

    /**
     * Holds only static helpers, so the private constructor keeps the class from being
     * instantiated.
     */
    private StoreShowUtil() {
    }

    static {
        // Every support check and reflective instantiation below runs once when the class loads,
        // so the list reflects the device state at that moment. An entry with a null capture mode
        // is returned by getStoreShowCameraMode without any availability check.
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.beauty.BeautyMode")) {  //FRONT_BEAUTY
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.FRONT_BEAUTY"
                    , "com.huawei.camera2.mode.beauty.BeautyMode"
                    , ConstantValue.CAMERA_FRONT_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode")) {  //BACK_APERTURE
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_APERTURE"
                    , "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        // This is null when the class cannot be loaded, has no public Context constructor, fails
        // to construct or is not a CaptureMode. A null here, like null back characteristics, sends
        // control to the ZalnoRiaMode branch.
        CaptureMode captureCapabilityMode = getCaptureModeObjectByName("com.huawei.camera2.mode.supercamera.SuperCameraMode");
        SilentCameraCharacteristics cameraProxy = CameraUtil.getBackCameraCharacteristics();
        // Night and super-camera actions point at SuperCameraMode only when it exists and reports
        // itself available on the back camera; otherwise they fall back to ZalnoRiaMode when
        // that split mode is supported.
        if (captureCapabilityMode != null && cameraProxy != null && captureCapabilityMode.isAvailable(cameraProxy)) {
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.NIGHT_SCENE"
                    , "com.huawei.camera2.mode.supercamera.SuperCameraMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , captureCapabilityMode));
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.SUPER_CAMERA_SCENE"
                    , "com.huawei.camera2.mode.supercamera.SuperCameraMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , captureCapabilityMode));
            // The front night entry carries the SuperCameraMode instance, so its availability is
            // checked against the front camera characteristics even though its mode name is
            // FrontZalnoRiaMode.
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.FRONT_SUPER_NIGHT_SCENE"
                    , "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode"
                    , ConstantValue.CAMERA_FRONT_NAME
                    , captureCapabilityMode));
        } else if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode")) { // NIGHT_SCENE
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.NIGHT_SCENE"
                    , "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.SUPER_CAMERA_SCENE"
                    , "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.FRONT_SUPER_NIGHT_SCENE"
                    , "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode"
                    , ConstantValue.CAMERA_FRONT_NAME
                    , null));
        } else {
            // Neither night variant applies, so no NIGHT_SCENE, SUPER_CAMERA_SCENE or
            // FRONT_SUPER_NIGHT_SCENE entry exists, and those actions fall through to the lookup
            // defaults: the back camera and BeautyMode.
            Log.pass();
        }

        // Each record entry is built from its own VideoMode instance. Its availability is checked
        // later against the front or back characteristics that match the entry's camera id.
        CaptureMode videoCapability = getCaptureModeObjectByName("com.huawei.camera2.mode.video.VideoMode");
        if (videoCapability != null) {  //FRONT_RECORD
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.FRONT_RECORD"
                    , "com.huawei.camera2.mode.video.VideoMode"
                    , ConstantValue.CAMERA_FRONT_NAME
                    , videoCapability));
        }

        // This second instantiation keeps the back record entry from sharing an object with the
        // front one.
        videoCapability = getCaptureModeObjectByName("com.huawei.camera2.mode.video.VideoMode");
        if (videoCapability != null) {  //BACK_RECORD
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_RECORD"
                    , "com.huawei.camera2.mode.video.VideoMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , videoCapability));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode")) {  //SUPER_SLOW_ACTION
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.SUPER_SLOW_ACTION"
                    , "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , videoCapability));
        }

        CaptureMode whiteBalckCaptureMode = getCaptureModeObjectByName("com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
        if (whiteBalckCaptureMode != null) {  //BACK_WHITE_BLACK
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_WHITE_BLACK"
                    , "com.huawei.camera2.mode.whiteblack.WhiteBlackMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , whiteBalckCaptureMode));
        }

        CaptureMode whiteKBalckVideoCapture = getCaptureModeObjectByName("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode");
        if (whiteKBalckVideoCapture != null) {  //WHITE_BLACK_VIDEO
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.WHITE_BLACK_VIDEO"
                    , "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , whiteKBalckVideoCapture));
        }

        // Uses the same BeautyMode class as the front beauty entry and differs only in action and
        // camera id.
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.beauty.BeautyMode")) {  //BACK_BEAUTY
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_BEAUTY"
                    , "com.huawei.camera2.mode.beauty.BeautyMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        // As with VideoMode, each photo-mode entry gets a separate PhotoMode instance, checked
        // later against the back camera characteristics.
        CaptureMode photoCapability = getCaptureModeObjectByName("com.huawei.camera2.mode.photo.PhotoMode");
        if (photoCapability != null) {  //ZOOM_EXTENSION
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.ZOOM_EXTENSION"
                    , "com.huawei.camera2.mode.photo.PhotoMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , photoCapability));
        }

        photoCapability = getCaptureModeObjectByName("com.huawei.camera2.mode.photo.PhotoMode");
        if (photoCapability != null) {  //COLOR_MODE_EXTENSION
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.COLOR_MODE_EXTENSION"
                    , "com.huawei.camera2.mode.photo.PhotoMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , photoCapability));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.hdr.HdrMode")) {  //BACK_HDR
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_HDR"
                    , "com.huawei.camera2.mode.hdr.HdrMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.livephoto.LivePhotoMode")) {  //BACK_LIVE_PHOTO
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_LIVE_PHOTO"
                    , "com.huawei.camera2.mode.livephoto.LivePhotoMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.panorama3d.Panorama3DMode")) {  //BACK_PANORAMA3D
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_PANORAMA3D"
                    , "com.huawei.camera2.mode.panorama3d.Panorama3DMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.panorama.back.BackPanoramaMode")) {  //BACK_PANORAMA
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_PANORAMA"
                    , "com.huawei.camera2.mode.panorama.back.BackPanoramaMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode")) {  //BACK_DOCUMENT_RECOGNITION
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_DOCUMENT_RECOGNITION"
                    , "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.artistfliter.ArtistFliterMode")) {  //BACK_ARTIST_FLITER
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_ARTIST_FLITER"
                    , "com.huawei.camera2.mode.artistfliter.ArtistFliterMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.prophoto.ProPhotoMode")) {  //BACK_PRO_PHOTO
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_PRO_PHOTO"
                    , "com.huawei.camera2.mode.prophoto.ProPhotoMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.timelapse.TimeLapseMode")) {  //BACK_TIME_LAPSE
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_TIME_LAPSE"
                    , "com.huawei.camera2.mode.timelapse.TimeLapseMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        // Uses the same BACK_TIME_LAPSE action as the entry above. Because lookups take the first
        // match, this TimeLapseProMode entry is reached only when TimeLapseMode is not supported
        // and so is absent from the list.
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.timelapse.TimeLapseProMode")) {  //BACK_TIME_LAPSE
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_TIME_LAPSE"
                    , "com.huawei.camera2.mode.timelapse.TimeLapseProMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.lightpainting.LightPaintingMode")) {  //BACK_LIGHT_PAINTING
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_LIGHT_PAINTING"
                    , "com.huawei.camera2.mode.lightpainting.LightPaintingMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode")) {  //BACK_ULTRA_HIGH_PIXEL
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_ULTRA_HIGH_PIXEL"
                    , "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.underwater.UnderWaterMode")) {  //BACK_UNDER_WATER
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.BACK_UNDER_WATER"
                    , "com.huawei.camera2.mode.underwater.UnderWaterMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.smartfollow.SmartFollowMode")) {  //AI_TRACKING
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.AI_TRACKING"
                    , "com.huawei.camera2.mode.smartfollow.SmartFollowMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.supermacro.SuperMacroMode")) {  //SUPER_MACRO
            sStoreShowInfos.add(new StoreShowInfo("com.huawei.camera.store.show.SUPER_MACRO"
                    , "com.huawei.camera2.mode.supermacro.SuperMacroMode"
                    , ConstantValue.CAMERA_BACK_NAME
                    , null));
        }

    }

    /**
     * Loads the named class, looks up its public constructor that takes a Context, and invokes it
     * with a null Context. Returns the new object only if it is a CaptureMode. A missing class or
     * constructor, an abstract class, an inaccessible constructor, or an exception thrown inside
     * the constructor is logged at debug level and yields null. Callers treat null as an unusable
     * mode and skip its entry.
     */
    public static CaptureMode getCaptureModeObjectByName(String modeName) {
        CaptureMode captureMode = null;
        Class[] constructorParams = {Context.class};
        Constructor constructor;
        try {
            constructor = Class.forName(modeName).getConstructor(constructorParams);
            // The mode's constructor must tolerate a null Context. Any exception it throws arrives
            // here wrapped in InvocationTargetException.
            Object object = constructor.newInstance((Context) null);

            // A loaded class that is not a CaptureMode yields null instead of causing a
            // ClassCastException.
            if (object instanceof CaptureMode) {
                captureMode = (CaptureMode) object;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException e) {
            Log.debug(TAG, "init Constructor {}", CameraUtil.getExceptionMessage(e));
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.debug(TAG, "init Constructor {}", CameraUtil.getExceptionMessage(e));
        }

        return captureMode;
    }

    /**
     * Returns the camera id of the first entry whose action equals the intent's action, or the
     * back camera name when none matches. A null action matches nothing, because each entry's
     * action is a non-null literal, so it also gives the back camera. For example, a FRONT_RECORD
     * action returns the front camera name only if VideoMode could be instantiated at class load;
     * otherwise the entry is absent and the back camera is used.
     */
    public static String getStoreShowCameraId(@NonNull SafeIntent intent) {
        String resultCameraId = ConstantValue.CAMERA_BACK_NAME;
        String intentAction = intent.getAction();
        for (StoreShowInfo info : sStoreShowInfos) {
            if (info.storeAction.equals(intentAction)) {
                resultCameraId = info.cameraId;
                break;
            }
        }
        Log.debug(TAG, " getStoreShowCameraId : {}", resultCameraId);
        return resultCameraId;
    }

    /**
     * Resolves which mode class to open. A null intent gives PhotoMode, and no matching entry
     * gives BeautyMode. An entry with no capture-mode instance gives its mode name directly;
     * otherwise the name is used only if the entry's camera characteristics exist and the instance
     * reports itself available. For example, a FRONT_SUPER_NIGHT_SCENE action whose entry holds
     * the SuperCameraMode instance fetches the front characteristics; if isAvailable returns false
     * on them, the result is BeautyMode, not FrontZalnoRiaMode.
     */
    public static String getStoreShowCameraMode(SafeIntent safeIntent) {
        if (safeIntent == null) {
            Log.error(TAG, "safeIntent is null");
            return "com.huawei.camera2.mode.photo.PhotoMode";
        }
        String resultModeName = "com.huawei.camera2.mode.beauty.BeautyMode";
        String intentAction = safeIntent.getAction();
        for (StoreShowInfo info : sStoreShowInfos) {
            if (info.storeAction.equals(intentAction)) {
                if (info.storeCaptureMode == null) {
                    resultModeName = info.modeName;
                    break;
                }
                SilentCameraCharacteristics cameraProxy;
                // Only an entry whose camera id equals the front name is checked against the front
                // characteristics; any other id uses the back camera.
                if (ConstantValue.CAMERA_FRONT_NAME.equals(info.cameraId)) {
                    cameraProxy = CameraUtil.getFrontCameraCharacteristics();
                } else {
                    cameraProxy = CameraUtil.getBackCameraCharacteristics();
                }

                if (isCharacteristicsReady(cameraProxy) && info.storeCaptureMode.isAvailable(cameraProxy)) {
                    resultModeName = info.modeName;
                }
                // the first matching entry decides; an unavailable mode falls back to the default
                break;
            }
        }
        Log.debug(TAG, " getStoreShowCameraMode:{}", resultModeName);
        return resultModeName;
    }

    /**
     * Treats only null characteristics as not ready and logs an error for them. A non-null object
     * is assumed usable and is then handed to isAvailable.
     */
    private static boolean isCharacteristicsReady(SilentCameraCharacteristics cameraProxy) {
        boolean isReady = true;
        if (cameraProxy == null) {
            isReady = false;
            Log.error(TAG, " characteristics is null");
        }
        return isReady;
    }

    /**
     * Store show info
     */
    public static class StoreShowInfo {
        /**
         * Compared with the intent action using equals; every entry added in the static
         * initializer has a non-null literal here.
         */
        private String storeAction;

        /**
         * The fully qualified mode class name that getStoreShowCameraMode returns for this entry.
         */
        private String modeName;

        /**
         * The front or back camera name, which also decides which characteristics the availability
         * check uses.
         */
        private String cameraId;

        /**
         * A null value means the mode name is returned without checking availability.
         */
        private CaptureMode storeCaptureMode;

        StoreShowInfo(String storeAction, String modeName, String cameraId, CaptureMode captureMode) {
            this.storeAction = storeAction;
            this.modeName = modeName;
            this.cameraId = cameraId;
            this.storeCaptureMode = captureMode;
        }
    }

}
