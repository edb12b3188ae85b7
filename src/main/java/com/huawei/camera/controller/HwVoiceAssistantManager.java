/*
 * Turns a deep-link intent from the voice assistant or an FA card into a target capture mode,
 * camera id, countdown and open-only flag, then fires the shutter once the camera is ready. One
 * lazily created instance builds a table of CaptureDeepLinkData entries, one for each mode and
 * camera pair the device or plugin set reports as supported, and the uri's modename parameter is
 * matched against that table. parseCaptureIntent must run first to store the intent and the values
 * derived from it. After that, onPreviewReady, onAllPluginLoaded and onSwitchModeEnd each set a
 * readiness flag and try startCapture, which shoots only once all three flags are set. The shot is
 * a simulated volume key press and release sent through the app bus, and onPause clears the
 * per-launch state.
 */
package com.huawei.camera.controller;

import outline.helper.log.util.LogHelper;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.mode.photo.PhotoMode;
import com.huawei.camera2.mode.video.VideoMode;
import com.huawei.camera2.modebase.CaptureMode;
import com.huawei.camera2.plugin.info.ModeEntries;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.util.StoreShowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * HwVoiceAssistantManager
 */
// 智能助手的管理类，主要是解析智能助手发送的深度链接并且触发拍照
public class HwVoiceAssistantManager extends ModeSwitchService.ModeSwitchCallback {
    private static final String TAG = "HwVoiceAssistantManager";

    /**
     * Value of the uri source parameter that marks an FA card launch. It is compared
     * case-sensitively, while the scheme is compared ignoring case.
     */
    public static final String FACARD = "facard";
    private static final String STARTTIME = "starttime";
    private static final String CAMERA_DEVICE = "cameradevice";
    private static final String MODE_NAME = "modename";
    private static final String FA_CARD_ACTION = "com.huawei.camera.action.FA_CARD_ENTRY";
    private static final String SCHEME = "camera";
    private static final String SOURCE = "source";
    private static final String INTENT_IS_NULL = "intent is null";
    private static final String IS_OPEN_CAMERA_ONLY = "isopencameraonly";
    /**
     * Countdown bounds in seconds. When a shot starts, values under 3 are raised to 3 and values
     * over 30 are cut to 30. 3 is also the result when starttime is missing or not all digits.
     */
    private static final int DEFAULT_COUNT_DOWN_TIME = 3;
    private static final int MAX_COUNT_DOWN_TIME = 30;

    /**
     * Means no countdown. It is also the failure result of getCountDownTime, so parseCaptureIntent
     * rejects an intent whose time comes out as this value.
     */
    public static final int UNKNOWN_COUNT_DOWN_TIME = -1;

    /**
     * Kept so setCountDownTimeByIntent can read starttime again at shutter time. reset leaves it
     * in place.
     */
    private SafeIntent currentSafeIntent;
    /**
     * Holds the mode class or group name from the matched table entry, not the raw uri value. It
     * is null when the last parse found no match.
     */
    private String captureModeName;
    private String cameraId;
    private int countDownTime = UNKNOWN_COUNT_DOWN_TIME;
    private String intentAction;

    /**
     * Defaults to true, so nothing is shot unless an intent explicitly asks for a capture.
     * doStartCapture sets it back to true after each shot.
     */
    private boolean isOpenCameraOnly = true;
    /**
     * This flag and the next two are set by their callbacks, and all three must be true before
     * startCapture goes on. reset clears all three on pause.
     */
    private boolean isPreviewReady = false;
    private boolean isAllPluginLoaded = false;
    private boolean isModeSwitchEnd = false;
    /**
     * Set to true after a simulated shutter press. reset does not clear it; only
     * setBotCaptureState changes it.
     */
    private boolean isBotCaptureStart = false;
    /**
     * While set, the preview and plugin callbacks return before setting their flags, so the
     * three-flag check cannot pass.
     */
    private boolean isCaptureAbort = false;
    /**
     * doStartCapture sends the simulated volume key events on this bus, which is set through
     * setBus.
     */
    private Bus appBus;

    // 深度链接支持的所有模式信息列表
    private List<CaptureDeepLinkData> captureDeepLinkDataList = new ArrayList<>(10);

    /**
     * Instance Holder
     */
    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is created on the first call to instance(), and class
         * initialisation makes that happen once. The constructor builds the mode table from the
         * device state at that moment and runs reset, which also clears AppUtil's bot and FA card
         * flags.
         */
        private static HwVoiceAssistantManager instance = new HwVoiceAssistantManager();
    }

    private HwVoiceAssistantManager() {
        initCaptureDeepLinkDataList();// 将支持的所有模式名以及对应的模式信息加入该成员变量
        reset();
    }

    /**
     * Get HwVoiceAssistantManager instance
     *
     * @return HwVoiceAssistantManager static instance
     */
    public static HwVoiceAssistantManager instance() {
        return InstanceHolder.instance;
    }

    // 被智能助手启动相机时为true
    public static boolean isCalledFromHwVoiceAssistant(SafeIntent safeIntent) {
        // Needs a non-empty action, data and scheme, then the camera scheme in any case and a
        // source other than exactly facard. An intent with no source parameter therefore counts as
        // a voice assistant launch.
        boolean isIntentValid = checkIfValidIntent(safeIntent);
        if (!isIntentValid) {
            return false;
        }

        String source = SecurityUtil.getSafeUriParameter(safeIntent.getData(), SOURCE);
        return SCHEME.equalsIgnoreCase(safeIntent.getScheme())
                && !FACARD.equals(source);
    }

    // FaCard启动相机时为true
    public static boolean isCalledFromFaCard(SafeIntent safeIntent) {
        // All three must hold: the camera scheme in any case, the source exactly facard, and the
        // FA card entry action. A facard source with another action returns false here and also
        // false from isCalledFromHwVoiceAssistant.
        if (safeIntent == null) {
            return false;
        }

        boolean isIntentValid = checkIfValidIntent(safeIntent);
        if (!isIntentValid) {
            return false;
        }

        String source = SecurityUtil.getSafeUriParameter(safeIntent.getData(), SOURCE);
        return SCHEME.equalsIgnoreCase(safeIntent.getScheme())
                && FACARD.equals(source)
                && FA_CARD_ACTION.equals(safeIntent.getAction());
    }

    // 将支持的所有模式名以及对应的模式信息加入该成员变量
    private void initCaptureDeepLinkDataList() {
        // Order of additions matters because lookup returns the first entry whose mode name
        // matches. For PHOTO, VIDEO and PORTRAIT, the back camera entry is added first and is the
        // one found. Optional modes are added only when supported, so the table differs from
        // device to device.
        Log.info(TAG, "initCaptureDeepLinkDataList");
        // photo mode
        captureDeepLinkDataList.add(new CaptureDeepLinkData(
                Intent.ACTION_VIEW,
                CaptureVoice.CAPTURE_MODE_PHOTO,
                ConstantValue.CAMERA_BACK_NAME,
                new PhotoMode(null),
                "com.huawei.camera2.mode.photo.PhotoMode"));

        // photo mode
        captureDeepLinkDataList.add(new CaptureDeepLinkData(
                Intent.ACTION_VIEW,
                CaptureVoice.CAPTURE_MODE_PHOTO,
                ConstantValue.CAMERA_FRONT_NAME,
                new PhotoMode(null),
                "com.huawei.camera2.mode.photo.PhotoMode"));

        // video mode
        captureDeepLinkDataList.add(new CaptureDeepLinkData(
                Intent.ACTION_VIEW,
                CaptureVoice.CAPTURE_MODE_VIDEO,
                ConstantValue.CAMERA_BACK_NAME,
                new VideoMode(null),
                "com.huawei.camera2.mode.video.VideoMode"));

        // video mode
        captureDeepLinkDataList.add(new CaptureDeepLinkData(
                Intent.ACTION_VIEW,
                CaptureVoice.CAPTURE_MODE_VIDEO,
                ConstantValue.CAMERA_FRONT_NAME,
                new VideoMode(null),
                "com.huawei.camera2.mode.video.VideoMode"));

        // portrait mode
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.beauty.BeautyMode")) {
            // Back portrait stores the MTK logical back id when the back camera reports portrait
            // bokeh support. getCameraId checks for that id to choose the bokeh camera when
            // cameradevice is empty.
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_PORTRAIT,
                    CameraUtil.isCameraPortraitBokehSupported(CameraUtil.getBackCameraCharacteristics())
                            ? ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID
                            : ConstantValue.CAMERA_BACK_NAME,
                    null,
                    "com.huawei.camera2.mode.beauty.BeautyMode"));

            // front camera portrait
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_PORTRAIT,
                    ConstantValue.CAMERA_FRONT_NAME,
                    null,
                    "com.huawei.camera2.mode.beauty.BeautyMode"));

            // front portrait capture
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_FRONT_PORTRAIT,
                    ConstantValue.CAMERA_FRONT_NAME,
                    null,
                    "com.huawei.camera2.mode.beauty.BeautyMode"));
        }

        // 拍摄夜景的时候就用
        CaptureMode superCameraMode = StoreShowUtil.getCaptureModeObjectByName("com.huawei.camera2.mode.supercamera.SuperCameraMode");
        // Super night maps to SuperCameraMode when that mode exists and is available on the back
        // camera. Otherwise it maps to ZalnoRiaMode if that is supported, so at most one
        // SUPER_NIGHT entry is added.
        if (superCameraMode != null
                && superCameraMode.isAvailable(CameraUtil.getBackCameraCharacteristics())) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_SUPER_NIGHT,
                    ConstantValue.CAMERA_BACK_NAME,
                    superCameraMode,
                    "com.huawei.camera2.mode.supercamera.SuperCameraMode"));
        } else {
            // super night mode
            if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode")) {
                captureDeepLinkDataList.add(new CaptureDeepLinkData(
                        Intent.ACTION_VIEW,
                        CaptureVoice.CAPTURE_MODE_SUPER_NIGHT,
                        ConstantValue.CAMERA_BACK_NAME,
                        null,
                        "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode"));
            }
        }

        addSlowMotionMode();

        addModesForFacard();
    }

    /**
     * Each helper checks its own support condition and adds at most one entry, except the time
     * lapse helper, which may add two. The call order here sets which entry lookup finds when
     * names repeat.
     */
    private void addModesForFacard() {
        // modes offered to the FA card
        addSnapshotMode();
        addStoryMode();
        addMelteZoMode();
        addSuperMacroMode();
        addProPhotoMode();

        // video mode
        addSteadyShotMode();

        addLivePhotoMode();
        addApertureMode();
        addBackPanoramaMode();
        addTimeLapseMode();
        addProVideoMode();
        addHighResMode();
        addLightPaintingMode();
        addStickerMode();
        addDocumentMode();
    }

    private void addSlowMotionMode() {
        if (!ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.slowmotion.SlowMotionMode")) {
            return;
        }

        // fps stays 0 if the default back slow-motion fps string is not an integer, and 0 rules
        // out super slow motion below.
        int fps = 0;
        try {
            fps = Integer.parseInt(CameraUtil.getDefaultBackSlowMotionFps());
        } catch (NumberFormatException e) {
            Log.error(TAG, "parse int exception: " + CameraUtil.getExceptionMessage(e));
        }

        // For example, super slow motion supported, fps 960 and not disabled gives the
        // SuperSlowMotionMode entry. With fps 240 under the same conditions, the entry is
        // SlowMotionMode. Both use the single SLOW_MOTION name.
        boolean isSuperSlowMotionModeChanged = CameraUtil.isSuperSlowMotionSupported(
                CameraUtil.getBackCameraCharacteristics())
                && fps >= 480
                && !AppUtil.isSuperSlowMotionDisable(0);

        // Back slowMotion mode
        captureDeepLinkDataList.add(new CaptureDeepLinkData(
                Intent.ACTION_VIEW,
                CaptureVoice.CAPTURE_MODE_SLOW_MO,
                ConstantValue.CAMERA_BACK_NAME,
                null,
                isSuperSlowMotionModeChanged
                        ? "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode"
                        : "com.huawei.camera2.mode.slowmotion.SlowMotionMode"));
    }

    private void addSnapshotMode() {
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.performance.PerformanceMode")) {
            // The entry holds a PhotoMode object while its captureModeName is PerformanceMode.
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_SNAPSHOT,
                    ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.performance.PerformanceMode"));
        }
    }

    private void addStoryMode() {
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.story.StoryMode")) {
            // The target here is a mode group name rather than a mode class name, so
            // captureModeName is not always a class name.
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_STORY,
                    ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "DynamicStoryModeGroup"));
        }
    }

    private void addMelteZoMode() {
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.smartfollow.SmartFollowMode")) {
            // AI_TRACKING maps to SmartFollowMode and carries a VideoMode object.
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_AI_TRACKING,
                    ConstantValue.CAMERA_BACK_NAME,
                    new VideoMode(null),
                    "com.huawei.camera2.mode.smartfollow.SmartFollowMode"));
        }
    }

    private void addSuperMacroMode() {
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.supermacro.SuperMacroMode")) {
            // Uses the camera ability's macro id only on algo arch 1 devices and only when that id
            // is non-null; otherwise it uses the back camera. getCameraId returns this stored id
            // whatever the cameradevice parameter says.
            String superMacroModeId = HwCameraAdapterWrap.getCameraAbility().getSuperMacroId();
            String superMacroId = (Util.isAlgoArch1() && superMacroModeId != null)
                    ? superMacroModeId : ConstantValue.CAMERA_BACK_NAME;

            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_SUPER_MACRO,
                    superMacroId,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.supermacro.SuperMacroMode"));
        }
    }

    private void addProPhotoMode() {
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.prophoto.ProPhotoMode")) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_PRO_PHOTO,
                    ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.prophoto.ProPhotoMode"));
        }
    }

    private void addSteadyShotMode() {
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.syrovik.SyroVikMode")) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_STEADY_SHOT,
                    ConstantValue.CAMERA_BACK_NAME,
                    new VideoMode(null),
                    "com.huawei.camera2.mode.syrovik.SyroVikMode"));
        }
    }

    private void addLivePhotoMode() {
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.livephoto.LivePhotoMode")) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_LIVE_PHOTO,
                    ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.livephoto.LivePhotoMode"));
        }
    }

    private void addApertureMode() {
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode")) {
            // On algo arch 1 the entry stores the MTK logical back id. getCameraId takes this
            // mode's camera from cameradevice or the default camera, not from this entry.
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_APERTURE,
                    Util.isAlgoArch1() ? ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID : ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode"));
        }
    }

    private void addBackPanoramaMode() {
        // Panorama needs one of the two panorama library flags and also the split mode itself. The
        // log line records only the library result.
        boolean isBackPanoramaSupported =
                CustomConfigurationUtil.isSupportArcsoftPanorama()
                        || ModeEntries.isPluginSupported("MorphoPanoramaSoLib");
        if (isBackPanoramaSupported
                && ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.panorama.back.BackPanoramaMode")) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_PANORAMA,
                    ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.panorama.back.BackPanoramaMode"));
        } else {
            LogHelper.logBooleanValue("not support panorama mode, isBackPanoramaSupported: ", isBackPanoramaSupported, TAG);
        }
    }

    private void addTimeLapseMode() {
        // Both time lapse variants share the TIME_LAPSE name. When both are supported, the
        // TimeLapseMode entry is added first and is the one lookup returns.
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.timelapse.TimeLapseMode")) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_TIME_LAPSE,
                    ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.timelapse.TimeLapseMode"));
        }
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.timelapse.TimeLapseProMode")) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_TIME_LAPSE,
                    ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.timelapse.TimeLapseProMode"));
        }
    }

    private void addProVideoMode() {
        // Pro video depends on back camera availability rather than on split-mode support.
        if (CameraUtil.isBackProVideoAvailable()) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_PRO_VIDEO,
                    ConstantValue.CAMERA_BACK_NAME,
                    new VideoMode(null),
                    "com.huawei.camera2.mode.provideo.ProVideoMode"));
        }
    }

    private void addHighResMode() {
        // The high resolution entry uses the back camera and a PhotoMode object, like the
        // remaining helpers below.
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode")) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_HIGH_RES,
                    ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode"));
        }
    }

    private void addLightPaintingMode() {
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.lightpainting.LightPaintingMode")) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_LIGHT_PAINTING,
                    ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.lightpainting.LightPaintingMode"));
        }
    }

    private void addStickerMode() {
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.sticker.StickerMode")) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_STICKERS,
                    ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.sticker.StickerMode"));
        }
    }

    private void addDocumentMode() {
        // Document recognition is the last entry added, so it is checked last during lookup.
        if (ModeEntries.isSplitModeSupported("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode")) {
            captureDeepLinkDataList.add(new CaptureDeepLinkData(
                    Intent.ACTION_VIEW,
                    CaptureVoice.CAPTURE_MODE_DOCUMENTS,
                    ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null),
                    "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode"));
        }
    }

    // 按模式名（忽略大小写）查找对应的深度链接信息
    private CaptureDeepLinkData queryMireNoDataByModeName(String modeNameParam) {
        // Linear scan with a case-insensitive compare, so modename=photo finds the PHOTO entry. A
        // null or unknown name matches nothing, and the method returns null.
        Log log = LogHelper.startLog("queryCaptureModeName:", modeNameParam, TAG);
        if (captureDeepLinkDataList == null) {
            Log.error(TAG, "queryMireNoDeepLinkData is null");
            log.end();
            return null;
        }

        for (CaptureDeepLinkData deepLinkData : captureDeepLinkDataList) {
            if (deepLinkData.modeName.equalsIgnoreCase(modeNameParam)) {
                Log.info(TAG, "voice assistant capture mode name is " + deepLinkData.modeName
                        + " ," + "captureModeName is " + deepLinkData.captureModeName
                        + ",cameraId is " + deepLinkData.cameraId
                        + ",intentAction is " + deepLinkData.action
                        + ",captureMode is " + deepLinkData.captureMode);
                log.end();
                return deepLinkData;
            }
        }

        log.end();
        return null;
    }

    private Optional<String> getCaptureModeName(SafeIntent safeIntent) {
        if (safeIntent == null) {
            Log.error(TAG, INTENT_IS_NULL);
            return Optional.empty();
        }
        // Returns the entry's captureModeName; for example, modename=VIDEO yields the VideoMode
        // class name. The result is empty for a null intent, missing data or no match.
        Uri uri = safeIntent.getData();
        if (uri == null) {
            return Optional.empty();
        }
        String captureModeName = SecurityUtil.getSafeUriParameter(uri, MODE_NAME);

        CaptureDeepLinkData deepLinkData = queryMireNoDataByModeName(captureModeName);
        if (deepLinkData == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(deepLinkData.captureModeName);
    }

    private Optional<String> getCameraId(SafeIntent safeIntent) {
        if (safeIntent == null) {
            Log.error(TAG, INTENT_IS_NULL);
            return Optional.empty();
        }

        Uri uri = safeIntent.getData();
        // The default is the front camera on fold products with a second display, and the back
        // camera otherwise.
        String defaultCameraId = getDefaultCamera();
        if (uri != null) {
            String cameraDevice = SecurityUtil.getSafeUriParameter(uri, CAMERA_DEVICE);

            String captureModeName = SecurityUtil.getSafeUriParameter(uri, MODE_NAME);

            // An unknown mode name yields empty even when cameradevice holds a valid value.
            CaptureDeepLinkData deepLinkData = queryMireNoDataByModeName(captureModeName);
            if (deepLinkData == null) {
                return Optional.empty();
            }

            // These two modes always use the id fixed in their entry and ignore cameradevice. For
            // example, FRONT_PORTRAIT with cameradevice=BACK still returns the front camera.
            if (CaptureVoice.CAPTURE_MODE_FRONT_PORTRAIT.equals(deepLinkData.modeName)
                    || CaptureVoice.CAPTURE_MODE_SUPER_MACRO.equals(deepLinkData.modeName)) {
                return Optional.ofNullable(deepLinkData.cameraId);
            } else if (TextUtils.isEmpty(cameraDevice)) {
                // With no cameradevice, PORTRAIT goes to the bokeh logical id when its entry holds
                // it. Lookup finds the first PORTRAIT entry, the back one, so this tests that
                // entry's id.
                if (CaptureVoice.CAPTURE_MODE_PORTRAIT.equals(deepLinkData.modeName)
                        && ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID.equals(deepLinkData.cameraId)) {
                    LogHelper.logString(LogHelper.builder("cameraDevice is empty, back portrait is support bokeh camera id:"),
                            ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID, TAG);
                    return Optional.ofNullable(ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID);
                } else {
                    Log.info(TAG, "cameraDevice is empty, return default camera id: " + defaultCameraId);
                    return Optional.ofNullable(defaultCameraId);
                }
            } else if ("BACK".equalsIgnoreCase(cameraDevice)) {
                // Device names match ignoring case, so back and Back both select the back camera.
                // Any other value falls through to the default camera.
                Log.info(TAG, "back camera");
                return Optional.ofNullable(ConstantValue.CAMERA_BACK_NAME);
            } else if ("FRONT".equalsIgnoreCase(cameraDevice)) {
                Log.info(TAG, "front camera");
                return Optional.ofNullable(ConstantValue.CAMERA_FRONT_NAME);
            } else {
                Log.pass();
                Log.info(TAG, "default camera");
                return Optional.ofNullable(defaultCameraId);
            }
        }

        // An intent without data gets the default camera, with no mode lookup.
        Log.info(TAG, "return default camera id: " + defaultCameraId);
        return Optional.ofNullable(defaultCameraId);
    }

    private int getCountDownTime(SafeIntent safeIntent) {
        if (safeIntent == null) {
            Log.error(TAG, INTENT_IS_NULL);
            return UNKNOWN_COUNT_DOWN_TIME;
        }

        Uri uri = safeIntent.getData();
        if (uri != null) {
            // For example, starttime=5 gives 5, a missing or empty value gives 3, and 5s gives 3
            // because it is not all digits. A digit string too large for an int, such as
            // 99999999999, throws and gives -1. Range limits are applied later, in
            // setCountDownTimeByIntent.
            String startTime = SecurityUtil.getSafeUriParameter(uri, STARTTIME);
            if (TextUtils.isEmpty(startTime)) {
                Log.info(TAG, "startTime is null");
                return DEFAULT_COUNT_DOWN_TIME;
            }
            if (!TextUtils.isDigitsOnly(startTime)) {
                Log.info(TAG, "startTime is invalid");
                return DEFAULT_COUNT_DOWN_TIME;
            }
            try {
                return Integer.parseInt(startTime);
            } catch (NumberFormatException e) {
                LogHelper.logException(e, LogHelper.builder(" int parse exception "), TAG);
                return UNKNOWN_COUNT_DOWN_TIME;
            }
        }

        // An intent with no data at all gives -1, unlike an empty starttime, which gives 3.
        return UNKNOWN_COUNT_DOWN_TIME;
    }

    private String getDefaultCamera() {
        if (ProductTypeUtil.isFoldDispProduct()) {
            if (ProductTypeUtil.isFoldProductWithSecondDisp()) {
                return ConstantValue.CAMERA_FRONT_NAME;
            } else {
                return ConstantValue.CAMERA_BACK_NAME;
            }
        } else {
            return ConstantValue.CAMERA_BACK_NAME;
        }
    }

    private boolean isOpenCameraOnly(SafeIntent safeIntent) {
        if (safeIntent == null) {
            Log.error(TAG, INTENT_IS_NULL);
            return true;
        }

        Uri uri = safeIntent.getData();
        if (uri == null) {
            return true;
        }
        // In the back-for-front capture state, a mode listed as back-only forces open-only, so no
        // shot is taken on the second display.
        if (AppUtil.isBackForFrontCaptureState()) {
            String modeName = getCaptureModeName(safeIntent).orElse(null);
            if (FlipController.getBackOnlyModes().contains(modeName)) {
                LogHelper.logWarn("On second display, not support mode: ", modeName, TAG);
                return true;
            }
        }
        // isopencameraonly is read as a boolean that defaults to true, so only an explicit false
        // allows a capture.
        return SecurityUtil.getSafeUriBooleanParameter(uri, IS_OPEN_CAMERA_ONLY, true);
    }

    // 用于校验一个Intent的Action、Data和Scheme是否为空，都不为空则返回true，否则为false
    private static boolean checkIfValidIntent(SafeIntent safeIntent) {
        // Checks the action, the data string and the scheme, in that order. The first empty one is
        // logged and ends the check with false.
        if (safeIntent == null) {
            return false;
        }
        String action = safeIntent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.error(TAG, "action is null");
            return false;
        } else {
            Log.info(TAG, "action is " + action);
        }
        String dataString = safeIntent.getDataString();
        if (TextUtils.isEmpty(dataString)) {
            Log.error(TAG, "data is null");
            return false;
        } else {
            Log.info(TAG, "data is " + dataString);
        }
        String scheme = safeIntent.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            Log.error(TAG, "scheme is null");
            return false;
        }
        return true;
    }

    /**
     * Set the application bus used to trigger capture.
     *
     * @param bus application bus
     */
    public void setBus(Bus bus) {
        this.appBus = bus;
    }

    /**
     * Marks the voice assistant capture as aborted or not.
     *
     * @param abort whether the capture is aborted
     */
    void setCaptureAbort(boolean abort) {
        // Aborting also clears the bot v2 launch flag, which doStartCapture requires before
        // shooting. Setting abort back to false does not restore that flag.
        this.isCaptureAbort = abort;
        // When aborted, reset the bot v2 start flag.
        if (abort) {
            ActivityUtil.setFromBotV2(false);
            Log.info(TAG, "setCaptureAbort reset start from bot v2");
        }
    }

    /**
     * Whether the camera is only opened without capturing.
     *
     * @return true if open camera only.
     */
    public boolean isOpenCameraOnly() {
        return isOpenCameraOnly;
    }

    /**
     * Get voice assistant capture count down time.
     *
     * @return time in second, -1 if not set.
     */
    public int getCountDownTime() {
        // Set by setCountDownTimeByIntent when a shot starts, or by setCountDownTime. reset
        // returns it to -1.
        return countDownTime;
    }

    /**
     * Set voice assistant capture count down time.
     *
     * @param time count down in second.
     */
    public void setCountDownTime(int time) {
        this.countDownTime = time;
    }

    /**
     * Get current voice assistant capture mode name.
     *
     * @return voice assistant capture mode name.
     */
    public String getModeName() {
        // Returns the mode class or group name taken from the table, not the uri modename value.
        return captureModeName;
    }

    /**
     * Get current voice assistant camera id.
     *
     * @return voice assistant camera id.
     */
    public String getCameraId() {
        return cameraId;
    }

    /**
     * 解析智能助手发送的拍照Intent。
     *
     * @param safeIntent safe intent
     * @return true:success, false:failed
     */
    boolean parseCaptureIntent(SafeIntent safeIntent) {
        // Fails on a null intent, an empty action, an unknown mode or an overflowing starttime. On
        // success, the fields this method sets describe the pending launch.
        if (safeIntent == null) {
            Log.error(TAG, "parseCaptureIntent: safeIntent is null");
            return false;
        }

        // 获取Intent的Action
        intentAction = safeIntent.getAction();
        // 保存安全Intent以备下用其中的计时时间等信息
        this.currentSafeIntent = safeIntent;

        LogHelper.logString(LogHelper.builder("intentAction:"), intentAction, TAG);
        // Mode and camera are resolved and stored before validation, so a failed parse still
        // overwrites the previous values.
        Optional<String> modeNameOptional = getCaptureModeName(safeIntent);
        this.captureModeName = modeNameOptional.isPresent() ? modeNameOptional.get() : null;
        LogHelper.logString(LogHelper.builder("modeName:"), captureModeName, TAG);
        Optional<String> cameraIdOptional = getCameraId(safeIntent);
        this.cameraId = cameraIdOptional.isPresent() ? cameraIdOptional.get() : null;
        LogHelper.logString(LogHelper.builder("cameraId:"), cameraId, TAG);
        // An unknown mode name fails here, but a null camera id does not.
        if (TextUtils.isEmpty(captureModeName) || TextUtils.isEmpty(intentAction)) {
            return false;
        }

        // The countdown is only checked here, not stored; setCountDownTimeByIntent reads it again
        // from the saved intent at shutter time. Only an overflowing number can reach -1 at this
        // point, because a missing uri already failed the mode check.
        int time = getCountDownTime(safeIntent);
        if (time < 0) {
            return false;
        }

        // Set last, so it changes only for an intent that passed every check.
        isOpenCameraOnly = isOpenCameraOnly(safeIntent);
        return true;
    }

    /**
     * If capture start controller by HwVoiceAssistantManager.
     *
     * @return true if capture start by HwVoiceAssistantManager.
     */
    public boolean isBotCaptureStart() {
        return isBotCaptureStart;
    }

    /**
     * Call this method when capturing with voice assistant.
     *
     * @param capture whether capture start to take photo
     */
    public void setBotCaptureState(boolean capture) {
        // Within this class, only doStartCapture calls this, always with true.
        this.isBotCaptureStart = capture;
    }

    /**
     * Rebuilds the capture deep link data.
     */
    public void refreshDeepLinkData() {
        // Clears the list and rebuilds it from current device and plugin support; the list object
        // itself is kept.
        if (captureDeepLinkDataList != null) {
            captureDeepLinkDataList.clear();
            initCaptureDeepLinkDataList();
        }
    }

    /**
     * Clears the readiness flags and parsed values. isBotCaptureStart, currentSafeIntent, appBus
     * and the mode table are left as they are.
     */
    private void reset() {
        Log.info(TAG, "reset");
        isPreviewReady = false;
        isAllPluginLoaded = false;
        isModeSwitchEnd = false;
        countDownTime = UNKNOWN_COUNT_DOWN_TIME;
        isOpenCameraOnly = true;
        captureModeName = null;
        cameraId = null;
        intentAction = null;
        isCaptureAbort = false;
        // Also clears the global bot and FA card launch markers held in AppUtil.
        AppUtil.setIsFromBot(false);

        AppUtil.setIsFromFaCard(false);
    }

    /**
     * When app paused, do some reset job.
     */
    public void onPause() {
        reset();
    }

    void onPreviewReady() {
        // While aborted, isPreviewReady stays false, so later callbacks cannot complete the
        // three-flag check.
        if (isCaptureAbort) {
            Log.debug(TAG, "onPreviewReady capture abort.");
            return;
        }

        Log.info(TAG, "onPreviewReady");
        isPreviewReady = true;
        startCapture();
    }

    void onAllPluginLoaded() {
        // Same abort rule as onPreviewReady: the plugin flag stays false while aborted.
        if (isCaptureAbort) {
            Log.debug(TAG, "onAllPluginLoaded capture abort.");
            return;
        }

        Log.info(TAG, "onAllPluginLoaded");
        isAllPluginLoaded = true;
        startCapture();
    }

    /**
     * A new mode switch clears the flag, so startCapture waits for the matching end callback.
     */
    @Override
    public void onSwitchModeBegin(@NonNull String fromModeName, @Nullable String fromModuleName, @NonNull String toModeName, @Nullable String toModuleName) {
        isModeSwitchEnd = false;
    }

    @Override
    public void onSwitchModeEnd() {
        // Unlike the other two callbacks, the flag is set before the abort check, so it tracks the
        // real switch state even while aborted.
        isModeSwitchEnd = true;
        if (isCaptureAbort) {
            Log.debug(TAG, "onSwitchModeEnd capture abort.");
            return;
        }

        Log.info(TAG, "onSwitchModeEnd");
        startCapture();
    }

    private void startCapture() {
        LogHelper.logBoolean(LogHelper.builder("startCapture, isPreviewReady=").append(isPreviewReady)
                .append(", isAllPluginLoaded=").append(isAllPluginLoaded)
                .append(", isModeSwitchEnd + "), isModeSwitchEnd, TAG);
        // The three callbacks may arrive in any order, and each attempt returns until the last of
        // the three flags is set. Callbacks that come after a shot call this again, which is why
        // doStartCapture sets isOpenCameraOnly back to true.
        if (!isPreviewReady) {
            Log.error(TAG, "preview has not ready ");
            return;
        }
        if (!isAllPluginLoaded) {
            Log.error(TAG, "plugin has not loaded");
            return;
        }
        if (!isModeSwitchEnd) {
            Log.error(TAG, "mode switch not end");
            return;
        }

        doStartCapture();
    }

    private void doStartCapture() {
        LogHelper.logBoolean(LogHelper.builder("doStartCapture, isOpenCameraOnly is "), isOpenCameraOnly, TAG);
        // For an open-only launch, only the bot v2 flag is cleared and nothing is shot.
        if (isOpenCameraOnly) {
            ActivityUtil.setFromBotV2(false);
            Log.info(TAG, "doStartCapture isOpenCameraOnly just return");
            return;
        }

        // A capture needs the bot v2 launch flag. Without it, the request is turned into
        // open-only, so further callbacks stop at the check above.
        if (!ActivityUtil.isFromBotV2()) {
            isOpenCameraOnly = true;
            Log.info(TAG, "doStartCapture, not from bot v2, just return");
            return;
        }
        // Cleared before shooting, so each setting of the flag allows at most one shot.
        ActivityUtil.setFromBotV2(false);

        setCountDownTimeByIntent();

        Log.info(TAG, "start to capture");
        // 通过总线模拟音量键按下和抬起来触发快门
        LogHelper.sendVolumeKey(KeyEvent.ACTION_DOWN, "volumeKey", appBus);
        // Down then up, in that order, makes one full key press.
        LogHelper.sendVolumeKey(KeyEvent.ACTION_UP, "volumeKey", appBus);

        // Set back to open-only, so a later mode switch end or preview callback does not shoot
        // again.
        isOpenCameraOnly = true;
        setBotCaptureState(true);

        Log.info(TAG, "doStartCapture, reportBotMireNoBegin is " + getModeName());
        ReporterWrap.reportBotMireNoBegin(getModeName());
    }

    private void setCountDownTimeByIntent() {
        // For example, starttime=1 becomes 3, 45 becomes 30 and 10 stays 10. A video or slow
        // motion target then drops the value to -1, meaning no countdown.
        countDownTime = getCountDownTime(currentSafeIntent);
        LogHelper.logInt(LogHelper.builder("countDownTime:"), countDownTime, TAG);
        if (countDownTime < 0) {
            return;
        }

        if (countDownTime < DEFAULT_COUNT_DOWN_TIME) {
            Log.info(TAG, "default count down time");
            countDownTime = DEFAULT_COUNT_DOWN_TIME;
        }
        if (countDownTime > MAX_COUNT_DOWN_TIME) {
            countDownTime = MAX_COUNT_DOWN_TIME;
            LogHelper.logInt(LogHelper.builder("countDownTime has reached max value: "), countDownTime, TAG);
        }

        boolean isVideoMode = "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equalsIgnoreCase(captureModeName)
                || "com.huawei.camera2.mode.video.VideoMode".equalsIgnoreCase(captureModeName);
        // Called only from doStartCapture after isOpenCameraOnly was found false, so there only
        // the mode check can clear the countdown. Only the two listed class names count; for
        // example, ProVideoMode keeps its countdown.
        if (isVideoMode || isOpenCameraOnly) {
            Log.info(TAG, "video mode or openCameraOnly, so no count down");
            countDownTime = UNKNOWN_COUNT_DOWN_TIME;
        }
    }

    // 用于记录开始拍摄用的基本信息
    static class CaptureDeepLinkData {
        /**
         * modeName is the uri modename key, captureModeName is the mode class or group returned by
         * getModeName, and cameraId is the id some lookups return. In this class, action and
         * captureMode are only logged, and captureMode may be null.
         */
        String action;
        String modeName;
        String cameraId;
        CaptureMode captureMode;
        String captureModeName;

        CaptureDeepLinkData(String action, String modeName, String cameraId,
                            CaptureMode captureMode, String captureModeName) {
            this.action = action;
            this.modeName = modeName;
            this.cameraId = cameraId;
            this.captureMode = captureMode;
            this.captureModeName = captureModeName;
        }
    }

    /**
     * Mode names carried in the deep link uri.
     */
    static class CaptureVoice {
        /**
         * These values are matched ignoring case against the uri modename parameter, and several
         * of them appear in more than one table entry.
         */
        static final String CAPTURE_MODE_PHOTO = "PHOTO";
        static final String CAPTURE_MODE_PORTRAIT = "PORTRAIT";
        static final String CAPTURE_MODE_FRONT_PORTRAIT = "FRONT_PORTRAIT";
        static final String CAPTURE_MODE_VIDEO = "VIDEO";
        static final String CAPTURE_MODE_SNAPSHOT = "SNAPSHOT";
        static final String CAPTURE_MODE_SUPER_NIGHT = "SUPER_NIGHT";
        static final String CAPTURE_MODE_SUPER_MACRO = "SUPER_MACRO";
        static final String CAPTURE_MODE_STORY = "STORYCREATOR";
        static final String CAPTURE_MODE_AI_TRACKING = "AI_TRACKING";
        static final String CAPTURE_MODE_PANORAMA = "PANORAMA";
        static final String CAPTURE_MODE_SLOW_MO = "SLOW_MOTION";
        static final String CAPTURE_MODE_PRO_PHOTO = "PRO_PHOTO";
        static final String CAPTURE_MODE_STEADY_SHOT = "STEADY_SHOT";
        static final String CAPTURE_MODE_LIVE_PHOTO = "LIVE_PHOTO";
        static final String CAPTURE_MODE_APERTURE = "APERTURE";
        static final String CAPTURE_MODE_TIME_LAPSE = "TIME_LAPSE";
        static final String CAPTURE_MODE_PRO_VIDEO = "PRO_VIDEO";
        static final String CAPTURE_MODE_HIGH_RES = "HIGH_RES";
        static final String CAPTURE_MODE_LIGHT_PAINTING = "LIGHT_PAINTING";
        static final String CAPTURE_MODE_STICKERS = "STICKERS";
        static final String CAPTURE_MODE_DOCUMENTS = "DOCUMENTS";
    }
}
