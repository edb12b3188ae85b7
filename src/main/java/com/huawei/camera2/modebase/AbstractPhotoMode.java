/*
 * Base for photo capture modes: it wraps the camera service in a ModeImpl, whose preview and
 * capture flows carry every request parameter set here. init builds that ModeImpl and the shutter
 * drawable and must come before active, which wires the capture callbacks, writes the ZSL,
 * camera-type, face-detection and mode-name tags, and registers the bus event receiver. Once the
 * camera service is available, a pre-capture handler stamps JPEG orientation from the last
 * orientation event. isNeedSkipCapture throttles shutters under low memory or right after a
 * multi-frame capture, and setRawCaptureInfo or setCaptureDelayTime derive frame count and spacing
 * from sceneMode; deactive resets that state.
 */
package com.huawei.camera2.modebase;

import app.belmetra.CameraLogHelper;

import app.callback.ViewActionRunnable;

import app.camera.halffold.LogUtil;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;
import app.ui.CaptureValues;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.ModeImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CaptureConditionChecker;
import com.huawei.camera2.utils.CaptureEffectController;
import com.huawei.camera2.utils.CaptureIntervalUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * This class is the parent-class of photo modes.
 */
@SuppressFBWarnings({"UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR"})
public abstract class AbstractPhotoMode extends CaptureMode {
    protected static final String TAG = "AbstractPhotoMode";

    // Last device orientation from onOrientationChanged. preCaptureHandler reads it to compute the
    // JPEG rotation.
    protected int orientation;
    // Created by initPhotoFlow during init, so it is null before init. Every flow parameter and
    // callback in this class goes through it.
    protected Mode mode;

    /** mode HDR number */
    protected int hdrNumbers = 3;

    /** real scene mode value */
    protected int sceneMode = 0;

    /** capture picture number while shutter is fired */
    protected int captureNumber = 1;

    /** capture picture delay time between neighbouring pictures */
    protected int captureDelayTime = 0;

    /** whether play sound while shutter is fired. */
    protected boolean isNeedPlaySound = true;

    /** whether play preview animation while shutter is fired. */
    protected boolean isNeedShowPreviewAnimation = true;

    /** whether jpeg image need rotation. */
    protected boolean isNeedJpegRotation = true;

    // Last dynamic-YUV value written to the capture flow, with -1 meaning none sent yet. deactive
    // resets it, so the next session sends the value again.
    private int dynamicYuvValue = -1;

    // Last motion state sent to the capture flow, with -1 until the first one; it follows the same
    // change-only rule as dynamicYuvValue.
    private int motionValue = -1;

    // Last smart suggest hint sent to the capture flow, with -1 until the first one.
    private int smartSuggestValue = -1;

    // default wait time in ms after the last capture process completed before the next capture
    private static final int CAPTURE_DELAY_TIME = 1000;

    // Right-shifting a byte count by 20 divides it by 1,048,576, turning bytes into megabytes.
    private static final int SHIFT_TO_MB = 20;

    // isSystemLowMemory reports low memory when available memory is below this many megabytes.
    private static final int LOW_MEMORY_THRESHOLD = 200; // MB

    // At most this many consecutive captures are skipped for low memory; the capture after that is
    // not skipped for low memory.
    private static final int MAX_SKIP_CAPTURE_TIMES = 3;

    // Stays true until one capture passes isNeedSkipCapture, so the first capture after active is
    // never skipped for low memory.
    private boolean isFirstCapture = true;

    private int captureSkippedCnt = 0;

    // elapsedRealtime of the last multi-frame capture completion, or 0 when there is none or the
    // capture failed. isNeedSkipCapture waits on it.
    private long captureProcessCompletedTime = 0;

    private static final int INIT_HDR_NUMBERS = 3;

    // Bound to this mode. It is initialised on the bus in active and destroyed in deactive, in
    // both cases only when a bus exists.
    private AbstractPhotoModeEventReceiver eventReceiver = new AbstractPhotoModeEventReceiver(this);

    public AbstractPhotoMode(Context context) {
        super(context);
    }

    // Sets CaptureRequest.JPEG_ORIENTATION on each capture request, computed from the stored
    // orientation and the camera characteristics, or 0 when isNeedJpegRotation is false. It then
    // calls promise.done so the capture flow can continue. onCameraAvailable adds it to the flow.
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 121;
        }

        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            CaptureRequestBuilder requestBuilder = parameter.getRequestBuilder();
            int jpegOrientation = isNeedJpegRotation ?
                    CameraUtil.getJpegRotation(orientation, cameraService.getCameraCharacteristics()) : 0;
            requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation);
            Log.info(TAG, "getJpegRotation orientation:" + orientation + " jpegOrientation:" + jpegOrientation);
            promise.done();
        }
    };

    // Subclasses may override this to build a different Mode. init calls it right after
    // super.init.
    protected void initPhotoFlow() {
        this.mode = new ModeImpl(
                this.context, this.cameraService, this.startPreviewInterface, this.cameraEnvironment);
    }

    @Override
    public void init(@NonNull CameraEnvironment environment, @NonNull PluginManagerController controller) {
        super.init(environment, controller);
        initPhotoFlow();

        UiServiceInterface uiServiceInterface = environment.get(UiServiceInterface.class);
        attributes.setShutterButtonDrawable(uiServiceInterface.createAnimateDrawable(DrawableModeType.MODE_CAPTURE));
    }

    /**
     * return the capture mode
     */
    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void active() {
        super.active();
        this.mode.active();

        // With click-down capture, sound and animation are tied to the capture process being
        // confirmed. Otherwise captureCallback plays them when the capture starts, and
        // hasCaptureCallBack gives subclasses a hook after it is added.
        if (isSupportClickDownCapture()) {
            this.mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessConfirmed() {
                    playCaptureSoundAndAnimation();
                }
            });
        } else {
            this.mode.getCaptureFlow().addCaptureCallback(getCaptureCallback());
            hasCaptureCallBack();
        }

        // Only this callback records completion times, so the delay wait in isNeedSkipCapture only
        // applies to modes that enable multi-frames.
        if (isSupportMultiFrames()) {
            this.mode.getCaptureFlow().addCaptureCallback(getCaptureCallbackForMultiFrames());
        }

        setZeroShutterLagTag();
        setCameraType();
        closeFaceDetectIfNeed();
        setModeNameFlag(mode, getConfiguration().getModeConfiguration().getName());
        setFeatureModeTag();

        if (this.bus != null) {
            this.eventReceiver.init(this.bus);
        }

        // Skip state starts fresh on each activation, so the first capture after active is not
        // skipped for low memory.
        captureProcessCompletedTime = 0;
        captureSkippedCnt = 0;
        isFirstCapture = true;
    }

    // Low-memory skipping is allowed only after the first capture, and only while fewer than
    // MAX_SKIP_CAPTURE_TIMES consecutive skips have happened.
    private boolean canItSkipCapture() {
        return !isFirstCapture && captureSkippedCnt < MAX_SKIP_CAPTURE_TIMES;
    }

    protected boolean isNeedSkipCapture() {
        return isNeedSkipCapture(CAPTURE_DELAY_TIME);
    }

    // Returns true to skip this shutter. Within delayTime ms of the last multi-frame completion it
    // always skips: a completion at 10,000 ms and a shutter at 10,400 ms with a delay of 1000
    // gives 400 < 1000, so the shutter is skipped, and such skips are not counted. After the
    // window passes, the timestamp is cleared and low memory may skip the shutter. A capture that
    // proceeds clears the skip count and the first-capture flag.
    protected boolean isNeedSkipCapture(int delayTime) {
        if (captureProcessCompletedTime != 0) {
            if (SystemClock.elapsedRealtime() - captureProcessCompletedTime < delayTime) {
                Log.info(TAG, "wait capture process completed...");
                return true;
            }
            captureProcessCompletedTime = 0;
        }

        if (canItSkipCapture() && isSystemLowMemory(this.context)) {
            Log.info(TAG, "system low memory, skip capture.");
            captureSkippedCnt++;
            return true;
        }
        isFirstCapture = false;
        captureSkippedCnt = 0;
        return false;
    }

    private boolean isMtkAndSupportZsl() {
        return Util.isAlgoArch1() && Util.isSupportZsl(this.cameraCharacteristics);
    }

    // Both the camera and the mode name must allow click-down capture. The result decides which
    // callback active registers to play the capture effect.
    private boolean isSupportClickDownCapture() {
        return CameraUtil.isClickDownCaptureSupported(cameraCharacteristics)
                && CameraUtil.isModeSupportClickDownCapture(attributes.getName());
    }

    // When true, playCaptureEffectWhenClick plays the effect and playCaptureSoundAndAnimation
    // stays silent, so for a given state only one of the two paths plays.
    private boolean isSupportPlayCaptureEffectWhenClick() {
        return isSupportClickDownCapture() && CaptureConditionChecker.canPlayCaptureEffectWhenClick(this.context);
    }

    // MemoryInfo.availMem is in bytes, and shifting it by 20 gives megabytes: 3,221,225,472 bytes
    // becomes 3072 MB. Anything under 200 MB, for example 150 MB, counts as low. Without an
    // ActivityManager it reports false, so no capture is skipped.
    private boolean isSystemLowMemory(Context context) {
        Object object = context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager activityManager = object instanceof ActivityManager ? (ActivityManager) object : null;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager == null) {
            Log.warn(TAG, "isSystemLowMemory: ActivityManager is null.");
            return false;
        }
        activityManager.getMemoryInfo(memoryInfo);
        long availableMemory = memoryInfo.availMem >> SHIFT_TO_MB;
        Log.debug(TAG, "current memory: " + availableMemory + "MB");
        // if available memory is less than the threshold, the capture may be skipped
        if (availableMemory < LOW_MEMORY_THRESHOLD) {
            return true;
        }
        return false;
    }

    // Unregisters the event receiver and deactivates the flow before the superclass does. It then
    // resets scene mode, frame count, delay and the cached metadata values, so the next session
    // starts from defaults and sends metadata again.
    @Override
    public void deactive() {
        if (this.bus != null) {
            this.eventReceiver.destroy(this.bus);
        }
        if (this.mode != null) {
            this.mode.deactive();
        }

        super.deactive();

        sceneMode = 0;
        captureNumber = 1;
        captureDelayTime = 0;
        dynamicYuvValue = -1;
        motionValue = -1;
        smartSuggestValue = -1;
    }

    @Override
    public void destroy() {
        // Nothing
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        return true;
    }

    protected void hasCaptureCallBack() {
        // do nothing
    }

    protected boolean isSupportMultiFrames() {
        return false;
    }

    protected CameraCaptureSession.CaptureCallback getCaptureCallback() {
        return captureCallback;
    }

    protected CameraCaptureSession.CaptureCallback getCaptureCallbackForMultiFrames() {
        return captureCallbackForMultiFrames;
    }

    // ZSL is written only on arch1 platforms that support it, and only when both a mode name and a
    // request builder exist; the name falls back to the configuration's mode name. The HDR,
    // pro-photo and aperture-photo mode names get ZSL off, and every other mode gets it on.
    private void setZeroShutterLagTag() {
        String modeName = this.mode.getModeName();
        if (modeName == null) {
            modeName = getConfiguration().getModeConfiguration().getName();
        }
        CaptureRequestBuilder requestBuilder = this.mode.getCaptureFlow().getRequestBuilder();
        boolean allNull = modeName == null || requestBuilder == null;
        if (isMtkAndSupportZsl() && !allNull) {
            CaptureRequest.Key<Boolean> key = CaptureRequest.CONTROL_ENABLE_ZSL;
            boolean isZsl = true;
            if ("com.huawei.camera2.mode.hdr.HdrMode".equals(modeName)
                    || "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(modeName)
                    || "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(modeName)) {
                isZsl = false;
            }
            requestBuilder.set(key, isZsl);
        }
    }

    // Does nothing when the camera reports platform face detection type 1. Otherwise, on arch1
    // when entered from the main entry, it sets the fast-init values, a platform face mode of 0
    // and STATISTICS_FACE_DETECT_MODE 2 (FULL) on both flows, so preview and capture requests
    // carry the same settings.
    protected void closeFaceDetectIfNeed() {
        Integer platformFaceType = null;
        if (cameraCharacteristics != null) {
            platformFaceType = cameraCharacteristics.get(CameraCapabilityKeys.usePlatformFaceDetection);
            Log.debug(TAG, "Face detection type: " + platformFaceType);
        }
        if (platformFaceType != null && platformFaceType == 1) {
            return;
        }
        if (Util.isAlgoArch1() && ActivityUtil.isEntryMain(this.context)) {
            Log.debug(TAG, "set close mtk face detect tag to algo");
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.mediatekFastInit,
                    CaptureValues.fastInitValues);
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.mediatekFastInit,
                    CaptureValues.fastInitValues);

            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.platformFaceMode, new int[] {0});
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.platformFaceMode, new int[] {0});
            this.mode.getPreviewFlow().setParameter(CaptureRequest.STATISTICS_FACE_DETECT_MODE, 2);
            this.mode.getCaptureFlow().setParameter(CaptureRequest.STATISTICS_FACE_DETECT_MODE, 2);
        }
    }

    // Turns ZSL off on arch1 only, through the vendor ZSL key on both flows and CONTROL_ENABLE_ZSL
    // on the capture flow; elsewhere it does nothing.
    protected void closeMtkZslMode() {
        if (Util.isAlgoArch1()) {
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.mediatekZslMode, 0);
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.mediatekZslMode, 0);
            this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_ENABLE_ZSL, false);
        }
    }

    // Schedules sound and animation through CaptureEffectController, unless the click path handles
    // them. It acts only when at least one of the two is enabled.
    protected void playCaptureSoundAndAnimation() {
        if (!isSupportPlayCaptureEffectWhenClick() && needPlayEffect()) {
            CaptureEffectController.handlePlayRequest(
                    SystemClock.elapsedRealtime(), new PhotoModeRunnable(this, 1));
        }
    }

    private boolean needPlayEffect() {
        return this.isNeedShowPreviewAnimation || this.isNeedPlaySound;
    }

    public void playCaptureEffectWhenClick() {
        if (isSupportPlayCaptureEffectWhenClick()) {
            Log.debug(TAG, "prepare play capture effect when click");
            CaptureEffectController.handlePlayRequest(
                    SystemClock.elapsedRealtime(), new ViewActionRunnable(this, 6));
        }
    }

    // Static entry that runs the effect at once through playCaptureEffectImmediately, which checks
    // each flag itself.
    public static void playCaptureEffect(final AbstractPhotoMode mode) {
        mode.playCaptureEffectImmediately();
    }

    // The preview animation is skipped for FrontZalnoRiaMode even when it is enabled; the sound
    // plays through SoundClips.playSoundDefault.
    private void playCaptureEffectImmediately() {
        Log log = Log.begin(TAG, "play capture effect immediately");
        if (this.isNeedShowPreviewAnimation
                && !"com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode".equals(this.mode.getModeName())) {
            this.uiController.showPreviewAnimation();
        }
        if (this.isNeedPlaySound) {
            SoundClips.playSoundDefault(0, this.context);
        }
        log.end();
    }

    // Tags preview requests with thirdPartyCamera = 1 only when the app was not entered from its
    // main entry; otherwise nothing is set.
    private void setCameraType() {
        if (!ActivityUtil.isEntryMain(this.context)){
            // not entered from the main entry
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.thirdPartyCamera, (byte)1);
        }
    }

    // Acts only for cameras with raw algorithm support. It first forwards changed metadata, then
    // derives captureNumber and captureDelayTime from sceneMode. For the listed values it passes
    // the ISO and shutter lists to the capture flow and takes one frame per shutter entry: a
    // 6-entry shutter list gives captureNumber 6, while a missing or empty list leaves it at 1.
    protected void setRawCaptureInfo(@NonNull TotalCaptureResult photoResult) {
        if (!CameraUtilHelper.rawAlgoSupported(this.cameraCharacteristics)) {
            return;
        }
        setMetadataValue(photoResult);

        int sceneMode = this.sceneMode;
        if (sceneMode == 0
                || sceneMode == 1
                || sceneMode == 2
                || sceneMode == 9
                || sceneMode == 10
                || sceneMode == 11
                || sceneMode == 25
                || sceneMode == 26) {
            this.captureNumber = 1;
            this.captureDelayTime = 0;
            int[] isoList = photoResult.get(CaptureResultKeys.isoList);
            int[] exposureTimeList = photoResult.get(CaptureResultKeys.shutterList);
            this.mode.getCaptureFlow().setParameter(Key.ALGO_ISO_LIST, isoList);
            this.mode.getCaptureFlow().setParameter(Key.ALGO_SHUTTER_LIST, exposureTimeList);
            if (exposureTimeList != null && exposureTimeList.length > 0) {
                this.captureNumber = exposureTimeList.length;
            }
        } else if (sceneMode == 5) {
            this.captureNumber = 1;
            this.captureDelayTime = 0;
            // In scene mode 5, only the ultra-high-pixel mode gets the multi-denoise delay; other
            // modes keep 0.
            if ("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(this.mode.getModeName())) {
                this.captureDelayTime = CaptureIntervalUtil
                        .getCaptureDelayTime("ServiceHostMultiDenoise");
            }
        } else {
            this.captureNumber = 1;
            this.captureDelayTime = 0;
        }
    }

    // Maps sceneMode to frame count and spacing, with no raw-support check. Values 1 and 25 take
    // hdrNumbers + 4 frames (3 + 4 = 7 by default). Those values, and 10, forward HDR mode values
    // from the result when present. Values 2, 11 and 26 take 4 frames, and unknown values fall
    // back to one frame with no delay.
    protected void setCaptureDelayTime(@NonNull TotalCaptureResult result) {
        switch (this.sceneMode) {
            case 2:
            case 11:
            case 26:
                this.captureNumber = 4;
                this.captureDelayTime = CaptureIntervalUtil
                        .getCaptureDelayTime("ServiceHostMultiDenoise");
                break;
            case 9:
                this.captureNumber = 1;
                this.captureDelayTime = CaptureIntervalUtil
                        .getCaptureDelayTime("ServiceHostMultiDenoise");
                break;
            case 1:
            case 25:
                this.captureNumber = this.hdrNumbers + 4;
                this.captureDelayTime = CaptureIntervalUtil
                                .getCaptureDelayTime("ServiceHostPhotoSmartHdr");
                float[] hdrModeValues = result.get(CaptureResultKeys.smartHdrModeValues);
                if (hdrModeValues != null) {
                    this.mode.getCaptureFlow().setParameter(Key.SMART_AE_HDR_MODE, hdrModeValues);
                }
                break;
            case 5:
                this.captureNumber = 1;
                this.captureDelayTime = 0;
                if ("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(this.mode.getModeName())) {
                    this.captureDelayTime = CaptureIntervalUtil
                            .getCaptureDelayTime("ServiceHostMultiDenoise");
                }
                break;
            case 10:
                this.captureNumber = 5;
                this.captureDelayTime = CaptureIntervalUtil
                        .getCaptureDelayTime("PhotoNightHdr");
                float[] photoHdrModeValues = result.get(CaptureResultKeys.hdrModeValues);
                if (photoHdrModeValues != null) {
                    this.mode.getCaptureFlow().setParameter(Key.SMART_AE_HDR_MODE, photoHdrModeValues);
                }
                break;
            default:
                this.captureNumber = 1;
                this.captureDelayTime = 0;
                break;
        }
    }

    // Acts only when the camera's MFNR capability key reads 1. Enabling then selects
    // NOISE_REDUCTION_MODE 2 (HIGH_QUALITY) with custom noise reduction 1, and disabling selects 1
    // (FAST) with 0.
    protected void setMfnrState(boolean enable) {
        CameraLogHelper.logDebugWithFlag("setMfnrState: ", enable, TAG);
        if (cameraCharacteristics == null) {
            Log.debug(TAG, "cameraCharacteristics is null");
            return;
        }
        final Byte noiseReductionCap = this.cameraCharacteristics.get(CameraCapabilityKeys.hwQComOriginMFNR);
        LogUtil.debugByte("qcomMfnrSupport: ", noiseReductionCap, TAG);

        if (noiseReductionCap != null && noiseReductionCap == 1) {
            Log.debug(TAG, "set qcom mfnr mode in " + this.getClass().getSimpleName());
            this.mode.getCaptureFlow().setParameter(CaptureRequest.NOISE_REDUCTION_MODE, enable ? 2 : 1);
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.customNoiseReduction,
                    enable ? (byte) 1 : (byte) 0);
        }
    }

    // Writes each of the dynamic YUV, motion and smart suggest values to the capture flow only
    // when it is present and differs from the last value sent, then caches it in the matching
    // field. Each read is guarded on its own, so an IllegalArgumentException from one key does not
    // stop the other two.
    private void setMetadataValue(TotalCaptureResult photoResult) {
        try {
            Integer yuvValue = photoResult.get(CaptureResultKeys.dynamicYuv);
            if (yuvValue != null && (dynamicYuvValue == -1 || dynamicYuvValue != yuvValue)) {
                Log.debug(TAG, "HUAWEI_SERVICE_HOST_DYNAMIC_YUV" + yuvValue);
                this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.yuvAlgoSupported, yuvValue);
                dynamicYuvValue = yuvValue;
            }
        } catch (IllegalArgumentException e) {
            Log.pass();
        }

        try {
            Integer motionStateValue = photoResult.get(CaptureResultKeys.motion);
            if (motionStateValue != null && (motionValue == -1 || motionValue != motionStateValue)) {
                Log.debug(TAG, "setMotion value: " + motionStateValue);
                this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.motionStateValue, motionStateValue);
                motionValue = motionStateValue;
            }
        } catch (IllegalArgumentException e) {
            Log.pass();
        }

        try {
            Integer smartSuggestHint = photoResult.get(CaptureResultKeys.smartSuggest);
            if (smartSuggestHint != null && (smartSuggestValue == -1 || smartSuggestValue != smartSuggestHint)) {
                Log.debug(TAG, "HAUWEI_SMART_SUGGEST_HINT" + smartSuggestHint);
                this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.scenedetectValue, smartSuggestHint);
                smartSuggestValue = smartSuggestHint;
            }
        } catch (IllegalArgumentException e) {
            Log.pass();
        }
    }

    /**
     * On camera service available event.
     *
     * @param cameraServiceAvailable event to notify camera service is available or not.
     */
    public void onCameraAvailable(@NonNull CameraEvent.CameraServiceAvailable cameraServiceAvailable) {
        if (!cameraServiceAvailable.isAvailable()) {
            return;
        }
        // CONTROL_MODE 1 is AUTO. The pre-capture handler is added here, so JPEG orientation is
        // only set on captures after the service becomes available.
        mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_MODE, 1);
        mode.getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
    }

    /**
     * On orientation change event.
     *
     * @param mDeviceOriginationChanged current device orientation.
     */
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged mDeviceOriginationChanged) {
        this.orientation = mDeviceOriginationChanged.getOrientationChanged();
    }

    // Used when click-down capture is unsupported: it plays the capture effect as each capture
    // starts.
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                long timestamp, long frameNumber) {
            // Play capture sound/animation or not.
            playCaptureSoundAndAnimation();
        }
    };

    // Records when a multi-frame capture completes, so isNeedSkipCapture can hold the next shutter
    // for CAPTURE_DELAY_TIME. A failure clears the time, so the next shutter is not held back.
    private HwCaptureCallback captureCallbackForMultiFrames = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {
            captureProcessCompletedTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull CaptureFailure failure) {
            captureProcessCompletedTime = 0;
        }
    };

    @Override
    public boolean capture(@NonNull CaptureParameter parameter) {
        Log log = Log.begin(TAG, Log.Domain.WKF, "start take picture");
        // The call reports failure as -1, so capture returns false only for -1, and any other
        // result counts as started.
        int ret = this.mode.getCaptureFlow().capture(parameter);
        log.end();
        return ret != -1;
    }
}
