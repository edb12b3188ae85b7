/*
 * Turns a deep-link or voice-started capture intent into a mode name, camera id, open-only flag
 * and countdown, then fires the shutter once the camera is ready. handleIntent matches the URI's
 * modename against a table of supported modes built by initCaptureModeList, then reads its
 * cameradevice, starttime and isopencameraonly parameters. onPreviewReady, onAllPluginLoaded and
 * onSwitchModeEnd each set a readiness flag and call startCapture, which goes on only when all
 * three are set, in any order. doStartCapture then posts shutter events on the bus from setBus,
 * unless the request is open-only or not from bot v2. reset clears this shared state after a
 * capture.
 */
package com.huawei.camera.controller;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mivovia.material.HwCameraAdapterWrap;
import app.plugin.cache.ModeRegistry;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.mode.photo.PhotoMode;
import com.huawei.camera2.mode.video.VideoMode;
import com.huawei.camera2.modebase.CaptureMode;
import com.huawei.camera2.utils.ActivityUrlUtil;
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

import java.util.ArrayList;
import java.util.Optional;

import modemapping.VideoHdrExtension;

/**
 * Used to process deep link capture intent, which is started by voice assistance, FaCard, etc
 *
 */
public final class DeepLinkCaptureController extends ModeSwitchService.ModeSwitchCallback {

    /** Use DeepLinkCaptureController as singleton class. */
    static class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched by getInstance; JVM class initialization
         * makes this happen once, and the constructor builds the mode table at that point.
         */
        static DeepLinkCaptureController INSTANCE = new DeepLinkCaptureController();
    }

    /**
     * Get an instance of {@link DeepLinkCaptureController}.
     *
     * @return instance of {@link DeepLinkCaptureController}.
     */
    public static DeepLinkCaptureController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Check whether the intent is from fa card.
     *
     * @param intent intent which is sending to CameraActivity.
     * @return true indicate the intent is from fa card.
     */
    public static boolean isFaCardIntent(SafeIntent intent) {
        // An intent counts only with a non-empty action, data string and scheme; if any of them is
        // missing the result is false.
        if (!isValidIntent(intent)) {
            return false;
        }
        // Both the fixed FA card action and URI match code 3 are required; a matching URI with any
        // other action is not a FA card intent.
        return "com.huawei.camera.action.FA_CARD_ENTRY".equals(intent.getAction())
                && ActivityUrlUtil.matchActivityUri(intent.getData()) == 3;
    }

    /**
     * Check whether the intent data matches the deep link activity uri.
     *
     * @param intent intent which is sending to CameraActivity.
     * @return true indicate the intent is a deep link intent.
     */
    public static boolean isMireNoIntent(SafeIntent intent) {
        if (!isValidIntent(intent)) {
            return false;
        }
        // Unlike isFaCardIntent, the action only has to be non-empty; the URI match code 2 alone
        // decides.
        return ActivityUrlUtil.matchActivityUri(intent.getData()) == 2;
    }

    private static final String TAG = "v0";

    private static final int DEFAULT_INDEX = 0;

    private static final int BACK_FOR_FRONT_INDEX = 1;

    /**
     * Countdowns from starttime are clamped into the range 3 to 30 in doStartCapture, and 3 is
     * also what parseStartTime returns when starttime is absent or non-numeric.
     */
    private static final int MIN_COUNTDOWN_LIMIT = 3;

    private static final int MAX_COUNTDOWN_LIMIT = 30;

    /**
     * Starts true, and doStartCapture sets it back to true whenever it passes the open-only check,
     * so a shutter fires only after handleIntent reads isopencameraonly=false for the current
     * intent.
     */
    private boolean isOpenCameraOnly = true;

    /**
     * -1 means no countdown; only doStartCapture sets another value, and resetCountDown and
     * resetState restore -1.
     */
    private int countDownTime = -1;

    private String modeName;
    private String cameraId;
    private String intentAction;
    /**
     * These three readiness flags are set by onPreviewReady, onAllPluginLoaded and onSwitchModeEnd
     * and gate startCapture; resetState clears all three, and onSwitchModeBegin clears only the
     * mode-switch flag.
     */
    private boolean isPreviewReady = false;
    private boolean isAllPluginLoaded = false;
    private boolean isModeSwitchEnd = false;
    /**
     * While true, the readiness callbacks return before calling startCapture, so no capture can
     * start; resetState and setCaptureAborted(false) clear it.
     */
    private boolean isCaptureAborted = false;
    private SafeIntent intent;
    /**
     * Set when shutter events are posted; only resetCaptureStarted clears it, resetState does not.
     */
    private boolean isCaptureStarted = false;

    /**
     * Lookup table from an external mode keyword to a camera id and internal mode name. Several
     * rows can share a keyword (back and front PHOTO), and queryCaptureModeName returns the first
     * match, so insertion order decides which row wins.
     */
    private ArrayList<CaptureModeInfo> captureModeList = new ArrayList<>(10);

    private Bus bus;

    /**
     * One row of the mode table: modeName is the keyword matched against the URI's modename
     * parameter, and captureModeName is the internal name later returned by getModeName. The
     * constructor always sets action to the VIEW action.
     */
    private static class CaptureModeInfo {
        private String action;
        private String modeName;
        private String cameraId;
        private CaptureMode captureMode;
        private String captureModeName;

        protected CaptureModeInfo(String modeName, String cameraId, CaptureMode captureMode, String captureModeName) {
            this.action = "android.intent.action.VIEW";
            this.modeName = modeName;
            this.cameraId = cameraId;
            this.captureMode = captureMode;
            this.captureModeName = captureModeName;
        }
    }

    /**
     * Checks the action, then the data string, then the scheme, and logs the first one that is
     * empty; a null intent fails without logging.
     */
    private static boolean isValidIntent(SafeIntent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.error(TAG, "action is null");
            return false;
        }
        Log.info(TAG, "action is " + action);
        String dataString = intent.getDataString();
        if (TextUtils.isEmpty(dataString)) {
            Log.error(TAG, "data is null");
            return false;
        }
        Log.info(TAG, "data is " + dataString);
        if (TextUtils.isEmpty(intent.getScheme())) {
            Log.error(TAG, "scheme is null");
            return false;
        }
        return true;
    }

    /**
     * Querying CaptureModeName from the parameter captureModename. The captureModename is carried by third-party apps.
     *
     * @param intent from system or third-party apps.
     * @return an optional with apply mode.
     */
    private Optional<String> getCaptureModeName(SafeIntent intent) {
        // The keyword lookup ignores case, so modename=photo and modename=PHOTO both resolve to
        // the first PHOTO row and yield the PhotoMode class name.
        Uri mUri = intent.getData();
        if (mUri == null) {
            return Optional.empty();
        }
        CaptureModeInfo info = queryCaptureModeName(SecurityUtil.getSafeUriParameter(mUri, "modename"));

        return Optional.ofNullable(info == null ? null : info.captureModeName);
    }

    /**
     * Returns -1 for a null intent, missing data or a number too large for an int, and
     * handleIntent treats -1 as invalid; an absent or non-digit starttime gives 3 instead.
     */
    private static int parseStartTime(SafeIntent intent) {
        if (intent == null) {
            Log.error(TAG, "intent is null");
            return -1;
        }

        int startTime = -1;
        Uri uri = intent.getData();
        if (uri == null) {
            return startTime;
        }

        String startTimeString = SecurityUtil.getSafeUriParameter(uri, "starttime");
        if (TextUtils.isEmpty(startTimeString)) {
            Log.info(TAG, "startTime is null");
            return MIN_COUNTDOWN_LIMIT;
        }

        // A sign or decimal point fails this check, so -5 or 2.5 both become 3 rather than -1.
        if (!TextUtils.isDigitsOnly(startTimeString)) {
            Log.info(TAG, "startTime is invalid");
            return MIN_COUNTDOWN_LIMIT;
        }

        // Digits that overflow an int, such as 99999999999, throw here and leave startTime at -1.
        try {
            startTime = Integer.parseInt(startTimeString);
        } catch (NumberFormatException e) {
            Log.error(TAG, " int parse exception " + e.getClass().getSimpleName());
        }
        return startTime;
    }

    /**
     * Adds rows in a fixed order: the four PHOTO and VIDEO rows always come first, back before
     * front. Optional rows follow, gated on installed split modes, camera characteristics and, for
     * slow motion, the camera permission. Because lookups take the first match, the back row is
     * the one chosen for the PHOTO, VIDEO and PORTRAIT keywords.
     */
    private void initCaptureModeList() {
        Log.info(TAG, "initCaptureDeepLinkDataList");

        captureModeList.add(new CaptureModeInfo("PHOTO", ConstantValue.CAMERA_BACK_NAME,
                new PhotoMode(null), "com.huawei.camera2.mode.photo.PhotoMode"));
        captureModeList.add(new CaptureModeInfo("PHOTO", ConstantValue.CAMERA_FRONT_NAME,
                new PhotoMode(null), "com.huawei.camera2.mode.photo.PhotoMode"));

        captureModeList.add(new CaptureModeInfo("VIDEO", ConstantValue.CAMERA_BACK_NAME,
                new VideoMode(null), "com.huawei.camera2.mode.video.VideoMode"));
        captureModeList.add(new CaptureModeInfo("VIDEO", ConstantValue.CAMERA_FRONT_NAME,
                new VideoMode(null), "com.huawei.camera2.mode.video.VideoMode"));

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.beauty.BeautyMode")) {
            CaptureModeInfo portraitBackModeInfo = new CaptureModeInfo("PORTRAIT",
                    ConstantValue.CAMERA_BACK_NAME, null, "com.huawei.camera2.mode.beauty.BeautyMode");
            // When the back camera supports portrait bokeh, the back PORTRAIT row uses the logical
            // back id instead, and handleIntent keeps that id when no cameradevice is given.
            if (CameraUtil.isCameraPortraitBokehSupported(CameraUtil.getBackCameraCharacteristics())) {
                portraitBackModeInfo = new CaptureModeInfo("PORTRAIT",
                        ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID, null, "com.huawei.camera2.mode.beauty.BeautyMode");
            }

            captureModeList.add(portraitBackModeInfo);
            captureModeList.add(new CaptureModeInfo("PORTRAIT",
                    ConstantValue.CAMERA_FRONT_NAME, null, "com.huawei.camera2.mode.beauty.BeautyMode"));
            captureModeList.add(new CaptureModeInfo("FRONT_PORTRAIT",
                    ConstantValue.CAMERA_FRONT_NAME, null, "com.huawei.camera2.mode.beauty.BeautyMode"));
        }

        // SUPER_NIGHT gets at most one row, and the super camera mode takes precedence when the
        // back camera supports it.
        if (CameraUtil.isSupportedSuperCamera(CameraUtil.getBackCameraCharacteristics())) {
            captureModeList.add(new CaptureModeInfo("SUPER_NIGHT",
                    ConstantValue.CAMERA_BACK_NAME, null, "com.huawei.camera2.mode.supercamera.SuperCameraMode"));
        } else if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode")) {
            captureModeList.add(new CaptureModeInfo("SUPER_NIGHT",
                    ConstantValue.CAMERA_BACK_NAME, null, "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode"));
        }

        boolean hasCameraPermission = ActivityUtil.hasPermission(AppUtil.getContext(),
                new String[]{"android.permission.CAMERA"});
        // Without camera permission no SLOW_MOTION row is added, even if the split mode is
        // installed.
        if (!hasCameraPermission) {
            Log.error(TAG, "No camera permission");
        } else {
            CaptureModeInfo slowMotionBackModeInfo = new CaptureModeInfo("SLOW_MOTION",
                    ConstantValue.CAMERA_BACK_NAME, null, "com.huawei.camera2.mode.slowmotion.SlowMotionMode");
            if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.slowmotion.SlowMotionMode")) {
                String defaultFps = CameraUtil.getDefaultBackSlowMotionFps();
                boolean isSuperSlowMotionSupported = false;
                // Super slow motion replaces plain slow motion only if the back camera supports
                // it, the default back slow-motion fps parses to at least 480, and it is not
                // disabled for index 0; for example, a default of 240 keeps SlowMotionMode.
                if (CameraUtil.isSuperSlowMotionSupported(CameraUtil.getBackCameraCharacteristics())
                        && SecurityUtil.parseInt(defaultFps) >= 480
                        && !AppUtil.isSuperSlowMotionDisable(DEFAULT_INDEX)) {
                    isSuperSlowMotionSupported = true;
                }
                if (isSuperSlowMotionSupported) {
                    slowMotionBackModeInfo = new CaptureModeInfo("SLOW_MOTION",
                            ConstantValue.CAMERA_BACK_NAME, null,
                            "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
                }
                captureModeList.add(slowMotionBackModeInfo);
            }
        }

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.performance.PerformanceMode")) {
            captureModeList.add(new CaptureModeInfo("SNAPSHOT",
                    ConstantValue.CAMERA_BACK_NAME, new PhotoMode(null),
                    "com.huawei.camera2.mode.performance.PerformanceMode"));
        }

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.story.StoryMode")) {
            // This row carries a group name rather than a mode class as its internal name.
            captureModeList.add(new CaptureModeInfo("STORYCREATOR",
                    ConstantValue.CAMERA_BACK_NAME, new PhotoMode(null), "DynamicStoryModeGroup"));
        }

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.smartfollow.SmartFollowMode")) {
            captureModeList.add(new CaptureModeInfo("AI_TRACKING",
                    ConstantValue.CAMERA_BACK_NAME, new VideoMode(null),
                    "com.huawei.camera2.mode.smartfollow.SmartFollowMode"));
        }

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.supermacro.SuperMacroMode")) {
            String cameraId = HwCameraAdapterWrap.getCameraAbility().getSuperMacroId();
            // On algo arch 1 the super macro id from the camera ability is used when it is
            // non-null; otherwise the row falls back to the back camera.
            if (Util.isAlgoArch1() && cameraId != null) {
                captureModeList.add(new CaptureModeInfo("SUPER_MACRO", cameraId,
                        new PhotoMode(null), "com.huawei.camera2.mode.supermacro.SuperMacroMode"));
            } else {
                captureModeList.add(new CaptureModeInfo("SUPER_MACRO",
                        ConstantValue.CAMERA_BACK_NAME, new PhotoMode(null),
                        "com.huawei.camera2.mode.supermacro.SuperMacroMode"));
            }
        }

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.prophoto.ProPhotoMode")) {
            captureModeList.add(new CaptureModeInfo("PRO_PHOTO",
                    ConstantValue.CAMERA_BACK_NAME, new PhotoMode(null),
                    "com.huawei.camera2.mode.prophoto.ProPhotoMode"));
        }

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.syrovik.SyroVikMode")) {
            captureModeList.add(new CaptureModeInfo("STEADY_SHOT",
                    ConstantValue.CAMERA_BACK_NAME, new VideoMode(null),
                    "com.huawei.camera2.mode.syrovik.SyroVikMode"));
        }

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.livephoto.LivePhotoMode")) {
            captureModeList.add(new CaptureModeInfo("LIVE_PHOTO",
                    ConstantValue.CAMERA_BACK_NAME, new PhotoMode(null),
                    "com.huawei.camera2.mode.livephoto.LivePhotoMode"));
        }

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode")) {
            String cameraId = Util.isAlgoArch1()
                    ? ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID : ConstantValue.CAMERA_BACK_NAME;
            captureModeList.add(new CaptureModeInfo("APERTURE",
                    cameraId, new PhotoMode(null), "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode"));
        }

        // Panorama needs one of these two support checks plus the BackPanoramaMode split;
        // otherwise only a debug line is logged.
        boolean isBackPanoramaSupported = CustomConfigurationUtil.isSupportArcsoftPanorama()
                || ModeRegistry.isSplitNameSupported("MorphoPanoramaSoLib");

        if (isBackPanoramaSupported
                && ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.panorama.back.BackPanoramaMode")) {
            captureModeList.add(new CaptureModeInfo("PANORAMA",
                    ConstantValue.CAMERA_BACK_NAME, new PhotoMode(null),
                    "com.huawei.camera2.mode.panorama.back.BackPanoramaMode"));
        } else {
            Log.debug(TAG, "not support panorama mode, isBackPanoramaSupported: " + isBackPanoramaSupported);
        }

        // Both time-lapse modes can add a TIME_LAPSE row; when both are present, the TimeLapseMode
        // row comes first and wins lookups.
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.timelapse.TimeLapseMode")) {
            captureModeList.add(new CaptureModeInfo("TIME_LAPSE",
                    ConstantValue.CAMERA_BACK_NAME, new PhotoMode(null),
                    "com.huawei.camera2.mode.timelapse.TimeLapseMode"));
        }
        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.timelapse.TimeLapseProMode")) {
            captureModeList.add(new CaptureModeInfo("TIME_LAPSE",
                    ConstantValue.CAMERA_BACK_NAME, new PhotoMode(null),
                    "com.huawei.camera2.mode.timelapse.TimeLapseProMode"));
        }
        if (CameraUtil.isBackProVideoAvailable()) {
            captureModeList.add(new CaptureModeInfo("PRO_VIDEO",
                    ConstantValue.CAMERA_BACK_NAME, new VideoMode(null),
                    "com.huawei.camera2.mode.provideo.ProVideoMode"));
        }

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode")) {
            captureModeList.add(new CaptureModeInfo("HIGH_RES",
                    ConstantValue.CAMERA_BACK_NAME, new PhotoMode(null),
                    "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode"));
        }

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.lightpainting.LightPaintingMode")) {
            captureModeList.add(new CaptureModeInfo("LIGHT_PAINTING", ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null), "com.huawei.camera2.mode.lightpainting.LightPaintingMode"));
        }

        if (ModeRegistry.isSplitModeSupported("com.huawei.camera2.mode.sticker.StickerMode")) {
            captureModeList.add(new CaptureModeInfo("STICKERS", ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null), "com.huawei.camera2.mode.sticker.StickerMode"));
        }

        if (ModeRegistry.isSplitModeSupported(
                "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode")) {
            captureModeList.add(new CaptureModeInfo("DOCUMENTS", ConstantValue.CAMERA_BACK_NAME,
                    new PhotoMode(null), "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode"));
        }

    }

    /**
     * The mode table is built once here, so a changed set of supported modes is only seen after
     * clearCaptureModeList rebuilds it.
     */
    private DeepLinkCaptureController() {
        initCaptureModeList();
        resetState();
    }

    /**
     * Get the camera id which should open.
     *
     * @return the camera id which should open.
     */
    public String getCameraId() {
        // Null until handleIntent resolves an id, and null again after reset.
        return cameraId;
    }

    /**
     * Get the count down time. -1 means do not need to count down.
     *
     * @return the count down time. -1 means do not need to count down.
     */
    public int getCountDownTime() {
        return countDownTime;
    }

    /**
     * Get the mode which should apply.
     *
     * @return mode name.
     */
    public String getModeName() {
        // Holds the internal mode name of the matched row, not the raw keyword; null until
        // handleIntent runs and after reset.
        return modeName;
    }

    /**
     * Get the status of the capturing.
     *
     * @return TRUE if the capture started, or FALSE
     */
    public boolean isCaptureStarted() {
        return isCaptureStarted;
    }

    /**
     * Get the status of the OpenCameraOnly.
     *
     * @return TRUE if need open camera only, or FALSE
     */
    public boolean isOpenCameraOnly() {
        return isOpenCameraOnly;
    }

    /**
     * Notify all plugin loaded to deep link capture controller.
     */
    void onAllPluginLoaded() {
        // Records that plugins are loaded and tries to start; the capture still waits for the
        // preview and the mode switch.
        if (isCaptureAborted) {
            Log.debug(TAG, "onAllPluginLoaded capture abort.");
            return;
        }
        Log.info(TAG, "onAllPluginLoaded");
        isAllPluginLoaded = true;
        startCapture();
    }

    /** Reset intermediate state variables, it should be called when the capture end. */
    public void reset() {
        resetState();
    }

    /**
     * Notify the preview is ready to deep link capture controller.
     */
    void onPreviewReady() {
        // Like the other readiness callbacks it is dropped while aborted, so a preview that
        // becomes ready during an abort is not remembered and must be signalled again.
        if (isCaptureAborted) {
            Log.debug(TAG, "onPreviewReady capture abort.");
            return;
        }
        Log.info(TAG, "onPreviewReady");
        isPreviewReady = true;
        startCapture();
    }

    @Override
    public void onSwitchModeBegin(@NonNull String curModeName, @Nullable String curEntryId,
                                  @NonNull String preModeName, @Nullable String preEntryId) {
        // A new switch cancels an earlier end signal, so startCapture waits for the next
        // onSwitchModeEnd.
        isModeSwitchEnd = false;
    }

    @Override
    public void onSwitchModeEnd() {
        // The flag is recorded before the abort check, so it tracks the switch even while capture
        // is aborted.
        isModeSwitchEnd = true;
        if (isCaptureAborted) {
            Log.debug(TAG, "onSwitchModeEnd capture abort.");
            return;
        }
        Log.info(TAG, "onSwitchModeEnd");
        startCapture();
    }

    /**
     * Parse the deep link intent, and retrieving the modename and cameraid (corresponding to mode name).
     * Note: This method is used only for deep link startup and voice assistant.
     *
     * @param intent the deep link intent.
     * @return if the intent is valid, return true, else return false.
     */
    boolean handleIntent(SafeIntent intent) {
        // The intent is kept because doStartCapture reads its starttime again later.
        intentAction = intent.getAction();
        this.intent = intent;
        Log.info(TAG, "intentAction:" + intentAction);

        // get the mode name
        Optional<String> mCapModeName = getCaptureModeName(intent);
        // An unknown or missing keyword leaves modeName null, and the method then returns false
        // further down.
        modeName = mCapModeName.isPresent() ? mCapModeName.get() : null;
        Log.info(TAG, "modeName:" + modeName);

        // get the camera id
        Uri uri = intent.getData();
        Optional<String> mCameraId;
        String defaultBackOrFrontCameraId = ConstantValue.CAMERA_BACK_NAME;
        // On fold products with a second display, the default becomes the front camera.
        if (ProductTypeUtil.isFoldDispProduct() && ProductTypeUtil.isFoldProductWithSecondDisp()) {
            defaultBackOrFrontCameraId = ConstantValue.CAMERA_FRONT_NAME;
        }
        if (uri != null) {
            String mCameraDeviceId = SecurityUtil.getSafeUriParameter(uri, "cameradevice");
            CaptureModeInfo info = queryCaptureModeName(SecurityUtil.getSafeUriParameter(uri, "modename"));
            // Camera id choice: no matching row gives null; FRONT_PORTRAIT and SUPER_MACRO always
            // use their row's id. Otherwise cameradevice BACK or FRONT, in any case, picks that
            // camera; an empty value keeps the bokeh logical id for back PORTRAIT or else uses the
            // default; any other value falls back to the default. For example,
            // modename=video&cameradevice=front gives the front camera name.
            if (info == null) {
                mCameraId = Optional.empty();
            } else if ("FRONT_PORTRAIT".equals(info.modeName)
                || "SUPER_MACRO".equals(info.modeName)) {
                mCameraId = Optional.ofNullable(info.cameraId);
            } else if (TextUtils.isEmpty(mCameraDeviceId)) {
                if ("PORTRAIT".equals(info.modeName)
                        && ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID.equals(info.cameraId)) {
                    Log.info(TAG, "cameraDevice is empty, back portrait is support bokeh camera id:"
                            + ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID);
                    mCameraId = Optional.ofNullable(ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID);
                } else {
                    Log.info(TAG, "cameraDevice is empty, return default camera id: "
                            + defaultBackOrFrontCameraId);
                    mCameraId = Optional.ofNullable(defaultBackOrFrontCameraId);
                }
            } else if ("BACK".equalsIgnoreCase(mCameraDeviceId)) {
                Log.info(TAG, "back camera");
                mCameraId = Optional.ofNullable(ConstantValue.CAMERA_BACK_NAME);
            } else if ("FRONT".equalsIgnoreCase(mCameraDeviceId)) {
                Log.info(TAG, "front camera");
                mCameraId = Optional.ofNullable(ConstantValue.CAMERA_FRONT_NAME);
            } else {
                Log.pass();
                // Invalid camera id, use default camera.
                Log.info(TAG, "default camera");
                mCameraId = Optional.ofNullable(defaultBackOrFrontCameraId);
            }
        } else {
            Log.info(TAG, "return default camera id: " + defaultBackOrFrontCameraId);
            mCameraId = Optional.ofNullable(defaultBackOrFrontCameraId);
        }
        // With a full front camera display, the front camera id is taken from the camera manager
        cameraId = mCameraId.isPresent() ? mCameraId.get() : null;
        // With a full front camera display, the generic front name is replaced by the camera
        // manager's front id, parsed to an int and back to a string; this also applies when the
        // front name came from the default.
        if (CameraUtil.isFrontCameraDisplayFull() && cameraId != null
                && ConstantValue.CAMERA_FRONT_NAME.equals(cameraId)) {
            cameraId = String.valueOf(
                    SecurityUtil.parseInt(GlobalCameraManager.getInstance().getFrontCameraId()));
        }
        Log.info(TAG, "cameraId:" + cameraId);

        // modeName and cameraId are already updated when this returns false.
        if (TextUtils.isEmpty(modeName) || TextUtils.isEmpty(intentAction)) {
            return false;
        }
        // Only -1 rejects here, which at this point means an overflowing starttime; a missing or
        // non-numeric starttime has already become 3.
        int startTime = parseStartTime(intent);
        if (startTime < 0) {
            return false;
        }

        uri = intent.getData();
        if (uri != null) {
            // In back-for-front capture state, modes listed by FlipController as special are
            // forced to open-only; other modes read isopencameraonly, which defaults to true when
            // absent.
            if (AppUtil.isBackForFrontCaptureState()) {
                String mode = getCaptureModeName(intent).orElse(null);
                if (FlipController.getSpecialModeNames().contains(mode)) {
                    Log.info(TAG, "On second display, not support mode: " + mode);
                    isOpenCameraOnly = true;
                } else {
                    isOpenCameraOnly = SecurityUtil.getSafeUriBooleanParameter(uri, "isopencameraonly", true);
                }
            } else {
                isOpenCameraOnly = SecurityUtil.getSafeUriBooleanParameter(uri, "isopencameraonly", true);
            }

        } else {
            isOpenCameraOnly = true;
        }

        return true;
    }

    /**
     * Clear {@link #captureModeList} and build it again.
     */
    public void clearCaptureModeList() {
        // Rebuilds the table from current device support; the same first-match ordering applies
        // afterwards.
        if (captureModeList != null) {
            captureModeList.clear();
            initCaptureModeList();
        }
    }

    /** Reset the value of capture status to default. */
    public void resetCaptureStarted() {
        isCaptureStarted = false;
    }

    /**
     * Set the bus.
     *
     * @param bus between plugin and plugin.
     */
    public void setBus(Bus bus) {
        // doStartCapture passes this bus to both shutter events.
        this.bus = bus;
    }

    void setCaptureAborted(boolean isAborted) {
        this.isCaptureAborted = isAborted;
        // Aborting also clears the bot v2 flag, so doStartCapture fires no shutter events until
        // that flag is set again.
        if (isAborted) {
            ActivityUtil.setFromBotV2(false);
            Log.info(TAG, "setCaptureAbort reset start from bot v2");
        }
    }

    /** Reset the value of countdown time to default value. */
    public void resetCountDown() {
        this.countDownTime = -1;
    }

    /**
     * Returns the first row whose keyword equals the argument ignoring case, or null; a null
     * argument matches nothing because equalsIgnoreCase(null) is false.
     */
    private CaptureModeInfo queryCaptureModeName(String captureModeName) {
        Log logStart = Log.begin(TAG, "queryCaptureModeName:" + captureModeName);
        if (captureModeList == null) {
            Log.error(TAG, "queryMireNoDeepLinkData is null");
            logStart.end();
            return null;
        }

        for (CaptureModeInfo data : captureModeList) {
            if (!data.modeName.equalsIgnoreCase(captureModeName)) {
                continue;
            }

            Log.info(TAG, "voice assistant capture mode name is " + data.modeName + " ,captureModeName is "
                    + data.captureModeName + ",cameraId is " + data.cameraId + ",intentAction is " + data.action
                    + ",captureMode is " + data.captureMode);
            logStart.end();
            return data;
        }

        logStart.end();
        return null;
    }

    /**
     * Also clears the bot and FA card origin flags in AppUtil. It leaves isCaptureStarted, the
     * stored intent, the bus and the mode table untouched.
     */
    private void resetState() {
        Log.info(TAG, "reset");
        isPreviewReady = false;
        isAllPluginLoaded = false;
        isModeSwitchEnd = false;
        countDownTime = -1;
        isOpenCameraOnly = true;
        modeName = null;
        cameraId = null;
        intentAction = null;
        isCaptureAborted = false;
        AppUtil.setIsFromBot(false);
        AppUtil.setIsFromFaCard(false);
    }

    /**
     * Each readiness callback calls this, so whichever of preview, plugins and mode switch arrives
     * last triggers the capture. For example, preview, then plugins, then mode switch fires on the
     * third call. Later calls do nothing because doStartCapture leaves isOpenCameraOnly true.
     */
    private void startCapture() {
        Log.info(TAG, "startCapture, isPreviewReady=" + isPreviewReady + ", isAllPluginLoaded="
                + isAllPluginLoaded + ", isModeSwitchEnd + " + isModeSwitchEnd);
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
        Log.info(TAG, "doStartCapture, isOpenCameraOnly is " + isOpenCameraOnly);
        // this is only for open camera.
        if (isOpenCameraOnly) {
            ActivityUtil.setFromBotV2(false);
            Log.info(TAG, "doStartCapture isOpenCameraOnly just return");
            return;
        }

        // Only bot v2 requests actually shoot; other bot requests are reported and set to
        // open-only, so later readiness callbacks also stop earlier.
        if (!ActivityUtil.isFromBotV2()) {
            if (AppUtil.isFromBot()) {
                ReporterWrap.reportBotMireNoBegin(modeName);
            }
            isOpenCameraOnly = true;
            Log.info(TAG, "doStartCapture, not from bot v2, just return");
            return;
        }

        ActivityUtil.setFromBotV2(false);
        // starttime is parsed again from the stored intent, so the countdown reflects the intent
        // last passed to handleIntent.
        countDownTime = parseStartTime(intent);
        Log.info(TAG, "countDownTime:" + countDownTime);
        // Clamping example: starttime=1 becomes 3, 45 becomes 30, and 10 stays 10; an overflow
        // gives -1, which skips clamping and means no countdown.
        if (countDownTime >= DEFAULT_INDEX) {
            if (countDownTime < MIN_COUNTDOWN_LIMIT) {
                Log.info(TAG, "default count down time");
                countDownTime = MIN_COUNTDOWN_LIMIT;
            }
            if (countDownTime > MAX_COUNTDOWN_LIMIT) {
                countDownTime = MAX_COUNTDOWN_LIMIT;
                Log.info(TAG, "countDownTime has reached max value: " + countDownTime);
            }
            // modeName holds the internal class name, so only the plain slow motion and video
            // modes drop the countdown; SuperSlowMotionMode and ProVideoMode keep it.
            boolean isVideoMode = "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equalsIgnoreCase(modeName)
                    || "com.huawei.camera2.mode.video.VideoMode".equalsIgnoreCase(modeName);
            if (isVideoMode || isOpenCameraOnly) {
                Log.info(TAG, "video mode or openCameraOnly, so no count down");
                countDownTime = -1;
            }
        }

        Log.info(TAG, "start to capture");
        // Shutter events go to index 0 and to the back-for-front index 1, with the volume key as
        // the trigger source.
        VideoHdrExtension.postShutterEvent(DEFAULT_INDEX, "volumeKey", bus);
        VideoHdrExtension.postShutterEvent(BACK_FOR_FRONT_INDEX, "volumeKey", bus);
        // Restores open-only so that further readiness callbacks for the same intent do not shoot
        // again.
        isOpenCameraOnly = true;
        isCaptureStarted = true;
        Log.info(TAG, "doStartCapture, reportBotMireNoBegin is " + modeName);
        ReporterWrap.reportBotMireNoBegin(modeName);
    }

}
